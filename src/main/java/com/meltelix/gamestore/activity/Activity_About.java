/*
 * Shows the app name and the installed version name, centered in a single text view built in code.
 */
package com.meltelix.gamestore.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import cn.hlmy.wxgame.R;

import com.meltelix.gamestore.app.AppInfoManager;
import com.meltelix.gamestore.app.BaseActivity;

/**
 * 关于：应用名和版本
 */
public class Activity_About extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		// The name and version sit on two lines; the version name is read from the installed
		// package info.
		text.setText(getString(R.string.app_name) + "\nv" + AppInfoManager.getInstance(this).getVersion());
		setContentView(text);
	}
}
