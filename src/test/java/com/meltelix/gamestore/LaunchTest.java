/*
 * Starts Activity_Splash through AppTest.launch and checks where it sends the user: after the
 * version check against StoreServer, after an update dialog, or straight from shortcut JSON passed
 * in the intent. Tests set the server's latestVersionCode and force fields before launching to
 * shape the version reply.
 */
package com.meltelix.gamestore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.meltelix.gamestore.activity.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LaunchTest extends AppTest {

	/**
	 * Splash starts its next page only after the version check answers on a background thread, so
	 * await polls until an intent appears.
	 */
	private Intent launchAndLand() throws Exception {
		Activity_Splash splash = launch(null);
		return await(() -> next(splash));
	}

	@Test
	public void launchChecksVersionThenOpensTabPage() throws Exception {
		Intent landed = launchAndLand();
		assertEquals(Activity_TabPage.class.getName(), landed.getComponent().getClassName());
		// The launch check sends queryType=0; the manual check in SettingsTest sends queryType=1.
		assertTrue(server.requests.get(0), server.requests.get(0).startsWith("/api/version?productType=app_game"));
		assertTrue(server.requests.get(0).endsWith("&queryType=0"));
	}

	@Test
	public void failedCheckStillOpensTabPage() throws Exception {
		// With the server down the check fails, and Splash still moves on to the tab page.
		server.stop();
		assertEquals(Activity_TabPage.class.getName(), launchAndLand().getComponent().getClassName());
	}

	@Test
	public void newerVersionOffersUpdate() throws Exception {
		// Version 2 is above the default 1, for which launchAndLand lands with no dialog, so the
		// reply offers an update; accepting opens the tab page and enqueues one download.
		server.latestVersionCode = 2;
		Activity_Splash splash = launch(null);
		await(ShadowAlertDialog::getLatestAlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Activity_TabPage.class.getName(), await(() -> next(splash)).getComponent().getClassName());
		DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());

		// Without the reset, await would return the previous launch's dialog at once.
		ShadowAlertDialog.reset();
		Activity_Splash declined = launch(null);
		await(ShadowAlertDialog::getLatestAlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(Activity_TabPage.class.getName(), await(() -> next(declined)).getComponent().getClassName());

		// A forced update turns the negative button into leaving: Splash finishes and starts
		// nothing, and await keeps polling while isFinishing is false.
		server.force = true;
		ShadowAlertDialog.reset();
		Activity_Splash forced = launch(null);
		await(ShadowAlertDialog::getLatestAlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		await(forced::isFinishing);
		assertNull(next(forced));
	}

	private Intent jump(String json) throws Exception {
		// No await here: the shortcut route starts its page during setup, so next is read at once.
		return next(launch(new Intent().putExtra(Activity_Splash.URL_JUMP, json)));
	}

	@Test
	public void shortcutRoutesByTp() throws Exception {
		Intent full = jump("{\"url\":\"http://g/1\",\"tp\":\"full\",\"title\":\"T\"}");
		assertEquals(Activity_FullPage.class.getName(), full.getComponent().getClassName());
		assertEquals("http://g/1", full.getStringExtra("url"));
		assertEquals("T", full.getStringExtra("title"));
		Intent detail = jump("{\"url\":\"http://g/2\",\"tp\":\"detail\",\"info\":{\"id\":\"7\",\"name\":\"G\"}}");
		assertEquals(Activity_DetailPage.class.getName(), detail.getComponent().getClassName());
		assertEquals("{\"id\":\"7\",\"name\":\"G\"}", detail.getStringExtra("info"));
		Intent fs = jump("{\"url\":\"http://g/3\",\"tp\":\"fs\"}");
		assertTrue(fs.getBooleanExtra("needJump", false));
		assertEquals("http://g/3", fs.getStringExtra("url"));
		Intent tab = jump("{\"url\":\"http://g/4\",\"tp\":\"main\",\"index\":2}");
		assertEquals(Activity_TabPage.class.getName(), tab.getComponent().getClassName());
		assertEquals(2, tab.getIntExtra("index", 0));
		// A JSON without url, or text that is not JSON, falls back to the plain tab page with no
		// url extra.
		for (String home : new String[] {"{\"tp\":\"full\"}", "{not json"}) {
			Intent landed = jump(home);
			assertEquals(Activity_TabPage.class.getName(), landed.getComponent().getClassName());
			assertFalse(landed.hasExtra("url"));
		}
	}

	@Test
	public void gameProductWithStartModeOpensTheGame() throws Exception {
		// startMode 1 in the config preferences makes the landing intent carry needJump and a game
		// URL for the tab page to open.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putInt("startMode", 1).commit();
		Intent landed = launchAndLand();
		assertTrue(landed.getBooleanExtra("needJump", false));
		assertTrue(landed.getStringExtra("url").startsWith("http://w.game.example/jzsc/"));
	}
}
