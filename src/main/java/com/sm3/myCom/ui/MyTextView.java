/*
 * TextView that also carries an integer position, which setPosition stores and getPosition
 * returns; it stays 0 until set.
 */
package com.sm3.myCom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	private int position = 0;
	
	public void setPosition(int mPosition){
		position = mPosition;
	}
	
	public int getPosition(){
		return position;
	}

}
