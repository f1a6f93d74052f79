/*
 * Callback for a click on one item in an array of widgets, giving the widget kind (one of the
 * distinct single-bit TYPE_ constants), the layout index and the item index.
 */
package com.sm3.myCom.Listener;

public interface ButtonArrayOnClickListener {

	public static final int TYPE_TEXTVIEW = 0x00000002;

	public static final int TYPE_IMAGEBUTTON = 0x00000004;

	public static final int TYPE_IMAGEVIEW = 0x00000008;

	public static final int TYPE_EXPLSTV_TEXTVIEW = 0x00000010;

	public static final int TYPE_EXPLSTV_IMAGEVIEW = 0x00000020;

	public static final int TYPE_TABLEROW = 0x00000040;

	public void onButtonArrayItemClick (int widgetType, int layoutIndex, int index);
}
