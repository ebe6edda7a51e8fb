/*
 * Callbacks through which the update check reports how it ended, plus the context it runs in.
 */
package com.meltelix.gamestore.dl;

import android.content.Context;

/**
 * 检查更新的结果回调
 */
public interface UpgradeAction {

	Context getContext();

	/** 强制更新被拒绝 */
	void exitApp();

	/** 用户选择下载更新 */
	void download();

	/** 用户取消更新，或检查失败 */
	void cancel();

	void alreadyNewest();
}
