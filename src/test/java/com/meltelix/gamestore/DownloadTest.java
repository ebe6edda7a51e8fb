/*
 * Drives app downloads from a web link and from AppInfoManager, then checks them in the platform
 * DownloadManager through Robolectric's shadow, which counts and exposes enqueued requests. One
 * test follows a silent link from the games tab into the download list and deletes the row. The
 * other checks which networks a request may use.
 */
package com.meltelix.gamestore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.hlmy.wxgame.R;
import cn.hlmy.wxgame.bean.AppInfo;
import cn.hlmy.wxgame.fragment.Fragment_TabPage_Regular;

import com.meltelix.gamestore.activity.*;
import com.meltelix.gamestore.app.AppInfoManager;
import com.meltelix.gamestore.utils.JsonUtils;
import com.meltelix.gamestore.view.BaseWebView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DownloadTest extends AppTest {

	/**
	 * One app as JSON: the silent-link test sends it URL-encoded as the dl parameter, and the
	 * network test parses it with JsonUtils.
	 */
	private static final String APP = "{\"id\":\"9\",\"name\":\"N\",\"downloadUrl\":\"http://g/n.apk\"}";

	private DownloadManager downloads(Context context) {
		return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	@Test
	public void silentLinkListsTheAppAndTheDeletePopupRemovesIt() {
		Activity_TabPage page = Robolectric.buildActivity(Activity_TabPage.class).setup().get();
		BaseWebView web = ((Fragment_TabPage_Regular) page.getSupportFragmentManager().findFragmentById(R.id.tab1_fragment)).webview;
		// Calls the client's override hook directly, as the web view would when following the
		// link; a silent link both enqueues the download and starts the download page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://g/s?tp=silent&dl=" + URLEncoder.encode(APP, StandardCharsets.UTF_8));
		assertEquals(1, shadowOf(downloads(page)).getRequestCount());

		// Builds the download page from the intent the silent link started, so it lists the app
		// just added by name.
		Activity_DownLoadPage list = Robolectric.buildActivity(Activity_DownLoadPage.class, next(page)).setup().get();
		ListView rows = (ListView) shadowOf(list).getContentView();
		assertEquals("N", rows.getAdapter().getItem(0));
		// A long press on row 0 opens the delete popup; clicking its button, then idling, removes
		// the row and its DownloadManager request and closes the popup.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		PopupWindow popup = shadowOf(list.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.delItemBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(0, shadowOf(downloads(page)).getRequestCount());
		assertFalse(popup.isShowing());
	}

	@Test
	public void wifiOnlyUnlessMobileIsAllowed() {
		Activity page = Robolectric.buildActivity(Activity_About.class).setup().get();
		AppInfoManager manager = AppInfoManager.getInstance(page);
		for (boolean allowMobile : new boolean[] {true, false}) {
			page.getSharedPreferences("config", 0).edit().putBoolean("allowMobile", allowMobile).commit();
			AppInfo app = JsonUtils.jsonParseInfo(APP);
			manager.downloadApp(app, page);
			// downloadApp stores the request id in app.downloadId, which finds the request; ~0,
			// all bits set, means no network restriction.
			int networks = shadowOf(shadowOf(downloads(page)).getRequest(app.downloadId)).getAllowedNetworkTypes();
			assertEquals(allowMobile ? ~0 : DownloadManager.Request.NETWORK_WIFI, networks);
		}
		// Both rounds download the same app id, and the manager keeps one entry.
		assertEquals(1, manager.getApps().size());
	}
}
