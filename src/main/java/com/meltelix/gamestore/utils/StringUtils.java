/*
 * String checks, including the ones used before building JavaScript calls.
 */
package com.meltelix.gamestore.utils;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** 能在网页中当函数调用的名字：字母、数字、_、$ 和 .，不以数字开头 */
	public static boolean isJsName(String s) {
		// Accepts e.g. cb, _f1 or app.done; rejects 1x, a(b), an empty string and null.
		return s != null && s.matches("[A-Za-z_$][\\w$.]*");
	}

	/** 放进 JavaScript 字符串的文字：字母和数字以外的字符都写成 \\uXXXX */
	public static String escapeJs(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			sb.append(Character.isLetterOrDigit(c) ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}
}
