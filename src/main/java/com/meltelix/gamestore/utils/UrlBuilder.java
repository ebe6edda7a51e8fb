/*
 * Splits a URL into base, query parameters and #fragment, lets callers change parameters, and
 * rebuilds the string. Values stay encoded as given; only getQueryParameter decodes them.
 */
package com.meltelix.gamestore.utils;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 拆分和重建 URL 的参数，保持参数顺序、路径和 #片段
 */
public class UrlBuilder {

	public static UrlInfo getUrlInfo(String url) {
		return new UrlInfo(url);
	}

	public static class UrlInfo {

		private final String base;
		private final String fragment;
		// 值保存原文；没有 "=" 的参数值为 null
		private final Map<String, String> params = new LinkedHashMap<String, String>();

		UrlInfo(String url) {
			int hash = url.indexOf('#');
			// The fragment is cut off first, so a ? inside it is not taken as the start of the
			// query.
			fragment = hash < 0 ? "" : url.substring(hash);
			String rest = hash < 0 ? url : url.substring(0, hash);
			int query = rest.indexOf('?');
			base = query < 0 ? rest : rest.substring(0, query);
			if (query >= 0) {
				for (String pair : rest.substring(query + 1).split("&")) {
					int eq = pair.indexOf('=');
					// A pair starting with =, e.g. =x, has eq 0 and is kept whole as a key with no
					// value. Empty pairs from && are dropped.
					if (eq > 0) {
						// A repeated key keeps its first position but takes the last value.
						params.put(pair.substring(0, eq), pair.substring(eq + 1));
					} else if (pair.length() > 0) {
						params.put(pair, null);
					}
				}
			}
		}

		/** 解码后的参数值，没有时为 null */
		public String getQueryParameter(String key) {
			String value = params.get(key);
			// Decodes %XX escapes as UTF-8 and + as a space.
			return value == null ? null : URLDecoder.decode(value, StandardCharsets.UTF_8);
		}

		/** 已有的参数原位替换，否则加在最后 */
		public void put(String key, String value) {
			params.put(key, value);
		}

		public void removekey(String key) {
			params.remove(key);
		}

		public String getUrl() {
			StringBuilder sb = new StringBuilder(base);
			// The first parameter gets ? and later ones &. With no parameters no ? is written,
			// e.g. a?#f rebuilds as a#f.
			char sep = '?';
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append(sep).append(e.getKey());
				if (e.getValue() != null) {
					sb.append('=').append(e.getValue());
				}
				sep = '&';
			}
			return sb.append(fragment).toString();
		}
	}
}
