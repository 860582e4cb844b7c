/*
 * Logs a user in with either a phone number and password or a QQ or WeChat id, on a background
 * thread, and reports the outcome to a caller's Handler. Each constructor fills only the fields
 * for its mode, leaving the rest as empty strings, and run sends all five in each request,
 * together with the push token held by QHApp. On RESULT 1, the reply's QTSLASTLOGIN value is put
 * into the message as TOKEN and also stored with DAO.writeSP under the key TOKEN. Failures are
 * reported with the same 0, 500, 504 and 502 codes as the other jobs.
 */
package com.draritra.android.zbm.yzhh.job;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHApp;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @类:LoginJob
 * @说明:用户通过用户名/密码或第三方帐号登陆
 */
public class LoginJob extends QHJob {
	Activity activity;
	String QTSPHONEString = "";
	String QTSPASSWORDString = "";
	Handler mHandler;
	HttpClientPart httpClientPart = null;
	
	/**
	 * loginWay values for the second constructor; any other value leaves LOGINTYPE and both ids
	 * empty.
	 */
	public static final int LOGINTYPE_QQ = 2;
	public static final int LOGINTYPE_WECHAT = 3;
	/**
	 * Empty for phone logins; "QQ" or "WECHAT" for third-party logins.
	 */
	String LOGINTYPE = "";
	String QTSQQID = "";
	String QTSWECHATID = "";
	/**
	 * 用户名和密码登陆
	 * @param activity
	 * @param username
	 * @param password
	 */
	public LoginJob(Activity activity, String username, String password,
			Handler mHandler) {
		super();
		this.activity = activity;
		QTSPHONEString = username;
		QTSPASSWORDString = password;
		this.mHandler = mHandler;
	}

	/**
	 * 第三方帐号登陆
	 * @param activity
	 * @param loginWay
	 * @param onlyID
	 * @param mHandler
	 */
	public LoginJob(Activity activity,int loginWay,String onlyID,
			Handler mHandler) {
		super();
		this.activity = activity;
		// Only the id matching the login type is filled; the phone and password fields stay empty.
		if(loginWay == LOGINTYPE_QQ){
			LOGINTYPE = "QQ";
			QTSQQID = onlyID;
		}else if(loginWay == LOGINTYPE_WECHAT){
			LOGINTYPE = "WECHAT";
			QTSWECHATID = onlyID;
		}
		this.mHandler = mHandler;
	}

	@Override
	public void run() {

		Message message = new Message();
		Bundle dataBundle = new Bundle();
		
		httpClientPart = new HttpClientPart();
		try {
			// 生产REQU上行DATA节点数据
			Map DATA = new HashMap();
			DATA.put("QTSPHONE", QTSPHONEString);
			DATA.put("QTSPASSWORD", QTSPASSWORDString);
			DATA.put("LOGINTYPE", LOGINTYPE);
			DATA.put("QTSQQID", QTSQQID);
			DATA.put("QTSWECHATID", QTSWECHATID);
			// The application must be a QHApp; if the cast fails, the catch-all turns it into code
			// 502.
			DATA.put("QTSMESSAGEID", ((QHApp)activity.getApplication()).getPushToken());
			String questData = StringUtil.buildRequest(
					"farmService_login", DATA,activity);
			
			String url = activity.getString(R.string.APP_SERVER_LOC);
			// 发送并得到返回的RESP
			Map rtMap = httpClientPart.post(url, questData);

			// 解析返回的RESP

			String ERRORMSG = StringUtil.notNull(rtMap.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(rtMap.get("RESULT"), -1);

			Map DATAOUT = (Map) rtMap.get("DATA");

			if (RESULT == 1) {
				message.what = 1;
				//获取返回的账户信息
				dataBundle.putString("TOKEN",DATAOUT.get("QTSLASTLOGIN").toString());
				// The token is stored before the message is sent, so the handler can read it back
				// as soon as it sees code 1.
				DAO.writeSP(activity, "TOKEN", DATAOUT.get("QTSLASTLOGIN").toString());

			} else {
				message.what = 0;
				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			message.what = 500;
		} catch (ConnectException e) {
			e.printStackTrace();
			message.what = 504;
		} catch (Exception e) {
			e.printStackTrace();
			message.what = 502;
			
		}
		message.setData(dataBundle);
		mHandler.sendMessage(message);
	}

	public void closeJob() {
		// State 2 stops startJob from launching this instance again.
		this.jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	public void startJob() {
		// Both failed-start branches only log; the caller gets no message.
		if (activity != null) {
			if (jobState == 2) {
				Log.e("LoginBI", "LoginBI have overed!");
			} else if (jobState == 1) {
				Log.e("LoginBI", "LoginBI is running!");
			} else {
				this.jobState = 1;
				Thread thread = new Thread(this);
				thread.start();
			}
		}

	}

	@Override
	public int getJobState() {
		return jobState;
	}
}
