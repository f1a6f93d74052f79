/*
 * Shows a list of About entries in the language stored in the Setting preferences, and opens a
 * screen for the tapped entry. onCreate reads the caller's extra, inflates the layout and then
 * fills the list. The adapter is told of each press in onItemClick and of its release in onResume,
 * when the user comes back from the opened screen.
 */
package com.sm3.eTrade;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sm3.myCom.Adapter.ZawgyiFontArrayAdapter;
import com.sm3.myCom.Font.myFont;

public class About extends AppCompatActivity implements AdapterView.OnItemClickListener {
	private ListView lstV;
	private ZawgyiFontArrayAdapter adp;
	private String[] titleData;

	private Typeface zawgyi_font;
	
	private int nameIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadExtra();
		
		loadFullScreen();
		load();
	}


	@Override
	protected void onResume() {
		super.onResume();

		if (adp != null) {
			adp.onItemReleased();
		}

	}
	
	private void loadExtra(){
		Bundle extra = getIntent().getExtras();
		if(extra != null){
			nameIndex  = extra.getInt("NameIndex");
		}
	}
	
	/**
	 * Reads the stored language; with no value saved yet it returns Setting.MM, so a fresh install
	 * shows the MM titles.
	 */
	private int checkLanguage() {
		SharedPreferences spfSetting = getSharedPreferences(Setting.spfName,
				Activity.MODE_PRIVATE);
		return spfSetting.getInt(Setting.spfLanguage, Setting.MM);

	}
	
	private void loadFullScreen() {
		setContentView(R.layout.show_list);

		zawgyi_font = myFont.getZawgyiTypeface(this);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void load() {

		// The list view must be found before loadData, which attaches the adapter to it.
		loadLstV();
		loadData();

	}

	private void loadLstV() {
		lstV = (ListView) findViewById(R.id.ShowListLstV);
		lstV.setOnItemClickListener(this);
	}

	private void loadData() {
		if (checkLanguage() == Setting.ENG) {
			titleData = getResources().getStringArray(R.array.AboutTitlesEng);
		} else {
			titleData = getResources().getStringArray(R.array.AboutTitles);
		}
		adp = new ZawgyiFontArrayAdapter(this, titleData);

		lstV.setAdapter(adp);
	}




	@Override
	public void onItemClick(AdapterView<?> adv, View v, int position, long arg3) {
		if (adp != null) {
			adp.onItemClick(position);
		}

		Intent intent;
		// Positions follow the order of the title arrays. Position 0 passes its own title as
		// ContactName, while 1 and 2 open screens that take no extras. Any other position only
		// notifies the adapter.
		switch (position) {
		case 0:

			intent = new Intent(About.this, ShowContactETradeDetail.class);
			intent.putExtra("ContactName", titleData[position]);
			startActivity(intent);
			break;
		case 1:
			startActivity(new Intent(About.this, AboutETrade.class));
			break;

		case 2:
			startActivity(new Intent(About.this, ShortCodes.class));
			break;
		}

	}

}
