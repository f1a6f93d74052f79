/*
 * Shows a list of office contact details, each with a name, address, phone, fax, email and
 * website. load opens a wait dialog and starts a worker thread that fetches the entries through
 * the shared file controller, replaces the cached rows when the reply has any, and posts TYPE_LOAD
 * to myHandler. On the main thread the handler closes the dialog, and setData draws the cached
 * rows into the scroll view or, with an empty cache, posts a connection error toast.
 */
package com.sm3.eTrade;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sm3.eTm.Controller.ETmFileController;
import com.sm3.myCom.Font.myFont;
import com.sm3.rms.ETmDBControl;

public class ShowContactETradeDetail extends Activity implements Runnable {

    /**
     * Column indexes into the address data, in the same order as officeAddJHeaders.
     */
    public static int NAME = 0;
    public static int ADDRESS = 1;
    public static int PHONE = 2;
    public static int FAX = 3;
    public static int EMAIL = 4;
    public static int WEB = 5;

    private ETmDBControl dbcontrol;

    /**
     * Set from the ContactName extra when the intent carries extras; otherwise it stays null.
     */
    private String title;

    private String[][] listData;

    private String METHOD_NAME = "Office_Address";
    private final int TYPE_LOAD = 0;
    private final int TYPE_CONNECTION_ERR = 1;

    private int langIndex;
    private Handler mh;
    private Dialog pDialog;
    private Typeface zawgyi_font;

    private ScrollView scV;

    /**
     * JSON keys requested for each entry, ordered to match the indexes NAME to WEB.
     */
    private String[] officeAddJHeaders = {"name", "address", "phone", "fax", "email", "website"};

    private String tableName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadExtra();
        checkLanguage();
        loadFullScreen();
        load();
    }

    private void loadExtra() {
        Bundle extra = getIntent().getExtras();
        if (extra != null)
            title = extra.getString("ContactName");
    }

    private void loadFullScreen() {
        setContentView(R.layout.contact_etrade_2);

    }

    private void checkLanguage() {

        SharedPreferences spfSetting = getSharedPreferences(Setting.spfName, Context.MODE_PRIVATE);
        if (spfSetting.getInt(Setting.spfLanguage, 0) == 0) {
            langIndex = 0;
        } else {
            langIndex = 1;
        }
    }


    /**
     * The handler is created here on the main thread so worker messages run there, and the dialog
     * opens before the worker starts.
     */
    private void load() {
        if (ETmRegister.efc == null) {
            ETmRegister.efc = new ETmFileController(this);
        }
        mh = new myHandler();

        dbcontrol = ETmRegister.efc.getDBControl(this);
        tableName = getResources().getString(R.string.TableAboutETM);
        loadViews();

        start_wait_screen();
        (new Thread(this)).start();
    }

    private void loadViews() {
        zawgyi_font = myFont.getZawgyiTypeface(this);
        scV = (ScrollView) findViewById(R.id.ContactEtradeScV);

    }

    /**
     * Draws from the cache, not from the last reply; with no cached rows it posts
     * TYPE_CONNECTION_ERR instead.
     */
    private void setData() {

        if (!(retrieveDB(tableName))) {

            mh.sendEmptyMessage(TYPE_CONNECTION_ERR);
        } else {
            scV.removeAllViews();
            LinearLayout ll = ETmRegister.efc.getOfficeAddress(this, zawgyi_font, listData);
            scV.addView(ll);
        }
    }

    /**
     * Runs on the worker thread and creates the table first if it is missing. A null or empty
     * reply keeps the old cache and clears listData; otherwise every cached row is deleted and the
     * cache is refilled.
     */
    private void requestData() {
        checkDBAndCreate(tableName);
        String[][] jsonData = ETmRegister.efc.requestDataForAddress(this, METHOD_NAME, officeAddJHeaders);

        if (jsonData == null || jsonData[0].length <= 0) {
            listData = null;
        } else {
            // replace the cached addresses with the fresh ones
            dbcontrol.deleteAllData(tableName);
            saveData(tableName, jsonData);
        }
    }

    private void checkDBAndCreate(String tableName) {
        boolean isExist = dbcontrol.isExistTable(tableName);
        if (!isExist) {
            dbcontrol.createAboutETM(tableName);
        }
    }

    /**
     * Returns true and keeps the rows in listData only when the NAME column has at least one
     * entry.
     */
    private boolean retrieveDB(String tableName) {
        String[][] tmpData = dbcontrol.getAboutETM(tableName);

        boolean result;

        if (tmpData == null || tmpData[NAME].length <= 0) {
            result = false;

        } else {
            listData = tmpData;
            result = true;
        }
        return result;
    }

    /**
     * Inserts one row per name, taking index i from each of the six columns.
     */
    private void saveData(String tableName, String[][] jsonData) {
        if (jsonData == null || jsonData[0] == null) {
        } else {
            int count = jsonData[0].length;
            for (int i = 0; i < count; i++) {

                dbcontrol.insertAboutETM(tableName, new String[]{
                        jsonData[NAME][i],
                        jsonData[ADDRESS][i],
                        jsonData[PHONE][i],
                        jsonData[FAX][i],
                        jsonData[EMAIL][i],
                        jsonData[WEB][i]
                });
            }
        }
    }

    class myHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // TYPE_LOAD closes the dialog, then draws; TYPE_CONNECTION_ERR shows the connection
            // error in the chosen language.
            switch (msg.what) {
                case TYPE_LOAD:
                    stop_wait_screen();
                    setData();
                    break;
                case TYPE_CONNECTION_ERR:

                    stop_wait_screen();
                    ETmRegister.efc.customToast(
                            ShowContactETradeDetail.this,
                            getResources().getStringArray(R.array.ConnectionErrLbls)[langIndex],
                            zawgyi_font).show();
                    break;
            }
        }

    }

    private void start_wait_screen() {
        pDialog = ProgressDialog.show(
                this,
                "Loading..",
                "Please wait..",
                true,
                false);
    }

    private void stop_wait_screen() {
        pDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        // A wait dialog still open when the screen goes, e.g. on rotation, goes with it.
        stop_wait_screen();
        super.onDestroy();
    }

    @Override
    public void run() {
        requestData();
        // Posted after every request, so the dialog closes and setData picks either the table or
        // the error.
        mh.sendEmptyMessage(TYPE_LOAD);
    }
}
