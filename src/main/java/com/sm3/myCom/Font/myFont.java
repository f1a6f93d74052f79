/*
 * Provides one typeface loaded from the app's assets and two tables of parallel rows, where the
 * entry at index i of the first row pairs with the entry at index i of the second. The Typeface is
 * kept in a static field, so every caller in the process shares one instance. changeText returns
 * the string it receives unchanged.
 */
package com.sm3.myCom.Font;

import android.content.Context;
import android.graphics.Typeface;

public class myFont {

	
	private static Typeface zawgyi_font;
	
	/**
	 * Returns mText as given, including null.
	 */
	public static String changeText(String mText){
		return mText;
	}
	
	public static Typeface getZawgyiTypeface(Context c){
		// Only the first call, while the cache is still null, uses its Context to load the asset;
		// later calls return the cached Typeface and ignore c.
		if (zawgyi_font == null) {
			zawgyi_font = Typeface.createFromAsset (c.getAssets (), "fonts/sm3-ZG-etm-(20130125).ttf");
		}
		return zawgyi_font;
	}
	

	/**
	 * ATAT is the character that ends each first-row entry of atat, and TAWAYHTOE the one that
	 * begins each first-row entry of tawayHtoe.
	 */
	private static String ATAT = "\u1039";
	
	private static String TAWAYHTOE = "\u1031";
	
	/**
	 * Both rows hold 45 entries: the first row has two- or three-character sequences, and the
	 * second has single private-use characters paired with them by index.
	 */
	private static String[][] tawayHtoe = new String[][]{
		{"\u1031\u1000", "\u1031\u1001", "\u1031\u1002", "\u1031\u1003",
			"\u1031\u1004", "\u1031\u1005", "\u1031\u1006", "\u1031\u1007", "\u1031\u1005\u103a", "\u1031\u1008",
			"\u1031\u100a", "\u1031\u100b", "\u1031\u100c", "\u1031\u100d", "\u1031\u100e", "\u1031\u100f",
			"\u1031\u1010", "\u1031\u1011", "\u1031\u1012", "\u1031\u1013", "\u1031\u1014", "\u1031\u1015",
			"\u1031\u1016", "\u1031\u1017", "\u1031\u1018", "\u1031\u1019", "\u1031\u101a", "\u1031\u101b",
			"\u1031\u101c", "\u1031\u101d", "\u1031\u101e", "\u1031\u101f", "\u1031\u1020", "\u1031\u1021",
			"\u1031\u108f", "\u1031\u1090", "\u1031\u107e", "\u1031\u103b", "\u1031\u107f", "\u1031\u1080",
			"\u1031\u1081", "\u1031\u1082", "\u1031\u1083", "\u1031\u1084", "\u1031\u1040"},
		{"\uf140", "\uf141", "\uf142", "\uf143", "\uf144", "\uf145", "\uf146", "\uf147", "\uf148", "\uf148",
			"\uf149", "\uf14a", "\uf14b", "\uf14c", "\uf14d", "\uf14e", "\uf14f", "\uf150", "\uf151", "\uf152",
			"\uf153", "\uf155", "\uf156", "\uf157", "\uf158", "\uf159", "\uf15a", "\uf15b", "\uf15d", "\uf15e",
			"\uf15f", "\uf160", "\uf161", "\uf162", "\uf154", "\uf15c", "\uf130", "\uf131", "\uf132", "\uf133",
			"\uf134", "\uf135", "\uf136", "\uf137", "\uf15e"}
	};

	/**
	 * Both rows hold 33 entries, each first-row entry being one character followed by ATAT.
	 */
	private static String[][] atat = new String[][]{
		{"\u1000\u1039", "\u1001\u1039", "\u1002\u1039", "\u1003\u1039", "\u1004\u1039",
			"\u1005\u1039", "\u1006\u1039", "\u1007\u1039", "\u100a\u1039", "\u100b\u1039", "\u100d\u1039",
			"\u100e\u1039", "\u100f\u1039", "\u1010\u1039", "\u1011\u1039", "\u1012\u1039", "\u1013\u1039",
			"\u1014\u1039", "\u1015\u1039", "\u1016\u1039", "\u1017\u1039", "\u1018\u1039", "\u1019\u1039",
			"\u101a\u1039", "\u101b\u1039", "\u101c\u1039", "\u101d\u1039", "\u101e\u1039", "\u101f\u1039",
			"\u1020\u1039", "\u1021\u1039", "\u1025\u1039", "\u1040\u1039"},
		{"\uf170", "\uf171", "\uf172", "\uf173", "\uf174", "\uf175", "\uf176", "\uf177", "\uf178", "\uf17a",
			"\uf17b", "\uf17c", "\uf17d", "\uf17e", "\uf17f", "\uf180", "\uf181", "\uf182", "\uf183", "\uf184",
			"\uf185", "\uf186", "\uf187", "\uf188", "\uf189", "\uf18a", "\uf18b", "\uf18c", "\uf18d", "\uf18e",
			"\uf18f", "\uf179", "\uf18b"}
	};
	
}
