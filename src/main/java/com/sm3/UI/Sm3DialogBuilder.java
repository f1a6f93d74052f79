/*
 * Alert dialog builder that always uses the graph dialog layout as its content view. It keeps the
 * dialog it creates in show, so dismiss can close it later.
 */
package com.sm3.UI;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.sm3.R;

public class Sm3DialogBuilder extends AlertDialog.Builder {
    private final Context mContext;
    private View rootView;
    private DIALOG_VIEW_TYPE dialogViewType = DIALOG_VIEW_TYPE.DIALOG_GRAPH;
    AlertDialog dialog;

    public Sm3DialogBuilder(Context context, DIALOG_VIEW_TYPE dialogViewType) {
        super(context);
        this.mContext = context;
        this.dialogViewType = dialogViewType;
        rootView = View.inflate(mContext, R.layout.dialog_graph, null);
        setView(rootView);
    }

    @Override
    public AlertDialog show() {
        dialog = create();
        dialog.show();
        return dialog;
    }

    /**
     * Only valid after show, since dialog is assigned there and is null before.
     */
    public void dismiss(){
        dialog.dismiss();
    }

    public enum DIALOG_VIEW_TYPE {
        DIALOG_GRAPH
    }
}
