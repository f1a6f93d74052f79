/*
 * Supplies item views in which an image resource sits above a centered text label, with both taken
 * by position from two parallel arrays. getView hands off to getImgWithLbl, which builds the
 * vertical container and calls getTextView for the label. The label is styled with the Zawgyi
 * typeface, which the constructor loads once.
 */
package com.sm3.myCom.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sm3.R;
import com.sm3.myCom.Font.myFont;

public class MyImgAdapter extends BaseAdapter{
	
	private Activity activity;
	private int images[];
	/**
	 * Indexed with the same positions as images, so it needs at least images.length entries or
	 * getTextView throws for the extra positions.
	 */
	private String[] labels;
	private Typeface zawgyi_font;
		
	public MyImgAdapter( Activity activity,int[] images,String[] labels){
		this.activity = activity;
		this.images = images;
		this.labels = labels;
		this.zawgyi_font = myFont.getZawgyiTypeface(activity);
		
	}
	
	@Override
    public int getCount() {
	    return images.length;
    }
	
	@Override
    public Object getItem(int position) {
	    // Returns the position itself rather than an image ID or a label.
	    return position;
    }

	@Override
    public long getItemId(int position) {
	    return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
	    return getImgWithLbl(position, convertView, parent);
    }
	
	private View getImgWithLbl( int position, View convertView, ViewGroup parent){
		// A new container and image view are built on every call, because convertView is not
		// reused.
		LinearLayout ll = new LinearLayout(activity);
		ImageView imgV = new ImageView(activity);
		
		// AbsListView.LayoutParams are used because the container is returned directly to an
		// AdapterView parent.
		ll.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		
		imgV.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		imgV.setAdjustViewBounds(false);
		
		imgV.setImageResource(images[position]);
		
		ll.addView(imgV);
		ll.addView(getTextView( activity, position));
		// Padding is in raw pixels: 5 on the left and right, 15 on the top and bottom.
		ll.setPadding(5, 15, 5, 15);
		
		return ll;
		
	}
	
	private TextView getTextView( Activity activity, int position){
		TextView lbl = new TextView(activity);
		lbl.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		// The text passes through myFont.changeText first, and setTypeface is called after
		// setTextAppearance so that any typeface in the style is overridden.
		lbl.setText(myFont.changeText(labels[position]));
		lbl.setTextAppearance(activity, R.style.MyTextStyleBlack);
		lbl.setGravity(Gravity.CENTER);
		// Adds a white shadow with a radius of 1.5, offset 2 pixels right and 2 pixels down.
		lbl.setShadowLayer(1.5f, 2,2, Color.WHITE);
		lbl.setTypeface(zawgyi_font);
		return lbl;
	}
}
