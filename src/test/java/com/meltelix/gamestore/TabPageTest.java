/*
 * Builds Activity_TabPage and checks its tab fragments, each holding a web view, against clicks,
 * key presses and broadcasts. Each test builds from the controller field, except the needJump
 * test, which needs an intent. Tab pages load from server.host(), so the expected URLs depend on
 * the host that AppTest sets.
 */
package com.meltelix.gamestore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.hlmy.wxgame.R;
import cn.hlmy.wxgame.fragment.Fragment_TabPage_Regular;

import com.meltelix.gamestore.activity.*;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class TabPageTest extends AppTest {

	private final ActivityController<Activity_TabPage> controller = Robolectric.buildActivity(Activity_TabPage.class);
	private Activity_TabPage tab;

	private Fragment_TabPage_Regular fragment(int id) {
		return (Fragment_TabPage_Regular) tab.getSupportFragmentManager().findFragmentById(id);
	}

	private Intent click(int id) {
		return click(tab, id);
	}

	/**
	 * sendBroadcast only queues delivery; idling the main looper runs the receivers before the
	 * asserts.
	 */
	private void broadcast(Intent intent) {
		tab.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabsShowTheirPagesAndButtonsOpenPages() throws Exception {
		tab = controller.setup().get();
		assertEquals(server.host() + "/games", shadowOf(fragment(R.id.tab1_fragment).webview).getLastLoadedUrl());
		// Footer button 2 switches tabs in place, starting no activity, and shows the fragment in
		// tab3_fragment.
		assertNull(click(R.id.tab_footer_btn2));
		Fragment_TabPage_Regular community = fragment(R.id.tab3_fragment);
		assertEquals(server.host() + "/community", shadowOf(community.webview).getLastLoadedUrl());
		assertTrue(fragment(R.id.tab1_fragment).isHidden());
		assertFalse(community.isHidden());
		// The cache broadcast clears the shown community view but not the hidden games view.
		broadcast(new Intent("wx1758.cleancache"));
		assertTrue(shadowOf(community.webview).wasClearCacheCalled());
		assertFalse(shadowOf(fragment(R.id.tab1_fragment).webview).wasClearCacheCalled());

		assertEquals(Activity_SettingsPage.class.getName(), click(R.id.tab_header_setting).getComponent().getClassName());
		assertEquals(Activity_DownLoadPage.class.getName(), click(R.id.tab_header_profile).getComponent().getClassName());
		// The menu key opens settings, as the header's setting button does.
		tab.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(Activity_SettingsPage.class.getName(), next(tab).getComponent().getClassName());
	}

	@Test
	public void tabReloadsOnlyWhenOlderThan15MinutesOrAfterLogin() {
		tab = controller.setup().get();
		Fragment_TabPage_Regular games = fragment(R.id.tab1_fragment);
		// about:blank marks the view, so a later reload shows up as a changed last URL.
		games.webview.loadUrl("about:blank");
		click(R.id.tab_footer_btn3);
		click(R.id.tab_footer_btn0);
		// Switching away and back within 15 minutes of the last refresh keeps the page.
		assertEquals("about:blank", shadowOf(games.webview).getLastLoadedUrl());
		// 900500 ms is 15 minutes (900000 ms) plus half a second, so the stored refresh time is
		// just past the limit and the return reloads /games.
		tab.getSharedPreferences("config", 0).edit()
				.putLong("tabpage_last_refresh_tab0", System.currentTimeMillis() - 900500).commit();
		click(R.id.tab_footer_btn3);
		click(R.id.tab_footer_btn0);
		assertEquals(server.host() + "/games", shadowOf(games.webview).getLastLoadedUrl());

		games.webview.loadUrl("about:blank");
		// Code 100, the one logout sends, reloads the tab whatever its age.
		broadcast(new Intent("cn.hlmy.wxgame.broadcast").putExtra("wxgameBroadcast", 100));
		assertEquals(server.host() + "/games", shadowOf(games.webview).getLastLoadedUrl());
	}

	@Test
	public void badgeShowsStoredCountCappedAt99() {
		tab = controller.setup().get();
		// The badge is the second child of footer button 3's parent; a broadcast's badgeNumber
		// sets it, with 99 shown as is and 100 as 99+.
		TextView badge = (TextView) ((ViewGroup) tab.findViewById(R.id.tab_footer_btn3).getParent()).getChildAt(1);
		for (int count : new int[] {99, 100}) {
			broadcast(new Intent("cn.hlmy.wxgame.broadcast").putExtra("badgeNumber", count));
			assertEquals(count > 99 ? "99+" : "99", badge.getText().toString());
		}
	}

	@Test
	public void secondBackWithin2SecondsExits() {
		tab = controller.setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(tab.isFinishing());
		// The second back press calls System.exit(0). This manager turns the exit into an
		// exception carrying the status, so the test JVM keeps running. It allows every other
		// permission, so the finally block can remove it.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			tab.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(tab.isFinishing());
	}

	@Test
	public void needJumpOpensTheGame() {
		Intent jump = new Intent().putExtra("needJump", true).putExtra("url", "http://g/game");
		tab = Robolectric.buildActivity(Activity_TabPage.class, jump).setup().get();
		// needJump makes the tab page open the game at once, marked fromIcon.
		Intent game = next(tab);
		assertEquals(Activity_OuterGame.class.getName(), game.getComponent().getClassName());
		assertTrue(game.getBooleanExtra("fromIcon", false));
		// A jump delivered by newIntent to a running tab page also opens the game at the same URL.
		Robolectric.buildActivity(Activity_TabPage.class).setup().newIntent(jump);
		assertEquals("http://g/game", next(tab).getStringExtra("url"));
	}
}
