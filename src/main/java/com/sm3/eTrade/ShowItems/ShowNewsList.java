/*
 * Shows a tabbed list of news titles, where each tab is backed by one of four local tables that
 * are filled from a remote news service and stored encrypted. Every load starts on the UI thread:
 * it sets threadType, shows a blocking progress dialog and starts a new Thread on this Runnable.
 * run() then checks phone service, the app version and the user's permission, fetches or reads
 * rows, and posts a message whose what value tells myHandler on the main thread which step to
 * finish. setData fills the ListView from the newsInfo column arrays, either read again from the
 * current tab's table or, in archive mode, taken from what requestArchiveData left there. Fields
 * such as curTitleIndex, curTitle, cur_show_type and newsInfo are written on one thread and read
 * on the other.
 */
package com.sm3.eTrade.ShowItems;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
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

import java.util.Calendar;

import mehdi.sakout.fancybuttons.FancyButton;

public class ShowNewsList extends Activity implements AdapterView.OnItemClickListener, Runnable {
    private MyPhoneCall myPhone;

    /**
     * Sent as the method name of every request to the news service, both for new rows in
     * requestWithTime and for old rows in requestArchiveData.
     */
    private String METHOD_SOAPACTION_POSTFIX = "GetNews_Type";
    /**
     * Key under which the permission result is kept in ETrade.spfCheck; once it is marked CHECKED,
     * reCheckMember skips the server call.
     */
    private String checkName = "News";

    /**
     * Created in onCreate on the main thread, so messages posted by run() from the worker thread
     * are handled on the main thread, where views may be changed.
     */
    private Handler mh;
    private Typeface zawgyi_font;
    private ZawgyiFontArrayAdapter adp;
    /**
     * Used directly for the min time, max time and date range queries; other reads and writes go
     * through ETmRegister.efc.
     */
    private ETmDBControl dbcontrol;
    private Dialog dialogDate;
    private ProgressDialog pDialog;
    /**
     * Separator of the dd/MM/yy pattern that getSelectedInfo uses for the shown date.
     */
    private String FILE_SPERATOR = "/";

    // INT CONSTANT
    private final int TYPE_FIRST_LOAD = 0, TYPE_TAB_BY_TAB_LIST = 1,
            TYPE_REFRESH_LIST = 2, TYPE_ARCHIVE = 3, TYPE_NO_DATA = 4,
            TYPE_NO_PERMISSION = 5, TYPE_ERROR = 6,
            TYPE_VERSION_NOT_OK = 8, TYPE_SIM_ERR = 10;
    /**
     * The TYPE_ values above serve both as threadType, which tells run() which job to do, and as
     * Message.what codes for myHandler. TYPE_USER_OK is only a return value of reCheckMember and
     * is never posted.
     */
    private int TYPE_USER_OK = 7;

    /**
     * cur_show_type picks where setData takes its rows from. SHOW_NORMAL reads the current tab's
     * table, and SHOW_ARCHIVE uses the newsInfo left by requestArchiveData. Tab changes and
     * refresh set SHOW_NORMAL; only the date dialog's set button selects SHOW_ARCHIVE.
     */
    private final int SHOW_NORMAL = 0, SHOW_ARCHIVE = 1;

    // ARRAYS
    private String[][] newsInfo, status, vStatus;
    private TableRow tblTitleTab;
    private MyTextView[] titles;

    // DatePicker
    private DatePicker datePicker;
    /**
     * Today's date from getCurDate, used to open the date picker. The picker's listener keeps
     * these updated, but requestArchiveData reads the picker itself.
     */
    private int mYear, mMonth, mDay;

    // CONTROLS
    private int langIndex, threadType;
    /**
     * Positions 0, 1 and 3 get fixed English names. Any other position, including 2, uses the
     * displayed text from the News string array.
     */
    private String curTitle;
    /**
     * Index of the selected tab, mapped to a table by getTableName. It starts at 0, which matches
     * the tab highlighted by default.
     */
    private int curTitleIndex;
    private ListView lstV;
    private Button btnArchive, btnRefresh, btnDialogCancel, btnDialogSet;
    /**
     * isContinue is set by checkVersion; when it is false, run() skips loading. isArchiveFromDB
     * records whether the last archive came from the database, which getSelectedInfo uses to
     * decide on the image prefix.
     */
    private boolean isContinue, isArchiveFromDB;

    /**
     * Number of days requestWithTime has already stepped back while the table stays empty. It is
     * kept across calls.
     */
    private int moveBackDay;
    private int cur_show_type = SHOW_NORMAL;
    /**
     * Column indexes into newsInfo and into every row set handled here. These sets are
     * column-major, so a value is read as newsInfo[column][row]. The last column is left out of
     * every encrypt and decrypt loop, so it holds plain millisecond strings that getSelectedInfo
     * parses with Long.parseLong.
     */
    private int TITLE_E = 0, TITLE_M = 1, BODY_E = 2, BODY_M = 3, IMAGE = 4,
            TIME = 5;
    /**
     * JSON keys asked for in each service request, in the same order as the column indexes, so
     * TIME and the other indexes also address the reply columns.
     */
    protected static String[] newsJHeaders = {"TitleE", "TitleM", "NewsE",
            "NewsM", "Image", "Time"};

