/*
 * Application subclass that, when a process of the app starts, publishes itself through a static
 * reference, reads the server URL and the app's version code, creates the project directory and
 * starts the chat send service. It then registers the push client and creates the QQ, WeChat and
 * Weibo SDK handles that activities fetch through getters. The instance also holds app-wide
 * mutable state: the bind/login flag, the push token, an order id, the current fragment and the
 * list of pending chat-send jobs. The static getters return null until onCreate has run.
 */
package com.draritra.android.zbm.yzhh.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.job.ChatSendJob;
import com.draritra.android.zbm.yzhh.service.ChatMessageSendService;
import com.draritra.android.zbm.yzhh.util.StringUtil;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

public class QHApp extends Application {
	private IWXAPI wxApi;
	boolean bindOrLogin = false;
	private String pushToken = "";
	public String QTSORDERID = "";
	static String QTSLASTOS;
	/**
	 * Returned by reference from getSendChatMessageList, so every caller reads and changes this
	 * same list.
	 */
	List<ChatSendJob> sendChatMessageList = new ArrayList<ChatSendJob>();

	public boolean isBindOrLogin() {
		return bindOrLogin;
	}

	public void setBindOrLogin(boolean bindOrLogin) {
		this.bindOrLogin = bindOrLogin;
	}

	public String getPushToken() {
		return pushToken;
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}

	public String getQTSORDERID() {
		return QTSORDERID;
	}

	public void setQTSORDERID(String qTSORDERID) {
		QTSORDERID = qTSORDERID;
	}

	public List<ChatSendJob> getSendChatMessageList() {
		return sendChatMessageList;
	}

	public Tencent getmTencent() {
		return mTencent;
	}

	// QQ登录
	public Tencent mTencent;

	public IWXAPI getWxApi() {
		return wxApi;
	}

	public QHFragment getQhfragment() {
		return qhfragment;
	}

	public void setQhfragment(QHFragment qhfragment) {
		this.qhfragment = qhfragment;
	}

	public QHFragment qhfragment;

	/**
	 * @Title: getQhApp
	 * @return QHApp 返回类型
	 */
	public static QHApp getQhApp() {
		return qhApp;
	}

	IWeiboShareAPI mWeiboShareAPI;

	public IWeiboShareAPI getmWeiboShareAPI() {
		return mWeiboShareAPI;
	}

	/**
	 * Set in onCreate; until then getQhApp returns null and getTOKEN passes a null context.
	 */
	static QHApp qhApp = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that later steps which use getQhApp, such as the preference read for
		// the news topic, get this instance.
		qhApp = this;
		url = this.getString(R.string.APP_SERVER_LOC);

		try {
			// Stored as text, so a versionCode of 12 becomes "12"; if the lookup throws, QTSLASTOS
			// stays null.
			QTSLASTOS = "" + this.getPackageManager().getPackageInfo("com.draritra.android.zbm.yzhh", 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 创建项目目录
		DAO.makeProjectDir();

		Intent intent = new Intent(this, ChatMessageSendService.class);
		// Outside the shouldInit check, so the service is started from every process that runs
		// onCreate.
		startService(intent);

		// 初始化 小米推送服务
		if (shouldInit()) {
			// Push setup runs only in the main process, because onCreate runs again for each extra
			// process of the app.
			String APP_ID = "YOUR_MIPUSH_APP_ID";
			// 创建开发者帐号时为项目创建的Key
			String APP_KEY = "YOUR_MIPUSH_APP_KEY";
			MiPushClient.registerPush(this, APP_ID, APP_KEY);
			MiPushClient.subscribe(this, "ZBM_GROUP", null);
			// Only a stored value of 1 subscribes to the news topic; for example "0" unsubscribes,
			// and 1 is the fallback passed to the parse.
			int ting = StringUtil.parseInt(DAO.readSP(QHApp.getQhApp(), "TOPIC_ILL_NEWS_GROUP"), 1);
			// 按 sharedPreferences 中的设置订阅或取消订阅 tag
			if (ting == 1) {
				MiPushClient.subscribe(this, "ZBM_ILL_NEWS_GROUP", null);
			} else {
				MiPushClient.unsubscribe(this, "ZBM_ILL_NEWS_GROUP", null);
			}
			MiPushClient.checkManifest(getApplicationContext());
		}
		// 在QQ开放平台申请到的app_id
		String mAppid = "YOUR_QQ_APP_ID";
		// 第二个参数：上下文
		mTencent = Tencent.createInstance(mAppid, this);
		// 微信 App申请的id
		String APP_ID = "YOUR_WECHAT_APP_ID";
		// 将该app注册到微信
		wxApi = WXAPIFactory.createWXAPI(this, APP_ID, false);

		// The handle is created before the app is registered with WeChat.
		wxApi.registerApp(APP_ID);
		// 微博
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// 注册微博到微博sdk
		mWeiboShareAPI.registerApp();

	}

	/**
	 * 判断当前是否为主进程
	 * 
	 * @Title: shouldInit
	 * @return boolean 返回类型
	 */
	private boolean shouldInit() {
		// Returns true only when some running process has this pid and is named exactly like the
		// package; if none matches, it returns false.
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 服务器URL
	 */
	static String url;

	public static String getServerUrl() {
		return url;
	}

	public static String getQTSLASTOS() {
		return QTSLASTOS;
	}

	/**
	 * Read from shared preferences on every call, so clearing TOKEN in errorPick takes effect at
	 * once.
	 */
	public static String getTOKEN() {
		return DAO.readSP(qhApp, "TOKEN");
	}

}
