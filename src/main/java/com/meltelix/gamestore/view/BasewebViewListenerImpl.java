/*
 * Intercepts URL navigations from a BaseWebView and routes each one by its tp query parameter.
 * First, populateBasicParam adds client, channel and version parameters to the URL. Routing
 * parameters such as tp, dl, nav or title are then removed, and the matching activity starts with
 * the rebuilt URL in its url extra. URLs with no tp, and tp branches that do not return, are
 * loaded in the same view and announced by a broadcast. The silent branch also starts a download
 * through the AppInfoManager and can call back into the page's JavaScript.
 */
package com.meltelix.gamestore.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.hlmy.wxgame.bean.AppInfo;

import com.meltelix.gamestore.activity.Activity_Callback;
import com.meltelix.gamestore.activity.Activity_DetailPage;
import com.meltelix.gamestore.activity.Activity_DownLoadPage;
import com.meltelix.gamestore.activity.Activity_FullPage;
import com.meltelix.gamestore.activity.Activity_OutSide;
import com.meltelix.gamestore.activity.Activity_OuterGame;
import com.meltelix.gamestore.activity.Activity_TabPage;
import com.meltelix.gamestore.app.AppInfoManager;
import com.meltelix.gamestore.utils.Config;
import com.meltelix.gamestore.utils.JsonUtils;
import com.meltelix.gamestore.utils.L;
import com.meltelix.gamestore.utils.StringUtils;
import com.meltelix.gamestore.utils.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

public class BasewebViewListenerImpl implements BaseWebView.BasewebViewListener {

	/**
	 * Maps the nav parameter to a tab index for Activity_TabPage; for example, nav=rank gives 3.
	 */
	private Map<String, Integer> map;
	private Context context;
	private AppInfoManager appInfoManager;
	/**
	 * When set, silent downloads use this app instead of parsing the dl parameter.
	 */
	private AppInfo appInfo;

	public BasewebViewListenerImpl(Context context) {
		this(context, null, null);
	}

	/**
	 * A non-null listener is handed to the manager from AppInfoManager.getInstance; null leaves
	 * that manager's listener as it was.
	 */
	public BasewebViewListenerImpl(Context context,
			AppInfoManager.OnInfoUpdateListener listener, AppInfo appInfo) {
		super();
		this.context = context;
		this.appInfo = appInfo;

		appInfoManager = AppInfoManager.getInstance(context);
		if (listener != null) {
			appInfoManager.setOnInfoUpdateListener(listener);
		}
		map = new HashMap<String, Integer>();
		map.put("home", 0);
		map.put("daren", 1);
		map.put("video", 2);
		map.put("rank", 3);
		map.put("catalog", 4);
	}

