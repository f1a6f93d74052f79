/*
 * Stand-in for MPAndroidChart 3.0.x's MarkerView (not served by any registry here): a marker
 * inflated from a layout. The stand-in chart does no highlighting, so it is not drawn.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout implements IMarker {
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
    }

    @Override
    public MPPointF getOffset() {
        return new MPPointF(0, 0);
    }
}
