/*
 * Shows gold market price rows held in a local database table, refreshes them from a SOAP service,
 * and draws single-line or multi-line price graphs for a chosen time range. Each network or
 * database job runs in run() on a new Thread and is chosen by threadType. Each branch of run that
 * finishes posts a TYPE_ code to myHandler, which runs on the UI thread and updates the views.
 * listData, graph3LData, curGraphIndex, graph_Type and cur_show_type are set by click handlers
 * before a thread starts, and are then read by run and by the handler. Price and change values are
 * stored encrypted with one resource key and decrypted before they are shown or plotted.
 */
package com.sm3.eTrade.ShowItems;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sm3.Adapter.ReportTimelyHeaderAdapter;
import com.sm3.Fragment.GoldMultiLinesGraphFragment;
import com.sm3.Fragment.GraphFragment;
import com.sm3.Fragment.MultiLinesGraphFragment;
import com.sm3.Fragment.RecyclerFragment;
import com.sm3.GetData.GetDataWithKSoap2;
import com.sm3.Helper.GraphAxisValueFormatter;
import com.sm3.Helper.Utils;
import com.sm3.Phone.MyPhoneCall;
import com.sm3.eTm.Controller.ETmFileController;
import com.sm3.eTrade.ETmRegister;
import com.sm3.eTrade.ETrade;
import com.sm3.eTrade.R;
import com.sm3.eTrade.Setting;
import com.sm3.myCom.Draw.MyChart;
import com.sm3.myCom.Draw.MyTableLayout;
import com.sm3.myCom.Font.myFont;
import com.sm3.myCom.Listener.ButtonArrayOnClickListener;
import com.sm3.myCom.ui.MyTextView;
import com.sm3.rms.ETmDBControl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

import mehdi.sakout.fancybuttons.FancyButton;

import org.achartengine.chart.PointStyle;

/**
 * Implements Runnable so that `new Thread(ShowGold.this)` runs run(). Every caller sets threadType
 * first and then calls start_wait_screen, so each job is paired with a progress dialog that its
 * handler case dismisses.
 */
public class ShowGold extends AppCompatActivity implements Runnable {
    /**
     * 0 selects the Myanmar entry and 1 the English entry of every two-language string array read
     * with getStringArray(...)[langIndex].
     */
    private int langIndex;
    private GetDataWithKSoap2 KSoapData;
    /**
     * tableName is the gold table from R.string.TableGold, used by every gold read and write.
     * curDate first holds a "d/M/yy" string and is later replaced by the "dd MMM yy" date of the
     * shown rows.
     */
    private String tableName, curDate;
    /**
     * Index 0 to 5 into graphType and the graph menu buttons, in the order of their ids: 1 day, 1
     * month, 2 months, 6 months, 1 year, 5 years. It is passed to getHelperInterval and
     * requestGraphData to pick the time window.
     */
    private int curGraphIndex;
    private Dialog dialogDate;
    /**
     * Created in onCreate before any worker starts, so every sendEmptyMessage from run reaches a
     * handler bound to the UI thread.
     */
    private Handler mh;
    private TableLayout tblGraphLabels;
    private RelativeLayout rlGraph, rlGraphContainer, rlGraphLabel;
    private LinearLayout llBottomBtns;
    private ProgressDialog pDialog;
    private Typeface zawgyi_font;

    /**
     * Suffix that the request helpers use for the gold SOAP method.
     * ShowForeignExgchg.METHOD_SOAPACTION_POSTFIX is used instead for exchange-rate data.
     */
    private String METHOD_SOAPACTION_POSTFIX = "Gold_Type";
    /**
     * Key under which the permission result for this screen is cached in ETrade.spfCheck.
     */
    private String checkName = "Gold";
    /**
     * Request type sent to the server for gold rows, both in the list requests and in the
     * graph-series request.
     */
    private String REQUEST_TYPE_NAME = "gold";
    private boolean isContinue;
    /**
     * MType value of rows priced in USD. It picks the "USD" axis label, and orderByMType places
     * these rows before the MATCH_HEADER_TYPE rows.
     */
    private String MATCH_HEADER_UP_TYPE = "U";
    /**
     * MType value that MyTableLayout receives as its header marker. The 3-line sort also compares
     * against it to decide whether a gold line stays in place.
     */
    private String MATCH_HEADER_TYPE = "K";
    /**
     * Each value is used both as a threadType selecting a branch in run and as msg.what in
     * myHandler, so each value must stay unique across both sets.
     */
    private final int TYPE_FIRST_LOAD = 0, TYPE_REFRESH_LIST = 1, TYPE_WITH_INTERVAL = 2, TYPE_ARCHIVE = 3
            , TYPE_REQUEST_3LGRAPH = 4, TYPE_NO_DATA = 5, TYPE_NO_PERMISSION = 6, TYPE_ERROR = 7
            , TYPE_VERSION_NOT_OK = 9, TYPE_SIM_ERR = 10;
    /**
     * Returned by reCheckMember when permission is known to be granted. Its value 8 falls between
     * TYPE_ERROR and TYPE_VERSION_NOT_OK.
     */
    private int TYPE_USER_OK = 8;
    /**
     * JSON keys for gold rows, in column order: 0 Market, 1 Price, 2 CHG, 3 MType, 4 Time. Server
     * data and database rows keep this order.
     */
    private String[] goldJHeaders = {"Market", "Price", "CHG", "MType", "Time"};
    /**
     * listData is the list shown on screen, with 0 Market, 1 Price, 2 CHG, 3 time in milliseconds
     * and 4 MType, which swaps the last two columns of the stored layout. graph3LData holds the
     * 3-line series table as rows 0 ID, 1 Market, 2 Name. status and vStatus hold the server's
     * member and version replies.
     */
    private String[][] listData, status, graph3LData, vStatus;
    private int threadType;
    /**
     * SHOW_NORMAL lists the latest stored day and allows graphs. SHOW_ARCHIVE lists a day picked
     * in the date dialog and ignores row taps.
     */
    private final int SHOW_NORMAL = 0, SHOW_ARCHIVE = 1;
    private DatePicker datePicker;
    private Button btnDialogSet, btnDialogCancel, btn3LGraph;
    private Button btnRefresh, btnHideGraph;
    private FancyButton btnDatePicker;
    private MyTextView[] graphType;
    private ScrollView scVTable;
    private MyTableLayout tblList;
    private ETmDBControl dbcontrol;
    private TextView lblHigh, lblLow, lblY1, lblY2, lblDesc;
    private String curLblName, curGraphLbl; //clicked item name and its price unit
    /**
     * mYear, mMonth and mDay start at today and follow the date picker. mMonth is zero-based like
     * Calendar.MONTH. moveBackDay counts the one-day-back retries in requestByTime across its
     * recursive calls.
     */
    private int mYear, mMonth, mDay, moveBackDay;
    /**
     * Parallel arrays, one entry per 3-line series: the table to read and the label to plot. The
     * showMultiGraph click handler reorders them.
     */
    private String[] tableNamesFor3L, labelsNamesFor3L;
    /**
     * Set from the 3-line series table when an entry has a Market value. They name the exchange
     * request type and the local table for the dollar line.
     */
    private String exchangeType, exchangeTableName;
    private MyPhoneCall myPhone;
    /**
     * JSON keys for exchange-rate rows: Market, BUY, SELL, CHG, Time. The multi-line graph plots
     * the SELL column.
     */
    private String[] exchangeJHeaders = {"Market", "BUY", "SELL", "CHG", "Time"};
    /**
     * Height in pixels given to the chart view. load sets it to the second measured screen value
     * divided by 2.5.
     */
    private int graph_h;
    /**
     * TIME = 3 is the time column of listData only. In server and database arrays, index 3 is
     * MType and index 4 is time, so the same constants point at different fields there.
     */
    private int TotalCols = 5, MARKET = 0, PRICE = 1, CHG_RATE = 2, TIME = 3;
    /**
     * Used as the separator in the "d/M/yy" curDate and between the series names joined into
     * btn3LGraphLbl.
     */
    private String Date_Separator = "/";
    private int graph_Type = 0;   //0 is single line, 1 is triple line
    /**
     * animationDuration is in milliseconds and used by the slide-in and slide-out of the graph
     * panel.
     */
    private int cur_show_type = 0, animationDuration = 100;
    /**
     * btn3LGraphLbl is built by appending, so it must be cleared before each rebuild. dollarMarket
     * is the market name matched in the exchange table for the dollar line.
     */
    private String btn3LGraphLbl = "", dollarMarket = "";
    /**
     * True while the graph panel is shown. Taps on list rows are ignored and Back closes the panel
     * instead of the screen.
     */
    private boolean isGraphShowing = false;

