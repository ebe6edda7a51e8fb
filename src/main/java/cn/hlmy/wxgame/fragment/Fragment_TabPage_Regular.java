/*
 * A home-page tab made of one web view whose address comes from the fragment's tag, e.g. tag games
 * loads host/games. Nothing loads until load() is called.
 */
package cn.hlmy.wxgame.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltelix.gamestore.utils.UrlUtils;
import com.meltelix.gamestore.view.BaseWebView;
import com.meltelix.gamestore.view.BasewebViewListenerImpl;

/**
 * 首页的一个 tab：一个网页，地址由布局中的 tag 决定
 */
public class Fragment_TabPage_Regular extends Fragment {

	public BaseWebView webview;
	private boolean loaded;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webview = new BaseWebView(getActivity());
		webview.setListener(new BasewebViewListenerImpl(getActivity()));
		return webview;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Must run after onCreateView, since webview is created there. isLoaded reports whether this
	 * has run, so callers can skip a second load.
	 */
	public void load() {
		webview.loadUrl(UrlUtils.getTabUrl(getTag()));
		loaded = true;
	}
}
