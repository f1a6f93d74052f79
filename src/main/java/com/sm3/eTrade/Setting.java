/*
 * Lets the user pick the display language and a data lifetime, saving each choice as a position in
 * the Setting preferences. Other screens read these through the public keys and constants here.
 * Each spinner listener ignores a position equal to the stored one, saves any other with commit,
 * and then rebuilds its adapter and selection. A language change also retranslates the labels and
 * rebuilds both spinners. loadLabels must run before setTexts, which writes to the label fields.
 */
package com.sm3.eTrade;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sm3.myCom.Adapter.MySpinnerAdapter;
import com.sm3.myCom.Font.myFont;

public class Setting extends AppCompatActivity {

	public static String spfName = "Setting";
	public static String spfLanguage = "Language";
	public static String spfLifetime = "Lifetime";


	/**
	 * Stored values of spfLanguage and also the positions of the language spinner's entries, so a
	 * selected position can be saved as is.
	 */
	public static final int MM = 0;
	public static final int ENG = 1;

	/**
	 * Positions of the delete spinner, stored under spfLifetime; DELETE_1W is the default when
	 * nothing is saved.
	 */
	public static final int DELETE_1W = 0;
	public static final int DELETE_2W = 1;
	public static final int DELETE_1M = 2;
	public static final int DELETE_3M = 3;
	public static final int DELETE_6M = 4;

	private Spinner langSpinner;

	private Spinner dataDeleteSpinner;

	private MySpinnerAdapter adapter;

	private MySpinnerAdapter deleteAdp;

	private TextView titleLbl;
	private TextView langLbl;
	private TextView deleteLbl;


	/**
	 * Index into the main menu arrays for the title. ETrade passes 8, and without the extra it
	 * stays 0, the first menu entry.
	 */
	private int nameIndex;

	private Typeface zawgyi_font;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadExtra();
		loadFullScreen();
		loadViews();
	}
	
	
	
	private void loadExtra(){
		Bundle extra = getIntent().getExtras();
		if(extra != null){
			nameIndex  = extra.getInt("NameIndex");
		}
	}
	

	
	private int checkLanguage() {
		SharedPreferences spfSetting = getSharedPreferences(spfName,
				Activity.MODE_PRIVATE);
		return spfSetting.getInt(spfLanguage, Setting.MM);

	}
	
	
	private int getLifetime(){

		SharedPreferences spfSetting = getSharedPreferences(spfName, Activity.MODE_PRIVATE);
		return spfSetting.getInt(spfLifetime, DELETE_1W);
	}
	private void loadFullScreen() {
		setContentView(R.layout.setting);
		
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	private void loadViews() {
		zawgyi_font = myFont.getZawgyiTypeface(this);

		langSpinner = (Spinner) findViewById(R.id.langChoiceSpinner);
		dataDeleteSpinner = (Spinner)findViewById(R.id.SettingDeleteSpinner);
		// lang chooses both the spinner texts and the initial selection; with no saved value it is
		// Setting.MM.
		int lang = checkLanguage();

		if (lang == ENG) {

			setAdapter(
					R.array.LangName,
					getResources().getStringArray(
							R.array.LangName));
			
			setDeleteAdapter(getResources().getStringArray(R.array.DeleteSpinnerEng));
		} else {

			setAdapter(
					R.array.LangNameMm,
					getResources().getStringArray(
							R.array.LangNameMm));
			setDeleteAdapter(getResources().getStringArray(R.array.DeleteSpinnerMm));
		}


		langSpinner.setAdapter(adapter);
		// The listener is attached afterwards, but the spinner may still report this first
		// selection, which the listener ignores as already stored.
		langSpinner.setSelection(lang);
		
		langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adv, View v,
					int position, long arg3) {			
				// A new adapter reports its selection again; a stored choice ends that cycle here.
				if (position == checkLanguage()) return;
				
				
				SharedPreferences spf = getSharedPreferences(spfName, Activity.MODE_PRIVATE);
				
				// commit writes synchronously, so the checkLanguage call inside setTexts right
				// after sees the new value.
				SharedPreferences.Editor editor = spf.edit();
				editor.putInt(spfLanguage, position);
				editor.commit();
				
			
				setTexts();

				
				// Read back from preferences rather than taken from position; both are equal after
				// the commit.
				int lang = spf.getInt(spfLanguage, Setting.MM);
				
				if (lang == ENG) {

					setAdapter(R.array.LangName, getResources().getStringArray(R.array.LangName));		
					
					setDeleteAdapter(getResources().getStringArray(R.array.DeleteSpinnerEng));
				} else {

					setAdapter(R.array.LangNameMm, getResources().getStringArray(R.array.LangNameMm));					

					setDeleteAdapter(getResources().getStringArray(R.array.DeleteSpinnerMm));
				}


				// With the rebuilt adapters, both spinners switch to the new language, and the
				// delete spinner keeps its stored lifetime selected.
				langSpinner.setAdapter(adapter);
				langSpinner.setSelection(lang);
				dataDeleteSpinner.setAdapter(deleteAdp);
				dataDeleteSpinner.setSelection(getLifetime());

			}

			@Override
			public void onNothingSelected(AdapterView<?> adv) {

			}
		});
		
		dataDeleteSpinner.setAdapter(deleteAdp);
		dataDeleteSpinner.setSelection(getLifetime());
		dataDeleteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adv, View v,
					int position, long arg3) {
				// Same guard as the language spinner: a repeated report of the stored lifetime
				// returns before anything is saved.
				if (position == getLifetime()) return;
				SharedPreferences spf = getSharedPreferences(spfName, Activity.MODE_PRIVATE);				
				SharedPreferences.Editor editor = spf.edit();
				editor.putInt(spfLifetime, position);
				editor.commit();
				
				int deleteIndex = getLifetime();

				dataDeleteSpinner.setAdapter(deleteAdp);
				dataDeleteSpinner.setSelection(deleteIndex);
			}	
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			
			}
		});

		loadLabels();
		setTexts();
	}


	private void setAdapter(int arrayName, String[] items){
		adapter = new MySpinnerAdapter(this, items, 14);
	}

	private void setDeleteAdapter(String[] items){
		deleteAdp = new MySpinnerAdapter(this, items, 14);
	}
	
	private void setTexts() {
		// LangLbls and SettingDeleteLbls hold entry 0 for Setting.MM and entry 1 for Setting.ENG,
		// the same order as the language constants.
		if (checkLanguage() == ENG) {
			titleLbl.setText(myFont.changeText(getResources().getStringArray(R.array.MainMenu_Eng)[nameIndex]));
			langLbl.setText(myFont.changeText(getResources().getStringArray(R.array.LangLbls)[1]));
			deleteLbl.setText(myFont.changeText(getResources().getStringArray(R.array.SettingDeleteLbls)[1]));
		} else {
			titleLbl.setText(myFont.changeText(getResources().getStringArray(R.array.MainMenu_Mm)[nameIndex]));
			langLbl.setText(myFont.changeText(getResources().getStringArray(R.array.LangLbls)[0]));
			deleteLbl.setText(myFont.changeText(getResources().getStringArray(R.array.SettingDeleteLbls)[0]));
		}

	}
	

	private void loadLabels(){
		titleLbl = (TextView)findViewById(R.id.CustomTitleLbl);
		langLbl = (TextView)findViewById(R.id.LanguageLbl);
		deleteLbl = (TextView)findViewById(R.id.SettingDeleteLbl);
		langLbl.setTypeface(zawgyi_font);
		deleteLbl.setTypeface(zawgyi_font);
	}
	



}