    /**
     * The order matters. langIndex must be set before any label array is read, the handler must
     * exist before load starts the first worker, and the content view must be set before load
     * looks up views.
     */
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        checkLanguage();
        mh = new myHandler();
        myPhone = new MyPhoneCall(this);
        loadFullScreen();
        load();
    }

    /**
     * Sets the layout and wires screen-level controls. setUpGraphMenu needs the content view, so
     * it runs after setContentView.
     */
    private void loadFullScreen() {
        setContentView(R.layout.show_foreign_exgchg);
        setUpGraphMenu();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowGold.this.finish();
            }
        });
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh reuses the refresh button's click, so both paths hide the graph and run
        // TYPE_REFRESH_LIST. The TYPE_REFRESH_LIST handler case stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // btnRefresh is assigned later in load, but this runs only when the user pulls,
                // after load has finished.
                btnRefresh.performClick();
            }
        });
        // Entry 1 of the main menu array is used as the title of this screen, in the chosen
        // language.
        int categoryArrayId = langIndex == 0 ? R.array.MainMenu_Mm : R.array.MainMenu_Eng;
        ((TextView) findViewById(R.id.categoryName)).setText(getResources().getStringArray(categoryArrayId)[1]);
    }

    /**
     * Day and month are written without zero padding and the year is cut to its last two digits by
     * substring(2). Calendar.MONTH is zero-based, hence the +1. The mYear, mMonth and mDay set
     * here seed the date picker, so this must run before loadDialog.
     */
    private void getCurDate() {   // for custom date choooser: current date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        String yr = Integer.toString(mYear);
        yr = yr.substring(2, yr.length());
        curDate = Integer.toString(mDay) + Date_Separator + Integer.toString(mMonth + 1) + Date_Separator + yr;
    }

    //Check the language setting of the application level settings
    private void checkLanguage() {
        // Any stored value other than 0 selects English.
        SharedPreferences spfSetting = getSharedPreferences(Setting.spfName, MODE_PRIVATE);
        int menuItem_id = spfSetting.getInt(Setting.spfLanguage, 0);
        if (menuItem_id == 0) {
            langIndex = 0; //Myanmar
        } else {
            langIndex = 1; //English
        }
    }

    /**
     * Builds the screen and starts the first data load. The font is loaded before any button takes
     * it as a typeface. Shared static helpers and preferences are created only if another screen
     * has not already made them. dbcontrol must exist before deleteDBDataOver5Year, and getCurDate
     * before loadDialog. loadLists starts the first worker, so it comes last.
     */
    private void load() {
        findViewById(R.id.tabLayout).setVisibility(View.GONE);
        findViewById(R.id.space).setVisibility(View.VISIBLE);

        zawgyi_font = myFont.getZawgyiTypeface(this);
        if (ETmRegister.efc == null)
            ETmRegister.efc = new ETmFileController(this);
        if (ETrade.spfCheck == null)
            ETrade.spfCheck = getSharedPreferences(ETrade.spfCheckName, MODE_PRIVATE);
        if (ETrade.spfApp == null) {
            ETrade.spfApp = getSharedPreferences(ETmRegister.SPF_REGISTER_NAME, MODE_PRIVATE);
        }
        graph_h = ETmRegister.efc.getMeasureWH(this)[1];
        // Example: a measured value of 1000 gives (int)(1000 / 2.5) = 400 pixels of chart height.
        graph_h = (int) (graph_h / 2.5);
        KSoapData = new GetDataWithKSoap2();
        dbcontrol = ETmRegister.efc.getDBControl(this);
        tableName = getResources().getString(R.string.TableGold);
        deleteDBDataOver5Year();
        getCurDate();

        loadTitles();
        loadBottomBar();
        // rlGraph is assigned inside loadBottomBar, so it can only be hidden after that call.
        rlGraph.setVisibility(View.GONE);
        loadDialog();
        loadLists();
        hideGraphLayout();
    }

    /**
     * Buttons and labels are wired first. Their click handlers read rlGraph and the other views
     * only when clicked, after this method has assigned them.
     */
    private void loadBottomBar() {
        loadBottomBtns();
        loadBottomTxetVs();
        rlGraph = (RelativeLayout) findViewById(R.id.FExChgRlGraph);
        rlGraphContainer = (RelativeLayout) findViewById(R.id.FExChgRlGraphContainer);
        rlGraphLabel = (RelativeLayout) findViewById(R.id.FExChgRlGraphLabel);
        tblGraphLabels = (TableLayout) findViewById(R.id.FExChgTblGraphLbls);
        llBottomBtns = (LinearLayout) findViewById(R.id.FExChgLlBottomBtns);

        ((FancyButton)findViewById(R.id.search))
                .setText(getResources().getStringArray(R.array.ArchiveLabels)[langIndex]);
    }

    private void loadBottomBtns() {
        // The "Graph" view id is used as the refresh button.
        btnRefresh = (Button) findViewById(R.id.FExChgBtnGraph);
        btnRefresh.setText(getResources().getStringArray(R.array.RefreshLabels)[langIndex]);
        btnRefresh.setTypeface(zawgyi_font);
        // If a graph is open it is closed, then the list is reloaded in normal mode. With
        // SHOW_NORMAL, setDataToList reads the latest stored day from the database instead of the
        // archive rows.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (rlGraph != null) {
                    if (isGraphShowing && btnHideGraph != null) {
                        rlGraph.setVisibility(View.GONE);
                        btnHideGraph.setVisibility(View.INVISIBLE);
                        hideGraphLayout();
                    }
                }
                cur_show_type = SHOW_NORMAL;
                threadType = TYPE_REFRESH_LIST;
                start_wait_screen();
                new Thread(ShowGold.this).start();
            }
        });
        btnDatePicker = (FancyButton) findViewById(R.id.FExChgBtnCalendar);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The button shows today's date until the first load replaces it with the "dd MMM yy" date
        // of the rows on screen.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
        btnDatePicker.setText(simpleDateFormat.format(calendar.getTime()));
        btnDatePicker.setCustomTextFont(Utils.getCustomFontPath());
        // Opens the date dialog. Its Set button starts the archive load, and the TYPE_ARCHIVE
        // handler dismisses the dialog.
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDate.show();
            }
        });

        btnHideGraph = (Button) findViewById(R.id.FExChgBtnCloseG);
        btnHideGraph.setTypeface(zawgyi_font);
        // Starts hidden. It is hidden again whenever a graph closes or has no data.
        btnHideGraph.setVisibility(View.INVISIBLE);
        btnHideGraph.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                rlGraph.setVisibility(View.GONE);
                btnHideGraph.setVisibility(View.INVISIBLE);
                hideGraphLayout();
            }
        });
        ((FancyButton)findViewById(R.id.showMultiGraph)).setText(btn3LGraphLbl);
        // Builds the 3-line graph from the cached series table. If the exchange table for the
        // dollar line is empty, a worker fetches it first and the TYPE_REQUEST_3LGRAPH handler
        // then shows the graph. Otherwise the graph is shown at once.
        findViewById(R.id.showMultiGraph).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the TableGoldGraph rows into graph3LData. It returns false when the table
                // has no rows, and graph3LData then keeps whatever it held.
                boolean isDataExist = retrieveGoldGraphData
                        (getResources().getString(R.string.TableGoldGraph));
                if (!isDataExist) {
                    ETmRegister.efc.customToast(ShowGold.this,
                            getResources().getStringArray(R.array.GraphNoDataLbls)[langIndex],
                            zawgyi_font).show();
                } else {
                    // Every row of graph3LData has the same length, so row 0's length is the
                    // number of series.
                    int curInfoLength = graph3LData[0].length;
                    labelsNamesFor3L = new String[curInfoLength];
                    tableNamesFor3L = new String[curInfoLength];
                    //initial Users Name Labels and table names
                    for (int i = 0; i < curInfoLength; i++) {
                        // The literal "null" in the Market row marks a gold series. When several
                        // rows have a Market, the last one sets dollarMarket, exchangeType and
                        // exchangeTableName.
                        if (!(graph3LData[1][i]).equals("null")) {
                            //if there is Users specified market, dollarMarket = usd purchase index
                            dollarMarket = graph3LData[1][i];
                            exchangeType = graph3LData[2][i];
                            labelsNamesFor3L[i] = dollarMarket;
                            // The exchange table name is built from the row's ID, so the ID must
                            // match the table that checkExchangeTables and saveExchangeTables use.
                            tableNamesFor3L[i] = "ExchangeTabNames_" + graph3LData[0][i];
                            exchangeTableName = tableNamesFor3L[i];
                        } else {
                            //just GOLD -YGN
                            labelsNamesFor3L[i] = graph3LData[2][i];
                            tableNamesFor3L[i] = tableName;
                        }
                    }
                    // sort the labels and names if something Gold-* occur after mark header such as after "ၾကိဳ"
                    for (int i = 0; i < curInfoLength; ) {
                        //if it is true Gold-*
                        if (tableNamesFor3L[i].equals(tableName)) {
                            //first get the saved Gold-* market info from DB
                            String[] tmpDb = dbcontrol.get1Rec4ColsWithRemarkMarketMatch(tableName, labelsNamesFor3L[i]);
                            // Example with [exchange, gold A, gold B]: i=0 moves the exchange
                            // entry to the end, giving [gold B, gold A, exchange], and i stays 0.
                            // Gold B is not a header and 0 < 1, so it swaps to [gold A, gold B,
                            // exchange]. Gold A is now at 0, so i becomes 1. At i=1, 1 < 1 fails,
                            // so i becomes 2. The exchange entry at the end moves i to 3.
                            if (tmpDb != null && tmpDb.length > 0) {
                                //check if the market name is mark header or not
                                if (!(tmpDb[3].equals(MATCH_HEADER_TYPE)) && i < curInfoLength - 2) {
                                    //if it is not mark header, then swap it one place towards the end of the lists
                                    String tbTmp = tableNamesFor3L[i + 1];
                                    String lblTmp = labelsNamesFor3L[i + 1];
                                    tableNamesFor3L[i + 1] = tableNamesFor3L[i];
                                    labelsNamesFor3L[i + 1] = labelsNamesFor3L[i];
                                    tableNamesFor3L[i] = tbTmp;
                                    labelsNamesFor3L[i] = lblTmp;
                                    //a Gold-* line swapped back into i is not checked again, else two such lines swap forever
                                    if (tableNamesFor3L[i].equals(tableName)) i++;
                                } else {
                                    i++;
                                }
                            }else {
                                //no data then leave it at i and go on
                                i++;
                            }
                        } else {
                            //move the exchange entry to the end of the lists and check this position again
                            if (i < curInfoLength - 1) {
                                // i is not advanced after this swap, so the entry brought in from
                                // the end is checked at the same position on the next pass.
                                String tbTmp =tableNamesFor3L[curInfoLength-1];
                                String lblTmp = labelsNamesFor3L[curInfoLength-1];
                                tableNamesFor3L[curInfoLength-1] = tableNamesFor3L[i];
                                labelsNamesFor3L[curInfoLength-1] = labelsNamesFor3L[i];
                                tableNamesFor3L[i] = tbTmp;
                                labelsNamesFor3L[i] = lblTmp;
                            }else {
                                i++;
                            }
                        }
                    }
                    // Makes sure the exchange table exists before its newest time is read below.
                    ETmRegister.efc.checkExchangeTables(ShowGold.this, exchangeTableName);
                    // Read from the database so that a stored dollar series skips the network.
                    long maxTime = dbcontrol.getMaxTimeInTable(exchangeTableName);

                    // A value below 1 is treated as an empty table, as in retrieveGoldDBData.
                    if (maxTime < 1) {
                        //Request for 3L graph
                        threadType = TYPE_REQUEST_3LGRAPH;
                        start_wait_screen();
                        new Thread(ShowGold.this).start();
                    } else {
                        //Show 3L Graph
                        prepare3LGraphData();
                    }
                }
            }
        });
        // Built in code with a default text, which setDataToList later replaces with the joined
        // series names.
        btn3LGraph = new Button(this);
        btn3LGraph.setBackgroundResource(R.color.FExgChgTableTitleColor);
        btn3LGraph.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        btn3LGraph.setGravity(Gravity.CENTER);
        btn3LGraph.setText("GOLD-LDN/GOLD-YGN/USD-YGN");
        btn3LGraph.setTextAppearance(this, R.style.MyTextStyleForBtnWhite);
        btn3LGraph.setTypeface(zawgyi_font);
        // Does the same lookup, sort and fetch-or-show steps as the showMultiGraph listener above.
        // A change to one must be copied to the other to keep them alike.
        btn3LGraph.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean isDataExist = retrieveGoldGraphData
                        (getResources().getString(R.string.TableGoldGraph));
                if (!isDataExist) {
                    ETmRegister.efc.customToast(ShowGold.this,
                            getResources().getStringArray(R.array.GraphNoDataLbls)[langIndex],
                            zawgyi_font).show();
                } else {
                    int curInfoLength = graph3LData[0].length;
                    labelsNamesFor3L = new String[curInfoLength];
                    tableNamesFor3L = new String[curInfoLength];
                    //initial Users Name Labels and table names
                    for (int i = 0; i < curInfoLength; i++) {
                        if (!(graph3LData[1][i]).equals("null")) {
                            //if there is Users specified market, dollarMarket = usd purchase index
                            dollarMarket = graph3LData[1][i];
                            exchangeType = graph3LData[2][i];
                            labelsNamesFor3L[i] = dollarMarket;
                            tableNamesFor3L[i] = "ExchangeTabNames_" + graph3LData[0][i];
                            exchangeTableName = tableNamesFor3L[i];
                        } else {
                            //just GOLD -YGN
                            labelsNamesFor3L[i] = graph3LData[2][i];
                            tableNamesFor3L[i] = tableName;
                        }
                    }
                    // sort the labels and names if something Gold-* occur after mark header such as after "ၾကိဳ"
                    for (int i = 0; i < curInfoLength; ) {
                        //if it is true Gold-*
                        if (tableNamesFor3L[i].equals(tableName)) {
                            //first get the saved Gold-* market info from DB
                            String[] tmpDb = dbcontrol.get1Rec4ColsWithRemarkMarketMatch(tableName, labelsNamesFor3L[i]);
                            if (tmpDb != null && tmpDb.length > 0) {
                                //check if the market name is mark header or not
                                if (!(tmpDb[3].equals(MATCH_HEADER_TYPE)) && i < curInfoLength - 2) {
                                    //if it is not mark header, then swap it one place towards the end of the lists
                                    String tbTmp = tableNamesFor3L[i + 1];
                                    String lblTmp = labelsNamesFor3L[i + 1];
                                    tableNamesFor3L[i + 1] = tableNamesFor3L[i];
                                    labelsNamesFor3L[i + 1] = labelsNamesFor3L[i];
                                    tableNamesFor3L[i] = tbTmp;
                                    labelsNamesFor3L[i] = lblTmp;
                                    //a Gold-* line swapped back into i is not checked again, else two such lines swap forever
                                    if (tableNamesFor3L[i].equals(tableName)) i++;
                                } else {
                                    i++;
                                }
                            }else {
                                //no data then leave it at i and go on
                                i++;
                            }
                        } else {
                            //move the exchange entry to the end of the lists and check this position again
                            if (i < curInfoLength - 1) {
                                String tbTmp =tableNamesFor3L[curInfoLength-1];
                                String lblTmp = labelsNamesFor3L[curInfoLength-1];
                                tableNamesFor3L[curInfoLength-1] = tableNamesFor3L[i];
                                labelsNamesFor3L[curInfoLength-1] = labelsNamesFor3L[i];
                                tableNamesFor3L[i] = tbTmp;
                                labelsNamesFor3L[i] = lblTmp;
                            }else {
                                i++;
                            }
                        }
                    }
                    ETmRegister.efc.checkExchangeTables(ShowGold.this, exchangeTableName);
                    long maxTime = dbcontrol.getMaxTimeInTable(exchangeTableName);

                    if (maxTime < 1) {
                        //Request for 3L graph
                        threadType = TYPE_REQUEST_3LGRAPH;
                        start_wait_screen();
                        new Thread(ShowGold.this).start();
                    } else {
                        //Show 3L Graph
                        prepare3LGraphData();
                    }
                }
            }
        });
    }

    private void loadBottomTxetVs() {
        lblHigh = (TextView) findViewById(R.id.GraphLblHigh);
        lblLow = (TextView) findViewById(R.id.GraphLblLow);
        lblY1 = (TextView) findViewById(R.id.FExChgLblY1);
        lblY2 = (TextView) findViewById(R.id.FExChgLblY2);
        lblDesc = (TextView) findViewById(R.id.FExChgLblDesc);
        lblHigh.setTypeface(zawgyi_font);
        lblLow.setTypeface(zawgyi_font);
        lblY1.setTypeface(zawgyi_font);
        lblY2.setTypeface(zawgyi_font);
        lblDesc.setTypeface(zawgyi_font);
        // Six tabs, in the same order as the six graph menu buttons and the curGraphIndex values 0
        // to 5.
        graphType = new MyTextView[6];
        graphType[0] = (MyTextView) findViewById(R.id.FExChgLbl1Day);
        graphType[1] = (MyTextView) findViewById(R.id.FExChgLbl1M);
        graphType[2] = (MyTextView) findViewById(R.id.FExChgLbl2M);
        graphType[3] = (MyTextView) findViewById(R.id.FExChgLbl6M);
        graphType[4] = (MyTextView) findViewById(R.id.FExChgLbl1Y);
        graphType[5] = (MyTextView) findViewById(R.id.FExChgLbl5Y);
        int l = graphType.length;
        for (int i = 0; i < l; i++) {
            // Tab 0 starts highlighted to match curGraphIndex's default of 0.
            if (i == 0) {
                graphType[i].setBackgroundColor(0x90FFFFFF);
                graphType[i].setTextAppearance(this, R.style.MyTextStyleBlackNoShadow);
            }
            // The stored position is read back on click to become curGraphIndex.
            graphType[i].setPosition(i);
            graphType[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The index must be set before requestWithTimeInterval, because the worker and
                    // showArchiveGraph read curGraphIndex.
                    selectGraphicType((MyTextView) v);
                    curGraphIndex = ((MyTextView) v).getPosition();
                    requestWithTimeInterval();
                }
            });
        }
    }

    private void loadTitles() {
        findViewById(R.id.FExChgRlTitleMain).setVisibility(View.GONE);
    }

    /**
     * Starts TYPE_FIRST_LOAD: version check, member check, the series table and the gold rows,
     * then the list is drawn by the handler.
     */
    private void loadLists() {
        scVTable = (ScrollView) findViewById(R.id.FExChgScVlist);
        threadType = TYPE_FIRST_LOAD;
        start_wait_screen();
        new Thread(ShowGold.this).start();
    }

    /**
     * Builds the date dialog once. It is shown by the search button and dismissed by Cancel or by
     * the TYPE_ARCHIVE handler.
     */
    private void loadDialog() {
        dialogDate = new Dialog(this);
        dialogDate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDate.setContentView(R.layout.custom_date_choose);
        TextView dialogLbl = (TextView) dialogDate.findViewById(R.id.CustomDateLblTitle);
        dialogLbl.setText(myFont.changeText(getResources().getStringArray(R.array.DateChoiceLbl)[langIndex]));
        dialogLbl.setTypeface(zawgyi_font);
        loadDialogBtns();
        datePicker = (DatePicker) dialogDate.findViewById(R.id.CustomDateDPicker);
        // Starts at the date from getCurDate. The listener keeps mYear, mMonth and mDay in step,
        // though requestArchiveData reads the picker directly.
        datePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
            }
        });
        datePicker.setBackgroundResource(R.drawable.gradient_style);
    }

    private void loadDialogBtns() {
        btnDialogSet = (Button) dialogDate.findViewById(R.id.CustomDateBtn1);
        btnDialogCancel = (Button) dialogDate.findViewById(R.id.CustomDateBtn2);
        btnDialogSet.setText(myFont.changeText(getResources().getStringArray(R.array.DialogSetLabels)[langIndex]));
        btnDialogCancel.setText(myFont.changeText(getResources().getStringArray(R.array.DialogCancelLabels)[langIndex]));
        btnDialogSet.setTypeface(zawgyi_font);
        btnDialogCancel.setTypeface(zawgyi_font);
        // Sets the button text to the picked date, switches to archive mode, closes any graph and
        // loads that day on a worker. The dialog stays open until the TYPE_ARCHIVE handler
        // dismisses it after the rows arrive.
        btnDialogSet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Calendar.getInstance starts at now, and only the day, month and year are
                // replaced, so the formatted text shows the picked date.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                calendar.set(Calendar.MONTH, datePicker.getMonth());
                calendar.set(Calendar.YEAR, datePicker.getYear());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
                btnDatePicker.setText(simpleDateFormat.format(calendar.getTime()));
                datePicker.clearChildFocus(getCurrentFocus());
                cur_show_type = SHOW_ARCHIVE;
                rlGraph.setVisibility(View.GONE);
                btnHideGraph.setVisibility(View.GONE);
                hideGraphLayout();
                threadType = TYPE_ARCHIVE;
                start_wait_screen();
                new Thread(ShowGold.this).start();
            }
        });
        btnDialogCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogDate.dismiss();
            }
        });
    }

    /**
     * Fetches the list of series for the 3-line graph and caches it in TableGoldGraph. If the
     * phone registration info is missing it returns at once and leaves graph3LData and the table
     * unchanged.
     */
    private void request3LGraph() {
        String[] registerPhInfo = ETmRegister.efc.getPhNum_SIM_IMEI(this);
        if (registerPhInfo == null) {
            return;
        }
        String[][] dataByRequest = null;
        String requestUrl = getResources().getString(R.string.RequestURL);
        String soapAction = getResources().getString(R.string.SOAPAction_prefix) + "Gold_Graph";
        String NameSpace = getResources().getString(R.string.NameSpace);

        // Indices 1, 3 and 2 of the registration info are sent as phone, IMEI and SIM, in that
        // order.
        String[] imeiReqInfo = {registerPhInfo[1], registerPhInfo[3], registerPhInfo[2]};
        String jsonString = KSoapData.requestJsonData(new String[]{requestUrl, soapAction, NameSpace, "Gold_Graph"},
                new String[][]{{ETrade.JSON_REQUEST_TYPE, REQUEST_TYPE_NAME},
                        {ETrade.JSON_REQUEST_PH, imeiReqInfo[0]},
                        {ETrade.JSON_REQUEST_IMEI_ID, imeiReqInfo[1]},
                        {ETrade.JSON_REQUEST_SIM_ID, imeiReqInfo[2]}});  //{ReqName,ReqPhoneNo,ReqIMEI,ReqSIM}
        String name = getResources().getString(R.string.TableGoldGraph);
        checkGoldGraphDBAndCreate(name);
        // Only a reply that looks like a JSON array is parsed. Any other reply, including null,
        // falls back to the cached table.
        if (jsonString != null && jsonString.startsWith("[") && jsonString.endsWith("]")) {
            dataByRequest = KSoapData.convertKSoapToJSONMultiCol(jsonString, new String[]{"ID", "Market", "Name"});
            // The cached table is replaced as a whole: all rows are deleted, then the new rows are
            // inserted, so series dropped by the server do not linger.
            dbcontrol.deleteAllData(name);
            int lenTmp = 0;
            if (dataByRequest != null) {
                // A null parse result leaves lenTmp at 0, so the table stays empty and graph3LData
                // becomes null.
                lenTmp = dataByRequest[0].length;
            }
            for (int i = 0; i < lenTmp; i++) {
                dbcontrol.insertGoldGraph(name, new String[]{dataByRequest[0][i], dataByRequest[1][i], dataByRequest[2][i]});

            }
            graph3LData = dataByRequest;
        } else {
            // On fallback, graph3LData is set from the cache, or to null when the cache is empty.
            boolean isDataExist = retrieveGoldGraphData(name);
            if (!isDataExist) {
                graph3LData = null;
            }
        }
    }

    /**
     * Creates the series table only when it is missing, so existing cached rows are kept.
     */
    private void checkGoldGraphDBAndCreate(String tableName) {
        boolean isExist = dbcontrol.isExistTable(tableName);
        if (!isExist) {
            dbcontrol.createGoldGraph(tableName);
        }
    }

    /**
     * Returns true only when the table has at least one row. Only in that case is graph3LData
     * replaced.
     */
    private boolean retrieveGoldGraphData(String tableName) {  //get 3 line table
        boolean found = false;
        String[][] dbData = dbcontrol.getGoldGraphTable(tableName);
        if (dbData != null && dbData[0].length > 0) {
            graph3LData = dbData;
            found = true;
        }
        return found;
    }

    /**
     * Joins the series names into btn3LGraphLbl by appending, so callers must clear it first.
     * Example: Market {"null", "USD-YGN"} and Name {"YGN", "USD"} give "GOLD-YGN/USD-YGN". A
     * "null" or empty Market uses "GOLD-" plus the Name, and "/" goes between entries but not
     * after the last.
     */
    private void getBtn3LText() {
        String name = getResources().getString(R.string.TableGoldGraph);

        boolean isNoData = !retrieveGoldGraphData(name);
        if (isNoData) {
            btn3LGraphLbl = "";
        } else {
            int l = graph3LData[0].length;
            for (int i = 0; i < l; i++) {
                if (graph3LData[1][i].equals("null") || graph3LData[1][i].equals("")) {
                    btn3LGraphLbl += "GOLD-" + graph3LData[2][i];
                } else {
                    btn3LGraphLbl += graph3LData[1][i];
                }
                if (i != l - 1) btn3LGraphLbl += Date_Separator;
            }
        }
    }

    /**
     * Clears every tab's highlight, then marks the given tab with a translucent white background
     * and black text.
     */
    private void selectGraphicType(MyTextView gt) {
        deselectAllGraphicType();
        gt.setBackgroundColor(0x90FFFFFF);
        gt.setTextAppearance(this, R.style.MyTextStyleBlackNoShadow);
    }

    private void deselectAllGraphicType() {
        int l = graphType.length;
        for (int i = 0; i < l; i++) {
            graphType[i].setBackgroundColor(0x00FFFFFF);
            graphType[i].setTextAppearance(this, R.style.MyTextStyle);
        }
    }

    /**
     * Resets each tab to wrap-content TableRow parameters before a new graph is shown.
     */
    private void setLayoutForGraphType() {
        int l = graphType.length;
        for (int i = 0; i < l; i++) {
            graphType[i].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Runs on the UI thread from the handler and rebuilds the list view from listData. In normal
     * mode listData is first reloaded from the latest stored day. In archive mode it uses what
     * requestArchiveData left behind.
     */
    private void setDataToList() {
        if (listData != null) {
            // The null check guards the log only. The code below dereferences listData in both
            // modes.
            Log.i("Api Date",listData[TIME][0]);
        }
        scVTable.removeAllViews();
        if (cur_show_type == SHOW_NORMAL) {  //get the last day from the gold database
            // This replaces listData with the latest stored day, so rows fetched by the worker
            // appear only if they were saved to the table.
            boolean isNotGetData = !retrieveGoldDBData(tableName);
            if (isNotGetData) {
                // The handler only shows a toast for TYPE_NO_DATA. The progress dialog is closed
                // by the handler case that called this method, after it returns.
                mh.sendEmptyMessage(TYPE_NO_DATA);
                return;
            }
            // getBtn3LText appends, so the label is cleared first to avoid doubling the names on
            // each refresh.
            btn3LGraphLbl = "";
            getBtn3LText();
            btn3LGraph.setText(btn3LGraphLbl);
            ((FancyButton)findViewById(R.id.showMultiGraph)).setText(btn3LGraphLbl);
            llBottomBtns.setVisibility(View.VISIBLE);
        } else {  // for date picker
            // Archive mode hides the bottom buttons in both cases, since graphs are only offered
            // for the latest day.
            if (listData == null) { //for archive data check
                llBottomBtns.setVisibility(View.GONE);
                mh.sendEmptyMessage(TYPE_NO_DATA);
                return;
            } else {
                llBottomBtns.setVisibility(View.GONE);
            }
        }
        // Row 0's TIME holds milliseconds as text, which the "dd MMM yy" format turns into the
        // date shown in the table headers and on the date button.
        curDate = ETmRegister.efc.getDateAsCustomFormat(Long.parseLong(listData[TIME][0])
                , "dd MMM yy", false);
        btnDatePicker.setText("" + curDate);
        Log.i("Api Return Date ",curDate);
        // The first header row names the MType marker. The next two give the column titles for the
        // USD block and the Ks block, each headed with the current date.
        tblList = new MyTableLayout(this, listData,
                new String[][]{{MATCH_HEADER_TYPE},
                        {curDate, getResources().getString(R.string.GoldUS)
                                , getResources().getString(R.string.HChg), getResources().getString(R.string.HTime)},
                        {curDate, getResources().getString(R.string.GoldKs)
                                , getResources().getString(R.string.HChg), getResources().getString(R.string.HTime)}},
                new ButtonArrayOnClickListener() {
                    public void onButtonArrayItemClick(int ViewType, int position, int parentPosition) {
                        if (ViewType == ButtonArrayOnClickListener.TYPE_TABLEROW) {
                            if (cur_show_type == SHOW_NORMAL) {
                                curGraphIndex = 0;
                                graph_Type = 0;
                                curLblName = listData[MARKET][position];
                                // The MType column at index 4 decides the unit label for the
                                // single-line graph: "U" gives USD and anything else gives Ks.
                                if (listData[4][position].equals(MATCH_HEADER_UP_TYPE)) {
                                    curGraphLbl = "USD";
                                } else {
                                    curGraphLbl = "Ks";
                                }
                                setLayoutForGraphType();
                                selectGraphicType(graphType[0]);
                                requestWithTimeInterval();
                            }
                        }
                    }
                });
        setUpWithRecyclerView();
    }

    /**
     * Shows the rows both in the recycler fragment and in the table view inside the scroll view.
     */
    private void setUpWithRecyclerView() {

        showRecyclerFragment();
        scVTable.addView(tblList.get2H4ColsTable());
    }

    /**
     * A new fragment is made on every call. The first call adds it and later calls replace it with
     * a fade.
     */
    private void showRecyclerFragment() {
        Log.i("Api Date",listData[TIME][0]);
        RecyclerFragment recyclerFragment = new RecyclerFragment().instantiate(listData, ReportTimelyHeaderAdapter.VIEW_TYPE.GOLD, new ReportTimelyHeaderAdapter.OnEntryClickListener() {
            @Override
            public void onEntryClicked(int position) {
                // Taps open a graph only in normal mode and only while no graph is shown, so the
                // panel must be closed before another row can be graphed.
                if (cur_show_type == SHOW_NORMAL && !isGraphShowing) {

                    curGraphIndex = 0;
                    graph_Type = 0;
                    curLblName = listData[MARKET][position];
                    setLayoutForGraphType();
                    selectGraphicType(graphType[0]);

                    //show graph category
                    TextView graphCategoryTv = (TextView) findViewById(R.id.graphCategory);
                    graphCategoryTv.setText(listData[MARKET][position]);
                    // The Y axis label is chosen by the market name: "LDN" is labelled in USD and
                    // every other market in KS.
                    lblY1.setText(listData[MARKET][position].equals("LDN") ? "Price (USD)" : "Price (KS)");


                    // Starts TYPE_WITH_INTERVAL, whose handler draws the single-line graph because
                    // graph_Type was just reset to 0.
                    requestWithTimeInterval();

                }

            }
        }, cur_show_type == SHOW_NORMAL);

        // Adds the fragment on first use and replaces it afterwards, so only one list fragment is
        // in the container.
        if (getSupportFragmentManager().findFragmentById(R.id.recyclerFragment) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.recyclerFragment, recyclerFragment, RecyclerFragment.class.getName())
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.recyclerFragment, recyclerFragment, RecyclerFragment.class.getName())
                    .commit();
        }

    }

    /**
     * Runs on the worker thread. A server version check is made only until SPF_VERSION_CHECK is
     * stored as true. isContinue becomes false only when a link is returned and ALLOW is "0". A
     * non-empty link posts TYPE_VERSION_NOT_OK either way, which also dismisses the progress
     * dialog. A null or empty reply leaves the flag unset, so the next job checks again.
     */
    private void checkVersion() {
        isContinue = true;
        boolean isChecked = ETrade.spfApp.getBoolean(ETmRegister.SPF_VERSION_CHECK, false);
        if (!isChecked) {
            vStatus = ETmRegister.efc.checkVersion(this);
            if (vStatus != null && vStatus[0].length > 0) {
                if (!vStatus[ETmRegister.LINK][0].equals("")) {
                    if (vStatus[ETmRegister.ALLOW][0].equals("0")) { //this version is no longer allowed, stop here
                        isContinue = false;
                    } else {
                        isContinue = true;
                    }
                    mh.sendEmptyMessage(TYPE_VERSION_NOT_OK); // ask the user to update to the newer version
                } else {
                    // An empty link is taken as no update, and the flag is saved so later jobs
                    // skip the server call.
                    ETmRegister.efc.setVersionCheck(ETrade.spfApp, true);
                }
            }
        }
    }

    /**
     * Runs on the UI thread from the handler. With ALLOW "0" the second button closes the screen.
     * Otherwise it only closes the dialog and the user may go on.
     */
    private void showVersionMsg() {
        if (vStatus[ETmRegister.ALLOW][0].equals("0")) {  //state=0 : required to update, otherwise exit
            String btnCExitLbl = "Exit";
            final Dialog vDialog = ETmRegister.efc.versionDialog(this
                    , getResources().getStringArray(R.array.VersionInactive)[langIndex]
                    , "Update", btnCExitLbl, zawgyi_font);
            vDialog.show();
            Button btnUpdate = (Button) vDialog.findViewById(R.id.ErrMsgBtnUpdate);
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // In the required-update case the dialog is left open after going to the
                    // download page.
                    ETmRegister.efc.goDownloadPg(ShowGold.this, vStatus[ETmRegister.LINK][0]);
                }
            });
            Button btnCExit = (Button) vDialog.findViewById(R.id.ErrMsgBtnCancelExit);
            btnCExit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    vDialog.dismiss();
                    ShowGold.this.finish();
                }
            });
        } else {  //update or not is the user's choice
            String btnCExitLbl = "Cancel";
            final Dialog vDialog = ETmRegister.efc.versionDialog(this
                    , getResources().getStringArray(R.array.VersionInactive)[langIndex]
                    , "Update", btnCExitLbl, zawgyi_font);
            vDialog.show();
            Button btnUpdate = (Button) vDialog.findViewById(R.id.ErrMsgBtnUpdate);
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    vDialog.dismiss();
                    ETmRegister.efc.goDownloadPg(ShowGold.this, vStatus[ETmRegister.LINK][0]);
                }
            });
            Button btnCExit = (Button) vDialog.findViewById(R.id.ErrMsgBtnCancelExit);
            btnCExit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    vDialog.dismiss();
                }
            });
        }

    }

    /**
     * After this, status is null when no reply came. If status[0][0] parses as an integer,
     * permission is granted. Otherwise status holds message text, with the English text at [0][0]
     * and the Myanmar text at [1][0], as showErrMsg reads it.
     */
    private void checkMember() {  // check the member authentication from server
        status = ETmRegister.efc.checkUserValidation(this, 1);
    }

    /**
     * Asks the server only when the cached permission for checkName is UNCHECKED. A granted result
     * is cached as CHECKED, so later jobs skip the call. Callers act only on TYPE_NO_PERMISSION,
     * so a TYPE_ERROR result lets the job go on.
     */
    private int reCheckMember() {
        int result;
        int userPerInfo = ETmRegister.efc.isCheckPermission(ETrade.spfCheck, checkName);
        if (userPerInfo == ETrade.UNCHECKED) {
            checkMember();
            if (status == null) {
                result = TYPE_ERROR;
            } else {
                try {
                    Integer.parseInt(status[0][0]);
                    result = TYPE_USER_OK;
                    ETmRegister.efc.setCheckPremission(ETrade.spfCheck, checkName, ETrade.CHECKED);
                } catch (NumberFormatException ne) {
                    result = TYPE_NO_PERMISSION;
                }
            }
        } else {
            result = TYPE_USER_OK;
        }
        return result;
    }

    /**
     * Reached only after a member check returned non-numeric text, so status is set here.
     */
    private void showErrMsg() {
        String errText;
        if (langIndex == 1) {
            errText = status[0][0];
        } else {   //in myanmar language
            errText = status[1][0];
        }
        Dialog dial = ETmRegister.efc.errMsgDialog(this, errText, zawgyi_font);
        dial.show();
    }

    /**
     * Brings the gold table up to date. An empty table asks for one day of data from today with a
     * "24H" interval. Otherwise the request starts one day before the newest stored time,
     * formatted down to minutes, so the most recent day is fetched again and merged by
     * saveGoldDetailData.
     */
    private void requestGoldDetailData() {
        checkGoldDBAndCreate(tableName);
        boolean isNoData = !retrieveGoldDBData(tableName);
        if (isNoData) {
            String requestTime = ETmRegister.efc.getDateAsCustomFormat(System.currentTimeMillis(),
                    "yyyy" + ETrade.Date_Separator_Req + "MM" + ETrade.Date_Separator_Req + "dd", false)
                    + ETrade.Date_Separator_Req + "0" + ",0"; //request 1 day data only
            // The "0,0" ending gives the hour and minute parts for the day-only request.
            requestByTime(requestTime, tableName, "24H");
        } else { //request with the last data with date and time
            long maxTime = dbcontrol.getMaxTimeInTable(tableName);
            // Example: with a newest row at 14:30, the request asks from 14:30 of the previous day
            // onward.
            maxTime = ETmRegister.efc.moveBackDay(maxTime, 1);
            String requestTime = ETmRegister.efc.getDateAsCustomFormat(maxTime,
                    "yyyy" + ETrade.Date_Separator_Req + "MM" + ETrade.Date_Separator_Req + "dd" + ETrade.Date_Separator_Req + "HH" + ETrade.Date_Separator_Req + "mm", false);
            requestByTime(requestTime, tableName, "");
        }
    }

    /**
     * Saves any rows the server returns. When the server answers with an empty array and the table
     * is still empty, it steps the request back one day and calls itself again, up to
     * ETrade.DATE_MOVE_BACK_MAX times. A null reply is not retried.
     */
    private void requestByTime(String requestTime, String tableName, String interval) {

        String[][] tmpData = ETmRegister.efc.requestDataWithParamValues(this
                , METHOD_SOAPACTION_POSTFIX, requestTime
                , REQUEST_TYPE_NAME, "new", interval, goldJHeaders);
        if (tmpData != null && tmpData[0].length > 0) {
            checkGoldDBAndCreate(tableName);
            saveGoldDetailData(tmpData, tableName, ShowForeignExgchg.NEW_DATA);
        } else if (dbcontrol.getMaxTimeInTable(tableName) <= 1 && tmpData != null
                && tmpData[0].length < 1) {
            //if there is no data in the local DB and nothing from server,
            //move one day back and request again, up to DATE_MOVE_BACK_MAX days
            if (moveBackDay < ETrade.DATE_MOVE_BACK_MAX) {
                moveBackDay++;
                String[] curTime = ETmRegister.efc.separateByDeli(requestTime, ETrade.Date_Separator_Req);
                // The request string is split on the request separator and rebuilt as
                // milliseconds, so it can be moved back one day.
                long curDate = ETmRegister.efc.getDateTimeInMilliSec(curTime);
                curDate = ETmRegister.efc.moveBackDay(curDate, 1);
                String movedDate = ETmRegister.efc.getDateAsCustomFormat(curDate
                        , "yyyy" + ETrade.Date_Separator_Req + "MM" + ETrade.Date_Separator_Req + "dd"
                                + ETrade.Date_Separator_Req + "HH" + ETrade.Date_Separator_Req + "mm"
                        , false);
                requestByTime(movedDate, tableName, interval);
            } else {
                // The counter is cleared when the limit is reached, so a later call can retry up
                // to the limit again.
                moveBackDay = 0;
            }
        }
    }

    /**
     * Shared entry for graph requests. The handler then calls showArchiveGraph, which draws from
     * the database after the worker has saved the series.
     */
    private void requestWithTimeInterval() {
        threadType = TYPE_WITH_INTERVAL;
        start_wait_screen();
        new Thread(this).start();
    }

    /**
     * Fetches graph series for curGraphIndex's range and stores them. data[0] holds rows saved as
     * NEW_DATA and data[1] rows saved as OLD_DATA. For the multi-line graph, the exchange table is
     * filled the same way. The parameter carries the same value as the exchangeTableName field.
     */
    private void getDataWithGraphType(String exchangeTableName) {
        String[][][] data = ETmRegister.efc.requestGraphData(this, tableName
                , METHOD_SOAPACTION_POSTFIX
                , goldJHeaders, REQUEST_TYPE_NAME, curGraphIndex);
        // data[0] is checked before data[0][0] is read.
        if (data[0] != null && data[0][0].length > 0) {
            checkGoldDBAndCreate(tableName);
            saveGoldDetailData(data[0], tableName, ShowForeignExgchg.NEW_DATA);
        }
        if (data[1] != null && data[1][0].length > 0) {
            checkGoldDBAndCreate(tableName);
            saveGoldDetailData(data[1], tableName, ShowForeignExgchg.OLD_DATA);
        }
        if (graph_Type != 0) {  //not single line type such as, triple lines...
            // exchangeType is set only when the series table had an exchange entry. Without one,
            // "USD" is used as the request type.
            if(exchangeType == null) exchangeType = "USD";
            ETmRegister.efc.checkExchangeTables(this, exchangeTableName);
            data = ETmRegister.efc.requestGraphData(this, exchangeTableName
                    , ShowForeignExgchg.METHOD_SOAPACTION_POSTFIX
                    , exchangeJHeaders, exchangeType, curGraphIndex);
            if (data[0] != null && data[0][0].length > 0) {
                ETmRegister.efc.saveExchangeTables(this, exchangeTableName
                        , data[0], getResources().getString(R.string.pswdS), ShowForeignExgchg.NEW_DATA);
            }
            if (data[1] != null && data[1][0].length > 0) {
                ETmRegister.efc.saveExchangeTables(this, exchangeTableName
                        , data[1], getResources().getString(R.string.pswdS), ShowForeignExgchg.OLD_DATA);
            }
        }
    }

    /**
     * Runs on the UI thread after a TYPE_WITH_INTERVAL job. The window ends at 23:59:59 today and
     * reaches back by the interval for curGraphIndex. graph_Type picks the single-line or
     * multi-line drawing.
     */
    private void showArchiveGraph() {
        long curTime = ETmRegister.efc.getDate_EndTime(System.currentTimeMillis());  //23:59:59
        long minTime = ETmRegister.efc.getNeedOldestDate(curTime, ETmRegister.efc.getHelperInterval(curGraphIndex));
        // Re-highlights the tab, since the graph may have been started from a list tap rather than
        // a tab.
        selectGraphicType(graphType[curGraphIndex]);
        if (graph_Type == 0) {  //single line type
            ShowSingleLineGraph(tableName, curLblName, curTime, minTime, curGraphLbl);
        } else {  //multi line type
            ShowMultiYLineGraph(tableNamesFor3L, labelsNamesFor3L, dollarMarket, curTime, minTime);
        }
    }

    /**
     * Loads the picked day into listData. If the table has data and the day starts after the
     * oldest stored day, the rows come from the database, from 00:00 to 23:59. Otherwise they come
     * from an "old" server request ending at 23:59 of that day. Server rows are only shown, not
     * saved. No rows leaves listData null, which setDataToList reports as no data.
     */
    private void requestArchiveData() {  //From date choose
        long firstTime = dbcontrol.getMinTimeInTable(tableName); //minTime of db Gold-YGN table
        // DatePicker months are zero-based, hence the +1.
        String[] chooseDate = new String[]{datePicker.getYear() + "", (datePicker.getMonth() + 1) + "",
                datePicker.getDayOfMonth() + ""}; //{"2014","5","4"}
        //check if request day not over or equal to the oldest date + 1 msec
        long dbOldestLong = ETmRegister.efc.getDate_StartTime(firstTime);  //first time of the day from DB
        long chooseDateLong = ETmRegister.efc.getDateTimeInMilliSec(
                new String[]{chooseDate[0], chooseDate[1], chooseDate[2], "0", "0"});
        //if user choose the archive day that is over the first day of DB,
        // then retrieve the data from DB as it can
        if (chooseDateLong > dbOldestLong && firstTime >= 1) {  //user chosen day and time is latter than first day of DB
            long maxTime = ETmRegister.efc.getDateTimeInMilliSec(
                    new String[]{chooseDate[0], chooseDate[1], chooseDate[2], "23", "59"});
            long minTime = ETmRegister.efc.getDateTimeInMilliSec(
                    new String[]{chooseDate[0], chooseDate[1], chooseDate[2], "0", "0"});
            String[][] data = dbcontrol.get4ColsWithRemarkWithDateChoice(tableName, maxTime, minTime);
            if (data != null && data[0].length > 0) {
                insertGoldDBDataToList(data);
            } else {
                listData = null;
            }
        } else {
            //other wise get from server
            String requestTime = chooseDate[0] + ETrade.Date_Separator_Req + chooseDate[1]   // chosen day at 23:59
                    + ETrade.Date_Separator_Req + chooseDate[2]
                    + ETrade.Date_Separator_Req + "23"
                    + ETrade.Date_Separator_Req + "59";
            String[][] data = ETmRegister.efc.requestDataWithParamValues(this
                    , METHOD_SOAPACTION_POSTFIX, requestTime
                    , REQUEST_TYPE_NAME, "old", "24H", goldJHeaders);
            if (data != null && data[0].length > 0) {
                insertGoldArchiveToList(data);
            } else {
                listData = null;
                //not need to save the data to DB, just show from listData
            }
        }
    }

    /**
     * Fills the dollar line's exchange table with one day of data. The day comes from the newest
     * gold row's date, and the request type is exchangeType. The rows are saved only when the
     * reply has at least one row.
     */
    private void requestExchangeData() {
        long lastTime = dbcontrol.getMaxTimeInTable(tableName);
        String requestTime = ETmRegister.efc.getDateAsCustomFormat(lastTime
                , "yyyy" + ETrade.Date_Separator_Req + "MM" + ETrade.Date_Separator_Req + "dd", false)
                + ETrade.Date_Separator_Req + "0" + ",0"; //request 1 day data only
        String[][] data = ETmRegister.efc.requestDataWithParamValues(this
                , ShowForeignExgchg.METHOD_SOAPACTION_POSTFIX, requestTime
                , exchangeType, "new", "24H", exchangeJHeaders);
        if (data != null && data[0].length > 0) {
            ETmRegister.efc.saveExchangeTables(this, exchangeTableName
                    , data, getResources().getString(R.string.pswdS), ShowForeignExgchg.NEW_DATA);
        }
    }

    /**
     * graph_Type 1 makes the worker fetch the exchange series too and makes showArchiveGraph draw
     * the multi-line graph. The range starts at 1 day.
     */
    private void prepare3LGraphData() { //data is already in DB, just show the graph
        graph_Type = 1;
        curGraphIndex = 0; //1 day time chart
        setLayoutForGraphType();
        selectGraphicType(graphType[curGraphIndex]);
        requestWithTimeInterval();
    }

    /**
     * Converts server rows (Market, Price, CHG, MType, Time) into listData's layout. Passing TIME
     * = 3 to orderByMType names the MType column of server data, so "U" rows are ordered before
     * "K" rows. The MType and time columns are then swapped into listData.
     */
    private void insertGoldArchiveToList(String[][] data) {
        int l = data[0].length;
        String[][] orderedData = ETmRegister.efc.orderByMType(
                data, TIME, new String[]{MATCH_HEADER_UP_TYPE, MATCH_HEADER_TYPE});
        listData = new String[TotalCols][l];
        listData[MARKET] = orderedData[MARKET];
        listData[PRICE] = orderedData[PRICE];
        listData[CHG_RATE] = orderedData[CHG_RATE];
        listData[4] = orderedData[TIME]; //MType column
        for (int i = 0; i < l; i++) {
            //time is changed from string to milisec
            String[] tmp = ETmRegister.efc.separateByDeli(orderedData[4][i], ETrade.Date_Separator_Req);
            listData[TIME][i] = ETmRegister.efc.getDateTimeInMilliSec(tmp) + "";
        }
    }

    /**
     * Loads only the rows of the newest stored day. Example: a newest row at 14:30 gives a window
     * from that day's start to its 23:59:59 end. It returns false when the table has no time or
     * that window has no rows.
     */
    private boolean retrieveGoldDBData(String tableName) {
        boolean isDataExist = true;
        long dbLast = dbcontrol.getMaxTimeInTable(tableName);
        if (dbLast < 1) {  //no data yet
            isDataExist = false;
        } else { //only the last date in DB
            long maxTime = ETmRegister.efc.getDate_EndTime(dbLast);  //23:59:59
            long minTime = ETmRegister.efc.getDate_StartTime(dbLast);
            String[][] tmpData = dbcontrol.get4ColsWithRemarkWithDateChoice(tableName, maxTime, minTime);
            if (tmpData[0].length > 0) {  //at least one line in a day of data
                insertGoldDBDataToList(tmpData);
            } else {
                isDataExist = false;
            }
        }
        return isDataExist;
    }

    /**
     * Database rows keep Price and CHG encrypted, so both are decrypted in place before the
     * columns are copied into listData. The copy moves time (stored at 4) to 3 and MType (stored
     * at 3) to 4.
     */
    private void insertGoldDBDataToList(String[][] tmpData) {
        tmpData[PRICE] = ETmRegister.efc.decryptData(tmpData[PRICE], getResources().getString(R.string.pswdS));
        tmpData[CHG_RATE] = ETmRegister.efc.decryptData(tmpData[CHG_RATE], getResources().getString(R.string.pswdS));
        listData = new String[TotalCols][tmpData.length];
        listData[MARKET] = tmpData[MARKET];
        listData[PRICE] = tmpData[PRICE];
        listData[CHG_RATE] = tmpData[CHG_RATE];
        listData[TIME] = tmpData[4]; //time column
        listData[4] = tmpData[3]; //MType column
    }

    /**
     * Creates the five-column gold table only when it is missing. Each read and write path calls
     * this first.
     */
    private void checkGoldDBAndCreate(String tableName) {
        boolean existTb = dbcontrol.isExistTable(tableName);
        if (!existTb) {
            dbcontrol.create4ColsWithRemarkTable(tableName);
        }
    }

    /**
     * Stores server rows in the gold table. Time text in column 4 is turned into milliseconds,
     * writing back into the caller's outer array. Rows already stored at the match time are
     * decrypted and passed with the new rows to reduceDuplicateData, whose result replaces
     * jsonData. Price and CHG are then encrypted with the same key used for decryption, and each
     * row is inserted.
     */
    private void saveGoldDetailData(String[][] jsonData, String tableName, int dataType) {
        if (jsonData == null) {
            return;
        }
        jsonData[4] = ETmRegister.efc.convertToMillisec(jsonData[4], ETrade.Date_Separator_Req);  //time change to milisec from String
        long matchTime;
        // New data matches against the newest time, after delete1DayData has worked on that day.
        // Old data matches against the oldest stored time.
        if (dataType == ShowForeignExgchg.NEW_DATA) {
            matchTime = dbcontrol.getMaxTimeInTable(tableName);
            matchTime = ETmRegister.efc.delete1DayData(this, tableName, matchTime);
        } else { //archive data selection
            matchTime = dbcontrol.getMinTimeInTable(tableName);
        }
        String[][] dbData = dbcontrol.get4ColsWithRemarkWithTime(tableName, matchTime);
        if (dbData != null && dbData[0].length > 0) {  //if allaready contain in db
            dbData[PRICE] = ETmRegister.efc.decryptData(dbData[PRICE], getResources().getString(R.string.pswdS));
            dbData[CHG_RATE] = ETmRegister.efc.decryptData(dbData[CHG_RATE], getResources().getString(R.string.pswdS));
            jsonData = ETmRegister.efc.reduceDuplicateData(new String[][]{dbData[MARKET], dbData[PRICE], dbData[CHG_RATE]
                    , dbData[3], dbData[4]}, 4, jsonData, 4, matchTime);
        }
        int l = jsonData[0].length;
        jsonData[PRICE] = ETmRegister.efc.encryptData(jsonData[PRICE], getResources().getString(R.string.pswdS));
        jsonData[CHG_RATE] = ETmRegister.efc.encryptData(jsonData[CHG_RATE], getResources().getString(R.string.pswdS));
        for (int i = 0; i < l; i++) {
            // Insert order is Market, Price, CHG, MType, Time, the layout that every database read
            // here expects.
            dbcontrol.insert4ColsWithRemarkTable(tableName,new String[]{jsonData[0][i],jsonData[1][i],jsonData[2][i]
                    ,jsonData[3][i],jsonData[4][i]});
        }
    }

    /**
     * The table is created first so the five-year age cleanup has a table to act on.
     */
    private void deleteDBDataOver5Year() {
        checkGoldDBAndCreate(tableName);
        ETmRegister.efc.deleteDataWithInterval(this, tableName, ETmFileController.DELETE_BY_YEAR, 5, false);
    }

    /**
     * Draws one market's price line for the window. X is the 1-based point index, not time. The
     * times go along separately for the axis labels. With no rows, it hides the panel and shows a
     * no-data toast.
     */
    private void ShowSingleLineGraph(String tableName, String labelName, long maxTime
            , long minTime, String graphLbl) {
        String[][] graphData = dbcontrol.get4ColsSelectMatchName(tableName, labelName, maxTime, minTime);
        if (graphData == null || graphData[0].length < 1) {
            Log.i("GraphNull","SingleGraphNull");
            rlGraph.setVisibility(View.GONE);
            btnHideGraph.setVisibility(View.INVISIBLE);
            hideGraphLayout();
            ETmRegister.efc.customToast(ShowGold.this,
                    getResources().getStringArray(R.array.GraphNoDataLbls)[langIndex],
                    zawgyi_font).show();
            graphData = null;
            return;
        }
        int l = graphData[0].length;
        double[] Xpts = new double[l];
        double[] Ypts = new double[l];
        double[] times = new double[l];
        graphData[PRICE] = ETmRegister.efc.decryptData(graphData[PRICE], getResources().getString(R.string.pswdS));
        for (int i = 0; i < l; i++) {
            Xpts[i] = i + 1;
            Ypts[i] = Double.parseDouble(graphData[PRICE][i]);
            times[i] = Long.parseLong(graphData[TIME][i]);
        }
        // Example: prices {5, 3, 8} give YMin 3 and YMax 8, which set the Y range and the H and L
        // labels.
        double YMin = Ypts[0];
        double YMax = Ypts[0];
        for (int i = 1; i < l; i++) {
            if (Ypts[i] < YMin) {
                YMin = Ypts[i];
            }
            if (Ypts[i] > YMax) {
                YMax = Ypts[i];
            }
        }
        // The legacy chart gets the range from point 1 to point l. The graph fragment below gets
        // the same points, so both views show the same series.
        showGraph(new double[][]{Xpts}, new double[][]{Ypts}, new double[][]{times}, new String[]{labelName}
                , new int[]{Color.RED}, new PointStyle[]{PointStyle.POINT}, new String[]{"Day"
                        , "Price (" + graphLbl + ")"}, new double[]{Xpts[0], YMin}
                , new double[]{Xpts[l - 1], YMax}, new double[]{YMax}, new double[]{YMin}
                , (long) times[0], ETmRegister.efc.getHelperInterval(curGraphIndex)
                , false, null, (long) times[l - 1]);
        showGraphFragment(labelName, Xpts, Ypts, times);
        graphData = null;
    }

    /**
     * Does nothing if the panel is already shown. Otherwise it jumps the panel to transparent and
     * shifted down by its height with no animation, then animates it into place over
     * animationDuration.
     */
    private void showGraphLayout() {
        if (!isGraphShowing) {
            final View animationView = findViewById(R.id.graphLayout);
            animationView.setVisibility(View.VISIBLE);
            animationView.animate().alpha(0)
                    .translationY(animationView.getHeight()).setDuration(0)
                    .start();
            animationView.animate().alpha(1)
                    .translationY(0).setDuration(animationDuration)
                    .start();
            findViewById(R.id.closeGraph).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideGraphLayout();
                }
            });
            isGraphShowing = true;
        }
    }

    /**
     * Sets the panel invisible, slides it down, resets the graph menu highlight to the first
     * button, and clears isGraphShowing so list taps open graphs again.
     */
    private void hideGraphLayout() {
        final View animationView = findViewById(R.id.graphLayout);
        animationView.setVisibility(View.INVISIBLE);
        animationView.animate().alpha(0)
                .translationY(animationView.getHeight()).setDuration(animationDuration)
                .start();
        setUpGraphMenu();    //Reset graph menu background for each time
        isGraphShowing = false;
    }

    /**
     * The 5-year range (index 5) gets its own X axis format. The first call adds the fragment and
     * later calls replace it.
     */
    private void showGraphFragment(String graphName, double[] xValues, double[] yValues, double[] time) {

        if (getSupportFragmentManager().findFragmentById(R.id.graphFragment) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.graphFragment, new GraphFragment()
                            .instantiate(graphName, xValues, yValues, time,
                                    curGraphIndex == 5 ? GraphAxisValueFormatter.FORMAT.XAxis5Year :
                                            GraphAxisValueFormatter.FORMAT.XAxis)
                            , GraphFragment.class.getName()).commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.graphFragment, new GraphFragment().instantiate(graphName, xValues, yValues, time, curGraphIndex == 5 ? GraphAxisValueFormatter.FORMAT.XAxis5Year :
                            GraphAxisValueFormatter.FORMAT.XAxis), GraphFragment.class.getName()).commit();
        }

    }

    /**
     * Wires the six range buttons, which map to curGraphIndex 0 to 5 like the graphType tabs. Each
     * call resets the highlight to button 0 and attaches fresh listeners. A click sets the index
     * and starts the range request before moving the highlight.
     */
    private void setUpGraphMenu() {
        int totalMenu = 6;
        final FancyButton[] graphMenu = {(FancyButton) findViewById(R.id.graphDay),
                (FancyButton) findViewById(R.id.graph1M),
                (FancyButton) findViewById(R.id.graph2M),
                (FancyButton) findViewById(R.id.graph6M),
                (FancyButton) findViewById(R.id.graph1Y),
                (FancyButton) findViewById(R.id.graph5Y)};
        resetSegmentButtons(graphMenu);
        graphMenu[0].setBackgroundColor(Color.parseColor("#d6d7da"));
        graphMenu[0].setTextColor(Color.parseColor("#272731"));
        for (int i = 0; i < totalMenu; i++) {
            final int position = i;
            graphMenu[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    curGraphIndex = position;
                    requestWithTimeInterval();
                    resetSegmentButtons(graphMenu);
                    graphMenu[position].setBackgroundColor(Color.parseColor("#d6d7da"));
                    graphMenu[position].setTextColor(Color.parseColor("#272731"));
                }
            });
        }
    }

    /**
     * Un-highlights every button with a transparent background and light text.
     */
    private void resetSegmentButtons(FancyButton[] graphMenu) {
        for (int i = 0; i < graphMenu.length; i++) {
            graphMenu[i].setBackgroundColor(Color.parseColor("#00ffffff"));
            graphMenu[i].setTextColor(Color.parseColor("#d6d7da"));
        }
    }

    @Override
    public void onBackPressed() {
        // The first Back closes an open graph. Only a Back with no graph showing leaves the
        // screen.
        if (isGraphShowing) {
            hideGraphLayout();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Collects one series per entry in tableNames. Gold entries read their own label from the gold
     * table. Exchange entries read rows matching matchNameUSD. Entries with no rows are skipped,
     * so the series count can be smaller than labelNames. With no series at all, the panel is
     * hidden and a toast is shown. Otherwise the series go to both the fragment and the legacy
     * chart.
     */
    private void ShowMultiYLineGraph(String[] tableNames, String[] labelNames, String matchNameUSD
            , long maxTime, long minTime) {
        String[][] graphData;
        int l = labelNames.length;
        Vector<String[][]> ptInfo = new Vector<String[][]>();
        int dbL;
        for (int i = 0; i < l; i++) {
            if (tableNames[i].equals(tableName)) {   //get for Gold-*
                graphData = dbcontrol.get4ColsSelectMatchName(tableNames[i], labelNames[i]
                        , maxTime, minTime);
                if (graphData != null) {
                    dbL = graphData[0].length;
                    if (dbL > 0) {
                        // Row layout per series: 0 X as the 1-based point index, 1 Y price, 2
                        // time, 3 a single element with the line name.
                        String[][] ptInfoTmp = new String[4][dbL];
                        graphData[PRICE] = ETmRegister.efc.decryptData(graphData[PRICE], getResources().getString(R.string.pswdS));
                        ptInfoTmp[1] = graphData[PRICE]; //Y
                        ptInfoTmp[2] = graphData[TIME]; //Time
                        ptInfoTmp[3] = new String[]{labelNames[i]}; //line name
                        for (int j = 0; j < dbL; j++) {
                            ptInfoTmp[0][j] = (j + 1) + ""; // X
                        }
                        ptInfo.add(ptInfoTmp);
                    }
                }
            } else {  //get from exchangeTable
                // Exchange tables have five columns (Market, BUY, SELL, CHG, Time). Their SELL is
                // plotted as Y and their TIME supplies the times. Gold tables instead use PRICE and
                // TIME.
                graphData = dbcontrol.get5ColsBuySellSelectMatchName(tableNames[i], matchNameUSD, maxTime, minTime);
                if (graphData != null) {
                    dbL = graphData[0].length;
                    if (dbL > 0) {
                        String[][] ptInfoTmp = new String[4][dbL];
                        graphData[ShowForeignExgchg.SELL] = ETmRegister.efc.decryptData(graphData[ShowForeignExgchg.SELL], getResources().getString(R.string.pswdS));
                        ptInfoTmp[1] = graphData[ShowForeignExgchg.SELL]; //Y
                        ptInfoTmp[2] = graphData[ShowForeignExgchg.TIME]; //Time
                        ptInfoTmp[3] = new String[]{labelNames[i]}; //line name
                        for (int j = 0; j < dbL; j++) {
                            ptInfoTmp[0][j] = (j + 1) + ""; // X
                        }
                        ptInfo.add(ptInfoTmp);
                    }
                }
            }
        }
        // l is reused as the number of series that have data.
        l = ptInfo.size();
        if (l < 1) {
            Log.i("GraphNull","MultiLineGraphNull");
            rlGraph.setVisibility(View.GONE);
            btnHideGraph.setVisibility(View.INVISIBLE);
            hideGraphLayout();
            ETmRegister.efc.customToast(ShowGold.this,
                    getResources().getStringArray(R.array.GraphNoDataLbls)[langIndex],
                    zawgyi_font).show();
        } else {
            double[][] Xpts = new double[l][]; //l is array length of labels
            double[][] Ypts = new double[l][]; //l is same
            double[][] times = new double[l][];
            double[] high = new double[l];
            double[] low = new double[l];
            double minX = 0, maxX = 0, minY = 0, maxY = 0;
            String[] seriesNames = new String[l];
            int[] colors = new int[l];
            int[] palette = getResources().getIntArray(R.array.ColorMultiLines);
            int paletteLength = palette.length;
            PointStyle[] ptStyles = new PointStyle[l];
            Arrays.fill(ptStyles, PointStyle.POINT);
            int ptL;
            long tmpTm, startTm = 0, endTm = 0;
            for (int i = 0; i < l; i++) {
                // Colors wrap around the palette once. Example: with a palette of 3, series 3 gets
                // palette[0] and series 4 gets palette[1].
                if (i >= paletteLength) {
                    colors[i] = palette[i - paletteLength];
                } else {
                    colors[i] = palette[i];
                }
                ptL = ptInfo.get(i)[0].length;   //get the array length of ptInfo[i]
                Xpts[i] = new double[ptL];
                Ypts[i] = new double[ptL];
                times[i] = new double[ptL];
                seriesNames[i] = ptInfo.get(i)[3][0];
                for (int j = 0; j < ptL; j++) {
                    Xpts[i][j] = Double.parseDouble(ptInfo.get(i)[0][j]);
                    Ypts[i][j] = Double.parseDouble(ptInfo.get(i)[1][j]);
                    times[i][j] = Double.parseDouble(ptInfo.get(i)[2][j]);
                    // Each series keeps its own high and low, seeded from its first point, for the
                    // H and L labels.
                    if (j > 0) {
                        high[i] = Math.max(high[i], Ypts[i][j]);
                        low[i] = Math.min(low[i], Ypts[i][j]);
                    } else {
                        high[i] = Ypts[i][j];
                        low[i] = high[i];
                    }
                    tmpTm = (long) times[i][j];      //times array
                    // Every stored series has at least one point, so the first point of series 0
                    // always seeds the overall X, Y and time bounds before any min or max is
                    // taken.
                    if (j == 0 && i == 0) {
                        minX = Xpts[i][j];
                        maxX = Xpts[i][j];
                        minY = Ypts[i][j];
                        maxY = Ypts[i][j];
                        startTm = tmpTm;
                        endTm = startTm;
                    } else {
                        minX = Math.min(minX, Xpts[i][j]);
                        maxX = Math.max(maxX, Xpts[i][j]);
                        minY = Math.min(minY, Ypts[i][j]);
                        maxY = Math.max(maxY, Ypts[i][j]);
                        startTm = Math.min(startTm, tmpTm);
                        endTm = Math.max(endTm, tmpTm);
                    }
                }
            }
            showMultiLinesGraphFragment("GOLD",seriesNames,Xpts,Ypts,times);
            // Draws the same series in the legacy chart, with "USD" as the title of the second Y
            // axis.
            showGraph(Xpts, Ypts, times, seriesNames, colors, ptStyles, new String[]{"Day", "Price (Ks)"}
                    , new double[]{minX, minY}, new double[]{maxX, maxY}, high, low, startTm, ETmRegister.efc.getHelperInterval(curGraphIndex)
                    , true, new String[][]{{"USD"}, new String[0]}, endTm);
            Xpts = null;
            Ypts = null;
            times = null;
        }
    }

    private void showMultiLinesGraphFragment(String tableNames, String[] labelNames ,double[][] xValues,double[][] yValues
    ,double[][] time){
        if (getSupportFragmentManager().findFragmentById(R.id.graphFragment) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.graphFragment,
                            new GoldMultiLinesGraphFragment().instantiate(tableNames,labelNames,xValues,yValues,time),
                            MultiLinesGraphFragment.class.getName()).commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.graphFragment,
                            new GoldMultiLinesGraphFragment().instantiate(tableNames, labelNames,
                                    xValues, yValues, time),
                            MultiLinesGraphFragment.class.getName()).commit();
        }
    }

    /**
     * Feeds the legacy chart. lineItems carries the line names and then the axis names. A series
     * is plotted only if its X, Y and time arrays are all non-empty. The multi-Y form uses
     * secYTL[0][0] as the second axis title and shows its label. Then the chart, the H and L
     * labels and the date range are set and the panel is shown.
     */
    private void showGraph(double[][] Xpts, double[][] Ypts, double[][] times, String[] lineNames
            , int[] lineColors, PointStyle[] styles, String[] axisNames, double[] xyMin, double[] xyMax
            , double[] high, double[] low, long startDate, int interval, boolean isMultiY, String[][] secYTL
            , long endDate) {
        ArrayList<double[][]> pts = new ArrayList<double[][]>();
        ArrayList<String[]> lineItems = new ArrayList<String[]>();
        lineItems.add(lineNames);
        lineItems.add(axisNames);
        int l = Xpts.length;
        for (int i = 0; i < l; i++) {
            if (Xpts[i] != null && Xpts[i].length > 0 && Ypts[i] != null && Ypts[i].length > 0
                    && times != null && times[i].length > 0) {
                pts.add(new double[][]{Xpts[i], Ypts[i], times[i]});
            }
        }
        MyChart chart;
        if (isMultiY) {  //with two Y value and dual lines
            chart = new MyChart(this, lineColors, pts, lineItems, styles, secYTL[0][0]);
            lblY2.setVisibility(View.VISIBLE);
            lblY1.setText(axisNames[1]);
            lblY2.setText(secYTL[0][0]);
        } else {
            chart = new MyChart(this, pts, lineItems, lineColors, styles);
            lblY2.setVisibility(View.GONE);
        }
        rlGraphContainer.removeAllViews();
        // The chart is given the full width request and the height graph_h computed in load.
        rlGraphContainer.addView(chart.getChart(xyMin, xyMax, startDate, interval),
                new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, graph_h));
        createGraphLabels(high, low, lineColors);
        lblDesc.setText(ETmRegister.efc.getGraphDateLabel(startDate, endDate));

        showGraphLayout();
    }

    /**
     * Several series get two table rows of colored H and L values. A single series shows its
     * high[0] and low[0] in the two plain labels instead.
     */
    private void createGraphLabels(double[] high, double[] low, int[] colors) {
        tblGraphLabels.removeAllViews();
        if (high.length > 1) {
            tblGraphLabels.setVisibility(View.VISIBLE);
            rlGraphLabel.setVisibility(View.GONE);
            tblGraphLabels.addView(ETmRegister.efc.getTableRow(this, zawgyi_font
                    , "H = ", high, colors));
            tblGraphLabels.addView(ETmRegister.efc.getTableRow(this, zawgyi_font
                    , "L = ", low, colors));
        } else {
            tblGraphLabels.setVisibility(View.GONE);
            rlGraphLabel.setVisibility(View.VISIBLE);
            lblHigh.setText("H = " + high[0]);
            lblLow.setText("L = " + low[0]);
        }
    }

    /**
     * A non-cancelable spinner. Each call replaces pDialog, so stop_wait_screen dismisses only the
     * most recent one.
     */
    private void start_wait_screen() {
        pDialog = ProgressDialog.show(this, "Loading..", "Please wait..", true, false);
        pDialog.show();
    }

    private void stop_wait_screen() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Runs on a worker thread and does the job named by threadType. Every job first needs a usable
     * SIM and then a version check that lets it go on. The first load always asks the server about
     * membership. Later jobs use reCheckMember and its cached result. Each finished job posts its
     * own code so the handler can redraw on the UI thread.
     */
    public void run() {
        if (!myPhone.isAvaliablePhoneCall()) {
            mh.sendEmptyMessage(TYPE_SIM_ERR);
            return;
        }
        switch (threadType) {
            case TYPE_FIRST_LOAD:
                checkVersion();
                if (!isContinue) {
                    return;
                }
                checkMember();
                // With no member reply, the first load falls back to stored rows. Only when there
                // are none does it post TYPE_ERROR, which closes the screen.
                if (status == null) {
                    checkGoldDBAndCreate(this.tableName);
                    boolean isDataExist = retrieveGoldDBData(tableName);
                    if (!isDataExist) {
                        mh.sendEmptyMessage(TYPE_ERROR);
                        return;
                    }
                } else {
                    try {
                        Integer.parseInt(status[0][0]);
                        ETmRegister.efc.setCheckPremission
                                (ETrade.spfCheck, this.checkName, ETrade.CHECKED);
                    } catch (NumberFormatException e) {
                        mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                        return;
                    }
                }
                // The series table is fetched before the gold rows so setDataToList can build the
                // 3-line button label from it.
                request3LGraph();
                requestGoldDetailData();
                mh.sendEmptyMessage(TYPE_FIRST_LOAD);
                break;
            case TYPE_REFRESH_LIST:
                checkVersion();
                if (!isContinue) {
                    return;
                }
                int recheck = reCheckMember();
                if (recheck == TYPE_NO_PERMISSION) {
                    mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                    return;
                }
                requestGoldDetailData();
                mh.sendEmptyMessage(TYPE_REFRESH_LIST);
                break;
            case TYPE_WITH_INTERVAL:
                checkVersion();
                if (!isContinue) {
                    return;
                }
                recheck = reCheckMember();
                if (recheck == TYPE_NO_PERMISSION) {
                    mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                    return;
                }
                // Passes the exchange table chosen by the last 3-line setup. It is used only when
                // graph_Type is not 0.
                getDataWithGraphType(exchangeTableName);
                mh.sendEmptyMessage(TYPE_WITH_INTERVAL);
                break;
            case TYPE_ARCHIVE:
                checkVersion();
                if (!isContinue) {
                    return;
                }
                recheck = reCheckMember();
                if (recheck == TYPE_NO_PERMISSION) {
                    mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                    return;
                }
                requestArchiveData();
                mh.sendEmptyMessage(TYPE_ARCHIVE);
                break;
            case TYPE_REQUEST_3LGRAPH:
                checkVersion();
                if (!isContinue) {
                    return;
                }
                recheck = reCheckMember();
                if (recheck == TYPE_NO_PERMISSION) {
                    mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                    return;
                }
                requestExchangeData();
                //for 3 line graph, must request orderely
                mh.sendEmptyMessage(TYPE_REQUEST_3LGRAPH);
                break;
            default:
        }
    }

    /**
     * Created in onCreate on the UI thread, so messages from the worker run there. The message
     * codes are the TYPE_ constants.
     */
    class myHandler extends Handler {
        public myHandler() {
            super();
        }

        /**
         * Runs on the UI thread. Cases that draw call setDataToList or the graph code, and dismiss
         * the progress dialog started with the job.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TYPE_FIRST_LOAD:
                    // The list is rebuilt before the spinner is dismissed, so any TYPE_NO_DATA
                    // toast is queued while the spinner is still up.
                    setDataToList();
                    stop_wait_screen();
                    break;
                case TYPE_REFRESH_LIST:
                    setDataToList();
                    stop_wait_screen();
                    ((SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout)).setRefreshing(false);
                    break;
                case TYPE_WITH_INTERVAL:
                    stop_wait_screen();
                    // The worker has only saved the data. Drawing reads it back from the database
                    // here.
                    showArchiveGraph();
                    break;
                case TYPE_ARCHIVE:
                    stop_wait_screen();
                    // The date dialog closes only after the archive rows are ready.
                    dialogDate.dismiss();
                    setDataToList();
                    break;
                case TYPE_REQUEST_3LGRAPH:
                    stop_wait_screen();
                    // The exchange data has been fetched, so this starts the interval job that
                    // draws the 3-line graph.
                    prepare3LGraphData(); //show 3L graph
                    break;
                case TYPE_NO_DATA:
                    ETmRegister.efc.customToast(ShowGold.this, getResources().getStringArray(R.array.NoDataLbls)[langIndex], zawgyi_font).show();
                    break;
                case TYPE_NO_PERMISSION:
                    stop_wait_screen();
                    showErrMsg();
                    break;
                case TYPE_ERROR:
                    stop_wait_screen();
                    ETmRegister.efc.customToast(ShowGold.this, getResources().getStringArray(R.array.ConnectionErrLbls)[langIndex], zawgyi_font).show();
                    // A failed first load with no stored data closes the screen after the toast.
                    finish();
                    break;
                case TYPE_VERSION_NOT_OK:
                    stop_wait_screen();
                    showVersionMsg();
                    break;
                case TYPE_SIM_ERR:
                    // Posted before any job runs, so the spinner started by the caller is closed
                    // here.
                    ETmRegister.efc.showSIMErrMsg(ShowGold.this, zawgyi_font);
                    stop_wait_screen();
                    break;
                default:
            }
        }
    }
}
