/*
 * Checks for an app update in the background and reports the outcome through UpgradeAction on the
 * main thread. doInBackground asks the server and turns any failure into null. onPostExecute
 * parses the reply and reports alreadyNewest when the server's versionCode is not above the
 * installed one. Otherwise it shows a dialog that back cannot dismiss. Choosing update builds an
 * AppInfo for that version and queues it unless its file is already downloaded.
 */
package com.meltelix.gamestore.dl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;

import cn.hlmy.wxgame.R;
import cn.hlmy.wxgame.bean.AppInfo;

import com.meltelix.gamestore.api.ApiHelper;
import com.meltelix.gamestore.app.AppInfoManager;
import com.meltelix.gamestore.utils.Config;
import com.meltelix.gamestore.utils.L;

import java.io.File;

import org.json.JSONObject;

/**
 * 检查更新：服务器的 versionCode 比已安装的新时弹出更新对话框
 */
public class CheckUpgradeTask extends AsyncTask<Void, Void, String> {

	private final Context context;
	private final UpgradeAction action;
	private final int queryType;

	public CheckUpgradeTask(Context context, UpgradeAction action, int queryType) {
		this.context = context;
		this.action = action;
		this.queryType = queryType;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			// The device's ANDROID_ID is sent to the server along with the channel.
			String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			return ApiHelper.checkUpdate(context, null, 0, 0, Config.getChannel(context), deviceId, queryType);
		} catch (Exception e) {
			L.d("=====checkUpdate failed=====" + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		final JSONObject version;
		try {
			// A null or non-JSON reply fails here; the catch takes any Exception and ends the
			// check as cancel.
			version = new JSONObject(result);
		} catch (Exception e) {
			action.cancel();
			return;
		}
		// A missing versionCode reads as 0. Server 12 against installed 11 shows the dialog; 11
		// against 11 reports alreadyNewest.
		if (version.optInt("versionCode") <= AppInfoManager.getInstance(context).getAppVersionCode(context)) {
			action.alreadyNewest();
			return;
		}
		// With force, the negative button reads exit and calls exitApp instead of cancel.
		final boolean force = version.optBoolean("force");
		new AlertDialog.Builder(context)
				.setTitle("发现新版本 v" + version.optString("versionName"))
				.setMessage(version.optString("desc"))
				.setCancelable(false)
				.setPositiveButton("立即更新", (dialog, which) -> download(version))
				.setNegativeButton(force ? "退出" : "以后再说", (dialog, which) -> {
					if (force) {
						action.exitApp();
					} else {
						action.cancel();
					}
				}).show();
	}

	/** 已下载过这个版本时不再下载，fileIsExists 记下这一点 */
	private void download(JSONObject version) {
		AppInfo info = new AppInfo();
		// The id includes the version code, e.g. pkg_12, so the file is pkg_12.apk and each
		// version gets its own file.
		info.id = context.getPackageName() + "_" + version.optInt("versionCode");
		info.name = context.getString(R.string.app_name);
		info.downloadUrl = version.optString("url");
		boolean exists = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
				info.getFileName()).exists();
		context.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putBoolean("fileIsExists", exists).commit();
		if (!exists) {
			// The context must be an Activity here, or the cast throws ClassCastException.
			AppInfoManager.getInstance(context).downloadApp(info, (Activity) context);
		}
		// download is reported whether or not a new download started; fileIsExists records which
		// case happened.
		action.download();
	}
}
