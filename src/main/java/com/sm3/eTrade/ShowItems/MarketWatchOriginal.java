/*
 * Shows a two-tab list of market news, keeping each tab's items in a local table and topping it up
 * from a server. On start it prunes old rows, builds the tabs, date dialog and buttons, then runs
 * a background worker. The worker checks the app version and the user's permission, fetches news
 * newer than the stored rows (or for a chosen day, in archive mode), and reports back with a
 * message code. The handler, on the UI thread, turns that code into the list, a toast or a dialog.
 * The shared fields threadType and cur_show_type must be set before each worker thread starts,
 * because run() and setData() branch on them.
 */
package com.sm3.eTrade.ShowItems;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.sm3.Phone.MyPhoneCall;
import com.sm3.eTm.Controller.ETmFileController;
import com.sm3.eTrade.ETmRegister;
import com.sm3.eTrade.ETrade;
import com.sm3.eTrade.R;
import com.sm3.eTrade.Setting;
import com.sm3.myCom.Adapter.ZawgyiFontArrayAdapter;
import com.sm3.myCom.Font.myFont;
import com.sm3.myCom.ui.MyTextView;
import com.sm3.rms.ETmDBControl;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Activity that is also its own worker: run() executes on a new Thread started from click and tab
 * handlers, and myHandler brings each outcome back to the UI thread. Only one list, newsInfo, is
 * shown at a time; its rows are indexed by TITLE_E through TIME.
 */
