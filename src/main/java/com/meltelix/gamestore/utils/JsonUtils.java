/*
 * Converts JSON to and from app types with one shared Gson. Parse errors are logged and turned
 * into null rather than thrown.
 */
package com.meltelix.gamestore.utils;

import cn.hlmy.wxgame.bean.AppInfo;

import com.google.gson.Gson;
import com.meltelix.gamestore.json.PushContent;

public class JsonUtils {

	private static final Gson GSON = new Gson();

	public static PushContent parsePushJson(String json) {
		return parse(json, PushContent.class);
	}

	public static AppInfo jsonParseInfo(String json) {
		return parse(json, AppInfo.class);
	}

	public static String obj2json(Object obj) {
		return GSON.toJson(obj);
	}

	/** 解析失败时返回 null */
	private static <T> T parse(String json, Class<T> type) {
		// Gson reports malformed input as runtime exceptions, which the catch turns into null; a
		// null json also yields null.
		try {
			return GSON.fromJson(json, type);
		} catch (RuntimeException e) {
			L.d("=====bad json=====" + json);
			return null;
		}
	}
}