	@Override
	public void shouldOverrideUrlLoading(BaseWebView view, String url) {
		L.v("=======BaseWebViewImpl Origin url=======" + url);

		UrlBuilder.UrlInfo urlInfo = UrlBuilder.getUrlInfo(url);
		// Runs before routing, so every forwarded or reloaded URL carries the client, channel and
		// version parameters.
		populateBasicParam(context, urlInfo);
		// Official-account article links are forced onto the outer route unless the view opens
		// links in itself.
		if (!view.isOpenInSelf() && (url.startsWith("http://mp.weixin.qq.com")
				|| url.startsWith("https://mp.weixin.qq.com"))) {
			urlInfo.put("tp", "outer");
		}
		String type = urlInfo.getQueryParameter("tp");
		if (type != null) {
			// tp is removed first, so every URL passed on from here no longer carries the routing
			// marker.
			urlInfo.removekey("tp");
			if (type.equals("func")) {
				String download = urlInfo.getQueryParameter("dl");
				if (download != null) {
					urlInfo.removekey("dl");
					String innerUrl = urlInfo.getUrl();
					Intent it = createIntent(context,
							Activity_DetailPage.class);
					it.putExtra("info", download);
					it.putExtra("url", innerUrl);
					L.v("=======url=======" + innerUrl);
					context.startActivity(it);
					return;
				} else {
					Intent it = createIntent(context, Activity_FullPage.class);
					it.putExtra("url", url);
					context.startActivity(it);
					return;
				}
			} else if (type.equals("main")) {
				String nav = urlInfo.getQueryParameter("nav");
				urlInfo.removekey("nav");
				// A missing nav, or one not in map, starts nothing and falls through to loading
				// the URL in this view.
				if (nav != null) {
					Intent it = createIntent(context, Activity_TabPage.class);
					Integer index = map.get(nav);
					if (index != null) {
						String innerUrl = urlInfo.getUrl();
						it.putExtra("index", index);
						it.putExtra("url", innerUrl);
						context.startActivity(it);
					}
				}
			} else if (type.equals("full")) {
				String title = urlInfo.getQueryParameter("title");
				urlInfo.removekey("title");
				Intent it = createIntent(context, Activity_FullPage.class);
				String innerUrl = urlInfo.getUrl();
				it.putExtra("url", innerUrl);
				L.v("=======url=======" + innerUrl);
				it.putExtra("title", title);
				context.startActivity(it);
				return;
			} else if (type.equals("outer")) {
				String innerUrl = urlInfo.getUrl();
				Intent it = createIntent(context, Activity_OutSide.class);
				it.putExtra("url", innerUrl);
				L.v("url===" + innerUrl);
				context.startActivity(it);
				return;
			} else if (type.equals("fs")) {
				String deskIcon = urlInfo.getQueryParameter("deskIcon");
				urlInfo.removekey("deskIcon");
				String innerUrl = urlInfo.getUrl();
				Intent it = createIntent(context, Activity_OuterGame.class);
				it.putExtra("url", innerUrl);
				it.putExtra("deskIcon", deskIcon);
				L.v("=====BaseWebViewImpl=====url===>" + innerUrl);
				context.startActivity(it);
				return;
			} else if (type.equals("callback")) {
				String innerUrl = urlInfo.getUrl();
				// context must be an Activity here, because Activity_Callback is started for a
				// result with request code 2; state is added only when callback is non-empty.
				Intent it = createIntent(context, Activity_Callback.class);
				it.putExtra("url", innerUrl);
				String callback = urlInfo.getQueryParameter("callback");
				String state = urlInfo.getQueryParameter("state");
				if (!StringUtils.isEmpty(callback)) {
					it.putExtra("callback", callback);
					if (!StringUtils.isEmpty(state)) {
						it.putExtra("state", state);
					}
				}
				L.v("callback url ===" + innerUrl);
				L.v("callback===" + callback);
				L.v("state===" + state);

				((Activity) context).startActivityForResult(it, 2);
				return;
			} else if (type.equals("silent")) {
				L.v("===========silent=======");
				String download = urlInfo.getQueryParameter("dl");
				urlInfo.removekey("dl");
				// With no appInfo, the app is parsed from the JSON in dl; both paths cast context
				// to Activity.
				if (appInfo == null) {

					AppInfo info = JsonUtils.jsonParseInfo(download);
					appInfoManager.downloadApp(info, (Activity) context);
				} else {
					appInfoManager.downloadApp(appInfo, (Activity) context);
				}
				String callback = urlInfo.getQueryParameter("callback");
				L.v("===========callback=======" + callback);
				// Only a callback that passes isJsName is invoked, with state escaped and
				// single-quoted; callback onDone with no state yields javascript:onDone('').
				if (StringUtils.isJsName(callback)) {
					String state = urlInfo.getQueryParameter("state");
					L.v("===========state=======" + state);
					if (StringUtils.isEmpty(state)) {
						state = "''";
					} else {
						state = "'" + StringUtils.escapeJs(state) + "'";
					}
					String javascriptStr = "javascript:" + callback + "("
							+ state + ")";
					L.v("===========javascript=======" + javascriptStr);
					view.setUrl(javascriptStr);
				}
				Intent intent = new Intent(context, Activity_DownLoadPage.class);
				context.startActivity(intent);
				return;
			}
		} else if (url.startsWith("weixin")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				((Activity) context).startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// 没有能打开 weixin 链接的应用
			}
			return;
		}
		// Reached with no tp, or when a tp branch did not return, such as main with an unknown nav
		// or an unrecognized tp value.
		String str = urlInfo.getUrl();
		view.loadUrl(str);

		// Announces the final URL on the hlmy.game.webview.load action after the load is
		// requested.
		Intent intent = new Intent("hlmy.game.webview.load");
		intent.putExtra("loadUrl", str);
		context.sendBroadcast(intent);
	}

	@Override
	public void onPageFinished(BaseWebView view, String url) {
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
	}

	/**
	 * Overridable factory for the routed activities; the download page, weixin and broadcast
	 * intents are built directly and bypass it.
	 */
	protected Intent createIntent(Context context,
			Class<? extends Activity> cls) {
		return new Intent(context, cls);
	}

	/**
	 * Alipay URLs have client, fork and f removed and v set to 2.0. Any other URL gets client=1,
	 * fork=4, f and chn set to the channel, and v set to the version name. A null urlInfo is
	 * ignored.
	 */
	static void populateBasicParam(Context context, UrlBuilder.UrlInfo urlInfo) {
		if (urlInfo != null) {
			String url = urlInfo.getUrl();

			if (url.startsWith("http://wappaygw.alipay.com")
					|| url.startsWith("https://wappaygw.alipay.com")
					|| url.startsWith("http://mclient.alipay.com")
					|| url.startsWith("https://mclient.alipay.com")
					|| url.contains("alipay.com")) {

				urlInfo.removekey("client");
				urlInfo.removekey("fork");
				urlInfo.removekey("f");
				urlInfo.put("v", "2.0");
			} else {
				urlInfo.put("client", "1");
				urlInfo.put("fork", "4");

				String channel = Config.getChannel(context);
				L.d("=======channel=======" + channel);
				urlInfo.put("f", channel);

				urlInfo.removekey("chn");
				urlInfo.put("chn", channel);
				String version = Config.getVersionName(context);
				L.d("=======version=======" + version);
				urlInfo.put("v", version);
				L.d("=======current url=======" + urlInfo.getUrl());
			}

		}
	}
}
