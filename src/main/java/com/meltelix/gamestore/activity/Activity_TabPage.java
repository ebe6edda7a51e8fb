/*
 * Runs the home screen, where three footer radio buttons each switch to one of three fragments
 * declared in the layout, hiding the other two in a single transaction. Selecting a tab goes
 * through highlightTab, which checks the button, calls showFragment and redraws the badge on the
 * third button. showFragment also points the inherited webview field at the shown web fragment's
 * view, and reloads that page when its refresh time stored in preferences is older than fifteen
 * minutes. A broadcast receiver registered in onCreate and removed in onDestroy clears that
 * webview's cache, and launch intents flagged needJump open an http game page in
 * Activity_OuterGame.
 */
package com.meltelix.gamestore.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import cn.hlmy.wxgame.R;
import cn.hlmy.wxgame.fragment.Fragment_TabPage_Regular;

import com.baidu.mobstat.StatService;
import com.meltelix.gamestore.app.AppInfoManager;
import com.meltelix.gamestore.app.BaseActivity;
import com.meltelix.gamestore.utils.BadgeUtil;
import com.meltelix.gamestore.utils.Config;
import com.meltelix.gamestore.utils.L;
import com.meltelix.gamestore.view.BadgeView;
import com.mozillaonline.providers.downloads.DownloadService;

/**
 * 首页：通过底部 Tab 切换各个 fragment
 */
@SuppressLint("ShowToast")
public class Activity_TabPage extends BaseActivity {

	/**request*/
    public static final int UPDATE_PHOTO_REQUEST = 200;
	
    /***fragment-------start------*/
    private FragmentManager fragmentManager;
    /**
     * Each showFragment call replaces this with a fresh transaction that is committed at once.
     */
    private FragmentTransaction fragmentTransaction;
    private Fragment[] fragments;
    /**
     * Index of the checked tab; highlightTab sets it together with the checked button.
     */
    private int footerButtonsIndex;

    /***fragment-------end------*/
    private RadioButton[] footerButtons;
    /**
     * Sizes both the button array and the fragment array, so the indices 0 to 2 used throughout
     * must stay below it.
     */
    private static final int FOOTER_BUTTON_NUMS = 3;
    /**
     * Last tab chosen by a click, read again by reloadWebviewAfterLogin; it starts at 0, so a
     * login before any click reloads the first tab.
     */
    private int selected = 0;
    /**
     * Not assigned in this class, so it keeps the default 0 and the first tab is the one shown on
     * start.
     */
    private int extraIndex;

