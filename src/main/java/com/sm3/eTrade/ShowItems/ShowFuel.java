/*
 * Shows fuel prices in three tabs (Retail, Wholesale and World), each with a list, a price graph
 * for six periods, and a look-up of one chosen past day. UI events set `threadType` and start a
 * new `Thread` on this `Runnable`. `run()` then checks the SIM, the app version and user
 * permission, fetches server data and writes it to local tables, and posts a message whose code
 * equals `threadType`. `myHandler` receives that message on the UI thread and redraws the list or
 * the graph, mostly by reading back from the DB. The fields the worker reads (`list_type`,
 * `headerName`, `cur_show_type`, `curGraphIndex`, `graph_Type`, `curLblName`) must be set before
 * each thread starts, and price columns are stored encrypted and decrypted on read.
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
import android.view.View.OnClickListener;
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
import com.sm3.Fragment.GraphFragment;
import com.sm3.Fragment.MultiLinesGraphFragment;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

import mehdi.sakout.fancybuttons.FancyButton;

import org.achartengine.chart.PointStyle;

public class ShowFuel extends AppCompatActivity implements Runnable{
	/**
	 * Suffix passed to every `efc` request in this class, so the Retail, Wholesale, World, archive
	 * and graph requests all go to the same server method.
	 */
	private String METHOD_SOAPACTION_POSTFIX = "GetFuel_Data";
	/**
	 * `status` holds the user-validation reply: a numeric `status[0][0]` means the user is
	 * permitted, and otherwise `showErrMsg` shows `status[0][0]` or `status[1][0]` by language.
	 * `vStatus` holds the version reply, read through `ETmRegister.LINK` and `ETmRegister.ALLOW`.
	 */
	private String[][] status, vStatus;

	//Thread Type
	private final int TYPE_FIRST_LOAD = 0, TYPE_TAB_BY_TAB_LIST = 1, TYPE_REFRESH_LIST = 2,
	TYPE_WITH_INTERVAL = 3, TYPE_ARCHIVE = 4,
	TYPE_NO_DATA = 5, TYPE_NO_PERMISSION = 6,
	TYPE_ERROR = 7, TYPE_USER_OK = 8,
	TYPE_VERSION_NOT_OK = 9, TYPE_SIM_ERR = 10;

	/**
	 * Chooses the branch of `run()` and is reused as the `Message.what` posted back, so each
	 * case's result lands in the handler case of the same name.
	 */
	private int threadType;
	/**
	 * Verdict of `checkVersion()`. It is false only when the server marks the installed version as
	 * not allowed, and every `run()` case then skips its work.
	 */
	private boolean isContinue;
	/**
	 * Created in `onCreate` on the UI thread, so the messages posted from worker threads are
	 * handled there.
	 */
	private Handler mh;

	/**
	 * Starts as unpadded `d/M/yy` from `getCurDate()`. `setDataToList` later replaces it with the
	 * `dd MMM yy` date of the listed data and uses it as the first header cell.
	 */
	private String curDate;
	/**
	 * Holds the three fuel buttons made in `loadBottomBtns()`. It is shown only for the current
	 * Retail and Wholesale lists.
	 */
	private LinearLayout llBottomBtns;

	//Graph
	private RelativeLayout rlGraphContainer, rlGraph, rlGraphLabel;
	private TableLayout  tblGraphLabels;
	/**
	 * Shows a date only; picking a date happens through the `search` button and `dialogDate`.
	 */
	private FancyButton btnDatePicker;
	private Button btnHideGraph, btnRefresh, btnDialogSet, btnDialogCancel;
	/**
	 * Six period labels whose array index is the `curGraphIndex` value they select.
	 */
	private MyTextView graphType[];
	/**
	 * `curLblName` is the series to graph: either a row label from the list or one of the
	 * `ETrade.FUEL_*` constants set by the fuel buttons. `curGraphLbl` is the price unit on the y
	 * axis, "Ks" or "USD".
	 */
	private String curLblName, curGraphLbl;
	/**
	 * `curGraphIndex` runs 0 to 5 over the period labels. `graph_h` is the chart height set in
	 * `load()`. `moveBackDay` counts how many days back the empty-table requests have stepped.
	 */
	private int curGraphIndex, graph_h, moveBackDay;
	private TextView lblHigh, lblLow, lblY1, lblDesc;

	//Paging
	private int list_type;
	private ScrollView scVTable;
	private MyTableLayout tblList;
	/**
	 * Values for `cur_show_type`. Graph clicks act only in `SHOW_NORMAL`, and `SHOW_ARCHIVE` makes
	 * `setDataToList` use the `listData` filled by `requestArchiveData`.
	 */
	private final int SHOW_NORMAL = 0, SHOW_ARCHIVE = 1;

	//DB
	private ETmDBControl dbcontrol;
	/**
	 * Key under which the fuel permission flag is stored in `ETrade.spfCheck`.
	 */
	private String checkName = "Fuel";

	//ETrade Basic
	private TableRow tblrowMainTitle;
	/**
	 * One clickable title per entry of `R.array.Fuel`; its stored position doubles as `list_type`.
	 */
	private MyTextView[] curTitles;
	/**
	 * Column-major table, `listData[column][row]`. Retail and Wholesale use five columns: combined
	 * name, two prices, change and time in ms. World uses four: `MARKET`, `PRICE`, `CHG_RATE` and
	 * `TIME`. A null value means an archive look-up found nothing.
	 */
	private String[][] listData;
	private DatePicker datePicker;
	/**
	 * Date chosen in the picker; `mMonth` is 0-based as in `Calendar`.
	 */
	private int mDay, mMonth, mYear;
	private Dialog dialogDate;
	private ProgressDialog pDialog;
	/**
	 * Petrol, diesel and octane buttons that open the two-market (YGN/MDY) graph.
	 */
	private Button[] btn2LineG;
	private Typeface zawgyi_font;
	/**
	 * 0 or 1, used as the index into two-entry resource arrays for labels.
	 */
	private int langIndex;

	/**
	 * Column indexes that overlap by layout: `BUY`/`SELL` serve the five-column Retail/Wholesale
	 * list, and `PRICE`/`CHG_RATE`/`TIME` serve the four-column World table. `TotalCols` is the
	 * column count of the five-column list.
	 */
	private int TotalCols = 5, MARKET = 0, BUY = 1, SELL = 2, PRICE = 1, CHG_RATE = 2, TIME = 3;
	/**
	 * Compared with `headerName`, which comes from tab text. Any header that equals neither Retail
	 * nor Wholesale falls into the World branches.
	 */
	private String Retail = "Retail", Wholesale = "Wholesale", World = "World", Date_Separator = "/";
	/**
	 * Field names sent with each request. The Retail/Wholesale replies arrive as seven columns in
	 * this order, with `Time` at index 5; World replies have four, with `Time` at index 3.
	 */
	private String [] fuelRetWholesaleJHeaders = new String[]{"Market", "Name", "Min", "Max", "CHG", "Time", "AVG"},
					  fuelWorldJHeaders = new String[]{"Market", "Max", "CHG", "Time"};
	/**
	 * Starts as Retail to match the first tab, which is selected on creation.
	 */
	private String headerName = Retail;
	/**
	 * `graph_Type` 0 draws one series (a list row) and 1 draws the YGN/MDY pair (a fuel button).
	 * `cur_show_type` takes `SHOW_NORMAL` or `SHOW_ARCHIVE`.
	 */
	private int graph_Type = 0, cur_show_type = 0;

	//Animation
	private boolean isGraphShowing = false;
	/**
	 * Duration in milliseconds of the graph panel's slide and fade.
	 */
	private int animationDuration = 100;

	private MyPhoneCall myPhone;

	/**
	 * Order matters here. `langIndex` must be read before any labels are set, and `mh` must exist
	 * before `load()` starts the first worker thread that posts to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkLanguage();
		mh = new myHandler();
		myPhone = new MyPhoneCall(this);
		loadFullScreen();
		load();
	}

	/**
	 * The swipe gesture reuses the Refresh button's click. `btnRefresh` is assigned later in
	 * `load()`, but the listener only runs on a user swipe.
	 */
	private void loadFullScreen()
	{
		setContentView(R.layout.show_foreign_exgchg);
		setUpGraphMenu();
		((TextView)findViewById(R.id.categoryName)).setText("Fuel");
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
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
				btnRefresh.performClick();
			}
		});
	}

	/**
	 * Fills `mYear`, `mMonth` and `mDay` with today's date for the picker's start value. It also
	 * builds `curDate` with the day and month unpadded and the month shifted up from `Calendar`'s
	 * 0-based value.
	 */
	private void getCurDate()
	{
		Calendar c=Calendar.getInstance();
		mYear=c.get(Calendar.YEAR);
		mMonth=c.get(Calendar.MONTH);
		mDay=c.get(Calendar.DAY_OF_MONTH);
		String yr = Integer.toString(mYear);
		// Keeps the last two characters of a four-digit year.
		yr = yr.substring(2, yr.length());
		curDate = Integer.toString(mDay) + Date_Separator + Integer.toString(mMonth + 1)
				+ Date_Separator + yr;
	}

	/**
	 * Any stored language value other than 0 maps to 1, so `langIndex` stays a valid index into
	 * the two-entry label arrays.
	 */
	private void checkLanguage()
	{
		SharedPreferences spfSetting = getSharedPreferences(Setting.spfName, MODE_PRIVATE);
		if (spfSetting.getInt(Setting.spfLanguage, 0) == 0)
			langIndex = 0;
		else
			langIndex = 1;
	}

	/**
	 * Sets up shared statics on first use, then builds the screen in a fixed order. `dbcontrol`
	 * must exist before old rows are purged, and `getCurDate()` must run before `loadDialog()`
	 * seeds the picker. `loadBottomBar()` assigns `rlGraph` before it is hidden, and `loadLists()`
	 * starts the first worker last.
	 */
	private void load()
	{
		zawgyi_font = myFont.getZawgyiTypeface(this);
		if(ETmRegister.efc == null)
			ETmRegister.efc = new ETmFileController(this);
		if(ETrade.spfCheck == null)
			ETrade.spfCheck = getSharedPreferences(ETrade.spfCheckName, MODE_PRIVATE);
		if(ETrade.spfApp == null)
			ETrade.spfApp = getSharedPreferences(ETmRegister.SPF_REGISTER_NAME, MODE_PRIVATE);

		// The second value from `getMeasureWH` divided by 2.5 and truncated; for example 1000
		// gives 400. `showGraph` uses it as the chart height.
		graph_h = ETmRegister.efc.getMeasureWH(this)[1];
		graph_h = (int)(graph_h / 2.5);
		dbcontrol = ETmRegister.efc.getDBControl(this);
		// Also creates any missing tables for all three tabs, and briefly changes `headerName`
		// while doing so.
		deleteDBDataOver5Year();
		getCurDate();
		loadTitles();
		loadBottomBar();
		rlGraph.setVisibility(View.GONE);
		loadDialog();
		loadLists();
		hideGraphLayout();
	}

	/**
	 * Wires the bottom buttons, the period labels and the graph views. It then replaces the "Fuel"
	 * title set in `loadFullScreen` with entry 4 of the localized main-menu array.
	 */
	private void loadBottomBar()
	{
		llBottomBtns = (LinearLayout) findViewById(R.id.FExChgLlBottomBtns);
		loadBottomBtns();
		loadBottomTxetVs();
		rlGraph = (RelativeLayout) findViewById(R.id.FExChgRlGraph);
		rlGraphContainer = (RelativeLayout) findViewById(R.id.FExChgRlGraphContainer);
		rlGraphLabel = (RelativeLayout) findViewById(R.id.FExChgRlGraphLabel);
		tblGraphLabels = (TableLayout) findViewById(R.id.FExChgTblGraphLbls);
		((FancyButton) findViewById(R.id.search)).setText(
				this.getResources().getStringArray(R.array.ArchiveLabels)[langIndex]);
		int categoryArrayId = langIndex == 0 ? R.array.MainMenu_Mm : R.array.MainMenu_Eng;
		((TextView) findViewById(R.id.categoryName)).setText(
				this.getResources().getStringArray(categoryArrayId)[4]);
	}

	/**
	 * Wires Refresh, the date display, the archive search button, the graph close button and the
	 * three fuel graph buttons.
	 */
	private void loadBottomBtns()
	{
		btnRefresh = (Button) findViewById(R.id.FExChgBtnGraph);
		btnRefresh.setText(getResources().getStringArray(R.array.RefreshLabels)[langIndex]);
		btnRefresh.setTypeface(zawgyi_font);
		btnRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An open graph is closed first so it cannot stay over the list that is about to
				// be rebuilt.
				if(rlGraph != null && isGraphShowing &&
						btnHideGraph != null)
				{
					rlGraph.setVisibility(View.GONE);
					btnHideGraph.setVisibility(View.INVISIBLE);
					hideGraphLayout();
				}
				// Refresh returns to current data before reloading the tab shown.
				cur_show_type = SHOW_NORMAL;
				threadType = TYPE_REFRESH_LIST;
				start_wait_screen();
				new Thread(ShowFuel.this).start();
			}
		});
		// The button shows today's date in `dd MMM yyyy` until the first list load replaces it
		// with the `dd MMM yy` date of the data.
		btnDatePicker = (FancyButton) findViewById(R.id.FExChgBtnCalendar);
		final Calendar myCalendar = Calendar.getInstance();
		myCalendar.setTimeInMillis(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
		btnDatePicker.setText(sdf.format(myCalendar.getTime()));
		btnDatePicker.setCustomTextFont(Utils.getCustomFontPath());
		// Opens the date dialog. The archive load itself starts from that dialog's Set button.
		findViewById(R.id.search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDate.show();
			}
		});
		btnHideGraph = (Button) findViewById(R.id.FExChgBtnCloseG);
		btnHideGraph.setTypeface(zawgyi_font);
		btnHideGraph.setVisibility(View.INVISIBLE);
		btnHideGraph.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rlGraph.setVisibility(View.GONE);
				btnHideGraph.setVisibility(View.INVISIBLE);
				hideGraphLayout();
			}
		});
		// Zero width with weight 1 makes the three buttons share the row equally.
		btn2LineG = new Button[3];
		LinearLayout.LayoutParams lp;
		int l = btn2LineG.length;
		String[] labels = new String[]{ETrade.PETROL, ETrade.DIESEL, ETrade.OCTANE};
		lp = new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		for(int i = 0; i < l; i++)
		{
			btn2LineG[i] = new Button(this);
			btn2LineG[i].setBackgroundResource(R.color.FExgChgTableTitleColor);
			btn2LineG[i].setLayoutParams(lp);
			btn2LineG[i].setGravity(Gravity.CENTER);
			btn2LineG[i].setText(labels[i]);
			btn2LineG[i].setTextAppearance(this, R.style.MyTextStyleForBtnWhite);
			// Chooses the stored remark constant from the button text. It then sets `graph_Type` 1
			// for the YGN/MDY pair and resets the period to index 0 before the request. Text
			// matching neither PETROL nor DIESEL falls to `FUEL_92`.
			btn2LineG[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setLayoutForGraphType();
					String btnText = ((Button) v).getText().toString();
					if(btnText.equals(ETrade.PETROL))
					{
						curLblName = ETrade.FUEL_PETROL;
						curGraphIndex = 0;
						graph_Type = 1;
						setLayoutForGraphType();
						selectGraphicType(graphType[0]);
						requestWithTimeInterval();
						return;
					}
					else if(btnText.equals(ETrade.DIESEL))
					{
						curLblName = ETrade.FUEL_DIESEL;
						curGraphIndex = 0;
						graph_Type = 1;
						setLayoutForGraphType();
						selectGraphicType(graphType[0]);
						requestWithTimeInterval();
						return;
					}
					else
					{
						curLblName = ETrade.FUEL_92;
						curGraphIndex = 0;
						graph_Type = 1;
						setLayoutForGraphType();
						selectGraphicType(graphType[0]);
						requestWithTimeInterval();
						return;
					}
				}
			});
			llBottomBtns.addView(btn2LineG[i]);
		}
	}

	/**
	 * Binds the four graph labels and six period labels. The first period starts highlighted,
	 * matching `curGraphIndex` 0.
	 */
	private void loadBottomTxetVs()
	{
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
		int l = graphType.length;
		for(int i = 0; i < l; i++)
		{
			if (i == 0) {
				graphType[i].setBackgroundColor(0x90FFFFFF);
				graphType[i].setTextAppearance(this, R.style.MyTextStyleBlackNoShadow);
			}
			// The stored position is read back on click as the new `curGraphIndex`.
			graphType[i].setPosition(i);
			graphType[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					curGraphIndex = ((MyTextView) v).getPosition();
					selectGraphicType((MyTextView) v);
					requestWithTimeInterval();
				}
			});
		}
	}

	/**
	 * `tblrowMainTitle` must be found before `setTitleData()` clears and fills it.
	 */
	private void loadTitles()
	{
		tblrowMainTitle = (TableRow)findViewById(R.id.FExChgHScVLl);
		setTitleData();
	}

	/**
	 * The first worker loads all data. `TYPE_FIRST_LOAD` performs the full membership check rather
	 * than the cached one.
	 */
	private void loadLists()
	{
		scVTable = (ScrollView)findViewById(R.id.FExChgScVlist);
		threadType = TYPE_FIRST_LOAD;
		start_wait_screen();
		new Thread(ShowFuel.this).start();
	}

	/**
	 * The picker starts on the date from `getCurDate()`, and its listener keeps `mYear`, `mMonth`
	 * and `mDay` in step. The archive requests read the picker directly.
	 */
	private void loadDialog()
	{
		dialogDate = new Dialog(this);
		dialogDate.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogDate.setContentView(R.layout.custom_date_choose);
		TextView dialogLbl = (TextView) dialogDate.findViewById(R.id.CustomDateLblTitle);
		dialogLbl.setText(myFont.changeText(
				getResources().getStringArray(R.array.DateChoiceLbl)[langIndex]));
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
	 * Set builds the display date from the picker and starts the archive load. The dialog stays
	 * open until the handler's `TYPE_ARCHIVE` case dismisses it. Cancel only closes the dialog.
	 */
	private void loadDialogBtns()
	{
		btnDialogSet = (Button) dialogDate.findViewById(R.id.CustomDateBtn1);
		btnDialogCancel = (Button) dialogDate.findViewById(R.id.CustomDateBtn2);
		btnDialogSet.setText(myFont.changeText(
				getResources().getStringArray(R.array.DialogSetLabels)[langIndex]));
		btnDialogCancel.setText(myFont.changeText(
				getResources().getStringArray(R.array.DialogCancelLabels)[langIndex]));
		btnDialogSet.setTypeface(zawgyi_font);
		btnDialogCancel.setTypeface(zawgyi_font);
		btnDialogSet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the date fields are changed, so the display uses today's time of day, which
				// `dd MMM yyyy` does not show.
				Calendar myCalendar = Calendar.getInstance();
				myCalendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
				myCalendar.set(Calendar.MONTH, datePicker.getMonth());
				myCalendar.set(Calendar.YEAR, datePicker.getYear());
				SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
				btnDatePicker.setText(sdf.format(myCalendar.getTime()));
				datePicker.clearChildFocus(getCurrentFocus());
				// SHOW_ARCHIVE marks archive mode. Any open graph is closed before the archive
				// request so it cannot show data for another day.
				cur_show_type = SHOW_ARCHIVE;
				rlGraph.setVisibility(View.GONE);
				btnHideGraph.setVisibility(View.GONE);
				hideGraphLayout();
				threadType = TYPE_ARCHIVE;
				start_wait_screen();
				new Thread(ShowFuel.this).start();
			}
		});
		btnDialogCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDate.dismiss();
			}
		});
	}

	/**
	 * Builds both the tabs and the clickable title row from `R.array.Fuel`. Tab position, title
	 * position, `list_type` and the `getTableName` index all mean the same tab, in resource order.
	 */
	private void setTitleData() {
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		tabLayout.setTabMode(TabLayout.MODE_FIXED);
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Selecting the tab already shown starts no load. This includes the automatic
				// selection of position 0 while `list_type` is still 0.
				if (list_type != tab.getPosition()) {
					if (isGraphShowing)
						hideGraphLayout();
					// Empties the rows before the worker runs, so the previous tab's rows are not
					// reused.
					listData = new String[][]{};
					// The tab text drives every Retail/Wholesale/World branch through
					// `headerName`.
					headerName = tab.getText().toString();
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
		String[] names = getResources().getStringArray(R.array.Fuel);
		int l = names.length;
		curTitles = new MyTextView[l];
		for (int i = 0; i < l; i++) {
			tabLayout.addTab(tabLayout.newTab().setText(names[i]));
			curTitles[i] = new MyTextView(this);
			curTitles[i].setText(names[i]);
			curTitles[i].setPadding(10, 15, 10, 15);
			curTitles[i].setGravity(Gravity.CENTER);
			curTitles[i].setTextAppearance(this, R.style.MyTextStyleBlack);
			curTitles[i].setPosition(i);
			// Only the last title gets weight 1, so it takes up the row's spare width.
			if (i == l - 1) {
				curTitles[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
						TableRow.LayoutParams.WRAP_CONTENT, 1));
			}
			curTitles[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rlGraph != null && isGraphShowing &&
							btnHideGraph != null) {
						rlGraph.setVisibility(View.GONE);
						btnHideGraph.setVisibility(View.INVISIBLE);
						hideGraphLayout();
					}
					headerName = ((MyTextView) v).getText().toString();
					selectTitle((MyTextView) v);
					showSelectData(((MyTextView) v).getPosition());
				}
			});
			// Title 0 starts highlighted, matching the initial `list_type` of 0.
			if (i == 0) {
				list_type = i;
				curTitles[i].setBackgroundColor(0xFF92278F);
				curTitles[i].setTextAppearance(this, R.style.MyTextStyle);
			}
			tblrowMainTitle.addView(curTitles[i]);
		}
	}

	/**
	 * Clears every title's highlight, then highlights the given one with the same colour used at
	 * creation.
	 */
	private void selectTitle(MyTextView myV)
	{
		deselectAllTitle();
		myV.setBackgroundColor(0xFF92278F);
		myV.setTextAppearance(this, R.style.MyTextStyle);
	}

	private void deselectAllTitle()
	{
		int l = curTitles.length;
		for(int i = 0; i < l; i++)
		{
			curTitles[i].setBackgroundColor(Color.WHITE);
			curTitles[i].setTextAppearance(this, R.style.MyTextStyleBlack);
		}
	}

	/**
	 * Sets `list_type` before starting the thread, because `run()` picks its table through
	 * `getTableName(list_type)`. A tab switch always returns to current data.
	 */
	private void showSelectData(int position)
	{
		list_type = position;
		cur_show_type = SHOW_NORMAL;
		threadType = TYPE_TAB_BY_TAB_LIST;
		start_wait_screen();
		((RecyclerView)findViewById(R.id.recyclerView)).setAdapter(null);
		new Thread(ShowFuel.this).start();
	}

	/**
	 * Clears all six period highlights, then highlights the given label.
	 */
	private void selectGraphicType(MyTextView gt)
	{
		deselectAllGraphicType();
		gt.setBackgroundColor(0x90FFFFFF);
		gt.setTextAppearance(this, R.style.MyTextStyleBlackNoShadow);
	}

	private void deselectAllGraphicType()
	{
		int l = graphType.length;
		for(int i = 0; i < l; i++)
		{
			graphType[i].setBackgroundColor(0x00FFFFFF);
			graphType[i].setTextAppearance(this, R.style.MyTextStyle);
		}
	}

	/**
	 * Resets every period label to wrap-content size inside its table row.
	 */
	private void setLayoutForGraphType()
	{
		int l = graphType.length;
		for(int i = 0; i < l; i++)
			graphType[i].setLayoutParams(
					new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Runs on the UI thread from the handler. In normal mode it re-reads the latest stored day
	 * from the DB, which the worker has just updated. In archive mode it shows the `listData`
	 * filled by `requestArchiveData`, and a null there posts `TYPE_NO_DATA`. It then sets the date
	 * from the first row's time and shows the rows.
	 */
	private void setDataToList(String tableName)
	{
		scVTable.removeAllViews();
		// The two-line graph buttons serve the current Retail and Wholesale lists only.
		llBottomBtns.setVisibility(list_type < 2 && cur_show_type == SHOW_NORMAL ? View.VISIBLE : View.GONE);
		if(list_type == 0)
		{
			if(cur_show_type == SHOW_NORMAL)
			{
				// Besides returning whether rows exist, the call fills `listData` with the latest
				// stored day.
				if(!retrieveFuelRetailData(tableName))
				{
					mh.sendEmptyMessage(TYPE_NO_DATA);
					return;
				}
			}
			else
			{
				if(listData == null)
				{
					llBottomBtns.setVisibility(View.GONE);
					mh.sendEmptyMessage(TYPE_NO_DATA);
					return;
				}
				llBottomBtns.setVisibility(View.GONE);
			}
			// Column 4 of a Retail/Wholesale list holds the time in milliseconds. The first row's
			// time sets both the date button and the header date.
			curDate = ETmRegister.efc.getDateAsCustomFormat(
					Long.parseLong(listData[4][0]), "dd MMM yy", false);
			btnDatePicker.setText(curDate + "");
			// The header arrays are, in order: an empty row, the column titles led by the data
			// date, the table title, and a row holding "1".
			tblList = new MyTableLayout(this, listData,
					new ButtonArrayOnClickListener() {
						@Override
						public void onButtonArrayItemClick(int viewType, int position, int parentPosition) {
							// Row clicks open a graph only for current data. Archive rows are
							// ignored.
							if(viewType == ButtonArrayOnClickListener.TYPE_TABLEROW && cur_show_type == SHOW_NORMAL)
							{
								setLayoutForGraphType();
								curGraphIndex = 0;
								graph_Type = 0;
								// `ShowSingleLineGraph` splits this label on spaces and uses only
								// its first two tokens, so the appended word is not part of the
								// match.
								curLblName = listData[MARKET][position] + " Sell";
								curGraphLbl = "Ks";
								selectGraphicType(graphType[0]);
								requestWithTimeInterval();
							}
						}
					}, new String[][]{new String[0],
							{curDate,
									getResources().getString(R.string.HMin),
									getResources().getString(R.string.HMax),
									getResources().getString(R.string.HChg),
									getResources().getString(R.string.HTime)},
					new String[]{getResources().getString(R.string.FuelRetail)}, new String[]{"1"}});
			curGraphLbl = "Ks";
			setUpWithRecyclerView();
		}
		else if(list_type == 1)
		{
			if(cur_show_type == SHOW_NORMAL)
			{
				if(!retrieveFuelWholesaleData(tableName))
				{
					mh.sendEmptyMessage(TYPE_NO_DATA);
					return;
				}
			}
			else
			{
				llBottomBtns.setVisibility(View.GONE);
				if(listData == null)
				{
					llBottomBtns.setVisibility(View.GONE);
					mh.sendEmptyMessage(TYPE_NO_DATA);
					return;
				}
			}
			// Same date handling as Retail: column 4 holds the time in milliseconds.
			curDate = ETmRegister.efc.getDateAsCustomFormat(Long.parseLong(listData[4][0]), "dd MMM yy", false);
			btnDatePicker.setText(curDate + "");
			tblList = new MyTableLayout(this, listData,
					new ButtonArrayOnClickListener() {
						@Override
						public void onButtonArrayItemClick(int viewType, int position, int parentPosition) {
							if(viewType == ButtonArrayOnClickListener.TYPE_TABLEROW && cur_show_type == SHOW_NORMAL)
							{
								setLayoutForGraphType();
								curGraphIndex = 0;
								graph_Type = 0;
								curLblName = listData[MARKET][position] + " Sell";
								curGraphLbl = "Ks";
								selectGraphicType(graphType[0]);
								requestWithTimeInterval();
							}
						}
					}, new String[][]{new String[0],
					{curDate,
							getResources().getString(R.string.HBuy),
							getResources().getString(R.string.HSell),
							getResources().getString(R.string.HChg),
							getResources().getString(R.string.HTime)},
					new String[]{getResources().getString(R.string.FuelWholesale)}, new String[]{"1"}});
			curGraphLbl = "Ks";
			setUpWithRecyclerView();
		}
		else
		{
			// World mode has no fuel buttons to hide, so it goes straight to the null check.
			if(cur_show_type == SHOW_NORMAL)
			{
				if(!retrieveFuelWorldData(tableName))
				{
					mh.sendEmptyMessage(TYPE_NO_DATA);
					return;
				}
			}
			else
			{
				if(listData == null)
				{
					mh.sendEmptyMessage(TYPE_NO_DATA);
					return;
				}
			}
			// World rows keep their time in column `TIME` (3), not in column 4.
			curDate = ETmRegister.efc.getDateAsCustomFormat(
					Long.parseLong(listData[TIME][0]), "dd MMM yy", false);
			btnDatePicker.setText(curDate + "");
			// This constructor takes the header arrays before the listener, unlike the two
			// five-column lists.
			tblList = new MyTableLayout(this, listData,
					new String[][]{new String[0],
							{curDate,
									getResources().getString(R.string.FuelWorld),
									getResources().getString(R.string.HChg),
									getResources().getString(R.string.HTime)}},
					new ButtonArrayOnClickListener() {
						@Override
						public void onButtonArrayItemClick(int viewType, int position, int parentPosition) {
                            if(viewType == ButtonArrayOnClickListener.TYPE_TABLEROW && cur_show_type == SHOW_NORMAL)
                            {
                                setLayoutForGraphType();
                                // World labels are plain market names, matched whole by
                                // `get4ColsSelectMatchName`.
                                curLblName = listData[MARKET][position];
                                curGraphLbl = "USD";
                                curGraphIndex = 0;
								graph_Type = 0;
                                selectGraphicType(graphType[0]);
                                requestWithTimeInterval();
                            }
						}
					});
			curGraphLbl = "USD";
			setUpWithRecyclerView();
		}
	}

	private void setUpWithRecyclerView() {
		showRecyclerFragment();
	}

	/**
	 * Shows `listData` in a new `RecyclerFragment`. The fragment is added the first time and
	 * replaced with a fade afterwards.
	 */
	private void showRecyclerFragment() {
		// Passed through to the fragment: 400 for Retail, 500 for Wholesale, and -1 for any other
		// header.
		int unitsIndex = -1;
		if (headerName.equals(Retail))
			unitsIndex = 400;
		else if (headerName.equals(Wholesale)) {
			unitsIndex = 500;
		}
		final RecyclerFragment recyclerFragment = new RecyclerFragment().
				instantiate(listData, headerName.equals(World)? ReportTimelyHeaderAdapter.VIEW_TYPE.FUEL_WORLD :
						ReportTimelyHeaderAdapter.VIEW_TYPE.FUEL, new ReportTimelyHeaderAdapter.OnEntryClickListener() {
					@Override
					public void onEntryClicked(int position) {
						// A click opens a graph only for current data and only while no graph is
						// showing. It uses the plain row label, without the " Sell" suffix the
						// table listener adds.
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
				}, cur_show_type == SHOW_NORMAL, unitsIndex);
		if (getSupportFragmentManager().findFragmentById(R.id.recyclerFragment) == null) {
			getSupportFragmentManager().
					beginTransaction().add(R.id.recyclerFragment, recyclerFragment, RecyclerFragment.class.getName()).commit();
		} else {
			getSupportFragmentManager().beginTransaction().
					setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).
					replace(R.id.recyclerFragment, recyclerFragment, RecyclerFragment.class.getName()).commit();
		}
	}

	/**
	 * Runs on the worker thread. Once the `SPF_VERSION_CHECK` flag is true the server is not asked
	 * again. A null or empty reply leaves `isContinue` true.
	 */
	private void checkVersion()
	{
		isContinue = true;
		if(!ETrade.spfApp.getBoolean(ETmRegister.SPF_VERSION_CHECK, false))
		{
			vStatus = ETmRegister.efc.checkVersion(this);
			if(vStatus != null && vStatus[0].length > 0)
			{
				// A non-empty link posts `TYPE_VERSION_NOT_OK`. `ALLOW` "0" also stops the current
				// work, while any other `ALLOW` value lets it go on. An empty link sets the flag,
				// so later calls skip the server check.
				if(!vStatus[ETmRegister.LINK][0].equals(""))
				{
					if(vStatus[ETmRegister.ALLOW][0].equals("0"))
						isContinue = false;
					else
						isContinue = true;
					mh.sendEmptyMessage(TYPE_VERSION_NOT_OK);
				}
				else
					ETmRegister.efc.setVersionCheck(ETrade.spfApp, true);
			}
		}
	}

	/**
	 * Runs on the UI thread. The blocking case offers Update and an Exit that closes the activity,
	 * and its Update leaves the dialog open. The non-blocking case dismisses on Update and offers
	 * Cancel.
	 */
	private void showVersionMsg()
	{
		if(vStatus[ETmRegister.ALLOW][0].equals("0"))
		{
			String btnCExitLbl = "Exit";
			final Dialog vDialog = ETmRegister.efc.versionDialog(this,
					getResources().getStringArray(R.array.VersionInactive)[langIndex],
					"Update", btnCExitLbl, zawgyi_font);
			vDialog.show();
			Button btnUpdate = (Button) vDialog.findViewById(R.id.ErrMsgBtnUpdate);
			btnUpdate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ETmRegister.efc.goDownloadPg(ShowFuel.this, vStatus[ETmRegister.LINK][0]);
				}
			});
			Button btnCExit = (Button) vDialog.findViewById(R.id.ErrMsgBtnCancelExit);
			btnCExit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					vDialog.dismiss();
					finish();
				}
			});
		}
		else
		{
			String btnCExitLbl = "Cancel";
			final Dialog vDialog = ETmRegister.efc.versionDialog(this,
					getResources().getStringArray(R.array.VersionInactive)[langIndex],
					"Update", btnCExitLbl, zawgyi_font);
			vDialog.show();
			Button btnUpdate = (Button) vDialog.findViewById(R.id.ErrMsgBtnUpdate);
			btnUpdate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					vDialog.dismiss();
					ETmRegister.efc.goDownloadPg(ShowFuel.this, vStatus[ETmRegister.LINK][0]);
				}
			});
			Button btnCExit = (Button) vDialog.findViewById(R.id.ErrMsgBtnCancelExit);
			btnCExit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					vDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Always asks the server; the reply or null is left in `status` for the caller to read.
	 */
	private void checkMember()
	{
		status = ETmRegister.efc.checkUserValidation(this, 4);
	}

	/**
	 * Asks the server only while the stored permission flag is `UNCHECKED`. A numeric
	 * `status[0][0]` stores `CHECKED`, so later calls return `TYPE_USER_OK` at once. A null reply
	 * gives `TYPE_ERROR`, which the callers in `run()` do not stop on, since they test only for
	 * `TYPE_NO_PERMISSION`.
	 */
	private int reCheckMember()
	{
		int result;
		if(ETmRegister.efc.isCheckPermission(ETrade.spfCheck, checkName) == ETrade.UNCHECKED)
		{
			checkMember();
			if(status == null)
				result = TYPE_ERROR;
			else
			{
				try
				{
					// Only whether `status[0][0]` parses matters; the number itself is discarded.
					Integer.parseInt(status[0][0]);
					ETmRegister.efc.setCheckPremission(ETrade.spfCheck,
							checkName, ETrade.CHECKED);
					result = TYPE_USER_OK;
				}
				catch(NumberFormatException e)
				{
					result = TYPE_NO_PERMISSION;
				}
			}
		}
		else
			result = TYPE_USER_OK;
		return result;
	}

	/**
	 * `langIndex` 1 shows `status[0][0]`, and any other value shows `status[1][0]`.
	 */
	private void showErrMsg()
	{
		String errText;
		if(langIndex == 1)
			errText = status[0][0];
		else
			errText = status[1][0];
		Dialog dialog = ETmRegister.efc.errMsgDialog(this, errText, zawgyi_font);
		dialog.show();
	}
	
	/**
	 * Runs on the worker thread for the current tab and makes sure its table exists. If the table
	 * has a latest stored day, it requests from one day before the newest stored time, with the
	 * full `yyyy MM dd HH mm` stamp and an empty interval. Otherwise it requests today as `yyyy MM
	 * dd` plus "0,0", with the "24H" interval. The `retrieve...` check also refills `listData`.
	 */
	private void requestFuelDetailData(String tableName)
	{
		if(headerName.equals(World))
		{
			// For world
			checkWorldDBAndCreate(tableName);
			if(retrieveFuelWorldData(tableName))
			{
				// Stepping one day back re-fetches the last stored day. The save step then removes
				// the rows that are already stored.
				long maxTime = dbcontrol.getMaxTimeInTable(tableName);
				maxTime = ETmRegister.efc.moveBackDay(maxTime, 1);
				String requestTime = ETmRegister.efc.getDateAsCustomFormat(
						maxTime,
						 "yyyy" + ETrade.Date_Separator_Req + "MM" + ETrade.Date_Separator_Req + "dd"
								+ ETrade.Date_Separator_Req + "HH" + ETrade.Date_Separator_Req + "mm",
						false);

				requestByTimeWorld(headerName, requestTime, tableName, "");
			}
			else
			{
				String requestTime = ETmRegister.efc.getDateAsCustomFormat(System.currentTimeMillis(),
						"yyyy" + ETrade.Date_Separator_Req + "MM" + ETrade.Date_Separator_Req + "dd",
						false) + ETrade.Date_Separator_Req + "0,0";
				requestByTimeWorld(headerName, requestTime, tableName, "24H");
			}
		}
		else
		{
			// For retail and wholesale
			checkRetWholesaleDB(tableName);
			// Same check and stamps as the World branch, but `retrieveRetWholesaleData` picks the
			// Retail or Wholesale table through `headerName`.
			if(retrieveRetWholesaleData(tableName))
			{
				long maxTime = dbcontrol.getMaxTimeInTable(tableName);
				maxTime = ETmRegister.efc.moveBackDay(maxTime, 1);
				String requestTime = ETmRegister.efc.getDateAsCustomFormat(
						maxTime,
						"yyyy" + ETrade.Date_Separator_Req + "MM" + ETrade.Date_Separator_Req + "dd"
							+ ETrade.Date_Separator_Req + "HH" + ETrade.Date_Separator_Req + "mm",
						false);

				requestByTimeRetWholesale(headerName, requestTime, tableName, "");
			}
			else
			{
				String requestTime = ETmRegister.efc.getDateAsCustomFormat(System.currentTimeMillis(),
						"yyyy" + ETrade.Date_Separator_Req + "MM" + ETrade.Date_Separator_Req + "dd",
						false) + ETrade.Date_Separator_Req + "0,0";
				requestByTimeRetWholesale(headerName, requestTime, tableName, "24H");
			}
		}
	}

	/**
	 * Saves a non-empty reply as new data. If the reply is non-null and empty and the table has no
	 * stored time above 1, it retries one day earlier by recursion. The retries are capped at
	 * `ETrade.DATE_MOVE_BACK_MAX` steps, after which the counter resets to 0. A null reply ends
	 * the request with nothing saved.
	 */
	private void requestByTimeWorld(String reqtabName, String requestTime, String tableName, String interval)
	{
		// The result of this call is not used; only `tmpData` below is saved.
		requestJsonArray(reqtabName, requestTime, tableName, interval);
		String[][] tmpData = ETmRegister.efc.requestDataWithParamValues(this,
				METHOD_SOAPACTION_POSTFIX, requestTime, reqtabName, "new", interval, fuelWorldJHeaders);

		if (tmpData != null && tmpData[0].length > 0) {
			saveFuelWorldData(tmpData, tableName, ShowForeignExgchg.NEW_DATA);
		} else {
			if (dbcontrol.getMaxTimeInTable(tableName) <= 1 &&
					tmpData != null && tmpData[0].length < 1) {
				if (moveBackDay < ETrade.DATE_MOVE_BACK_MAX) {
					moveBackDay++;
					// Splits the request stamp back into fields and converts it to milliseconds.
					// It then moves the stamp one day earlier and re-formats it with hours and
					// minutes, so each retry carries a full stamp.
					String[] curTime = ETmRegister.efc.separateByDeli(requestTime, ETrade.Date_Separator_Req);
					long curDate = ETmRegister.efc.getDateTimeInMilliSec(curTime);
					curDate = ETmRegister.efc.moveBackDay(curDate, 1);
					String movedDate = ETmRegister.efc.getDateAsCustomFormat(curDate,
							"yyyy" + ETrade.Date_Separator_Req + "MM" + ETrade.Date_Separator_Req + "dd" +
									ETrade.Date_Separator_Req + "HH" + ETrade.Date_Separator_Req + "mm", false);
					requestByTimeWorld(reqtabName, movedDate, tableName, interval);
				} else {
					moveBackDay = 0;
				}
			}
		}
	}

	/**
	 * Sends the JSON form of the request, always with the four World field names, and logs the
	 * stamp. Nothing from it is returned.
	 */
	private void requestJsonArray(String reqtabName, String requestTime, String tableName, String interval) {
			ETmRegister.efc.requestJsonDataWithParamValues(this, METHOD_SOAPACTION_POSTFIX, requestTime,
					reqtabName, "new", interval, fuelWorldJHeaders);
		Log.i("requestTime", requestTime);
	}

    /**
     * Same flow as `requestByTimeWorld`, but with the seven Retail/Wholesale field names.
     * `saveRetWholesaleData` picks the table layout from `headerName`.
     */
    private void requestByTimeRetWholesale(String reqtabName, String requestTime, String tableName, String interval)
	{
			requestJsonArray(reqtabName, requestTime, tableName, interval);
		String[][] tmpData = ETmRegister.efc.requestDataWithParamValues(this, METHOD_SOAPACTION_POSTFIX, requestTime,
				reqtabName, "new", interval, fuelRetWholesaleJHeaders);

		if (tmpData != null && tmpData[0].length > 0) {
			saveRetWholesaleData(tmpData, tableName, ShowForeignExgchg.NEW_DATA);
		} else {
			if (dbcontrol.getMaxTimeInTable(tableName) <= 1 &&
					tmpData != null && tmpData[0].length < 1) {
				if (moveBackDay < ETrade.DATE_MOVE_BACK_MAX) {
					moveBackDay++;
					Log.i("moveBackDay", moveBackDay + "");
					String[] curTime = ETmRegister.efc.separateByDeli(requestTime, ETrade.Date_Separator_Req);
					long curDate = ETmRegister.efc.getDateTimeInMilliSec(curTime);
					curDate = ETmRegister.efc.moveBackDay(curDate, 1);
					String movedDate = ETmRegister.efc.getDateAsCustomFormat(curDate,
							"yyyy" + ETrade.Date_Separator_Req + "MM" + ETrade.Date_Separator_Req + "dd" +
									ETrade.Date_Separator_Req + "HH" + ETrade.Date_Separator_Req + "mm", false);
					requestByTimeRetWholesale(reqtabName, movedDate, tableName, interval);
				} else {
					moveBackDay = 0;
				}
			}
		}
	}

	/**
	 * The caller must set `curGraphIndex`, `graph_Type` and `curLblName` first. The worker fetches
	 * graph data into the DB, and the handler draws it with `showArchiveGraph()`.
	 */
	private void requestWithTimeInterval()
	{
		start_wait_screen();
		threadType = TYPE_WITH_INTERVAL;
		new Thread(ShowFuel.this).start();
	}

	/**
	 * Headers that equal neither Retail nor Wholesale are treated as World.
	 */
	private void getDataWithGraphType(String tableName)
	{
		if(headerName.equals(Retail))
			getRetailWithGraphType(Retail, tableName);
		else if (headerName.equals(Wholesale))
			getWholesaleWithGraphType(Wholesale, tableName);
		else
			getWorldWithGraphType(World, tableName);
	}

	/**
	 * `requestGraphData` returns two tables. Table 0 is saved as `NEW_DATA`, matched against the
	 * newest stored time, and table 1 as `OLD_DATA`, matched against the oldest. Each is skipped
	 * if it is null or has no rows.
	 */
	private void getRetailWithGraphType(String tabName, String tableName)
	{
		String[][][] data = ETmRegister.efc.requestGraphData(this, tableName, METHOD_SOAPACTION_POSTFIX,
				fuelRetWholesaleJHeaders, tabName, curGraphIndex);
		if(data[0] != null && data[0][0].length > 0)
			saveFuelRetailData(data[0], tableName, ShowForeignExgchg.NEW_DATA);
		if(data[1] != null && data[1][0].length > 0)
			saveFuelRetailData(data[1], tableName, ShowForeignExgchg.OLD_DATA);
	}

	private void getWholesaleWithGraphType(String tabName, String tableName)
	{
		String[][][] data = ETmRegister.efc.requestGraphData(this, tableName, METHOD_SOAPACTION_POSTFIX,
				fuelRetWholesaleJHeaders, tabName, curGraphIndex);
		if(data[0] != null && data[0][0].length > 0)
			saveFuelWholesaleData(data[0], tableName, ShowForeignExgchg.NEW_DATA);
		if(data[1] != null && data[1][0].length > 0)
			saveFuelWholesaleData(data[1], tableName, ShowForeignExgchg.OLD_DATA);
	}

	private void getWorldWithGraphType(String tabName, String tableName)
	{
		String[][][] data = ETmRegister.efc.requestGraphData(this, tableName, METHOD_SOAPACTION_POSTFIX,
				fuelWorldJHeaders, tabName, curGraphIndex);
		if(data[0] != null && data[0][0].length > 0)
			saveFuelWorldData(data[0], tableName, ShowForeignExgchg.NEW_DATA);
		if(data[1] != null && data[1][0].length > 0)
			saveFuelWorldData(data[1], tableName, ShowForeignExgchg.OLD_DATA);
	}

	/**
	 * Runs on the UI thread after a `TYPE_WITH_INTERVAL` fetch and draws from the DB. The time
	 * window runs from the end of today back by the helper interval for `curGraphIndex`. It also
	 * highlights the matching period label.
	 */
	private void showArchiveGraph()
	{
		long curTime = ETmRegister.efc.getDate_EndTime(System.currentTimeMillis());
		long minTime = ETmRegister.efc.getNeedOldestDate(curTime,
				ETmRegister.efc.getHelperInterval(curGraphIndex));
		selectGraphicType(graphType[curGraphIndex]);
		// `graph_Type` 0 comes from a row click and draws one series. Otherwise a fuel button set
		// it, and the two series "YGN <fuel>" and "MDY <fuel>" are drawn from the full fuel name.
		if(graph_Type == 0)
			ShowSingleLineGraph(getTableName(list_type), curLblName, curTime, minTime, curGraphLbl);
		else
		{
			String fuelType = ETmRegister.efc.getFuelFullName(curLblName);
			ShowMultiLinesGraph(getTableName(list_type),
					new String[]{"YGN " + fuelType, "MDY " + fuelType},
					new String[]{"YGN", "MDY"}, curTime, minTime);
		}
	}

	/**
	 * World uses the four-column table, and every other header uses the Retail/Wholesale path.
	 */
	private void requestArchiveData(String tableName)
	{
		if(headerName.equals(World))
			requestWorldArchive(tableName);
		else
			requestRetWholesaleArchive(tableName);
	}

	/**
	 * The picker month is 0-based, hence the +1. The chosen day is read from the DB only when the
	 * table is non-empty and the day starts strictly after the start of the oldest stored day. For
	 * example, if the oldest row falls on day D, choosing D goes to the server and choosing D+1
	 * reads the DB. An empty result sets `listData` to null, which `setDataToList` reports as no
	 * data.
	 */
	private void requestWorldArchive(String tableName)
	{
		long firstTime = dbcontrol.getMinTimeInTable(tableName);
		String[] chooseDate = new String[]{datePicker.getYear() + "",
				(datePicker.getMonth() + 1) + "",
				datePicker.getDayOfMonth() + ""};
		long dbOldestLong = ETmRegister.efc.getDate_StartTime(firstTime);
		long chooseDateLong =
				ETmRegister.efc.getDateTimeInMilliSec(new String[]{chooseDate[0],
                chooseDate[1], chooseDate[2], "0", "0"});
		if(chooseDateLong > dbOldestLong && firstTime >= 1)
		{
			// Chosen day is covered by the local DB
			long maxTime = ETmRegister.efc.getDateTimeInMilliSec(
					new String[]{chooseDate[0], chooseDate[1], chooseDate[2], "23", "59"});
			long minTime = ETmRegister.efc.getDateTimeInMilliSec(
					new String[]{chooseDate[0], chooseDate[1], chooseDate[2], "0", "0"});
			String[][] data = dbcontrol.get4ColsWithDateChoice(tableName, maxTime, minTime);
			if(data != null && data[0].length > 0)
				insertFuelWorldDBDataToList(data);
			else
				listData = null;
		}
		else
		{
			// Otherwise request the chosen day from the server
			String requestTime = chooseDate[0] + ETrade.Date_Separator_Req +
					chooseDate[1] + ETrade.Date_Separator_Req +
					chooseDate[2] + ETrade.Date_Separator_Req + "23" + ETrade.Date_Separator_Req + "59";
			// The server request uses "old" and a "24H" interval, stamped 23:59 of the chosen day.
			String[][] data = ETmRegister.efc.requestDataWithParamValues(this,
					METHOD_SOAPACTION_POSTFIX, requestTime, headerName, "old", "24H", fuelWorldJHeaders);
			if(data != null && data[0].length > 0)
				insertWorldArchiveToList(data);
			else
				listData = null;
		}
	}

	/**
	 * Same DB-or-server rule as `requestWorldArchive`. The DB query differs by header: min/max
	 * rows for Retail, buy/sell rows otherwise.
	 */
	private void requestRetWholesaleArchive(String tableName)
	{
		long firstTime = dbcontrol.getMinTimeInTable(tableName);
		String[] chooseDate = new String[]{datePicker.getYear() + "",
				(datePicker.getMonth() + 1) + "",
				datePicker.getDayOfMonth() + ""};
		long dbOldestLong = ETmRegister.efc.getDate_StartTime(firstTime);
		long chooseDateLong =
				ETmRegister.efc.getDateTimeInMilliSec(new String[]{chooseDate[0],
                chooseDate[1], chooseDate[2], "0", "0"});
		if(chooseDateLong > dbOldestLong && firstTime >= 1)
		{
			// Chosen day is covered by the local DB
			long maxTime = ETmRegister.efc.getDateTimeInMilliSec(
					new String[]{chooseDate[0], chooseDate[1], chooseDate[2], "23", "59"});
			long minTime = ETmRegister.efc.getDateTimeInMilliSec(
					new String[]{chooseDate[0], chooseDate[1], chooseDate[2], "0", "0"});
			if(headerName.equals(Retail))
			{
				String[][] data = dbcontrol.getFuelMinMaxRemarkWithDateChoice(tableName, maxTime, minTime);
				if(data != null && data[0].length > 0)
					insertFuelRetDBDataToList(data);
				else
					listData = null;
			}
			else
			{
				String[][] data = dbcontrol.getFuelBuySellRemarkWithDateChoice(tableName, maxTime, minTime);
				if(data != null && data[0].length > 0)
					insertFuelWholesaleDBDataToList(data);
				else
					listData = null;
			}
		}
		else
		{
			// Otherwise request the chosen day from the server
			String requestTime = chooseDate[0] + ETrade.Date_Separator_Req +
					chooseDate[1] + ETrade.Date_Separator_Req +
					chooseDate[2] + ETrade.Date_Separator_Req + "23" + ETrade.Date_Separator_Req + "59";
			String[][] data = ETmRegister.efc.requestDataWithParamValues(this,
					METHOD_SOAPACTION_POSTFIX, requestTime, headerName, "old", "24H", fuelRetWholesaleJHeaders);
			if(data != null && data[0].length > 0)
				insertRetWholesaleArchiveToList(data);
			else
				listData = null;
		}
	}

	/**
	 * Creates the missing table with the schema that matches `headerName`.
	 */
	private void checkRetWholesaleDB(String tableName)
	{
		if(headerName.equals(Retail))
			checkRetailDBAndCreate(tableName);
		else
			checkWholesaleDBAndCreate(tableName);
	}

	private void saveRetWholesaleData(String[][] data, String tableName, int dataType)
	{
		if(headerName.equals(Retail))
			saveFuelRetailData(data, tableName, dataType);
		else
			saveFuelWholesaleData(data, tableName, dataType);
	}

	/**
	 * Relies on `headerName`, so the Retail/Wholesale choice follows the tab last selected.
	 */
	private boolean retrieveRetWholesaleData(String tableName)
	{
		return (headerName.equals(Retail))?
				retrieveFuelRetailData(tableName) : retrieveFuelWholesaleData(tableName);
	}
	
	/**
	 * Each tab has its own table schema: min/max with remark for Retail, buy/sell with remark for
	 * Wholesale, and four plain columns for World. Each is created only when absent.
	 */
	private void checkRetailDBAndCreate(String tableName)
	{
		boolean isExist = dbcontrol.isExistTable(tableName);
		if(isExist == false)
			dbcontrol.createFuelMinMaxWithRemarkTable(tableName);
	}
	
	private void checkWholesaleDBAndCreate(String tableName)
	{
		boolean isExist = dbcontrol.isExistTable(tableName);
		if(isExist == false)
			dbcontrol.createFuelBuySellWithRemarkTable(tableName);
	}

	private void checkWorldDBAndCreate(String tableName)
	{
		boolean isExist = dbcontrol.isExistTable(tableName);
		if(isExist == false)
			dbcontrol.create4ColsNormalTable(tableName);
	}

	/**
	 * Positions 0, 1 and 2 follow the tab order. Any other value returns null.
	 */
	private String getTableName(int position)
	{
		switch (position)
		{
			case 0:
			{
				return getResources().getString(R.string.TableFuelRet);
			}
			case 1:
			{
				return getResources().getString(R.string.TableFuelWhole);
			}
			case 2:
			{
				return getResources().getString(R.string.TableFuelWorld);
			}
			default:
			{
				return null;
			}
		}
	}

	/**
	 * Maps a fuel button label to the remark stored in the DB. Anything not PETROL or DIESEL maps
	 * to `FUEL_92`.
	 */
	private String getRemarkForDB(String remark)
	{
		return remark.equals(ETrade.PETROL)? ETrade.FUEL_PETROL :
				(remark.equals(ETrade.DIESEL)? ETrade.FUEL_DIESEL : ETrade.FUEL_92);
	}

	/**
	 * Retail and Wholesale labels are split on spaces: the first token is the market, and the
	 * second is mapped to a stored remark. World labels are matched whole. With no rows it hides
	 * the graph and shows a toast. Otherwise X holds the position 1..n, Y holds the decrypted
	 * price and times holds the stored time.
	 */
	private void ShowSingleLineGraph(String tableName, String labelName, long maxTime, long minTime, String graphLbl)
	{
		String[][] graphData ;
		if(list_type == 0)
		{
			String[] matchLable = ETmRegister.efc.separateByDeli(labelName, " ");
			graphData = dbcontrol.getFuelMinMaxWithRemarkSelectMatch(tableName, matchLable[0],
					getRemarkForDB(matchLable[1]), maxTime, minTime);
		}
		else if(list_type == 1)
		{
			String[] matchLable = ETmRegister.efc.separateByDeli(labelName, " ");
			graphData = dbcontrol.getFuelBuySellWithRemarkSelectMatch(tableName, matchLable[0],
					getRemarkForDB(matchLable[1]), maxTime, minTime);
		}
		else
			graphData = dbcontrol.get4ColsSelectMatchName(tableName, labelName, maxTime, minTime);
		if(graphData == null || graphData[0].length < 1)
		{
			Log.i("GraphNull", "SingleGraphNull");
			rlGraph.setVisibility(View.GONE);
			btnHideGraph.setVisibility(View.INVISIBLE);
			hideGraphLayout();
			ETmRegister.efc.customToast(this,
					getResources().getStringArray(R.array.GraphNoDataLbls)[langIndex],
					zawgyi_font).show();
		}
		else
		{
			int l = graphData[0].length;
			double Xpts[] = new double[l], Ypts[] = new double[l], times[] = new double[l];
			for(int i = 0; i < l; i++)
			{
				// X is the sequence number, not time. The times travel separately to the chart and
				// the fragment.
				Xpts[i] = i + 1;
				if(list_type == 2)
				{
					// The price column depends on the table layout. World reads `PRICE` with time
					// at `TIME`, Retail reads column 0 with time at 6, and Wholesale reads column
					// 3 with time at 5, matching the insert order in the save methods.
					Ypts[i] = Double.parseDouble(ETmRegister.efc.decryptData(graphData[PRICE][i],
							getResources().getString(R.string.pswdS)));
					times[i] = Long.parseLong(graphData[TIME][i]);
				}
				else if(list_type == 0)
				{
					Ypts[i] = Double.parseDouble(ETmRegister.efc.decryptData(graphData[0][i],
							getResources().getString(R.string.pswdS)));
					times[i] = Long.parseLong(graphData[6][i]);
				}
				else
				{
					Ypts[i] = Double.parseDouble(ETmRegister.efc.decryptData(graphData[3][i],
							getResources().getString(R.string.pswdS)));
					times[i] = Long.parseLong(graphData[5][i]);
				}
			}
			// A single scan finds the y range. For example, prices 100, 120 and 90 give `YMin` 90
			// and `YMax` 120, with X running from 1 to 3.
			double YMin = Ypts[0], YMax = Ypts[0];
			for(int j = 1; j < l; j++)
			{
				if(Ypts[j] < YMin)
					YMin = Ypts[j];
				if(Ypts[j] > YMax)
					YMax = Ypts[j];
			}
			// One series is passed, so `high` and `low` hold one value each and
			// `createGraphLabels` uses its two-label branch. The x bounds are the first and last
			// sequence numbers.
			showGraph(new double[][]{Xpts}, new double[][]{Ypts},
					new double[][]{times}, new String[]{labelName},
					new int[]{Color.RED}, new PointStyle[]{PointStyle.POINT},
					new String[]{"Day", "Price (" + graphLbl + ")"},
					new double[]{Xpts[0], YMin}, new double[]{Xpts[l - 1], YMax},
					new double[]{YMax}, new double[]{YMin},
					(long)times[0], ETmRegister.efc.getHelperInterval(curGraphIndex), (long)times[l - 1]);
			showGraphFragment(labelName, Xpts, Ypts, times);
			graphData = null;
		}
	}

	/**
	 * Graph Animation
	 */
	private void showGraphLayout() {
		// Acts only while hidden. It first jumps the panel down by its own height at zero opacity
		// with no duration, then slides it up to opaque over `animationDuration`.
		if (!isGraphShowing) {
			final View view = findViewById(R.id.graphLayout);
			view.setVisibility(View.VISIBLE);
			view.animate().alpha(0f).translationY(view.getHeight()).setDuration(0).start();
			view.animate().alpha(1f).translationY(0).setDuration(animationDuration).start();
			findViewById(R.id.closeGraph).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hideGraphLayout();
				}
			});
			isGraphShowing = true;
		}
	}

	/**
	 * Becomes invisible at once and then runs the slide-down. It also resets the period menu so
	 * the first button is highlighted again. It is called once in `load()` to start hidden.
	 */
	private void hideGraphLayout() {
		final View view = findViewById(R.id.graphLayout);
		view.setVisibility(View.INVISIBLE);
		view.animate().alpha(0f).translationY(view.getHeight()).setDuration(animationDuration).start();
		setUpGraphMenu();
		isGraphShowing = false;
	}

	/**
	 * Period index 5 uses the five-year axis format, and every other period uses the default one.
	 * The fragment is added the first time and replaced with a fade afterwards.
	 */
	private void showGraphFragment(String graphName, double[] xValues, double[] yValues, double[] time) {
		if (getSupportFragmentManager().findFragmentById(R.id.graphFragment) == null) {
			getSupportFragmentManager().beginTransaction().
					add(R.id.graphFragment, new GraphFragment().instantiate(graphName,
							xValues, yValues, time, curGraphIndex == 5? GraphAxisValueFormatter.FORMAT.XAxis5Year :
									GraphAxisValueFormatter.FORMAT.XAxis), GraphFragment.class.getName()).commit();
		} else {
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).replace(R.id.graphFragment,
					new GraphFragment().instantiate(graphName, xValues, yValues, time,
							curGraphIndex == 5? GraphAxisValueFormatter.FORMAT.XAxis5Year :
									GraphAxisValueFormatter.FORMAT.XAxis), GraphFragment.class.getName()).commit();
		}
	}

	/**
	 * Re-binds the six period buttons on every call and highlights the first one. A click sets
	 * `curGraphIndex` and starts the fetch before moving the highlight.
	 */
	private void setUpGraphMenu() {
		final FancyButton[] graphMenu = new FancyButton[6];
		graphMenu[0] = (FancyButton) findViewById(R.id.graphDay);
		graphMenu[1] = (FancyButton) findViewById(R.id.graph1M);
		graphMenu[2] = (FancyButton) findViewById(R.id.graph2M);
		graphMenu[3] = (FancyButton) findViewById(R.id.graph6M);
		graphMenu[4] = (FancyButton) findViewById(R.id.graph1Y);
		graphMenu[5] = (FancyButton) findViewById(R.id.graph5Y);
		resetSegmentButtons(graphMenu);
		graphMenu[0].setBackgroundColor(Color.parseColor("#d6d7da"));
		graphMenu[0].setTextColor(Color.parseColor("#272731"));
		for (int i = 0; i < graphMenu.length; i++) {
			final int position = i;
			graphMenu[i].setOnClickListener(new OnClickListener() {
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
	 * Clears every button to a transparent background with light text, leaving the caller to
	 * highlight the chosen one.
	 */
	private void resetSegmentButtons(FancyButton[] graphMenu) {
		for (int i = 0; i < graphMenu.length; i++) {
			graphMenu[i].setBackgroundColor(Color.parseColor("#00ffffff"));
			graphMenu[i].setTextColor(Color.parseColor("#d6d7da"));
		}
	}

	/**
	 * While a graph is open, Back only closes it; otherwise it leaves the activity.
	 */
	@Override
	public void onBackPressed() {
		if (isGraphShowing)
			hideGraphLayout();
		else
			super.onBackPressed();
	}

	/**
	 * Queries rows for each market with the remark `curLblName`, which a fuel button set. Markets
	 * with no rows are dropped. If none are left it hides the graph and shows a toast. Otherwise
	 * it builds one series per market and tracks per-series highs and lows and overall x, y and
	 * time bounds.
	 */
	private void ShowMultiLinesGraph(String tableName, String labelNames[], String marketNames[], long maxTime, long minTime)
	{
		Vector<String[][]> ptInfo = new Vector<>();
		int l = marketNames.length;
		for(int i = 0; i < l; i++)
		{
			String[][] graphData;
			if(list_type == 0)
				graphData = dbcontrol.getFuelMinMaxWithRemarkSelectMatch(tableName, marketNames[i],
					curLblName, maxTime, minTime);
			else
				graphData = dbcontrol.getFuelBuySellWithRemarkSelectMatch(tableName, marketNames[i],
						curLblName, maxTime, minTime);

			if(graphData != null)
			{
				int dbL = graphData[0].length;
				if(dbL > 0)
				{
					// Each series is stored as text in four rows: sequence numbers, decrypted
					// prices, stored times, and a one-element label.
					String[][] ptInfoTmp = new String[4][dbL];
					for (int j = 0; j < dbL; j++)
						ptInfoTmp[0][j] = (j + 1) + "";
					// Retail keeps its price in column 0 and time in 6, and Wholesale in columns 3
					// and 5, as in `ShowSingleLineGraph`.
					if (list_type == 0) {
						graphData[0] = ETmRegister.efc.decryptData(graphData[0], getResources().getString(R.string.pswdS));
						ptInfoTmp[1] = graphData[0];
						ptInfoTmp[2] = graphData[6];
					} else {
						graphData[3] = ETmRegister.efc.decryptData(graphData[3], getResources().getString(R.string.pswdS));
						ptInfoTmp[1] = graphData[3];
						ptInfoTmp[2] = graphData[5];
					}
					ptInfoTmp[3] = new String[]{labelNames[i]};
					ptInfo.add(ptInfoTmp);
				}
			}
		}
		l = ptInfo.size();
		if(l < 1)
		{
			Log.i("GraphNull", "MultiLineGraphNull");
			rlGraph.setVisibility(View.GONE);
			btnHideGraph.setVisibility(View.INVISIBLE);
			hideGraphLayout();
			ETmRegister.efc.customToast(this,
					getResources().getStringArray(R.array.GraphNoDataLbls)[langIndex],
					zawgyi_font).show();
		}
		else
		{
			double[][] Xpts = new double[l][], Ypts = new double[l][],
					times = new double[l][];
			double[] high = new double[l], low = new double[l];
			double minX = 0, maxX = 0, minY = 0, maxY = 0;
			String[] seriesNames = new String[l];
			int[] colors = new int[l];
			int[] palette = getResources().getIntArray(R.array.ColorMultiLines);
			int paletteLength = palette.length;
			PointStyle[] ptStyles = new PointStyle[l];
			Arrays.fill(ptStyles, PointStyle.POINT);
			long startTm = 0, endTm = 0;
			for(int i = 0; i < l; i++)
			{
				// Indexes past the palette's end start again from its first colour; with a palette
				// of length p, series p gets `palette[0]`.
				if(i >= paletteLength)
					colors[i] = palette[i - paletteLength];
				else
					colors[i] = palette[i];
				int ptL = ptInfo.get(i)[0].length;
				Xpts[i] = new double[ptL];
				Ypts[i] = new double[ptL];
				times[i] = new double[ptL];
				seriesNames[i] = ptInfo.get(i)[3][0];
				for(int j = 0; j < ptL; j++)
				{
					Xpts[i][j] = Double.parseDouble(ptInfo.get(i)[0][j]);
					Ypts[i][j] = Double.parseDouble(ptInfo.get(i)[1][j]);
					times[i][j] = Double.parseDouble(ptInfo.get(i)[2][j]);
					// Each series' high and low start from its own first point.
					if(j > 0)
					{
						high[i] = Math.max(high[i], Ypts[i][j]);
						low[i] = Math.min(low[i], Ypts[i][j]);
					}
					else
					{
						high[i] = Ypts[i][j];
						low[i] = Ypts[i][j];
					}
					long tmpTm = (long) times[i][j];
					// The first point of the first series seeds all overall bounds. For example,
					// YGN prices 100 and 110 with MDY prices 105 and 95 give highs {110, 105},
					// lows {100, 95}, y from 95 to 110, and x from 1 to 2.
					if(j == 0 && i == 0)
					{
						minX = Xpts[i][j];
						maxX = Xpts[i][j];
						minY = Ypts[i][j];
						maxY = Ypts[i][j];
						startTm = tmpTm;
						endTm = tmpTm;
					}
					else
					{
						minX = Math.min(minX, Xpts[i][j]);
						maxX = Math.max(maxX, Xpts[i][j]);
						minY = Math.min(minY, Ypts[i][j]);
						maxY = Math.max(maxY, Ypts[i][j]);
						startTm = Math.min(startTm, tmpTm);
						endTm = Math.max(endTm, tmpTm);
					}
				}
			}
			// The y-axis label is fixed to Ks because only Retail and Wholesale reach this graph.
			showGraph(Xpts, Ypts, times, seriesNames, colors, ptStyles,
					new String[]{"Day", "Price (Ks)"}, new double[]{minX, minY},
					new double[]{maxX, maxY}, high, low,
					startTm, ETmRegister.efc.getHelperInterval(curGraphIndex), endTm);
			// The multi-line fragment always replaces whatever fragment the graph slot holds.
			getSupportFragmentManager().beginTransaction().replace(R.id.graphFragment, new MultiLinesGraphFragment()
					.instantiate(tableName, seriesNames, Xpts, Ypts, times), MultiLinesGraphFragment.class.getName()).commit();
			Xpts = null;
			Ypts = null;
			times = null;
		}
	}

	/**
	 * Packs each series as {X, Y, times} and wraps the line names and axis names for `MyChart`. It
	 * swaps the chart into `rlGraphContainer` at height `graph_h`, fills the high/low labels, the
	 * y-axis title and the date-range text, and then slides the panel in.
	 */
	private void showGraph(double[][] Xpts, double[][] Ypts, double[][] times,
						   String[] lineNames, int[] lineColors, PointStyle[] styles,
						   String[] axisNames, double[] xyMin, double[] xyMax,
						   double[] high, double[] low, long startDate, int interval, long endDate)
	{
		ArrayList<double[][]> pts = new ArrayList<>();
		ArrayList<String[]> lineItems = new ArrayList<>();
		lineItems.add(lineNames);
		lineItems.add(axisNames);
		int l = Xpts.length;
		for(int i = 0; i < l; i++)
			pts.add(new double[][]{Xpts[i], Ypts[i], times[i]});
		MyChart chart = new MyChart(this, pts, lineItems, lineColors, styles);
		rlGraphContainer.removeAllViews();
		rlGraphContainer.addView(chart.getChart(xyMin, xyMax, startDate, interval),
				new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, graph_h));
		createGraphLabels(high, low, lineColors);
		lblY1.setText(axisNames[1]);
		lblDesc.setText(ETmRegister.efc.getGraphDateLabel(startDate, endDate));
		showGraphLayout();
	}

	/**
	 * With more than one series the high and low values go into two coloured table rows. With one
	 * series they go into the two plain labels from `high[0]` and `low[0]`.
	 */
	private void createGraphLabels(double[] high, double[] low, int[] colors)
	{
		tblGraphLabels.removeAllViews();
		if(high.length > 1)
		{
			tblGraphLabels.setVisibility(View.VISIBLE);
			rlGraphLabel.setVisibility(View.GONE);
			tblGraphLabels.addView(ETmRegister.efc.getTableRow(this, zawgyi_font, "H = ", high, colors));
			tblGraphLabels.addView(ETmRegister.efc.getTableRow(this, zawgyi_font, "L = ", low, colors));
		}
		else
		{
			tblGraphLabels.setVisibility(View.GONE);
			rlGraphLabel.setVisibility(View.VISIBLE);
			lblHigh.setText("H = " + high[0]);
			lblLow.setText("L = " + low[0]);
		}
	}

	/**
	 * Server columns follow the seven Retail/Wholesale field names, with time at 5. `NEW_DATA`
	 * matches against the newest stored time after `delete1DayData`, whose return value becomes
	 * the match time. `OLD_DATA` matches against the oldest stored time.
	 */
	private void saveFuelRetailData(String[][] data, String tableName, int dataType)
	{
		data[5] = ETmRegister.efc.convertToMillisec(data[5], ETrade.Date_Separator_Req);
		long matchTime;
		if(dataType == ShowForeignExgchg.NEW_DATA)
		{
			matchTime = dbcontrol.getMaxTimeInTable(tableName);
			matchTime = ETmRegister.efc.delete1DayData(this, tableName, matchTime);
		}
		else
			matchTime = dbcontrol.getMinTimeInTable(tableName);
		// Stored rows begin with the average column (see the insert below). Reordering them by
		// {1..6, 0} restores server order, so `reduceDuplicateData` can compare both tables on
		// time column 5.
		String[][] dbtmp = dbcontrol.getFuelMinMaxWithRemarkWithTime(tableName, matchTime);
		if(dbtmp != null && dbtmp[0].length > 0)
		{
			dbtmp[0] = ETmRegister.efc.decryptData(dbtmp[0], getResources().getString(R.string.pswdS));
			dbtmp[3] = ETmRegister.efc.decryptData(dbtmp[3], getResources().getString(R.string.pswdS));
            dbtmp[4] = ETmRegister.efc.decryptData(dbtmp[4], getResources().getString(R.string.pswdS));
            dbtmp[5] = ETmRegister.efc.decryptData(dbtmp[5], getResources().getString(R.string.pswdS));
            data = ETmRegister.efc.reduceDuplicateData(
                    new String[][]{dbtmp[1], dbtmp[2], dbtmp[3], dbtmp[4], dbtmp[5], dbtmp[6], dbtmp[0]},
						5, data, 5, matchTime);
		}
		int l = data[0].length;
		// Only the four price-like columns are encrypted; market, name and time stay plain so they
		// can be matched and queried.
		data[2] = ETmRegister.efc.encryptData(data[2],
				getResources().getString(R.string.pswdS));
		data[3] = ETmRegister.efc.encryptData(data[3],
				getResources().getString(R.string.pswdS));
        data[4] = ETmRegister.efc.encryptData(data[4],
                getResources().getString(R.string.pswdS));
        data[6] = ETmRegister.efc.encryptData(data[6],
				getResources().getString(R.string.pswdS));
		// The average column is stored first. This is why graphs read Retail prices from stored
		// column 0 and time from column 6.
		for(int i = 0; i < l; i++)
			dbcontrol.insertFuelMinMaxWithRemarkTable(tableName,
					new String[]{data[6][i], data[0][i], data[1][i], data[2][i], data[3][i], data[4][i],
                            data[5][i]});
	}
	
	/**
	 * Keeps the first six server columns, dropping the seventh, and converts the time at index 5
	 * to milliseconds. The rows are stored in server order, so stored column 3 is the fourth
	 * server field and column 5 is the time.
	 */
	private void saveFuelWholesaleData(String[][] data, String tableName, int dataType)
	{
		data = new String[][]{data[0], data[1], data[2], data[3], data[4],
                ETmRegister.efc.convertToMillisec(data[5], ETrade.Date_Separator_Req)};
		long matchTime;
		if(dataType == ShowForeignExgchg.NEW_DATA)
		{
			matchTime = dbcontrol.getMaxTimeInTable(tableName);
			matchTime = ETmRegister.efc.delete1DayData(this, tableName, matchTime);
		}
		else
			matchTime = dbcontrol.getMinTimeInTable(tableName);
		String[][] dbtmp = dbcontrol.getFuelBuySellWithRemarkWithTime(tableName, matchTime);
		if(dbtmp != null && dbtmp[0].length > 0)
		{
			dbtmp[2] = ETmRegister.efc.decryptData(dbtmp[2], getResources().getString(R.string.pswdS));
			dbtmp[3] = ETmRegister.efc.decryptData(dbtmp[3], getResources().getString(R.string.pswdS));
			dbtmp[4] = ETmRegister.efc.decryptData(dbtmp[4], getResources().getString(R.string.pswdS));
			// Stored rows already follow server order, so they are passed through unchanged, with
			// time column 5 on both sides.
			data = ETmRegister.efc.reduceDuplicateData(
					new String[][]{dbtmp[0], dbtmp[1], dbtmp[2], dbtmp[3], dbtmp[4], dbtmp[5]},
					5, data, 5, matchTime);
		}
		int l = data[0].length;
        // Columns 2 to 4 are encrypted before insert, matching the decryption done on read.
        data[2] = ETmRegister.efc.encryptData(data[2], getResources().getString(R.string.pswdS));
        data[3] = ETmRegister.efc.encryptData(data[3], getResources().getString(R.string.pswdS));
        data[4] = ETmRegister.efc.encryptData(data[4], getResources().getString(R.string.pswdS));
        for (int i = 0; i < l; i++)
            dbcontrol.insertFuelBuySellWithRemarkTable(tableName,
                    new String[]{data[0][i], data[1][i], data[2][i], data[3][i], data[4][i],
                            data[5][i]});
		dbtmp = null;
	}

	/**
	 * Same match-and-dedupe flow as `saveFuelRetailData`, on the four World columns. Time is at
	 * `TIME`, and only `PRICE` and `CHG_RATE` are encrypted.
	 */
	private void saveFuelWorldData(String[][] data, String tableName, int dataType)
	{
		data[TIME] = ETmRegister.efc.convertToMillisec(data[TIME], ETrade.Date_Separator_Req);
		long matchTime;
		if(dataType == ShowForeignExgchg.NEW_DATA)
		{
			matchTime = dbcontrol.getMaxTimeInTable(tableName);
			matchTime = ETmRegister.efc.delete1DayData(this, tableName, matchTime);
		}
		else
			matchTime = dbcontrol.getMinTimeInTable(tableName);
		String[][] dbtmp = dbcontrol.get4ColsNormalWithTime(tableName, matchTime);
		if(dbtmp != null && dbtmp[0].length > 0)
		{
			dbtmp[PRICE] = ETmRegister.efc.decryptData(dbtmp[PRICE], getResources().getString(R.string.pswdS));
			dbtmp[CHG_RATE] = ETmRegister.efc.decryptData(dbtmp[CHG_RATE], getResources().getString(R.string.pswdS));
			data = ETmRegister.efc.reduceDuplicateData(
					new String[][]{dbtmp[MARKET], dbtmp[PRICE], dbtmp[CHG_RATE], dbtmp[TIME]},
					TIME, data, TIME, matchTime);
		}
		int l = data[0].length;
		data[PRICE] = ETmRegister.efc.encryptData(data[PRICE], getResources().getString(R.string.pswdS));
		data[CHG_RATE] = ETmRegister.efc.encryptData(data[CHG_RATE], getResources().getString(R.string.pswdS));
		for(int i = 0; i < l; i++)
			dbcontrol.insert4ColsNormalTable(tableName,
					new String[]{data[MARKET][i], data[PRICE][i], data[CHG_RATE][i],
                            data[TIME][i]});
	}
	
	/**
	 * A newest stored time below 1 is taken as an empty table. Otherwise it loads every row of the
	 * day containing that time into `listData`. The return value tells callers whether anything
	 * was shown.
	 */
	private boolean retrieveFuelRetailData(String tableName)
	{
		long dbLast = dbcontrol.getMaxTimeInTable(tableName);
		boolean found;
		if(dbLast < 1)
			found = false;
		else
		{
			long maxTime = ETmRegister.efc.getDate_EndTime(dbLast);
			long minTime = ETmRegister.efc.getDate_StartTime(dbLast);
			String[][] tmpData = dbcontrol.getFuelMinMaxRemarkWithDateChoice(tableName, maxTime, minTime);
			if(tmpData[0].length > 0)
			{
				insertFuelRetDBDataToList(tmpData);
				found = true;
			}
			else
				found = false;
		}
		return found;
	}

	/**
	 * Same day-window rule as `retrieveFuelRetailData`, over the buy/sell table.
	 */
	private boolean retrieveFuelWholesaleData(String tableName)
	{
		long dbLast = dbcontrol.getMaxTimeInTable(tableName);
		boolean found;
		if(dbLast < 1)
			found = false;
		else
		{
			long maxTime = ETmRegister.efc.getDate_EndTime(dbLast);
			long minTime = ETmRegister.efc.getDate_StartTime(dbLast);
			String[][] tmpData = dbcontrol.getFuelBuySellRemarkWithDateChoice(tableName, maxTime, minTime);
			if(tmpData[0].length > 0)
			{
				insertFuelWholesaleDBDataToList(tmpData);
				found = true;
			}
			else
				found = false;
		}
		return found;
	}

	/**
	 * Same day-window rule over the World table; the rows become `listData` unchanged apart from
	 * decryption.
	 */
	private boolean retrieveFuelWorldData(String tableName)
	{
		long dbLast = dbcontrol.getMaxTimeInTable(tableName);
		boolean found;
		if(dbLast < 1)
			found = false;
		else
		{
			long maxTime = ETmRegister.efc.getDate_EndTime(dbLast);
			long minTime = ETmRegister.efc.getDate_StartTime(dbLast);
			String[][] tmpData = dbcontrol.get4ColsWithDateChoice(tableName, maxTime, minTime);
			if(tmpData[0].length > 0)
			{
				insertFuelWorldDBDataToList(tmpData);
				found = true;
			}
			else
				found = false;
		}
		return found;
	}

	/**
	 * Stored Retail rows map to list columns as follows: the market and name become one label, the
	 * two prices become `BUY` and `SELL`, the change becomes 3 and the time becomes 4. The stored
	 * average column is not shown.
	 */
	private void insertFuelRetDBDataToList(String[][] tmpData)
	{
		tmpData[3] = ETmRegister.efc.decryptData(tmpData[3], getResources().getString(R.string.pswdS));
        tmpData[4] = ETmRegister.efc.decryptData(tmpData[4], getResources().getString(R.string.pswdS));
        tmpData[5] = ETmRegister.efc.decryptData(tmpData[5], getResources().getString(R.string.pswdS));
        listData = new String[TotalCols][tmpData.length];
		listData[MARKET] = ETmRegister.efc.combineFuel(tmpData[1], tmpData[2]);
		listData[BUY] = tmpData[3];
        listData[SELL] = tmpData[4];
		listData[3] = tmpData[5];
		listData[4] = tmpData[6];
	}

	private void insertFuelWholesaleDBDataToList(String[][] tmpData)
	{
		tmpData[2] = ETmRegister.efc.decryptData(tmpData[2], getResources().getString(R.string.pswdS));
		tmpData[3] = ETmRegister.efc.decryptData(tmpData[3], getResources().getString(R.string.pswdS));
		tmpData[4] = ETmRegister.efc.decryptData(tmpData[4], getResources().getString(R.string.pswdS));
		listData = new String[TotalCols][tmpData.length];
		listData[MARKET] = ETmRegister.efc.combineFuel(tmpData[0], tmpData[1]);
		listData[BUY] = tmpData[2];
		listData[SELL] = tmpData[3];
		listData[3] = tmpData[4];
		listData[4] = tmpData[5];
	}

	/**
	 * Decrypts price and change and then uses the stored rows as `listData` directly, since the
	 * stored order already matches `MARKET`, `PRICE`, `CHG_RATE`, `TIME`.
	 */
	private void insertFuelWorldDBDataToList(String[][] tmpData)
	{
		tmpData[PRICE] = ETmRegister.efc.decryptData(tmpData[PRICE], getResources().getString(R.string.pswdS));
		tmpData[CHG_RATE] = ETmRegister.efc.decryptData(tmpData[CHG_RATE], getResources().getString(R.string.pswdS));
		listData = new String[4][tmpData.length];
		listData = tmpData;
	}
	
	/**
	 * Server archive rows are shown as received, without decryption. Only the time column is
	 * turned from separator-split text into milliseconds, because `setDataToList` parses it as a
	 * long.
	 */
	private void insertWorldArchiveToList(String[][] data)
	{
		listData = new String[4][data[0].length];
		for(int i = 0, l = data[0].length; i < l; i++)
		{
			listData[MARKET][i] = data[MARKET][i];
			listData[PRICE][i] = data[PRICE][i];
			listData[CHG_RATE][i] = data[CHG_RATE][i];
			String[] tmp = ETmRegister.efc.separateByDeli(data[TIME][i], ETrade.Date_Separator_Req);
			listData[TIME][i] = ETmRegister.efc.getDateTimeInMilliSec(tmp) + "";
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}
	
	/**
	 * Same conversion for the five-column list. Server columns 0 and 1 become the combined label,
	 * 2 to 4 are copied and 5 becomes milliseconds; column 6 is dropped.
	 */
	private void insertRetWholesaleArchiveToList(String[][] data)
	{
		listData = new String[TotalCols][data[0].length];
		listData[MARKET] = ETmRegister.efc.combineFuel(data[MARKET], data[1]);
		for(int i = 0, l = data[0].length; i < l; i++)
		{
			listData[BUY][i] = data[2][i];
			listData[SELL][i] = data[3][i];
			listData[3][i] = data[4][i];
			String[] tmp = ETmRegister.efc.separateByDeli(data[5][i], ETrade.Date_Separator_Req);
            listData[4][i] = ETmRegister.efc.getDateTimeInMilliSec(tmp) + "";
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
	}

	/**
	 * Runs once in `load()`. For each tab it ensures the table exists and then deletes rows older
	 * than 5 years.
	 */
	private void deleteDBDataOver5Year()
	{
		String[] headerNames = {Retail, Wholesale, World};
		for (int i = 0, l = headerNames.length; i < l; i++)
		{
			// `checkRetWholesaleDB` picks its schema by `headerName`, so the header must be set
			// before each table check.
			headerName = headerNames[i];
			if (headerName.equals(World)) {
				checkWorldDBAndCreate(getTableName(i));
			} else {
				checkRetWholesaleDB(getTableName(i));
			}
			ETmRegister.efc.deleteDataWithInterval(this, getTableName(i), ETmFileController.DELETE_BY_YEAR, 5, false);
		}
		// Restores the header of the first tab, which is the one shown at start.
		headerName = Retail;
	}
	
	/**
	 * `ProgressDialog.show` already shows an indeterminate dialog that cannot be cancelled. Each
	 * call replaces `pDialog`, so `stop_wait_screen` dismisses the latest one.
	 */
	private void start_wait_screen()
	{
		pDialog = ProgressDialog.show(this, "Loading..", "Please wait..", true, false);
		pDialog.show();
	}
	
	/**
	 * The null and showing checks let it be called after an error path has already closed the
	 * dialog.
	 */
	private void stop_wait_screen()
	{
		if(pDialog != null)
		{
			if(pDialog.isShowing())
				pDialog.dismiss();
		}
	}
	
	/**
	 * Runs off the UI thread. The SIM check comes first. Each case then runs the version check,
	 * the permission check and the load, and posts the same code for the handler to draw.
	 */
	@Override
	public void run() {
		if(!myPhone.isAvaliablePhoneCall())
		{
			mh.sendEmptyMessage(TYPE_SIM_ERR);
		}
		else
		{
			switch(threadType)
			{
                case TYPE_FIRST_LOAD:
                {
                    // The first load uses the uncached `checkMember()`. A null reply means no
                    // server answer: tables are created and local data is tried in Retail,
                    // Wholesale, World order, stopping at the first tab that has rows. If none has
                    // rows, `TYPE_ERROR` closes the activity.
                    checkVersion();
                    if(isContinue)
                    {
                        checkMember();
                        if(status == null)
                        {
                            checkRetailDBAndCreate(getTableName(0));
                            checkWholesaleDBAndCreate(getTableName(1));
                            checkWorldDBAndCreate(getTableName(2));
                            if(retrieveFuelRetailData(getTableName(0)) == false &&
                                    retrieveFuelWholesaleData(getTableName(1)) == false &&
									retrieveFuelWorldData(getTableName(2)) == false)
                            {
                                mh.sendEmptyMessage(TYPE_ERROR);
                                break;
                            }
                        }
                        else
                        {
                            try
                            {
                                // A numeric first value marks permission and stores `CHECKED`, so
                                // later loads use the cached flag.
                                Integer.parseInt(status[0][0]);
                                ETmRegister.efc.setCheckPremission(ETrade.spfCheck, checkName, ETrade.CHECKED);
                            }
                            catch(NumberFormatException e)
                            {
                                mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                                break;
                            }
                        }
                        // Fetches the current tab's data. The handler then re-reads it from the DB
                        // through `setDataToList`.
                        requestFuelDetailData(getTableName(list_type));
                        mh.sendEmptyMessage(TYPE_FIRST_LOAD);
                    }
                    break;
                }
                case TYPE_TAB_BY_TAB_LIST:
                {
                    checkVersion();
                    if(isContinue)
                    {
                        // Later loads use the cached flag. A `TYPE_ERROR` result does not stop
                        // them, because only `TYPE_NO_PERMISSION` breaks out.
                        int recheck = reCheckMember();
                        if(recheck == TYPE_NO_PERMISSION)
                        {
                            mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                            break;
                        }
                        requestFuelDetailData(getTableName(list_type));
                        mh.sendEmptyMessage(TYPE_TAB_BY_TAB_LIST);
                    }
                    break;
                }
                case TYPE_REFRESH_LIST:
                {
                    checkVersion();
                    if(isContinue)
                    {
                        int recheck = reCheckMember();
                        if(recheck == TYPE_NO_PERMISSION)
                        {
                            mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                            break;
                        }
                        requestFuelDetailData(getTableName(list_type));
                        mh.sendEmptyMessage(TYPE_REFRESH_LIST);
                    }
                    break;
                }
                case TYPE_WITH_INTERVAL:
                {
                    checkVersion();
                    if(isContinue)
                    {
                        int recheck = reCheckMember();
                        if(recheck == TYPE_NO_PERMISSION)
                        {
                            mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                            break;
                        }
                        // Only stores graph data; the drawing happens in the handler.
                        getDataWithGraphType(getTableName(list_type));
                        mh.sendEmptyMessage(TYPE_WITH_INTERVAL);
                    }
                    break;
                }
                case TYPE_ARCHIVE:
                {
                    checkVersion();
                    if(isContinue)
                    {
                        int recheck = reCheckMember();
                        if(recheck == TYPE_NO_PERMISSION)
                        {
                            mh.sendEmptyMessage(TYPE_NO_PERMISSION);
                            break;
                        }
                        // Fills `listData` or sets it to null for `setDataToList` to show.
                        requestArchiveData(getTableName(list_type));
                        mh.sendEmptyMessage(TYPE_ARCHIVE);
                    }
                    break;
                }
                default:
                {
                    break;
                }
			}
		}
	}

	/**
	 * Bound to the UI thread's looper by its creation in `onCreate`, so every view change below
	 * runs on the UI thread.
	 */
	class myHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			
			switch(msg.what)
			{
				case TYPE_FIRST_LOAD:
				case TYPE_TAB_BY_TAB_LIST:
				case TYPE_REFRESH_LIST:
				{
					// All three list loads share one path. It rebuilds the list, closes the wait
					// screen and ends any swipe-refresh spinner.
					setDataToList(getTableName(list_type));
					stop_wait_screen();
					((SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout)).setRefreshing(false);
					break;
				}
				case TYPE_NO_DATA:
				{
					// Posted from `setDataToList`, so it arrives after the list case has already
					// closed the wait screen. Hiding the fuel buttons keeps them from graphing an
					// empty list.
					llBottomBtns.setVisibility(View.GONE);
					ETmRegister.efc.customToast(ShowFuel.this, 
							getResources().getStringArray(R.array.NoDataLbls)[langIndex],
                            zawgyi_font).show();
					break;
				}
				case TYPE_NO_PERMISSION:
				{
					stop_wait_screen();
					showErrMsg();
					break;
				}
				case TYPE_ERROR:
				{
					stop_wait_screen();
					ETmRegister.efc.customToast(ShowFuel.this, 
							getResources().getStringArray(R.array.ConnectionErrLbls)[langIndex],
                            zawgyi_font).show();
					// A connection failure with no local data closes the screen after the toast.
					finish();
					break;
				}
				case TYPE_VERSION_NOT_OK:
				{
					stop_wait_screen();
					showVersionMsg();
					break;
				}
				case TYPE_ARCHIVE:
				{
					stop_wait_screen();
					// The date dialog closes only once the archive result is ready.
					dialogDate.dismiss();
					setDataToList(getTableName(list_type));
					break;
				}
				case TYPE_WITH_INTERVAL:
				{
					// Draws from the DB rows the worker just saved, for the period and series
					// chosen before the request.
					showArchiveGraph();
					stop_wait_screen();
					break;
				}
				case TYPE_SIM_ERR:
				{
					// Reached when `isAvaliablePhoneCall()` returns false, before any version
					// check or network work has run.
					ETmRegister.efc.showSIMErrMsg(ShowFuel.this, zawgyi_font);
					stop_wait_screen();
					break;
				}
			}
		}
	}
}
