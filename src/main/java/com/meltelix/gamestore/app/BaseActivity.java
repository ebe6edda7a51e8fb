/*
 * Base for the app's screens. It opens the config preferences and listens for the app's own
 * broadcast while the activity lives. When a callback page started with request code 2 returns, it
 * runs the named JavaScript function in the current web view with the returned state. Subclasses
 * set webview and override reloadWebviewAfterLogin, refreshBadgeInfo and onClick; the base
 * versions do nothing.
 */
package com.meltelix.gamestore.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.meltelix.gamestore.utils.StringUtils;
import com.meltelix.gamestore.view.BaseWebView;

/**
 * 所有页面的基类：config 配置、当前网页和应用内广播
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	protected SharedPreferences sp;
	protected SharedPreferences.Editor editor;
	protected BaseWebView webview;

	/** wxgameBroadcast 为 100 表示登录状态变化，其他值刷新角标（可带 badgeNumber） */
	private BroadcastReceiver wxgameReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0, so it counts as a badge refresh.
			if (intent.getIntExtra("wxgameBroadcast", 0) == 100) {
				reloadWebviewAfterLogin();
			} else {
				// Null means no number was sent, which lets subclasses tell an absent count from
				// an explicit 0.
				refreshBadgeInfo(intent.hasExtra("badgeNumber") ? intent.getIntExtra("badgeNumber", 0) : null);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		editor = sp.edit();
		// Registered here and unregistered in onDestroy, so subclasses must call super in both to
		// keep the pair balanced.
		registerReceiver(wxgameReceiver, new IntentFilter("cn.hlmy.wxgame.broadcast"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(wxgameReceiver);
		super.onDestroy();
	}

	/** 回调页（请求码 2）关闭后，在当前网页中执行 callback('state') */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2 && data != null && webview != null) {
			String callback = data.getStringExtra("callback");
			String state = data.getStringExtra("state");
			if (StringUtils.isJsName(callback)) {
				webview.loadUrl("javascript:" + callback + "('" + StringUtils.escapeJs(state == null ? "" : state) + "')");
			}
		}
	}

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network, info is null and the result is false.
		return info != null && info.isConnected();
	}

	@Override
	public void onClick(View v) {
	}

	protected void reloadWebviewAfterLogin() {
	}

	protected void refreshBadgeInfo(Integer badgeNumber) {
	}
}
