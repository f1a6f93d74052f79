/*
 * Shows two lists of short codes with their descriptions, one per tab, fetched from a SOAP service
 * and cached in a local table. onCreate reads the language choice, sets the layout and builds the
 * tab bar and the title row. Picking a tab or tapping a title stores its position in sclist_type
 * and starts this activity's run on a worker thread. run asks the server for that list, replaces
 * its cached rows when the reply has any, then posts TYPE_LOAD to myHandler, which on the main
 * thread redraws the table from the cache and closes the wait dialog.
 */
package com.sm3.eTrade;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;

import com.sm3.GetData.GetDataWithKSoap2;
import com.sm3.eTm.Controller.ETmFileController;
import com.sm3.myCom.Draw.MyTableLayout;
import com.sm3.myCom.Font.myFont;
import com.sm3.myCom.ui.MyTextView;
import com.sm3.rms.ETmDBControl;

/**
 * Being its own Runnable lets the activity serve as the worker body; run reads threadType and
 * sclist_type as they were set just before the thread started.
 */
public class ShortCodes extends Activity implements Runnable {

    private ETmDBControl dbcontrol;

    private ScrollView bodyScV;

    private MyTextView[] mainTitles;

    /**
     * Used both as the SOAP method name and as the suffix added to the SOAPAction prefix from
     * resources.
     */
    private String METHOD_SOAPACTION_POSTFIX = "Short_Code";

    /**
     * Names of the two lists as sent to the server; run maps position 0 to SC_MARKET and any other
     * position to SC_COMMODITY.
     */
    private String SC_MARKET = "market";
    private String SC_COMMODITY = "commodity";

    /**
     * Last list read from the cache: sclist_data[0] holds the codes and sclist_data[1] the
     * descriptions, each indexed by row.
     */
    private String[][] sclist_data;

    /**
     * Position of the chosen tab or title, written on the main thread and read by the worker in
     * run.
     */
    private int sclist_type;
    /**
     * 0 when the language setting is 0, else 1; it indexes the two-entry label arrays.
     */
    private int langIndex;

    /**
     * Message codes for myHandler; TYPE_LOAD also selects the work run does.
     */
    private final int TYPE_LOAD = 0;
    private final int TYPE_CONNECTION_ERR = 1;
    private int threadType;

    private GetDataWithKSoap2 KSoapData;
    private Handler mh;
    private Dialog pDialog;

    private TableRow titleRow;

    private Typeface zawgyi_font;

    /**
     * Index of the code column in the outer data array; DESCRIPTION below is the description
     * column.
     */
    private int SHORTCODE = 0;

    private int DESCRIPTION = 1;

