/*
 * Shows foreign exchange rates as a tabbed list with price graphs, and keeps fetched rows in a
 * local database. Most user actions on the UI thread set threadType, show a progress dialog and
 * start a worker thread running run(). The worker talks to the server through ETmRegister.efc and
 * KSoapData, writes the database, then posts a result code (usually its own type) to myHandler.
 * handleMessage then rebuilds the list or graph on the UI thread, from the database or from
 * listData. First load checks version and membership, fetches tab names, graph markets and the
 * newest rates; later actions share tabName, tabIDs, list_type, listData, curGraphIndex and
 * graph_Type across both threads.
 */
package com.sm3.eTrade.ShowItems;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sm3.Adapter.ReportTimelyHeaderAdapter;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import mehdi.sakout.fancybuttons.FancyButton;

import org.achartengine.chart.PointStyle;

/**
 * Runs as its own Runnable: each new Thread(this) executes run() with whatever threadType was
 * assigned just before start, so threadType must be set before every thread start.
 */
public class ShowForeignExgchg extends AppCompatActivity implements Runnable
{
    /**
     * Key under which the membership check result is remembered in ETrade.spfCheck; reCheckMember
     * skips revalidation once this key is marked CHECKED.
     */
    private String checkName = "FExchg";
    /**
     * These codes serve both as the worker request type stored in threadType and as Message.what
     * values handled by myHandler, so each value must stay distinct from the others.
     */
    private final int TYPE_FIRST_LOAD = 0, TYPE_TAB_BY_TAB_LIST = 1;
    private final int TYPE_REFRESH_LIST = 2, TYPE_WITH_INTERVAL = 3;
    private final int TYPE_ARCHIVE = 4, TYPE_ERROR = 5, TYPE_NO_DATA = 6, TYPE_NO_PERMISSION = 7;
    /**
     * Returned by reCheckMember when membership passes or was already confirmed; run never posts
     * it to the handler.
     */
    private int TYPE_USER_OK = 8;
    private final int TYPE_VERSION_NOT_OK = 9, TYPE_SIM_ERR = 10;

    /**
     * SHOW_NORMAL lists the newest stored day; SHOW_ARCHIVE lists listData filled for a date
     * chosen in the dialog and turns off row-to-graph taps.
     */
    private final int SHOW_NORMAL = 0, SHOW_ARCHIVE = 1;

    private Handler mh;
    /**
     * Passed to saveExchangeTables to mark whether rows came from the newer or the older half of a
     * graph request.
     */
    public static int NEW_DATA = 1, OLD_DATA = 2;
    /**
     * Postfix of the SOAP method used for the rate list, archive and graph requests.
     */
    public static String METHOD_SOAPACTION_POSTFIX = "Exchange_Type";
    private GetDataWithKSoap2 KSoapData;
    private MyPhoneCall myPhone;
    private ProgressDialog pDialog;

    private boolean isContinue;
    private Typeface zawgyi_font;
    private String[] tabIDs;
    private String tabName, exchangeTblNmPrefix;
    /**
     * vStatus holds the version check result, indexed by ETmRegister.LINK and ALLOW; status holds
     * the membership result, whose first cell is parsed as an integer to decide access.
     */
    private String[][] vStatus, status;
    /**
     * langIndex is 0 or 1 and indexes every two-language label array; threadType tells run which
     * request to perform.
     */
    private int langIndex, threadType;
    private ETmDBControl dbcontrol;

    /**
     * Number of columns in listData, whose rows are indexed by MARKET, BUY, SELL, CHG_RATE and
     * TIME.
     */
    private int TotalColsFExchg = 5;
    private String Date_Separator = "/";
    /**
     * list_type is the current tab's index into tabIDs and into the tab bar.
     */
    private int list_type = 0, cur_show_type = SHOW_NORMAL;
    private MyTextView[] curTitles;

    private MyTableLayout tblList;
    private ScrollView scVTable;
    private ReportTimelyHeaderAdapter headerRecyclerAdapter;

    /**
     * graph_h is the chart height in pixels; graph_Type 0 draws one market and 1 draws every
     * market stored for the tab; curGraphIndex picks the period, 0 for one day up to 5 for five
     * years.
     */
    private int graph_h, graph_Type = 0, curGraphIndex;
    /**
     * Row indices shared by every 5-column data array in this class, in the same order as
     * exchangeJHeaders.
     */
    public static int MARKET = 0, BUY = 1, SELL = 2, CHG_RATE = 3, TIME = 4;
    private MyTextView[] graphType;
    private RelativeLayout rlGraph, rlGraphLabel, rlGraphContainer;
    private TableLayout tblGraphLabels;
    private TextView lblHigh, lblLow, lblY1, lblDesc;
    private LinearLayout llBottomBtns;

    private Dialog dialogDate;
    private DatePicker datePicker;
    private int mYear, mMonth, mDay;
    private String curDate, curLblName;
    private Button btnDialogSet, btnDialogCancel, btnRefresh, btnHideGraph;
    private FancyButton btnDatePicker;
    private TableRow tblrowExchgRate;

    /**
     * Column names sent with rate and graph requests; their order must match MARKET through TIME.
     */
    private String[] exchangeJHeaders = {"Market", "BUY", "SELL", "CHG", "Time"};
    private String[][] listData;

    private Button btn3LGraph;
    /**
     * Market names of the current tab joined with Date_Separator; empty when the tab has fewer
     * than two markets, in which case the handler hides the multi-line graph buttons.
     */
    private String btn3LGraphLbl = "";
    /**
     * Number of days requestAndSaveData has already stepped back while looking for a day that has
     * data.
     */
    private int moveBackDay;

    private int currentPagePosition = 0;
    private boolean isGraphDataSetAlready = false;
    /**
     * True while the graph panel is visible; Back, refresh and tab changes close it first.
     */
    boolean isGraphShowing = false;
    /**
     * Milliseconds used for the graph panel's slide and fade.
     */
    private int animationDuration = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Language is read first because all later setup indexes label arrays with langIndex.
        checkLanguage();
        // Created on the UI thread without a Looper argument, so it binds to the main looper and
        // results posted from worker threads run on the UI thread.
        mh = new myHandler();
        myPhone = new MyPhoneCall(this);

