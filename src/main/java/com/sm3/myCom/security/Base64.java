package com.sm3.myCom.security;

/**
 * Hands on to android.util.Base64. Encoded text has no line breaks, so it fits on one line in
 * SQL strings and SharedPreferences.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
