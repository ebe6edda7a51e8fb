/*
 * Keeps the badge number under badgeNumber in the config preferences. Reading before any write
 * gives 0. Writes use commit, so they finish before the call returns.
 */
package com.meltelix.gamestore.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 角标数字，保存在 config 中
 */
public class BadgeUtil {

	private static final String KEY = "badgeNumber";

	public static int getBadgeNumber(Context context) {
		return prefs(context).getInt(KEY, 0);
	}

	public static void setBadgeNumber(Context context, int number) {
		prefs(context).edit().putInt(KEY, number).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}
}
