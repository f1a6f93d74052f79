/*
 * Shows oil prices for an international and a local market as a list and a line graph, and keeps
 * past rows in one database table per market. Each user action (first load, tab change, refresh,
 * archive date, graph period) sets threadType, opens a progress dialog and starts this activity as
 * a Runnable. run() checks the app version and the user's permission, requests rows through
 * ETmFileController into the tables, and posts a message with the same TYPE_ code to myHandler.
 * The handler, on the UI thread, rebuilds the list from listData or draws the graph from the
 * table. list_type, headerName and cur_show_type pick the table, column layout and mode that every
 * step uses, so they must be set before a worker thread starts.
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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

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
import com.sm3.myCom.Draw.MyChart;
import com.sm3.myCom.Draw.MyTableLayout;
import com.sm3.myCom.Font.myFont;
import com.sm3.myCom.Listener.ButtonArrayOnClickListener;
import com.sm3.myCom.ui.MyTextView;
import com.sm3.rms.ETmDBControl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import mehdi.sakout.fancybuttons.FancyButton;

import org.achartengine.chart.PointStyle;

/**
 * The class is both the screen and the Runnable that its worker threads run. The fields below are
 * shared between those threads and the UI thread without locking. Each worker writes its results
 * before it sends the message that makes the handler read them.
 */
public class ShowOil extends AppCompatActivity implements Runnable {
    /**
     * 0 when the saved language setting is 0, otherwise 1. It indexes every two-entry label array,
     * such as RefreshLabels and NoDataLbls.
     */
    private int langIndex;
    /**
     * Set by checkVersion. It is false only when the server requires an update, and then run()
     * skips the requested task.
     */
    private boolean isContinue;
    /**
     * status holds the result of checkUserValidation: a numeric status[0][0] grants this category,
     * and anything else is shown by showErrMsg as error text. vStatus holds the version-check
     * result, indexed by ETmRegister.LINK and ALLOW.
     */
    private String[][] status, vStatus;
    private Handler mh;
    /**
     * Remote method name passed with every data request on this screen: list, archive and graph,
     * for both markets.
     */
    private String METHOD_SOAPACTION_POSTFIX = "GetOil_Type";

    private MyPhoneCall myPhone;
    private ProgressDialog pDialog;
    /**
     * checkName is the key under which the permission result is cached in spfCheck. The two header
     * strings are the Type values by which orderByMType orders international rows, and the row
     * click handler compares against them to pick the USD or MYR graph label.
     */
    private String checkName = "Oil", MATCH_HEADER_UP_TYPE = "USD Tonne", MATCH_HEADER_TYPE = "MYR Tonne";;
    /**
     * These codes do double duty: run() switches on threadType using the first five, and myHandler
     * switches on the message's what value, which uses those and also the result codes from
     * TYPE_NO_DATA onward.
     */
    private final int TYPE_FIRST_LOAD = 0, TYPE_TAB_BY_TAB_LIST = 1, TYPE_REFRESH_LIST = 2, TYPE_ARCHIVE = 3, TYPE_WITH_INTERVAL = 4, TYPE_NO_DATA = 5, TYPE_NO_PERMISSION = 6,
            TYPE_ERROR = 7, TYPE_USER_OK = 8, TYPE_VERSION_NOT_OK = 9, TYPE_SIM_ERR = 10;
    /**
     * SHOW_NORMAL lists the newest stored day and lets a row open a graph. SHOW_ARCHIVE lists the
     * day picked in the date dialog, and row taps do nothing.
     */
    private final int SHOW_NORMAL = 0, SHOW_ARCHIVE = 1;

    private Typeface zawgyi_font;
    private DatePicker datePicker;
    private Dialog dialogDate;
    private Button btnDialogSet, btnDialogCancel, btnRefresh;
    FancyButton btnDatePicker;
    private TextView lblHigh, lblLow, lblY1, lblDesc;
    Button btnHideGraph;
    private MyTextView[] graphType, mainTitles;


    private ETmDBControl dbcontrol;
    private RelativeLayout rlGraph, rlGraphContainer, rlGraphLabel;
    private TableLayout tblGraphLabels;
    private MyTableLayout tblList;
    private TableRow tblrowMainTitle;
    private ScrollView scVTable;

    /**
     * mDay, mMonth and mYear follow Calendar numbering, so mMonth is 0 for January. curGraphIndex
     * is the selected graph period, 0 to 5, and matches the six period buttons and the graphType
     * labels by position.
     */
    private int mDay, mMonth, mYear, curGraphIndex;

    /**
     * list_type is the selected tab, 0 for international and 1 for local, and is passed to
     * getTableName. moveBackDay counts the days the empty-table retry has stepped back. MARKET to
     * TIME are row indexes into the five-row local listData; the international layout has six rows
     * in its own order.
     */
    private int list_type, moveBackDay, threadType, TotalCols = 5, MARKET = 0, MIN = 1, MAX = 2, CHG_RATE = 3, TIME = 4;

    /**
     * OilIntMarket and OilLocalMarket are compared with tab text in the tab listeners, stored in
     * headerName, and sent as the market name in data requests.
     */
    private String curDate, Date_Separator = "/", OilIntMarket = "International", OilLocalMarket = "Local", curLblName, curGraphLbl;
    /**
     * Column-major: listData[row][i] is field row of entry i. International rows are 0 market, 1
     * min, 2 change, 3 time in milliseconds as text, 4 month label and 5 type. Local rows are 0
     * market, 1 min, 2 max, 3 change and 4 time.
     */
    private String[][] listData;
    private int cur_show_type = SHOW_NORMAL;

