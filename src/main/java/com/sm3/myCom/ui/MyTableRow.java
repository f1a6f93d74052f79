package com.sm3.myCom.ui;

import android.content.Context;
import android.widget.TableRow;

/**
 * A TableRow that remembers the position of the data row it shows, as MyTextView does.
 */
public class MyTableRow extends TableRow {

	private int position = 0;

	public MyTableRow(Context context) {
		super(context);
	}

	public void setPosition(int mPosition){
		position = mPosition;
	}

	public int getPosition(){
		return position;
	}
}
