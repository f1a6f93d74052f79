/*
 * Shows commodity prices for four markets (YGN, MDY, Mumbai and Chennai), each kept in its own
 * local database table. Work that touches the network or the database runs in run() on a new
 * Thread, and threadType picks the job. run() posts its result code to MyHandler, which updates
 * the UI on the main thread. Fresh rows are fetched from the remote service, checked against
 * stored rows, stored with their price columns encrypted, and read back into listData. listData
 * feeds a RecyclerFragment, and a tapped row opens a line graph over one of six intervals. The
 * worker and the handler share instance state: threadType, headerName, list_type, listData,
 * curGraphIndex, status and vStatus.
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
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.sm3.Adapter.ReportTimelyHeaderAdapter;
import com.sm3.Fragment.GraphFragment;
import com.sm3.Fragment.RecyclerFragment;
import com.sm3.Helper.GraphAxisValueFormatter;
import com.sm3.Helper.Utils;
import com.sm3.Phone.MyPhoneCall;
import com.sm3.eTm.Controller.ETmFileController;
import com.sm3.eTrade.ETmRegister;
import com.sm3.eTrade.ETrade;
import com.sm3.eTrade.R;
import com.sm3.eTrade.Setting;
import com.sm3.myCom.Draw.MyTableLayout;
import com.sm3.myCom.Font.myFont;
import com.sm3.myCom.Listener.ButtonArrayOnClickListener;
import com.sm3.myCom.ui.MyTextView;
import com.sm3.rms.ETmDBControl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.achartengine.chart.PointStyle;

/**
 * Implements Runnable so each action can start new Thread(this). run() reads threadType when the
 * thread begins, so every caller sets threadType (and headerName, list_type or curGraphIndex as
 * needed) before calling start().
 */
public class ShowCommodity extends AppCompatActivity implements Runnable {

    //Main veriable
    private TableRow tblrowMainTitle;
    private TableLayout tblGraphLabels;
    private MyTableLayout tblList;
    Button btnHideGraph;
    private ScrollView scVTable;
    private RelativeLayout rlGraph, rlGraphContainer, rlGraphLabel;
    private Button btnRefresh;
    FancyButton btnDatePicker;
    /**
     * Service method suffix passed to every remote request in this class: the list, archive, graph
     * and JSON requests.
     */
    private String METHOD_SOAPACTION_POSTFIX = "Commodity_Type";

    //Helper & Util Veriable
    private Typeface zawgyi_font;
    /**
     * langIndex is 0 for Myanmar and 1 for English and indexes every two-entry label array.
     * graph_h holds the measured value divided by 2.5 (1000 gives 400).
     */
    private int langIndex, graph_h;
    private MyTextView[] mainTitles, graphType;
    /**
     * listData holds rows indexed by MARKET, MIN, MAX, CHG_RATE and TIME. The YGN helpers add row
     * 5 with each entry's unit string. status holds the user validation reply, and vStatus holds
     * the version check reply.
     */
    private String[][] listData, status, vStatus;
    /**
     * Selected tab position, 0 to 3, passed to getTableName to pick the market table for every
     * worker job.
     */
    private int list_type;
    private TextView lblHigh, lblLow, lblY1, lblDesc;
    private ProgressDialog pDialog;
    /**
     * Unit strings found in YGN row 5. They order archive rows in setArchiveDataToList and head
     * the YGN table groups. Only MATCH_HEADER_TYPE_1 gives a USD graph label.
     */
    private String MATCH_HEADER_TYPE_1= "USD Tonne", MATCH_HEADER_TYPE_2="Ks Viss", MATCH_HEADER_TYPE_3="Ks Tonne";
    /**
     * Key under which the permission flag for this screen is read and stored in ETrade.spfCheck.
     */
    private String checkName = "Commodity";
    /**
     * Filled from the clock by getCurDate, then overwritten by the date picker's change listener.
     */
    private int mYear, mMonth, mDay;
    private String curDate;
    //Graph
    private int curGraphIndex;
    /**
     * curLblName is the market name of the tapped row and selects graph rows by name. curGraphLbl
     * is the unit put into the default axis caption.
     */
    private String curLblName, curGraphLbl;

    //Dialog for Date
    private Dialog dialogDate;
    private Button btnDialogSet, btnDialogCancel;
    private DatePicker datePicker;

