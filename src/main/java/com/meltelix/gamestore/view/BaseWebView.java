/*
 * A JavaScript-enabled web view that passes link clicks, page-finished events and downloads to one
 * listener. Every link the page follows is intercepted, so the listener decides whether and where
 * it loads. The open-in-self flag is only stored here for that listener to read.
 */
package com.meltelix.gamestore.view;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 应用内的网页：每个链接、页面加载完成和下载都交给 BasewebViewListener 处理
 */
public class BaseWebView extends WebView {

	public interface BasewebViewListener {
		void shouldOverrideUrlLoading(BaseWebView view, String url);

		void onPageFinished(BaseWebView view, String url);

		void onDownloadStart(String url, String userAgent, String contentDisposition,
				String mimetype, long contentLength);
	}

	/**
	 * May be null; each callback checks it before use.
	 */
	private BasewebViewListener listener;
	private boolean openInSelf;

	public BaseWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (listener != null) {
					listener.shouldOverrideUrlLoading(BaseWebView.this, url);
				}
				// Always true, so the web view never follows a link itself; with no listener set,
				// clicks do nothing.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (listener != null) {
					listener.onPageFinished(BaseWebView.this, url);
				}
			}
		});
		setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
			if (listener != null) {
				listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
			}
		});
	}

	public void setListener(BasewebViewListener listener) {
		this.listener = listener;
	}

	/** 公众号文章等外部链接是否在本页打开 */
	public boolean isOpenInSelf() {
		return openInSelf;
	}

	public void setOpenInSelf(boolean openInSelf) {
		this.openInSelf = openInSelf;
	}

	public void setUrl(String url) {
		loadUrl(url);
	}
}
