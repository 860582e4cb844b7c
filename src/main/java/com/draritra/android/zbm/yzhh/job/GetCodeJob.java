/*
 * Asks the sendVerifyCode service to send a verification code to a phone number, on a background
 * thread, and reports the result to a Handler. startJob launches run once under the inherited
 * jobState guard. run posts a map holding only QTSPHONE to the APP_SERVER_LOC address and always
 * sends one Message: what 1 on success, 0 with ERRORMSG, or 500, 504 or 502 for a timeout, a
 * connection failure or any other exception. Only the outcome is passed on; no response data
 * reaches the Handler.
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
 * 获取验证码
 * 
 */
public class GetCodeJob extends QHJob {

	HttpClientPart httpClientPart = null;
	Activity activity;
	Handler mHandler;
	String QTSPHONEString;

	public GetCodeJob(Activity activity, String QTSPHONEString, Handler mHandler) {
		this.activity = activity;
		this.QTSPHONEString = QTSPHONEString;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		// Built before the try so that closeJob can close it while the post is in progress.
		httpClientPart = new HttpClientPart(); 
		try {
			Map DATA = new HashMap();
			// 这里添加DATA数据
			DATA.put("QTSPHONE", QTSPHONEString);
			Log.i("tianzhen", "DATA + " + DATA);
			String questData = StringUtil.buildRequest("farmService_sendVerifyCode", DATA, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC); // APP对后台交互地址
			Map response = httpClientPart.post(url, questData);
			// A null response throws here, before RESULT is read, and ends up as what 502.
			Log.i("tianzhen", "response =  " + response.toString());
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));// 错误信息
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
		message.setData(dataBundle);
		// The Message is queued to the Handler's own thread; run itself never touches the
		// Activity's views.
		mHandler.sendMessage(message);
	}

	public void closeJob() {
		// Marking 2 before closing makes any later startJob log and return instead of starting a
		// thread.
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	public void startJob() {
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