    //DB Veriable
    private ETmDBControl dbcontrol;
    /**
     * Number of one-day step backs taken by requestAndSaveData while a table stays empty. It is
     * reset to 0 only when the limit is reached.
     */
    private int moveBackDay;
    /**
     * These codes serve both as threadType for run() and as msg.what for MyHandler, so each value
     * must stay distinct.
     */
    private final int TYPE_FIRST_LOAD = 0;
    private final int TYPE_TAB_BY_TAB_LIST = 1;
    private final int TYPE_REFRESH_LIST = 2;
    private final int TYPE_ARCHIVE = 3;
    private final int TYPE_WITH_INTERVAL = 4;
    private final int TYPE_NO_DATA = 5;
    private final int TYPE_NO_PERMISSION = 6;
    private final int TYPE_ERROR = 7;
    /**
     * Returned by reCheckMember when no permission problem is found. Callers only compare the
     * result against TYPE_NO_PERMISSION.
     */
    private int TYPE_USER_OK = 8;
    private final int TYPE_VERSION_NOT_OK = 9;
    private final int TYPE_SIM_ERR = 10;
    private int threadType;
    /**
     * SHOW_NORMAL makes setDataToList reload the newest stored day and lets row taps open the
     * graph. SHOW_ARCHIVE shows the rows prepared by requestArchiveData and ignores taps.
     */
    private final int SHOW_NORMAL = 0, SHOW_ARCHIVE = 1;
    /**
     * Row indexes into listData. TotalCols is the row count for the three non-YGN markets, which
     * have no unit row.
     */
    private int TotalCols = 5,
            MARKET = 0,
            MIN = 1,
            MAX = 2,
            CHG_RATE = 3,
            TIME = 4;
    private String Date_Separator = "/";
    /**
     * Must match the tab texts in R.array.Commodity. The tab and title handlers compare against
     * them, and any other text selects Chennai.
     */
    private String YMarket = "YGN", MMarket = "MDY", MumbaiMarket = "Mumbai", ChennaiMarket = "Chennai";
    private int cur_show_type = SHOW_NORMAL;
    /**
     * Keys sent with each request. saveCommodityDetailData reads the reply columns by these
     * positions: 4 is the time, 5 the type and 6 the average.
     */
    private String[] commodityJHeaders = new String[]{"Market","Min","Max","CHG","Time","Type","AVG"};
    private MyHandler mh;
    private MyPhoneCall myPhone;
    /**
     * Market whose table schema and layout every branch uses. deleteDBDataOver5Year and the
     * first-load job cycle it through all four markets and then set it back to YGN.
     */
    private String headerName = YMarket;
    /**
     * isContinue is false only when the version check finds an update that is not allowed.
     * isGraphShowing is set and cleared solely by showGraphLayout and hideGraphLayout.
     */
    private boolean isContinue, isGraphShowing = false;
    /**
     * When non-empty, showGraph uses this as the y-axis caption instead of the unit label. Row
     * taps in the recycler set it.
     */
    private String forceCaption = "";
    /**
     * Duration, in milliseconds, of the graph panel's slide and fade.
     */
    private int animationDuration = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // langIndex must be set before load() reads any label array. mh is created here on the
        // main thread so its messages are handled there.
        checkLanguage();
        mh = new MyHandler();
        myPhone = new MyPhoneCall(this);
        this.loadFullScreen();
        this.load();
    }

    /**
     * Loading MainScreen View
     */
    private void loadFullScreen()
    {
        // The layout must be in place before setUpGraphMenu and every later findViewById call.
        setContentView(R.layout.show_foreign_exgchg);
        setUpGraphMenu();
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reuses the refresh button's handler, so both take the same path:
                // close the graph, switch to normal mode, start the refresh job.
                btnRefresh.performClick();
            }
        });
    }

    /**
     * Set current Date to veriable
     */
    private void getCurDate()
    {
        // Fills mYear, mMonth and mDay for the date picker's start and builds curDate as
        // day/month/two-digit year without zero padding. Calendar months start at 0, so one is
        // added.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        //Date Text
        String yr = Integer.toString(mYear);
        // Drops the first two digits of a four-digit year, leaving the last two.
        yr = yr.substring(2, yr.length());

        curDate = "" + Integer.toString(mDay) + Date_Separator +
                Integer.toString(mMonth + 1) + Date_Separator +
                yr;
    }

    /**
     * Check User Language
     * langIndex = 0, Myanmar
     * langIndex = 1, English
     */
    private void checkLanguage()
    {
        SharedPreferences spfSetting = getSharedPreferences(Setting.spfName, MODE_PRIVATE);
        // Any stored value other than 0 selects English.
        if(spfSetting.getInt(Setting.spfLanguage,0)==0){//mm
            langIndex=0;
        } else {//en
            langIndex=1;
        }
    }

    /**
     * Main load() Method
     * Load Panel Items
     */
    private void load()
    {
        // The order matters. The file controller and shared preferences must exist before any use.
        // The tables must exist before the first-load job reads them. loadBottomBar must run
        // before rlGraph is hidden. getCurDate must run before loadDialog starts the picker.
        zawgyi_font = myFont.getZawgyiTypeface(this);
        if(ETmRegister.efc == null){
            ETmRegister.efc = new ETmFileController(this);
        }
        //set SharedPreference
        if(ETrade.spfCheck==null){
            ETrade.spfCheck = getSharedPreferences(ETrade.spfCheckName, MODE_PRIVATE);
        }
        if(ETrade.spfApp==null){
            ETrade.spfApp = getSharedPreferences(ETmRegister.SPF_REGISTER_NAME,MODE_PRIVATE);
        }
        //Set Graph Height
        graph_h=ETmRegister.efc.getMeasureWH(this)[1];
        // Element 1 of the measured pair divided by 2.5, for example 1000 gives 400.
        graph_h = (int) (graph_h/2.5);

        dbcontrol = ETmRegister.efc.getDBControl(this);
        // Also creates any missing market table and leaves headerName set to YGN.
        deleteDBDataOver5Year();
        getCurDate();
        loadTitles();
        loadBottomBar();
        rlGraph.setVisibility(View.GONE);
        loadDialog();
        // Starts the first-load worker. The list appears when MyHandler receives TYPE_FIRST_LOAD.
        loadLists();
        hideGraphLayout();
    }

    /**
     * loadBottomBar
     */
    private void loadBottomBar()
    {
        loadBottomBtns();
        loadBottomTxetVs();
        // Graph views are looked up here, so rlGraph stays null until this runs. The click
        // handlers check it for null.
        rlGraph = (RelativeLayout) findViewById(R.id.FExChgRlGraph);
        rlGraphContainer=(RelativeLayout) findViewById(R.id.FExChgRlGraphContainer);
        rlGraphLabel = (RelativeLayout) findViewById(R.id.FExChgRlGraphLabel);
        tblGraphLabels = (TableLayout) findViewById(R.id.FExChgTblGraphLbls);

        ((FancyButton) findViewById(R.id.search)).setText(getResources().getStringArray(R.array.ArchiveLabels)[langIndex]);
        // Picks the Myanmar or English main menu array and shows its third entry as the category
        // name.
        int categoryArrayId = (langIndex == 0)?R.array.MainMenu_Mm:R.array.MainMenu_Eng;
        ((TextView) findViewById(R.id.categoryName)).setText(getResources().getStringArray(categoryArrayId)[2]);
    }

    /**
     * loadBottomBtns
     */
    private void loadBottomBtns()
    {

        // The button with the graph id serves as the refresh action. The swipe listener also
        // triggers it through performClick.
        this.btnRefresh = (Button) findViewById(R.id.FExChgBtnGraph);
        btnRefresh.setText(getResources().getStringArray(R.array.RefreshLabels)[langIndex]);
        btnRefresh.setTypeface(zawgyi_font); //For Zawgyi
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rlGraph!=null) {

                    // Closes the graph only when it is showing, then always leaves archive mode
                    // and reloads the current market.
                    if (isGraphShowing) {
                        if (btnHideGraph != null) {
                            rlGraph.setVisibility(View.GONE);
                            btnHideGraph.setVisibility(View.INVISIBLE);
                            hideGraphLayout();
                        }
                    }
                }
                    cur_show_type = SHOW_NORMAL;
                    threadType = TYPE_REFRESH_LIST;
                    // The wait screen is shown before the thread starts, so the worker's message
                    // cannot arrive before the dialog exists.
                    start_wait_screen();
                    new Thread(ShowCommodity.this).start();

            }
        });

        btnDatePicker=(FancyButton) findViewById(R.id.FExChgBtnCalendar);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Shows today's date until setDataToList replaces it with the date of the loaded rows in
        // "dd MMM yy" form.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
        btnDatePicker.setText(simpleDateFormat.format(calendar.getTime()));
        btnDatePicker.setCustomTextFont(Utils.getCustomFontPath());
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialogDate is created later in load() by loadDialog, but a click can only come
                // after load() has finished.
                dialogDate.show();
            }
        });

        this.btnHideGraph = (Button) findViewById(R.id.FExChgBtnCloseG);
        btnHideGraph.setTypeface(zawgyi_font);
        btnHideGraph.setVisibility(View.INVISIBLE);
        btnHideGraph.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlGraph.setVisibility(View.GONE);
                btnHideGraph.setVisibility(View.INVISIBLE);
                hideGraphLayout();
            }
        });
    }

    /**
     * loadBottomTxetVs
     */
    private void loadBottomTxetVs()
    {
        lblHigh=(TextView) findViewById(R.id.GraphLblHigh);
        lblLow=(TextView) findViewById(R.id.GraphLblLow);
        lblY1=(TextView) findViewById(R.id.FExChgLblY1);
        lblDesc=(TextView) findViewById(R.id.FExChgLblDesc);

        lblHigh.setTypeface(zawgyi_font);
        lblLow.setTypeface(zawgyi_font);
        lblY1.setTypeface(zawgyi_font);
        lblDesc.setTypeface(zawgyi_font);
        int i=0,l;
        // Six interval labels, in the same order as the graph segment buttons. The first starts
        // highlighted to match curGraphIndex 0.
        graphType=new MyTextView[6];
        graphType[0] = (MyTextView) findViewById(R.id.FExChgLbl1Day);
        graphType[1] = (MyTextView) findViewById(R.id.FExChgLbl1M);
        graphType[2] = (MyTextView) findViewById(R.id.FExChgLbl2M);
        graphType[3] = (MyTextView) findViewById(R.id.FExChgLbl6M);
        graphType[4] = (MyTextView) findViewById(R.id.FExChgLbl1Y);
        graphType[5] = (MyTextView) findViewById(R.id.FExChgLbl5Y);

        l=graphType.length;
        for (i = 0; i < l; i++) {
            if (i == 0) {
                graphType[i].setBackgroundColor(0x90ffffff);
                graphType[i].setTextAppearance(this,
                        R.style.MyTextStyleBlackNoShadow);

            }
            // The stored position lets the click handler turn the tapped label into an interval
            // index.
            graphType[i].setPosition(i);
            graphType[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectGraphicType((MyTextView) v);
                    // curGraphIndex is set before the job starts because getDataWithGraphType
                    // reads it on the worker thread.
                    curGraphIndex=((MyTextView)v).getPosition();
                    requestWithTimeInterval();
                }
            });
        }
    }

    //List layout
    /**
     * loadTitles
     */
    private void loadTitles()
    {
        tblrowMainTitle = (TableRow) findViewById(R.id.FExChgHScVLl);
        setTitleData();
    }

    /**
     * loadLists
     */
    private void loadLists()
    {
        scVTable = (ScrollView) findViewById(R.id.FExChgScVlist);
        // The first-load job also validates the user and picks a market with stored data.
        threadType = TYPE_FIRST_LOAD;
        start_wait_screen();
        new Thread(ShowCommodity.this).start();
    }

    //Date Picker Dialog
    /**
     * loadDialog
     */
    private void loadDialog()
    {
        dialogDate = new Dialog(this);
        //no title
        dialogDate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDate.setContentView(R.layout.custom_date_choose);

        //TextView
        TextView dialogLbl = (TextView) dialogDate.findViewById(R.id.CustomDateLblTitle);
        dialogLbl.setText(myFont.changeText(getResources()
                .getStringArray(R.array.DateChoiceLbl)[langIndex]));
        dialogLbl.setTypeface(zawgyi_font);

        loadDialogBtns();

        //DatePicker starts at the current date and keeps the chosen date
        datePicker = (DatePicker) dialogDate.findViewById(R.id.CustomDateDPicker);
        // Starts the picker at the date from getCurDate. The listener keeps mYear, mMonth and mDay
        // in step with each change.
        datePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear=year;
                mMonth=monthOfYear;
                mDay=dayOfMonth;
            }
        });
    }

    /**
     * loadDialogBtns
     */
    private void loadDialogBtns()
    {
        btnDialogSet = (Button) dialogDate.findViewById(R.id.CustomDateBtn1);
        btnDialogCancel = (Button) dialogDate.findViewById(R.id.CustomDateBtn2);
        btnDialogSet.setText(myFont.changeText(getResources()
            .getStringArray(R.array.DialogSetLabels)[langIndex]));
        btnDialogCancel.setText(myFont.changeText(getResources()
                .getStringArray(R.array.DialogCancelLabels)[langIndex]));

        btnDialogSet.setTypeface(zawgyi_font);
        btnDialogCancel.setTypeface(zawgyi_font);

        btnDialogSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the chosen date from the picker's fields only to relabel the date button.
                // The archive query reads the picker again on the worker thread.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                calendar.set(Calendar.MONTH, datePicker.getMonth());
                calendar.set(Calendar.YEAR, datePicker.getYear());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
                btnDatePicker.setText(simpleDateFormat.format(calendar.getTime()));
                datePicker.clearChildFocus(getCurrentFocus());

                // Archive mode makes setDataToList use listData as requestArchiveData left it and
                // stops row taps from opening a graph.
                cur_show_type = SHOW_ARCHIVE;

                rlGraph.setVisibility(View.GONE);
                btnHideGraph.setVisibility(View.GONE);
                hideGraphLayout();
                // The dialog stays open while the job runs. MyHandler dismisses it when
                // TYPE_ARCHIVE arrives.
                threadType = TYPE_ARCHIVE;
                start_wait_screen();
                new Thread(ShowCommodity.this).start();

            }
        });
        btnDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDate.dismiss();
            }
        });
    }

    //Title
    /**
     * setTitleData
     */
    private void setTitleData()
    {

        // Builds the tabs and the parallel title row from the same name array, so positions in
        // both match list_type and getTableName.
        TabLayout  tabLayout = (TabLayout)findViewById(R.id.tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Adding the first tab selects it. Because list_type starts at 0, this guard stops
                // that selection, or a repeat of the current tab, from starting a reload.
                if(list_type!=tab.getPosition()) {
                    if (rlGraph != null){
                        if (isGraphShowing) {
                            if (btnHideGraph != null) {
                                rlGraph.setVisibility(View.GONE);
                                btnHideGraph.setVisibility(View.GONE);
                                hideGraphLayout();
                            }
                        }
                    }
                    // Tab text picks the market whose schema and layout the load will use.
                    String tabName = tab.getText().toString();
                    if(tabName.equals(YMarket)){
                        headerName = YMarket;
                    } else if(tabName.equals(MMarket)){
                        headerName = MMarket;
                    } else if(tabName.equals(MumbaiMarket)){
                        headerName = MumbaiMarket;
                    } else {
                        headerName = ChennaiMarket;
                    }
                    list_type = tab.getPosition();
                    showSelectData(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        tblrowMainTitle.removeAllViews();
        String[] names = getResources().getStringArray(R.array.Commodity);
        int i,l=names.length;
        mainTitles=new MyTextView[l];
        for(i=0;i<l;i++)
        {

            tabLayout.addTab(tabLayout.newTab().setText(names[i]));
            mainTitles[i] = new MyTextView(this);
            mainTitles[i].setText(names[i]);
            mainTitles[i].setPadding(10, 15, 10, 15);
            mainTitles[i].setGravity(Gravity.CENTER);
            mainTitles[i].setTextAppearance(this,
                    R.style.MyTextStyleBlack);
            mainTitles[i].setPosition(i);
            // The last title gets weight 1 so the row fills the remaining width.
            if(i==l-1)
            {
                mainTitles[i].setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 1));
            }
            // Unlike the tab listener, a title click reloads even when its position is already
            // selected.
            mainTitles[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rlGraph != null){
                        if (isGraphShowing) {
                            if (btnHideGraph != null) {
                                rlGraph.setVisibility(View.GONE);
                                btnHideGraph.setVisibility(View.GONE);
                                hideGraphLayout();
                            }
                        }
                    }
                    String tabName = ((MyTextView) v).getText().toString();
                    if(tabName.equals(YMarket)){
                        headerName = YMarket;
                    } else if(tabName.equals(MMarket)){
                        headerName = MMarket;
                    } else if(tabName.equals(MumbaiMarket)){
                        headerName = MumbaiMarket;
                    } else {
                        headerName = ChennaiMarket;
                    }
                    selectTitle((MyTextView) v);
                    list_type = ((MyTextView) v).getPosition();
                    showSelectData(((MyTextView) v).getPosition());
                }
            });


            // The first title starts highlighted, matching list_type 0.
            if(i==0)
            {
                mainTitles[i].setBackgroundColor(0xff92278f);
                mainTitles[i].setTextAppearance(this,
                        R.style.MyTextStyle);
            }
            tblrowMainTitle.addView(mainTitles[i]);
        }
    }

    /**
     * selectItem: Select Only
     * @param myV: MyTextView
     */
    private void selectItem(MyTextView myV)
    {
        myV.setBackgroundColor(0xff92278f);
        myV.setTextAppearance(this,
                R.style.MyTextStyle);
    }

    /**
     * selectTitle: Select Title
     * @param myV: MyTextView
     */
    private void selectTitle(MyTextView myV)
    {
        // Clears every title before highlighting one, so exactly one title looks selected.
        deselectAllTitle();
        selectItem(myV);
    }

    /**
     * deselectAllTitle: Deselect All Title
     */
    private void deselectAllTitle()
    {
        int i,l=mainTitles.length;
        for(i=0;i<l;i++)
        {
            mainTitles[i].setBackgroundColor(0xffffffff);
            mainTitles[i].setTextAppearance(this,
                    R.style.MyTextStyleBlack);
        }

    }

    /**
     * showSelectData: Start Thread
     * @param position: Name Position
     */
    private void showSelectData(int position)
    {
        // Sets list_type and normal mode before the thread starts, since run() reads both to pick
        // the table.
        list_type = position;
        cur_show_type = SHOW_NORMAL;
        threadType = TYPE_TAB_BY_TAB_LIST;
        start_wait_screen();
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        // Clears the old market's rows so they are not shown while the new market loads.
        recyclerView.setAdapter(null);
        new Thread(ShowCommodity.this).start();
    }

    //Graph
    /**
     * selectGraphicType: Select Function
     * @param gt: MyTextView
     */
    private void selectGraphicType(MyTextView gt)
    {
        deselectAllGraphicType();
        // A semi-transparent white background marks the selected interval. deselectAllGraphicType
        // uses colour 0xffffff, whose alpha is zero, so the others are fully transparent.
        gt.setBackgroundColor(0x90ffffff);
        gt.setTextAppearance(this,
                R.style.MyTextStyleBlackNoShadow);
    }

    /**
     * deselectAllGraphicType
     */
    private void deselectAllGraphicType()
    {
        int i,l=graphType.length;
        for(i=0; i<l; i++)
        {
            graphType[i].setBackgroundColor(0xffffff);
            graphType[i].setTextAppearance(this,
                    R.style.MyTextStyle);
        }
    }

    private void setLayoutForGraphType(){
        for (int i = 0, l = graphType.length; i < l; i++) {
            // Resets each interval label to wrap its content before a graph opens.
            graphType[i].setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * setDataToList
     * @param tableName
     */
    private void setDataToList(String tableName)
    {
        // In normal mode the list is rebuilt from the newest stored day. In archive mode listData
        // must already hold the chosen day, and null there means nothing was found.
        scVTable.removeAllViews();
        if(cur_show_type==SHOW_NORMAL)
        {
            if(!retrieveCommodityDBData(tableName))
            {
                mh.sendEmptyMessage(TYPE_NO_DATA);
                return;
            }
        } else {
            if (listData == null) {
                mh.sendEmptyMessage(TYPE_NO_DATA);
                return;
            }
        }
        // The three branches differ only in the group headers, the rows per group and the unit
        // shown on the graph. YGN splits its rows into three unit groups.
        if(headerName.equals(YMarket)) {
            // TIME row entries are epoch milliseconds as strings. The first one dates the whole
            // list on the date button.
            curDate = ETmRegister.efc.getDateAsCustomFormat(Long.parseLong(listData[TIME][0]), "dd MMM yy", false);
            btnDatePicker.setText(curDate + "");
            tblList = new MyTableLayout(this, listData, new ButtonArrayOnClickListener() {
                                            @Override
                                            public void onButtonArrayItemClick(int ViewType, int position, int parentPosition) {
                                                if (ViewType == ButtonArrayOnClickListener.TYPE_TABLEROW) {
                                                    if (cur_show_type == SHOW_NORMAL) {
                                                        curGraphIndex = 0;
                                                        curLblName = listData[MARKET][position];
                                                        // Row 5 holds the unit of each YGN entry. Only "USD
                                                        // Tonne" gives a USD graph label, and the other two
                                                        // give Ks.
                                                        if (listData[5][position].equals(MATCH_HEADER_TYPE_1)) {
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
                                        }, new String[][]{{MATCH_HEADER_TYPE_1, MATCH_HEADER_TYPE_2, MATCH_HEADER_TYPE_3},
                                {curDate, getResources().getString(R.string.HMin), getResources().getString(R.string.HMax), getResources().getString(R.string.HChg), getResources().getString(R.string.HTime)},
                                {curDate, getResources().getString(R.string.HMin), getResources().getString(R.string.HMax), getResources().getString(R.string.HChg), getResources().getString(R.string.HTime)},
                                {curDate, getResources().getString(R.string.HMin), getResources().getString(R.string.HMax), getResources().getString(R.string.HChg), getResources().getString(R.string.HTime)},
                                {getResources().getString(R.string.CommoYUS), getResources().getString(R.string.CommoM), getResources().getString(R.string.CommoYKsTon)},
                                {"1", "1", "1"}});
            // The rows are shown by the RecyclerFragment that showRecyclerFragment builds from
            // listData.
            setUpWithRecyclerView();
        }
        else if(headerName.equals(MMarket)) {
            curDate = ETmRegister.efc.getDateAsCustomFormat(Long.parseLong(listData[TIME][0]), "dd MMM yy", false);
            btnDatePicker.setText(curDate + "");
            tblList = new MyTableLayout(this, listData, new ButtonArrayOnClickListener() {
                                            @Override
                                            public void onButtonArrayItemClick(int ViewType, int position, int parentPosition) {
                                                if (ViewType == ButtonArrayOnClickListener.TYPE_TABLEROW) {
                                                    if (cur_show_type == SHOW_NORMAL) {
                                                        curGraphIndex = 0;
                                                        curLblName = listData[MARKET][position];
                                                        curGraphLbl = "Ks";
                                                        setLayoutForGraphType();
                                                        selectGraphicType(graphType[0]);
                                                        requestWithTimeInterval();
                                                    }
                                                }
                                            }
                                        }, new String[][]{new String[]{},
                                {curDate, getResources().getString(R.string.HMin),getResources().getString(R.string.HMax),getResources().getString(R.string.HChg),getResources().getString(R.string.HTime)},
                                {getResources().getString(R.string.CommoM)},
                                {"1"}});
            setUpWithRecyclerView();
        } else {
            curDate = ETmRegister.efc.getDateAsCustomFormat(Long.parseLong(listData[TIME][0]), "dd MMM yy", false);
            btnDatePicker.setText(curDate + "");
            tblList = new MyTableLayout(this, listData, new ButtonArrayOnClickListener() {
                                            @Override
                                            public void onButtonArrayItemClick(int ViewType, int position, int parentPosition) {
                                                if (ViewType == ButtonArrayOnClickListener.TYPE_TABLEROW) {
                                                    if (cur_show_type == SHOW_NORMAL) {
                                                        curGraphIndex = 0;
                                                        curLblName = listData[MARKET][position];
                                                        curGraphLbl = "INR";
                                                        setLayoutForGraphType();
                                                        selectGraphicType(graphType[0]);
                                                        requestWithTimeInterval();
                                                    }
                                                }
                                            }
                                        }, new String[][]{new String[]{},
                                {curDate, getResources().getString(R.string.HMin),getResources().getString(R.string.HMax),getResources().getString(R.string.HChg),getResources().getString(R.string.HTime)},
                                {getResources().getString(R.string.CommoInter)},
                                {"1"}});
            setUpWithRecyclerView();
        }

    }

    private void setUpWithRecyclerView(){

        showRecyclerFragment();
    }

    private void showRecyclerFragment(){
        // YGN passes the index of the last listData row, which is 5 for the six rows its helpers
        // build. The other markets pass fixed values, and -1 stays only when headerName matches
        // none.
        int headerIndex = -1;
        if(headerName.equals(YMarket)){
            headerIndex = listData.length -1;
        } else if(headerName.equals(MMarket)) {
            headerIndex = 100;
        } else if(headerName.equals(MumbaiMarket)) {
            headerIndex = 200;
        } else if(headerName.equals(ChennaiMarket)){
            headerIndex = 300;
        }
        RecyclerFragment recyclerFragment = new RecyclerFragment().instantiate(listData, ReportTimelyHeaderAdapter.VIEW_TYPE.COMMODITY,
                new ReportTimelyHeaderAdapter.OnEntryClickListener() {
                    @Override
                    public void onEntryClicked(int position) {
                        // Taps start a graph only in normal mode and only while no graph is open.
                        if(cur_show_type== SHOW_NORMAL) {
                            if(!isGraphShowing) {
                                curGraphIndex = 0;
                                curGraphLbl = "INR";
                                curLblName = listData[MARKET][position];
                                setLayoutForGraphType();
                                selectGraphicType(graphType[0]);
                                String tag = listData[MARKET][position];

                                if (headerName.equals(YMarket)) {
                                    if (tag.startsWith("GMB") || tag.startsWith("BMP") || tag.startsWith("TUR")) {
                                        // Each of the four market names sets forceCaption, so the
                                        // y-axis caption comes from it and not from curGraphLbl.
                                        forceCaption = "Price (Ks)";
                                    }else {
                                        forceCaption = "Price (Ks)";
                                    }
                                } else if (headerName.equals(MMarket)) {
                                    forceCaption = "Price (Ks)";
                                } else if (headerName.equals(MumbaiMarket)) {
                                    forceCaption = "Price (INR)";
                                } else if (headerName.equals(ChennaiMarket)) {
                                    forceCaption = "Price (INR)";
                                }

                                ((TextView) findViewById(R.id.graphCategory)).setText(listData[MARKET][position]);
                                // Starts the interval job with curGraphIndex reset to 0, which
                                // means the first interval.
                                requestWithTimeInterval();
                            }
                        }
                    }
                },cur_show_type==SHOW_NORMAL,headerIndex);

        // Adds the fragment the first time and replaces it with a fade afterwards, so only one
        // list fragment sits in the container.
        if(getSupportFragmentManager().findFragmentById(R.id.recyclerFragment)==null){
            getSupportFragmentManager().beginTransaction().add(R.id.recyclerFragment, recyclerFragment,RecyclerFragment.class.getName()).commit();
        } else {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out)
                    .replace(R.id.recyclerFragment,recyclerFragment, RecyclerFragment.class.getName()).commit();
        }
    }

    // Version Check
    private void checkVersion(){
        // Runs on the worker thread. isContinue stays true unless a reply with a link has ALLOW
        // equal to "0". A null or empty reply lets the load go on.
        isContinue = true;
        if(!ETrade.spfApp.getBoolean(ETmRegister.SPF_VERSION_CHECK,false)) {
            vStatus = ETmRegister.efc.checkVersion(this);
            if (vStatus != null) {
                if (vStatus[0].length > 0) {
                    // A non-empty link means an update exists and the message is shown. An empty
                    // link records the check as done, so later runs skip the remote check.
                    if (!vStatus[ETmRegister.LINK][0].equals("")) {
                        if (vStatus[ETmRegister.ALLOW][0].equals("0")) {
                            isContinue = false;
                        } else {
                            isContinue = true;
                        }
                        mh.sendEmptyMessage(TYPE_VERSION_NOT_OK);
                    } else {
                        ETmRegister.efc.setVersionCheck(ETrade.spfApp, true);
                    }
                }
            }
        }
    }

    private void showVersionMsg() {
        // When ALLOW is "0", the second button exits the screen and the update button leaves the
        // dialog up. Otherwise the second button only cancels and the load has already gone on.
        if (vStatus[ETmRegister.ALLOW][0].equals("0")) {
            String btnCExitLbl = "Exit";
            final Dialog vDialog = ETmRegister.efc.versionDialog(this, getResources().getStringArray(R.array.VersionInactive)[langIndex], "Update", btnCExitLbl, zawgyi_font);
            vDialog.show();
            Button btnUpdate = (Button) vDialog.findViewById(R.id.ErrMsgBtnUpdate);
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ETmRegister.efc.goDownloadPg(ShowCommodity.this, vStatus[ETmRegister.LINK][0]);
                }
            });
            Button btnCExit = (Button) vDialog.findViewById(R.id.ErrMsgBtnCancelExit);
            btnCExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
                public void onClick(View v) {
                    vDialog.dismiss();
                    ETmRegister.efc.goDownloadPg(ShowCommodity.this, vStatus[ETmRegister.LINK][0]);
                }
            });
            Button btnCExit = (Button) vDialog.findViewById(R.id.ErrMsgBtnCancelExit);
            btnCExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vDialog.dismiss();
                }
            });
        }
    }

    private void checkMember() {
        // Fills status with the validation reply. The callers treat a numeric first cell as a
        // valid user.
        status = ETmRegister.efc.checkUserValidation(this,2);
    }

    private int reCheckMember(){
        // Revalidates only while the stored flag for checkName is UNCHECKED. A numeric first cell
        // records CHECKED, a non-numeric one gives TYPE_NO_PERMISSION, and a null reply gives
        // TYPE_ERROR, which callers handle the same as TYPE_USER_OK.
        int type = TYPE_USER_OK;
        if(ETmRegister.efc.isCheckPermission(ETrade.spfCheck, checkName) == ETrade.UNCHECKED){
            checkMember();
            if(status == null){
                type = TYPE_ERROR;
            } else {
                try {
                    Integer.parseInt(status[0][0]);
                    ETmRegister.efc.setCheckPremission(ETrade.spfCheck, checkName, ETrade.CHECKED);
                    type = TYPE_USER_OK;
                } catch (NumberFormatException nfe) {
                    type = TYPE_NO_PERMISSION;
                }
            }
        }
        return type;
    }

    private void showErrMsg(){
        // Reached only after a non-numeric status[0][0]. status[0][0] is shown in English and
        // status[1][0] otherwise.
        String errText="";
        if(langIndex==1){
            errText=status[0][0];
        }else {
            errText=status[1][0];
        }
        Dialog dialog=ETmRegister.efc.errMsgDialog(this, errText, zawgyi_font);
        dialog.show();
    }

    /**
     * requestCommodityDetailData
     * @param tabName
     * @param tableName
     */
    private void requestCommodityDetailData(String tabName, String tableName)
    {
        // Creates the table if needed. retrieveCommodityDBData also fills listData as a side
        // effect. tabName is the market name sent to the service.
        checkCommodityDBAndCreate(tableName);
        if(!retrieveCommodityDBData(tableName))//No data --> First
        {
            // Empty table: asks for today's date with "0,0" after the day part and interval "24H".
            // requestAndSaveData then steps back a day at a time while nothing comes.
            String requestTime = ETmRegister.efc.getDateAsCustomFormat(System.currentTimeMillis(),
                    "yyyy" + ETrade.Date_Separator_Req +
                            "MM" + ETrade.Date_Separator_Req +
                            "dd", false) + ETrade.Date_Separator_Req + "0,0";
            requestAndSaveData(requestTime, tabName, tableName, "24H");
        }
        else {
            // Stored data: asks from one day before the newest stored time, with hour and minute.
            // The overlap is removed by reduceDuplicateData when the rows are saved.
            long maxTime = dbcontrol.getMaxTimeInTable(tableName);
            maxTime = ETmRegister.efc.moveBackDay(maxTime, 1);
            String requestTime = ETmRegister.efc.getDateAsCustomFormat(maxTime,
                    "yyyy" + ETrade.Date_Separator_Req +
                            "MM" + ETrade.Date_Separator_Req +
                            "dd" + ETrade.Date_Separator_Req +
                            "HH" + ETrade.Date_Separator_Req +
                            "mm", false);
            requestAndSaveData(requestTime, tabName, tableName, "");
        }
    }

    private void requestArchiveData(String tableName) {
        // firstTime is the oldest stored time. A value below 1 means the table is empty, which
        // forces the remote branch.
        long firstTime = dbcontrol.getMinTimeInTable(tableName);
        String[] chooseDate = new String[3];
        chooseDate[0] = datePicker.getYear() + "";
        // The picker's month starts at 0, so one is added before building the request and the
        // millisecond values.
        chooseDate[1] = (datePicker.getMonth() + 1) + "";
        chooseDate[2] = datePicker.getDayOfMonth() + "";

        long dbOldestLong = ETmRegister.efc.getDate_StartTime(firstTime);

        long chooseDateLong = ETmRegister.efc.getDateTimeInMilliSec(new String[]{chooseDate[0],
                chooseDate[1],
                chooseDate[2],
                "0",
                "0"});

        // Reads from the database only when the chosen day starts strictly after the start of the
        // oldest stored day. Equal values, such as picking that oldest day itself, fall to the
        // remote request.
        if(chooseDateLong > dbOldestLong && firstTime >= 1) {
            // The query window runs from 00:00 to 23:59 of the chosen day.
            long maxTime = ETmRegister.efc.getDateTimeInMilliSec(new String[]{chooseDate[0],
                    chooseDate[1],
                    chooseDate[2],"23","59"});
            long minTime = ETmRegister.efc.getDateTimeInMilliSec(new String[]{chooseDate[0],
                    chooseDate[1],
                    chooseDate[2],"0","0"});
            if(headerName.equals(YMarket)) {
                String[][] data = dbcontrol.getFuelMinMaxRemarkWithDateChoice(tableName, maxTime, minTime);
                if (data != null && data[0].length > 0) {
                    insertYgnDBDataToList(data);
                } else {
                    listData = null;
                }
            }else {
                String[][] data = dbcontrol.get5ColsMinMaxWithDateChoice(tableName, maxTime, minTime);
                if (data != null && data[0].length > 0) {
                    insertCommodityDBDataToList(data);
                } else {
                    listData = null;
                }
            }
        } else {
            // Request New Data
            String requestTime = chooseDate[0]
                    +  ETrade.Date_Separator_Req
                    +  chooseDate[1]
                    +  ETrade.Date_Separator_Req
                    +  chooseDate[2]
                    +  ETrade.Date_Separator_Req
                    +  "23"
                    +  ETrade.Date_Separator_Req
                    +  "59";

            // Remote archive rows go only into listData through setArchiveDataToList and are not
            // written to the database.
            String[][] data = ETmRegister.efc.requestDataWithParamValues(this,
                    METHOD_SOAPACTION_POSTFIX,
                    requestTime,
                    headerName,
                    "old",
                    "24H",
                    commodityJHeaders);

            if(data != null && data[0].length > 0) {
                setArchiveDataToList(data);
            }else {
                listData = null;
            }
        }
    }

    private void setArchiveDataToList(String[][] data) {
        // Remote rows carry their time as separated date parts. They are turned into millisecond
        // strings so setDataToList can pass TIME entries to Long.parseLong, as it does for rows
        // from the database.
        int l = data[0].length;
        if(headerName.equals(YMarket))
        {
            // Orders YGN rows by column 5 in the order of the three unit strings, so rows group
            // under the matching headers.
            String[][] orderedData = ETmRegister.efc.orderByMType(data,5,new String[]{MATCH_HEADER_TYPE_1,MATCH_HEADER_TYPE_2,MATCH_HEADER_TYPE_3});
            listData = new String[6][l];
            listData[MARKET] = orderedData[0];
            listData[MIN] = orderedData[1];
            listData[MAX] = orderedData[2];
            listData[CHG_RATE] = orderedData[3];
            listData[5] = orderedData[5];
            for(int i=0;i<l;i++)
            {
                String[] tmp = ETmRegister.efc.separateByDeli(orderedData[4][i], ETrade.Date_Separator_Req);
                listData[TIME][i] = ETmRegister.efc.getDateTimeInMilliSec(tmp) + "";
            }
        }  else {
            listData = new String[TotalCols][l];
            listData[MARKET] = data[0];
            listData[MIN] = data[1];
            listData[MAX] = data[2];
            listData[CHG_RATE] = data[3];
            for (int i = 0; i < l; i++) {
                String[] tmp = ETmRegister.efc.separateByDeli(data[4][i], ETrade.Date_Separator_Req);
                listData[TIME][i] = ETmRegister.efc.getDateTimeInMilliSec(tmp) + "";

            }
        }

    }

    private void requestWithTimeInterval()
    {
        // Used by row taps, interval labels and segment buttons. The caller sets curGraphIndex
        // first.
        start_wait_screen();
        threadType = TYPE_WITH_INTERVAL;
        new Thread(ShowCommodity.this).start();
    }

    private void getDataWithGraphType(String tableName){
        // Returns two tables. The first holds newer rows and is saved as NEW_DATA, and the second
        // holds older rows and is saved as OLD_DATA. An empty first column skips a save, and the
        // graph is then drawn from the database by MyHandler.
        String[][][] data = ETmRegister.efc.requestGraphData(this,tableName,METHOD_SOAPACTION_POSTFIX,
                commodityJHeaders,headerName,curGraphIndex);
        if(data[0] != null) {
            if(data[0][0].length > 0) {
                saveCommodityDetailData(data[0], tableName, ShowForeignExgchg.NEW_DATA);
            }
        }
        if(data[1] != null) {
            if(data[1][0].length > 0) {
                saveCommodityDetailData(data[1], tableName, ShowForeignExgchg.OLD_DATA);
            }
        }
    }

    private void showArchiveGraph(String tableName){

            // Runs on the main thread from MyHandler. The window ends at the end of today and
            // reaches back by the helper interval for curGraphIndex.
            long curTime = ETmRegister.efc.getDate_EndTime(System.currentTimeMillis());
            long minTime = ETmRegister.efc.getNeedOldestDate(curTime, ETmRegister.efc.getHelperInterval(curGraphIndex));
            selectGraphicType(graphType[curGraphIndex]);
            ShowSingleLineGraph(tableName, curLblName, curTime, minTime, curGraphLbl);

    }

    /**
     * requestAndSaveData: Request by requestTime
     * While the table is still empty, the request moves back one day at a time
     * @param requestTime
     * @param tabName
     * @param tableName
     */
    private void requestAndSaveData(String requestTime, String tabName, String tableName, String interval)
    {
        // Asks for "new" rows from requestTime and issues the same parameters through the JSON
        // request.
        String[][] tmpData = ETmRegister.efc.requestDataWithParamValues(this,
                METHOD_SOAPACTION_POSTFIX, requestTime, tabName, "new", interval,commodityJHeaders);

        requestJsonArray(requestTime,tabName,tableName,interval);

        if(tmpData != null && tmpData[0].length > 0) {
            saveCommodityDetailData(tmpData, tableName, ShowForeignExgchg.NEW_DATA);
        } else {
            // A newest time above 1 means the table already holds data, so an empty reply just
            // means nothing new.
            if(dbcontrol.getMaxTimeInTable(tableName) > 1) {
                // Exist Data But No New Data
                return;
            } else {
                //DB Empty
                if(tmpData != null) {
                    // Table and reply both empty: each retry moves the request back one more day
                    // from the previous one and recurses, until moveBackDay reaches
                    // ETrade.DATE_MOVE_BACK_MAX. moveBackDay returns to 0 only at that limit.
                    if (tmpData[0].length < 1) {
                        if (moveBackDay < ETrade.DATE_MOVE_BACK_MAX) {
                            moveBackDay++;
                            String[] curTime = ETmRegister.efc.separateByDeli(requestTime, ETrade.Date_Separator_Req);
                            long curDate = ETmRegister.efc.getDateTimeInMilliSec(curTime);
                            curDate = ETmRegister.efc.moveBackDay(curDate, 1);

                            String movedDate = ETmRegister.efc.getDateAsCustomFormat(curDate,
                                    "yyyy" + ETrade.Date_Separator_Req +
                                            "MM" + ETrade.Date_Separator_Req +
                                            "dd" + ETrade.Date_Separator_Req +
                                            "HH" + ETrade.Date_Separator_Req +
                                            "mm", false);
                            requestAndSaveData(movedDate, tabName, tableName, interval);
                        } else {
                            moveBackDay = 0;
                        }
                    }
                }
            }
        }

        tmpData = null;
    }

    private void requestJsonArray(String requestTime,String tabName, String tableName, String interval){

        ETmRegister.efc.requestJsonDataWithParamValues(this,
                METHOD_SOAPACTION_POSTFIX, requestTime, tabName, "new", interval,commodityJHeaders);
    }

    /**
     * ShowSingleLineGraph
     * @param tabName
     * @param labelName
     * @param maxTime
     * @param minTime
     */
    private void ShowSingleLineGraph(String tabName, String labelName,
                                     long maxTime, long minTime, final String graphLbl)
    {
        // Rows for one market name inside the time window. Column 0 holds the encrypted value and
        // column 5 the time in milliseconds.
        String[][] graphData = dbcontrol.get5ColsMinMaxSelectMatchName(tabName, labelName, maxTime, minTime);

        if (graphData != null) {
            int l = graphData[0].length;
            if(l>0) {
                double[] Xpts = new double[l];
                double[] Ypts = new double[l];
                double[] times = new double[l];

                graphData[0] = ETmRegister.efc.decryptData(graphData[0], getResources().getString(R.string.pswdS));
                for (int i = 0; i < l; i++) {
                    // X runs from 1 to the row count. The real times go separately to the axis
                    // formatter and to the date label.
                    Xpts[i] = i + 1;
                    Ypts[i] = Double.parseDouble(graphData[0][i]);
                    times[i] = Long.parseLong(graphData[5][i]);
                }

                double YMin, YMax;
                // A single pass finds the value range. For Y values 5, 3, 8 it gives YMin 3 and
                // YMax 8, with X values 1, 2, 3.
                YMin = Ypts[0];
                YMax = Ypts[0];

                for (int j = 1; j < l; j++) {
                    if (Ypts[j] < YMin) {
                        YMin = Ypts[j];
                    }
                    if (Ypts[j] > YMax) {
                        YMax = Ypts[j];
                    }
                }

                // Fills the high and low labels, the caption and the date range, then reveals the
                // panel. showGraphFragment draws the line itself.
                showGraph(
                        new double[][]{Xpts}
                        , new double[][]{Ypts}
                        , new double[][]{times}
                        , new String[]{labelName}
                        , new int[]{Color.RED}
                        , new PointStyle[]{PointStyle.POINT}
                        , new String[]{"Day", "Price (" + graphLbl + ")"}
                        , new double[]{Xpts[0], YMin}
                        , new double[]{Xpts[l - 1], YMax}
                        , new double[]{YMax}
                        , new double[]{YMin}
                        , (long) times[0]
                        , ETmRegister.efc.getHelperInterval(curGraphIndex)
                        , (long) times[l - 1]
                );

                showGraphFragment(labelName,Xpts,Ypts,times);

                // This method runs from MyHandler on the main thread, so the toast is posted there
                // directly.
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        Toast.makeText(ShowCommodity.this, "Price (" + graphLbl + ")" + list_type
                                , Toast.LENGTH_SHORT).show();
                    }
                });
                graphData = null;
                return;
            }
        }
        //no Data in Graph Type
        Log.i("GraphNull","SingleGraphNull");
        // No rows for this market and interval: the graph closes and a no-data toast is shown in
        // the current language.
        rlGraph.setVisibility(View.GONE);
        btnHideGraph.setVisibility(View.INVISIBLE);
        hideGraphLayout();
        ETmRegister.efc.customToast(this,
                getResources().getStringArray(R.array.GraphNoDataLbls)[langIndex],zawgyi_font).show();
    }

    private void showGraphLayout(){
        // The first animation, with zero duration, snaps the panel to transparent and shifts it
        // down by its own height. The second slides it up and fades it in. Nothing happens when
        // the graph is already open.
        if(!isGraphShowing) {
            final View animationView = findViewById(R.id.graphLayout);
            animationView.setVisibility(View.VISIBLE);
            animationView.animate()
                    .alpha(0f)
                    .translationY(animationView.getHeight())
                    .setDuration(0).start();
            animationView.animate()
                    .alpha(1f)
                    .translationY(0)
                    .setDuration(animationDuration).start();

            findViewById(R.id.closeGraph).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideGraphLayout();
                }
            });
            isGraphShowing = true;
        }
    }

    private void hideGraphLayout(){
        final View animationView = findViewById(R.id.graphLayout);
        // The panel is hidden at once, so the fade-out is not seen. setUpGraphMenu highlights the
        // first segment again but leaves curGraphIndex as it was.
        animationView.setVisibility(View.INVISIBLE);
        animationView.animate()
                .alpha(0f)
                .translationY(animationView.getHeight())
                .setDuration(animationDuration).start();
        setUpGraphMenu();
        isGraphShowing = false;
    }

    private void showGraphFragment(String graphName, double[] xValues, double[] yValues, double[] time){
        // Adds the graph fragment the first time and replaces it afterwards. Interval index 5
        // selects the five-year axis format.
        if(getSupportFragmentManager().findFragmentById(R.id.graphFragment)==null){
            getSupportFragmentManager().beginTransaction().add(R.id.graphFragment,new GraphFragment().instantiate(graphName, xValues, yValues, time,(curGraphIndex==5)? GraphAxisValueFormatter.FORMAT.XAxis5Year: GraphAxisValueFormatter.FORMAT.XAxis),new GraphFragment().getClass().getName()).commit();
        }else {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out)
                    .replace(R.id.graphFragment,new GraphFragment().instantiate(graphName, xValues, yValues, time,(curGraphIndex==5)? GraphAxisValueFormatter.FORMAT.XAxis5Year: GraphAxisValueFormatter.FORMAT.XAxis),new GraphFragment().getClass().getName()).commit();
        }
    }

    private void setUpGraphMenu(){
        // Six segment buttons, indexed like graphType and curGraphIndex. Each call rebuilds the
        // listeners and highlights the first button.
        int totalMenu = 6;
        final FancyButton[] graphMenu = new FancyButton[totalMenu];
        graphMenu[0] = (FancyButton) findViewById(R.id.graphDay);
        graphMenu[1] = (FancyButton) findViewById(R.id.graph1M);
        graphMenu[2] = (FancyButton) findViewById(R.id.graph2M);
        graphMenu[3] = (FancyButton) findViewById(R.id.graph6M);
        graphMenu[4] = (FancyButton) findViewById(R.id.graph1Y);
        graphMenu[5] = (FancyButton) findViewById(R.id.graph5Y);
        resetSegmentButtons(graphMenu);
        graphMenu[0].setBackgroundColor(Color.parseColor("#d6d7da"));
        graphMenu[0].setTextColor(Color.parseColor("#272731"));

        for(int i=0; i<totalMenu; i++){
            final int position = i;
            graphMenu[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    curGraphIndex = position;
                    // Starts the data request before restyling the buttons. The button's position
                    // becomes curGraphIndex.
                    requestWithTimeInterval();
                    resetSegmentButtons(graphMenu);
                    graphMenu[position].setBackgroundColor(Color.parseColor("#d6d7da"));
                    graphMenu[position].setTextColor(Color.parseColor("#272731"));
                }
            });
        }
    }

    private void resetSegmentButtons(FancyButton[] segButtons){
        for(int i=0; i<segButtons.length; i++){
            // Colour "#00ffffff" has zero alpha, so unselected segments get a transparent
            // background.
            segButtons[i].setBackgroundColor(Color.parseColor("#00ffffff"));
            segButtons[i].setTextColor(Color.parseColor("#d6d7da"));
        }
    }

    @Override
    public void onBackPressed(){
        // Back closes an open graph first and only leaves the screen when no graph is shown.
        if(isGraphShowing){
            hideGraphLayout();
        } else {
            super.onBackPressed();
        }
    }

    private void showGraph(double[][] Xpts, double[][] Ypts, double[][] times, String[] lineNames, int[] lineColors, PointStyle[] styles, String[] axisNames, double[] xyMin, double[] xyMax, double[] high, double[] low, long startDate, int interval, long endDate){
        List<double[]> yGraphPts = new ArrayList<double[]>();
        List<String[]> lineItems = new ArrayList<String[]>();
        lineItems.add(lineNames);
        lineItems.add(axisNames);
        createGraphLabels(high,low,lineColors);

        // forceCaption, when set by a row tap, replaces the axis name built from the unit label.
        if(!forceCaption.equals("")){
            lblY1.setText(forceCaption);
        } else {
            lblY1.setText(axisNames[1]);
        }

        lblDesc.setText(ETmRegister.efc.getGraphDateLabel(startDate, endDate));

        showGraphLayout();
    }

    private void createGraphLabels(double[] high, double[] low, int[] colors){
        tblGraphLabels.removeAllViews();
        // Several lines would get one coloured table row each for highs and lows. A single line,
        // as ShowSingleLineGraph passes, uses two plain labels, for example "H = 8.0" and "L =
        // 3.0".
        if (high.length > 1) {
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
     * checkCommodityDBAndCreate:
     * if check Exist Table is false
     * then Create Table
     * @param tableName: Table Name
     */
    private void checkCommodityDBAndCreate(String tableName){
        // YGN tables have an extra type column. Callers must set headerName to the table's market
        // first, because the schema follows headerName and not tableName.
        if(headerName.equals(YMarket)) {
            checkYgnCommodityDBAndCreate(tableName);
        } else {
            boolean existTb = dbcontrol.isExistTable(tableName);
            if (!existTb) {
                dbcontrol.create5ColsMinMaxTable(tableName);
            }
        }
    }

    private void checkYgnCommodityDBAndCreate(String tableName){
        boolean existTb = dbcontrol.isExistTable(tableName);
        if (!existTb) {
            dbcontrol.createFuelMinMaxWithRemarkTable(tableName);
        }
    }

    /**
     * saveCommodityDetailData:
     * Save getting Data to DataBase
     * @param jsonData: Json Data (2D)
     * @param tableName: Table Name
     */
    private void saveCommodityDetailData(String[][] jsonData, String tableName, int dataType)
    {
        if(jsonData != null) {
            if(jsonData[0] != null) {
                // Turns the time column from separated date parts into milliseconds, so it can be
                // compared with stored times.
                jsonData[4] = ETmRegister.efc.convertToMillisec(jsonData[4], ETrade.Date_Separator_Req);

                long matchTime;

                // New data is checked against the newest stored time, after delete1DayData has
                // returned the time to match. Old data is checked against the oldest stored time.
                if (dataType == ShowForeignExgchg.NEW_DATA) {
                    matchTime = dbcontrol.getMaxTimeInTable(tableName);
                    matchTime = ETmRegister.efc.delete1DayData(this, tableName, matchTime);
                } else {
                    matchTime = dbcontrol.getMinTimeInTable(tableName);
                }
                if (headerName.equals(YMarket)) {
                    String[][] dbtmp = dbcontrol.getFuelMinMaxWithRemarkWithTime(tableName, matchTime);
                    if (dbtmp != null) {
                        if (dbtmp[0].length > 0) {
                            dbtmp[0] = ETmRegister.efc.decryptData(dbtmp[0], getResources().getString(R.string.pswdS));
                            dbtmp[3] = ETmRegister.efc.decryptData(dbtmp[3], getResources().getString(R.string.pswdS));
                            dbtmp[4] = ETmRegister.efc.decryptData(dbtmp[4], getResources().getString(R.string.pswdS));
                            dbtmp[5] = ETmRegister.efc.decryptData(dbtmp[5], getResources().getString(R.string.pswdS));
                            // Stored YGN columns are reordered into reply order (name, min, max,
                            // change, time, type, average), so reduceDuplicateData can compare
                            // time column 4 on both sides and drop rows already stored.
                            jsonData = ETmRegister.efc.reduceDuplicateData(
                                    new String[][]{dbtmp[1],
                                            dbtmp[3],
                                            dbtmp[4],
                                            dbtmp[5],
                                            dbtmp[6],
                                            dbtmp[2],
                                            dbtmp[0]},
                                    4, jsonData, 4, matchTime);
                        }
                    }
                    saveYgnCommodityDetailData(jsonData, tableName);
                } else {
                    // Drops the type column (index 5) for non-YGN markets, so the average becomes
                    // column 5.
                    String[][] dbtmp = jsonData;
                    jsonData = new String[][]{dbtmp[0],
                            dbtmp[1],
                            dbtmp[2],
                            dbtmp[3],
                            dbtmp[4],
                            dbtmp[6]};
                    dbtmp = dbcontrol.get5ColsMinMaxWithTime(tableName, matchTime);
                    if (dbtmp != null) {
                        if (dbtmp[0].length > 0) {
                            dbtmp[0] = ETmRegister.efc.decryptData(dbtmp[0], getResources().getString(R.string.pswdS));
                            dbtmp[2] = ETmRegister.efc.decryptData(dbtmp[2], getResources().getString(R.string.pswdS));
                            dbtmp[3] = ETmRegister.efc.decryptData(dbtmp[3], getResources().getString(R.string.pswdS));
                            dbtmp[4] = ETmRegister.efc.decryptData(dbtmp[4], getResources().getString(R.string.pswdS));
                            jsonData = ETmRegister.efc.reduceDuplicateData(
                                    new String[][]{dbtmp[1],
                                            dbtmp[2],
                                            dbtmp[3],
                                            dbtmp[4],
                                            dbtmp[5],
                                            dbtmp[0]},
                                    4, jsonData, 4, matchTime);
                        }
                    }
                    int l = jsonData[0].length;
                    // Only the three price columns and the average are encrypted. The name and
                    // time stay plain because queries select and order by them.
                    jsonData[1] = ETmRegister.efc.encryptData(jsonData[1], getResources().getString(R.string.pswdS));
                    jsonData[2] = ETmRegister.efc.encryptData(jsonData[2], getResources().getString(R.string.pswdS));
                    jsonData[3] = ETmRegister.efc.encryptData(jsonData[3], getResources().getString(R.string.pswdS));
                    jsonData[5] = ETmRegister.efc.encryptData(jsonData[5], getResources().getString(R.string.pswdS));
                    for (int i = 0; i < l; i++) {
                        // Database order is average, name, min, max, change, time. This matches
                        // the indexes insertCommodityDBDataToList reads back.
                        dbcontrol.insert5ColsMinMaxTable(tableName,
                                new String[]{
                                        jsonData[5][i],
                                        jsonData[0][i],
                                        jsonData[1][i],
                                        jsonData[2][i],
                                        jsonData[3][i],
                                        jsonData[4][i]});
                    }
                    dbtmp = null;
                }
            }
        }
    }

    private void saveYgnCommodityDetailData(String[][] jsonData, String tableName){
        int l = jsonData[0].length;
        jsonData[1] = ETmRegister.efc.encryptData(jsonData[1], getResources().getString(R.string.pswdS));
        jsonData[2] = ETmRegister.efc.encryptData(jsonData[2], getResources().getString(R.string.pswdS));
        jsonData[3] = ETmRegister.efc.encryptData(jsonData[3], getResources().getString(R.string.pswdS));
        jsonData[6] = ETmRegister.efc.encryptData(jsonData[6], getResources().getString(R.string.pswdS));
        for(int i=0;i<l;i++) {
            // Database order is average, name, type, min, max, change, time. This matches the
            // indexes insertYgnDBDataToList reads back.
            dbcontrol.insertFuelMinMaxWithRemarkTable(tableName,
                    new String[] {
                            jsonData[6][i],
                            jsonData[0][i],
                            jsonData[5][i],
                            jsonData[1][i],
                            jsonData[2][i],
                            jsonData[3][i],
                            jsonData[4][i]});

        }
    }

    /**
     * retrieveCommodityDBData: Retrieve DataBase & Set to Global Data
     * @param tableName: Table Name
     * @return Data Ready --> true / No Data --> false
     */
    private boolean retrieveCommodityDBData(String tableName)
    {
        if(headerName.equals(YMarket))
        {
            return retrieveYgnCommodityDBData(tableName);
        }

        // A newest time below 1 marks an empty table. Otherwise every row from the start to the
        // end of that newest day is read.
        long dbLast = dbcontrol.getMaxTimeInTable(tableName);
        if(dbLast<1)
            return false;

        long maxTime = ETmRegister.efc.getDate_EndTime(dbLast);
        long minTime = ETmRegister.efc.getDate_StartTime(dbLast);
        String[][] tmpData = dbcontrol.get5ColsMinMaxWithDateChoice(tableName, maxTime, minTime);

        if(tmpData[0].length > 0)
        {
            insertCommodityDBDataToList(tmpData);
            return true;
        }

        return false;
    }

    private boolean retrieveYgnCommodityDBData(String tableName){
        long dbLast = dbcontrol.getMaxTimeInTable(tableName);
        if(dbLast<1)
            return false;

        long maxTime = ETmRegister.efc.getDate_EndTime(dbLast);
        long minTime = ETmRegister.efc.getDate_StartTime(dbLast);
        String[][] tmpData = dbcontrol.getFuelMinMaxRemarkWithDateChoice(tableName, maxTime, minTime);

        if(tmpData != null)
        {
            if(tmpData[0].length > 0) {
                insertYgnDBDataToList(tmpData);
                return true;
            }
        }
        return false;
    }

    private void insertYgnDBDataToList(String[][] tmpData){
        // Rows 0 to 5 are replaced by whole stored columns, so each row's length is the number of
        // stored entries. Prices are decrypted, while name, time and type are stored plain.
        listData = new String[6][tmpData.length];
        listData[MARKET] = tmpData[1];
        listData[MIN] = ETmRegister.efc.decryptData(tmpData[3], getResources().getString(R.string.pswdS));
        listData[MAX] = ETmRegister.efc.decryptData(tmpData[4], getResources().getString(R.string.pswdS));
        listData[CHG_RATE] = ETmRegister.efc.decryptData(tmpData[5], getResources().getString(R.string.pswdS));
        listData[TIME] = tmpData[6];
        listData[5] = tmpData[2];
    }

    /**
     * insertDBDataToList: Saving Old Data to List
     * @param tmpData : Retrieve DB Data
     */
    private void insertCommodityDBDataToList(String[][] tmpData)
    {
        // Same as the YGN mapping without the type row. Stored column 0, the average, is not
        // shown.
        listData = new String[TotalCols][tmpData.length];
        listData[MARKET] = tmpData[1];
        listData[MIN] = ETmRegister.efc.decryptData(tmpData[2], getResources().getString(R.string.pswdS));
        listData[MAX] = ETmRegister.efc.decryptData(tmpData[3],getResources().getString(R.string.pswdS));
        listData[CHG_RATE] = ETmRegister.efc.decryptData(tmpData[4], getResources().getString(R.string.pswdS));
        listData[TIME] = tmpData[5];
    }

    /**
     * Creates every commodity table if needed and deletes its data
     * older than the kept interval
     */
    private void deleteDBDataOver5Year()
    {
        String[] headerNames = new String[]{YMarket,MMarket,MumbaiMarket,ChennaiMarket};
        // headerName is switched per market so each table is created with its own schema before
        // rows older than five years are deleted.
        for(int i=0, totalDB=headerNames.length;i<totalDB;i++)
        {
            headerName = headerNames[i];
            checkCommodityDBAndCreate(getTableName(i));
            ETmRegister.efc.deleteDataWithInterval(this,getTableName(i),ETmFileController.DELETE_BY_YEAR,5,false);
        }
        headerName = YMarket;
    }

    /**
     * getTableName: Get Table Name with position
     * @param tabPosition
     * @return Table Name
     */
    private String getTableName(int tabPosition)
    {
        String tableName = null;
        // Positions 0 to 3 map to the four market tables. Any other position leaves the name null.
        switch(tabPosition)
        {
            case 0:
                tableName = getResources().getString(R.string.TableCommoYgn);
                break;
            case 1:
                tableName = getResources().getString(R.string.TableCommoMdy);
                break;
            case 2:
                tableName = getResources().getString(R.string.TableCommoIntMum);
                break;
            case 3:
                tableName = getResources().getString(R.string.TableCommoIntChen);
                break;
        }
        return tableName;
    }

    /**
     * start_wait_screen
     */
    private void start_wait_screen()
    {
        // One dialog is created and reused. It cannot be cancelled by the user, so only
        // stop_wait_screen closes it.
        if(pDialog==null)
            pDialog = ProgressDialog.show(this, "Loading..", "Please wait..", true, false);
        if(!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * stop_wait_screen
     */
    private void stop_wait_screen()
    {
        if (pDialog!=null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void run() {
        // Every job first needs phone service. Without it only the SIM message is posted.
        if(!myPhone.isAvaliablePhoneCall())
        {
            mh.sendEmptyMessage(TYPE_SIM_ERR);
        }
        else
        {
            switch(threadType) {
                case TYPE_FIRST_LOAD:
                    checkVersion();
                    if(isContinue) {
                        checkMember();
                        // A null validation reply skips the permission flag. The tables are
                        // created and the markets are tried in order, and the first with stored
                        // data fills listData. If none has data, TYPE_ERROR is sent, which closes
                        // the screen.
                        if (status==null)
                        {
                            checkCommodityDBAndCreate(getTableName(0));
                            checkCommodityDBAndCreate(getTableName(1));
                            checkCommodityDBAndCreate(getTableName(2));
                            checkCommodityDBAndCreate(getTableName(3));

                            String[] tableNames = new String[]{getTableName(0), getTableName(1), getTableName(2), getTableName(3)};
                            String[] headerNames = new String[]{YMarket, MMarket, MumbaiMarket, ChennaiMarket};
                            for (int i = 0, l = tableNames.length; i < l; i++) {
                                headerName = headerNames[i];
                                if (retrieveCommodityDBData(tableNames[i])) {
                                    break;
                                }
                                if (i == l - 1) {
                                    mh.sendEmptyMessage(TYPE_ERROR);
                                    return;
                                }
                            }
                            // headerName returns to YGN after the search, so the request below and
                            // the first list use the YGN schema with list_type 0.
                            headerName = YMarket;

                        } else {
                            try {
                                // A numeric first cell marks the user valid and stores CHECKED.
                                // Any other text stops the load with the permission message.
                                Integer.parseInt(status[0][0]);
                                ETmRegister.efc.setCheckPremission(ETrade.spfCheck, checkName, ETrade.CHECKED);
                            } catch (NumberFormatException nfe) {
                                mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                                return;
                            }
                        }
                        // Fetches newer rows for the current table before the handler rebuilds the
                        // list from the database.
                        requestCommodityDetailData(headerName, getTableName(list_type));
                        mh.sendEmptyMessage(TYPE_FIRST_LOAD);
                    }
                    break;
                case TYPE_TAB_BY_TAB_LIST:
                    checkVersion();
                    if(isContinue) {
                        // The list, refresh, archive and interval jobs share this check. Only
                        // TYPE_NO_PERMISSION stops them.
                        int recheck = reCheckMember();
                        if(recheck == TYPE_NO_PERMISSION){
                            mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                        } else {
                            requestCommodityDetailData(headerName, getTableName(list_type));
                            mh.sendEmptyMessage(TYPE_TAB_BY_TAB_LIST);
                        }
                    }
                    break;
                case TYPE_REFRESH_LIST:
                    checkVersion();
                    if(isContinue) {
                        int recheck = reCheckMember();
                        if(recheck == TYPE_NO_PERMISSION){
                            mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                        } else {
                            requestCommodityDetailData(headerName, getTableName(list_type));
                            mh.sendEmptyMessage(TYPE_REFRESH_LIST);
                        }
                    }
                    break;
                case TYPE_ARCHIVE:
                    checkVersion();
                    if(isContinue) {
                        int recheck = reCheckMember();
                        if(recheck == TYPE_NO_PERMISSION){
                            mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                        } else {
                            requestArchiveData(getTableName(list_type));
                            mh.sendEmptyMessage(TYPE_ARCHIVE);
                        }
                    }
                    break;
                case TYPE_WITH_INTERVAL:
                    checkVersion();
                    if(isContinue) {
                        int recheck = reCheckMember();
                        if(recheck == TYPE_NO_PERMISSION){
                            mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                        } else {
                            getDataWithGraphType(getTableName(list_type));
                            mh.sendEmptyMessage(TYPE_WITH_INTERVAL);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Created on the main thread in onCreate, so every result from the worker updates views there.
     * Every case first stops the wait screen.
     */
    class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg){
            switch (msg.what) {
                case TYPE_FIRST_LOAD:
                case TYPE_TAB_BY_TAB_LIST:
                case TYPE_REFRESH_LIST:
                    stop_wait_screen();
                    ((SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout)).setRefreshing(false);
                    setDataToList(getTableName(list_type));
                    break;
                case TYPE_ARCHIVE:
                    stop_wait_screen();
                    // The date dialog stays open during the archive job and closes only here, once
                    // the job succeeds.
                    dialogDate.dismiss();
                    setDataToList(getTableName(list_type));
                    break;
                case TYPE_WITH_INTERVAL://Graph data for the selected interval
                    stop_wait_screen();
                    showArchiveGraph(getTableName(list_type));
                    break;
                case TYPE_NO_DATA:
                    stop_wait_screen();
                    ETmRegister.efc.customToast(ShowCommodity.this,
                            getResources().getStringArray(R.array.NoDataLbls)[langIndex], zawgyi_font).show();
                    break;
                case TYPE_VERSION_NOT_OK:
                    stop_wait_screen();
                    showVersionMsg();
                    break;
                case TYPE_NO_PERMISSION:
                    stop_wait_screen();
                    showErrMsg();
                    break;
                case TYPE_ERROR:
                    stop_wait_screen();
                    ETmRegister.efc.customToast(ShowCommodity.this,
                            getResources().getStringArray(R.array.ConnectionErrLbls)[langIndex], zawgyi_font).show();
                    // Closes the screen after the toast. The first-load job sends this when no
                    // market table holds data.
                    finish();
                    break;
                case TYPE_SIM_ERR:
                    ETmRegister.efc.showSIMErrMsg(ShowCommodity.this,zawgyi_font);
                    stop_wait_screen();
                    break;
            }
        }
    }
}
