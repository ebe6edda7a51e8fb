/*
 * Sends GET, form POST and JSON POST requests through one private execute step. execute adds an
 * optional Cookie header and runs a fresh client. It returns the body for status 200 and an empty
 * string for any other status, and always shuts the client down. Connection errors propagate to
 * the caller as exceptions. The two auth helpers wrap the reply text in LoginResultWrapper.
 */
package com.meltelix.gamestore.utils;

import cn.hlmy.wxgame.bean.LoginResultWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 请求。只有 200 的回复给出内容，其他状态返回 ""；连接失败抛给调用者
 */
public class HttpClientUtils {

	/**
	 * charset is used to decode the reply body.
	 */
	public static String httpGet(String url, String cookie, String charset) throws Exception {
		return execute(new HttpGet(url), cookie, charset);
	}

	/** 表单 POST */
	public static String httpPost(String url, String cookie, Map<String, String> map) throws Exception {
		// Each map entry becomes one field, in the map's iteration order.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> e : map.entrySet()) {
			pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		HttpPost post = new HttpPost(url);
		// Fields are URL-encoded as UTF-8, e.g. nickname=名 is sent as nickname=%E5%90%8D.
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		return execute(post, cookie, "UTF-8");
	}

	public static String httpPostJson(String url, String cookie, String json) throws Exception {
		HttpPost post = new HttpPost(url);
		StringEntity entity = new StringEntity(json, "UTF-8");
		// The explicit content type tells the server the body is UTF-8 JSON.
		entity.setContentType("application/json; charset=utf-8");
		post.setEntity(entity);
		return execute(post, cookie, "UTF-8");
	}

	public static LoginResultWrapper postAuthInfo(String url, String cookie, Map<String, String> map)
			throws Exception {
		return new LoginResultWrapper(httpPost(url, cookie, map));
	}

	public static LoginResultWrapper postTencentAuthInfo(String url, String cookie, String json)
			throws Exception {
		return new LoginResultWrapper(httpPostJson(url, cookie, json));
	}

	private static String execute(HttpRequestBase request, String cookie, String charset) throws Exception {
		// With a null cookie, no Cookie header is sent at all.
		if (cookie != null) {
			request.setHeader("Cookie", cookie);
		}
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(request);
			// Non-200 replies collapse to "", so callers cannot tell an error status from an empty
			// body.
			if (response.getStatusLine().getStatusCode() != 200) {
				return "";
			}
			return EntityUtils.toString(response.getEntity(), charset);
		} finally {
			// Runs after a return or an exception too, so each call releases its own client's
			// connections.
			client.getConnectionManager().shutdown();
		}
	}
}
