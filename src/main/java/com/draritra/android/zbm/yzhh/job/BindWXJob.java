/*
 * Binds a WeChat or QQ account through farmService_bind on a background thread and reports only
 * success or failure to the caller's Handler. The four-argument constructor defaults the bind type
 * to WECHAT. startJob moves jobState to 1 and starts a Thread on run(). run chooses the id key
 * from bindType, sends the request and posts one Message: what 1 with an empty bundle, 0 with
 * ERRORMSG, or 500, 504 or 502 for a timeout, a refused connection or any other exception.
 * closeJob sets jobState to 2 and closes the client.
 */
package com.draritra.android.zbm.yzhh.job;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class BindWXJob extends QHJob {
	HttpClientPart httpClientPart = null;
	public static final String BIND_TYPE_WECHAT = "WECHAT";
	public static final String BIND_TYPE_QQ = "QQ";

	Activity activity;
	String QTSPASSWORDString;
	String CODEString;
	String bindType = BIND_TYPE_WECHAT;
	Handler mHandler;

	public BindWXJob(Activity activity, String QTSPASSWORDString,
			String CODEString, Handler mHandler, String bindType) {
		this.activity = activity;
		this.CODEString = CODEString;
		this.QTSPASSWORDString = QTSPASSWORDString;
		this.mHandler = mHandler;
		this.bindType = bindType;
	}

	public BindWXJob(Activity activity, String QTSPASSWORDString,
			String CODEString, Handler mHandler) {
		this(activity, QTSPASSWORDString, CODEString, mHandler, BIND_TYPE_WECHAT);
	}

	@Override
	public void run() {
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		httpClientPart = new HttpClientPart();

		try {
			Map DATA = new HashMap();

			DATA.put("BINDTYPE", bindType);

			// CODEString goes under QTSWECHATID or QTSQQID depending on the bind type, and any
			// other type sends no id at all. A null bindType throws here and is reported as 502.
			if (bindType.equals(BIND_TYPE_WECHAT)) {
				DATA.put("QTSWECHATID", CODEString);
			}
			else if (bindType.equals(BIND_TYPE_QQ)) {
				DATA.put("QTSQQID", CODEString);				
			}
			DATA.put("QTSPASSWORD", QTSPASSWORDString);

			String questData = StringUtil.buildRequest("farmService_bind", DATA,
					activity);

			String url = activity.getString(R.string.APP_SERVER_LOC);
			Map response = httpClientPart.post(url, questData);

			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map map = (Map) response.get("DATA");

			// On success the bundle stays empty, so the handler learns nothing beyond what == 1.
			if (RESULT == 1) {
				message.what = 1;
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
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	public void startJob() {
		// Calls while jobState is 1 or 2 only log, so this instance never starts a second thread
		// while running or after closeJob.
		if (activity != null) {
			if (jobState == 2) {
				Log.e("LoginBI", "LoginBI have overed!");
			} else if (jobState == 1) {
				Log.e("LoginBI", "LoginBI is running!");
			} else {
				jobState = 1;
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
