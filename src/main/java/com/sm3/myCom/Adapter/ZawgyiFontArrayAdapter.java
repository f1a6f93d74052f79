/*
 * Displays string rows in one of three layouts chosen by the constructor: text only, a different
 * image in front of each item, or the same image in front of every item. getView dispatches on
 * list_type to one of three builders. Each builder reuses convertView and fills in text from
 * getText1 and the image from getImg or getSingleImg, which subclasses may override. onItemClick
 * and onItemReleased store or clear a pressed position and ask the list to redraw.
 */
package com.sm3.myCom.Adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sm3.R;
import com.sm3.myCom.Font.myFont;

public class ZawgyiFontArrayAdapter extends ArrayAdapter<String>
{
	/**
	 * Possible values of list_type, used only to choose the row builder in getView.
	 */
	private final int TYPE_1LINE = 2;
	private final int TYPE_1LINE1IMG_FRONT = 64;
	private final int TYPE_1LINE1IMG_SINGLE_FRONT = 128;
	
	private int list_type;
	protected String items1[];
	protected String items2[];
	
	protected int[] images;
	protected int image;
	/**
	 * Two ARGB colours, which setBGColor can replace.
	 */
	protected int[] color= new int[]{ 0xFFe9d4e9, 0xFFe9d4e9};
	
	protected Typeface zawgyi_font;
	private int onClickColor = 0xFFc893c7;
	/**
	 * -1 means no row is pressed, and since positions start at 0 it never matches a row.
	 */
	private int clickPosition = -1;
	protected Activity activity;
	
	/**
	 * Text-only rows: images stays null, so getImg must not be reached for this type.
	 */
	public ZawgyiFontArrayAdapter(Activity activity,String[] items1) {
		super(activity, R.layout.row1, items1);
		this.activity = activity;
		this.items1 = items1;
		this.list_type = TYPE_1LINE;
		this.zawgyi_font = myFont.getZawgyiTypeface(activity);
	}
	
	public ZawgyiFontArrayAdapter(Activity activity, int[] images, String[] items1) {
		super(activity, R.layout.row1img1front, items1);
		this.activity = activity;
		this.items1 = items1;
		this.images = images;
		this.list_type = TYPE_1LINE1IMG_FRONT;
		this.zawgyi_font = myFont.getZawgyiTypeface(activity);
	}
	
	/**
	 * Every row shows this one image resource, which getSingleImg returns whatever the position.
	 */
	public ZawgyiFontArrayAdapter(Activity activity, int image, String[] items1) {
		super(activity, R.layout.row1img1front, items1);
		this.activity = activity;
		this.items1 = items1;
		this.image = image;
		this.list_type = TYPE_1LINE1IMG_SINGLE_FRONT;
		this.zawgyi_font = myFont.getZawgyiTypeface(activity);
	}

	public void setBGColor( int[] color){
		this.color = color;
	}
	
	/**
	 * Stores the pressed row and calls notifyDataSetChanged, so the attached list requests its
	 * views again.
	 */
	public void onItemClick( int position){
		clickPosition = position;
		notifyDataSetChanged();
	}
	
	public void onItemReleased(){
		clickPosition = -1;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// TYPE_1LINE1IMG_SINGLE_FRONT is checked first, then TYPE_1LINE1IMG_FRONT; any other
		// list_type falls through to the text-only builder.
		return (list_type == TYPE_1LINE1IMG_SINGLE_FRONT) ? 
			   getView1Line1ImgSingleFront( position, convertView, parent): 
			   ( (list_type == TYPE_1LINE1IMG_FRONT) ?
			   getView1Line1ImgFront( position,convertView, parent): getView1Line( position, convertView, parent));
	}
	
	private View getView1Line( int position, View convertView, ViewGroup parent){
		View row = convertView;
		if( row == null){
			// Inflating against parent without attaching gives the row the parent's layout
			// parameters while leaving the list to add the view itself.
			row = activity.getLayoutInflater().inflate(R.layout.row1, parent, false);
		}

        TextView Lbl1 = (TextView) row.findViewById(R.id.r1_Lbl);
        Lbl1.setText(getText1(position));
        Lbl1.setTypeface(zawgyi_font);
        
        if( clickPosition == ( position) ){
        }else{
        	if( position % 2 == 0 ){
        	}else{
        	}
        }
        
        return row;
	}
	
	
	private View getView1Line1ImgSingleFront( int position, View convertView, ViewGroup parent){
		View row = convertView;
		if( row == null){
			row = activity.getLayoutInflater().inflate(R.layout.row1img1front, parent, false);
		}

        TextView Lbl1 = (TextView) row.findViewById(R.id.r1Img1F_Lbl);
        Lbl1.setText(getText1(position));
        Lbl1.setTypeface(zawgyi_font);
        
        ImageView Img = (ImageView) row.findViewById(R.id.r1Img1F_img);
        Img.setImageResource(getSingleImg(position));
        
        if( clickPosition == ( position) ){
        }else{
        	if( position % 2 == 0 ){
        	}else{
        	}
        }
        
        return row;
	}

	private View getView1Line1ImgFront( int position, View convertView, ViewGroup parent){
		View row = convertView;
		if( row == null){
			row = activity.getLayoutInflater().inflate(R.layout.row1img1front, parent, false);
		}

        TextView Lbl1 = (TextView) row.findViewById(R.id.r1Img1F_Lbl);
        Lbl1.setText(getText1(position));
        Lbl1.setTypeface(zawgyi_font);
        
        ImageView Img = (ImageView) row.findViewById(R.id.r1Img1F_img);
        // images needs an entry for every position in items1, otherwise this throws
        // ArrayIndexOutOfBoundsException.
        Img.setImageResource(getImg(position));
        
        if( clickPosition == ( position) ){
        }else{
        	if( position % 2 == 0 ){
        	}else{
        	}
        }
        
        return row;
	}
	
	
	/**
	 * Protected so that a subclass can take the image, single image or text for a position from
	 * another source.
	 */
	protected int getImg( int position){
		return images[position];
	}
	     
	protected int getSingleImg( int position){
		return image;
	}
	
	protected String getText1( int position){
		return myFont.changeText(items1[position]);
	}
	
}
