/*
 * Shows the settings screen, keeps its two switches in shared preferences, and runs the actions
 * for each settings row. onCreate must run initView, initListener and init in that order, because
 * the later steps use the views found by initView. onResume then reloads the "allowMobile" and
 * "push" values into the switches, so stored values replace the defaults that init sets. All
 * clicks go through one onClick switch on the view id. As an UpgradeAction, the activity gets the
 * result of the upgrade check started from the "updata" row through download, cancel,
 * alreadyNewest and exitApp.
 */
package com.meltelix.gamestore.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hlmy.wxgame.R;

import com.baidu.mobstat.StatService;
import com.meltelix.gamestore.app.AppInfoManager;
import com.meltelix.gamestore.app.BaseActivity;
import com.meltelix.gamestore.dl.CheckUpgradeTask;
import com.meltelix.gamestore.dl.UpgradeAction;
import com.meltelix.gamestore.utils.CookieUtil;
import com.meltelix.gamestore.utils.UiUtils;
import com.meltelix.gamestore.utils.UrlUtils;
import com.meltelix.gamestore.view.SlideButton;

/**
 * 我的设置页面
 * 
 */
public class Activity_SettingsPage extends BaseActivity implements UpgradeAction {
	
	private SlideButton wifibtn, messagebtn;
	private RelativeLayout settings_item_download, settings_item_quest,
			settings_item_updata, settings_item_about;
	private TextView setting_version_name;
	private RelativeLayout settings_item_cache, settings_item_logout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = LayoutInflater.from(this).inflate(R.layout.page_settings, null);
		setContentView(v);
		initView();
		initListener();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both keys default to true when absent; this runs after init, so the stored state
		// overrides init's hard-coded true/false.
		boolean allowMobile = sp.getBoolean("allowMobile", true);
		wifibtn.setCheckState(allowMobile);
		