    // CALLED BY SYSTEM
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // checkLanguage must run before the layout and labels load, because langIndex picks the
        // label arrays. The handler and phone helper must exist before load() starts the first
        // worker thread.
        checkLanguage();
        mh = new myHandler();

        myPhone = new MyPhoneCall(this);
        loadFullScreen();
        load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with adp.onItemClick in onItemClick: when this screen comes back to the front, for
        // example after the detail screen closes, the adapter gets onItemReleased. adp stays null
        // until the first list is set.
        if (adp != null) {
            adp.onItemReleased();
        }
    }

    // ON CREATE
    private void checkLanguage() {
        SharedPreferences spfSetting = getSharedPreferences(Setting.spfName, 0);
        // A stored value of 0, or no stored value, gives langIndex 0; any other value gives 1. So
        // langIndex is always 0 or 1 and is used as the index into the label arrays.
        if (spfSetting.getInt(Setting.spfLanguage, 0) == 0) {
            langIndex = 0;
        } else {
            langIndex = 1;
        }
    }

    private void loadFullScreen() {
        setContentView(R.layout.news_tab_and_list);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Entry 5 of the main menu array for the chosen language becomes the screen heading.
        int labelId = R.array.MainMenu_Mm;
        if (langIndex != 0) {
            labelId = R.array.MainMenu_Eng;
        }

        ((TextView) findViewById(R.id.categoryName))
                .setText(getResources().getStringArray(labelId)[5]);
    }

    private void load() {
        zawgyi_font = myFont.getZawgyiTypeface(this);

        // These shared controller and preference objects are static and may already exist. They
        // are created here only when null, because everything below reads them.
        if (ETmRegister.efc == null) {
            ETmRegister.efc = new ETmFileController(this);
        }
        if (ETrade.spfCheck == null) {
            ETrade.spfCheck = getSharedPreferences(ETrade.spfCheckName, 0);
        }
        if (ETrade.spfApp == null) {
            ETrade.spfApp = getSharedPreferences(ETmRegister.SPF_REGISTER_NAME,
                    0);
        }

        dbcontrol = ETmRegister.efc.getDBControl(this);
        // Order matters here. Old rows are pruned and tables prepared before any read. Today's
        // date is taken before the dialog opens its picker on it. The font is loaded before the
        // dialog and buttons use it. The tabs set curTitle before loadMidViews starts the first
        // request.
        deleteData();
        getCurDate();
        loadDialog();
        loadTitles();
        loadBottom();
        loadMidViews();
    }

    private void getCurDate() {
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    private void loadTitles() {
        tblTitleTab = (TableRow) findViewById(R.id.NewsTblRMainTab);
        loadTxtVs();

    }

    private void loadTxtVs() {
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // The TabLayout and the row of MyTextView titles are both built from the News array. Each
        // has its own click path, and both set curTitleIndex and curTitle the same way before
        // reloading.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                curTitleIndex = tab.getPosition();
                switch (curTitleIndex) {
                    case 0:
                        curTitle = "Local News";
                        break;
                    case 1:
                        curTitle = "International News";
                        break;
                    case 3:
                        curTitle = "Other";
                        break;

                    default:
                        curTitle = tab.getText().toString();
                        break;
                }

                cur_show_type = SHOW_NORMAL;
                // lstV is only assigned in loadMidViews, which runs after the tabs are built. A
                // selection event during tab setup therefore sets the title without starting a
                // load.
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
        tblTitleTab.removeAllViews();
        String[] newsTitles = getResources().getStringArray(R.array.News);
        int l = newsTitles.length;
        titles = new MyTextView[l];
        for (int i = 0; i < l; i++) {
            titles[i] = new MyTextView(this);
            titles[i].setText(myFont.changeText(newsTitles[i]));
            tabLayout.addTab(tabLayout.newTab().setText(newsTitles[i]));
            titles[i].setPadding(10, 15, 10, 15);
            titles[i].setGravity(Gravity.CENTER);
            titles[i].setTextAppearance(this, R.style.MyTextStyleBlack);
            titles[i].setPosition(i);
            // Only the last title gets weight 1.0, so it takes up the row's leftover width.
            if (i == l - 1) {
                titles[i].setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT,
                        1.0F));
            }
            titles[i].setOnClickListener(new View.OnClickListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onClick(View v) {

                    // The position stored on the view when it was built gives the tab index.
                    curTitleIndex = ((MyTextView) v).getPosition();
                    switch (curTitleIndex) {
                        case 0:
                            curTitle = "Local News";
                            break;
                        case 1:
                            curTitle = "International News";
                            break;
                        case 3:
                            curTitle = "Other";
                            break;

                        default:
                            curTitle = ((MyTextView) v).getText().toString();
                            break;
                    }

                    selectItem((MyTextView) v);

                    cur_show_type = SHOW_NORMAL;
                    if (lstV != null) {
                        showSelectedData();
                    }
                }
            });

            // Default Tab
            if (i == 0) {
                // Title 0 starts highlighted and curTitle starts as "Local News", matching
                // curTitleIndex's initial 0, so the first load asks for that category.
                curTitle = "Local News";
                titles[i].setBackgroundColor(0xFF92278F);
                titles[i].setTextAppearance(this, R.style.MyTextStyle);
            }
            tblTitleTab.addView(titles[i]);
        }
    }

    private void selectItem(MyTextView myV) {
        // Every title's highlight is cleared first, so only the tapped one ends up with the
        // selected colour and style.
        deselectAllItems();
        selectItems(myV);
    }

    private void selectItems(MyTextView myV) {
        myV.setBackgroundColor(0xFF92278F);
        myV.setTextAppearance(this, R.style.MyTextStyle);
    }

    private void deselectAllItems() {
        int l = titles.length;
        for (int i = 0; i < l; i++) {
            titles[i].setBackgroundColor(0xFFFFFFFF);
            titles[i].setTextAppearance(this, R.style.MyTextStyleBlack);
        }
    }

    private void loadMidViews() {
        loadLstV();
        // threadType must be set before the thread starts, because run() reads it to choose the
        // job. The progress dialog cannot be cancelled; it goes away through myHandler's
        // stop_wait_screen calls.
        threadType = TYPE_FIRST_LOAD;
        start_wait_screen();
        new Thread(this).start();
    }

    private void loadLstV() {
        lstV = (ListView) findViewById(R.id.NewsLstV);
        lstV.setOnItemClickListener(this);
    }

    private void setData() {
        // Runs on the main thread from myHandler. In normal mode it reads the current tab's table
        // each time, so rows the worker just saved are shown. A null result, or an empty first
        // column, posts TYPE_NO_DATA, which shows a toast while the list stays empty.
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
            // Every column except the last is decrypted with the pswdS key; the last one is stored
            // plain.
            for (int i = 0; i < l - 1; i++) {
                data[i] = ETmRegister.efc.decryptData(data[i], getResources()
                        .getString(R.string.pswdS));
            }
            newsInfo = data;
        } else {
            // Archive mode does no read of its own. A null newsInfo here means requestArchiveData
            // found nothing from either the database or the server.
            if (newsInfo == null) {
                lstV.setAdapter(null);
                mh.sendEmptyMessage(TYPE_NO_DATA);
                return;
            }
        }


        int l = newsInfo[TITLE_E].length;
        // Carriage returns are removed from both title columns before either one is shown or later
        // passed on to the detail screen.
        for (int i = 0; i < l; i++) {
            newsInfo[TITLE_E][i] = newsInfo[TITLE_E][i].replaceAll("\r", "");
            newsInfo[TITLE_M][i] = newsInfo[TITLE_M][i].replaceAll("\r", "");
        }
        // langIndex 1 lists the _E titles and langIndex 0 the _M titles; getSelectedInfo makes the
        // same choice for title and body.
        switch (langIndex) {
            case 1:
                adp = new ZawgyiFontArrayAdapter(this,
                        android.R.drawable.ic_media_play,
                        newsInfo[TITLE_E]);
                break;
            case 0:
                adp = new ZawgyiFontArrayAdapter(this,
                        android.R.drawable.ic_media_play,
                        newsInfo[TITLE_M]);
                break;
        }

        lstV.setAdapter(adp);
    }

    // ALERT DIALOGS
    private void loadBottom() {
        btnArchive = (Button) findViewById(R.id.NewsBtnArchive);
        btnRefresh = (Button) findViewById(R.id.NewsBtnRefresh);
        btnArchive.setText(getResources().getStringArray(R.array.ArchiveLabels)[langIndex]);
        btnRefresh.setText(getResources().getStringArray(R.array.RefreshLabels)[langIndex]);
        btnArchive.setTypeface(zawgyi_font);
        btnRefresh.setTypeface(zawgyi_font);
        // The archive button and the search button both only open the date dialog; the archive
        // load itself starts from the dialog's set button.
        btnArchive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogDate.show();
            }
        });

        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogDate.show();
            }
        });
        FancyButton search = (FancyButton) findViewById(R.id.search);
        search.setText(getResources().getStringArray(R.array.ArchiveLabels)[langIndex]);

        btnRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refresh returns to normal mode and reruns prepareData for the current tab.
                cur_show_type = SHOW_NORMAL;
                threadType = TYPE_REFRESH_LIST;
                start_wait_screen();
                new Thread(ShowNewsList.this).start();
            }
        });
    }

    private void loadDialog() {
        dialogDate = new Dialog(this);
        dialogDate.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDate.setContentView(R.layout.custom_date_choose);

        TextView dialogLbl = (TextView) dialogDate
                .findViewById(R.id.CustomDateLblTitle);
        dialogLbl.setText(myFont.changeText(getResources()
                .getStringArray(R.array.DateChoiceLbl)[langIndex]));
        dialogLbl.setTypeface(zawgyi_font);
        loadDialogBtns();
        datePicker = (DatePicker) dialogDate
                .findViewById(R.id.CustomDateDPicker);
        // The picker opens on the date taken by getCurDate; the listener only copies later changes
        // into mYear, mMonth and mDay.
        datePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {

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
        btnDialogCancel = (Button) dialogDate
                .findViewById(R.id.CustomDateBtn2);

        btnDialogSet.setText(myFont.changeText(getResources().getStringArray(
                R.array.DialogSetLabels)[langIndex]));
        btnDialogCancel.setText(myFont.changeText(getResources()
                .getStringArray(R.array.DialogCancelLabels)[langIndex]));

        btnDialogSet.setTypeface(zawgyi_font);
        btnDialogCancel.setTypeface(zawgyi_font);

        btnDialogSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The set button leaves the dialog open; myHandler dismisses it when the
                // TYPE_ARCHIVE result arrives.
                datePicker.clearChildFocus(getCurrentFocus());
                cur_show_type = SHOW_ARCHIVE;
                threadType = TYPE_ARCHIVE;
                start_wait_screen();
                new Thread(ShowNewsList.this).start();
            }
        });

        btnDialogCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogDate.dismiss();
            }
        });
    }

    // BUTTON AND TAB CLCIKES
    private void showSelectedData() {
        // Reloads the current tab through the same version and permission checks as a refresh.
        threadType = TYPE_TAB_BY_TAB_LIST;
        start_wait_screen();
        new Thread(this).start();
    }

    private void prepareData(final String tableName) {
        int rowCount = ETmRegister.efc.getNewsDataRowCount(this, tableName);
        // When rows are stored, the request starts one day before the newest stored time, as year,
        // month, day, hour and minute joined by Date_Separator_Req, with an empty interval. With
        // an empty table it uses today's date plus a fixed "0,0" ending and interval "24H".
        if (rowCount > 0) {
            long maxTime = dbcontrol.getMaxTimeInTable(tableName);
            maxTime = ETmRegister.efc.moveBackDay(maxTime, 1);
            String requestTime = ETmRegister.efc.getDateAsCustomFormat(
                    maxTime,
                    "yyyy" + ETrade.Date_Separator_Req
                            + "MM" + ETrade.Date_Separator_Req
                            + "dd" + ETrade.Date_Separator_Req
                            + "HH" + ETrade.Date_Separator_Req + "mm", false);
            requestWithTime(requestTime, tableName, "");
        } else {
            String requestTime = ETmRegister.efc.getDateAsCustomFormat(
                    System.currentTimeMillis(),
                    "yyyy" + ETrade.Date_Separator_Req
                            + "MM" + ETrade.Date_Separator_Req + "dd", false)
                    + ETrade.Date_Separator_Req + "0,0";
            requestWithTime(requestTime, tableName, "24H");
        }
    }

    private void checkVersion() {
        // isContinue starts true, so loading goes on when the version was already checked, or when
        // the check returns null or empty.
        isContinue = true;
        boolean isVChecked = ETrade.spfApp.getBoolean(
                ETmRegister.SPF_VERSION_CHECK, false);
        if (!isVChecked) {
            vStatus = ETmRegister.efc.checkVersion(this);
            if (vStatus != null && vStatus[0].length > 0) {
                // A non-empty LINK means a newer version exists. ALLOW "0" stops this load; any
                // other value lets it go on. In both cases TYPE_VERSION_NOT_OK is posted and the
                // check flag stays unset, so the next load asks again.
                if (!vStatus[ETmRegister.LINK][0].equals("")) {
                    if (vStatus[ETmRegister.ALLOW][0].equals("0")) {// not allowed
                        isContinue = false;
                    } else {// allowed
                        isContinue = true;
                    }
                    mh.sendEmptyMessage(TYPE_VERSION_NOT_OK);
                } else {// no new version so versioncheck is true
                    ETmRegister.efc.setVersionCheck(ETrade.spfApp, true);
                }
            }
        }
    }

    private void showVersionMsg() {
        // Runs on the main thread and reads the vStatus written by checkVersion. When the version
        // is not allowed, update opens the download page but leaves the dialog up, and exit also
        // closes this screen. Otherwise update dismisses the dialog first, and cancel only
        // dismisses it.
        if (vStatus[ETmRegister.ALLOW][0].equals("0")) {// not allowed
            final String btnCExitLbl = "Exit";
            final Dialog vDialog = ETmRegister.efc.versionDialog(this, getResources()
                    .getStringArray(R.array.VersionInactive)[langIndex], "Update", btnCExitLbl, zawgyi_font);
            vDialog.show();
            Button btnUpdate = (Button) vDialog.findViewById(R.id.ErrMsgBtnUpdate);
            btnUpdate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ETmRegister.efc.goDownloadPg(ShowNewsList.this, vStatus[ETmRegister.LINK][0]);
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
            final String btnCExitLbl = "Cancel";
            final Dialog vDialog = ETmRegister.efc.versionDialog(this, getResources()
                    .getStringArray(R.array.VersionInactive)[langIndex], "Update", btnCExitLbl, zawgyi_font);
            vDialog.show();
            Button btnUpdate = (Button) vDialog.findViewById(R.id.ErrMsgBtnUpdate);
            btnUpdate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    vDialog.dismiss();
                    ETmRegister.efc.goDownloadPg(ShowNewsList.this, vStatus[ETmRegister.LINK][0]);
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
        // The reply is kept in status. A number in status[0][0] is taken as permission granted,
        // non-numeric text there is treated as a refusal message, and null is treated as a failed
        // request.
        status = ETmRegister.efc.checkUserValidation(this, 5);
    }

    private int reCheckMember() {
        int type = TYPE_USER_OK;
        // Asks the server only while the News permission is unchecked; after a numeric reply has
        // marked it CHECKED, later loads get TYPE_USER_OK at once. A null reply gives TYPE_ERROR,
        // which run() does not stop on, so loading still goes ahead.
        if (ETmRegister.efc.isCheckPermission(ETrade.spfCheck, checkName) == ETrade.UNCHECKED) {
            checkMember();
            if (status == null) {
                type = TYPE_ERROR;
            } else {
                type = TYPE_NO_PERMISSION;
                try {
                    // The parse is the test: if status[0][0] is not a number, the exception leaves
                    // type as TYPE_NO_PERMISSION.
                    Integer.parseInt(status[0][0]);
                    ETmRegister.efc.setCheckPremission(ETrade.spfCheck, checkName,
                            ETrade.CHECKED);
                    type = TYPE_USER_OK;
                } catch (NumberFormatException e) {
                }
            }
        }
        return type;
    }

    private void showErrMsg() {
        String errText;
        // Only reached after a non-numeric status reply. langIndex 0 shows status[1][0] and
        // langIndex 1 shows status[0][0].
        if (langIndex == 0) {
            errText = status[1][0];
        } else {
            errText = status[0][0];
        }
        Dialog dialog = ETmRegister.efc.errMsgDialog(this, errText, zawgyi_font);
        dialog.show();
    }

    // ARCHIVE DATA CLICK
    private void requestArchiveData(String tableName) {
        // Runs on the worker thread. The smallest stored time in the tab's table decides whether
        // the chosen day can be served from the database.
        long firstTime = dbcontrol.getMinTimeInTable(tableName);

        // Check from database OR from Internet
        String[] chooseDate = new String[3];
        // DatePicker months are 0-based, so 1 is added; picking the third month gives "3".
        chooseDate[0] = datePicker.getYear() + "";
        chooseDate[1] = (datePicker.getMonth() + 1) + "";
        chooseDate[2] = datePicker.getDayOfMonth() + "";

        long dbOldestLong = ETmRegister.efc.getDate_StartTime(firstTime);
        long chooseDateLong = ETmRegister.efc.getDateTimeInMilliSec(new String[]{
                chooseDate[0], chooseDate[1], chooseDate[2], "0", "0"});

        // The database is used only when the table's minimum time is at least 1 and the chosen
        // day's midnight value is greater than dbOldestLong. A chosen value equal to dbOldestLong
        // fails the test and goes to the server.
        if (chooseDateLong > dbOldestLong && firstTime >= 1) {// from database
            isArchiveFromDB = true;
            long maxTime = ETmRegister.efc.getDateTimeInMilliSec(new String[]{
                    chooseDate[0], chooseDate[1], chooseDate[2], "23", "59"});
            long minTime = ETmRegister.efc.getDateTimeInMilliSec(new String[]{
                    chooseDate[0], chooseDate[1], chooseDate[2], "0", "0"});
            // Rows are taken between 0:00 and 23:59 of the chosen day. A null or empty result sets
            // newsInfo to null, so setData reports no data.
            String[][] data = dbcontrol.getNewsWithImgWithDateChoice(
                    tableName, maxTime, minTime);
            if (data != null && data[0].length > 0) {
                int l = data.length;
                for (int i = 0; i < l - 1; i++) {
                    data[i] = ETmRegister.efc.decryptData(data[i],
                            getResources().getString(R.string.pswdS));
                }

                newsInfo = data;
            } else {
                newsInfo = null;
            }
        } else {// from internet
            isArchiveFromDB = false;
            // The server is asked for "old" rows with a "24H" interval at 23:59 of the chosen day.
            // These rows are shown but never encrypted or saved, and their times come back as date
            // parts that still need converting.
            String requestTime = chooseDate[0]
                    + ETrade.Date_Separator_Req
                    + chooseDate[1]
                    + ETrade.Date_Separator_Req
                    + chooseDate[2]
                    + ETrade.Date_Separator_Req
                    + "23"
                    + ETrade.Date_Separator_Req + "59";
            String[][] data = ETmRegister.efc.requestDataWithParamValues(this,
                    METHOD_SOAPACTION_POSTFIX, requestTime, curTitle, "old",
                    "24H", newsJHeaders);
            if (data != null && data[0].length > 0) {
                insertArchiveDataToList(data);
            } else {
                newsInfo = null;
            }
        }
    }

    private void insertArchiveDataToList(String[][] data) {
        // Builds a six-column newsInfo. The first five columns are the reply's own arrays,
        // assigned by reference, and only TIME is rebuilt. The row count comes from the TITLE_E
        // column, so every reply column must have at least that many entries.
        int l = data[0].length;
        newsInfo = new String[6][l];

        newsInfo[TITLE_E] = data[TITLE_E];
        newsInfo[TITLE_M] = data[TITLE_M];
        newsInfo[BODY_E] = data[BODY_E];
        newsInfo[BODY_M] = data[BODY_M];
        newsInfo[IMAGE] = data[IMAGE];

        String[] timeParts;
        // Each reply time is split by Date_Separator_Req and turned into milliseconds, then stored
        // as a decimal string so getSelectedInfo can parse it the same way as a database time.
        for (int i = 0; i < l; i++) {// time formate change to milisec
            timeParts = ETmRegister.efc.separateByDeli(data[TIME][i],
                    ETrade.Date_Separator_Req);
            newsInfo[TIME][i] = ETmRegister.efc.getDateTimeInMilliSec(timeParts)
                    + "";
        }
    }

    private void deleteData() {
        SharedPreferences spfSetting = getSharedPreferences(Setting.spfName, 0);
        // The lifetime setting picks the interval and keep count passed to deleteDataWithInterval:
        // 0 gives 1 and 7, 1 gives 1 and 14, 2 gives 2 and 1, 3 gives 2 and 3, and 4 gives 2 and
        // 6. A missing setting reads as 0, and any other value keeps 1 and 7.
        int delete_INTERVAL = 1, delete_KEEP_COUNT = 7;
        switch (spfSetting.getInt(Setting.spfLifetime, 0)) {
            case 0:
                delete_INTERVAL = 1;
                delete_KEEP_COUNT = 7;
                break;
            case 1:
                delete_INTERVAL = 1;
                delete_KEEP_COUNT = 14;
                break;
            case 2:
                delete_INTERVAL = 2;
                delete_KEEP_COUNT = 1;
                break;
            case 3:
                delete_INTERVAL = 2;
                delete_KEEP_COUNT = 3;
                break;
            case 4:
                delete_INTERVAL = 2;
                delete_KEEP_COUNT = 6;
                break;
            default:
                break;
        }
        int l = 4;
        // Covers the four tables for getTableName positions 0 to 3. Each one goes through
        // checkNewsDBAndCreate before it is pruned.
        for (int i = 0; i < l; i++) {
            ETmRegister.efc.checkNewsDBAndCreate(this, getTableName(i));
            ETmRegister.efc.deleteDataWithInterval(this, getTableName(i),
                    delete_INTERVAL, delete_KEEP_COUNT, true);
        }
    }

    // GET DATA (JSON)
    // The current tab title is sent as the news type of the request
    private void requestWithTime(String requestTime, final String tableName,
                                 String interval) {
        // Asks for "new" rows of curTitle at requestTime with the given interval. This runs on the
        // worker thread and may call itself for earlier days.
        String[][] jsonData = ETmRegister.efc.requestDataWithParamValues(
                ShowNewsList.this, METHOD_SOAPACTION_POSTFIX, requestTime,
                curTitle, "new", interval, newsJHeaders);
        if (jsonData != null && jsonData[0].length > 0) {
            // A non-null but empty reply with nothing stored yet (max time at most 1) steps the
            // request back one day and retries. A null reply never steps back. After
            // DATE_MOVE_BACK_MAX empty days the counter returns to 0, as it does after a save.
            saveData(jsonData, tableName);
            moveBackDay = 0;
        } else if (dbcontrol.getMaxTimeInTable(tableName) <= 1
                && jsonData != null && jsonData[0].length < 1) {
            // if data is empty(that day has no data)
            if (moveBackDay < ETrade.DATE_MOVE_BACK_MAX) {
                moveBackDay++;
                // The previous requestTime is split back into parts, moved one day earlier and
                // reformatted with hour and minute, so every retry uses the five-part form.
                String[] curTime = ETmRegister.efc.separateByDeli(requestTime,
                        ETrade.Date_Separator_Req);
                long curDate = ETmRegister.efc.getDateTimeInMilliSec(curTime);
                curDate = ETmRegister.efc.moveBackDay(curDate, 1);

                String movedDate = ETmRegister.efc
                        .getDateAsCustomFormat(
                                curDate,
                                "yyyy"
                                        + ETrade.Date_Separator_Req
                                        + "MM"
                                        + ETrade.Date_Separator_Req
                                        + "dd"
                                        + ETrade.Date_Separator_Req
                                        + "HH"
                                        + ETrade.Date_Separator_Req
                                        + "mm",
                                false);
                requestWithTime(movedDate, tableName, interval);
            } else {
                moveBackDay = 0;
            }
        }
    }

    private void saveData(String[][] jsonData, String tableName) {
        // Reply times are turned into milliseconds before any comparison with stored rows.
        jsonData[TIME] = ETmRegister.efc.convertToMillisec(jsonData[TIME],
                ETrade.Date_Separator_Req);

        // matchTime starts as the newest stored time and is replaced by what delete1DayData
        // returns. The stored rows at that time are then read back and decrypted, so
        // reduceDuplicateData can compare them with the reply by their TIME columns.
        long matchTime = dbcontrol.getMaxTimeInTable(tableName);
        matchTime = ETmRegister.efc.delete1DayData(this, tableName, matchTime);
        String storedRows[][] = dbcontrol.getNewsWithImgWithTime(tableName,
                matchTime);
        if (storedRows != null && storedRows[0].length > 0) {
            int l = storedRows.length;
            for (int i = 0; i < l - 1; i++) {
                storedRows[i] = ETmRegister.efc.decryptData(storedRows[i],
                        getResources().getString(R.string.pswdS));
            }
            jsonData = ETmRegister.efc.reduceDuplicateData(new String[][]{
                            storedRows[TITLE_E], storedRows[TITLE_M], storedRows[BODY_E], storedRows[BODY_M],
                            storedRows[IMAGE], storedRows[TIME]}, TIME, jsonData, TIME,
                    matchTime);
        }

        // encrypt here
        int l = jsonData.length;
        // Every column except the last is encrypted with the pswdS key, matching the decrypt
        // loops, so TIME is saved plain.
        for (int i = 0; i < l - 1; i++) {
            jsonData[i] = ETmRegister.efc.encryptData(jsonData[i], getResources()
                    .getString(R.string.pswdS));
        }
        // save to DB
        ETmRegister.efc.saveNewsData(this, tableName, jsonData);
    }

    // OTHER CALLED FUNCTIONS
    private String getTableName(int position) {
        // Maps tab positions 0 to 3 to the local, international, events and other tables; any
        // other position gives null.
        String tableName = null;
        switch (position) {
            case 0:
                tableName = getResources().getString(R.string.TableNewsLocal);
                break;
            case 1:
                tableName = getResources().getString(R.string.TableNewsInter);
                break;
            case 2:
                tableName = getResources().getString(R.string.TableNewsEvents);
                break;
            case 3:
                tableName = getResources().getString(R.string.TableNewsOther);
                break;
            default:
                break;
        }
        return tableName;
    }

    private String[] getSelectedInfo(int position) {
        // Returns title, body, image and a dd/MM/yy date for one list row, in that order, which is
        // the array ShowNewsDetail receives. The adapter position works as a newsInfo row index
        // because the adapter was built from one of newsInfo's title columns.
        String[] selectedInfo = new String[4];
        if (langIndex == 1) {
            selectedInfo[0] = newsInfo[TITLE_E][position];
            selectedInfo[1] = newsInfo[BODY_E][position];
        } else {
            selectedInfo[0] = newsInfo[TITLE_M][position];
            selectedInfo[1] = newsInfo[BODY_M][position];
        }
        // Archive rows from the server carry an image value that needs the ImageLink prefix. Rows
        // from the database, in the normal list or an archive, are used as they are.
        if (cur_show_type == SHOW_NORMAL || isArchiveFromDB) {
            selectedInfo[2] = newsInfo[IMAGE][position];
        } else {
            selectedInfo[2] = getResources().getString(R.string.ImageLink)
                    + newsInfo[IMAGE][position];
        }
        // TIME holds a millisecond string in every mode, so parseLong works for database rows and
        // server rows alike.
        selectedInfo[3] = ETmRegister.efc.getDateAsCustomFormat(
                Long.parseLong(newsInfo[TIME][position]),
                "dd" + FILE_SPERATOR + "MM" + FILE_SPERATOR + "yy", false);

        return selectedInfo;
    }


    // Wait
    private void start_wait_screen() {
        // Each call shows a new progress dialog that cannot be cancelled and keeps only the latest
        // one in pDialog.
        pDialog = ProgressDialog.show(this, "Loading..", "Please wait..", true,
                false);
    }

    private void stop_wait_screen() {
        // Does nothing when no dialog is showing. This matters because a handler branch can call
        // it again after setData's own TYPE_NO_DATA post has already dismissed the dialog.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The adapter learns of the click before the detail screen opens; onResume later tells it
        // the item is released.
        if (adp != null) {
            adp.onItemClick(position);
        }
        Intent intent = new Intent(this, ShowNewsDetail.class);
        intent.putExtra("NewsInfo", getSelectedInfo(position));

        startActivity(intent);
    }

    @Override
    public void run() {
        // Runs on the worker thread started by each load. Without phone service only TYPE_SIM_ERR
        // is posted, and no checks or requests are made.
        if (!myPhone.isAvaliablePhoneCall()) {
            mh.sendEmptyMessage(TYPE_SIM_ERR);
        } else {
            switch (threadType) {
                case TYPE_FIRST_LOAD:
                    // The first load always checks membership with the server, whatever the stored
                    // permission flag says.
                    checkVersion();
                    if (isContinue) {
                        checkMember();
                        // With no status reply, the screen still loads if any of the four tables
                        // has rows; only when all four are empty does TYPE_ERROR close it.
                        if (status == null) {// No internet
                            int localCnt = ETmRegister.efc.getNewsDataRowCount(
                                    ShowNewsList.this, getTableName(0));
                            int interCnt = ETmRegister.efc.getNewsDataRowCount(
                                    ShowNewsList.this, getTableName(1));
                            int eventCnt = ETmRegister.efc.getNewsDataRowCount(
                                    ShowNewsList.this, getTableName(2));
                            int otherCnt = ETmRegister.efc.getNewsDataRowCount(
                                    ShowNewsList.this, getTableName(3));
                            if (localCnt <= 0 && interCnt <= 0 && eventCnt <= 0
                                    && otherCnt <= 0) {
                                // No data
                                mh.sendEmptyMessage(TYPE_ERROR);
                                break;
                            }
                        } else {
                            // A numeric status marks the permission CHECKED; text instead posts
                            // TYPE_NO_PERMISSION and ends the job without loading.
                            try {
                                Integer.parseInt(status[0][0]);
                                ETmRegister.efc.setCheckPremission(
                                        ETrade.spfCheck, checkName,
                                        ETrade.CHECKED);
                            } catch (NumberFormatException nfe) {
                                mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                                break;
                            }
                        }
                        // prepareData saves any new rows to the table; the posted message then has
                        // setData read that table on the main thread.
                        prepareData(getTableName(curTitleIndex));
                        mh.sendEmptyMessage(TYPE_FIRST_LOAD);
                    }
                    break;
                case TYPE_TAB_BY_TAB_LIST:
                    checkVersion();
                    if (isContinue) {
                        // The tab, refresh and archive jobs follow one pattern: a version check,
                        // then reCheckMember, stopping only on TYPE_NO_PERMISSION.
                        int recheck = reCheckMember();
                        if (recheck == TYPE_NO_PERMISSION) {
                            mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                            break;
                        }
                        prepareData(getTableName(curTitleIndex));
                        mh.sendEmptyMessage(TYPE_TAB_BY_TAB_LIST);
                    }
                    break;
                case TYPE_REFRESH_LIST:
                    checkVersion();
                    if (isContinue) {
                        int recheck = reCheckMember();
                        if (recheck == TYPE_NO_PERMISSION) {
                            mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                            break;
                        }
                        prepareData(getTableName(curTitleIndex));
                        mh.sendEmptyMessage(TYPE_REFRESH_LIST);
                    }
                    break;
                case TYPE_ARCHIVE:
                    checkVersion();
                    if (isContinue) {
                        int recheck = reCheckMember();
                        if (recheck == TYPE_NO_PERMISSION) {
                            mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                            break;
                        }
                        // requestArchiveData leaves its rows in newsInfo; the TYPE_ARCHIVE message
                        // then shows them, with cur_show_type already set to SHOW_ARCHIVE.
                        requestArchiveData(getTableName(curTitleIndex));
                        mh.sendEmptyMessage(TYPE_ARCHIVE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // ==============================HANDLER===============================
    @SuppressWarnings("deprecation")
    class myHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Handles each result on the main thread. For the three normal load types, the list is
            // filled before the wait dialog is dismissed.
            switch (msg.what) {
                case TYPE_FIRST_LOAD:
                case TYPE_TAB_BY_TAB_LIST:
                case TYPE_REFRESH_LIST:
                    setData();
                    stop_wait_screen();
                    break;
                // The date dialog, left open by its set button, is closed here before the archive
                // rows are shown.
                case TYPE_ARCHIVE:
                    stop_wait_screen();
                    dialogDate.dismiss();
                    setData();
                    break;
                case TYPE_NO_DATA:
                    stop_wait_screen();
                    ETmRegister.efc.customToast(
                            ShowNewsList.this,
                            getResources().getStringArray(R.array.NoDataLbls)[langIndex],
                            zawgyi_font).show();
                    break;
                case TYPE_NO_PERMISSION:
                    stop_wait_screen();
                    showErrMsg();
                    break;
                // A connection error on the first load, with all four tables empty, closes the
                // screen after the toast.
                case TYPE_ERROR:
                    stop_wait_screen();
                    ETmRegister.efc.customToast(
                            ShowNewsList.this,
                            getResources().getStringArray(
                                    R.array.ConnectionErrLbls)[langIndex],
                            zawgyi_font).show();
                    finish();
                    break;
                case TYPE_VERSION_NOT_OK:
                    stop_wait_screen();
                    showVersionMsg();
                    break;
                // The SIM message is shown before the wait dialog is dismissed.
                case TYPE_SIM_ERR:
                    ETmRegister.efc.showSIMErrMsg(ShowNewsList.this, zawgyi_font);
                    stop_wait_screen();
                    break;
                default:
                    break;
            }
        }
    }
}
