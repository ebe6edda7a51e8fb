/*
 * Acts as the launch screen and decides which activity opens next. If the intent carries a jump
 * JSON, onCreate sends it straight to jumpActivity. Otherwise it starts an upgrade check in mode
 * 0, and every one of its download, cancel and alreadyNewest callbacks calls init, which ends in
 * goHome. goHome opens the tab page, or for the "app_game" product with a positive startMode,
 * builds its own jump JSON. The static enterTimes and enterForJump fields are shared across
 * instances, and onResume uses them to decide whether a returning splash should move on through
 * the handler.
 */
package com.meltelix.gamestore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import cn.hlmy.wxgame.R;

import com.baidu.mobstat.StatService;
import com.meltelix.gamestore.app.AppInfoManager;
import com.meltelix.gamestore.app.BaseActivity;
import com.meltelix.gamestore.dl.CheckUpgradeTask;
import com.meltelix.gamestore.dl.UpgradeAction;
import com.meltelix.gamestore.json.PushContent;
import com.meltelix.gamestore.utils.Config;
import com.meltelix.gamestore.utils.JsonUtils;
import com.meltelix.gamestore.utils.L;

import java.io.File;

/**
 * 程序入口页面，显示闪屏图片
 * 
 */
public class Activity_Splash extends BaseActivity implements UpgradeAction{

	private static final String TAG = "Activity_Splash";
	public static final String URL_JUMP = "sdk_jumpJson";
	/**
	 * These are static, so the counts and flags last as long as the process, not just one splash
	 * instance.
	 */
	private static int enterTimes = 0;
	private static boolean enterForJump = false;
	
	private Boolean isFirstIn = false;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message that arrives after finishing clears the queue instead of navigating.
			if(isFinishing()){
				removeCallbacksAndMessages(null);
			}else{
				goHome();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		L.d("Page"," ==============SplashPage OnCreate=========================");
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		String json = getIntent().getStringExtra(URL_JUMP);
		if(json != null && json.trim().length() > 0){
			initStatistics();
			try {
				StatService.onEvent(this, "GameApp_quickStart", "快捷方式进入");
			} catch (Exception e) {
				e.printStackTrace();
			}
			jumpActivity(json);
		}else{
			initStatistics();
			// This path does not check for upgrades; only a launch without a jump JSON waits for
			// the task's callbacks.
			new CheckUpgradeTask(this, this, 0).execute();
			try {
			//统计应用打开
			StatService.onEvent(this, "GameApp_start", "进入客户端");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Initialize
	 * 
	 */
	public void init() {
		int clientVersionCode = AppInfoManager.getInstance(this).getAppVersionCode(this);
		// Defaulting to the current version code means a missing key counts as the same version.
		int spVersionCode = sp.getInt("versionCode", clientVersionCode);
		if(spVersionCode != clientVersionCode){
			// goHome has already started the next screen when config.xml is deleted.
			goHome();
			//如果版本升级了,删除配置文件中shared_prefs文件
			File file = new File("data/data/"
					+ getPackageName()
					+ "/shared_prefs", "config.xml");
			if (file.exists()) {
				file.delete();
			}
		}else{
			//如果是非升级启动
			isFirstIn = sp.getBoolean("isFirst", true);
			if (!isFirstIn) {
				try {
					// Both branches sleep one second on the calling thread and then call goHome,
					// so the value of "isFirst" does not change where the user ends up.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Log.v(TAG, "NotIsFirst", e);
				}
				// 进入主界面
				goHome();
			} else {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Log.v(TAG, "isFirst", e);
				}
				 goHome();
			}
		}
		
	}

	private void goHome() {
		if (!this.isFinishing()) {
			String productType = Config.getProductType(this);
			if("app_game".equals(productType)){
				int startMode = sp.getInt("startMode", 0);
				// A positive startMode skips the tab page and builds a jump with tp "fs", which
				// jumpActivity turns into a tab page with needJump set.
				if(startMode > 0){
					String gameUrl = "http://w.game.example/jzsc/index.html?ex1758=1&chn="+Config.getChannel(this);
					String gameName = "决战沙城";
					String jsonJump = "{\"url\":\"" + gameUrl + "\",\"tp\":\"fs\",\"index\":0,\"title\":\""+gameName+"\"}";
					initStatistics();
					jumpActivity(jsonJump);
					return;
				}
			}
			Intent intent = new Intent(this, Activity_TabPage.class);
			startActivity(intent);
			finish();
		}
	}
	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void exitApp() {
		finish();
	}

	@Override
	public void download() {
		init();
	}

	@Override
	public void cancel() {
		init();
	}

	@Override
	public void alreadyNewest() {
		init();
	}
	
	
	/**
	 * @description 初始化 跟百度统计相关
	 */
	private void initStatistics() {
		StatService.setSessionTimeOut(30);
		StatService.setLogSenderDelayed(10);
		StatService.setDebugOn(false);
	}

	private void jumpActivity(String customContentString) {
		Intent intent = null;
		String url = null;
		String title = null;
		L.d("[Activity_Splash][jumpActivity]========Splash Jump Input=======>"+customContentString);
		if (customContentString != null && customContentString.trim().length() > 0) {
			PushContent pushContent = JsonUtils.parsePushJson(customContentString);
			if (pushContent != null) {
				url = pushContent.getUrl();
				if (url != null) {
					title = pushContent.getTitle();
					String tp = pushContent.getTp();
					// The tp value chooses the target: "full" opens FullPage with a title,
					// "detail" opens DetailPage with the info serialized to JSON, "fs" opens
					// TabPage with needJump, and any other value opens TabPage with the given
					// index.
					if (tp.equalsIgnoreCase("full")) {
						intent = new Intent(this, Activity_FullPage.class);
						intent.putExtra("title", title);

					} else if (tp.equalsIgnoreCase("detail")) {
						String info = JsonUtils.obj2json(pushContent.getInfo());
						intent = new Intent(this, Activity_DetailPage.class);
						intent.putExtra("info", info);
					} else if(tp.equalsIgnoreCase("fs")){
						intent = new Intent(this, Activity_TabPage.class);
						intent.putExtra("needJump", true);
					}else {
						int index = pushContent.getIndex();
						intent = new Intent(this, Activity_TabPage.class);
						intent.putExtra("index", index);
					}
					intent.putExtra("url", url);
				}
			}
		}
		// If the JSON fails to parse or has no url, the plain tab page opens instead.
		if (intent == null) {
			intent = new Intent(this, Activity_TabPage.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Setting the flag stops the next onResume from also sending the navigation message.
		enterForJump = true;
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		enterTimes ++;
		L.d("==========Splash=OnResume==="+enterTimes);
		// The first resume only counts. From the second on, with no jump pending, navigation runs
		// through the handler; for example, enterTimes 2 with enterForJump false leads to goHome.
		if(enterTimes >= 2 && !enterForJump){
			handler.sendEmptyMessage(0);
		}
		super.onResume();
		// The flag is cleared after the check, so it blocks only one resume.
		enterForJump = false;
	}
	
	@Override
	protected void onDestroy() {
		L.d("Page"," ==============SplashPage OnDestory=========================");
		// Marking a jump here also stops a later resume from navigating; clearing the handler
		// drops any pending goHome.
		enterForJump = true;
		super.onDestroy();
		try {
			handler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
