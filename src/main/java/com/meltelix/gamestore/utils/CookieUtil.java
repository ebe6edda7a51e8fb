/*
 * Helpers for the web view's cookie store, plus a cookie string saved under cookie in the config
 * preferences.
 */
package com.meltelix.gamestore.utils;

import android.content.Context;
import android.webkit.CookieManager;

public class CookieUtil {

	/** 网页是否带有本站的 cookie（即已登录） */
	public static boolean hasCookie(Context context) {
		// getCookie gives null when no cookie is stored for the host, which is read here as not
		// logged in.
		return CookieManager.getInstance().getCookie(UrlUtils.getHost()) != null;
	}

	public static void removerAllCookie(Context context) {
		// With a null callback, the removal runs without reporting back.
		CookieManager.getInstance().removeAllCookies(null);
	}

	/** 保存的 cookie，存在 config 中 */
	public static void setSpCookie(Context context, String cookie) {
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("cookie", cookie).commit();
	}
}
