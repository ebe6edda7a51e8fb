package cn.hlmy.wxgame.bean;

/**
 * 可下载的应用：来自 dl 参数或推送 info 中的 JSON
 */
public class AppInfo {

	public String id;
	public String name;
	public String downloadUrl;
	/** DownloadManager 的下载 id */
	public transient long downloadId;

	/** 下载保存的文件名 */
	public String getFileName() {
		return id + ".apk";
	}
}
