/*
 * A full web page whose web view is told to open outside links in place.
 */
package com.meltelix.gamestore.activity;

import android.os.Bundle;

/**
 * 外部网页，公众号文章的链接也在本页打开
 */
public class Activity_OutSide extends Activity_FullPage {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webview.setOpenInSelf(true);
	}
}