    /**
     * Field names passed to the request calls. The save and archive methods read the returned
     * arrays in this same order; for example, index 4 is the time for both markets.
     */
    private String[] oilIntJHeaders = { "Market", "Type", "Min", "CHG", "Time", "Month" },
            oilLoaclJHeaders = { "Market", "Min", "Max", "CHG", "Time", "AVG" };
    /**
     * Selects the market that the request, save and list code work on. It is set from tab text and
     * set back to OilIntMarket after deleteDBDataOver5Year.
     */
    private String headerName = OilIntMarket;
    /**
     * Pixel height given to the chart view inside rlGraphContainer.
     */
    private int graph_h;
    private boolean isGraphShowing = false;
    /**
     * Y-axis caption chosen when a list entry is tapped. When non-empty it replaces the caption
     * built in ShowSingleLineGraph, and it keeps its value until the next entry tap changes it.
     */
    private String forceCaption = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // checkLanguage must run before load because every label lookup uses langIndex. The
        // handler must exist before load starts the first worker thread.
        checkLanguage();
        mh = new myHandler();
        myPhone = new MyPhoneCall(this);
        loadFullScreen();
        load();
    }

    private void checkLanguage() {
        SharedPreferences spfSetting = getSharedPreferences(
                Setting.spfName, MODE_PRIVATE);
        int langCode = spfSetting.getInt(Setting.spfLanguage, 0);
        // Any stored code other than 0, such as 2, is treated as index 1.
        if (langCode == 0) {
            langIndex = 0;
        } else {
            langIndex = 1;
        }
    }

    /**
     * Inflates the layout and wires the back and pull-to-refresh actions. The "Oil" text set here
     * is replaced later by loadBottomBar with the localized menu name.
     */
    private void loadFullScreen() {
        setContentView(R.layout.show_foreign_exgchg);
        setUpGraphMenu();
        ((TextView) findViewById(R.id.categoryName)).setText("Oil");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reuses the refresh button's handler, so both paths reset the
                // mode and start a TYPE_REFRESH_LIST worker. The spinner stops when myHandler
                // receives that message.
                btnRefresh.performClick();
            }
        });
    }

    /**
     * Builds curDate as day/month/two-digit year with no zero padding. For example, day 5 with
     * Calendar month 2 gives "5/3/" followed by the last two year digits, while mMonth stays
     * 0-based for the date picker.
     */
    private void getCurDate() {
        // Get Current Date
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        String yr = Integer.toString(mYear);
        // Keeps the last two digits of the four-digit year.
        yr = yr.substring(2, yr.length());
        curDate = Integer.toString(mDay) + Date_Separator
                + Integer.toString(mMonth + 1) + Date_Separator + yr;
    }

    private void load() {
        // The font is loaded first because loadBottomBtns, the labels and the dialogs all apply
        // it.
        zawgyi_font = myFont.getZawgyiTypeface(this);
        // The shared static helper and preferences are created only when no other screen has
        // created them yet. Every later step and each worker thread read them.
        if (ETmRegister.efc == null) {
            ETmRegister.efc = new ETmFileController(this);
        }

        // Load spfCheck
        if (ETrade.spfCheck == null) {
            ETrade.spfCheck = getSharedPreferences(ETrade.spfCheckName, MODE_PRIVATE);
        }
        // Load ETmRegister.spfApp
        if (ETrade.spfApp == null) {
            ETrade.spfApp = getSharedPreferences(ETmRegister.SPF_REGISTER_NAME, MODE_PRIVATE);
        }

        // Chart height is the second value from getMeasureWH divided by 2.5 and truncated by the
        // int cast; for example, 1001 gives 400.
        graph_h = ETmRegister.efc.getMeasureWH(this)[1];
        graph_h = (int) (graph_h / 2.5);

        // The database handle must be set before the five-year cleanup, which also creates any
        // missing table so that later reads find it.
        dbcontrol = ETmRegister.efc.getDBControl(this);
        deleteDBDataOver5Year();
        // getCurDate must run before loadDialog, which starts the date picker at mYear, mMonth and
        // mDay.
        getCurDate();
        loadTitles();
        loadBottomBar();
        // rlGraph is assigned only inside loadBottomBar, so this call must stay after it.
        rlGraph.setVisibility(View.GONE);
        loadDialog();
        // loadLists starts the first worker. When its message arrives, the list building needs
        // scVTable, btnDatePicker and the graph views already looked up.
        loadLists();
        hideGraphLayout();
    }

    private void loadBottomBar() {
        loadBottomBtns();
        loadBottomTxetVs();

        rlGraph = (RelativeLayout) findViewById(R.id.FExChgRlGraph);
        rlGraphContainer = (RelativeLayout) findViewById(R.id.FExChgRlGraphContainer);
        rlGraphLabel = (RelativeLayout) findViewById(R.id.FExChgRlGraphLabel);
        tblGraphLabels = (TableLayout) findViewById(R.id.FExChgTblGraphLbls);

        ((FancyButton) findViewById(R.id.search)).setText(getResources().getStringArray(R.array.ArchiveLabels)[langIndex]);

        // Index 3 of the main menu array is used as this category's title.
        int categoryArrayId = langIndex == 0 ? R.array.MainMenu_Mm : R.array.MainMenu_Eng;
        ((TextView) findViewById(R.id.categoryName)).setText(getResources().getStringArray(categoryArrayId)[3]);
    }

    private void loadBottomBtns() {
        btnRefresh = (Button) findViewById(R.id.FExChgBtnGraph);
        btnRefresh.setText(getResources().getStringArray(
                R.array.RefreshLabels)[langIndex]);
        btnRefresh.setTypeface(zawgyi_font);
        // Refresh closes an open graph, returns to the latest-day list and reloads the current
        // tab.
        btnRefresh.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rlGraph != null
                        && isGraphShowing
                        && btnHideGraph != null) {
                    rlGraph.setVisibility(View.GONE);
                    btnHideGraph.setVisibility(View.INVISIBLE);
                    hideGraphLayout();
                }
                cur_show_type = SHOW_NORMAL;
                threadType = TYPE_REFRESH_LIST;
                start_wait_screen();
                new Thread(ShowOil.this).start();
            }
        });
        btnDatePicker = (FancyButton) findViewById(R.id.FExChgBtnCalendar);

        // The calendar button starts with today's date as "dd MMM yyyy". setDataToList later
        // replaces it with the date of the rows shown.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
        btnDatePicker.setText(simpleDateFormat.format(calendar.getTime()));
        btnDatePicker.setCustomTextFont(Utils.getCustomFontPath());

        // The search button only opens the date dialog; the archive load starts from the dialog's
        // set button.
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dialogDate.show();
            }
        });




        btnHideGraph = (Button) findViewById(R.id.FExChgBtnCloseG);
        btnHideGraph.setTypeface(zawgyi_font);
        btnHideGraph.setVisibility(View.INVISIBLE);
        // hideGraphLayout also puts the period menu highlight back on its first button.
        btnHideGraph.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlGraph.setVisibility(View.GONE);
                btnHideGraph.setVisibility(View.INVISIBLE);
                hideGraphLayout();
            }
        });
    }

    private void loadBottomTxetVs() {
        lblHigh = (TextView) findViewById(R.id.GraphLblHigh);
        lblLow = (TextView) findViewById(R.id.GraphLblLow);
        lblY1 = (TextView) findViewById(R.id.FExChgLblY1);
        lblDesc = (TextView) findViewById(R.id.FExChgLblDesc);
        lblHigh.setTypeface(zawgyi_font);
        lblLow.setTypeface(zawgyi_font);
        lblY1.setTypeface(zawgyi_font);
        lblDesc.setTypeface(zawgyi_font);

        // The six graph period labels; a label's array position is the value stored in
        // curGraphIndex.
        graphType = new MyTextView[6];
        graphType[0] = (MyTextView) findViewById(R.id.FExChgLbl1Day);
        graphType[1] = (MyTextView) findViewById(R.id.FExChgLbl1M);
        graphType[2] = (MyTextView) findViewById(R.id.FExChgLbl2M);
        graphType[3] = (MyTextView) findViewById(R.id.FExChgLbl6M);
        graphType[4] = (MyTextView) findViewById(R.id.FExChgLbl1Y);
        graphType[5] = (MyTextView) findViewById(R.id.FExChgLbl5Y);

        int l = graphType.length;
        for (int i = 0; i < l; i++) {
            // The first label starts highlighted, which matches curGraphIndex's default of 0.
            if (i == 0) {
                graphType[i].setBackgroundColor(0x90FFFFFF);
                graphType[i].setTextAppearance(this,
                        R.style.MyTextStyleBlackNoShadow);
            }
            graphType[i].setPosition(i);
            graphType[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap highlights the label, stores its position as the period and reloads
                    // graph data for the current curLblName.
                    selectGraphicType((MyTextView) v);
                    curGraphIndex = ((MyTextView) v).getPosition();
                    requestWithTimeInterval();
                }
            });
        }
    }

    private void loadTitles() {
        tblrowMainTitle = (TableRow) findViewById(R.id.FExChgHScVLl);
        setTitleData();
    }

    private void loadLists() {
        // scVTable is looked up before the worker starts because setDataToList clears and fills it
        // when the first message arrives.
        scVTable = (ScrollView) findViewById(R.id.FExChgScVlist);
        threadType = TYPE_FIRST_LOAD;
        start_wait_screen();
        new Thread(this).start();
    }

    /**
     * Builds the date dialog once and reuses it for every archive request. The search button shows
     * it; cancel, or the handler after a TYPE_ARCHIVE result, dismisses it.
     */
    private void loadDialog() {
        dialogDate = new Dialog(this);
        dialogDate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDate.setContentView(R.layout.custom_date_choose);

        TextView dialogLbl = (TextView) dialogDate
                .findViewById(R.id.CustomDateLblTitle);
        dialogLbl.setText(myFont.changeText(getResources().getStringArray(
                R.array.DateChoiceLbl)[langIndex]));
        dialogLbl.setTypeface(zawgyi_font);

        loadDialogBtns();
        datePicker = (DatePicker) dialogDate
                .findViewById(R.id.CustomDateDPicker);
        // The picker opens on the date from getCurDate. The listener keeps mYear, mMonth and mDay
        // in step with it, although the archive requests read the picker directly.
        datePicker.init(mYear, mMonth, mDay,
                new DatePicker.OnDateChangedListener() {

                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                        mYear = year;
                        mMonth = monthOfYear;
                        mDay = dayOfMonth;
                    }
                });

        datePicker.setBackgroundResource(R.drawable.gradient_style);
    }

    private void loadDialogBtns() {
        btnDialogSet = (Button) dialogDate.findViewById(R.id.CustomDateBtn1);
        btnDialogCancel = (Button) dialogDate
                .findViewById(R.id.CustomDateBtn2);
        btnDialogSet.setText(myFont.changeText(getResources().getStringArray(
                R.array.DialogSetLabels)[langIndex]));
        btnDialogCancel.setText(myFont.changeText(getResources()
                .getStringArray(R.array.DialogCancelLabels)[langIndex]));
        btnDialogSet.setTypeface(zawgyi_font);
        btnDialogCancel.setTypeface(zawgyi_font);

        // Labels the calendar button with the chosen date, switches to archive mode, closes any
        // graph and starts a TYPE_ARCHIVE worker. The dialog stays open until the handler
        // dismisses it.
        btnDialogSet.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The calendar starts from now and only day, month and year are replaced, so it
                // keeps the current time of day; it is used only for the button text.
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
                new Thread(ShowOil.this).start();
            }
        });
        btnDialogCancel.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                dialogDate.dismiss();

            }
        });
    }

    /**
     * Builds both the tab bar and a parallel row of title views from R.array.Oil_Tab. Either one
     * switches the list by setting headerName, list_type and normal mode, then calling
     * showSelectData.
     */
    private void setTitleData() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting the tab already shown does nothing, because list_type already equals
                // its position.
                if (list_type != tab.getPosition()) {
                    if (isGraphShowing)
                        hideGraphLayout();
                    String tabName = tab.getText().toString();

                    // Only text equal to OilIntMarket selects the international layout; any other
                    // tab text selects the local one.
                    if (tabName.equals(OilIntMarket)) {
                        headerName = OilIntMarket;
                    } else {
                        headerName = OilLocalMarket;
                    }

                    list_type = tab.getPosition();
                    cur_show_type = SHOW_NORMAL;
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

        // Clearing first stops a repeat call from duplicating the title views; the tabs are not
        // cleared.
        tblrowMainTitle.removeAllViews();
        String[] names = getResources().getStringArray(R.array.Oil_Tab);
        int l = names.length;
        mainTitles = new MyTextView[l];
        for (int i = 0; i < l; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(names[i]));

            mainTitles[i] = new MyTextView(this);
            mainTitles[i].setText(names[i]);
            mainTitles[i].setPadding(10, 15, 10, 15);
            mainTitles[i].setGravity(Gravity.CENTER);
            mainTitles[i].setTextAppearance(this, R.style.MyTextStyleBlack);
            mainTitles[i].setPosition(i);
            // The last title gets weight 1 so it fills the rest of the row.
            if (i == l - 1) {
                mainTitles[i].setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 1));
            }
            mainTitles[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (rlGraph != null
                            && isGraphShowing
                            && btnHideGraph != null) {
                        rlGraph.setVisibility(View.GONE);
                        btnHideGraph.setVisibility(View.GONE);
                        hideGraphLayout();
                    }

                    String tabName = ((MyTextView) v).getText().toString();

                    if (tabName.equals(OilIntMarket)) {
                        headerName = OilIntMarket;
                    } else {
                        headerName = OilLocalMarket;
                    }
                    selectTitle((MyTextView) v);
                    list_type = ((MyTextView) v).getPosition();
                    cur_show_type = SHOW_NORMAL;
                    showSelectData(((MyTextView) v).getPosition());
                }
            });
            // The first title starts selected, which matches list_type's default of 0.
            if (i == 0) {
                selectItem(mainTitles[i]);
            }
            tblrowMainTitle.addView(mainTitles[i]);
        }
    }

    private void selectItem(MyTextView myV) {
        myV.setBackgroundColor(0xFF92278F);
        myV.setTextAppearance(this, R.style.MyTextStyle);
    }

    private void selectTitle(MyTextView myV) {
        deselectAllTitle();
        selectItem(myV);
    }

    private void deselectAllTitle() {
        int l = mainTitles.length;
        for (int i = 0; i < l; i++) {
            mainTitles[i].setBackgroundColor(0xFFFFFFFF);
            mainTitles[i].setTextAppearance(this, R.style.MyTextStyleBlack);
        }
    }

    private void showSelectData(int position) {
        list_type = position;
        threadType = TYPE_TAB_BY_TAB_LIST;
        start_wait_screen();
        ((RecyclerView) findViewById(R.id.recyclerView)).setAdapter(null);
        new Thread(this).start();
    }

    private void selectGraphicType(MyTextView gt) {
        deselectAllGraphicType();
        // The selected label gets a semi-transparent white background; deselectAllGraphicType
        // gives every label a fully transparent one.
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
     * Gives every period label wrap-content size in its table row. It is called before each graph
     * opened from a table row.
     */
    private void setLayoutForGraphType() {
        int l = graphType.length;
        for (int i = 0; i < l; i++) {
            graphType[i].setLayoutParams(new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Runs on the UI thread when a list message arrives. In normal mode it reloads listData from
     * the newest stored day of tableName; in archive mode it uses the listData left by
     * requestArchiveData. In either mode a null or empty result sends TYPE_NO_DATA and leaves
     * scVTable empty.
     */
    private void setDataToList(String tableName) {
        scVTable.removeAllViews();

        if (cur_show_type == SHOW_NORMAL) {
            if (!retrieveOilData(tableName)) {
                mh.sendEmptyMessage(TYPE_NO_DATA);
                return;
            }
        } else {
            if (listData == null) {
                mh.sendEmptyMessage(TYPE_NO_DATA);
                return;
            }
        }

        if (list_type == 0) {
            // In the international layout row 3 holds the time in milliseconds. The first entry's
            // time becomes the date on the calendar button, as "dd MMM yy".
            curDate = ETmRegister.efc.getDateAsCustomFormat(Long.parseLong(listData[3][0]), "dd MMM yy", false);
            btnDatePicker.setText("" + curDate);

            // Row taps open a graph only in normal mode. The period resets to one day, and the
            // graph unit is USD when the row's type (row 5) equals MATCH_HEADER_UP_TYPE, otherwise
            // MYR. The header set lists the two type values, then one header row for each type.
            tblList = new MyTableLayout(this, new ButtonArrayOnClickListener() {

                @Override
                public void onButtonArrayItemClick(int ViewType, int position,
                                                   int parentPosition) {
                    if (ViewType == ButtonArrayOnClickListener.TYPE_TABLEROW) {
                        if (cur_show_type == SHOW_NORMAL) {
                            curGraphIndex = 0;
                            curLblName = listData[MARKET][position];

                            if (listData[5][position].equals(MATCH_HEADER_UP_TYPE)) {
                                curGraphLbl = "USD";
                            } else {
                                curGraphLbl = "MYR";
                            }

                            setLayoutForGraphType();
                            selectGraphicType(graphType[0]);
                            requestWithTimeInterval();
                        }
                    }
                }
            }, listData, new String[][] {
                        new String[]{
                                MATCH_HEADER_UP_TYPE, MATCH_HEADER_TYPE
                        }, new String[] {
                        curDate, getResources().getString(R.string.CommoYUS),
                    getResources().getString(R.string.HChg),
                    getResources().getString(R.string.HTime),
                    getResources().getString(R.string.HMonth) },
                    new String[] {
                        curDate, getResources().getString(R.string.CommoOilMyr),
                    getResources().getString(R.string.HChg),
                    getResources().getString(R.string.HTime),
                    getResources().getString(R.string.HMonth) }
            });

            setUpWithRecyclerView();
        } else {
            // The local layout keeps the time in row TIME, which is 4.
            curDate = ETmRegister.efc.getDateAsCustomFormat(Long.parseLong(listData[TIME][0]), "dd MMM yy", false);
            btnDatePicker.setText("" + curDate);

            tblList = new MyTableLayout(this, listData,
                    new ButtonArrayOnClickListener() {

                        @Override
                        public void onButtonArrayItemClick(int ViewType,
                                                           int position, int parentPosition) {
                            if (ViewType == ButtonArrayOnClickListener.TYPE_TABLEROW) {
                                if (cur_show_type == SHOW_NORMAL) {
                                    curGraphIndex = 0;
                                    curLblName = listData[MARKET][position];
                                    // Local rows always graph in Ks.
                                    curGraphLbl = "Ks";

                                    setLayoutForGraphType();
                                    selectGraphicType(graphType[0]);
                                    requestWithTimeInterval();
                                }
                            }
                        }
                    }, new String[][] {
                    new String[0],
                    new String[] {
                        curDate, getResources().getString(R.string.HMin),
                        getResources().getString(R.string.HMax),
                        getResources().getString(R.string.HChg),
                        getResources().getString(R.string.HTime) },
                    new String[] { getResources().getString(R.string.CommoM) },
                    new String[] { "1" } });
            setUpWithRecyclerView();
        }
    }

    /**
     * The recycler fragment and the table both show listData. The table goes into scVTable, which
     * setDataToList has just emptied.
     */
    private void setUpWithRecyclerView() {
        showRecyclerFragment();
        scVTable.addView(tblList.getNormal5ColsTable());
    }

    /**
     * Creates a new fragment on each call, passing the current listData, a view type chosen from
     * headerName, the normal-mode flag, and 100 for the local market or -1 otherwise. The fragment
     * is added the first time and replaced with a fade afterwards.
     */
    private void showRecyclerFragment() {
        RecyclerFragment recyclerFragment = new RecyclerFragment().instantiate(listData,
                headerName.equalsIgnoreCase(OilIntMarket) ? ReportTimelyHeaderAdapter.VIEW_TYPE.OIL : ReportTimelyHeaderAdapter.VIEW_TYPE.OIL_LOCAL, new ReportTimelyHeaderAdapter.OnEntryClickListener() {
            @Override
            public void onEntryClicked(int position) {
                // Taps are ignored in archive mode and while a graph is open. The caption depends
                // on the market name: an international entry starting with "RBD" gets "Price
                // (USD)", one starting with "CPO" gets "Price (MYR)", and every other entry,
                // including every local one, gets "Price (Ks)".
                if (cur_show_type == SHOW_NORMAL && !isGraphShowing) {
                    curGraphIndex = 0;
                    curGraphLbl = "Ks";
                    curLblName = listData[MARKET][position];

                    setLayoutForGraphType();
                    selectGraphicType(graphType[0]);

                    String tag = listData[MARKET][position];
                    if (headerName.equals(OilIntMarket)) {
                        if (tag.startsWith("RBD")) {
                            forceCaption = "Price (USD)";
                        } else if (tag.startsWith("CPO")) {
                            forceCaption = "Price (MYR)";
                        } else {
                            forceCaption = "Price (Ks)";
                        }
                    } else {
                        forceCaption = "Price (Ks)";
                    }

                    ((TextView) findViewById(R.id.graphCategory)).setText(listData[MARKET][position]);
                    requestWithTimeInterval();
                }
            }
        }, cur_show_type == SHOW_NORMAL, headerName.equalsIgnoreCase(OilLocalMarket) ? 100 : -1);

        if (getSupportFragmentManager().findFragmentById(R.id.recyclerFragment) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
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
     * Runs on the worker thread before every task, and asks the server only while the stored
     * version-check flag is false. A non-empty link means an update: ALLOW "0" stops the task, any
     * other value lets it continue, and in both cases TYPE_VERSION_NOT_OK shows the dialog. An
     * empty link sets the flag so later calls skip the request. A null or empty result leaves
     * isContinue true.
     */
    private void checkVersion() {
        // Reset on each call so that a previous block does not carry over.
        isContinue = true;
        if (!ETrade.spfApp.getBoolean(
                ETmRegister.SPF_VERSION_CHECK, false)) {
            // Version check with server
            vStatus = ETmRegister.efc.checkVersion(this);
            if (vStatus != null && vStatus[0].length > 0) {
                if (!vStatus[ETmRegister.LINK][0].equals("")) {
                    if (vStatus[ETmRegister.ALLOW][0].equals("0")) {
                        isContinue = false;
                    } else {
                        isContinue = true;
                    }
                    mh.sendEmptyMessage(TYPE_VERSION_NOT_OK);
                } else {
                    ETmRegister.efc.setVersionCheck(
                            ETrade.spfApp, true);
                }
            }
        }
    }

    /**
     * Reads the vStatus left by checkVersion. When the update is required, Update opens the
     * download page and Exit closes the activity. When it is optional, Update first closes the
     * dialog, and Cancel only closes it.
     */
    private void showVersionMsg() {
        final Dialog vDialog;
        Button btnCExit, btnUpdate;

        if (vStatus[ETmRegister.ALLOW][0].equals("0")) {
            // Update is required: cancel exits
            String btnCExitLbl = "Exit";
            vDialog = ETmRegister.efc.versionDialog(this, getResources()
                    .getStringArray(R.array.VersionInactive)[langIndex],
                    "Update", btnCExitLbl, zawgyi_font);
            vDialog.show();
            btnUpdate = (Button) vDialog.findViewById(R.id.ErrMsgBtnUpdate);
            btnUpdate.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ETmRegister.efc.goDownloadPg(ShowOil.this,
                            vStatus[ETmRegister.LINK][0]);
                }
            });
            btnCExit = (Button) vDialog
                    .findViewById(R.id.ErrMsgBtnCancelExit);
            btnCExit.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    vDialog.dismiss();
                    finish();
                }
            });
        } else {
            // Update is optional: cancel only closes the dialog
            String btnCExitLbl = "Cancel";
            vDialog = ETmRegister.efc.versionDialog(this, getResources()
                            .getStringArray(R.array.VersionInactive)[langIndex],
                    "Update", btnCExitLbl, zawgyi_font);
            vDialog.show();

            btnUpdate = (Button) vDialog.findViewById(R.id.ErrMsgBtnUpdate);
            btnUpdate.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    vDialog.dismiss();
                    ETmRegister.efc.goDownloadPg(ShowOil.this,
                            vStatus[ETmRegister.LINK][0]);
                }
            });
            btnCExit = (Button) vDialog
                    .findViewById(R.id.ErrMsgBtnCancelExit);
            btnCExit.setOnClickListener(new Button.OnClickListener() {

                @Override
                public void onClick(View v) {
                    vDialog.dismiss();

                }
            });
        }
    }

    private void checkMember() {
        // The result replaces status, which both the permission checks and showErrMsg read.
        status = ETmRegister.efc.checkUserValidation(this, 3);
    }

    /**
     * Uses the cached permission: when it is already CHECKED, the method returns TYPE_USER_OK
     * without a request. Otherwise a null result gives TYPE_ERROR, a numeric status[0][0] caches
     * CHECKED and gives TYPE_USER_OK, and any other value gives TYPE_NO_PERMISSION. The callers in
     * run() stop only on TYPE_NO_PERMISSION.
     */
    private int reCheckMember() {
        int statusType;

        if (ETmRegister.efc.isCheckPermission(ETrade.spfCheck, checkName) == ETrade.UNCHECKED) {
            checkMember();
            if (status == null) {
                statusType = TYPE_ERROR;
            } else {
                // Assumed until the parse succeeds; a NumberFormatException leaves it in place.
                statusType = TYPE_NO_PERMISSION;
                try {
                    Integer.parseInt(status[0][0]);
                    ETmRegister.efc.setCheckPremission(ETrade.spfCheck, checkName, ETrade.CHECKED);
                    statusType = TYPE_USER_OK;
                } catch (NumberFormatException e) {
                }
            }
        } else {
            statusType = TYPE_USER_OK;
        }

        return statusType;
    }

    /**
     * status holds the message in both languages: row 0 is used when langIndex is 1, and row 1
     * otherwise.
     */
    private void showErrMsg() {
        String errText;

        if (langIndex == 1) {
            errText = status[0][0];
        } else {
            errText = status[1][0];
        }
        final Dialog dialog = ETmRegister.efc.errMsgDialog(this, errText, zawgyi_font);
        dialog.show();
    }

    /**
     * Ensures the market's table exists, then asks for rows newer than those stored. With no
     * stored latest day it asks from today with interval "24H". Otherwise it asks from one day
     * before the newest stored time, to the minute, with an empty interval, so the last day is
     * fetched again and the save step compares the overlap with the stored rows.
     */
    private void requestOilData(String tableName) {
        if (headerName.equals(OilIntMarket)) {
            checkOilIntDBAndCreate(tableName);
            if (!retrieveOilData(tableName)) {
                // Retrieve data that are less than 1 day.
                String requestTime = ETmRegister.efc.getDateAsCustomFormat(
                        System.currentTimeMillis(),
                        "yyyy"
                                + ETrade.Date_Separator_Req
                                + "MM"
                                + ETrade.Date_Separator_Req
                                + "dd", false)
                        + ETrade.Date_Separator_Req + "0,0";
                requestByTimeInt(OilIntMarket, requestTime, tableName, "24H");
            } else {
                // Retrieve some data & will get less than 1 day data.
                long maxTime = dbcontrol.getMaxTimeInTable(tableName);
                maxTime = ETmRegister.efc.moveBackDay(maxTime, 1);
                String requestTime = ETmRegister.efc.getDateAsCustomFormat(
                        maxTime,
                        "yyyy" + ETrade.Date_Separator_Req + "MM"
                                + ETrade.Date_Separator_Req + "dd"
                                + ETrade.Date_Separator_Req + "HH"
                                + ETrade.Date_Separator_Req + "mm", false);
                requestByTimeInt(OilIntMarket, requestTime, tableName, "");
            }
        } else {
            // Same flow for the local market, with its own table layout and headers.
            checkOilLocalDBAndCreate(tableName);
            if (!retrieveOilData(tableName)) {
                // Retrieve data that are less than 1 day.
                String requestTime = ETmRegister.efc.getDateAsCustomFormat(
                        System.currentTimeMillis(),
                        "yyyy"
                                + ETrade.Date_Separator_Req
                                + "MM"
                                + ETrade.Date_Separator_Req
                                + "dd", false)
                        + ETrade.Date_Separator_Req + "0,0";
                requestByTimeLocal(OilLocalMarket, requestTime, tableName,
                        "24H");
            } else {
                // Retrieve some data & will get less than 1 day data.
                long maxTime = dbcontrol.getMaxTimeInTable(tableName);
                maxTime = ETmRegister.efc.moveBackDay(maxTime, 1);
                String requestTime = ETmRegister.efc.getDateAsCustomFormat(
                        maxTime,
                        "yyyy" + ETrade.Date_Separator_Req + "MM"
                                + ETrade.Date_Separator_Req + "dd"
                                + ETrade.Date_Separator_Req + "HH"
                                + ETrade.Date_Separator_Req + "mm", false);
                requestByTimeLocal(OilLocalMarket, requestTime, tableName, "");
            }
        }
    }

    /**
     * Picks the archive loader by tab. Both loaders leave listData set, or null, for
     * setDataToList.
     */
    private void requestArchiveData(String tableName) {
        if (list_type == 0) {
            requestIntArchive(tableName);
        } else {
            requestLocalArchive(tableName);
        }
    }

    /**
     * The stored table answers only when the chosen day starts strictly after the start of the
     * oldest stored day and the table has rows (firstTime at least 1). For example, if the oldest
     * row is on day D, choosing D goes to the server with "old", "24H" and 23:59 of that day,
     * while choosing D+1 reads rows from 00:00 to 23:59 of D+1 from the table.
     */
    private void requestIntArchive(String tableName) {
        long firstTime = dbcontrol.getMinTimeInTable(tableName);
        // Picker months are 0-based, so 1 is added; for example, 2 becomes "3".
        String[] chooseDate = { datePicker.getYear() + "",
                (datePicker.getMonth() + 1) + "", datePicker.getDayOfMonth() + "" };

        long dbOldestLong, chooseDateLong;
        dbOldestLong = ETmRegister.efc.getDate_StartTime(firstTime);
        chooseDateLong = ETmRegister.efc.getDateTimeInMilliSec(new String[] {
                chooseDate[0], chooseDate[1], chooseDate[2], "0", "0" });

        if (chooseDateLong > dbOldestLong && firstTime >= 1) {
            long maxTime = ETmRegister.efc.getDateTimeInMilliSec(new String[] {
                    chooseDate[0], chooseDate[1], chooseDate[2], "23", "59" });
            long minTime = ETmRegister.efc.getDateTimeInMilliSec(new String[] {
                    chooseDate[0], chooseDate[1], chooseDate[2], "0", "0" });
            String[][] data = dbcontrol.get5ColsMarkRemarkWithDateChoice(
                    tableName, maxTime, minTime);

            // Stored rows go through insertOilIntDBDataToList, which decrypts them, and server
            // rows go through insertOilIntArchiveToList, which orders them and converts the time.
            if (data != null && data[0].length > 0) {
                insertOilIntDBDataToList(data);
            } else {
                listData = null;
            }
        } else {
            String requestTime = chooseDate[0] + ETrade.Date_Separator_Req
                    + chooseDate[1] + ETrade.Date_Separator_Req
                    + chooseDate[2] + ETrade.Date_Separator_Req + "23"
                    + ETrade.Date_Separator_Req + "59";
            String[][] data = ETmRegister.efc.requestDataWithParamValues(this,
                    METHOD_SOAPACTION_POSTFIX, requestTime, headerName, "old",
                    "24H", oilIntJHeaders);
            if (data != null && data[0].length > 0) {
                insertOilIntArchiveToList(data);
            } else {
                listData = null;
            }
        }
    }

    /**
     * Same decision as requestIntArchive, for the local table and the local header set.
     */
    private void requestLocalArchive(String tableName) {
        long firstTime = dbcontrol.getMinTimeInTable(tableName);
        String[] chooseDate = { datePicker.getYear() + "",
                (datePicker.getMonth() + 1) + "", datePicker.getDayOfMonth() + "" };

        long dbOldestLong, chooseDateLong;
        dbOldestLong = ETmRegister.efc.getDate_StartTime(firstTime);
        chooseDateLong = ETmRegister.efc.getDateTimeInMilliSec(new String[] {
                chooseDate[0], chooseDate[1], chooseDate[2], "0", "0" });

        if (chooseDateLong > dbOldestLong && firstTime >= 1) {
            long maxTime = ETmRegister.efc.getDateTimeInMilliSec(new String[] {
                    chooseDate[0], chooseDate[1], chooseDate[2], "23", "59" });
            long minTime = ETmRegister.efc.getDateTimeInMilliSec(new String[] {
                    chooseDate[0], chooseDate[1], chooseDate[2], "0", "0" });
            String[][] data = dbcontrol.get5ColsMinMaxWithDateChoice(tableName,
                    maxTime, minTime);

            if (data != null && data[0].length > 0) {
                insertOilLocalDBDataToList(data);
            } else {
                listData = null;
            }
        } else {
            String requestTime = chooseDate[0] + ETrade.Date_Separator_Req
                    + chooseDate[1] + ETrade.Date_Separator_Req
                    + chooseDate[2] + ETrade.Date_Separator_Req + "23"
                    + ETrade.Date_Separator_Req + "59";
            String[][] data = ETmRegister.efc.requestDataWithParamValues(this,
                    METHOD_SOAPACTION_POSTFIX, requestTime, headerName, "old",
                    "24H", oilLoaclJHeaders);

            if (data != null && data[0].length > 0) {
                insertOilLocalArchiveToList(data);
            } else {
                listData = null;
            }
        }
    }

    /**
     * Builds the six-row international listData from a server reply without storing it.
     * orderByMType orders the rows by the type in column 1, following the two header strings. Each
     * time is turned into milliseconds, and each month value becomes a month name plus its second
     * part, joined by the request separator.
     */
    private void insertOilIntArchiveToList(String[][] tmpData) {
        int l = tmpData[0].length;

        String[][] orderedData = ETmRegister.efc.orderByMType(tmpData, 1, new String[]{
                MATCH_HEADER_UP_TYPE, MATCH_HEADER_TYPE
        });
        // Rows 3 and 4 start as l nulls and are filled in the loop. The other rows share the
        // arrays from orderedData.
        listData = new String[6][l];
        listData[MARKET] = orderedData[0];
        listData[1] = orderedData[2]; // Min
        listData[2] = orderedData[3]; // CHG
        listData[5] = orderedData[1]; // Type
        String[] tmp, sepTmp;

        for (int i = 0; i < l; i++) {
            // Time and month arrive as separator-joined parts. The time parts go to
            // getDateTimeInMilliSec, and the first month part is parsed as an integer for
            // getMonthName, so a non-numeric first part throws NumberFormatException.
            tmp = ETmRegister.efc.separateByDeli(orderedData[4][i],
                    ETrade.Date_Separator_Req);
            sepTmp = ETmRegister.efc.separateByDeli(orderedData[5][i],
                    ETrade.Date_Separator_Req);

            listData[3][i] = ETmRegister.efc.getDateTimeInMilliSec(tmp) + "";
            listData[4][i] = ETmRegister.efc.getMonthName(Integer
                    .parseInt(sepTmp[0]))
                    + ETrade.Date_Separator_Req + sepTmp[1];
        }
    }

    /**
     * The first four rows share the reply's arrays; only the time row is new, filled with
     * milliseconds as text. The reply's sixth field is not carried into listData.
     */
    private void insertOilLocalArchiveToList(String[][] tmpData) {
        String[] tmp;
        int l = tmpData[0].length;
        listData = new String[TotalCols][l];
        listData[MARKET] = tmpData[0];
        listData[MIN] = tmpData[1];
        listData[MAX] = tmpData[2];
        listData[CHG_RATE] = tmpData[3];

        for (int i = 0; i < l; i++) {
            tmp = ETmRegister.efc.separateByDeli(tmpData[4][i],
                    ETrade.Date_Separator_Req);
            listData[TIME][i] = ETmRegister.efc.getDateTimeInMilliSec(tmp) + "";
        }
    }

    /**
     * Starts a TYPE_WITH_INTERVAL worker, which downloads graph rows for curGraphIndex into the
     * current table. The handler then draws the graph from that table through showArchiveGraph.
     */
    private void requestWithTimeInterval() {
        start_wait_screen();
        threadType = TYPE_WITH_INTERVAL;
        new Thread(this).start();
    }

    /**
     * requestGraphData returns two arrays: index 0 is saved as new data and index 1 as old data,
     * each only when it has rows. getOilIntGraphType does the same for the international table.
     */
    private void getDataWithGraphType(String tableName) {
        if (list_type == 0) {
            getOilIntGraphType(tableName);
        } else {
            String[][][] data = ETmRegister.efc.requestGraphData(this, tableName,
                    METHOD_SOAPACTION_POSTFIX, oilLoaclJHeaders,
                    OilLocalMarket, curGraphIndex);
            if (data[0] != null && data[0][0].length > 0) {
                saveOilLocalData(data[0], tableName, ShowForeignExgchg.NEW_DATA);
            }
            if (data[1] != null && data[1][0].length > 0) {
                saveOilLocalData(data[1], tableName, ShowForeignExgchg.OLD_DATA);
            }
        }
    }

    private void getOilIntGraphType(String tableName) {
        String[][][] data = ETmRegister.efc.requestGraphData(this, tableName,
                METHOD_SOAPACTION_POSTFIX, oilIntJHeaders, OilIntMarket,
                curGraphIndex);
        if (data[0] != null && data[0][0].length > 0) {
            saveOilIntData(data[0], tableName, ShowForeignExgchg.NEW_DATA);
        }
        if (data[1] != null && data[1][0].length > 0) {
            saveOilIntData(data[1], tableName, ShowForeignExgchg.OLD_DATA);
        }
    }

    /**
     * The graph window ends at the end of today and reaches back by the helper interval for
     * curGraphIndex. The period label is highlighted again to match, then the graph is drawn for
     * curLblName.
     */
    private void showArchiveGraph() {
        long curTime = ETmRegister.efc.getDate_EndTime(System
                .currentTimeMillis());
        long minTime = ETmRegister.efc.getNeedOldestDate(curTime,
                ETmRegister.efc.getHelperInterval(curGraphIndex));
        selectGraphicType(graphType[curGraphIndex]);
        ShowSingleLineGraph(getTableName(list_type), curLblName, curTime,
                minTime, curGraphLbl);
    }

    /**
     * Saves the reply when it has rows. When the reply is empty and the table is still empty (max
     * time at most 1), it moves the request time back one day and calls itself, up to
     * ETrade.DATE_MOVE_BACK_MAX times; reaching that limit resets moveBackDay to 0. A null reply,
     * or an empty reply while the table has rows, ends the call with nothing saved.
     */
    private void requestByTimeInt(String reqtabName, String requestTime,
                                  String tableName, String interval) {
        String[][] tmpData = ETmRegister.efc.requestDataWithParamValues(this,
                METHOD_SOAPACTION_POSTFIX, requestTime, reqtabName,
                "new", interval, oilIntJHeaders);

        if (tmpData != null && tmpData[0].length > 0) {
            // Save Datas to DB
            saveOilIntData(tmpData, tableName, ShowForeignExgchg.NEW_DATA);
        } else if (dbcontrol.getMaxTimeInTable(tableName) <= 1
                && tmpData != null && tmpData[0].length < 1) {
            if (moveBackDay < ETrade.DATE_MOVE_BACK_MAX) {
                moveBackDay++;

                // Get Current Time
                String[] curTime = ETmRegister.efc.separateByDeli(requestTime,
                        ETrade.Date_Separator_Req);
                // This local curDate hides the field of the same name and holds milliseconds, not
                // display text.
                long curDate = ETmRegister.efc.getDateTimeInMilliSec(curTime);

                curDate = ETmRegister.efc.moveBackDay(curDate, 1);
                String movedDate = ETmRegister.efc.getDateAsCustomFormat(
                        curDate,
                        "yyyy" + ETrade.Date_Separator_Req + "MM"
                                + ETrade.Date_Separator_Req + "dd"
                                + ETrade.Date_Separator_Req + "HH"
                                + ETrade.Date_Separator_Req + "mm", false);
                requestByTimeInt(reqtabName, movedDate, tableName, interval);
            } else {
                moveBackDay = 0;
            }
        }
    }

    /**
     * Same empty-table retry as requestByTimeInt, for the local market and its table layout.
     */
    private void requestByTimeLocal(String reqtabName, String requestTime,
                                    String tableName, String interval) {
        String[][] tmpData = ETmRegister.efc.requestDataWithParamValues(this,
                METHOD_SOAPACTION_POSTFIX, requestTime, reqtabName,
                "new", interval, oilLoaclJHeaders);

        if (tmpData != null && tmpData[0].length > 0) {
            // Save Datas to DB
            saveOilLocalData(tmpData, tableName, ShowForeignExgchg.NEW_DATA);
        } else if (dbcontrol.getMaxTimeInTable(tableName) <= 1
                && tmpData != null && tmpData[0].length < 1) {
            if (moveBackDay < ETrade.DATE_MOVE_BACK_MAX) {
                moveBackDay++;

                // Get Current Time
                String[] curTime = ETmRegister.efc.separateByDeli(requestTime,
                        ETrade.Date_Separator_Req);
                long curDate = ETmRegister.efc.getDateTimeInMilliSec(curTime);

                curDate = ETmRegister.efc.moveBackDay(curDate, 1);
                String movedDate = ETmRegister.efc.getDateAsCustomFormat(
                        curDate,
                        "yyyy" + ETrade.Date_Separator_Req + "MM"
                                + ETrade.Date_Separator_Req + "dd"
                                + ETrade.Date_Separator_Req + "HH"
                                + ETrade.Date_Separator_Req + "mm", false);
                requestByTimeLocal(reqtabName, movedDate, tableName, interval);
            } else {
                moveBackDay = 0;
            }
        }
    }

    /**
     * The local table uses the min/max layout and is created only when missing.
     */
    private void checkOilLocalDBAndCreate(String tableName) {
        // Check DB Table already exist or NOT
        boolean isExist = dbcontrol.isExistTable(tableName);

        if (!isExist) {
            // Create if DB Table already NOT exist
            dbcontrol.create5ColsMinMaxTable(tableName);
        }
    }

    /**
     * The international table uses the mark/remark layout and is created only when missing.
     */
    private void checkOilIntDBAndCreate(String tableName) {
        // Check DB Table already exist or NOT
        boolean isExist = dbcontrol.isExistTable(tableName);

        if (!isExist) {
            // Create if DB Table already NOT exist
            dbcontrol.create5ColsMarkRemarkTable(tableName);
        }
    }

    /**
     * Writes a server reply into the local table, with times first turned into milliseconds. For
     * new data the boundary time is the newest stored time passed through delete1DayData; for old
     * data it is the oldest stored time. Stored rows at that time are decrypted, put into the
     * reply's column order and passed with the reply to reduceDuplicateData, matching on column 4;
     * the result replaces the reply. Min, max, change and average are encrypted, then each row is
     * inserted as average, name, min, max, change, time.
     */
    private void saveOilLocalData(String[][] jsonData, String tableName,
                                  int dataType) {
        jsonData[4] = ETmRegister.efc.convertToMillisec(jsonData[4],
                ETrade.Date_Separator_Req);
        long matchTime = 0;
        if (dataType == ShowForeignExgchg.NEW_DATA) {
            matchTime = dbcontrol.getMaxTimeInTable(tableName);
            matchTime = ETmRegister.efc
                    .delete1DayData(this, tableName, matchTime);
        } else {
            matchTime = dbcontrol.getMinTimeInTable(tableName);
        }

        String[][] dbData = dbcontrol.get5ColsMinMaxWithTime(tableName, matchTime);
        if (dbData != null && dbData[0].length > 0) {
            dbData[0] = ETmRegister.efc.decryptData(dbData[0], getResources()
                    .getString(R.string.pswdS));
            dbData[2] = ETmRegister.efc.decryptData(dbData[2], getResources()
                    .getString(R.string.pswdS));
            dbData[3] = ETmRegister.efc.decryptData(dbData[3], getResources()
                    .getString(R.string.pswdS));
            dbData[4] = ETmRegister.efc.decryptData(dbData[4], getResources()
                    .getString(R.string.pswdS));
            jsonData = ETmRegister.efc.reduceDuplicateData(new String[][] {
                            dbData[1], // LName
                            dbData[2], // Min
                            dbData[3], // Max
                            dbData[4], // chg
                            dbData[5], // Time
                            dbData[0] // AVG
                    }, 4, jsonData, 4,
                    matchTime);
        }

        int l = jsonData[0].length;
        jsonData[1] = ETmRegister.efc.encryptData(jsonData[1], getResources()
                .getString(R.string.pswdS));
        jsonData[2] = ETmRegister.efc.encryptData(jsonData[2], getResources()
                .getString(R.string.pswdS));
        jsonData[3] = ETmRegister.efc.encryptData(jsonData[3], getResources()
                .getString(R.string.pswdS));
        jsonData[5] = ETmRegister.efc.encryptData(jsonData[5], getResources()
                .getString(R.string.pswdS));

        for (int i = 0; i < l; i++) {
            dbcontrol.insert5ColsMinMaxTable(tableName, new String[] {
                    jsonData[5][i], jsonData[0][i], jsonData[1][i],
                    jsonData[2][i], jsonData[3][i], jsonData[4][i]
            });
        }
        dbData = null;
    }

    /**
     * Same steps for the international table, except that only min and change (columns 2 and 3)
     * are decrypted and encrypted. Market, type, time and month are stored as given, and rows are
     * inserted in reply order.
     */
    private void saveOilIntData(String[][] jsonData, String tableName,
                                int dataType) {
        jsonData[4] = ETmRegister.efc.convertToMillisec(jsonData[4],
                ETrade.Date_Separator_Req);
        long matchTime = 0;
        if (dataType == ShowForeignExgchg.NEW_DATA) {
            matchTime = dbcontrol.getMaxTimeInTable(tableName);
            matchTime = ETmRegister.efc.delete1DayData(this, tableName,
                    matchTime);
        } else {
            matchTime = dbcontrol.getMinTimeInTable(tableName);
        }
        String[][] dbData = dbcontrol.get5ColsMarkRemarkWithTime(tableName, matchTime);

        if (dbData != null && dbData[0].length > 0) {
            dbData[2] = ETmRegister.efc.decryptData(dbData[2], getResources()
                    .getString(R.string.pswdS));
            dbData[3] = ETmRegister.efc.decryptData(dbData[3], getResources()
                    .getString(R.string.pswdS));

            // The stored rows are put back in the incoming column order (Market, Type, Min, CHG,
            // Time, Month). dbData[5] goes in the time slot so index 4 holds milliseconds in both
            // arrays.
            jsonData = ETmRegister.efc.reduceDuplicateData(new String[][] {
                            dbData[0],
                            dbData[1],
                            dbData[2],
                            dbData[3],
                            dbData[5],
                            dbData[4]
                    }, 4,
                    jsonData, 4, matchTime);
        }

        int l = jsonData[0].length;
        jsonData[2] = ETmRegister.efc.encryptData(jsonData[2], getResources()
                .getString(R.string.pswdS));
        jsonData[3] = ETmRegister.efc.encryptData(jsonData[3], getResources()
                .getString(R.string.pswdS));

        for (int i = 0; i < l; i++) {
            dbcontrol.insert5ColsMarkRemarkTable(tableName, new String[]{
                    jsonData[0][i], jsonData[1][i], jsonData[2][i],
                    jsonData[3][i], jsonData[4][i], jsonData[5][i]
            });
        }
        dbData = null;
    }

    /**
     * Loads into listData the rows from getDate_StartTime to getDate_EndTime of the newest stored
     * time, and returns whether there are any. An empty table (max time below 1), no rows, or a
     * list_type other than 0 or 1 returns false and leaves listData unchanged.
     */
    private boolean retrieveOilData(String tableName) {
        long dbLast = dbcontrol.getMaxTimeInTable(tableName);
        boolean hasData;

        if (dbLast < 1) {
            // No data in DB
            hasData = false;
        } else {
            long maxTime = ETmRegister.efc.getDate_EndTime(dbLast);
            long minTime = ETmRegister.efc.getDate_StartTime(dbLast);

            switch (list_type) {
                case 0: {
                    hasData = retrieveOilIntData(tableName, maxTime, minTime);
                }
                break;
                case 1: {
                    String[][] tmpData = dbcontrol
                            .get5ColsMinMaxWithDateChoice(tableName, maxTime,
                                    minTime);
                    if (tmpData != null && tmpData[0].length > 0) {
                        insertOilLocalDBDataToList(tmpData);
                        hasData = true;
                    } else {
                        hasData = false;
                    }
                }
                break;
                default: {
                    hasData = false;
                }
                break;
            }
        }
        return hasData;
    }

    private boolean retrieveOilIntData(String tableName, long maxTime,
                                       long minTime) {
        String[][] tmpData = dbcontrol.get5ColsMarkRemarkWithDateChoice(
                tableName, maxTime, minTime);
        boolean hasData;
        if (tmpData != null && tmpData[0].length > 0) {
            insertOilIntDBDataToList(tmpData);
            hasData = true;
        } else {
            hasData = false;
        }

        return hasData;
    }

    /**
     * Stored local rows have the average in column 0, which is dropped. Min, max and change are
     * decrypted, and columns 1 to 5 become the five listData rows.
     */
    private void insertOilLocalDBDataToList(String[][] tmpData) {
        int l = tmpData[0].length;

        tmpData[2] = ETmRegister.efc.decryptData(tmpData[2], getResources()
                .getString(R.string.pswdS));
        tmpData[3] = ETmRegister.efc.decryptData(tmpData[3], getResources()
                .getString(R.string.pswdS));
        tmpData[4] = ETmRegister.efc.decryptData(tmpData[4], getResources()
                .getString(R.string.pswdS));

        listData = new String[TotalCols][l];
        listData[MARKET] = tmpData[1];
        listData[MIN] = tmpData[2];
        listData[MAX] = tmpData[3];
        listData[CHG_RATE] = tmpData[4];
        listData[TIME] = tmpData[5];
    }

    /**
     * Decrypts min and change, copies the stored columns into the six-row layout, and builds each
     * month label from column 5 as getMonthName of its first part, the separator and its second
     * part.
     */
    private void insertOilIntDBDataToList(String[][] tmpData) {
        int l = tmpData[0].length;

        tmpData[2] = ETmRegister.efc.decryptData(tmpData[2], getResources()
                .getString(R.string.pswdS));
        tmpData[3] = ETmRegister.efc.decryptData(tmpData[3], getResources()
                .getString(R.string.pswdS));
        listData = new String[6][l];
        listData[MARKET] = tmpData[0];
        listData[1] = tmpData[2]; // Min
        listData[2] = tmpData[3]; // CHG
        listData[3] = tmpData[4]; // Time
        listData[5] = tmpData[1]; // Type

        String[] sepTmp;

        for (int i = 0; i < l; i++) {
            sepTmp = ETmRegister.efc.separateByDeli(tmpData[5][i],
                    ETrade.Date_Separator_Req);
            listData[4][i] = ETmRegister.efc.getMonthName(Integer
                    .parseInt(sepTmp[0]))
                    + ETrade.Date_Separator_Req + sepTmp[1];
        }
    }

    /**
     * Runs once, in load, on the UI thread. For each market it creates the table if it is missing,
     * using that market's layout, then asks deleteDataWithInterval to delete by year with a count
     * of 5. The loop overwrites headerName, so it is set back to the international market to match
     * list_type 0.
     */
    private void deleteDBDataOver5Year() {
        String[] headerNames = new String[] {
                OilIntMarket, OilLocalMarket
        };

        int l = headerNames.length;
        for (int i = 0; i < l; i++) {
            headerName = headerNames[i];
            if (headerName.equals(OilIntMarket)) {
                checkOilIntDBAndCreate(getTableName(i));
            } else {
                checkOilLocalDBAndCreate(getTableName(i));
            }

            ETmRegister.efc.deleteDataWithInterval(this, getTableName(i),
                    ETmFileController.DELETE_BY_YEAR, 5, false);
        }
        headerName = OilIntMarket;
    }

    /**
     * Table names come from string resources: 0 gives the international table, 1 the local table,
     * and any other position null.
     */
    private String getTableName(int position) {
        String tableName;

        switch (position) {
            case 0:
                tableName = getResources().getString(R.string.TableCommoOilInt);
                break;

            case 1:
                tableName = getResources().getString(
                        R.string.TableCommoOilLocal);
                break;

            default:
                tableName = null;
                break;
        }

        return tableName;
    }

    /**
     * Reads one market's rows between minTime and maxTime. X values run 1 to l in row order, times
     * come from column 5, and Y is the decrypted price from column 2 (international) or column 0
     * (local). For Y values 3, 1, 4 the range is x 1 to 3 and y 1 to 4, and the labels read "H =
     * 4.0" and "L = 1.0". A null result or no rows hides the graph and shows a no-data toast.
     */
    private void ShowSingleLineGraph(String tableName, String labelName,
                                     long maxTime, long minTime, String graphLbl) {
        String[][] graphData;

        if (list_type == 0) {
            graphData = dbcontrol.get5ColsMarkRemarkSelectMatchName(tableName,
                    labelName, maxTime, minTime);
        } else {
            graphData = dbcontrol.get5ColsMinMaxSelectMatchName(tableName,
                    labelName, maxTime, minTime);
        }

        if (graphData != null) {
            int l = graphData[0].length;
            if (l > 0) {
                double[] YMax = new double[1],
                        YMin = new double[1],
                        Ypts, Xpts;
                Ypts = new double[l];
                Xpts = new double[l];
                double[] times = new double[l];
                for (int i = 0; i < l; i++) {
                    Xpts[i] = i + 1;
                    times[i] = Long.parseLong(graphData[5][i]);
                    if (list_type == 0) {
                        // A non-numeric decrypted value throws NumberFormatException here.
                        Ypts[i] = Double.parseDouble(ETmRegister.efc.decryptData(graphData[2][i],
                                getResources().getString(R.string.pswdS)));
                    } else {
                        Ypts[i] = Double.parseDouble(ETmRegister.efc.decryptData(graphData[0][i],
                                getResources().getString(R.string.pswdS)));
                    }
                }

                YMin[0] = Ypts[0];
                YMax[0] = Ypts[0];

                for (int j = 1; j < l; j++) {
                    if (Ypts[j] < YMin[0]) {
                        YMin[0] = Ypts[j];
                    }
                    if (Ypts[j] > YMax[0]) {
                        YMax[0] = Ypts[j];
                    }
                }

                // The chart and the graph fragment are built from the same arrays, and showGraph
                // also opens the graph panel.
                showGraph(new double[][]{Xpts},
                        new double[][]{Ypts},
                        new double[][]{times}, new String[]{labelName},
                        new int[]{Color.RED},
                        new PointStyle[]{PointStyle.POINT}, new String[]{
                                "Day", "Price (" + graphLbl + ")"}, new double[]{
                                Xpts[0], YMin[0]}, new double[]{Xpts[l - 1],
                                YMax[0]}, YMax, YMin, (long) times[0],
                        ETmRegister.efc.getHelperInterval(curGraphIndex), (long) times[l - 1]);
                showGraphFragment(labelName, Xpts, Ypts, times);
                graphData = null;
                return;
            }
        }
        Log.i("GraphNull", "SingleGraphNull");
        rlGraph.setVisibility(View.GONE);
        btnHideGraph.setVisibility(View.INVISIBLE);
        hideGraphLayout();
        ETmRegister.efc.customToast(
                ShowOil.this,
                getResources()
                        .getStringArray(R.array.GraphNoDataLbls)[langIndex],
                zawgyi_font).show();
    }

    private int animationDuration = 100;

    /**
     * Does nothing when the panel is already showing. Otherwise the panel is moved down by its own
     * height at zero alpha with no duration, then animated back up and in over animationDuration.
     * The close listener is set each time the panel opens.
     */
    private void showGraphLayout() {
        if (!isGraphShowing) {
            View animationView = findViewById(R.id.graphLayout);
            animationView.setVisibility(View.VISIBLE);
            animationView.animate()
                    .alpha(0)
                    .translationY(animationView.getHeight())
                    .setDuration(0)
                    .start();

            animationView.animate()
                    .alpha(1)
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
     * Unlike showGraphLayout, this always runs: the panel is made invisible at once, the slide-out
     * animation runs on the hidden view, and setUpGraphMenu highlights the first period button
     * again.
     */
    private void hideGraphLayout() {
        View animationView = findViewById(R.id.graphLayout);
        animationView.setVisibility(View.INVISIBLE);
        animationView.animate()
                .alpha(0)
                .translationY(animationView.getHeight())
                .setDuration(animationDuration)
                .start();

        setUpGraphMenu();
        isGraphShowing = false;
    }

    /**
     * Index 5 selects the five-year axis format and every other period uses XAxis. The fragment is
     * added once and replaced with a fade afterwards.
     */
    private void showGraphFragment(String graphName, double[] xValues, double[] yValues, double[] time) {
        if (getSupportFragmentManager().findFragmentById(R.id.graphFragment) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.graphFragment,
                            new GraphFragment().instantiate(graphName, xValues, yValues, time,
                                    curGraphIndex == 5 ? GraphAxisValueFormatter.FORMAT.XAxis5Year : GraphAxisValueFormatter.FORMAT.XAxis),
                            new GraphFragment().getClass().getName())
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .replace(R.id.graphFragment,
                            new GraphFragment().instantiate(graphName, xValues, yValues, time,
                                    curGraphIndex == 5 ? GraphAxisValueFormatter.FORMAT.XAxis5Year : GraphAxisValueFormatter.FORMAT.XAxis),
                            new GraphFragment().getClass().getName())
                    .commit();
        }
    }

    /**
     * Looks up the six period buttons in the graph panel, highlights the first, and sets listeners
     * that store the position as curGraphIndex, start the graph reload and move the highlight. It
     * runs on every hide, so the listeners are set again each time.
     */
    private void setUpGraphMenu() {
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

        for (int i = 0; i < totalMenu; i++) {
            final int position = i;

            graphMenu[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    curGraphIndex =  position;
                    requestWithTimeInterval();

                    resetSegmentButtons(graphMenu);
                    graphMenu[position].setBackgroundColor(Color.parseColor("#d6d7da"));
                    graphMenu[position].setTextColor(Color.parseColor("#272731"));
                }
            });
        }
    }

    /**
     * Gives every button a transparent background and light text before the selected one is
     * highlighted.
     */
    private void resetSegmentButtons(FancyButton[] graphMenu) {
        for (int i = 0; i < graphMenu.length; i++) {
            graphMenu[i].setBackgroundColor(Color.parseColor("#00ffffff"));
            graphMenu[i].setTextColor(Color.parseColor("#d6d7da"));
        }
    }

    /**
     * Back closes an open graph first; only a second press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (isGraphShowing) {
            hideGraphLayout();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Packs each line's x, y and time arrays into one entry for MyChart, and puts the chart into
     * rlGraphContainer at graph_h pixels tall. It then sets the high/low labels, the Y caption
     * (forceCaption when set) and the date-range text, and shows the panel.
     */
    private void showGraph(double[][] Xpts, double[][] Ypts, double[][] times,
                           String[] lineNames, int[] lineColors, PointStyle[] styles,
                           String[] axisNames, double[] xyMin, double[] xyMax, double[] high,
                           double[] low, long startDate, int interval, long endDate) {
        ArrayList<double[][]> pts = new ArrayList<>();
        ArrayList<String[]> lineItems = new ArrayList<>();

        lineItems.add(lineNames);
        lineItems.add(axisNames);
        int l = Xpts.length;
        for (int i = 0; i < l; i++) {
            pts.add(new double[][] {
                    Xpts[i], Ypts[i], times[i]
            });
        }

        MyChart chart = new MyChart(this, pts, lineItems, lineColors, styles);
        rlGraphContainer.removeAllViews();
        rlGraphContainer.addView(chart.getChart(xyMin, xyMax, startDate,
                        interval),
                new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.WRAP_CONTENT, graph_h));
        createGraphLabels(high, low, lineColors);

        if (!forceCaption.equals("")) {
            lblY1.setText(forceCaption);
        } else {
            lblY1.setText(axisNames[1]);
        }

        lblDesc.setText(ETmRegister.efc.getGraphDateLabel(startDate, endDate));

        showGraphLayout();
    }

    /**
     * More than one line gets one table row each for highs and lows; a single line uses the two
     * plain labels. ShowSingleLineGraph, the only caller of showGraph, passes one-element arrays.
     */
    private void createGraphLabels(double[] high, double[] low, int[] colors) {
        tblGraphLabels.removeAllViews();
        if (high.length > 1) {
            tblGraphLabels.setVisibility(View.VISIBLE);
            rlGraphLabel.setVisibility(View.GONE);

            tblGraphLabels.addView(ETmRegister.efc.getTableRow(this, zawgyi_font, "H = ", high,
                    colors));

            tblGraphLabels.addView(ETmRegister.efc.getTableRow(this, zawgyi_font, "L = ", low,
                    colors));
        } else {
            tblGraphLabels.setVisibility(View.GONE);
            rlGraphLabel.setVisibility(View.VISIBLE);
            lblHigh.setText("H = " + high[0]);
            lblLow.setText("L = " + low[0]);
        }
    }

    /**
     * Each call creates a new non-cancelable dialog and keeps only the newest one in pDialog, so
     * stop_wait_screen dismisses just that one.
     */
    private void start_wait_screen() {
        pDialog = ProgressDialog.show(this, "Loading..", "Please wait..", true,
                false);
        pDialog.show();
    }

    private void stop_wait_screen() {
        if (pDialog != null) {
            if (pDialog.isShowing())
                pDialog.dismiss();
        }
    }

    /**
     * Runs on a worker thread for the task in threadType. When the phone check fails, only
     * TYPE_SIM_ERR is sent. Each task checks the version first, and when isContinue is false
     * nothing follows except the version message. All UI work goes to myHandler through mh.
     */
    @Override
    public void run() {
        if (myPhone.isAvaliablePhoneCall()) {
            switch (threadType) {
                case TYPE_FIRST_LOAD: {
                    // Check Version
                    checkVersion();
                    if (isContinue) {
                        // First checkMember
                        checkMember();
                        // A null validation result falls back to stored data: when the
                        // international table has no latest day, the local one is tried, and if
                        // neither has rows TYPE_ERROR closes the screen. list_type is then set
                        // back to 0, so the first load always requests the international market.
                        if (status == null) {
                            checkOilIntDBAndCreate(getTableName(0));
                            checkOilIntDBAndCreate(getTableName(1));

                            if (!retrieveOilData(getTableName(0))) {
                                list_type = 1;
                                if (!retrieveOilData(getTableName(1))) {
                                    // Show connection err
                                    mh.sendEmptyMessage(TYPE_ERROR);
                                    break;
                                }
                            }
                            list_type = 0;
                        } else {
                            // A numeric first status value caches the permission; any other value
                            // sends TYPE_NO_PERMISSION and skips the request.
                            try {
                                Integer.parseInt(status[0][0]);
                                ETmRegister.efc.setCheckPremission(
                                        ETrade.spfCheck, checkName,
                                        ETrade.CHECKED);
                            } catch (NumberFormatException e) {
                                // Show no permission
                                mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                                break;
                            }
                        }
                        requestOilData(getTableName(list_type));
                        mh.sendEmptyMessage(TYPE_FIRST_LOAD);
                    }
                }
                break;
                case TYPE_TAB_BY_TAB_LIST: {
                    checkVersion();
                    if (isContinue) {
                        // Tab change, refresh, archive and graph tasks share this pattern: version
                        // check, permission check through the cache, then the task and a message
                        // with the same code.
                        int recheck = reCheckMember();
                        if (recheck == TYPE_NO_PERMISSION) {
                            mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                        } else {
                            requestOilData(getTableName(list_type));
                            mh.sendEmptyMessage(TYPE_TAB_BY_TAB_LIST);
                        }
                    }
                }
                break;
                case TYPE_REFRESH_LIST: {
                    checkVersion();
                    if (isContinue) {
                        int recheck = reCheckMember();
                        if (recheck == TYPE_NO_PERMISSION) {
                            mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                        } else {
                            requestOilData(getTableName(list_type));
                            mh.sendEmptyMessage(TYPE_REFRESH_LIST);
                        }
                    }
                }
                break;
                case TYPE_ARCHIVE: {
                    checkVersion();
                    if (isContinue) {
                        int recheck = reCheckMember();
                        if (recheck == TYPE_NO_PERMISSION) {
                            mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                        } else {
                            requestArchiveData(getTableName(list_type));
                            mh.sendEmptyMessage(TYPE_ARCHIVE);
                        }
                    }
                }
                break;
                case TYPE_WITH_INTERVAL: {
                    checkVersion();
                    if (isContinue) {
                        int recheck = reCheckMember();
                        if (recheck == TYPE_NO_PERMISSION) {
                            mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                        } else {
                            getDataWithGraphType(getTableName(list_type));
                            mh.sendEmptyMessage(TYPE_WITH_INTERVAL);
                        }
                    }
                }
                break;
            }
        } else {
            // Simcard or Phone dial error
            mh.sendEmptyMessage(TYPE_SIM_ERR);
        }
    }

    /**
     * Created in onCreate on the UI thread, so its messages are handled there. It turns worker
     * results into UI changes: for the three list codes it builds the list, then closes the
     * progress dialog and the refresh spinner.
     */
    class myHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TYPE_FIRST_LOAD:
                case TYPE_TAB_BY_TAB_LIST:
                case TYPE_REFRESH_LIST:
                    setDataToList(getTableName(list_type));
                    stop_wait_screen();
                    ((SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout)).setRefreshing(false);
                    break;
                // The progress and date dialogs are closed before the archive list is built, so a
                // no-data result still leaves them closed.
                case TYPE_ARCHIVE:
                    stop_wait_screen();
                    dialogDate.dismiss();
                    setDataToList(getTableName(list_type));
                    break;
                // Only shows a toast; the progress dialog is closed by the case that called
                // setDataToList.
                case TYPE_NO_DATA:
                    ETmRegister.efc.customToast(
                            ShowOil.this,
                            getResources().getStringArray(R.array.NoDataLbls)[langIndex],
                            zawgyi_font).show();
                    break;
                case TYPE_WITH_INTERVAL:
                    stop_wait_screen();
                    showArchiveGraph();
                    break;
                case TYPE_NO_PERMISSION:
                    stop_wait_screen();
                    showErrMsg();
                    break;
                // A connection error shows a toast and closes the activity.
                case TYPE_ERROR:
                    stop_wait_screen();
                    ETmRegister.efc.customToast(
                            ShowOil.this,
                            getResources().getStringArray(
                                    R.array.ConnectionErrLbls)[langIndex],
                            zawgyi_font).show();
                    finish();
                    break;
                case TYPE_VERSION_NOT_OK:
                    stop_wait_screen();
                    showVersionMsg();
                    break;
                case TYPE_SIM_ERR:
                    ETmRegister.efc.showSIMErrMsg(
                            ShowOil.this, zawgyi_font);
                    stop_wait_screen();
                    break;
            }
        }
    }
}
