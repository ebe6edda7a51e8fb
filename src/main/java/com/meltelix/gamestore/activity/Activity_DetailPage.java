/*
 * A full web page whose listener gets the app parsed from the info extra; malformed JSON there
 * gives a null app.
 */
package com.meltelix.gamestore.activity;

import com.meltelix.gamestore.utils.JsonUtils;
import com.meltelix.gamestore.view.BasewebViewListenerImpl;

/**
 * 应用详情页：页面中的下载链接下载 extra info 描述的应用
 */
public class Activity_DetailPage extends Activity_FullPage {

	@Override
	protected BasewebViewListenerImpl createListener() {
		return new BasewebViewListenerImpl(this, null,
				JsonUtils.jsonParseInfo(getIntent().getStringExtra("info")));
	}
}
