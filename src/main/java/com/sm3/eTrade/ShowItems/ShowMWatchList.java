/*
 * Shows a two-tab market watch news list that is kept in an encrypted local database and topped up
 * from a server. Each user action (first load, tab change, refresh, or picking an archive date)
 * sets threadType, shows a progress dialog and starts a worker thread on this activity's run().
 * The worker checks the phone, the app version and the user's permission, then fetches and stores
 * rows or reads them. It then posts a message with the same type code to mh. On the UI thread, the
 * handler rebuilds the list from newsInfo through setData, or shows a no-data, permission, version
 * or connection message, and dismisses the progress dialog. threadType, cur_show_type,
 * curTitleIndex, curTitle, newsInfo and status are written on one thread and read on the other.
 */
package com.sm3.eTrade.ShowItems;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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

import java.util.Calendar;

public class ShowMWatchList extends Activity implements OnItemClickListener, Runnable {

	/**
	 * Created in onCreate on the main thread, so every message the worker posts is handled on the
	 * UI thread.
	 */
	private Handler mh;
	private TableRow tblTitleTab;
	/**
	 * newsInfo is column-major: newsInfo[column][row], with columns indexed by TITLE_E through
	 * TIME. status holds the user validation answer, where a numeric status[0][0] means the user
	 * is valid. vStatus holds the version answer, read at rows ETmRegister.LINK and
	 * ETmRegister.ALLOW.
	 */
	private String[][] newsInfo, status, vStatus;
	private ListView lstV;
	private Dialog dialogDate;
	private DatePicker datePicker;
	private Button btnArchive, btnRefresh, btnDialogSet, btnDialogCancel;
	private ProgressDialog pDialog;
	private MyTextView titles[];
	private ZawgyiFontArrayAdapter adp;
	private Typeface zawgyi_font;
	/**
	 * langIndex is always 0 or 1 and indexes the two-entry label arrays. mMonth is zero-based, as
	 * Calendar and DatePicker give it.
	 */
	private int langIndex, mYear, mMonth, mDay;
	/**
	 * Each value serves both as the worker's threadType and as the handler's msg.what, so a
	 * finished job posts its own type code back.
	 */
	private final int TYPE_FIRST_LOAD = 0, TYPE_TAB_BY_TAB_LIST = 1,
			TYPE_REFRESH_LIST = 2, TYPE_ARCHIVE = 3, TYPE_NO_DATA = 4,
			TYPE_NO_PERMISSION = 5, TYPE_ERROR = 6,
			TYPE_VERSION_NOT_OK = 8, TYPE_SIM_ERR = 10;
	/**
	 * Returned only by reCheckMember. The handler has no case for it, and nothing posts it.
	 */
	private int TYPE_USER_OK = 7;
	/**
	 * cur_show_type SHOW_NORMAL makes setData re-read the current tab's table. SHOW_ARCHIVE makes
	 * it show the newsInfo that requestArchiveData already filled.
	 */
	private int threadType, cur_show_type;
	private final int SHOW_NORMAL = 0, SHOW_ARCHIVE = 1;
	/**
	 * checkVersion sets isContinue, and false stops the worker without a result message.
	 * isArchiveFromDB decides in getSelectedInfo whether the image field gets the ImageLink
	 * prefix.
	 */
	private boolean isContinue, isArchiveFromDB;
	private MyPhoneCall myPhone;
	private String METHOD_SOAPACTION_POSTFIX = "GetNews_Type";
	private String curTitle;
	/**
	 * getTableName maps curTitleIndex to a table. moveBackDay counts how many days requestWithTime
	 * has stepped back, up to ETrade.DATE_MOVE_BACK_MAX.
	 */
	private int curTitleIndex, moveBackDay;
	/**
	 * Column positions shared by database rows, server rows and newsInfo. TIME is the last column
	 * and is never encrypted.
	 */
	private int TITLE_E = 0, TITLE_M = 1, BODY_E = 2, BODY_M = 3, IMAGE = 4,
			TIME = 5;
	private ETmDBControl dbcontrol;
	private String checkName = "MarketWatch";
	/**
	 * Used only to format the detail date, for example day 5, month 3 and a year ending in 24
	 * become "05/03/24".
	 */
	private String FILE_SPERATOR = "/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before load, because loadDialog and loadBottom index label arrays with
		// langIndex.
		checkLanguage();
       
