/*
 * Fetches the About text from a SOAP service on a worker thread, stores it in a local table and
 * then shows one entry in the stored language. load starts the wait dialog and the thread; run
 * calls getData and posts TYPE_LOAD to myHandler, which reads the table back on the UI thread
 * through setData. Because the view always reads from the table, a failed request still shows
 * whatever an earlier run saved, and only an empty table leads to the connection-error toast.
 */
package com.sm3.eTrade;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.sm3.GetData.GetDataWithKSoap2;
import com.sm3.eTm.Controller.ETmFileController;
import com.sm3.myCom.Font.myFont;
import com.sm3.rms.ETmDBControl;

public class AboutETrade extends Activity implements Runnable {

	private TextView txtAbout;

	private int langIndex;

	private String[][] aboutData;
	private Dialog pDialog;
	private int threadType;

	private Handler mh;

	private Typeface zawgyi_font;

	private GetDataWithKSoap2 KSoapData;

	private String METHOD_SOAPACTION_POSTFIX = "About";

	private ETmDBControl dbcontrol;

	private final int TYPE_LOAD = 0;

	private final int TYPE_CONNECTION_ERR = 1;

	/**
	 * Row indexes into the fetched and stored arrays: row ABOUT_M is shown for Setting.MM and row
	 * ABOUT_E for every other language.
	 */
	private int ABOUT_E = 0;
	private int ABOUT_M = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkLanguage();
		loadFullScreen();
		load();
	}

	/**
	 * Any stored value other than Setting.MM becomes Setting.ENG, so langIndex is always 0 or 1.
	 */
	private void checkLanguage() {
		SharedPreferences spfSetting = getSharedPreferences(Setting.spfName,
				Activity.MODE_PRIVATE);
		int lang = spfSetting.getInt(Setting.spfLanguage, Setting.MM);
		if (lang == Setting.MM) {
			langIndex = Setting.MM;
		} else {
			langIndex = Setting.ENG;
		}
	}

	private void loadFullScreen() {
		setContentView(R.layout.about_etrad);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void load() {

		if (ETmRegister.efc == null) {
			ETmRegister.efc = new ETmFileController(this);
		}

		// The handler is created here on the UI thread, so messages the worker sends are handled
		// there and may touch views.
		mh = new myHandler();
		KSoapData = new GetDataWithKSoap2();
		dbcontrol = ETmRegister.efc.getDBControl(this);

		zawgyi_font = myFont.getZawgyiTypeface(this);
		txtAbout = (TextView) findViewById(R.id.AboutEtradeLbl);
		txtAbout.setTypeface(zawgyi_font);

		threadType = TYPE_LOAD;
		start_wait_screen();
		new Thread(this).start();

	}

	/**
	 * Runs on the worker thread. Only a reply with at least one record replaces the table: all
	 * rows are deleted and the new ones inserted, so the table holds just the latest fetch. A
	 * failed or empty reply leaves the earlier rows in place.
	 */
	private void getData(String tabName, String tableName) {

		String[][] aboutData = requestDataToServer(getResources().getString(
				R.string.RequestURL),
				getResources().getString(R.string.SOAPAction_prefix)
						+ METHOD_SOAPACTION_POSTFIX, METHOD_SOAPACTION_POSTFIX,
				new String[] { ETrade.JSON_REQUEST_TYPE, tabName });

		if (aboutData != null && aboutData[0].length > 0) {
			checkAboutDBAndCreate(tableName);
			dbcontrol.deleteAllData(tableName);
			saveAbout(tableName, aboutData);
		} else {
			this.aboutData = null;
		}

	}

	private void setData(String tableName) {
		checkAboutDBAndCreate(tableName);
		aboutData = retrieveAbout(tableName);

		// Null here means the table has no rows. The error is posted rather than shown directly,
		// and its handler closes the wait dialog; the TYPE_LOAD case then calls stop_wait_screen
		// again, which does nothing once the dialog is gone.
		if (aboutData == null) {
			txtAbout.setVisibility(View.GONE);
			mh.sendEmptyMessage(TYPE_CONNECTION_ERR);
		} else {

			// Only the first record of the chosen row is shown.
			switch (langIndex) {
			case Setting.MM:
				txtAbout.setText(myFont.changeText(aboutData[ABOUT_M][0]));
				break;

			case Setting.ENG:
				txtAbout.setText(myFont.changeText(aboutData[ABOUT_E][0]));
				break;

			}
		}

	}

	private String[][] requestDataToServer(String url, String SOAPAction,
			String methodName, String[] keyVaules) {

		String[][] data = null;
		String jsonString = KSoapData
				.requestJsonData(new String[] { url, SOAPAction,
						getResources().getString(R.string.NameSpace),
						methodName }, new String[][] { keyVaules });

		// Only a reply framed as a JSON array is parsed; anything else, including null, gives
		// null.
		if (jsonString != null && jsonString.startsWith("[")
				&& jsonString.endsWith("]")) {

			data = KSoapData.convertKSoapToJSONMultiCol(jsonString,
					new String[] { "aboute", "aboutm" });
		}

		return data;
	}

	private void checkAboutDBAndCreate(String tableName) {
		boolean isExist = dbcontrol.isExistTable(tableName);
		if (isExist == false) {
			dbcontrol.createAbout(tableName);
		}

	}

	private String[][] retrieveAbout(String tableName) {
		String[][] tmpdb = dbcontrol.getAbout(tableName);
		if (tmpdb == null || tmpdb[0].length <= 0) {
			tmpdb = null;
		}
		return tmpdb;
	}

	private void saveAbout(String tableName, String[][] data) {
		if (data != null && data[0] != null) {
			// Each column i is one record, stored as its ABOUT_E and ABOUT_M pair.
			int l = data[0].length;
			for (int i = 0; i < l; i++) {

				dbcontrol.insertAbout(tableName, new String[] {
						data[ABOUT_E][i], data[ABOUT_M][i] });

			}
		}
	}

	private void start_wait_screen() {
		// Not cancelable, so the user waits until a handler case dismisses it.
		pDialog = ProgressDialog.show(this, "Loading..", "Please wait..", true,
				false);

	}

	private void stop_wait_screen() {
		if (pDialog != null) {
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}

	}

	@Override
	protected void onDestroy() {
		// A wait dialog still open when the screen goes, e.g. on rotation, goes with it.
		stop_wait_screen();
		super.onDestroy();
	}

	@Override
	public void run() {
		switch (threadType) {
		case TYPE_LOAD:
			getData("about", getResources().getString(R.string.TableAbout));
			mh.sendEmptyMessage(TYPE_LOAD);
			break;

		}

	}

	class myHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYPE_LOAD:
				setData(getResources().getString(R.string.TableAbout));
				stop_wait_screen();
				break;

			case TYPE_CONNECTION_ERR:
				stop_wait_screen();
				ETmRegister.efc
						.customToast(
								AboutETrade.this,
								getResources().getStringArray(
										R.array.ConnectionErrLbls)[langIndex],
								zawgyi_font).show();
				break;

			}
		}
	}
}
