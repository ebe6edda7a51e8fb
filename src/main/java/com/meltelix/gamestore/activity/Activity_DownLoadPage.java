/*
 * Lists the names of the apps in the shared download list. The list is rebuilt whenever the
 * manager reports a change or the download-changed broadcast arrives. A long press opens a delete
 * popup for that entry.
 */
package com.meltelix.gamestore.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.hlmy.wxgame.bean.AppInfo;

import com.meltelix.gamestore.app.AppInfoManager;
import com.meltelix.gamestore.app.BaseActivity;
import com.meltelix.gamestore.view.PopupDownloadItemDel;

/**
 * 下载列表：长按一项可删除
 */
public class Activity_DownLoadPage extends BaseActivity {

	private AppInfoManager appInfoManager;
	private ArrayAdapter<String> adapter;

	private BroadcastReceiver changedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appInfoManager = AppInfoManager.getInstance(this);
		// The manager is app-wide and holds a single listener, so this replaces any listener
		// another screen set.
		appInfoManager.setOnInfoUpdateListener(this::reload);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = new ListView(this);
		list.setAdapter(adapter);
		// The position indexes getApps() directly; this holds because reload adds names in that
		// same order.
		list.setOnItemLongClickListener((parent, view, position, id) -> {
			new PopupDownloadItemDel(this, appInfoManager, appInfoManager.getApps().get(position),
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).show(view);
			return true;
		});
		setContentView(list);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(changedReceiver, new IntentFilter("cn.hlmy.wxgame.download.changed"));
		reload();
	}

	private void reload() {
		// Clearing first keeps repeated reloads from duplicating rows.
		adapter.clear();
		for (AppInfo app : appInfoManager.getApps()) {
			adapter.add(app.name);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(changedReceiver);
		super.onDestroy();
	}
}
