package com.meltelix.gamestore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import cn.hlmy.wxgame.R;

import com.meltelix.gamestore.activity.*;
import com.meltelix.gamestore.app.AppInfoManager;
import com.meltelix.gamestore.utils.UrlBuilder;
import com.meltelix.gamestore.view.BaseWebView;
import com.meltelix.gamestore.view.PopupShare;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RoutingTest extends AppTest {

	private static final String PARAMS = "client=1&fork=4&f=official&chn=official&v=1.0.0";
	private Activity page;
	private BaseWebView web;

	private void open(Class<? extends Activity> type, Intent intent) {
		page = Robolectric.buildActivity(type, intent.putExtra("url", "http://g/page")).setup().get();
		web = (BaseWebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
	}

	/** Follows a link in the page's web view, as the web view does, and returns what it started. */
	private Intent link(String url) {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		return next(page);
	}

	private static void assertOpens(Class<?> type, String url, Intent started) {
		assertEquals(type.getName(), started.getComponent().getClassName());
		assertEquals(url, started.getStringExtra("url"));
	}

	@Test
	public void linksRouteByTp() {
		open(Activity_FullPage.class, new Intent().putExtra("title", "T"));
		assertEquals("http://g/page", shadowOf(web).getLastLoadedUrl());
		Intent detail = link("http://g/d?tp=func&dl=%7B%22id%22%3A%229%22%7D");
		assertOpens(Activity_DetailPage.class, "http://g/d?" + PARAMS, detail);
		assertEquals("{\"id\":\"9\"}", detail.getStringExtra("info"));
		assertOpens(Activity_FullPage.class, "http://g/f?tp=func", link("http://g/f?tp=func"));
		assertEquals("http://g/page", shadowOf(web).getLastLoadedUrl());
		Intent main = link("http://g/m?tp=main&nav=rank");
		assertOpens(Activity_TabPage.class, "http://g/m?" + PARAMS, main);
		assertEquals(3, main.getIntExtra("index", 0));
		assertNull(link("http://g/m?tp=main&nav=nowhere"));
		Intent full = link("http://g/t?tp=full&title=%E6%B8%B8");
		assertOpens(Activity_FullPage.class, "http://g/t?" + PARAMS, full);
		assertEquals("游", full.getStringExtra("title"));
		assertOpens(Activity_OutSide.class, "http://g/o?" + PARAMS, link("http://g/o?tp=outer"));
		assertOpens(Activity_OutSide.class, "http://mp.weixin.qq.com/s?" + PARAMS, link("http://mp.weixin.qq.com/s"));
		Intent game = link("http://g/g?tp=fs&deskIcon=1");
		assertOpens(Activity_OuterGame.class, "http://g/g?" + PARAMS, game);
		assertEquals("1", game.getStringExtra("deskIcon"));
		assertEquals(Intent.ACTION_VIEW, link("weixin://dl/chat").getAction());
		shadowOf(page.getApplication()).checkActivities(true);
		assertNull(link("weixin://dl/chat"));
		shadowOf(page.getApplication()).checkActivities(false);

		Intent callback = link("http://g/c?tp=callback&callback=cb&state=it%27s");
		assertEquals(2, shadowOf(page).getNextStartedActivityForResult().requestCode);
		assertEquals("cb", callback.getStringExtra("callback"));
		Activity returned = Robolectric.buildActivity(Activity_Callback.class, callback).setup().get();
		returned.finish();
		shadowOf(page).receiveResult(callback, shadowOf(returned).getResultCode(), shadowOf(returned).getResultIntent());
		assertEquals("javascript:cb('it\\u0027s')", shadowOf(web).getLastLoadedUrl());

		assertNull(link("http://g/p?a=1#top"));
		assertEquals("http://g/p?a=1&" + PARAMS + "#top", shadowOf(web).getLastLoadedUrl());
		Intent loaded = shadowOf(page.getApplication()).getBroadcastIntents().get(0);
		assertEquals("hlmy.game.webview.load", loaded.getAction());
		link("https://mclient.alipay.com/pay?client=1&fork=4&f=x&o=2");
		assertEquals("https://mclient.alipay.com/pay?o=2&v=2.0", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void outsidePageOpensWeixinArticlesInPlace() {
		open(Activity_OutSide.class, new Intent());
		assertNull(link("http://mp.weixin.qq.com/s"));
		assertEquals("http://mp.weixin.qq.com/s?" + PARAMS, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void silentLinkOnDetailPageDownloadsItsApp() {
		open(Activity_DetailPage.class, new Intent().putExtra("info", "{\"id\":\"9\",\"name\":\"N\",\"downloadUrl\":\"http://g/n.apk\"}"));
		assertEquals(Activity_DownLoadPage.class.getName(), link("http://g/s?tp=silent&callback=cb&state=it%27s").getComponent().getClassName());
		assertEquals("javascript:cb('it\\u0027s')", shadowOf(web).getLastLoadedUrl());
		assertEquals("N", AppInfoManager.getInstance(page).getApps().get(0).name);
	}

	@Test
	public void urlBuilderKeepsOrderPathAndFragment() {
		UrlBuilder.UrlInfo info = UrlBuilder.getUrlInfo("http://g/a/b?x=1&y=2&z#f");
		info.put("x", "3");
		info.put("w", "4");
		info.removekey("y");
		assertEquals("http://g/a/b?x=3&z&w=4#f", info.getUrl());
		assertNull(info.getQueryParameter("z"));
		UrlBuilder.UrlInfo bare = UrlBuilder.getUrlInfo("javascript:f('a')");
		assertEquals("javascript:f('a')", bare.getUrl());
		bare.put("k", "v");
		assertEquals("javascript:f('a')?k=v", bare.getUrl());
	}

	@Test
	public void shareRunsTheBridgeAndKeepsTheType() {
		open(Activity_FullPage.class, new Intent());
		String[][] targets = {{"timeline", "" + R.id.shareToTimelineContainer}, {"appmessage", "" + R.id.shareToFriendsContainer}};
		for (String[] target : targets) {
			PopupShare share = new PopupShare(page, web, -1, -2);
			share.show(web);
			share.getContentView().findViewById(Integer.parseInt(target[1])).performClick();
			assertFalse(share.isShowing());
			assertEquals("menu:share:" + target[0], page.getSharedPreferences("config", 0).getString("weixin_share_type", null));
			assertEquals("javascript:WeixinJSBridge.fire('menu:share:" + target[0] + "');", shadowOf(web).getLastLoadedUrl());
		}
	}
}
