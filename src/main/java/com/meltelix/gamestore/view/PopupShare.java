/*
 * Shows a popup with two share targets just below an anchor view. Each choice dismisses the popup,
 * records its share type in the config preferences, and fires the matching WeixinJSBridge menu
 * event in the given BaseWebView through a javascript: URL.
 */
package com.meltelix.gamestore.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import cn.hlmy.wxgame.R;

public class PopupShare extends PopupWindow implements View.OnClickListener {

	private LayoutInflater inflate;
	private Context context;
	private BaseWebView webview;
	
	public PopupShare(Context context, BaseWebView webview, int width, int height){
		super(context);
		this.context = context;
		this.webview = webview;
		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);	
		this.setWidth(width);
		this.setHeight(height);
		inflate= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=inflate.inflate(R.layout.share_group, null);
		this.setContentView(view);
		this.setBackgroundDrawable(new ColorDrawable(0x0c000000));
		initView(view);
	}
	
	/**
	 * Binds no listeners and leaves webview null, so onClick does nothing for a popup built this
	 * way.
	 */
	public PopupShare(Context context) {
		super(context);
	}

	private void initView(View view){
		View shareToTimelineContainer = view.findViewById(R.id.shareToTimelineContainer);
		shareToTimelineContainer.setOnClickListener(this);
		
		View shareToFriendsContainer = view.findViewById(R.id.shareToFriendsContainer);
		shareToFriendsContainer.setOnClickListener(this);
	}

	public void show(View v){
		int location[] = new int[2];
		v.getLocationInWindow(location);
		
		// Left-aligned with the anchor and placed just under it: an anchor at (0, 50) that is 48
		// high gives (0, 98).
		int x = location[0];
		int y = location[1] + v.getHeight();
		
		this.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
	}
	
	@Override
	public void onClick(View v) {
		// Fetched on every click, even for ids that store nothing.
		SharedPreferences shared = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		switch (v.getId()) {
			case R.id.shareToTimelineContainer:
				if(webview != null){
					dismiss();
					// commit writes synchronously, so the share type is stored before the script
					// below is loaded.
					shared.edit().putString("weixin_share_type", "menu:share:timeline").commit();
					String javascriptUrl = "javascript:WeixinJSBridge.fire('menu:share:timeline');";
					// The javascript: URL runs in the page currently loaded, which must define
					// WeixinJSBridge for the event to fire.
					webview.loadUrl(javascriptUrl);
				}
				break;
			case R.id.shareToFriendsContainer:
				if(webview != null){
					dismiss();
					shared.edit().putString("weixin_share_type", "menu:share:appmessage").commit();
					String javascriptUrl = "javascript:WeixinJSBridge.fire('menu:share:appmessage');";
					webview.loadUrl(javascriptUrl);
				}
				break;

			default:
				break;
		}
	}
}