public class MarketWatchOriginal extends Activity implements OnItemClickListener,
        Runnable {

    /**
     * Operation name passed to every server request in this screen, both for new items and for
     * archive items.
     */
    private String METHOD_SOAPACTION_POSTFIX = "GetNews_Type";
    /**
     * Key under which the permission result for this screen is stored in ETrade.spfCheck.
     */
    private String checkName = "MarketWatch";

    private ListView lstV;
    private FancyButton btnArchive;
    private Button btnRefresh;

    private Typeface zawgyi_font;

    private int langIndex;

    private Dialog dialogDate;
    private DatePicker datePicker;
    private Button btnDialogSet, btnDialogCancel;
    private FancyButton btnDatePicker;

    private TableRow tblTitleTab;
    private MyTextView titles[];

    /**
     * Result of the user validation call; a numeric status[0][0] means the user is allowed, and
     * any other text there is shown as the error, with status[1][0] as the text for the other
     * language.
     */
    private String[][] status;

    /**
     * Rows currently shown or last fetched: row TITLE_E..TIME, column per news item. In archive
     * mode it is filled by the worker thread and then read by setData on the UI thread.
     */
    private String[][] newsInfo;

    private String curTitle;
    private int curTitleIndex;

    private Handler mh;
    private ProgressDialog pDialog;

    private int mYear;
    private int mMonth;
    private int mDay;

    private ETmDBControl dbcontrol;

    private MyPhoneCall myPhone;

    /**
     * isContinue is false only after the version check says this version is not allowed;
     * isArchiveFromDB records whether the last archive lookup read the local table rather than the
     * server.
     */
    private boolean isContinue, isArchiveFromDB;
    /**
     * Version check result, read by row index ETmRegister.LINK and ETmRegister.ALLOW, column 0.
     */
    private String[][] vStatus;

    private String FILE_SPERATOR = "/";

    /**
     * Worker job kinds; the same numbers go back to the handler as message codes when the job
     * finishes.
     */
    private final int TYPE_FIRST_LOAD = 0;
    private final int TYPE_TAB_BY_TAB_LIST = 1;
    private final int TYPE_REFRESH_LIST = 2;
    private final int TYPE_ARCHIVE = 3;

    /**
     * Outcome codes sent to the handler; 8 is also sent as a literal from checkVersion.
     */
    private final int TYPE_NO_DATA = 4;
    private final int TYPE_NO_PERMISSION = 5;
    private final int TYPE_ERROR = 6;
    private int TYPE_USER_OK = 7;
    private final int TYPE_VERSION_NOT_OK = 8;
    private final int TYPE_SIM_ERR = 10;

    /**
     * Display modes: SHOW_NORMAL reads the current tab's table, SHOW_ARCHIVE shows what the
     * archive lookup left in newsInfo.
     */
    private final int SHOW_NORMAL = 0;
    private final int SHOW_ARCHIVE = 1;

    /**
     * Row indexes into newsInfo and into arrays from the file controller and the server.
     */
    private int TITLE_E = 0, TITLE_M = 1, BODY_E = 2, BODY_M = 3, IMAGE = 4, TIME = 5;

    /**
     * Job the next worker thread runs; set on the UI thread just before each new
     * Thread(this).start().
     */
    private int threadType;

    private int cur_show_type = SHOW_NORMAL;

    /**
     * Number of days requestWithTime has stepped back in a row; reset to 0 on success or when
     * ETrade.DATE_MOVE_BACK_MAX is reached.
     */
    private int moveBackDay;

    private ZawgyiFontArrayAdapter adp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkLanguage();
        // Handler built here on the UI thread, so messages sent from the worker are handled on the
        // UI thread.
        mh = new myHandler();
        myPhone = new MyPhoneCall(this);
        loadFullScreen();
        load();
    }

    @Override
    protected void onResume() {
        // Lets the list adapter clear the state it set when an item was clicked and the detail
        // screen opened.
        super.onResume();
        if (adp != null) {
            adp.onItemReleased();
        }
    }

    /**
     * Stored language setting 0 gives langIndex 0; any other stored value gives 1, so langIndex is
     * only ever 0 or 1.
     */
    private void checkLanguage() {
        SharedPreferences spfSetting = getSharedPreferences(Setting.spfName,
                MODE_PRIVATE);
        if (spfSetting.getInt(Setting.spfLanguage, 0) == 0) {
            langIndex = 0;
        } else
            langIndex = 1;
    }

    /**
     * Window features must be requested before setContentView, so the no-title request comes
     * first.
     */
    private void loadFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.original_items_layout);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        findViewById(R.id.back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Found here, ahead of getCurDate(), which writes today's date into this button.
        btnDatePicker = (FancyButton) findViewById(R.id.FExChgBtnCalendar);
    }

    /**
     * Order matters: the file controller and preferences must exist before dbcontrol and
     * deleteData use them, the date fields must be set before the dialog initializes its picker
     * with them, and titles must set curTitle before the first load starts the worker.
     */
    private void load() {
        zawgyi_font = myFont.getZawgyiTypeface(this);
        // The file controller and both preference objects are shared statics; each is created only
        // if no other screen has already made it.
        if (ETmRegister.efc == null) {
            ETmRegister.efc = new ETmFileController(this);
        }
        if (ETrade.spfCheck == null) {
            ETrade.spfCheck = getSharedPreferences(ETrade.spfCheckName,
                    Activity.MODE_PRIVATE);
        }
        if (ETrade.spfApp == null) {
            ETrade.spfApp = getSharedPreferences(
                    ETmRegister.SPF_REGISTER_NAME, Activity.MODE_PRIVATE);
        }
        dbcontrol = ETmRegister.efc.getDBControl(this);
        deleteData();
        getCurDate();
        loadDialog();
        loadTitles();
        loadBottom();
        loadMidViews();
    }

    /**
     * Starts the date fields at today and shows today as "dd MMM yyyy" on the calendar button; the
     * date picker later opens on these values.
     */
    private void getCurDate() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
        btnDatePicker.setText(simpleDateFormat
                .format(c.getTime()));
    }

    private void loadTitles() {

        tblTitleTab = (TableRow) findViewById(R.id.NewsTblRMainTab);
        loadTxtVs();

    }

    /**
     * Fills both the TabLayout and a row of MyTextView headers from R.array.MarketWatch; either
     * one can switch the current tab.
     */
    private void loadTxtVs() {

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tblTitleTab.removeAllViews();

        String[] txts = this.getResources().getStringArray(R.array.MarketWatch);

        int l = txts.length;
        titles = new MyTextView[l];

        for (int i = 0; i < l; i++) {

            tabLayout.addTab(tabLayout.newTab().setText(txts[i]));
            // Selecting a tab sets the title and index used for the server request and table name,
            // goes back to normal mode, and reloads. The lstV check keeps selections that happen
            // during setup, before loadLstV runs, from starting a worker.
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    curTitle = tab.getText().toString();
                    curTitleIndex = tab.getPosition();
                    cur_show_type = SHOW_NORMAL;
                    if (lstV != null) {
                        showSelectedData();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            titles[i] = new MyTextView(this);
            titles[i].setText(myFont.changeText(txts[i]));
            titles[i].setPadding(10, 15, 10, 15);
            titles[i].setGravity(Gravity.CENTER);
            // The stored position is what the click handler uses as curTitleIndex, which picks the
            // table in getTableName.
            titles[i].setPosition(i);

            // Only the last header gets layout weight 1, so it takes up the row's leftover width.
            if (i == l - 1) {
                titles[i].setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT, 1));
            }

            titles[i].setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    curTitle = ((MyTextView) v).getText().toString();
                    curTitleIndex = ((MyTextView) v).getPosition();
                    selectItem((MyTextView) v);
                    cur_show_type = SHOW_NORMAL;
                    if (lstV != null) {
                        showSelectedData();
                    }
                }

            });

            // The first header starts highlighted and gives the initial curTitle; curTitleIndex
            // keeps its default of 0, so both point to the first tab.
            if (i == 0) {
                curTitle = txts[i];
                titles[i]
                        .setBackgroundColor(Color.parseColor("#92278F"));
            }

            tblTitleTab.addView(titles[i]);
        }
    }

    /**
     * Clears every header's background and then highlights the one clicked.
     */
    private void selectItem(MyTextView myV) {
        deselectAllItems();
        selectItems(myV);
    }

    private void selectItems(MyTextView myV) {
        myV.setBackgroundColor(Color.parseColor("#92278F"));
    }

    private void deselectAllItems() {
        int l = titles.length;
        for (int i = 0; i < l; i++) {
            titles[i].setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * The list must be found before the worker starts, since setData runs when the first-load
     * message comes back.
     */
    private void loadMidViews() {

        loadLstV();

        threadType = TYPE_FIRST_LOAD;
        start_wait_screen();
        new Thread(this).start();

    }

    private void loadLstV() {
        lstV = (ListView) findViewById(R.id.NewsLstV);
        lstV.setOnItemClickListener(this);
    }

    /**
     * Runs on the UI thread from the handler. In normal mode it reads the current tab's table; in
     * archive mode it uses what requestArchiveData left in newsInfo. A null result or zero columns
     * clears the list and sends TYPE_NO_DATA.
     */
    private void setData() {
        if (cur_show_type == SHOW_NORMAL) {
            String[][] data = ETmRegister.efc.retrieveNewsData(this,
                    getTableName(curTitleIndex));
            if (data == null) {
                lstV.setAdapter(null);
                mh.sendEmptyMessage(TYPE_NO_DATA);
                return;
            }
            if (data[0].length < 1) {
                lstV.setAdapter(null);
                mh.sendEmptyMessage(TYPE_NO_DATA);
                return;
            }
            int l = data.length;
            // Every row except the last is decrypted; with the six rows indexed here the last is
            // TIME, which stays as plain text.
            for (int i = 0; i < l - 1; i++) {
                data[i] = ETmRegister.efc.decryptData(data[i], getResources()
                        .getString(R.string.pswdS));
            }
            newsInfo = data;
        } else {
            if (newsInfo == null) {
                lstV.setAdapter(null);
                mh.sendEmptyMessage(TYPE_NO_DATA);
                return;
            }
        }
        int l = newsInfo[TITLE_E].length;
        // Carriage returns are removed from both title rows before they are shown in the list.
        for (int i = 0; i < l; i++) {
            newsInfo[TITLE_E][i] = newsInfo[TITLE_E][i].replaceAll("\r", "");
            newsInfo[TITLE_M][i] = newsInfo[TITLE_M][i].replaceAll("\r", "");
        }
        // langIndex 0 lists the TITLE_M row and 1 lists TITLE_E; getSelectedInfo follows the same
        // mapping, so a click opens the same item.
        switch (langIndex) {
            case 0:
                adp = new ZawgyiFontArrayAdapter(this, android.R.drawable.ic_media_play,
                        newsInfo[TITLE_M]);
                break;
            case 1:
                adp = new ZawgyiFontArrayAdapter(this, android.R.drawable.ic_media_play,
                        newsInfo[TITLE_E]);
                break;
        }
        lstV.setAdapter(adp);
    }

    /**
     * Header label is entry 6 of the main menu array for the current language; archive and refresh
     * labels are picked by langIndex.
     */
    private void loadBottom() {

        int labelId = (langIndex == 0) ? R.array.MainMenu_Mm : R.array.MainMenu_Eng;
        ((TextView) findViewById(R.id.categoryName))
                .setText(getResources().getStringArray(labelId)[6]);

        btnArchive = (FancyButton) findViewById(R.id.NewsBtnArchive);
        btnRefresh = (Button) findViewById(R.id.NewsBtnRefresh);

        btnArchive.setText(getResources().getStringArray(R.array.ArchiveLabels)[langIndex]);
        btnRefresh.setText(getResources().getStringArray(R.array.RefreshLabels)[langIndex]);

        btnRefresh.setTypeface(zawgyi_font);

        btnArchive.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogDate.show();
            }
        });

        // Refresh goes back to normal mode and runs the same fetch as a tab change, but with its
        // own message code.
        btnRefresh.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cur_show_type = SHOW_NORMAL;
                threadType = TYPE_REFRESH_LIST;
                start_wait_screen();
                new Thread(MarketWatchOriginal.this).start();
            }
        });
    }

    /**
     * The picker starts at the date set by getCurDate; its listener keeps mYear, mMonth and mDay
     * in step with the user's choice.
     */
    private void loadDialog() {
        dialogDate = new Dialog(this);
        dialogDate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDate.setContentView(R.layout.custom_date_choose);
        TextView dialogLbl = (TextView) dialogDate
                .findViewById(R.id.CustomDateLblTitle);
        dialogLbl.setText(myFont.changeText(getResources().getStringArray(R.array.DateChoiceLbl)[langIndex]));
        dialogLbl.setTypeface(zawgyi_font);
        loadDialogBtns();
        datePicker = (DatePicker) dialogDate.findViewById(R.id.CustomDateDPicker);
        datePicker.init(mYear, mMonth, mDay,
                new OnDateChangedListener() {

                    @Override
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
        btnDialogCancel = (Button) dialogDate.findViewById(R.id.CustomDateBtn2);

        btnDialogSet.setText(myFont.changeText(getResources().getStringArray(R.array.DialogSetLabels)[langIndex]));
        btnDialogCancel.setText(myFont.changeText(getResources().getStringArray(R.array.DialogCancelLabels)[langIndex]));

        btnDialogSet.setTypeface(zawgyi_font);
        btnDialogCancel.setTypeface(zawgyi_font);

        // Confirming a date switches to archive mode, shows the chosen date on the calendar button
        // as "dd MMM yyyy", and starts the archive worker; the dialog stays open until
        // TYPE_ARCHIVE comes back.
        btnDialogSet.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                datePicker.clearChildFocus(getCurrentFocus());
                cur_show_type = SHOW_ARCHIVE;
                threadType = TYPE_ARCHIVE;
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                calendar.set(Calendar.MONTH, datePicker.getMonth());
                calendar.set(Calendar.YEAR, datePicker.getYear());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
                btnDatePicker.setText(simpleDateFormat
                        .format(calendar.getTime()));
                start_wait_screen();
                new Thread(MarketWatchOriginal.this).start();
            }
        });

        btnDialogCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogDate.dismiss();
            }
        });

    }

    private void showSelectedData() {
        threadType = TYPE_TAB_BY_TAB_LIST;
        start_wait_screen();
        new Thread(this).start();
    }

    /**
     * Runs on the worker thread. If the table already has rows, it asks for items from the newest
     * stored time passed through moveBackDay with 1, formatted year to minute with
     * ETrade.Date_Separator_Req, and no interval. An empty table asks for today's date plus the
     * suffix "0,0" with interval "24H".
     */
    private void prepareData(String tableName) {
        int count = ETmRegister.efc.getNewsDataRowCount(this, tableName);
        if (count > 0) { // DB data > 0
            long maxTime = dbcontrol.getMaxTimeInTable(tableName);
            maxTime = ETmRegister.efc.moveBackDay(maxTime, 1);

            String requestTime = ETmRegister.efc.getDateAsCustomFormat(
                    maxTime, "yyyy" + ETrade.Date_Separator_Req + "MM"
                            + ETrade.Date_Separator_Req + "dd"
                            + ETrade.Date_Separator_Req + "HH"
                            + ETrade.Date_Separator_Req + "mm", false);
            requestWithTime(requestTime, tableName, "");
        } else { // DB no data
            String requestTime = ETmRegister.efc.getDateAsCustomFormat(
                    System.currentTimeMillis(), "yyyy" + ETrade.Date_Separator_Req
                            + "MM" + ETrade.Date_Separator_Req + "dd",
                    false) + ETrade.Date_Separator_Req + "0,0";

            requestWithTime(requestTime, tableName, "24H");
        }
    }

    /**
     * Skipped once SPF_VERSION_CHECK is true in spfApp. A reply with a non-empty link sends
     * message 8 (TYPE_VERSION_NOT_OK), and an ALLOW of "0" also stops the current job through
     * isContinue. A reply with an empty link sets the flag, so later jobs skip the check.
     */
    private void checkVersion() {
        isContinue = true;
        if (!ETrade.spfApp.getBoolean(ETmRegister.SPF_VERSION_CHECK, false)) {
            vStatus = ETmRegister.efc.checkVersion(this);

            if (vStatus != null && vStatus[0].length > 0) {
                if (!vStatus[ETmRegister.LINK][0].equals("")) {
                    if (vStatus[ETmRegister.ALLOW][0].equals("0")) {
                        isContinue = false;
                    } else {
                        isContinue = true;
                    }
                    mh.sendEmptyMessage(8);
                } else
                    ETmRegister.efc.setVersionCheck(ETrade.spfApp, true);
            }
        }
    }

    /**
     * ALLOW "0" shows an Update/Exit dialog where Exit also closes this screen; otherwise
     * Update/Cancel, where Cancel only closes the dialog. Both versions use the VersionInactive
     * text and the link from vStatus.
     */
    private void showVersionMsg() {
        if (vStatus[ETmRegister.ALLOW][0].equals("0")) {
            String lbl2 = "Exit";
            final Dialog vDialog = ETmRegister.efc.versionDialog(
                    MarketWatchOriginal.this,
                    getResources().getStringArray(R.array.VersionInactive)[langIndex],
                    "Update", lbl2, zawgyi_font);
            vDialog.show();

            Button btnUpdate = (Button) vDialog
                    .findViewById(R.id.ErrMsgBtnUpdate);
            btnUpdate.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ETmRegister.efc.goDownloadPg(MarketWatchOriginal.this,
                            vStatus[ETmRegister.LINK][0]);
                }
            });

            Button btnCExit = (Button) vDialog
                    .findViewById(R.id.ErrMsgBtnCancelExit);
            btnCExit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    vDialog.dismiss();
                    finish();
                }
            });
        } else {
            String lbl2 = "Cancel";
            final Dialog vDialog = ETmRegister.efc.versionDialog(
                    MarketWatchOriginal.this,
                    getResources().getStringArray(R.array.VersionInactive)[langIndex],
                    "Update", lbl2, zawgyi_font);
            vDialog.show();

            Button btnUpdate = (Button) vDialog
                    .findViewById(R.id.ErrMsgBtnUpdate);
            btnUpdate.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    vDialog.dismiss();
                    ETmRegister.efc.goDownloadPg(MarketWatchOriginal.this,
                            vStatus[ETmRegister.LINK][0]);
                }
            });

            Button btnCExit = (Button) vDialog
                    .findViewById(R.id.ErrMsgBtnCancelExit);
            btnCExit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    vDialog.dismiss();
                }
            });
        }
    }

    private void checkMember() {
        status = ETmRegister.efc.checkUserValidation(this, 6);
    }

    /**
     * Calls the validation service only while the stored permission for checkName is UNCHECKED. A
     * null reply gives TYPE_ERROR, a non-numeric status[0][0] gives TYPE_NO_PERMISSION, and a
     * numeric one stores CHECKED and gives TYPE_USER_OK. In run(), only TYPE_NO_PERMISSION ends
     * the job early.
     */
    private int reCheckMember() {
        int i;
        if (ETmRegister.efc.isCheckPermission(ETrade.spfCheck, checkName) == ETrade.UNCHECKED) {
            checkMember();
            if (status == null)
                i = TYPE_ERROR;
            else {
                i = TYPE_NO_PERMISSION;
                try {
                    Integer.parseInt(status[0][0]);
                    ETmRegister.efc.setCheckPremission(ETrade.spfCheck,
                            checkName, ETrade.CHECKED);
                    i = TYPE_USER_OK;
                } catch (NumberFormatException e) {

                }
            }
        } else {
            i = TYPE_USER_OK;
        }
        return i;
    }

    /**
     * Only reached through TYPE_NO_PERMISSION, which is sent only after status was filled, so
     * status is non-null here. langIndex 1 shows status[0][0] and langIndex 0 shows status[1][0].
     */
    private void showErrMsg() {
        String errText;
        if (langIndex == 1) {
            errText = status[0][0];
        } else {
            errText = status[1][0];
        }
        Dialog dialog = ETmRegister.efc.errMsgDialog(this, errText, zawgyi_font);
        dialog.show();
    }

    /**
     * Runs on the worker thread and reads the picker directly. DatePicker months count from 0,
     * hence the +1 before building the date parts.
     */
    private void requestArchiveData(String tableName) {
        long firstTime = dbcontrol.getMinTimeInTable(tableName);
        String chooseDate[] = {datePicker.getYear() + "",
                (datePicker.getMonth() + 1) + "", datePicker.getDayOfMonth() + "",};

        long dbOldestLong = ETmRegister.efc.getDate_StartTime(firstTime);
        long chooseDateLong = ETmRegister.efc
                .getDateTimeInMilliSec(new String[]{chooseDate[0],
                        chooseDate[1], chooseDate[2], 0 + "", 0 + ""});
        // The local table is used only when it has a min time of at least 1 and the chosen day
        // starts after the start of the oldest stored day. Otherwise the server is asked for that
        // day up to 23:59 with "old" and "24H".
        if ((chooseDateLong > dbOldestLong) && (firstTime >= 1)) { // requesting date is inside db range
            isArchiveFromDB = true;

            // Reads stored rows between 00:00 and 23:59 of the chosen day, then decrypts every row
            // except the last (time) row, as setData does.
            long maxTime = ETmRegister.efc.getDateTimeInMilliSec(new String[]{
                    chooseDate[0], chooseDate[1], chooseDate[2], 23 + "", 59 + ""});
            long minTime = ETmRegister.efc.getDateTimeInMilliSec(new String[]{
                    chooseDate[0], chooseDate[1], chooseDate[2], 0 + "", 0 + ""});

            String data[][] = dbcontrol.getNewsWithImgWithDateChoice(tableName,
                    maxTime, minTime);
            if (data != null && data[0].length > 0) {
                int l = data.length;
                for (int i = 0; i < l - 1; i++) {
                    data[i] = ETmRegister.efc.decryptData(data[i], getResources()
                            .getString(R.string.pswdS));
                }
                newsInfo = data;
            } else
                newsInfo = null;
        } else { // request from server
            isArchiveFromDB = false;
            String requestTime = chooseDate[0] + ETrade.Date_Separator_Req
                    + chooseDate[1] + ETrade.Date_Separator_Req + chooseDate[2]
                    + ETrade.Date_Separator_Req + 23 + ETrade.Date_Separator_Req + 59
                    + "";

            String[][] data = ETmRegister.efc.requestDataWithParamValues(this,
                    METHOD_SOAPACTION_POSTFIX, requestTime, curTitle, "old",
                    "24H", ShowNewsList.newsJHeaders);
            if (data != null && data[0].length > 0) {
                insertArchiveDataToList(data);
            } else
                newsInfo = null;
        }
    }

    /**
     * Server rows are used as they arrive except TIME: each time string is split on
     * Date_Separator_Req and turned into milliseconds, so getSelectedInfo can parse every TIME
     * entry with Long.parseLong. The first five rows are shared with data, not copied.
     */
    private void insertArchiveDataToList(String[][] data) {
        newsInfo = new String[6][data[0].length];
        newsInfo[TITLE_E] = data[TITLE_E];
        newsInfo[TITLE_M] = data[TITLE_M];
        newsInfo[BODY_E] = data[BODY_E];
        newsInfo[BODY_M] = data[BODY_M];
        newsInfo[IMAGE] = data[IMAGE];
        int l = data[0].length;
        for (int i = 0; i < l; i++) {
            String timeParts[] = ETmRegister.efc.separateByDeli(data[TIME][i],
                    ETrade.Date_Separator_Req);
            newsInfo[TIME][i] = ETmRegister.efc.getDateTimeInMilliSec(timeParts) + "";
        }
    }

    /**
     * Results are saved only when the server returns at least one column. While the table is still
     * empty and the server returns an empty array, the method calls itself with the request time
     * moved back one day, up to ETrade.DATE_MOVE_BACK_MAX times. A null reply or a table that
     * already has rows ends it with no retry.
     */
    private void requestWithTime(String requestTime, String tableName, String interval) {
        String[][] jsonData = ETmRegister.efc.requestDataWithParamValues(this,
                METHOD_SOAPACTION_POSTFIX, requestTime, curTitle, "new", interval,
                ShowNewsList.newsJHeaders);
        if (jsonData != null && jsonData[0].length > 0) {
            saveData(jsonData, tableName);
            moveBackDay = 0;
        } else if (dbcontrol.getMaxTimeInTable(tableName) <= 1) {    //no DB data
            if (jsonData != null && jsonData[0].length < 1) {        // no data from server
                if (moveBackDay < ETrade.DATE_MOVE_BACK_MAX) {        // continue till max day
                    moveBackDay++;
                    // The previous request time is split back into its parts and turned into
                    // milliseconds before it is moved back a day and formatted again year to
                    // minute.
                    String curTime[] = ETmRegister.efc.separateByDeli(requestTime,
                            ETrade.Date_Separator_Req);
                    long curDate = ETmRegister.efc
                            .getDateTimeInMilliSec(curTime);
                    curDate = ETmRegister.efc.moveBackDay(curDate, 1);
                    String movedDate = ETmRegister.efc.getDateAsCustomFormat(
                            curDate, "yyyy" + ETrade.Date_Separator_Req + "MM"
                                    + ETrade.Date_Separator_Req + "dd"
                                    + ETrade.Date_Separator_Req + "HH"
                                    + ETrade.Date_Separator_Req + "mm", false);
                    requestWithTime(movedDate, tableName, interval);
                } else {
                    moveBackDay = 0;
                }
            }
        }
    }

    /**
     * Converts the new TIME strings to milliseconds, lets delete1DayData trim the newest stored
     * period and return the time to match on, and removes items already stored at that time. Then
     * it encrypts every row except TIME and saves the rows.
     */
    private void saveData(String[][] jsonData, String tableName) {
        jsonData[TIME] = ETmRegister.efc.convertToMillisec(jsonData[TIME],
                ETrade.Date_Separator_Req);
        long matchTime = dbcontrol.getMaxTimeInTable(tableName);

        matchTime = ETmRegister.efc.delete1DayData(this, tableName, matchTime);
        // Check duplicated - get newly added same date data
        String[][] storedRows = dbcontrol.getNewsWithImgWithTime(tableName, matchTime);
        if (storedRows != null && storedRows[0].length > 0) { // Check duplicated - if exist
            int l = storedRows.length;
            for (int i = 0; i < l - 1; i++) {
                storedRows[i] = ETmRegister.efc.decryptData(storedRows[i], getResources()
                        .getString(R.string.pswdS));
            }
            // new String[][]{title_e,title_m,body_e,body_m,img,time} -
            // first param,ori data
            // new String[][]{title_e,title_m,body_e,body_m,img,time} - second
            // param, new data
            jsonData = ETmRegister.efc.reduceDuplicateData(new String[][]{
                    storedRows[TITLE_E], storedRows[TITLE_M], storedRows[BODY_E], storedRows[BODY_M],
                    storedRows[IMAGE], storedRows[TIME]}, TIME, jsonData, TIME, matchTime);
        }

        int l = jsonData.length;
        for (int i = 0; i < l - 1; i++) {
            jsonData[i] = ETmRegister.efc.encryptData(jsonData[i], getResources()
                    .getString(R.string.pswdS));
        }
        ETmRegister.efc.saveNewsData(this, tableName, jsonData);

    }

    /**
     * Lifetime setting 0..4 maps to (interval, count) pairs (1,7), (1,14), (2,1), (2,3), (2,6);
     * any other value keeps (1,7). Both tables are created if absent and pruned with the same pair
     * before anything is shown.
     */
    private void deleteData() {
        SharedPreferences spfSetting = getSharedPreferences(Setting.spfName,
                MODE_PRIVATE);
        int deleteType = spfSetting.getInt(Setting.spfLifetime, 0);
        int deleteInterval = 1;
        int count = 7;
        switch (deleteType) {
            case 0:
                deleteInterval = 1;
                count = 7;
                break;
            case 1:
                deleteInterval = 1;
                count = 14;
                break;
            case 2:
                deleteInterval = 2;
                count = 1;
                break;
            case 3:
                deleteInterval = 2;
                count = 3;
                break;
            case 4:
                deleteInterval = 2;
                count = 6;
                break;
        }
        // Two tables, one for each tab position that getTableName maps.
        int l = 2;
        for (int i = 0; i < l; i++) {
            ETmRegister.efc.checkNewsDBAndCreate(this, getTableName(i));
            ETmRegister.efc.deleteDataWithInterval(this, getTableName(i),
                    deleteInterval, count, true);
        }

    }

    /**
     * Position 0 and 1 map to the two market watch tables; any other position returns null.
     */
    private String getTableName(int position) {
        String tableName = null;
        switch (position) {
            case 0:
                tableName = getResources().getString(R.string.TableMarketWatchLocal);
                break;
            case 1:
                tableName = getResources().getString(R.string.TableMarketWatchInt);
                break;
        }
        return tableName;
    }

    /**
     * Builds the four strings the detail screen receives: title and body in the current language,
     * image value and the item time formatted as dd/MM/yy. Long.parseLong expects a millisecond
     * string in TIME.
     */
    private String[] getSelectedInfo(int position) {
        String[] selectedInfo = new String[4];

        if (langIndex == 1) {
            selectedInfo[0] = newsInfo[TITLE_E][position];
            selectedInfo[1] = newsInfo[BODY_E][position];
        } else {
            selectedInfo[0] = newsInfo[TITLE_M][position];
            selectedInfo[1] = newsInfo[BODY_M][position];
        }
        if (cur_show_type == SHOW_NORMAL || isArchiveFromDB) {
            selectedInfo[2] = newsInfo[IMAGE][position];
        } else {
            // Archive rows from the server get the image value prefixed with R.string.ImageLink;
            // rows read from the local table, in either mode, use it as stored.
            selectedInfo[2] = getResources().getString(R.string.ImageLink)
                    + newsInfo[IMAGE][position];
        }
        selectedInfo[3] = ETmRegister.efc
                .getDateAsCustomFormat(Long.parseLong(newsInfo[TIME][position]),
                        "dd" + FILE_SPERATOR + "MM" + FILE_SPERATOR + "yy", false);

        return selectedInfo;
    }

    /**
     * Each call makes and shows a new modal, non-cancelable dialog with the wait_screen layout,
     * and replaces the pDialog reference.
     */
    private void start_wait_screen() {
        pDialog = ProgressDialog.show(this, "Loading..", "Please wait..", true,
                false);
        pDialog.setContentView(R.layout.wait_screen);
        TextView txtWaitMessage = (TextView) pDialog
                .findViewById(R.id.txtWaitMessage);
        txtWaitMessage.setText(getResources().getStringArray(R.array.PleaseWait)[langIndex]);
        txtWaitMessage.setTypeface(zawgyi_font);
    }

    private void stop_wait_screen() {
        // The guard allows several handler cases, or a SIM error after another code, to call this
        // without error.
        if (pDialog != null && pDialog.isShowing()) {

            pDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adv, View v, int position, long id) {
        if(adp != null){
            adp.onItemClick(position);
        }
        Intent intent = new Intent(this, ShowNewsDetail.class);
        intent.putExtra("NewsInfo", getSelectedInfo(position));
        startActivity(intent);
    }

    /**
     * Worker thread body. Without phone service it only reports TYPE_SIM_ERR. Every job first runs
     * the version check, and stops quietly when isContinue is false, since the version message has
     * already been sent.
     */
    @Override
    public void run() {
        if (!myPhone.isAvaliablePhoneCall()) {
            mh.sendEmptyMessage(TYPE_SIM_ERR);
        } else
            switch (threadType) {
                case TYPE_FIRST_LOAD:
                    // On first load a null validation reply is allowed only if either table
                    // already holds rows, so stored news can still be shown offline. If both are
                    // empty it reports TYPE_ERROR, which closes the screen.
                    checkVersion();
                    if (isContinue) {
                        checkMember();
                        if (status == null) {
                            int mwatch1 = ETmRegister.efc.getNewsDataRowCount(this,
                                    getTableName(0));
                            int mwatch2 = ETmRegister.efc.getNewsDataRowCount(this,
                                    getTableName(1));
                            if (mwatch1 <= 0 && mwatch2 <= 0) {
                                mh.sendEmptyMessage(TYPE_ERROR);
                                return;
                            }
                        } else {
                            try {
                                // A numeric status code marks the user as allowed in spfCheck, so
                                // later jobs skip the network check in reCheckMember.
                                Integer.parseInt(status[0][0]);
                                ETmRegister.efc.setCheckPremission(ETrade.spfCheck,
                                        checkName, ETrade.CHECKED);
                            } catch (NumberFormatException e) {
                                mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                                return;
                            }
                        }
                        prepareData(getTableName(curTitleIndex));
                        mh.sendEmptyMessage(TYPE_FIRST_LOAD);
                    }
                    break;
                case TYPE_TAB_BY_TAB_LIST:
                    checkVersion();
                    if (isContinue) {
                        int reCheck = reCheckMember();
                        if (reCheck == TYPE_NO_PERMISSION) {
                            mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                            return;
                        }
                        prepareData(getTableName(curTitleIndex));
                        mh.sendEmptyMessage(TYPE_TAB_BY_TAB_LIST);
                    }
                    break;
                case TYPE_REFRESH_LIST:
                    checkVersion();
                    if (isContinue) {
                        int reCheck = reCheckMember();
                        if (reCheck == TYPE_NO_PERMISSION) {
                            mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                            return;
                        }
                        prepareData(getTableName(curTitleIndex));
                        mh.sendEmptyMessage(TYPE_REFRESH_LIST);
                    }
                    break;
                case TYPE_ARCHIVE:
                    checkVersion();
                    if (isContinue) {
                        int reCheck = reCheckMember();
                        if (reCheck == TYPE_NO_PERMISSION) {
                            mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                            return;
                        }
                        // Archive lookups fill newsInfo directly; they do not save anything to the
                        // table.
                        requestArchiveData(getTableName(curTitleIndex));
                        mh.sendEmptyMessage(TYPE_ARCHIVE);
                    }
                    break;
            }
    }

    class myHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // The handler runs on the UI thread and maps each worker outcome to a UI step, and it
            // closes the wait dialog in each case.
            switch (msg.what) {
                case TYPE_NO_DATA:
                    stop_wait_screen();
                    ETmRegister.efc
                            .customToast(
                                    MarketWatchOriginal.this,
                                    getResources().getStringArray(R.array.NoDataLbls)[langIndex],
                                    zawgyi_font).show();
                    break;
                case TYPE_NO_PERMISSION:
                    stop_wait_screen();
                    showErrMsg();
                    break;
                case TYPE_ERROR:
                    stop_wait_screen();
                    ETmRegister.efc
                            .customToast(
                                    MarketWatchOriginal.this,
                                    getResources().getStringArray(R.array.ConnectionErrLbls)[langIndex],
                                    zawgyi_font).show();
                    // A connection error with nothing stored closes this screen after the toast.
                    finish();
                    break;
                case TYPE_FIRST_LOAD:
                case TYPE_TAB_BY_TAB_LIST:
                case TYPE_REFRESH_LIST:
                    // The list is rebuilt while the wait dialog is still up, then the dialog is
                    // closed.
                    setData();
                    stop_wait_screen();
                    break;
                case TYPE_ARCHIVE:
                    // The archive dialog stays open during the lookup and closes only when its
                    // result arrives.
                    stop_wait_screen();
                    dialogDate.dismiss();
                    setData();
                    break;
                case TYPE_VERSION_NOT_OK:
                    stop_wait_screen();
                    showVersionMsg();
                    break;
                case TYPE_SIM_ERR:
                    ETmRegister.efc.showSIMErrMsg(MarketWatchOriginal.this,
                            zawgyi_font);
                    stop_wait_screen();
                    break;
            }
        }

    }

}
