/*
 * Keeps one app-wide download list and answers version lookups. getInstance returns a single
 * manager tied to the application context, and makes a new one with an empty list if that context
 * changes. downloadApp queues a request with the system DownloadManager, stores the returned id on
 * the AppInfo, replaces any entry with the same id and then tells the listener. delApp cancels by
 * that stored id and drops the entry without telling the listener.
 */
package com.meltelix.gamestore.app;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import cn.hlmy.wxgame.bean.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用信息和下载列表，下载交给系统的 DownloadManager
 */
public class AppInfoManager {

	public interface OnInfoUpdateListener {
		/** 下载列表有变化 */
		void onInfoUpdate();
	}

	private static AppInfoManager instance;

	private final Context context;
	private final List<AppInfo> apps = new ArrayList<AppInfo>();
	private OnInfoUpdateListener listener;

	private AppInfoManager(Context context) {
		this.context = context;
	}

	/** 每个 Application 一个管理器 */
	public static synchronized AppInfoManager getInstance(Context context) {
		// The application context is stored, not the activity, so all activities of the process
		// get the same manager and list.
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new AppInfoManager(app);
		}
		return instance;
	}

	public int getAppVersionCode(Context context) {
		return packageInfo(context).versionCode;
	}

	public String getVersion() {
		return packageInfo(context).versionName;
	}

	/**
	 * The app's own package is always expected to be found, so that lookup failure is rethrown
	 * unchecked.
	 */
	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public void setOnInfoUpdateListener(OnInfoUpdateListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns the list itself, so callers see later changes, in insertion order.
	 */
	public List<AppInfo> getApps() {
		return apps;
	}

	/** 开始下载并加入下载列表；不允许用移动网络时只在 Wi-Fi 下载 */
	public void downloadApp(AppInfo info, Activity activity) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.downloadUrl));
		request.setTitle(info.name);
		request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, info.getFileName());
		// allowMobile defaults to true; only an explicit false limits the download to Wi-Fi.
		if (!context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("allowMobile", true)) {
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		}
		// delApp needs this id later to cancel the download.
		info.downloadId = downloadManager().enqueue(request);
		// Entries match by id through TextUtils.equals, which also treats two null ids as equal;
		// the new entry then goes to the end.
		apps.removeIf(app -> TextUtils.equals(app.id, info.id));
		apps.add(info);
		if (listener != null) {
			listener.onInfoUpdate();
		}
	}

	/** 取消下载并移出下载列表 */
	public void delApp(AppInfo info) {
		downloadManager().remove(info.downloadId);
		apps.removeIf(app -> TextUtils.equals(app.id, info.id));
	}

	private DownloadManager downloadManager() {
		return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
	}
}
