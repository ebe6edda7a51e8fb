/*
 * Builds a web page screen in code. A header bar holds a back button and, when the title extra is
 * present, a title. Below it a web view fills the remaining height and loads the url extra.
 * Subclasses swap the web view listener by overriding createListener, or adjust webview after
 * super.onCreate.
 */
package com.meltelix.gamestore.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.hlmy.wxgame.R;

import com.meltelix.gamestore.app.BaseActivity;
import com.meltelix.gamestore.view.BaseWebView;
import com.meltelix.gamestore.view.BasewebViewListenerImpl;

/**
 * 网页页面：返回按钮和标题（extra title）下面是加载 extra url 的网页。其他网页页面都是它
 */
public class Activity_FullPage extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		LinearLayout header = new LinearLayout(this);
		header.setBackgroundResource(R.color.bar);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(this);
		header.addView(back);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			TextView titleView = new TextView(this);
			titleView.setText(title);
			titleView.setTextColor(Color.WHITE);
			titleView.setGravity(Gravity.CENTER_VERTICAL);
			header.addView(titleView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		page.addView(header);
		webview = new BaseWebView(this);
		// The listener is set before loadUrl, so events from the first page reach it.
		webview.setListener(createListener());
		// A height of 0 with weight 1 makes the web view take all the space below the header.
		page.addView(webview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(page);
		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * Called once from onCreate before the page loads. The intent is already available, so
	 * overrides can read extras here.
	 */
	protected BasewebViewListenerImpl createListener() {
		return new BasewebViewListenerImpl(this);
	}

	/** 返回按钮 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
