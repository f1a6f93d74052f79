/*
 * Main menu screen: it resets the permission-check preferences, opens the shared file controller
 * and shows a two-column grid of ten categories whose labels and icons follow the stored language.
 * The grid adapter is rebuilt on every onResume, so a language changed in Setting shows when the
 * user returns. onItemClick maps a menu position to the screen it opens. The back key asks for
 * confirmation before closing the database and finishing. It also holds static preferences and
 * request-key strings that other screens read.
 */
package com.sm3.eTrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sm3.Adapter.CategoryRecyclerAdapter;
import com.sm3.eTm.Controller.ETmFileController;
import com.sm3.eTrade.ShowItems.MarketWatchOriginal;
import com.sm3.eTrade.ShowItems.ShowCommodity;
import com.sm3.eTrade.ShowItems.ShowForeignExgchg;
import com.sm3.eTrade.ShowItems.ShowFuel;
import com.sm3.eTrade.ShowItems.ShowGold;
import com.sm3.eTrade.ShowItems.ShowNewsList;
import com.sm3.eTrade.ShowItems.ShowOil;
import com.sm3.eTrade.Tender.ShowTender;

public class ETrade extends AppCompatActivity implements AdapterView.OnItemClickListener {
	private GridView gridV;

	private CategoryRecyclerAdapter categoryRecyclerAdapter;
	private RecyclerView categoryRecyclerView;

	/**
	 * Static so other screens can read them; both are assigned in onCreate, so they stay null
	 * until this activity has been created.
	 */
	public static SharedPreferences spfApp;
	public static SharedPreferences spfCheck;

	public static int DATE_MOVE_BACK_MAX = 15;

	/**
	 * Key names used in requests sent to the server; for example, AboutETrade sends
	 * JSON_REQUEST_TYPE with the value "about".
	 */
	public static String JSON_REQUEST_PH = "phone";
	public static String JSON_REQUEST_SIM_ID = "simid";
	public static String JSON_REQUEST_IMEI_ID = "imeid";
	public static String JSON_REQUEST_TYPE = "type";
	public static String JSON_REQUEST_DATE = "date";
	public static String JSON_REQUEST_DTYPE = "dtype";
	public static String JSON_REQUEST_INTERVAL = "interval";

	public static String Date_Separator_Req = ",";
	public static String Graph_Date_Separator = " ";

	public static String FUEL_PETROL = "PT";
	public static String FUEL_DIESEL = "DS";
	public static String FUEL_92 = "OT";

	public static String PETROL = "Petrol";
	public static String DIESEL = "Diesel";
	public static String OCTANE = "Octane";

	public static String spfCheckName = "PermissionChecker";
	public static int UNCHECKED = 0;
	public static int CHECKED = 1;

	private SharedPreferences spfSetting;

	private int position;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing the PermissionChecker preferences on each creation removes every stored flag,
		// so any flag saved in a previous run is gone.
		spfCheck = getSharedPreferences(spfCheckName, Activity.MODE_PRIVATE);
		spfApp = getSharedPreferences(ETmRegister.SPF_REGISTER_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = spfCheck.edit();
		editor.clear();
		editor.commit();

		loadFullScreen();
		load();

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (spfSetting != null) {
			// The default -1 matches neither language, so without a saved value the MM menu is
			// used.
			if (spfSetting.getInt(Setting.spfLanguage, -1) == Setting.ENG) {
				// Each icon array lists ten entries in the same order as the positions handled in
				// onItemClick.
				categoryRecyclerView.setAdapter(new CategoryRecyclerAdapter(
						this, getResources().getStringArray(
								R.array.MainMenu_Eng), new int[] {
								R.mipmap.foreign_ex_new_en,
								R.mipmap.gold_new_en, R.mipmap.commodity_new_en,
								R.mipmap.oil_new_en, R.mipmap.fuel_new_en,
								R.mipmap.news_new_en,
								R.mipmap.market_watch_new_en,
								R.mipmap.tender_new_en, R.mipmap.setting_new_en,
								R.mipmap.about_new_en }));

			} else {
				categoryRecyclerView.setAdapter(new CategoryRecyclerAdapter(
						this, getResources().getStringArray(R.array.MainMenu_Mm),
						new int[] { R.mipmap._exchange, R.mipmap._gold,
								R.mipmap._commodity, R.mipmap._oil,
								R.mipmap.laungsar, R.mipmap._news,
								R.mipmap._market, R.mipmap._tender,
								R.mipmap._setting, R.mipmap._about }));
			}
		}
	}

	private void loadFullScreen() {

		setContentView(R.layout.main);

	}

	private void load() {

		// The file controller is static on ETmRegister and shared between screens. It is created
		// only if no screen has made it yet, and the exit dialog closes its database.
		if (ETmRegister.efc == null) {
			ETmRegister.efc = new ETmFileController(this);
		}

		spfSetting = getSharedPreferences(Setting.spfName,
				Activity.MODE_PRIVATE);

		loadGridView();
	}

	private void loadGridView() {
		categoryRecyclerView = (RecyclerView) findViewById(R.id.categoryRecyclerView);
		categoryRecyclerView.setLayoutManager(new GridLayoutManager(this, 2
				/* columns */));
	}

	@Override
	public void onItemClick(AdapterView<?> adv, View v, int position, long arg3) {
		this.position = position;
		Intent intent = null;

		// Positions 8 and 9 pass their own position as NameIndex, which Setting uses to pick its
		// title from the menu arrays. A position outside 0 to 9 leaves intent null, and nothing
		// starts.
		switch (position) {
		case 0:
			intent = new Intent(this, ShowForeignExgchg.class);
			break;
		case 1:
			intent = new Intent(this, ShowGold.class);
			break;

		case 2:
			intent = new Intent(this, ShowCommodity.class);
			break;

		case 3:
			intent = new Intent(this, ShowOil.class);
			break;
		case 4:
			intent = new Intent(this, ShowFuel.class);
			break;

		case 5:
			intent = new Intent(this, ShowNewsList.class);
			break;
		case 6:
			intent = new Intent(this, MarketWatchOriginal.class);
			break;

		case 7:
			intent = new Intent(ETrade.this, ShowTender.class);

			break;
		case 8:
			intent = new Intent(this, Setting.class);
			intent.putExtra("NameIndex", position);
			break;
		case 9:
			intent = new Intent(this, About.class);
			intent.putExtra("NameIndex", position);
			break;

		}

		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press opens the dialog, so holding the key does not stack
		// dialogs. Returning true keeps the default handling from finishing the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			onBackKeyPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	private void onBackKeyPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the dialog ends only through Yes or No; Yes closes the shared
		// database before finishing.
		builder.setMessage("Are you sure you want to exit?").setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ETmRegister.efc.closeDB();
						ETrade.this.finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}





}
