/*
 * Click callback passing a view type, an index and a two-dimensional string table.
 */
package com.sm3.myCom.Listener;

public interface ETMListener {

	public static final int TYPE_LINEAR_LAYOUT = 0x00000001;
	
	public void onViewClick (int type, int index, String[][] mData);
}