		mh = new myHandler();

		myPhone = new MyPhoneCall(this);

		loadFullScreen();

		// Builds the views and starts the first-load worker, so it must come after mh and myPhone
		// exist.
		load();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// adp stays null until the first successful setData.
		if (adp != null) {
			adp.onItemReleased();
		}
	}

	private void checkLanguage() {
		SharedPreferences spfSetting = getSharedPreferences(
				Setting.spfName, Context.MODE_PRIVATE);
		// Any stored value other than 0 selects index 1.
		if (spfSetting.getInt(Setting.spfLanguage, 0) == 0) {
			langIndex = 0;
		} else {
			langIndex = 1;
		}
	}

	private void loadFullScreen() {
		setContentView(R.layout.news_tab_and_list);
		((TextView)findViewById(R.id.categoryName)).setText("Market Watch");
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Creates the shared efc and preference objects if they are still null, because the worker and
	 * the helpers call them without null checks.
	 */
	private void load() {
		zawgyi_font = myFont.getZawgyiTypeface(this);

		if (ETmRegister.efc == null) {
			ETmRegister.efc = new ETmFileController(this);
		}

		if (ETrade.spfCheck == null) {
			ETrade.spfCheck = getSharedPreferences(ETrade.spfCheckName,
					MODE_PRIVATE);
		}
		if (ETrade.spfApp == null) {
			ETrade.spfApp = getSharedPreferences(ETmRegister.SPF_REGISTER_NAME,
					MODE_PRIVATE);
		}

		dbcontrol = ETmRegister.efc.getDBControl(this);

		// Purges expired rows from both tables before any request, so the first prepareData sees
		// the trimmed tables.
		deleteData();

		// Must precede loadDialog, whose DatePicker starts at mYear/mMonth/mDay.
		getCurDate();

		// Load Dialog
		loadDialog();

		// Load Titles
		loadTitles();

		// Load Bottom Buttons
		loadBottom();

		// Load Middle Views
		loadMidViews();
	}

	private void getCurDate() {
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}

	private void loadTitles() {
		tblTitleTab = (TableRow) findViewById(R.id.NewsTblRMainTab);

		loadTxtVs();
	}

	@SuppressWarnings("deprecation")
	private void loadTxtVs() {
		// Tabs and title views are built side by side from the same array, and both select the
		// current tab.
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// curTitle is the raw array text. It is sent to the server as the category in
				// requestWithTime and requestArchiveData.
				curTitle = String.valueOf(tab.getText());
				curTitleIndex = tab.getPosition();
				cur_show_type = SHOW_NORMAL;
				// TabLayout selects the first tab added, and lstV is still null at that moment. So
				// no load starts here, and loadMidViews starts the first load instead.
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

		// getTableName maps only positions 0 and 1 to tables.
		String[] txts = this.getResources().getStringArray(R.array.MarketWatch);

		int l = txts.length;
		titles = new MyTextView[l];

		for (int i = 0; i < l; i++) {
			// Adjust Titles
			titles[i] = new MyTextView(this);
			titles[i].setText(myFont.changeText(txts[i]));
			tabLayout.addTab(tabLayout.newTab().setText(txts[i]));
			titles[i].setPadding(10, 15, 10, 15);
			titles[i].setGravity(Gravity.CENTER);

			titles[i].setTextAppearance(this, R.style.MyTextStyleBlack);

			titles[i].setPosition(i);

			// Weight 1 on the last title lets it take the row's remaining width.
			if (i == l - 1) {
				titles[i].setLayoutParams(new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT, 1));
			}

			titles[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sets the same state as a tab selection, and also moves the highlight to the
					// tapped title.
					curTitle = ((MyTextView) v).getText().toString();
					curTitleIndex = ((MyTextView) v).getPosition();
					selectItem((MyTextView) v);
					cur_show_type = SHOW_NORMAL;
					if (lstV != null) {
						showSelectedData();
					}
				}
			});

			// The first title starts highlighted and supplies curTitle, matching curTitleIndex's
			// default of 0.
			if (i == 0) {
				curTitle = txts[i];
				titles[i].setBackgroundColor(0xFF92278F);
				titles[i].setTextAppearance(this, R.style.MyTextStyle);
			}

			tblTitleTab.addView(titles[i]);
		}
	}

	private void selectItem(MyTextView myV) {
		// Clearing every title first leaves exactly one highlighted.
		deselectAllItems();

		selectItems(myV);

	}

	@SuppressWarnings("deprecation")
	private void selectItems(MyTextView myV) {
		myV.setBackgroundColor(0xFF92278F);
		myV.setTextAppearance(this, R.style.MyTextStyle);
	}

	@SuppressWarnings("deprecation")
	private void deselectAllItems() {
		int l = titles.length;
		for (int i = 0; i < l; i++) {
			titles[i].setBackgroundColor(Color.WHITE);
			titles[i].setTextAppearance(this, R.style.MyTextStyleBlack);
		}
	}

	private void loadMidViews() {
		// Load ListV
		loadLstV();

		// The worker's TYPE_FIRST_LOAD path validates the member and fetches data for tab 0.
		threadType = TYPE_FIRST_LOAD;
		start_wait_screen();
		new Thread(this).start();
	}

	private void loadLstV() {
		lstV = (ListView) findViewById(R.id.NewsLstV);
		lstV.setOnItemClickListener(this);
	}

	/**
	 * Runs on the UI thread from the handler, after the worker has saved or loaded rows. On empty
	 * data it clears the list and posts TYPE_NO_DATA, which dismisses the wait screen and shows a
	 * toast.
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

			// A table with zero rows comes back as columns of length 0.
			if (data[0].length < 1) {
				lstV.setAdapter(null);
				mh.sendEmptyMessage(TYPE_NO_DATA);
				return;
			}

			int l = data.length;

			// Decrypts every column except the last (TIME), which is stored in plain text. With
			// six columns, 0 to 4 are decrypted.
			for (int i = 0; i < l - 1; i++) {
				data[i] = ETmRegister.efc.decryptData(data[i], getResources()
						.getString(R.string.pswdS));
			}
			newsInfo = data;
		} else { // from date choice dialog
			if (newsInfo == null) {
				lstV.setAdapter(null);
				mh.sendEmptyMessage(TYPE_NO_DATA);
				return;
			}
		}

		int l = newsInfo[TITLE_E].length;

		for (int i = 0; i < l; i++) {
			// Carriage returns are stripped from both title columns only, the ones the adapter may
			// show.
			newsInfo[TITLE_E][i] = newsInfo[TITLE_E][i].replaceAll("\r", "");
			newsInfo[TITLE_M][i] = newsInfo[TITLE_M][i].replaceAll("\r", "");
		}

		// Index 0 shows the TITLE_M column and index 1 shows TITLE_E, matching the columns
		// getSelectedInfo uses for the same row position.
		switch (langIndex) {
		case 0:
			adp = new ZawgyiFontArrayAdapter(this,
					android.R.drawable.ic_media_play, newsInfo[TITLE_M]);
			break;
		case 1:
			adp = new ZawgyiFontArrayAdapter(this,
					android.R.drawable.ic_media_play, newsInfo[TITLE_E]);
			break;
		default:
			break;
		}

		lstV.setAdapter(adp);
	}

	private void loadBottom() {
		btnArchive = (Button) findViewById(R.id.NewsBtnArchive);
		btnRefresh = (Button) findViewById(R.id.NewsBtnRefresh);
		// The label arrays are indexed by langIndex, 0 or 1.
		btnArchive.setText(getResources().getStringArray(R.array.ArchiveLabels)[langIndex]);
		btnRefresh.setText(getResources().getStringArray(R.array.RefreshLabels)[langIndex]);
		btnArchive.setTypeface(zawgyi_font);
		btnRefresh.setTypeface(zawgyi_font);

		btnArchive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDate.show();
			}
		});

		// The search control opens the same date dialog as the archive button.
		findViewById(R.id.search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDate.show();
			}
		});

		btnRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh List View
				cur_show_type = SHOW_NORMAL;
				threadType = TYPE_REFRESH_LIST;

				start_wait_screen();
				new Thread(ShowMWatchList.this).start();
			}
		});
	}

	private void loadDialog() {
		dialogDate = new Dialog(this);
		dialogDate.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogDate.setContentView(R.layout.custom_date_choose);

		TextView dialogLbl = (TextView) dialogDate
				.findViewById(R.id.CustomDateLblTitle);
		dialogLbl.setText(myFont.changeText(this.getResources().getStringArray(
				R.array.DateChoiceLbl)[langIndex]));
		dialogLbl.setTypeface(zawgyi_font);

		loadDialogBtns();

		// Load DatePicker
		datePicker = (DatePicker) dialogDate
				.findViewById(R.id.CustomDateDPicker);

		// The picker starts at today's date. requestArchiveData reads the picker directly, and the
		// listener only mirrors the date into mYear/mMonth/mDay.
		datePicker.init(mYear, mMonth, mDay, new OnDateChangedListener() {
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

		btnDialogSet.setText(myFont.changeText(this.getResources()
				.getStringArray(R.array.DialogSetLabels)[langIndex]));

		btnDialogCancel.setText(myFont.changeText(this.getResources()
				.getStringArray(R.array.DialogCancelLabels)[langIndex]));

		btnDialogSet.setTypeface(zawgyi_font);

		btnDialogCancel.setTypeface(zawgyi_font);

		// The dialog stays open while the worker runs. The handler dismisses it only on
		// TYPE_ARCHIVE, so a permission failure leaves it showing.
		btnDialogSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				datePicker.clearChildFocus(getCurrentFocus());
				cur_show_type = SHOW_ARCHIVE;
				threadType = TYPE_ARCHIVE;

				start_wait_screen();
				new Thread(ShowMWatchList.this).start();
			}
		});

		btnDialogCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialogDate.dismiss();
			}
		});
	}

	/**
	 * Used by the tab and title listeners; reuses the current curTitleIndex.
	 */
	private void showSelectedData() {
		threadType = TYPE_TAB_BY_TAB_LIST;
		start_wait_screen();

		new Thread(this).start();
	}

	private void prepareData(final String tableName) {
		// The body runs on the calling worker thread, so the request and save finish before the
		// worker sends its result message to mh for the same load.
		new Runnable() {
			@Override
			public void run() {
				// Check is there any data in DB
				int count = ETmRegister.efc.getNewsDataRowCount(
						ShowMWatchList.this, tableName);
				
				// With stored rows, the request starts one day before the newest stored time, at
				// minute precision. The overlap is removed again by saveData's duplicate filter.
				if (count > 0) {
					long maxTime = dbcontrol.getMaxTimeInTable(tableName);

					maxTime = ETmRegister.efc.moveBackDay(maxTime, 1);

					String requestTime = ETmRegister.efc
							.getDateAsCustomFormat(maxTime,
									"yyyy" + ETrade.Date_Separator_Req + "MM"
											+ ETrade.Date_Separator_Req + "dd"
											+ ETrade.Date_Separator_Req + "HH"
											+ ETrade.Date_Separator_Req + "mm",
									false);

					requestWithTime(requestTime, tableName, "");

				} else {
					// For an empty table, the request uses today's date plus a fixed suffix and
					// the 24H interval.
					String requestTime = ETmRegister.efc
							.getDateAsCustomFormat(System.currentTimeMillis(),
									"yyyy" + ETrade.Date_Separator_Req + "MM"
											+ ETrade.Date_Separator_Req + "dd",
									false)
							+ ETrade.Date_Separator_Req + "0,0";
					requestWithTime(requestTime, tableName, "24H"); // 24 hour data
																	// for only
																	// first time
				}
			}
		}.run();
	}

	/**
	 * Once SPF_VERSION_CHECK is stored as true, the server is not asked again. A null or empty
	 * answer leaves the flag unset, so the next job asks again.
	 */
	private void checkVersion() {
		isContinue = true;
		boolean versionState = ETrade.spfApp.getBoolean(
				ETmRegister.SPF_VERSION_CHECK, false);
		if (!versionState) {
			vStatus = ETmRegister.efc.checkVersion(this);
			if (vStatus != null && vStatus[0].length > 0) {
				// A non-empty link always posts TYPE_VERSION_NOT_OK. ALLOW "0" also sets
				// isContinue false, so the worker stops. Any other ALLOW value lets the job go on
				// while the dialog shows.
				if (!vStatus[ETmRegister.LINK][0].equals("")) {
					if (vStatus[ETmRegister.ALLOW][0].equals("0")) {// Not
																	// allowed
																	// for user
																	// to use
																	// old app
						isContinue = false;
					} else {
						isContinue = true;
					}
					
					mh.sendEmptyMessage(TYPE_VERSION_NOT_OK);
				} else {// app not changed, can use old version
					ETmRegister.efc.setVersionCheck(ETrade.spfApp, true);
				}
			}
		}
	}

	/**
	 * Runs on the UI thread. With ALLOW "0", the second button finishes the activity. Otherwise it
	 * only closes the dialog, because the load has already continued.
	 */
	private void showVersionMsg() {
		if (vStatus[ETmRegister.ALLOW][0].equals("0")) {
			String btnCExitLbl = "Exit";

			final Dialog vDialog = ETmRegister.efc.versionDialog(this,
					this.getResources().getStringArray(R.array.VersionInactive)[langIndex],
					"Update", btnCExitLbl, zawgyi_font);
			vDialog.show();

			Button btnUpdate = (Button) vDialog
					.findViewById(R.id.ErrMsgBtnUpdate);
			btnUpdate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ETmRegister.efc.goDownloadPg(ShowMWatchList.this,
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

			String btnCExitLbl = "Cancel";
			
			final Dialog vDialog = ETmRegister.efc.versionDialog(this,
					this.getResources().getStringArray(R.array.VersionInactive)[langIndex],
					"Update", btnCExitLbl, zawgyi_font);
			vDialog.show();

			Button btnUpdate = (Button) vDialog
					.findViewById(R.id.ErrMsgBtnUpdate);
			btnUpdate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					vDialog.dismiss();
					ETmRegister.efc.goDownloadPg(ShowMWatchList.this,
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
	 * Asks the server only while the stored state for checkName is UNCHECKED. A null answer gives
	 * TYPE_ERROR. A numeric status[0][0] gives TYPE_USER_OK and stores CHECKED, and anything else
	 * gives TYPE_NO_PERMISSION. Callers stop only on TYPE_NO_PERMISSION, so TYPE_ERROR lets the
	 * load go on.
	 */
	private int reCheckMember() {
		int psResult;
		int premissionCheckState = ETmRegister.efc.isCheckPermission(
				ETrade.spfCheck, checkName);
		if (premissionCheckState == ETrade.UNCHECKED) {
			checkMember();
			if (status == null) {
				psResult = TYPE_ERROR;
			} else {
				psResult = TYPE_NO_PERMISSION;
				try {
					Integer.parseInt(status[0][0]);
					ETmRegister.efc.setCheckPremission(ETrade.spfCheck,
							checkName, ETrade.CHECKED);
					psResult = TYPE_USER_OK;
				} catch (NumberFormatException e) {
				}
			}
		} else {
			psResult = TYPE_USER_OK;
		}

		return psResult;
	}

	/**
	 * Only reached after a status whose status[0][0] was not numeric. langIndex 1 shows
	 * status[0][0], and index 0 shows status[1][0].
	 */
	private void showErrMsg() {
		String errText;

		if (langIndex == 1)
			errText = status[0][0];
		else
			errText = status[1][0];

		Dialog dialog = ETmRegister.efc.errMsgDialog(this, errText, zawgyi_font);
		dialog.show();
	}

	/**
	 * Runs on the worker thread. The chosen date is read from the DatePicker. If that day is later
	 * than the day of the oldest stored row and the table has rows (firstTime of 1 or more), the
	 * day's rows from 00:00 to 23:59 are read from the database. Otherwise the server is asked for
	 * "old" 24H data ending at 23:59. Choosing the oldest stored day itself goes to the server.
	 */
	private void requestArchiveData(final String tableName) {
		// Check first time in DB
		long firstTime = dbcontrol.getMinTimeInTable(tableName);

		// DatePicker months are zero-based, so a picker month of 2 becomes "3".
		String[] chooseDate = new String[] { "" + datePicker.getYear(),
				(datePicker.getMonth() + 1) + "",
				datePicker.getDayOfMonth() + "" };

		long dbOldestLong = ETmRegister.efc.getDate_StartTime(firstTime);

		long chooseDateLong = ETmRegister.efc.getDateTimeInMilliSec(new String[] {
				chooseDate[0], chooseDate[1], chooseDate[2], "0", "0" });

		if (chooseDateLong > dbOldestLong && firstTime >= 1) {
			isArchiveFromDB = true;
			// Get Data from DB
			runOnUiThread(new Runnable() {
				public void run() {
				}
			});

			long maxTime = ETmRegister.efc.getDateTimeInMilliSec(new String[] {
					chooseDate[0], chooseDate[1], chooseDate[2], "23", "59" });

			long minTime = ETmRegister.efc.getDateTimeInMilliSec(new String[] {
					chooseDate[0], chooseDate[1], chooseDate[2], "0", "0" });

			String[][] data = dbcontrol.getNewsWithImgWithDateChoice(tableName,
					maxTime, minTime);

			// As in setData, every column except the last (TIME) is decrypted. No rows leaves
			// newsInfo null, and setData then reports no data.
			if (data != null && data[0].length > 0) {
				// Decrypt
				int l = data.length;

				for (int i = 0; i < l - 1; i++) {
					data[i] = ETmRegister.efc.decryptData(data[i],
							getResources().getString(R.string.pswdS));
				}
				newsInfo = data;
			} else {
				newsInfo = null;
			}

		} else {
			// Request To Server
			isArchiveFromDB = false;
			runOnUiThread(new Runnable() {
				public void run() {
				}
			});

			String requestTime = chooseDate[0] + ETrade.Date_Separator_Req
					+ chooseDate[1] + ETrade.Date_Separator_Req
					+ chooseDate[2] + ETrade.Date_Separator_Req + "23"
					+ ETrade.Date_Separator_Req + "59";
			String[][] data = ETmRegister.efc.requestDataWithParamValues(this,
					METHOD_SOAPACTION_POSTFIX, requestTime, curTitle, "old",
					"24H", ShowNewsList.newsJHeaders);

			// Server archive rows are shown but not saved to the database.
			if (data != null && data[0].length > 0) {
				insertArchiveDataToList(data);
				runOnUiThread(new Runnable() {
					public void run() {
					}
				});

			} else {
				newsInfo = null;
				runOnUiThread(new Runnable() {
					public void run() {

					}
				});
			}
		}
	}

	/**
	 * Copies the first five columns by reference. Each TIME string is split by the request
	 * separator and turned into a millisecond string, so getSelectedInfo can parse it with
	 * Long.parseLong.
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
			String[] timeParts = ETmRegister.efc.separateByDeli(data[TIME][i],
					ETrade.Date_Separator_Req);
			newsInfo[TIME][i] = ETmRegister.efc.getDateTimeInMilliSec(timeParts) + "";
		}
	}

	/**
	 * Asks the server for "new" rows since requestTime, and saves them through saveData. If
	 * nothing comes back and the table is still empty (max time of 1 or less), it retries one day
	 * earlier, up to DATE_MOVE_BACK_MAX times, then resets the counter. A null answer or a
	 * non-empty table ends without a retry.
	 */
	private void requestWithTime(final String requestTime,
			final String tableName, String interval) {

		// Server request intent
		String[][] jsonData = ETmRegister.efc.requestDataWithParamValues(this,
				METHOD_SOAPACTION_POSTFIX, requestTime, curTitle, "new",
				interval, ShowNewsList.newsJHeaders);

		if (jsonData != null && jsonData[0].length > 0) {
			saveData(jsonData, tableName);
			moveBackDay = 0;
			runOnUiThread(new Runnable() {
				public void run() {
				}
			});
		} else {
			runOnUiThread(new Runnable() {
				public void run() {
				}
			});
			long latestTime = dbcontrol.getMaxTimeInTable(tableName);
			if (latestTime <= 1 && jsonData != null && jsonData[0].length < 1) {
				// Move Back another day
				if (moveBackDay < ETrade.DATE_MOVE_BACK_MAX) {
					moveBackDay++;

					String[] curTime = ETmRegister.efc.separateByDeli(
							requestTime, ETrade.Date_Separator_Req);
					long curDate = ETmRegister.efc.getDateTimeInMilliSec(curTime); // date
																					// to
																					// millisec

					curDate = ETmRegister.efc.moveBackDay(curDate, 1);

					String movedDate = ETmRegister.efc
							.getDateAsCustomFormat(curDate, "yyyy"
									+ ETrade.Date_Separator_Req + "MM"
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
	 * Order matters here. TIME is converted to milliseconds to match the stored format, then
	 * stored rows are decrypted before comparing, then new rows are encrypted for storage.
	 * delete1DayData returns the time from which stored rows are reloaded for the duplicate check.
	 */
	private void saveData(String[][] jsonData, String tableName) {
		jsonData[TIME] = ETmRegister.efc.convertToMillisec(jsonData[TIME],
				ETrade.Date_Separator_Req);

		// delete 1 day
		long matchTime = dbcontrol.getMaxTimeInTable(tableName);

		matchTime = ETmRegister.efc.delete1DayData(this, tableName, matchTime);

		// Get new data to match Id in DB
		String[][] storedRows = dbcontrol.getNewsWithImgWithTime(tableName, matchTime);

		if (storedRows != null && storedRows[0].length > 0) {

			// Decrypt
			int l = storedRows.length;
			for (int i = 0; i < l - 1; i++) {
				storedRows[i] = ETmRegister.efc.decryptData(storedRows[i], getResources()
						.getString(R.string.pswdS));
			}

			// Filter data to match ID Data
			jsonData = ETmRegister.efc.reduceDuplicateData(new String[][] {
					storedRows[TITLE_E], storedRows[TITLE_M], storedRows[BODY_E], storedRows[BODY_M],
					storedRows[IMAGE], storedRows[TIME] }, TIME, jsonData, TIME, matchTime);
		}

		// Encrypt
		int l = jsonData.length;
		// As with decryption, TIME, the last column, is left in plain text.
		for (int i = 0; i < l - 1; i++) {
			jsonData[i] = ETmRegister.efc.encryptData(jsonData[i], getResources()
					.getString(R.string.pswdS));
		}

		ETmRegister.efc.saveNewsData(this, tableName, jsonData);
	}

	/**
	 * Maps the lifetime setting to an interval and count pair. Any value outside 0 to 4 keeps the
	 * default of 1 and 7, the same as 0. Both tables are created if needed before rows are
	 * deleted.
	 */
	private void deleteData() {
		SharedPreferences spfSetting = getSharedPreferences(
				Setting.spfName, Context.MODE_PRIVATE);
		int deleteType = spfSetting.getInt(Setting.spfLifetime, 0);

		int deleteInterval = 1, count = 7;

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

		int l = 2;
		for (int i = 0; i < l; i++) {
			ETmRegister.efc.checkNewsDBAndCreate(this, getTableName(i));
			ETmRegister.efc.deleteDataWithInterval(this, getTableName(i),
					deleteInterval, count, true);
		}

	}

	/**
	 * Called from both threads. Position 0 maps to the local table, 1 to the international table,
	 * and any other position gives null.
	 */
	private String getTableName(final int position) {
		Runnable r = new Runnable() {
			public void run() {
			}
		};
		runOnUiThread(r);

		String tableName;
		switch (position) {
		case 0:
			tableName = this.getResources().getString(
					R.string.TableMarketWatchLocal);
			break;
		case 1:
			tableName = this.getResources().getString(
					R.string.TableMarketWatchInt);
			break;
		default:
			tableName = null;
			break;
		}

		return tableName;
	}

	// Detail info of the selected item
	private String[] getSelectedInfo(int position) {
		String[] selectedInfo = new String[4];

		if (langIndex == 1) {
			selectedInfo[0] = newsInfo[TITLE_E][position];
			selectedInfo[1] = newsInfo[BODY_E][position];
		} else {
			selectedInfo[0] = newsInfo[TITLE_M][position];
			selectedInfo[1] = newsInfo[BODY_M][position];
		}

		// Archive rows from the server get the ImageLink string prefixed to the image field. Rows
		// read from the database, in normal or archive mode, use the stored value as it is.
		if (cur_show_type == SHOW_NORMAL || isArchiveFromDB) {
			selectedInfo[2] = newsInfo[IMAGE][position];
		} else {
			selectedInfo[2] = this.getResources().getString(R.string.ImageLink)
					+ newsInfo[IMAGE][position];
		}

		// TIME must hold a millisecond string here. Both setData's stored rows and
		// insertArchiveDataToList provide one.
		selectedInfo[3] = ETmRegister.efc.getDateAsCustomFormat(
				Long.parseLong(newsInfo[TIME][position]), "dd" + FILE_SPERATOR
						+ "MM" + FILE_SPERATOR + "yy", false);

		return selectedInfo;
	}

	// Show And Close Wait Screen
	private void start_wait_screen() {
		// Not cancelable by the user. Each call makes a new dialog, and pDialog keeps only the
		// latest.
		pDialog = ProgressDialog.show(ShowMWatchList.this, "Loading..",
				"Please wait..", true, false);
	}

	private void stop_wait_screen() {
		// TYPE_NO_DATA can follow a load message that has already dismissed the dialog, so a
		// second dismiss is skipped.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Show selected item in a new window
		if (adp != null) {
			// Called before the detail screen opens. onResume calls onItemReleased on the same
			// adapter.
			adp.onItemClick(position);
		}
		Intent intent = new Intent(this, ShowNewsDetail.class);
		intent.putExtra("NewsInfo", getSelectedInfo(position));
		startActivity(intent);
	}

	class myHandler extends Handler {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYPE_FIRST_LOAD:
			case TYPE_TAB_BY_TAB_LIST:
			case TYPE_REFRESH_LIST:
				setData();
				stop_wait_screen();
				break;
			case TYPE_ARCHIVE:
				// The date dialog is closed only after a successful archive job.
				stop_wait_screen();
				dialogDate.dismiss();
				setData();
				break;
			case TYPE_NO_DATA:
				stop_wait_screen();
				ETmRegister.efc.customToast(ShowMWatchList.this,
						getResources().getStringArray(R.array.NoDataLbls)[langIndex],
						zawgyi_font).show();
				break;
			case TYPE_NO_PERMISSION:
				// set Message For Re-login
				stop_wait_screen();
				showErrMsg();
				break;
			case TYPE_ERROR:
				stop_wait_screen();
				// set Message for Connection Error
				ETmRegister.efc.customToast(ShowMWatchList.this,
						getResources().getStringArray(R.array.ConnectionErrLbls)[langIndex],
						zawgyi_font).show();
				// A connection error closes the whole screen.
				finish();
				break;
			case TYPE_VERSION_NOT_OK:
				stop_wait_screen();
				showVersionMsg();
				break;
			case TYPE_SIM_ERR:
				ETmRegister.efc.showSIMErrMsg(ShowMWatchList.this, zawgyi_font);
				stop_wait_screen();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The phone check runs first for every job type, and on failure it posts TYPE_SIM_ERR and does
	 * nothing else.
	 */
	public void run() {
		if (!myPhone.isAvaliablePhoneCall()) {
			mh.sendEmptyMessage(TYPE_SIM_ERR);
			return;
		}

		switch (threadType) {
		case TYPE_FIRST_LOAD:
			checkVersion();
			if (isContinue) {
				// Unlike the other jobs, the first load always asks the server. With no answer it
				// carries on with stored data, and reports an error only when both tables are
				// empty.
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
						@SuppressWarnings("unused")
						int i = Integer.parseInt(status[0][0]);
						ETmRegister.efc.setCheckPremission(ETrade.spfCheck,
								checkName, ETrade.CHECKED);
					} catch (NumberFormatException e) {
						mh.sendEmptyMessage(TYPE_NO_PERMISSION);
						return;
					}
				}

				// Network failures inside prepareData are not reported, so setData then shows
				// whatever rows are already stored.
				prepareData(getTableName(curTitleIndex));

				mh.sendEmptyMessage(TYPE_FIRST_LOAD);
			}
			break;
		case TYPE_TAB_BY_TAB_LIST:
			checkVersion();
			if (isContinue) {
				int recheck = reCheckMember();
				if (recheck == TYPE_NO_PERMISSION) {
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
				int recheck = reCheckMember();
				if (recheck == TYPE_NO_PERMISSION) {
					mh.sendEmptyMessage(TYPE_NO_PERMISSION);
					return;
				}
				prepareData(getTableName(curTitleIndex));
				mh.sendEmptyMessage(TYPE_REFRESH_LIST);
			}
			break;
		case TYPE_ARCHIVE:
			checkVersion();
			// When isContinue is false, checkVersion has already posted TYPE_VERSION_NOT_OK, which
			// dismisses the wait screen.
			if (isContinue) {
				int recheck = reCheckMember();
				if (recheck == TYPE_NO_PERMISSION) {
					mh.sendEmptyMessage(TYPE_NO_PERMISSION);
					return;
				}
				requestArchiveData(getTableName(curTitleIndex));
				mh.sendEmptyMessage(TYPE_ARCHIVE);
			}
			break;
		}
	}

}