    /**
     * Tags stored with each cached row, so that both lists can share one table.
     */
    private String DBMARKET = "M";
    private String DBCOMMODITY = "C";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // langIndex must be set before any label is chosen by it.
        checkLanguage();
        loadFullScreen();
        load();
    }


    private void loadFullScreen(){
        setContentView(R.layout.short_codes);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void checkLanguage() {

        SharedPreferences spfSetting = getSharedPreferences(Setting.spfName, Context.MODE_PRIVATE);
        if (spfSetting.getInt(Setting.spfLanguage, 0) == 0) {
            langIndex = 0;
        } else {
            langIndex = 1;
        }
    }

    private void load() {

        // The file controller is kept in a static field and is built here only if no other screen
        // has created it yet.
        if (ETmRegister.efc == null) {
            ETmRegister.efc = new ETmFileController(this);
        }


        // Created on the main thread, so messages posted by the worker are handled there.
        mh = new myHandler();
        zawgyi_font = myFont.getZawgyiTypeface(this);

        KSoapData = new GetDataWithKSoap2();

        dbcontrol = ETmRegister.efc.getDBControl(this);

        // The body view is found first, because selecting the first tab in loadTitleV starts a
        // load whose result is drawn into bodyScV.
        loadBodyV();

        loadTitleV();

    }


    private void loadTitleV() {

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                sclist_type = tab.getPosition();
                showSelectData(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        titleRow = (TableRow) findViewById(R.id.ShortCodesTblRTitle);
        // Cleared so that the row holds only the title views built below.
        titleRow.removeAllViews();

        String[] title = getResources().getStringArray(R.array.ShortCodeTitle);
        int count = title.length;
        mainTitles = new MyTextView[count];


        // Each title gets both a tab and a MyTextView in titleRow, and both lead to showSelectData
        // with the same position.
        for (int i = 0; i < count; i++) {
            mainTitles[i] = new MyTextView(this);
            mainTitles[i].setText(myFont.changeText(title[i]));
            tabLayout.addTab(tabLayout.newTab().setText(title[i]));

            mainTitles[i].setPadding(10, 15, 10, 15);
            mainTitles[i].setGravity(Gravity.CENTER);
            mainTitles[i].setTextAppearance(this, R.style.MyTextStyleBlack);
            mainTitles[i].setPosition(i);

            // Only the last title takes weight 1, so it stretches to fill the rest of the row.
            if (i == count - 1)
                mainTitles[i].setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));

            mainTitles[i].setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            selectTitle((MyTextView) v);
                            sclist_type = ((MyTextView) v).getPosition();
                            showSelectData(((MyTextView) v).getPosition());
                        }

                    });

            // The first title starts highlighted, matching the list that is loaded first.
            if (i == 0) {
                sclist_type = i;
                mainTitles[i].setBackgroundColor(Color.parseColor("#92278f"));
                mainTitles[i].setTextAppearance(this, R.style.MyTextStyle);
            }

            titleRow.addView(mainTitles[i]);
        }

        // Blocking dialog, closed by the handler once this first load finishes. Adding the first
        // tab selected it, which already started that load; a second one would race it.
        threadType = TYPE_LOAD;
        start_wait_screen();

    }

    private void loadBodyV() {
        bodyScV = (ScrollView) findViewById(R.id.ShortCodesScV);

    }

    /**
     * Both fields are set before the thread starts, because run reads them.
     */
    private void showSelectData(int position) {
        sclist_type = position;
        threadType = TYPE_LOAD;
        (new Thread(this)).start();
    }

    /**
     * Runs on the worker thread. When the reply has at least one code, it overwrites the cached
     * rows of that list; a null or empty reply leaves the cache as it was and only clears the
     * field.
     */
    private void getData(String tabName, String tableName) {
        // The tag of the list asked for, as the user may switch tabs while the request runs.
        String tabNameDB = tabName.equals(SC_MARKET) ? DBMARKET : DBCOMMODITY;
        String[][] sclist_data = requestDataToServer(
                getResources().getString(R.string.RequestURL),
                getResources().getString(R.string.SOAPAction_prefix) + METHOD_SOAPACTION_POSTFIX,
                METHOD_SOAPACTION_POSTFIX,
                new String[]{ETrade.JSON_REQUEST_TYPE, tabName});

        // On failure the old cache is kept, and setData will still show it.
        if (sclist_data == null || sclist_data[0].length <= 0) {
            this.sclist_data = null;

        } else {
            // replace the cached short codes of this tab with the fresh ones
            checkShortCodeDBAndCreate(tableName);
            // The table is created first if missing, so the delete and the inserts always have a
            // table to act on.
            dbcontrol.deleteShortCode(tableName, tabNameDB);
            saveShortCode(tableName, tabNameDB, sclist_data);
        }
    }

    /**
     * Sends one SOAP request whose parameters are the pairs in keyVaules and splits the JSON reply
     * into columns; it returns null when no JSON string comes back.
     */
    private String[][] requestDataToServer(String url, String SOAPAction, String methodName, String[] keyVaules) {
        String jsonString = KSoapData.requestJsonData(
                new String[]{
                        url,
                        SOAPAction,
                        getResources().getString(R.string.NameSpace),
                        methodName},
                new String[][]{keyVaules});
        if (jsonString == null)
            return null;
        // The column names are given in SHORTCODE, DESCRIPTION order, which saveShortCode and
        // retrieveShortCode rely on.
        return KSoapData.convertKSoapToJSONMultiCol(jsonString, new String[]{"ShortCode", "Description"});
    }

    /**
     * Runs on the main thread from myHandler and draws from the cache, not from the reply, so the
     * last saved list shows even after a failed request.
     */
    private void setData(String tableName, String tabNameDB) {
        bodyScV.removeAllViews();

        checkShortCodeDBAndCreate(tableName);
        sclist_data = retrieveShortCode(tableName, tabNameDB);

        // An empty cache posts TYPE_CONNECTION_ERR, so the error toast appears only when there is
        // nothing to draw.
        if (sclist_data == null) {
            mh.sendEmptyMessage(TYPE_CONNECTION_ERR);
        } else {
            // Header labels are picked by langIndex from two-entry arrays.
            bodyScV.addView(createTbl(sclist_data,
                    new String[]{
                            getResources().getStringArray(R.array.ShortCodeLbls)[langIndex],
                            getResources().getStringArray(R.array.DescriptionLbls)[langIndex]
                    }));
        }
    }

    private void selectItem(MyTextView myV) {
        myV.setBackgroundColor(Color.parseColor("#92278f"));
        myV.setTextAppearance(this, R.style.MyTextStyle);
    }

    private void selectTitle(MyTextView myV) {
        deselectAllTitle();
        selectItem(myV);
    }

    /**
     * Resets every title to the unselected look before one is highlighted again.
     */
    private void deselectAllTitle() {
        int count = mainTitles.length;
        for (int i = 0; i < count; i++) {
            mainTitles[i].setBackgroundColor(Color.parseColor("#ffffff"));
            mainTitles[i].setTextAppearance(this, R.style.MyTextStyleBlack);
        }
    }

    private TableLayout createTbl(String[][] data, String[] title) {
        MyTableLayout myTbl = new MyTableLayout(this, data, new String[][]{title});
        return myTbl.getNormal2ColsTable();
    }

    /**
     * Returns null when the query gives nothing or no codes. Otherwise it returns a new two-row
     * array whose rows refer to the code and description arrays of the query result.
     */
    private String[][] retrieveShortCode(String tableName, String tabName) {
        String[][] tmpdb = dbcontrol.getShortCode(tableName, tabName);
        if (tmpdb == null || tmpdb[0].length <= 0) {
            return null;
        } else {
            String[][] result = new String[2][tmpdb[0].length];
            result[SHORTCODE] = tmpdb[SHORTCODE];
            result[DESCRIPTION] = tmpdb[DESCRIPTION];
            return result;
        }
    }

    /**
     * Inserts one row per code, each tagged with tabName; with null data or a null code column
     * nothing is saved.
     */
    private void saveShortCode(String tableName, String tabName, String[][] data) {
        if (data == null || data[0] == null) {
        } else {
            int count = data[0].length;
            for (int i = 0; i < count; i++) {
                dbcontrol.insertShortCode(
                        tableName,
                        new String[]{
                                data[SHORTCODE][i], data[DESCRIPTION][i], tabName
                        });
            }
        }
    }

    private void checkShortCodeDBAndCreate(String tableName) {
        boolean isExist = dbcontrol.isExistTable(tableName);
        if (!isExist) {
            dbcontrol.createShortCode(tableName);
        }
    }

    /**
     * Position 0 gives DBMARKET, 1 gives DBCOMMODITY, and any other position gives null.
     */
    private String getTabNameForDB(int position) {
        String tabName;
        switch (position) {
            case 0:
                tabName = DBMARKET;
                break;
            case 1:
                tabName = DBCOMMODITY;
                break;
            default:
                tabName = null;
                break;
        }
        return tabName;
    }

    class myHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // TYPE_LOAD redraws from the cache and closes the dialog; TYPE_CONNECTION_ERR closes it
            // and shows the connection error in the chosen language.
            switch (msg.what) {
                case TYPE_LOAD:
                    setData(getResources().getString(R.string.TableShortCodes), getTabNameForDB(sclist_type));
                    stop_wait_screen();
                    break;
                case TYPE_CONNECTION_ERR:
                    stop_wait_screen();
                    ETmRegister.efc.customToast(
                            ShortCodes.this,
                            getResources().getStringArray(R.array.ConnectionErrLbls)[langIndex],
                            zawgyi_font).show();
                    break;
            }
        }

    }

    /**
     * An indeterminate dialog; the final false makes it not cancelable by the user, so only
     * stop_wait_screen closes it.
     */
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
        // Only TYPE_LOAD has work; any other value ends the thread without posting a message.
        switch (threadType) {
            case TYPE_LOAD:
                String tableName = getResources().getString(R.string.TableShortCodes);
                // Position 0 asks for the market list; any other position asks for the commodity
                // list.
                if (sclist_type == 0) {
                    getData(SC_MARKET, tableName);
                } else {
                    getData(SC_COMMODITY, tableName);
                }
                // Posted even after a failed request, so the dialog closes and setData chooses
                // between the cached table and the error toast.
                mh.sendEmptyMessage(TYPE_LOAD);
                break;
        }
    }
}
