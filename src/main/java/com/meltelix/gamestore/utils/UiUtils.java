/*
 * Posts a short toast to the main thread's looper, so code on any thread can show one.
 */
package com.meltelix.gamestore.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class UiUtils {

	/** 在主线程显示 toast，任何线程都可调用 */
	public static void showToastInThread(final Context context, final String msg) {
		new Handler(Looper.getMainLooper()).post(
				() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
	}
}
