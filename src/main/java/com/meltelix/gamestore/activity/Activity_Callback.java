/*
 * A full web page that, however it closes through finish, hands its own callback and state extras
 * back as an OK result.
 */
package com.meltelix.gamestore.activity;

import android.content.Intent;

/**
 * 回调网页：关闭时把 callback 和 state 交回打开它的页面
 */
public class Activity_Callback extends Activity_FullPage {

	@Override
	public void finish() {
		setResult(RESULT_OK, new Intent()
				.putExtra("callback", getIntent().getStringExtra("callback"))
				.putExtra("state", getIntent().getStringExtra("state")));
		super.finish();
	}
}
