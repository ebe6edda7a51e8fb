/*
 * Opens Activity_SettingsPage and clicks its rows, then checks what each row leaves behind: values
 * in the config SharedPreferences, toasts, dialogs, broadcasts, started intents, cookies and
 * DownloadManager requests. The local click(int) helper targets the page last built by open, so
 * each test opens it first. The update tests also depend on StoreServer's version reply and use
 * await for its background answer.
 */
package com.meltelix.gamestore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;

import cn.hlmy.wxgame.R;

import com.meltelix.gamestore.activity.*;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

	/**
	 * The same config preferences the app reads and writes; tests store values here before acting
	 * and read them back after clicks.
	 */
	private final SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
	private Activity_SettingsPage page;

	private Activity_SettingsPage open() {
		return page = Robolectric.buildActivity(Activity_SettingsPage.class).setup().get();
	}

	private Intent click(int id) {
		return click(page, id);
	}

	private List<Intent> broadcasts() {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
	}

	@Test
	public void switchesAndRows() {
		open();
		assertEquals("当前版本v1.0.0", ((TextView) page.findViewById(R.id.setting_version_name)).getText().toString());
		// No cookie is set for the server host here, so the logout row is hidden; the logout test
		// sets one before opening.
		assertEquals(View.GONE, page.findViewById(R.id.settings_item_logout).getVisibility());
		click(R.id.settings_item_wifi);
		assertFalse(sp.getBoolean("allowMobile", true));
		// Two clicks flip the switch twice and end with push stored true and the toast for turning
		// it on.
		click(R.id.settings_item_message);
		click(R.id.settings_item_message);
		assertTrue(sp.getBoolean("push", false));
		assertEquals("开启消息推送", ShadowToast.getTextOfLatestToast());

		Intent feedback = click(R.id.settings_item_quest);
		// The URL is built on server.host(), which AppTest passes in through the gamestore.host
		// property.
		assertEquals(server.host() + "/feedback", feedback.getStringExtra("url"));
		assertEquals("意见反馈", feedback.getStringExtra("title"));
		Intent about = click(R.id.settings_item_about);
		ViewGroup aboutPage = Robolectric.buildActivity(Activity_About.class, about).setup().get().findViewById(android.R.id.content);
		assertEquals("微游戏\nv1.0.0", ((TextView) aboutPage.getChildAt(0)).getText().toString());
		assertEquals(Activity_DownLoadPage.class.getName(), click(R.id.settings_item_download).getComponent().getClassName());
		click(R.id.setting_header_backbutton);
		assertTrue(page.isFinishing());
	}

	@Test
	public void logoutShowsWhileLoggedInAndClearsLogin() {
		// The cookie must exist before open, since the row's visibility is set when the page is
		// built.
		CookieManager.getInstance().setCookie(server.host(), "sid=1");
		open();
		assertEquals(View.VISIBLE, page.findViewById(R.id.settings_item_logout).getVisibility());
		sp.edit().putString("userToken", "t").commit();
		click(R.id.settings_item_logout);
		assertNull(CookieManager.getInstance().getCookie(server.host()));
		assertEquals("", sp.getString("userToken", null));
		assertEquals("", sp.getString("cookie", null));
		// Checks the last broadcast sent; its code 100 is what TabPageTest sends to force a tab
		// reload.
		Intent sent = broadcasts().get(broadcasts().size() - 1);
		assertEquals("cn.hlmy.wxgame.broadcast", sent.getAction());
		assertEquals(100, sent.getIntExtra("wxgameBroadcast", 0));
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}

	@Test
	public void clearCacheAsksFirst() {
		open();
		click(R.id.settings_item_cache);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling runs any work the dialog posted, so an empty list shows that the negative button
		// sent nothing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(broadcasts().isEmpty());
		click(R.id.settings_item_cache);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// This is the broadcast that TabPageTest sends to clear a tab's web view cache.
		assertEquals("wx1758.cleancache", broadcasts().get(0).getAction());
		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkUpdate() throws Exception {
		open();
		click(R.id.settings_item_updata);
		// At the default version 1 the reply is not newer; await waits for the background check's
		// toast.
		assertEquals("您已是最新版本", await(ShadowToast::getTextOfLatestToast));
		assertTrue(server.requests.get(0).endsWith("&queryType=1"));

		server.latestVersionCode = 2;
		click(R.id.settings_item_updata);
		await(ShadowAlertDialog::getLatestAlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> "开始下载".equals(ShadowToast.getTextOfLatestToast()));
		DownloadManager dm = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		// A file named for the package and version code 2 in the app's download folder counts as
		// already downloaded: accepting then sets fileIsExists, shows no toast and enqueues no
		// second request. The resets keep the old toast and dialog from satisfying these checks.
		new File(page.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "cn.hlmy.wxgame_2.apk").createNewFile();
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		click(R.id.settings_item_updata);
		await(ShadowAlertDialog::getLatestAlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> sp.getBoolean("fileIsExists", false));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(dm).getRequestCount());

		// With no active network the toast is there right after the click, with no wait.
		shadowOf((ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(R.id.settings_item_updata);
		assertEquals("网络无连接，请链接上网络再试", ShadowToast.getTextOfLatestToast());
	}
}
