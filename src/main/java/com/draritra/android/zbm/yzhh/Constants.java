/*
 * Holds the app's shared compile-time constants: integer result codes that network handlers
 * compare against Message.what, preference keys, login types, payment and login identifiers,
 * broadcast names, request codes and a default page size. MainActivity's download handler checks
 * NET_REQUEST_CODE_ERROR and the three 5xx codes, so those values have to stay distinct.
 */
package com.draritra.android.zbm.yzhh;

public class Constants {
	public static final String ROLE = "FARM";
	//错误代码
	public static final int NET_REQUEST_CODE_OK = 1;
	public static final int NET_REQUEST_CODE_TWO = 2;
	public static final int NET_REQUEST_CODE_ERROR = 0;
	/**
	 * The 5xx codes share one int space with the 0/1/2 result codes in handler dispatch, so
	 * changing any of them to a value already used would send messages down the wrong branch.
	 */
	public static final int NET_REQUEST_CODE_TIMEOUT = 500;
	public static final int NET_REQUEST_CODE_COON_EXP = 504;
	public static final int NET_REQUEST_CODE_UNKOWN_SERVICE = 502;
	//包名
	public static final String QH_PACKAGE = "com.draritra.android.zbm.yzhh";
	//下载图片
	public static final int DOWNLOAD_IMAGE_TIMING = 100;
	public static final int DOWNLOAD_IMAGE_SLEEP_TIMING = 1000;//延时
			
	public static final String SHAREP_KEY_TOKEN = "TOKEN";
	public static final String SHAREP_KEY_VERSION = "VERSION";
	public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	
	
	public static final int AR_QQBACK = 10100;

	public static final String TOPIC_ALL_GROUP = "ZBM_GROUP";
	public static final String TOPIC_ILL_NEWS_GROUP = "ZBM_ILL_NEWS_GROUP";
	/**
	 * The network-state codes are 0, 1, 2 and 4.
	 */
	public static final int NETSTATE_ALLCLOSE = 0;
	public static final int NETSTATE_MOBILE = 1;
	public static final int NETSTATE_WIFI = 2;
	public static final int NETSTATE_UNKOWN = 4;
	
	/** Type登录*/
	public static final int LOGINTYPE_QQ = 1;
	public static final int LOGINTYPE_WX = 2;
	
	/** 微信支付 */
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	public static final String WEIXIN_MCH_ID = "YOUR_WEIXIN_MCH_ID";
	public static final String WEIXIN_PAY_KEY = "YOUR_WEIXIN_PAY_KEY";
	public static final String WEIXIN_NOTIFY_URL = "http://www.notify.example";
	public static final String WEIXIN_PARTNER_KEY = "YOUR_WEIXIN_PARTNER_KEY";
	/** 微信登录 */
	public static final String WX_REQ_LOGIN = "WX1_LOGIN";
	public static final String WX_REQ_BIND = "WX1_BIND";
	public static final String WX_BIND_BC_ACTION = "WX_BIND_BC_YZHH_ACTION";
	
	public static final int PAGE_SIZE_DEFAULT=10;
	
	/**
	 * Request and result codes 98, 99 and 100 must differ from each other wherever they are
	 * matched against one another.
	 */
	public static final int GET_RECEIPT_RESULT=99;
	public static final int REQUEST_RECEIPT_RESULT=98;
	public static final int GET_AREA_RESULT=100;
}
