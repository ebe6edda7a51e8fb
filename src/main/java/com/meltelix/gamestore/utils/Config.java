/*
 * Reads settings fixed at build time: product type and channel from string resources, and the
 * version name from the installed package through the shared AppInfoManager.
 */
package com.meltelix.gamestore.utils;

import android.content.Context;

import cn.hlmy.wxgame.R;

import com.meltelix.gamestore.app.AppInfoManager;

/**
 * 随应用发布的配置：产品类型和渠道在 res/values 中，版本名在 AndroidManifest.xml 中
 */
public class Config {

	public static String getProductType(Context context) {
		return context.getString(R.string.product_type);
	}

	public static String getChannel(Context context) {
		return context.getString(R.string.channel);
	}

	public static String getVersionName(Context context) {
		return AppInfoManager.getInstance(context).getVersion();
	}
}
