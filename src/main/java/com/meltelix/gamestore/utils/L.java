/*
 * Debug and verbose logging under the wxgame tag, with one overload that takes its own tag.
 */
package com.meltelix.gamestore.utils;

import android.util.Log;

/**
 * 日志
 */
public class L {

	private static final String TAG = "wxgame";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void v(String msg) {
		Log.v(TAG, msg);
	}
}