		boolean push = sp.getBoolean("push", true);
		messagebtn.setCheckState(push);
	
	}

	private void initView() {
		wifibtn = (SlideButton) findViewById(R.id.settings_item_wifi);
		messagebtn = (SlideButton) findViewById(R.id.settings_item_message);
		settings_item_download = (RelativeLayout) findViewById(R.id.settings_item_download);
		settings_item_cache = (RelativeLayout) findViewById(R.id.settings_item_cache);
		settings_item_logout = (RelativeLayout) findViewById(R.id.settings_item_logout);
		settings_item_updata = (RelativeLayout) findViewById(R.id.settings_item_updata);
		settings_item_about = (RelativeLayout) findViewById(R.id.settings_item_about);
		settings_item_quest = (RelativeLayout) findViewById(R.id.settings_item_quest);
		setting_version_name = (TextView) findViewById(R.id.setting_version_name);
		setting_version_name.setText("当前版本v"+AppInfoManager.getInstance(this).getVersion());
		// An empty token still counts as logged in when a cookie exists. For example, an empty
		// token with a cookie becomes "taskd" and the logout row is shown, while an empty token
		// without a cookie stays "" and the row is hidden.
		String userToken = sp.getString("userToken", "");
		if (userToken==null||userToken.length() < 1) {
			if(CookieUtil.hasCookie(this)){
				userToken = "taskd";
			}else{
				userToken = "";
			}
		}
		// The row is visible only for a token that is not blank after trimming, so a token of
		// spaces also hides it.
		if(userToken!=null&&!userToken.trim().equals("")){
			settings_item_logout.setVisibility(View.VISIBLE);
		}else{
			settings_item_logout.setVisibility(View.GONE);
		}

	}

	/**
	 * These lookups need initView to have run first; every row and all three header views are
	 * handled by this activity's onClick.
	 */
	private void initListener() {
		findViewById(R.id.setting_header_back).setOnClickListener(this);
		findViewById(R.id.setting_header_backbutton).setOnClickListener(this);
		findViewById(R.id.settings_header_logo).setOnClickListener(this);
		settings_item_download.setOnClickListener(this);
		settings_item_updata.setOnClickListener(this);
		settings_item_about.setOnClickListener(this);
		settings_item_quest.setOnClickListener(this);
		settings_item_cache.setOnClickListener(this);
		settings_item_logout.setOnClickListener(this);

	}

	private void init() {
		// These defaults only last until onResume loads the stored values; the listeners are
		// attached after the defaults are set.
		wifibtn.setCheckState(true);
		messagebtn.setCheckState(false);
		wifibtn.OnChangedListener(new SlideButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				StatService.onEvent(Activity_SettingsPage.this, "SettingsPage_Wifibtn", "wifi-3G切换");
				// Each change is saved and committed at once, so onResume reads back the latest
				// toggle state.
				if (checkState) {
					editor.putBoolean("allowMobile", true);
				} else {
					editor.putBoolean("allowMobile", false);
				}
				editor.commit();
			}
		});

		messagebtn.OnChangedListener(new SlideButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean checkState) {
				StatService.onEvent(Activity_SettingsPage.this, "SettingsPage_push", "消息推送");
				if (checkState) {
					editor.putBoolean("push", true);
					// The toast appears only when push is turned on; turning it off is silent.
					UiUtils.showToastInThread(Activity_SettingsPage.this, "开启消息推送");
				} else {
					editor.putBoolean("push", false);
				}
				editor.commit();
			}
		});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The two back views and the logo all close the screen.
		case R.id.setting_header_back:
		case R.id.setting_header_backbutton:
		case R.id.settings_header_logo:
			finish();
			break;
		case R.id.settings_item_download:
			// 进入下载列表界面
			StatService.onEvent(this, "SettingsPage_download", "下载列表界面");
			Intent intent = new Intent(this, Activity_DownLoadPage.class);
			startActivity(intent);
			break;
		case R.id.settings_item_cache:
			new AlertDialog.Builder(this)
					.setTitle("清除缓存")
					.setMessage("确定要清除缓存吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Confirming sends a broadcast and deletes two WebView
									// databases; the success toast is shown whatever
									// deleteDatabase returns.
									Intent clean = new Intent("wx1758.cleancache");
									Activity_SettingsPage.this.sendBroadcast(clean);
									Activity_SettingsPage.this.deleteDatabase("webview.db");
									Activity_SettingsPage.this.deleteDatabase("webviewCache.db");
									Toast.makeText(Activity_SettingsPage.this, "清除缓存成功", Toast.LENGTH_SHORT).show();
									dialog.dismiss();
								}
							})
					.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
			break;
		case R.id.settings_item_updata:
			StatService.onEvent(this, "SettingsPage_update", "检查更新");
			// The missing-network toast does not stop the flow, so the flag reset and the upgrade
			// check still run.
			if (!isNetworkConnected()) {
				UiUtils.showToastInThread(this, "网络无连接，请链接上网络再试");
			}
			editor.putBoolean("isDown_setting", false).commit();
			// Mode 1 starts the check, and its outcome comes back through the UpgradeAction
			// callbacks below.
			new CheckUpgradeTask(this,this,1).execute();
			break;
		case R.id.settings_item_quest:
			StatService.onEvent(this, "SettingsPage_feedback", "意见反馈");
			Intent feedbackIntent = new Intent(this, Activity_FullPage.class);
			feedbackIntent.putExtra("url", UrlUtils.getFeedBackUrl());
			feedbackIntent.putExtra("title", "意见反馈");
			startActivity(feedbackIntent);
			break;
		case R.id.settings_item_about:
			StatService.onEvent(this, "SettingsPage_about", "关于我们");
			startActivity(new Intent(this, Activity_About.class));
			break;
		case R.id.settings_item_logout:
			StatService.onEvent(this, "SettingsPage_logout", "注销");
			// Logout clears the cookies, the stored cookie and the token, then broadcasts code 100
			// so other listeners can react before this screen closes.
			CookieUtil.removerAllCookie(this);
			CookieUtil.setSpCookie(this, "");
			sp.edit().putString("userToken", "").commit();
			Intent logoutIntent = new Intent("cn.hlmy.wxgame.broadcast");
			logoutIntent.putExtra("wxgameBroadcast", 100);
			sendBroadcast(logoutIntent);
			Toast.makeText(this, "注销成功", Toast.LENGTH_SHORT).show();
			settings_item_logout.setVisibility(View.GONE);
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the screen, while menu and search are consumed and do nothing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				|| keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void download() {
	// The start toast appears only when the stored "fileIsExists" flag is false or missing.
	boolean fileIsExists = sp.getBoolean("fileIsExists", false);
		if(!fileIsExists){
			Toast.makeText(this, "开始下载", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void cancel() {

	}

	@Override
	public void alreadyNewest() {
		Toast.makeText(this, "您已是最新版本", Toast.LENGTH_LONG).show();
		
	}

	@Override
	public void exitApp() {
		finish();
	}
}