        // The layout must be inflated before load looks up views; load ends by starting the
        // first-load worker.
        loadFullScreen();
        load();
    }

    /**
     * Inflates the layout, wires the graph period buttons, the back arrow and pull-to-refresh, and
     * sets the header text.
     */
    private void loadFullScreen()
    {
        setContentView(R.layout.show_foreign_exgchg);
        setUpGraphMenu();
        TextView categoryName = (TextView) findViewById(R.id.categoryName);
        categoryName.setText("Foreign Exchange");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeLayout.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh starts the refresh worker without a progress dialog; the spinner is
        // cleared when the handler receives TYPE_REFRESH_LIST.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        Intent intentNoti = new Intent(getApplicationContext(), ShowOil.class);
        intentNoti.putExtra("HOTNEW_TYPE", "1");
        intentNoti.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, intentNoti, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.ic_close_black_24dp).setTicker("Ticker Message").setAutoCancel(false).setContent(getComplexNotificationView()).setContentIntent(pIntent);
        Notification noti = builder.build();

        noti.contentView = getComplexNotificationView();

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        noti.flags |= Notification.FLAG_AUTO_CANCEL;

        Random rand = new Random();
        int notificationId = rand.nextInt(8999) + 1000;
    }

    private RemoteViews getComplexNotificationView()
    {
        return new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);
    }

    /**
     * Downloads an image and decodes it on the calling thread. Returns null on an I/O failure, and
     * BitmapFactory also returns null for a stream it cannot decode. Network access on the main
     * thread throws NetworkOnMainThreadException, so this belongs on a worker.
     */
    public static Bitmap getBitmapFromURL(String strURL)
    {
        HttpURLConnection connection = null;
        try
        {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e)
        {
            e.printStackTrace();
            return null;
        } finally
        {
            // Runs after the return value is built, so the connection is closed on both the
            // success and the failure path.
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Copies the controller's current date into mYear, mMonth (zero-based) and mDay, which later
     * initialise the date picker, and builds curDate as day/month/two-digit year.
     */
    private void getCurDate()
    {
        int dateParts[] = ETmRegister.efc.getCurrentDate();
        mYear = dateParts[0];
        mMonth = dateParts[1];
        mDay = dateParts[2];

        String yr = Integer.toString(mYear);
        // Keeps the last two digits of a four-digit year.
        yr = yr.substring(2, yr.length());
        // Month is kept zero-based, as DatePicker expects, so one is added for display: mMonth 0
        // prints as 1.
        curDate = Integer.toString(mDay) + Date_Separator + Integer.toString(mMonth + 1) + Date_Separator + yr;
    }

    /**
     * Any stored language value other than 0 maps to langIndex 1, so langIndex stays 0 or 1 for
     * the two-entry label arrays.
     */
    private void checkLanguage() {
        SharedPreferences spfSetting = getSharedPreferences(Setting.spfName, MODE_PRIVATE);
        int langType = spfSetting.getInt(Setting.spfLanguage, 0);

        if (langType == 0) {
            langIndex = 0;
        } else {
            langIndex = 1;
        }
    }

    /**
     * Sets up the shared controller and database, prunes old rows, lays out the bottom bar and
     * date dialog, then starts the first-load worker. Order matters: exchangeTblNmPrefix and
     * dbcontrol are needed by deleteDBDataOver5Year, getCurDate must fill the date fields before
     * loadDialog initialises the picker, and loadBottomBar must assign llBottomBtns before it is
     * hidden.
     */
    private void load()
    {
        // Each tab's rate table is named this prefix followed by the tab ID received from the
        // server.
        exchangeTblNmPrefix = getResources().getString(R.string.TableExchangeTabNames) + "_";

        zawgyi_font = myFont.getZawgyiTypeface(this);
        // The static controller and preferences are shared with other screens and are created here
        // only when no earlier screen has done so.
        if (ETmRegister.efc == null) {
            ETmRegister.efc = new ETmFileController(this);
        }
        if (ETrade.spfCheck == null) {
            ETrade.spfCheck = getSharedPreferences(ETrade.spfCheckName, MODE_PRIVATE);
        }
        if (ETrade.spfApp == null) {
            ETrade.spfApp = getSharedPreferences(ETmRegister.SPF_REGISTER_NAME, MODE_PRIVATE);
        }

        graph_h = ETmRegister.efc.getMeasureWH(this)[1];
        // Chart height is the measured height divided by 2.5; for example 1000 px gives 400 px.
        graph_h = (int) (graph_h / 2.5);

        dbcontrol = ETmRegister.efc.getDBControl(this);
        KSoapData = new GetDataWithKSoap2();

        deleteDBDataOver5Year();
        getCurDate();

        loadBottomBar();
        hideGraphLayout();
        llBottomBtns.setVisibility(View.GONE);
        loadDialog();
        loadLists();

        loadTitles();
    }

    /**
     * Finds the graph and bottom-bar views and sets the header to the first entry of MainMenu_Mm
     * when langIndex is 0, otherwise of MainMenu_Eng.
     */
    private void loadBottomBar() {
        loadBottomBtns();
        loadBottomTxetVs();
        rlGraph = (RelativeLayout) findViewById(R.id.FExChgRlGraph);
        rlGraphContainer = (RelativeLayout) findViewById(R.id.FExChgRlGraphContainer);
        rlGraphLabel = (RelativeLayout) findViewById(R.id.FExChgRlGraphLabel);
        llBottomBtns = (LinearLayout) findViewById(R.id.FExChgLlBottomBtns);
        tblGraphLabels = (TableLayout) findViewById(R.id.FExChgTblGraphLbls);

        int menuArrayRes = R.array.MainMenu_Eng;
        if (langIndex == 0) {
            menuArrayRes = R.array.MainMenu_Mm;
        }
        TextView categoryName = (TextView) findViewById(R.id.categoryName);
        categoryName.setText(getResources().getStringArray(menuArrayRes)[0]);
    }

    /**
     * Wires the refresh, calendar, archive search, close-graph and multi-line graph buttons.
     */
    private void loadBottomBtns() {
        btnRefresh = (Button) findViewById(R.id.FExChgBtnGraph);
        btnRefresh.setText(getResources().getStringArray(R.array.RefreshLabels)[langIndex]);
        btnRefresh.setTypeface(zawgyi_font);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes an open graph so the refreshed list is not covered by it.
                if (rlGraph != null && isGraphShowing) {
                    if (btnHideGraph != null) {
                        hideGraphLayout();
                        btnHideGraph.setVisibility(View.INVISIBLE);
                    }
                }

                // Refresh always returns from archive view to the newest stored day.
                cur_show_type = SHOW_NORMAL;
                threadType = TYPE_REFRESH_LIST;
                start_wait_screen();
                new Thread(ShowForeignExgchg.this).start();
            }
        });
        //declare calandar
        btnDatePicker = (FancyButton) findViewById(R.id.FExChgBtnCalendar);
        // The calendar button starts with the device date; setDataToList later replaces it with
        // the date of the rows shown.
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy");
        btnDatePicker.setText(day.format(c.getTime()));
        btnDatePicker.setCustomTextFont(Utils.getCustomFontPath());

        // Opens the date dialog; pressing Set there loads the archive for the picked date.
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDate.show();
            }
        });
        ((FancyButton)findViewById(R.id.search)).setText(getResources().getStringArray(R.array.ArchiveLabels)[langIndex]);

        btnHideGraph = (Button) findViewById(R.id.FExChgBtnCloseG);
        btnHideGraph.setTypeface(zawgyi_font);
        btnHideGraph.setVisibility(View.INVISIBLE);
        btnHideGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideGraphLayout();
                btnHideGraph.setVisibility(View.INVISIBLE);
            }
        });

        ((FancyButton)findViewById(R.id.showMultiGraph)).setText(btn3LGraphLbl);
        // Draws every market stored for the tab over one day; the button's label is filled in by
        // the handler once graph markets are loaded.
        findViewById(R.id.showMultiGraph).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                graph_Type = 1;
                curGraphIndex = 0;
                setLayoutForGraphType();
                selectGraphicType(graphType[0]);
                requestWithTimeInterval();
            }
        });

        // btn3LGraph is built in code with the same click action as the multi-line button; the
        // handler keeps its text in step with btn3LGraphLbl.
        btn3LGraph = new Button(this);
        btn3LGraph.setBackgroundResource(R.color.FExgChgTableTitleColor);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btn3LGraph.setLayoutParams(params);
        btn3LGraph.setGravity(Gravity.CENTER);
        btn3LGraph.setText(btn3LGraphLbl + " " + getResources().getString(R.string.Graph_Symbol));
        btn3LGraph.setTextAppearance(this, R.style.MyTextStyleForBtnWhite);
        btn3LGraph.setTypeface(zawgyi_font);
        btn3LGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                graph_Type = 1;
                curGraphIndex = 0;
                setLayoutForGraphType();
                selectGraphicType(graphType[0]);
                requestWithTimeInterval();
            }
        });
    }

    /**
     * Finds the graph labels and the six period selectors. Each selector stores its own index so a
     * click can set curGraphIndex, which getHelperInterval turns into the graph's time span.
     */
    private void loadBottomTxetVs() {
        lblHigh = (TextView) findViewById(R.id.GraphLblHigh);
        lblLow = (TextView) findViewById(R.id.GraphLblLow);
        lblY1 = (TextView) findViewById(R.id.FExChgLblY1);
        lblDesc = (TextView) findViewById(R.id.FExChgLblDesc);

        lblHigh.setTypeface(zawgyi_font);
        lblLow.setTypeface(zawgyi_font);
        lblY1.setTypeface(zawgyi_font);
        lblDesc.setTypeface(zawgyi_font);

        graphType = new MyTextView[6];
        graphType[0] = (MyTextView) findViewById(R.id.FExChgLbl1Day);
        graphType[1] = (MyTextView) findViewById(R.id.FExChgLbl1M);
        graphType[2] = (MyTextView) findViewById(R.id.FExChgLbl2M);
        graphType[3] = (MyTextView) findViewById(R.id.FExChgLbl6M);
        graphType[4] = (MyTextView) findViewById(R.id.FExChgLbl1Y);
        graphType[5] = (MyTextView) findViewById(R.id.FExChgLbl5Y);

        for (int i = 0; i < graphType.length; i++)
        {
            // Index 0 (one day) starts highlighted, matching the default curGraphIndex of 0.
            if (i == 0)
            {
                graphType[i].setBackgroundColor(0x90ffffff);
                graphType[i].setTextAppearance(this, R.style.MyTextStyleBlackNoShadow);
            }
            graphType[i].setPosition(i);
            graphType[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the index stored by setPosition, so the listener does not depend on
                    // the loop variable.
                    curGraphIndex = ((MyTextView) view).getPosition();

                    selectGraphicType((MyTextView) view);
                    requestWithTimeInterval();
                }
            });
        }
    }

    /**
     * Starts the first-load worker; tblrowExchgRate must be found here because setTitleData fills
     * it from the handler.
     */
    private void loadTitles()
    {
        tblrowExchgRate = (TableRow) findViewById(R.id.FExChgHScVLl);
        threadType = TYPE_FIRST_LOAD;
        start_wait_screen();
        new Thread(this).start();
    }

    /**
     * Runs on the worker: fetches the markets that make up the current tab's multi-line graph,
     * stores them against the tab ID and rebuilds btn3LGraphLbl. Does nothing when no tab name is
     * known or phone details are unavailable.
     */
    private void loadGraphData()
    {
        if (tabName != null) {
            String phInfo[] = ETmRegister.efc.getPhNum_SIM_IMEI(this);
            if (phInfo != null) {
                // Array order is request URL, SOAP action, namespace and method name, as in the
                // other requests in this class.
                String url[] = {getResources().getString(R.string.RequestURL),
                        getResources().getString(R.string.SOAPAction_prefix) + "Exchange_Graph",
                        getResources().getString(R.string.NameSpace),
                        "Exchange_Graph"};
                // Phone info indices used here: 1 for the phone number, 3 for the IMEI and 2 for
                // the SIM ID.
                String reqStr[][] = {{ETrade.JSON_REQUEST_TYPE, tabName},
                        {ETrade.JSON_REQUEST_PH, phInfo[1]},
                        {ETrade.JSON_REQUEST_IMEI_ID, phInfo[3]},
                        {ETrade.JSON_REQUEST_SIM_ID, phInfo[2]}};

                String jsonString = KSoapData.requestJsonData(url, reqStr);
                String name = getResources().getString(R.string.TableExchangeGraph);
                boolean existTb = dbcontrol.isExistTable(name);
                if (!existTb) {
                    dbcontrol.createExchangeGraph(name);
                }
                // Only a response that looks like a JSON array replaces stored markets; otherwise
                // the label is rebuilt from what is already stored.
                if (jsonString != null && jsonString.startsWith("[") && jsonString.endsWith("]")) {// ConnectionOK
                    String tabNames[][] = KSoapData.convertKSoapToJSONMultiCol(jsonString, new String[]{"ID", "Market"});
                    int l = 0;
                    if (tabNames != null)
                        l = tabNames[0].length;
                    // An empty list keeps the old markets instead of clearing them. Rows for this
                    // tab ID are deleted first so repeated loads do not duplicate markets.
                    if (l > 0) {
                        dbcontrol.deleteDataByID(name, Integer.parseInt(tabIDs[list_type]));
                        for (int i = 0; i < l; i++) {
                            // Stores the tab ID with the Market column, which is tabNames[1].
                            dbcontrol.insertExchangeGraph(name, new String[]{tabIDs[list_type], tabNames[1][i]});
                        }
                    }
                }
                getBtn3LGraphLbl(name);
            }
        }
    }

    private void loadLists()
    {
        scVTable = (ScrollView) findViewById(R.id.FExChgScVlist);
    }

    /**
     * Builds the archive date dialog; the picker starts at the date set by getCurDate and its
     * listener keeps mYear, mMonth and mDay in step with it.
     */
    private void loadDialog()
    {
        dialogDate = new Dialog(this);
        dialogDate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDate.setContentView(R.layout.custom_date_choose);

        TextView dialogLbl = (TextView) dialogDate.findViewById(R.id.CustomDateLblTitle);
        dialogLbl.setText(myFont.changeText(getResources().getStringArray(R.array.DateChoiceLbl)[langIndex]));
        dialogLbl.setTypeface(zawgyi_font);

        loadDialogBtns();
        datePicker = (DatePicker) dialogDate.findViewById(R.id.CustomDateDPicker);
        datePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear;
                mDay = dayOfMonth;
            }
        });
        datePicker.setBackgroundResource(R.drawable.gradient_style);
    }

    /**
     * Set relabels the calendar button with the picked date, switches to archive mode, closes any
     * graph and starts the archive worker; the dialog stays open until the handler dismisses it on
     * TYPE_ARCHIVE.
     */
    private void loadDialogBtns() {
        btnDialogSet = (Button) dialogDate.findViewById(R.id.CustomDateBtn1);
        btnDialogCancel = (Button) dialogDate.findViewById(R.id.CustomDateBtn2);

        btnDialogSet.setText(myFont.changeText(getResources().getStringArray(R.array.DialogSetLabels)[langIndex]));
        btnDialogCancel.setText(myFont.changeText(getResources().getStringArray(R.array.DialogCancelLabels)[langIndex]));

        btnDialogSet.setTypeface(zawgyi_font);
        btnDialogCancel.setTypeface(zawgyi_font);

        btnDialogSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only day, month and year are copied into the calendar; only those are formatted
                // into the label.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                c.set(Calendar.MONTH, datePicker.getMonth());
                c.set(Calendar.YEAR, datePicker.getYear());
                SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy");
                btnDatePicker.setText(day.format(c.getTime()));

                datePicker.clearChildFocus(getCurrentFocus());
                cur_show_type = SHOW_ARCHIVE;
                hideGraphLayout();
                btnHideGraph.setVisibility(View.GONE);
                threadType = TYPE_ARCHIVE;
                start_wait_screen();
                new Thread(ShowForeignExgchg.this).start();
            }
        });

        btnDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogDate.dismiss();
            }
        });
    }

    /**
     * Runs on the worker: fetches tab IDs and names, replaces the stored list on success and sets
     * tabName to the first name. On failure it falls back to stored tabs, or nulls tabName and
     * tabIDs when none exist, which run then reports as TYPE_ERROR.
     */
    private void requestTitleData()
    {
        String url[] = {getResources().getString(R.string.RequestURL),
                getResources().getString(R.string.SOAPAction_prefix) + "Menu_Exchange",
                getResources().getString(R.string.NameSpace),
                "Menu_Exchange"};
        String reqStr[][] = {{"exchange", "exchange"}};

        String jsonString = KSoapData.requestJsonData(url, reqStr);
        String name = getResources().getString(R.string.TableExchangeTabNames);

        // The table must exist both before new names are written and before stored ones are read.
        checkExchangeTabDBAndCreate(name);
        if (jsonString != null && jsonString.startsWith("[") && jsonString.endsWith("]")) {// ConnectionOK
            String tabNames[][] = KSoapData.convertKSoapToJSONMultiCol(jsonString, new String[]{"ID", "Name"});

            // All stored tabs are replaced only after a well-formed response, so a failed request
            // keeps the last known tabs.
            dbcontrol.deleteAllData(name);
            int l = 0;
            if (tabNames != null)
                l = tabNames[0].length;

            for (int i = 0; i < l; i++) {
                dbcontrol.insertExchangeTabNames(name, new String[]{tabNames[0][i], tabNames[1][i]});
                if (i == 0)
                    tabName = tabNames[1][i];
            }
            // IDs are read back from the database so their order matches the stored names used by
            // the tab bar. An empty list stores none, and tabIDs becomes null.
            String[][] storedTabs = dbcontrol.getExchangeTabNames(name);
            tabIDs = storedTabs == null ? null : storedTabs[0];
        } else {
            String[][] tabTmp = dbcontrol.getExchangeTabNames(name);
            if (tabTmp != null && tabTmp[0].length > 0) {
                tabIDs = tabTmp[0];
                tabName = tabTmp[1][0];
            } else {
                tabName = null;
                tabIDs = null;
            }
        }
    }

    private void checkExchangeTabDBAndCreate(String tableName) {
        boolean existTb = dbcontrol.isExistTable(tableName);
        if (!existTb)
            dbcontrol.createTabTableExchange(tableName);
    }

    /**
     * Runs on the UI thread after first load: builds the tab bar and the title row from stored tab
     * names, rereads tabIDs in the same order and selects the first tab.
     */
    private void setTitleData()
    {

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Registered before tabs are added; the position check ignores a selection of the tab
        // already shown, so adding the first tab does not start a second load.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (list_type != tab.getPosition()) {
                    if (isGraphShowing)
                        hideGraphLayout();
                    showSelectData(tab.getPosition(), tab.getText().toString());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        tblrowExchgRate.removeAllViews();
        String[][] dbTabs;
        String[] names = null;

        dbTabs = dbcontrol.getExchangeTabNames(getResources().getString(R.string.TableExchangeTabNames));

        // tabIDs is reread here so each index into tabIDs matches the tab position built below.
        if (dbTabs != null && dbTabs[0].length > 0) {
            names = dbTabs[1];
            tabIDs = dbTabs[0];
        }
        int l = names.length;

        //creat title bar
        curTitles = new MyTextView[l];
        for (int i = 0; i < l; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(names[i]));

            curTitles[i] = new MyTextView(this);
            curTitles[i].setText(names[i]);
            curTitles[i].setPadding(10, 15, 10, 15);
            curTitles[i].setGravity(Gravity.CENTER);
            curTitles[i].setTextAppearance(this, R.style.MyTextStyleBlack);
            curTitles[i].setPosition(i);
            // Only the last title gets weight 1, so it stretches to fill the rest of the row.
            if (i == l - 1) {
                curTitles[i].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            }

            curTitles[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rlGraph != null && isGraphShowing) {
                        if (btnHideGraph != null) {
                            hideGraphLayout();
                            btnHideGraph.setVisibility(View.INVISIBLE);
                        }
                    }

                    selectTitle((MyTextView) view);
                    showSelectData(((MyTextView) view).getPosition(), ((MyTextView) view).getText().toString());
                }
            });

            // The first title starts highlighted and sets list_type and tabName.
            if (i == 0) {
                list_type = i;
                tabName = names[i];
                curTitles[i].setBackgroundColor(0xff6acf50);
                curTitles[i].setTextAppearance(this, R.style.MyTextStyle);
            }

            tblrowExchgRate.addView(curTitles[i]);
        }
    }

    /**
     * Clears every title highlight and then highlights the given one, so one title stays selected.
     */
    private void selectTitle(MyTextView myV) {
        deselectAllTitle();
        myV.setBackgroundColor(0xff6acf50);
        myV.setTextAppearance(this, R.style.MyTextStyle);
    }

    private void deselectAllTitle() {
        int l = curTitles.length;
        for (int i = 0; i < l; i++) {
            curTitles[i].setBackgroundColor(0xffffffff);
            curTitles[i].setTextAppearance(this, R.style.MyTextStyleBlack);
        }
    }

    /**
     * Switches to another tab: stores its index and name, clears the list adapter and starts the
     * tab worker, which loads graph markets and new rates for tabIDs[position].
     */
    private void showSelectData(int position, String tabName) {
        list_type = position;
        this.tabName = tabName;

        cur_show_type = SHOW_NORMAL;
        threadType = TYPE_TAB_BY_TAB_LIST;
        start_wait_screen();

        RecyclerView rcFragment = (RecyclerView) findViewById(R.id.recyclerView);
        rcFragment.setAdapter(null);

        new Thread(this).start();
    }

    /**
     * Rebuilds btn3LGraphLbl from the markets stored for tabIDs[list_type]. With markets A, B and
     * C it becomes A/B/C; with one market or none it is empty. The label is left unchanged when
     * tabIDs is null, and tab IDs must parse as integers.
     */
    private void getBtn3LGraphLbl(String name) {
        if(tabIDs!=null)
        {
            btn3LGraphLbl = "";

            String graphData[][] = dbcontrol.getExchangeGraphWithID(name, Integer.parseInt(tabIDs[list_type]));
            int l = 0;
            if (graphData != null)
                l = graphData[0].length;
            if (l > 1) {
                for (int i = 0; i < l; i++) {
                    btn3LGraphLbl += graphData[1][i];
                    if (i != l - 1)
                        btn3LGraphLbl += Date_Separator;
                }
            } else
                btn3LGraphLbl = "";
        }
    }

    /**
     * Highlights one period selector after clearing all six.
     */
    private void selectGraphicType(MyTextView gt) {
        deselectAllGraphicType();
        gt.setBackgroundColor(0x90ffffff);
        gt.setTextAppearance(this, R.style.MyTextStyleBlackNoShadow);
    }

    private void deselectAllGraphicType() {
        int l = graphType.length;
        for (int i = 0; i < l; i++) {
            graphType[i].setBackgroundColor(0x00ffffff);
            graphType[i].setTextAppearance(this, R.style.MyTextStyle);
        }
    }

    /**
     * Resets every period selector to a wrap-content layout in its table row.
     */
    private void setLayoutForGraphType() {
        int l = graphType.length;
        for (int i = 0; i < l; i++) {
            graphType[i].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Runs on the UI thread: fills listData, with the newest stored day in normal mode or the
     * archive result otherwise, and shows it as a table and a recycler fragment. With nothing to
     * show it posts TYPE_NO_DATA and leaves the list empty.
     */
    private void setDataToList(String tableName)
    {
        // Cleared first so an empty result leaves no stale table behind.
        scVTable.removeAllViews();

        if (cur_show_type == SHOW_NORMAL) {
            if (!retrieveExchangeDBData(tableName)) {
                mh.sendEmptyMessage(TYPE_NO_DATA);
                return;
            }
        } else {
            llBottomBtns.setVisibility(View.GONE);
            if (listData == null) {
                mh.sendEmptyMessage(TYPE_NO_DATA);
                return;
            }
        }

        // TIME values are epoch milliseconds held as strings; the first row's date becomes the
        // header cell and the calendar button text.
        curDate = ETmRegister.efc.getDateAsCustomFormat(Long.parseLong(listData[TIME][0]), "dd MMM yy", false);
        btnDatePicker.setText("" + curDate);

        // Header row: the date cell, then the buy, sell, change and time titles.
        tblList = new MyTableLayout(this, listData,
                new String[][]{new String[0], {curDate,
                getResources().getString(R.string.HBuy), getResources().getString(R.string.HSell),
                getResources().getString(R.string.HChg), getResources().getString(R.string.HTime)}},
                new ButtonArrayOnClickListener() {
                    @Override
                    public void onButtonArrayItemClick(int ViewType, int position, int parentPosition)
                    {
                        // Row taps open a one-day, single-market graph only in normal mode;
                        // archive rows are not graphed.
                        if(ViewType == ButtonArrayOnClickListener.TYPE_TABLEROW && cur_show_type == SHOW_NORMAL)
                        {
                            curGraphIndex = 0;
                            graph_Type = 0;
                            curLblName = listData[MARKET][position];
                            setLayoutForGraphType();
                            selectGraphicType(graphType[0]);
                            requestWithTimeInterval();
                        }
                    }
                });

        setUpWithRecyclerView();
    }

    /**
     * Shows the recycler fragment and also puts the 5-column table into the scroll view.
     */
    private void setUpWithRecyclerView()
    {
        showRecyclerFragment();
        scVTable.addView(tblList.getNormal5ColsTable());
    }

    /**
     * Creates a fragment for listData, adding it the first time and replacing it with a fade
     * afterwards. A tap starts a one-day graph of the tapped market only in normal mode and while
     * no graph is open.
     */
    private void showRecyclerFragment() {
        RecyclerFragment recyclerFragment = new RecyclerFragment().instantiate(listData, ReportTimelyHeaderAdapter.VIEW_TYPE.FOREIGN_EXCHANGE, new ReportTimelyHeaderAdapter.OnEntryClickListener() {
            @Override
            public void onEntryClicked(int position) {
                if (cur_show_type == SHOW_NORMAL && !isGraphShowing) {
                    curGraphIndex = 0;
                    graph_Type = 0;
                    curLblName = listData[MARKET][position];
                    setLayoutForGraphType();
                    selectGraphicType(graphType[0]);
                    ((TextView) findViewById(R.id.graphCategory)).setText(listData[MARKET][position]);
                    requestWithTimeInterval();
                }
            }
        }, cur_show_type == SHOW_NORMAL, tabName);

        if (getSupportFragmentManager().findFragmentById(R.id.recyclerFragment) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.recyclerFragment, recyclerFragment, RecyclerFragment.class.getName()).commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(
                            android.R.anim.fade_in,
                            android.R.anim.fade_out
                    ).replace(R.id.recyclerFragment, recyclerFragment, RecyclerFragment.class.getName())
                    .commit();
        }
    }

    /**
     * Runs on the worker. Unless the version is already marked checked, asks the controller: a
     * non-empty link means an update exists; ALLOW "0" stops the current request and any other
     * value lets it continue, and both post TYPE_VERSION_NOT_OK. An empty link marks the version
     * checked so later calls skip the request. A null or empty result lets the request continue.
     */
    private void checkVersion() {
        isContinue = true;
        if (!ETrade.spfApp.getBoolean(ETmRegister.SPF_VERSION_CHECK, false)) {
            vStatus = ETmRegister.efc.checkVersion(this);
            if (vStatus != null && vStatus[0].length > 0) {
                if (!vStatus[ETmRegister.LINK][0].equals("")) {
                    if (vStatus[ETmRegister.ALLOW][0].equals("0"))
                        isContinue = false;
                    else
                        isContinue = true;

                    mh.sendEmptyMessage(TYPE_VERSION_NOT_OK);

                } else
                    ETmRegister.efc.setVersionCheck(ETrade.spfApp, true);
            }
        }
    }

    /**
     * Runs on the UI thread. When ALLOW is "0", Exit closes the screen and Update opens the
     * download page with the dialog left open; otherwise Update closes the dialog before opening
     * the page and Cancel only closes it.
     */
    private void showVersionMsg() {
        if (vStatus[ETmRegister.ALLOW][0].equals("0")) {
            String btnCExitLbl = "Exit";
            final Dialog vDialog = ETmRegister.efc.versionDialog(this, getResources().getStringArray(R.array.VersionInactive)[langIndex], "Update", btnCExitLbl, zawgyi_font);
            vDialog.show();

            Button btnUpdate = (Button) vDialog.findViewById(R.id.ErrMsgBtnUpdate);
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ETmRegister.efc.goDownloadPg(ShowForeignExgchg.this, vStatus[ETmRegister.LINK][0]);
                }
            });

            Button btnCExit = (Button) vDialog.findViewById(R.id.ErrMsgBtnCancelExit);
            btnCExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vDialog.dismiss();
                    finish();
                }
            });
        } else {
            String btnCExitLbl = "Cancel";
            final Dialog vDialog = ETmRegister.efc.versionDialog(this, getResources().getStringArray(R.array.VersionInactive)[langIndex], "Update", btnCExitLbl, zawgyi_font);
            vDialog.show();

            Button btnUpdate = (Button) vDialog.findViewById(R.id.ErrMsgBtnUpdate);
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vDialog.dismiss();
                    ETmRegister.efc.goDownloadPg(ShowForeignExgchg.this, vStatus[ETmRegister.LINK][0]);
                }
            });

            Button btnCExit = (Button) vDialog.findViewById(R.id.ErrMsgBtnCancelExit);
            btnCExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vDialog.dismiss();
                }
            });
        }
    }

    /**
     * Stores the membership result in status; null means no result was obtained.
     */
    private void checkMember() {
        status = ETmRegister.efc.checkUserValidation(this, 0);
    }

    /**
     * Revalidates only while the stored flag is UNCHECKED. A first cell that parses as an integer
     * marks the flag CHECKED and returns TYPE_USER_OK; any other text returns TYPE_NO_PERMISSION
     * and a null result returns TYPE_ERROR. The callers in run stop only on TYPE_NO_PERMISSION.
     */
    private int reCheckMember() {
        if (ETmRegister.efc.isCheckPermission(ETrade.spfCheck, checkName) == ETrade.UNCHECKED) {
            checkMember();

            if (status == null) {
                return TYPE_ERROR;
            } else {
                try {
                    Integer.parseInt(status[0][0]);
                    ETmRegister.efc.setCheckPremission(ETrade.spfCheck, checkName, ETrade.CHECKED);
                    return TYPE_USER_OK;
                } catch (NumberFormatException ne) {
                    return TYPE_NO_PERMISSION;
                }
            }
        }
        return TYPE_USER_OK;
    }

    /**
     * Shows the membership message, using status[0][0] when langIndex is 1 and status[1][0]
     * otherwise.
     */
    private void showErrMsg() {
        String errText;
        if (langIndex == 1)
            errText = status[0][0];
        else
            errText = status[1][0];

        final Dialog dialog = ETmRegister.efc.errMsgDialog(this, errText, zawgyi_font);
        dialog.show();
    }

    //graph
    private void ShowSingleLineGraph(String tableName, String labelName, long maxTime, long minTime) {
        // Graphs the decrypted SELL values of one market inside the time window, with x as the
        // point number. With sells 10, 12 and 11 the points are (1,10), (2,12) and (3,11), y spans
        // 10 to 12 and x spans 1 to 3. When no rows exist the graph is hidden and a toast is
        // shown.
        String graphData[][] = dbcontrol.get5ColsBuySellSelectMatchName(tableName, labelName, maxTime, minTime);

        if (graphData != null) {
            int l = graphData[0].length;
            if (l > 0) {
                double[] Xpts = new double[l];
                double[] Ypts = new double[l];
                double[] gTime = new double[l];

                // Only SELL is decrypted, since it is the only price column graphed.
                graphData[SELL] = ETmRegister.efc.decryptData(graphData[SELL], getResources().getString(R.string.pswdS));
                for (int i = 0; i < l; i++) {
                    Xpts[i] = i + 1;
                    Ypts[i] = Double.parseDouble(graphData[SELL][i]);
                    gTime[i] = Long.parseLong(graphData[TIME][i]);
                }

                double YMin = Ypts[0];
                double YMax = Ypts[0];
                for (int i = 1; i < l; i++) {
                    if (Ypts[i] < YMin)
                        YMin = Ypts[i];

                    if (Ypts[i] > YMax)
                        YMax = Ypts[i];
                }

                // Y label: markets containing "CBM" show (KS/tab), those containing "INTL" show
                // tab/USD, and all others use getExtraGraphName. The same points are drawn by
                // showGraph and by the graph fragment.
                showGraph(new double[][]{Xpts},
                        new double[][]{Ypts},
                        new double[][]{gTime},
                        new String[]{labelName},
                        new int[]{Color.RED},
                        new PointStyle[]{PointStyle.POINT},
                        new String[]{"Day", labelName.contains("CBM") ? "(KS/" + tabName + ")" :
                                labelName.contains("INTL") ? tabName + "/USD" : getExtraGraphName()},
                        new double[]{Xpts[0], YMin},//minX,minY
                        new double[]{Xpts[l - 1], YMax},
                        new double[]{YMin},
                        new double[]{YMax},
                        (long) gTime[0],
                        ETmRegister.efc.getHelperInterval(curGraphIndex),
                        (long) gTime[l - 1]);

                showGraphFragment(labelName, Xpts, Ypts, gTime);

                // Returns early so the no-data path below runs only when nothing was drawn.
                return;
            }
        }
        hideGraphLayout();
        ETmRegister.efc.customToast(this, getResources().getStringArray(R.array.GraphNoDataLbls)[langIndex], zawgyi_font).show();
    }

    /**
     * Picks a unit label for three tab and market pairs compared case-insensitively; for example
     * tab cny with market muse gives CNY/100KS. Any other pair gives Price (Ks). Needs tabName and
     * curLblName to be non-null.
     */
    private String getExtraGraphName() {
        if (tabName.equalsIgnoreCase("cny") && curLblName.equalsIgnoreCase("muse"))
            return "CNY/100KS";
        else if (tabName.equalsIgnoreCase("thb") && curLblName.equalsIgnoreCase("mwd"))
            return "THB/100KS";
        else if (tabName.equalsIgnoreCase("bdt") && curLblName.equalsIgnoreCase("mgdaw"))
            return "KS/100TAKA";
        else
            return "Price (Ks)";
    }

    /**
     * Makes the panel visible, snaps it transparent and one panel-height lower with zero duration,
     * then slides and fades it in over animationDuration. Skipped while already showing, so
     * repeated draws only swap the chart.
     */
    private void showGraphLayout() {
        if (!isGraphShowing) {
            final View animationView = findViewById(R.id.graphLayout);
            animationView.setVisibility(View.VISIBLE);
            animationView.animate().alpha(0.0f).translationY(animationView.getHeight()).setDuration(0).start();
            animationView
                    .animate()
                    .alpha(1.0f)
                    .translationY(0)
                    .setDuration(animationDuration)
                    .start();

            findViewById(R.id.closeGraph).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideGraphLayout();
                }
            });

            isGraphShowing = true;
        }
    }

    /**
     * Hides the panel at once, then runs the slide-out animation, and clears isGraphShowing; it
     * also runs when the panel is already hidden.
     */
    private void hideGraphLayout() {
        final View animationView = findViewById(R.id.graphLayout);
        animationView.setVisibility(View.INVISIBLE);
        animationView
                .animate()
                .alpha(0.0f)
                .translationY(animationView.getHeight())
                .setDuration(animationDuration)
                .start();

        // Moves the period highlight back to the first entry and rewires the menu.
        setUpGraphMenu();
        isGraphShowing = false;
    }

    /**
     * Adds the single-line graph fragment the first time and replaces it with a fade afterwards;
     * period index 5 uses the five-year x-axis format.
     */
    private void showGraphFragment(String graphName, double[] xValues, double[] yValues, double[] time) {
        if (getSupportFragmentManager().findFragmentById(R.id.graphFragment) == null) {
            getSupportFragmentManager().beginTransaction().add(
                    R.id.graphFragment,
                    new GraphFragment().instantiate(graphName, xValues, yValues, time, curGraphIndex == 5 ? GraphAxisValueFormatter.FORMAT.XAxis5Year : GraphAxisValueFormatter.FORMAT.XAxis),
                    new GraphFragment().getClass().getName())
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(
                            R.id.graphFragment,
                            new GraphFragment().instantiate(graphName, xValues, yValues, time, curGraphIndex == 5 ? GraphAxisValueFormatter.FORMAT.XAxis5Year : GraphAxisValueFormatter.FORMAT.XAxis),
                            new GraphFragment().getClass().getName())
                    .commit();
        }
    }

    /**
     * Same add-or-replace pattern as showGraphFragment, for the multi-line graph fragment.
     */
    private void showMultiLinesGraphFragment(String tableNames, String[] labelNames, double[][] xValues,
                                             double[][] yValues, double[][] time) {
        if (getSupportFragmentManager().findFragmentById(R.id.graphFragment) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.graphFragment,
                    new MultiLinesGraphFragment().instantiate(tableNames, labelNames, xValues, yValues, time),
                    new MultiLinesGraphFragment().getClass().getName())
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.graphFragment,
                            new MultiLinesGraphFragment().instantiate(tableNames, labelNames, xValues, yValues, time),
                            new MultiLinesGraphFragment().getClass().getName())
                    .commit();
        }
    }

    /**
     * Wires the six period buttons of the graph panel to curGraphIndex 0 to 5 in the order day,
     * 1M, 2M, 6M, 1Y, 5Y and highlights the first. A click starts the interval worker and then
     * moves the highlight.
     */
    private void setUpGraphMenu() {
        int totalMenu = 6;
        final FancyButton graphMenu[] = new FancyButton[totalMenu];
        graphMenu[0] = (FancyButton) findViewById(R.id.graphDay);
        graphMenu[1] = (FancyButton) findViewById(R.id.graph1M);
        graphMenu[2] = (FancyButton) findViewById(R.id.graph2M);
        graphMenu[3] = (FancyButton) findViewById(R.id.graph6M);
        graphMenu[4] = (FancyButton) findViewById(R.id.graph1Y);
        graphMenu[5] = (FancyButton) findViewById(R.id.graph5Y);

        resetSegmentButtons(graphMenu);
        graphMenu[0].setBackgroundColor(Color.parseColor("#d6d7da"));
        graphMenu[0].setTextColor(Color.parseColor("#272731"));

        for (int i = 0; i < totalMenu; i++) {
            final int position = i;
            graphMenu[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
     * Gives every period button the unselected colours.
     */
    private void resetSegmentButtons(FancyButton[] graphMenu) {
        for (int i = 0; i < graphMenu.length; i++) {
            graphMenu[i].setBackgroundColor(Color.parseColor("#00ffffff"));
            graphMenu[i].setTextColor(Color.parseColor("#d6d7da"));
        }
    }

    /**
     * Back closes an open graph before leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (isGraphShowing) {
            hideGraphLayout();
        } else
            super.onBackPressed();
    }

    /**
     * Builds one series per market label that has rows in the window, then draws them together.
     * Each ptInfo entry holds the x numbers, decrypted sells, times and the label. Markets with no
     * rows are dropped; if none remain the graph is hidden with a toast.
     */
    private void ShowMultiLinesGraph(String tableNames, String[] labelNames, long maxTime, long minTime) {
        int l = labelNames.length;
        Vector<String[][]> ptInfo = new Vector<String[][]>();//Xpts, Ypts,gTime, Label

        for (int i = 0; i < l; i++) {
            String graphData[][] = dbcontrol.get5ColsBuySellSelectMatchName(tableNames, labelNames[i], maxTime, minTime);

            if (graphData != null) {
                int dbL = graphData[0].length;
                if (dbL > 0) {
                    graphData[SELL] = ETmRegister.efc.decryptData(graphData[SELL], getResources().getString(R.string.pswdS));
                    String[][] infoTmp = new String[4][dbL];
                    infoTmp[1] = graphData[SELL];
                    infoTmp[2] = graphData[TIME];
                    infoTmp[3] = new String[]{labelNames[i]};
                    for (int k = 0; k < dbL; k++) {
                        // x is the point number, starting at 1 within each series.
                        infoTmp[0][k] = "" + (k + 1);
                    }
                    ptInfo.add(infoTmp);
                }
            }
        }

        l = ptInfo.size();

        if (l < 1) {
            hideGraphLayout();
            btnHideGraph.setVisibility(View.INVISIBLE);
            ETmRegister.efc.customToast(this, getResources().getStringArray(R.array.GraphNoDataLbls)[langIndex], zawgyi_font).show();
        } else {
            double[][] Xpts = new double[l][];
            double[][] Ypts = new double[l][];
            double[][] times = new double[l][];

            double[] high = new double[l];
            double[] low = new double[l];

            double minX = 0.0,maxX = 0.0,minY = 0.0,maxY = 0.0;
            String[] seriesNames = new String[l];
            int[] colors = new int[l];

            int[] palette = getResources().getIntArray(R.array.ColorMultiLines);
            int paletteLength = palette.length;

            PointStyle[] ptStyles = new PointStyle[l];
            Arrays.fill(ptStyles, PointStyle.POINT);
            long startTm = 0, endTm = 0;

            // Series past the palette's end reuse it from the start: with 4 colours, series index
            // 4 gets palette[0].
            for (int i = 0; i < l; i++) {
                if (i >= paletteLength)
                    colors[i] = palette[i - paletteLength];
                else
                    colors[i] = palette[i];

                int ptL = ptInfo.get(i)[0].length;
                Xpts[i] = new double[ptL];
                Ypts[i] = new double[ptL];
                times[i] = new double[ptL];
                seriesNames[i] = ptInfo.get(i)[3][0];

                for (int j = 0; j < ptL; j++) {
                    Xpts[i][j] = Double.parseDouble(ptInfo.get(i)[0][j]);
                    Ypts[i][j] = Double.parseDouble(ptInfo.get(i)[1][j]);
                    times[i][j] = Double.parseDouble(ptInfo.get(i)[2][j]);

                    // high and low start at each series' first point and widen from there; they
                    // feed the per-series H and L labels.
                    if (j > 0) {
                        high[i] = Math.max(high[i], Ypts[i][j]);
                        low[i] = Math.min(low[i], Ypts[i][j]);
                    } else {
                        high[i] = Ypts[i][j];
                        low[i] = Ypts[i][j];
                    }


                    long tmptime = (long) times[i][j];

                    // The very first point seeds the overall axis bounds and time span, and every
                    // later point widens them; series A with sells 5 and 7 and series B with 6 and
                    // 9 give a y range of 5 to 9.
                    if (j == 0 && i == 0) {
                        minX = Xpts[i][j];
                        maxX = Xpts[i][j];
                        minY = Ypts[i][j];
                        maxY = Ypts[i][j];
                        startTm = tmptime;
                        endTm = tmptime;
                    } else {
                        minX = Math.min(minX, Xpts[i][j]);
                        maxX = Math.max(maxX, Xpts[i][j]);
                        minY = Math.min(minY, Ypts[i][j]);
                        maxY = Math.max(maxY, Ypts[i][j]);
                        startTm = Math.min(startTm, tmptime);
                        endTm = Math.max(endTm, tmptime);
                    }
                }
            }

            showGraph(Xpts, Ypts,
                    times,
                    seriesNames,
                    colors,
                    ptStyles,
                    new String[]{"Day", "Price (Ks)"},
                    new double[]{minX, minY},
                    new double[]{maxX, maxY},
                    low,
                    high,
                    startTm,
                    ETmRegister.efc.getHelperInterval(curGraphIndex),
                    endTm);

            showMultiLinesGraphFragment(tableNames, seriesNames, Xpts, Ypts, times);

            Xpts = null;
            Ypts = null;
            times = null;
        }
    }

    //DB and live server
    private void requestExchangeRateDetailData(String reqtabName, String tableName) {
        // Makes sure the tab's table exists, then requests rates. With stored data the request
        // starts one day before the newest stored time, formatted as year, month, day, hour and
        // minute joined by Date_Separator_Req; without it, today's date plus a fixed time part is
        // sent with the 24H interval.
        ETmRegister.efc.checkExchangeTables(this, tableName);
        // Also fills listData from the newest stored day as a side effect.
        if (retrieveExchangeDBData(tableName)) {
            long maxTime = dbcontrol.getMaxTimeInTable(tableName);
            maxTime = ETmRegister.efc.moveBackDay(maxTime, 1);

            String requestTime = ETmRegister.efc.getDateAsCustomFormat(maxTime, "yyyy" + ETrade.Date_Separator_Req + "MM" + ETrade.Date_Separator_Req + "dd" + ETrade.Date_Separator_Req + "HH" + ETrade.Date_Separator_Req + "mm", false);
            requestAndSaveData(reqtabName, requestTime, tableName, "");
        } else {
            // no stored data yet: request today's data for the last 24 hours
            String requestTime = ETmRegister.efc.getDateAsCustomFormat(System.currentTimeMillis(), "yyyy" + ETrade.Date_Separator_Req + "MM" + ETrade.Date_Separator_Req + "dd", false) + ETrade.Date_Separator_Req + "0,0";
            requestAndSaveData(reqtabName, requestTime, tableName, "24H");
        }
    }

    /**
     * Requests rows from requestTime and saves them encrypted as NEW_DATA. When the table is still
     * empty and the server returns an empty, non-null list, it retries one day earlier; with a
     * limit of 3 that is three retries before moveBackDay resets to 0. A null response ends
     * without a retry.
     */
    private void requestAndSaveData(String reqtabName, String requestTime, String tableName, String interval) {
        requestJsonArray(reqtabName, requestTime, tableName, interval);
        String[][] tmpData = ETmRegister.efc.requestDataWithParamValues(this, METHOD_SOAPACTION_POSTFIX, requestTime, reqtabName, "new", interval, exchangeJHeaders);
        if (tmpData != null && tmpData[0].length > 0) {
            ETmRegister.efc.saveExchangeTables(this, tableName, tmpData, getResources().getString(R.string.pswdS), NEW_DATA);
        } else if (dbcontrol.getMaxTimeInTable(tableName) <= 1L && tmpData != null && tmpData[0].length < 1) {
            // nothing stored and nothing returned: retry one day earlier, up to the limit
            if (moveBackDay < ETrade.DATE_MOVE_BACK_MAX) {
                moveBackDay++;
                // Splits the request time back into parts to get milliseconds, then moves back a
                // day; the retry always uses the full date-time format, even when the first
                // request used the date-only form.
                String[] curTime = ETmRegister.efc.separateByDeli(requestTime, ETrade.Date_Separator_Req);
                long curDate = ETmRegister.efc.getDateTimeInMilliSec(curTime);
                curDate = ETmRegister.efc.moveBackDay(curDate, 1);
                String movedDate = ETmRegister.efc.getDateAsCustomFormat(curDate, "yyyy" + ETrade.Date_Separator_Req + "MM" + ETrade.Date_Separator_Req + "dd" + ETrade.Date_Separator_Req + "HH" + ETrade.Date_Separator_Req + "mm", false);

                requestAndSaveData(reqtabName, movedDate, tableName, interval);
            } else
                moveBackDay = 0;
        }
    }

    private void requestJsonArray(String reqtabName, String requestTime, String tableName, String interval) {
    }

    /**
     * Loads the whole calendar day of the newest stored row into listData. Returns false when the
     * table has no time at all (maximum below 1) or that day has no rows, and listData is then
     * left as it was.
     */
    private boolean retrieveExchangeDBData(String tableName) {
        long dbLast = dbcontrol.getMaxTimeInTable(tableName);
        if (dbLast < 1)
            return false;
        long maxTime = ETmRegister.efc.getDate_EndTime(dbLast);
        long minTime = ETmRegister.efc.getDate_StartTime(dbLast);

        String[][] tmpData = dbcontrol.get5ColsBuySellWithDateChoice(tableName, maxTime, minTime);

        boolean hasData = false;
        if (tmpData[0].length > 0) {
            hasData = true;
            insertDBDataToList(tmpData);
        }
        return hasData;
    }

    /**
     * Decrypts the BUY, SELL and CHG_RATE columns in place; MARKET and TIME are stored
     * unencrypted, and listData ends up referring to the array passed in.
     */
    private void insertDBDataToList(String[][] tmpData) {
        tmpData[BUY] = ETmRegister.efc.decryptData(tmpData[BUY], getResources().getString(R.string.pswdS));
        tmpData[SELL] = ETmRegister.efc.decryptData(tmpData[SELL], getResources().getString(R.string.pswdS));
        tmpData[CHG_RATE] = ETmRegister.efc.decryptData(tmpData[CHG_RATE], getResources().getString(R.string.pswdS));
        listData = new String[TotalColsFExchg][tmpData.length];
        listData = tmpData;
    }

    /**
     * For each stored tab ID, makes sure its rate table exists and calls deleteDataWithInterval
     * with DELETE_BY_YEAR and a count of 5.
     */
    private void deleteDBDataOver5Year() {
        checkExchangeTabDBAndCreate(getResources().getString(R.string.TableExchangeTabNames));
        String[][] tabTmp = dbcontrol.getExchangeTabNames(getResources().getString(R.string.TableExchangeTabNames));
        int l = 0;
        String tbName = null;
        if (tabTmp != null && tabTmp[0] != null) {
            l = tabTmp[0].length;
            for (int i = 0; i < l; i++) {
                tbName = exchangeTblNmPrefix + tabTmp[0][i];
                ETmRegister.efc.checkExchangeTables(this, tbName);
                ETmRegister.efc.deleteDataWithInterval(this, tbName, ETmFileController.DELETE_BY_YEAR, 5, false);
            }
        }
    }

    /**
     * Shows the progress dialog and starts the worker that fetches graph data for curGraphIndex;
     * the handler then draws it. Callers set curGraphIndex, graph_Type and curLblName first.
     */
    private void requestWithTimeInterval()
    {
        start_wait_screen();
        threadType = TYPE_WITH_INTERVAL;
        new Thread(this).start();
    }

    /**
     * Fills listData for the picked date. If that date is later than the start of the oldest
     * stored day and the table has rows, the day is read from the database from 00:00 to 23:59;
     * otherwise it is requested from the server as old 24H data ending at 23:59. Picking the
     * oldest stored day itself is not later than its start, so it goes to the server. No rows set
     * listData to null.
     */
    private void requestArchiveData(String tableName) {
        long firstTime = dbcontrol.getMinTimeInTable(tableName);
        // DatePicker months are zero-based, so one is added: January becomes "1".
        String[] chooseDate = {datePicker.getYear() + "", (datePicker.getMonth() + 1) + "", datePicker.getDayOfMonth() + ""};

        long dbOldestLong = ETmRegister.efc.getDate_StartTime(firstTime);
        long chooseDateLong = ETmRegister.efc.getDateTimeInMilliSec(new String[]{chooseDate[0], chooseDate[1], chooseDate[2], "0", "0"});

        if (chooseDateLong > dbOldestLong && firstTime >= 1) {
            long maxTime = ETmRegister.efc.getDateTimeInMilliSec(new String[]{chooseDate[0], chooseDate[1], chooseDate[2], "23", "59"});
            long minTime = ETmRegister.efc.getDateTimeInMilliSec(new String[]{chooseDate[0], chooseDate[1], chooseDate[2], "0", "0"});

            String[][] data = dbcontrol.get5ColsBuySellWithDateChoice(tableName, maxTime, minTime);
            if (data != null && data[0].length > 0)
                insertDBDataToList(data);
            else
                listData = null;
        } else {
            //from server
            String requestTime = chooseDate[0] + ETrade.Date_Separator_Req + chooseDate[1] + ETrade.Date_Separator_Req + chooseDate[2] + ETrade.Date_Separator_Req + "23" + ETrade.Date_Separator_Req + "59";
            String[][] data = ETmRegister.efc.requestDataWithParamValues(this, METHOD_SOAPACTION_POSTFIX, requestTime, tabName, "old", "24H", exchangeJHeaders);
            if (data != null && data[0].length > 0)
                setArchiveDataToList(data);
            else
                listData = null;
        }
    }

    /**
     * Copies the server columns and turns each TIME text into an epoch-millisecond string, the
     * form setDataToList parses.
     */
    private void setArchiveDataToList(String[][] data) {
        int l = data[0].length;
        listData = new String[TotalColsFExchg][l];

        listData[MARKET] = data[MARKET];
        listData[BUY] = data[BUY];
        listData[SELL] = data[SELL];
        listData[CHG_RATE] = data[CHG_RATE];
        for (int i = 0; i < l; i++) {
            String[] tmp = ETmRegister.efc.separateByDeli(data[TIME][i], ETrade.Date_Separator_Req);
            listData[TIME][i] = ETmRegister.efc.getDateTimeInMilliSec(tmp) + "";
        }
    }

    /**
     * Fetches graph rows for the current tab and period; data[0] is saved as NEW_DATA and data[1]
     * as OLD_DATA, each only when it has rows.
     */
    private void getDataWithGraphType(String tableName) {
        String[][][] data = ETmRegister.efc.requestGraphData(this, tableName, METHOD_SOAPACTION_POSTFIX, exchangeJHeaders,
                tabName, curGraphIndex);

        if (data[0] != null && data[0][0].length > 0)
            ETmRegister.efc.saveExchangeTables(ShowForeignExgchg.this, tableName, data[0],
                    getResources().getString(R.string.pswdS), NEW_DATA);
        if (data[1] != null && data[1][0].length > 0)
            ETmRegister.efc.saveExchangeTables(ShowForeignExgchg.this, tableName, data[1],
                    getResources().getString(R.string.pswdS), OLD_DATA);
    }

    /**
     * Runs on the UI thread after the interval worker: the window ends at the end of today and
     * starts at getNeedOldestDate for the period's interval. graph_Type 0 draws curLblName alone;
     * otherwise every market stored for the tab ID.
     */
    private void showArchiveGraph(String tableName) {
        long curTime = ETmRegister.efc.getDate_EndTime(System.currentTimeMillis());
        long minTime = ETmRegister.efc.getNeedOldestDate(curTime, ETmRegister.efc.getHelperInterval(curGraphIndex));
        selectGraphicType(graphType[curGraphIndex]);

        if (graph_Type == 0) {
            ShowSingleLineGraph(tableName, curLblName, curTime, minTime);
        } else {
            String graphNames[][] = dbcontrol.getExchangeGraphWithID(getResources().getString(R.string.TableExchangeGraph), Integer.parseInt(tabIDs[list_type]));
            ShowMultiLinesGraph(tableName, graphNames[1], curTime, minTime);
        }
    }

    /**
     * Draws each series whose x, y and time arrays are non-empty into the chart container at
     * height graph_h, fills the H and L labels, the axis label and the date range, then shows the
     * panel. lineItems holds the line names followed by the axis names, in the order MyChart
     * receives them.
     */
    private void showGraph(double[][] Xpts, double[][] Ypts, double[][] time, String[] lineNames,
                           int[] lineColors, PointStyle[] styles, String[] axisNames, double[] xyMin,
                           double[] xyMax, double[] low, double[] high, long startDate, int interval, long endDate) {
        ArrayList<double[][]> pts = new ArrayList<double[][]>();
        ArrayList<String[]> lineItems = new ArrayList<String[]>();

        lineItems.add(lineNames);
        lineItems.add(axisNames);

        int l = Xpts.length;
        for (int i = 0; i < l; i++) {
            if (Xpts[i] != null && Xpts[i].length > 0 && Ypts[i] != null && Ypts[i].length > 0)
                if (time != null && time[i].length > 0)
                    pts.add(new double[][]{Xpts[i], Ypts[i], time[i]});
        }

        MyChart chart = new MyChart(this, pts, lineItems, lineColors, styles);
        rlGraphContainer.removeAllViews();
        rlGraphContainer.addView(chart.getChart(xyMin, xyMax, startDate, interval), new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, graph_h));
        createGraphLabels(high, low, lineColors);

        lblY1.setText(axisNames[1]);
        lblDesc.setText(ETmRegister.efc.getGraphDateLabel(startDate, endDate));

        showGraphLayout();
    }

    /**
     * With more than one series shows a table of coloured H and L values per series; with one
     * series shows the two plain labels, for example H = 12.0 and L = 10.0.
     */
    private void createGraphLabels(double[] high, double[] low, int[] colors)
    {
        tblGraphLabels.removeAllViews();
        if (high.length > 1)
        {
            tblGraphLabels.setVisibility(View.VISIBLE);
            rlGraphLabel.setVisibility(View.GONE);

            tblGraphLabels.addView(ETmRegister.efc.getTableRow(this, zawgyi_font, "H = ", high, colors));
            tblGraphLabels.addView(ETmRegister.efc.getTableRow(this, zawgyi_font, "L = ", low, colors));
        } else {
            tblGraphLabels.setVisibility(View.GONE);
            rlGraphLabel.setVisibility(View.VISIBLE);
            lblHigh.setText("H = " + high[0]);
            lblLow.setText("L = " + low[0]);
        }
    }

    /**
     * Shows an indeterminate dialog that is created non-cancelable and then made cancelable, so
     * Back can close it while the worker keeps running. It must be called on the UI thread; every
     * worker start except refresh() calls it.
     */
    private void start_wait_screen()
    {
        pDialog = ProgressDialog.show(this, "Loading..", "Please wait..", true, false);
        pDialog.setCancelable(true);
    }

    /**
     * Dismisses only a showing dialog, so handler cases can call it even when none was shown.
     */
    private void stop_wait_screen()
    {
        if (pDialog != null && pDialog.isShowing())
        {
            pDialog.dismiss();
        }
    }

    //THREAD

    @Override
    public void run() {
        // Worker body. Checks that the phone can be used, runs the request chosen by threadType
        // and posts a result code to mh; all UI work is left to the handler. Every case checks the
        // version first, and every case except first load rechecks membership through
        // reCheckMember.
        if (!myPhone.isAvaliablePhoneCall()) {
            mh.sendEmptyMessage(TYPE_SIM_ERR);
        } else {
            // The label lets the first-load tab loop leave the whole switch on error.
            threadSwitch:
            switch (threadType) {
                case TYPE_FIRST_LOAD: {
                    checkVersion();
                    if (isContinue) {
                        checkMember();
                        // No membership result: fall back to the stored tabs and require at least
                        // one tab with stored rates before continuing.
                        if (status == null) {
                            String name = getResources().getString(R.string.TableExchangeTabNames);
                            checkExchangeTabDBAndCreate(name);
                            String[][] tabTmp = dbcontrol.getExchangeTabNames(name);
                            int l = 0;
                            if (tabTmp == null) {
                                mh.sendEmptyMessage(TYPE_ERROR);
                                break;
                            }

                            l = tabTmp[0].length;
                            if (l > 0) {
                                tabIDs = tabTmp[0];
                                tabName = tabTmp[1][0];

                                // stop at the first tab that already has stored data
                                for (int i = 0; i < l; i++) {
                                    ETmRegister.efc.checkExchangeTables(this, exchangeTblNmPrefix + tabIDs[i]);
                                    if (retrieveExchangeDBData(exchangeTblNmPrefix + tabIDs[i]))
                                        break;

                                    // Reaching the last tab without stored rows posts TYPE_ERROR
                                    // and skips all the requests below.
                                    if (i == l - 1) {
                                        mh.sendEmptyMessage(TYPE_ERROR);
                                        break threadSwitch;
                                    }
                                }
                                list_type = 0;
                                tabTmp = null;
                            } else {
                                mh.sendEmptyMessage(TYPE_ERROR);
                                break;
                            }
                        } else {
                            try {
                                // A first cell that parses as an integer grants access and is
                                // remembered; any other text posts TYPE_NO_PERMISSION.
                                Integer.parseInt(status[0][0]);
                                ETmRegister.efc.setCheckPremission(ETrade.spfCheck, checkName, ETrade.CHECKED);
                            } catch (NumberFormatException ne) {
                                mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                                break;
                            }
                        }
                        // Fetches tabs, then graph markets for the first tab, then its rates;
                        // tabIDs must be non-null before it is indexed by list_type.
                        requestTitleData();
                        loadGraphData();
                        if (tabIDs == null) {
                            mh.sendEmptyMessage(TYPE_ERROR);
                            break;
                        }

                        requestExchangeRateDetailData(tabName, exchangeTblNmPrefix + tabIDs[list_type]);

                        mh.sendEmptyMessage(TYPE_FIRST_LOAD);
                    }
                    break;
                }
                case TYPE_TAB_BY_TAB_LIST: {
                    checkVersion();
                    if (isContinue) {
                        int recheck = reCheckMember();
                        if (recheck == TYPE_NO_PERMISSION) {
                            mh.sendEmptyMessage(recheck);
                            break;
                        }
                        // Tab switch: refreshes graph markets and rates for the tab set by
                        // showSelectData.
                        loadGraphData();
                        requestExchangeRateDetailData(tabName, exchangeTblNmPrefix + tabIDs[list_type]);

                        mh.sendEmptyMessage(TYPE_TAB_BY_TAB_LIST);
                    }
                    break;
                }
                case TYPE_REFRESH_LIST: {
                    checkVersion();
                    if (isContinue) {
                        int recheck = reCheckMember();
                        if (recheck == TYPE_NO_PERMISSION) {
                            mh.sendEmptyMessage(recheck);
                            break;
                        }

                        // Refresh rebuilds the graph label from the database without requesting
                        // the markets again.
                        getBtn3LGraphLbl(getResources().getString(R.string.TableExchangeGraph));
                        requestExchangeRateDetailData(tabName, exchangeTblNmPrefix + tabIDs[list_type]);

                        mh.sendEmptyMessage(TYPE_REFRESH_LIST);
                    }
                    break;
                }
                case TYPE_WITH_INTERVAL: {
                    checkVersion();
                    if (isContinue) {
                        int recheck = reCheckMember();
                        if (recheck == TYPE_NO_PERMISSION) {
                            mh.sendEmptyMessage(recheck);
                            break;
                        }

                        // Fetches graph rows only; drawing happens in the handler.
                        getDataWithGraphType(exchangeTblNmPrefix + tabIDs[list_type]);

                        mh.sendEmptyMessage(TYPE_WITH_INTERVAL);
                    }
                    break;
                }
                case TYPE_ARCHIVE: {
                    checkVersion();
                    if (isContinue) {
                        int recheck = reCheckMember();
                        if (recheck == TYPE_NO_PERMISSION) {
                            mh.sendEmptyMessage(recheck);
                            break;
                        }

                        // Fills listData for the picked date; the handler shows it.
                        requestArchiveData(exchangeTblNmPrefix + tabIDs[list_type]);

                        mh.sendEmptyMessage(TYPE_ARCHIVE);
                    }
                    break;
                }
            }
        }
    }

    // HANDLER
    class myHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TYPE_FIRST_LOAD: {
                    // Hides the bottom graph buttons when fewer than two markets are stored;
                    // otherwise sets their labels and shows them.
                    if (btn3LGraphLbl.equals("")) {
                        llBottomBtns.setVisibility(View.GONE);
                    } else {
                        btn3LGraph.setText(btn3LGraphLbl + " " + getResources().getString(R.string.Graph_Symbol));
                        ((FancyButton) findViewById(R.id.showMultiGraph)).setText(btn3LGraphLbl);
                        llBottomBtns.setVisibility(View.VISIBLE);
                    }

                    // The tabs must be built before the list because setTitleData sets the tabIDs
                    // and list_type used on the next line.
                    setTitleData();
                    setDataToList(exchangeTblNmPrefix + tabIDs[list_type]);
                    stop_wait_screen();
                    break;
                }
                case TYPE_TAB_BY_TAB_LIST: {
                    stop_wait_screen();


                    if (btn3LGraphLbl.equals("")) {
                        llBottomBtns.setVisibility(View.GONE);
                    } else {
                        btn3LGraph.setText(btn3LGraphLbl + " " + getResources().getString(R.string.Graph_Symbol));
                        ((FancyButton) findViewById(R.id.showMultiGraph)).setText(btn3LGraphLbl);
                        llBottomBtns.setVisibility(View.VISIBLE);
                    }

                    setDataToList(exchangeTblNmPrefix + tabIDs[list_type]);
                    break;
                }
                case TYPE_REFRESH_LIST: {
                    stop_wait_screen();
                    ((SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout)).setRefreshing(false);

                    if (btn3LGraphLbl.equals("")) {
                        llBottomBtns.setVisibility(View.GONE);
                    } else {
                        btn3LGraph.setText(btn3LGraphLbl + " " + getResources().getString(R.string.Graph_Symbol));
                        ((FancyButton) findViewById(R.id.showMultiGraph)).setText(btn3LGraphLbl);
                        llBottomBtns.setVisibility(View.VISIBLE);
                    }

                    setDataToList(exchangeTblNmPrefix + tabIDs[list_type]);
                    break;
                }
                case TYPE_WITH_INTERVAL: {
                    stop_wait_screen();
                    showArchiveGraph(exchangeTblNmPrefix + tabIDs[list_type]);
                    break;
                }
                case TYPE_ARCHIVE: {
                    stop_wait_screen();
                    // Closes the date dialog left open by its Set button.
                    dialogDate.dismiss();
                    setDataToList(exchangeTblNmPrefix + tabIDs[list_type]);
                    break;
                }
                case TYPE_ERROR: {
                    stop_wait_screen();
                    // Connection errors close the screen after the toast.
                    ETmRegister.efc.customToast(ShowForeignExgchg.this, getResources().getStringArray(R.array.ConnectionErrLbls)[langIndex], zawgyi_font).show();
                    finish();
                    break;
                }
                // Posted from setDataToList, which each handler case runs after or just before
                // stopping the wait screen, so no dismissal is needed here.
                case TYPE_NO_DATA: {
                    llBottomBtns.setVisibility(View.GONE);
                    ETmRegister.efc.customToast(ShowForeignExgchg.this, getResources().getStringArray(R.array.NoDataLbls)[langIndex], zawgyi_font).show();
                    break;
                }
                case TYPE_NO_PERMISSION: {
                    stop_wait_screen();
                    showErrMsg();
                    break;
                }
                case TYPE_VERSION_NOT_OK: {
                    stop_wait_screen();
                    showVersionMsg();
                    break;
                }
                case TYPE_SIM_ERR: {
                    // Last case, so no break is needed.
                    ETmRegister.efc.showSIMErrMsg(ShowForeignExgchg.this, zawgyi_font);
                    stop_wait_screen();
                }
            }
        }
    }

    /**
     * Pull-to-refresh path: the same worker as the refresh button, but without the progress dialog
     * and without closing an open graph.
     */
    private void refresh() {
        threadType = TYPE_REFRESH_LIST;
        new Thread(this).start();
    }
}
