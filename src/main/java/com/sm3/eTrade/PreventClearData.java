/*
 * Shows a fixed warning that the app's data cannot be deleted, in the Zawgyi typeface on a
 * full-screen window with a custom title, and closes when OK is pressed.
 */
package com.sm3.eTrade;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sm3.myCom.Font.myFont;

public class PreventClearData extends Activity {

	private String warnMsg = "You cannot delete the data from application.";
	private Typeface zawgyi_font;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadFullScreen();
		load();
	}

	private void loadFullScreen() {
		// The custom title feature must be requested before setContentView, and its layout can be
		// set only after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.prevent_clear_data);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		// Adding FLAG_FULLSCREEN and clearing FLAG_FORCE_NOT_FULLSCREEN hides the status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}

	private void load() {

		zawgyi_font = myFont.getZawgyiTypeface(this);

		TextView lbl = (TextView) findViewById(R.id.PreventClearDataLbl);
		lbl.setTypeface(zawgyi_font);
		lbl.setText(warnMsg);

		Button btnOK = (Button) findViewById(R.id.PreventClearDataBtnOK);
		btnOK.setTypeface(zawgyi_font);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
