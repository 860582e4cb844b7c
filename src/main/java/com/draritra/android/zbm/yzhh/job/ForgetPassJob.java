/*
 * Sends a phone number and a new password to the forgetPassword service on a background thread,
 * then reports the outcome to a Handler. startJob moves the jobState inherited from QHJob to 1 and
 * runs run on a new thread. run builds the request map, posts it to the address in the
 * APP_SERVER_LOC string resource and ends by sending exactly one Message. Its what is 1 on
 * success, 0 with ERRORMSG when the server refuses, or 500, 504 or 502 after an exception.
 * closeJob sets jobState to 2 and closes any client that run has already created.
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

/**
 * 忘记密码
 * 
 */
public class ForgetPassJob extends QHJob {

	HttpClientPart httpClientPart = null;
	Activity activity;
	Handler mHandler;
	String PHONE;
	String NEWPASS;

	public ForgetPassJob(Activity activity, String PHONE, String NEWPASS, Handler mHandler) {
		this.activity = activity;
		this.NEWPASS = NEWPASS;
		this.PHONE = PHONE;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		// Created before the try so that closeJob, called from another thread, can close the
		// connection as soon as run has begun.
		httpClientPart = new HttpClientPart(); 
		try {
			Map DATA = new HashMap();
			// 这里添加DATA数据
			DATA.put("QTSPHONE", PHONE);
			DATA.put("QTSPASSWORD", NEWPASS);
			// Uses the buildRequest overload that takes no Activity.
			String questData = StringUtil.buildRequest("farmService_forgetPassword", DATA);
			String url = activity.getString(R.string.APP_SERVER_LOC); // APP对后台交互地址
			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));// 错误信息
			// Any RESULT other than 1, including the -1 fallback for a missing value, takes the
			// failure branch.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1); // 结果消息
			Map map = (Map) response.get("DATA");
			if (RESULT == 1) {// 成功
				message.what = 1;
			} else {
				message.what = 0;
				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
		} catch (SocketTimeoutException e) {// 连接超时
			e.printStackTrace();
			message.what = 500;
		} catch (ConnectException e) {// 连接错误，网络断开
			e.printStackTrace();
			message.what = 504;
		} catch (Exception e) {// 其他异常
			e.printStackTrace();
			message.what = 502;
		}
		// The bundle is attached on every path, but after an exception it is empty, so ERRORMSG is
		// only present when what is 0.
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
		if (activity != null) {
			// run never changes jobState, so a started job stays at 1 and this instance cannot be
			// run a second time.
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
