/*
 * Shows a small popup with one delete button next to a download item. show places the popup inside
 * the anchor view. A click on the button removes the item's app through AppInfoManager, logs a
 * statistics event and broadcasts a download-changed notice, then dismisses the popup.
 */
package com.meltelix.gamestore.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.hlmy.wxgame.R;
import cn.hlmy.wxgame.bean.AppInfo;

import com.baidu.mobstat.StatService;
import com.meltelix.gamestore.app.AppInfoManager;

public class PopupDownloadItemDel extends PopupWindow implements
		View.OnClickListener {

	private LayoutInflater inflate;
	private Context context;
	private AppInfo appInfo;
	private AppInfoManager appInfoManager;

	public PopupDownloadItemDel(Context context, AppInfoManager appInfoManager,
			AppInfo appInfo, int width, int height) {
		super(context);
		this.context = context;
		this.appInfoManager = appInfoManager;
		this.appInfo = appInfo;
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		this.setWidth(width);
		this.setHeight(height);
		inflate = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflate.inflate(R.layout.popup_download_item_del, null);
		this.setContentView(view);
		this.setBackgroundDrawable(new ColorDrawable(0x0c000000));
		initView(view);
	}

	/**
	 * Leaves the app, manager and content view unset and binds no click listener.
	 */
	public PopupDownloadItemDel(Context context) {
		super(context);
	}

	private void initView(View view) {
		Button delItemBtn = (Button) view.findViewById(R.id.delItemBtn);
		delItemBtn.setOnClickListener(this);
	}

	public void show(View v) {
		int location[] = new int[2];
		v.getLocationInWindow(location);

		// Offsets the popup into the anchor: an anchor at (100, 200) sized 500 by 80 puts it at
		// (300, 220).
		int x = location[0] + v.getWidth() * 2 / 5;
		int y = location[1] + v.getHeight() / 4;

		this.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delItemBtn:
			// Without a manager or app, the button only dismisses the popup.
			if (appInfoManager != null && appInfo != null) {
				StatService.onEvent(context, "DownloadPage_del", "删除游戏按钮事件——"
						+ appInfo.id + "_" + appInfo.name);
				appInfoManager.delApp(appInfo);
				// Sent after delApp returns, with the downloadItemDelBroadcast extra set to 10.
				Intent intent = new Intent("cn.hlmy.wxgame.download.changed");
				intent.putExtra("downloadItemDelBroadcast", 10);
				context.sendBroadcast(intent);
			}
			dismiss();
			break;

		default:
			break;
		}
	}

}
