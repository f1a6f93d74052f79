/*
 * Shows a string array in a spinner, using one inflated layout for the closed selection and
 * another for each drop-down row. Both views show text passed through myFont.changeText. When the
 * spinner passes back a convertView it is reused, so each call only has to replace the text.
 */
package com.sm3.myCom.Adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sm3.R;
import com.sm3.myCom.Font.myFont;
import com.sm3.myCom.ui.ScrollingTextView;

public class MySpinnerAdapter extends ArrayAdapter<String> {

	private Activity activity;
	/**
	 * Size in dp of the label in the closed spinner.
	 */
	private int textSize;
	private String[] items;
	private Typeface zawgyi_font;
	private int padding5;
	
	public MySpinnerAdapter(Activity activity, String[] items,int textSize) {
		super(activity, android.R.layout.simple_spinner_item, items);
		this.activity = activity;
		this.items = items;
		zawgyi_font = myFont.getZawgyiTypeface(activity);
		this.textSize = textSize;
		this.padding5 = (int)activity.getResources().getDimension(R.dimen.Padding5);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The layout is inflated with a null root, so layout parameters declared on the root of
		// spinner_list are not applied to the row.
		if (convertView == null) {			
			convertView = LayoutInflater.from(activity).inflate(R.layout.spinner_list,null, false);
		}
		
		TextView tv = (TextView) convertView.findViewById(R.id.text1);
		tv.setText(myFont.changeText(items[position]));
		return convertView;
	}
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if( convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.spinner, null,false);
			// The text size is set only when the view is first inflated, so a recycled convertView
			// keeps the size it already had.
			ScrollingTextView tv = (ScrollingTextView) convertView.findViewById(R.id.TenderMinistrySelectorLbl);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		}
		
		// The label is looked up again here so that one path serves both new and recycled views.
		ScrollingTextView tv = (ScrollingTextView) convertView.findViewById(R.id.TenderMinistrySelectorLbl);
		tv.setText(myFont.changeText(items[position]));
		return convertView;
	}
}
