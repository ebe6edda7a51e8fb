/*
 * Jump data from push or shortcut JSON. Gson fills the private fields by name, so only getters are
 * offered.
 */
package com.meltelix.gamestore.json;

import cn.hlmy.wxgame.bean.AppInfo;

/**
 * 推送或快捷方式带来的跳转信息
 */
public class PushContent {

	private String url;
	private String tp;
	private int index;
	private String title;
	private AppInfo info;

	public String getUrl() {
		return url;
	}

	public String getTp() {
		return tp;
	}

	public int getIndex() {
		return index;
	}

	public String getTitle() {
		return title;
	}

	public AppInfo getInfo() {
		return info;
	}
}
