/*
 * Builds each server address by appending a fixed path to one host. The host is read from the
 * gamestore.host system property, with a built-in default.
 */
package com.meltelix.gamestore.utils;

/**
 * 所有服务器地址，都建在同一个主机上。系统属性 gamestore.host 可把应用指向另一台服务器
 */
public class UrlUtils {

	public static String getHost() {
		// The property is read on every call, so changing it redirects all URLs built afterwards.
		return System.getProperty("gamestore.host", "http://w.game.example");
	}

	private static String url(String path) {
		return getHost() + path;
	}

	public static String getVersionCheckUrl() {
		return url("/api/version");
	}

	public static String getRestQQAuthUrl() {
		return url("/rest/auth/qq");
	}

	public static String getRestWeiboAuthUrl() {
		return url("/rest/auth/weibo");
	}

	public static String getRestWeixinAuthUrl() {
		return url("/rest/auth/weixin");
	}

	public static String getSendAppListUrl() {
		return url("/api/applist");
	}

	public static String getGameStartUrl() {
		return url("/api/game/start");
	}

	public static String getGameExitUrl() {
		return url("/api/game/exit");
	}

	public static String getUserProfileUrl(String userToken) {
		// The token is appended as given, without URL encoding.
		return url("/api/user/profile?userToken=" + userToken);
	}

	public static String getTwGameInfoUrl() {
		return url("/api/game/info");
	}

	public static String getUgcInfoByAppId(int appId, int sceneType) {
		// Both values are ints, so they need no encoding, e.g. 5 and 6 give ?appId=5&sceneType=6.
		return url("/api/ugc/info?appId=" + appId + "&sceneType=" + sceneType);
	}

	public static String getUpdateNickname() {
		return url("/api/user/nickname");
	}

	public static String getPublishUgcUrl() {
		return url("/api/ugc/publish");
	}

	public static String getUploadAvatarUrl() {
		return url("/api/user/avatar");
	}

	public static String getFeedBackUrl() {
		return url("/feedback");
	}

	/** 首页各 tab 的网页：games、community、mine */
	public static String getTabUrl(String tab) {
		// The tab name becomes the path, e.g. games gives host/games.
		return url("/" + tab);
	}
}