    /**
     * Time of the last Back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long mExitTime;
    private BadgeView badgeView = null;
    
    public boolean mBusy;
	
    /***
     * 清除 webview 缓存
     */
    private BroadcastReceiver cleanCacheReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // webview is the view of whichever web fragment showFragment last selected; while it
            // is null the broadcast does nothing.
            if(webview != null) {
                long start = System.currentTimeMillis();
                L.d("Clean", "====TabPage begin to clean webview cache==========");
                webview.clearHistory();
                webview.clearCache(true);
                L.d("Clean", "====TabPage begin to clean webview cache"
                        + "==========TimeCost: " + (System.currentTimeMillis() - start));
            }
        }
    };
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.d("Page", " ==============TabPage OnCreate=========================");
        View v = LayoutInflater.from(this).inflate(R.layout.page_tab, null);
        setContentView(v);

        initView();
        initListener();
        initPush();
        L.d("========Splash Jump Input=======>" + getIntent().getData());
       
        //存储 versionCode
        int clientVersionCode = AppInfoManager.getInstance(this).getAppVersionCode(this);
        // Saves the running version code under "versionCode" each time this screen is created,
        // through the editor inherited from BaseActivity.
        editor.putInt("versionCode", clientVersionCode).commit();

        //注册广播接受者
        IntentFilter filter = new IntentFilter("wx1758.cleancache");
        // Listens for the "wx1758.cleancache" action; onDestroy unregisters this same receiver
        // object.
        registerReceiver(cleanCacheReceiver, filter);
        
        // 需要跳转时打开游戏页
        Intent intent = getIntent();
        if (null != intent && intent.getBooleanExtra("needJump", false)) {
            String url = intent.getStringExtra("url");
            if (url !=null && url.startsWith("http://")) {
                Intent jumps = new Intent(this, Activity_OuterGame.class);
                jumps.putExtra("url", url);
                // fromIcon is set only on this launch path, not in onNewIntent.
                jumps.putExtra("fromIcon", true);
                startActivity(jumps);
                String productType = Config.getProductType(this);
                // For the "app_game" product with the stored startMode equal to 2, the tab page
                // closes right after starting the game page.
                if ("app_game".equals(productType) && 
                        sp.getInt("startMode", 0) == 2) {
                    finish();
                }
            }
        }
    }

    /*
     * 处理新的跳转 Intent
     */
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        L.d("[Activity_TabPage][onNewIntent]"
                + "==============TabPage OnNewIntent=========================");
        if (null != intent 
                && intent.getBooleanExtra("needJump", false)){
            String url = intent.getStringExtra("url");
            if (url !=null && url.startsWith("http://")) {
                Intent jumps = new Intent(this, Activity_OuterGame.class);
                jumps.putExtra("url", url);
                startActivity(jumps);
            }
        }
    }


    /***
     * 启动下载服务
     */
    @SuppressWarnings("unused")
	private void startDownloadService() {
        Intent intent = new Intent();
        intent.setClass(this,DownloadService.class);
        startService(intent);
    }

    private void initView() {

    	footerButtons = new RadioButton[FOOTER_BUTTON_NUMS];
        // Buttons with ids btn0, btn2 and btn3 fill slots 0, 1 and 2, and initListener stores
        // those slot numbers as view tags for onClick to read back.
        footerButtons[0] = (RadioButton) findViewById(R.id.tab_footer_btn0);
        footerButtons[1] = (RadioButton) findViewById(R.id.tab_footer_btn2);
        footerButtons[2] = (RadioButton) findViewById(R.id.tab_footer_btn3);
        fragmentManager = getSupportFragmentManager();
        
        fragments = new Fragment[FOOTER_BUTTON_NUMS];
        
        // The fragment order must match the button order above: tab3 takes slot 1 and tab4 takes
        // slot 2.
        fragments[0] = fragmentManager.findFragmentById(R.id.tab1_fragment);
        fragments[1] = fragmentManager.findFragmentById(R.id.tab3_fragment);
        fragments[2] = fragmentManager.findFragmentById(R.id.tab4_fragment);

        for (int i = 0; i < footerButtons.length; i++) {
            footerButtons[i].setChecked(false);
        }
        footerButtonsIndex = extraIndex;
        badgeView = new BadgeView(this);
        badgeView.setTargetView(footerButtons[2]);
        // Highlighting here also shows the first fragment and may load its page, since
        // highlightTab calls showFragment.
        highlightTab(footerButtonsIndex);// to lightup
    }

    /***
     * 默认不强制刷新
     * @param index
     */
    private void showFragment(int index) {
    	showFragment(index, false);
    }
    
    /**
     * 显示 fragment
     * 登录后需要重新加载网页
     * @param index
     */
    private void showFragment(int index, boolean logonReload){
        // Resetting each stored time to 0 makes currentTime minus 0 exceed 900000, so every web
        // tab reloads the next time it is shown, not just this one.
        if (logonReload) {
            // 重新登陆后，所有需要登录的 fragment 应该刷新
            sp.edit().putLong(getRefreshKey(0), 0).commit();
            sp.edit().putLong(getRefreshKey(1), 0).commit();
            sp.edit().putLong(getRefreshKey(2), 0).commit();
        }
    	// All three are hidden before the chosen one is shown, so exactly one fragment is visible;
    	// commitAllowingStateLoss lets the switch go through even after the activity state was
    	// saved.
    	fragmentTransaction = fragmentManager.beginTransaction().hide(fragments[0]).hide(fragments[1])
    							.hide(fragments[2]);
    	fragmentTransaction.show(fragments[index]).commitAllowingStateLoss();
    	Fragment fragment = fragments[index];
    	if (fragment instanceof Fragment_TabPage_Regular) {
            // The cache-clean receiver now acts on this visible page.
            webview = ((Fragment_TabPage_Regular)fragment).webview;
            // 距上次刷新超过 15 分钟或尚未加载时重新加载
        	String tabRefreshKey = getRefreshKey(index);
            long currentTime = System.currentTimeMillis(); 
            long lastRefreshTime = sp.getLong(tabRefreshKey, 0);
            // 900000 ms is 15 minutes: a tab last refreshed 10 minutes ago (600000 ms) reloads
            // only if isLoaded reports false, while one at 16 minutes reloads; the new time is
            // saved only when a load happens.
            if (((currentTime - lastRefreshTime) 
                    > 900000L)
                    || !((Fragment_TabPage_Regular)fragment).isLoaded()) {
                ((Fragment_TabPage_Regular)fragment).load();
                sp.edit().putLong(tabRefreshKey, currentTime).commit();
            }
    	}
    }

    private void initListener() {
        for (int i = 0; i < footerButtons.length; i++) {
            footerButtons[i].setOnClickListener(this);
            footerButtons[i].setTag(i);
        }
        findViewById(R.id.tab_header_profile).setOnClickListener(this);
        findViewById(R.id.tab_header_setting).setOnClickListener(this);
    }

    private void highlightTab(int index) {
    	
        // Indices outside 0 to 2 are ignored, leaving the current tab and badge unchanged.
        if (index < 0 || index > 2){
            return;
        }
        for (int i = 0; i < footerButtons.length; i++) {
            footerButtons[i].setChecked(false);
        }
        footerButtonsIndex = index;
        footerButtons[footerButtonsIndex].setChecked(true);
        showFragment(footerButtonsIndex);
        showBadgeNumber();
    }

    private void showBadgeNumber() {
        int badgeNumber = BadgeUtil.getBadgeNumber(this);
        // Counts above 99 show as "99+", so 150 becomes "99+" while 7 shows "7" and 0 shows "0".
        if (badgeNumber > 99) {
            badgeView.setText("99+");
        } else {
            badgeView.setText(badgeNumber + "");
        }
    }

    
    /***
     * 系统销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.d("Page"," ==============TabPage OnDestory=========================");
        editor.remove("constraint").commit();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // here that error is only printed.
            unregisterReceiver(cleanCacheReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_footer_btn0:
                StatService.onEvent(this, "TabPage_Tab", "点击Tab微游戏");
                // The tag set in initListener gives the array slot, so tab_footer_btn0 yields 0,
                // btn2 yields 1 and btn3 yields 2.
                selected = (Integer) v.getTag();
                highlightTab(selected);
                showFragment(selected);
                break;
            case R.id.tab_footer_btn1:
                StatService.onEvent(this, "TabPage_Tab", "点击Tab1");
                selected = (Integer) v.getTag();
                highlightTab(selected);
                showFragment(selected);
                break;
            case R.id.tab_footer_btn2:
                StatService.onEvent(this, "TabPage_Tab", "点击Tab微社区");
                selected = (Integer) v.getTag();
                highlightTab(selected);
                showFragment(selected);
                break;
            case R.id.tab_footer_btn3:
                StatService.onEvent(this, "TabPage_Tab", "点击Tab我的");
                selected = (Integer) v.getTag();
                highlightTab(selected);
                showFragment(selected);
                break;
            case R.id.tab_header_setting:
                StatService.onEvent(this, "TabPage_settings", "进入设置");
                Intent intent = new Intent(this, Activity_SettingsPage.class);
                startActivity(intent);
                break;
            case R.id.tab_header_profile:
                StatService.onEvent(this, "TabPage_download", "进入下载管理");
                intent = new Intent(this, Activity_DownLoadPage.class);
                startActivity(intent);
                break;
        }
    }

    /*******
     * 系统按键事件监听
     *
     * Menu按键：进入设置页
     *
     * Back 按键：再次点击，退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back and Menu are handled here without calling super and return false; every other key
        // goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tabPageExit();
        } else if(keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu 按键
            Intent intent = new Intent(this, Activity_SettingsPage.class);
            startActivity(intent);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    /***
     * 退出应用流程
     */
	private void tabPageExit() {
		// A second Back press within 2000 ms of the toast finishes the activity and ends the
		// process with System.exit; a slower one shows the toast again and restarts the window.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序",Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * 推送注册
	 */
	private void initPush() {
		L.d("===============百度云推注册=================");
	}
	
    /***
     * 登录后重新加载当前 tab
     */
	@Override
	protected void reloadWebviewAfterLogin() {
        // Overrides the BaseActivity hook: shows the last clicked tab with logonReload set, which
        // clears every tab's refresh time first.
        showFragment(selected, true);
    }

    @Override
    protected void refreshBadgeInfo(Integer badgeNumber) {
        // A null count keeps the stored badge number and only redraws it.
        if (badgeNumber != null) {
            // 刷新 badge info
            BadgeUtil.setBadgeNumber(this, badgeNumber);
        }
        showBadgeNumber();
    }
    
    // 各 tab 上次刷新时间的 key
    private static String getRefreshKey(int tabIndex) {
        // Preference key per tab, e.g. tab 1 gives "tabpage_last_refresh_tab1".
        return "tabpage_last_refresh_tab" + tabIndex;
    }
}
