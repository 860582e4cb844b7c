/*
 * Submits the verification code with the new phone number as a "farmService_changePhone" request
 * on a worker thread and reports the outcome to the caller's Handler. startJob sets the inherited
 * jobState to 1 and starts a thread that runs run. run posts to the URL in the APP_SERVER_LOC
 * string resource and sends one Message whose what field encodes the result. closeJob sets state
 * 2, which blocks later starts, and closes the HTTP client.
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
 * 重置手机-验证 新手机号
 */
public class CheckNewPhoneJob extends QHJob {
	
	Activity activity;
	Handler mHandler;
	HttpClientPart httpClientPart = null;
	String QTSVERIFYCODEString;
	String phone;

	public CheckNewPhoneJob(Activity activity, String QTSVERIFYCODEString ,String phone, Handler mHandler){
		this.activity = activity;
		this.QTSVERIFYCODEString = QTSVERIFYCODEString;
		this.phone = phone;
		this.mHandler = mHandler;
	}
	
	@Override
	public void run() {
		
		Message message = new Message();
		Bundle dataBundle = new Bundle();

		httpClientPart = new HttpClientPart();
		try {
			
			//builder request with data
			Map DATA = new HashMap();
			DATA.put("QTSVERIFYCODE", QTSVERIFYCODEString);//验证码
			DATA.put("QTSPHONE", phone);//手机号
			String questData = StringUtil.buildRequest("farmService_changePhone", DATA);
			
			String url = activity.getString(R.string.APP_SERVER_LOC);

			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"),-1);
			Map map = (Map)response.get("DATA");
			
			// Only a RESULT that parses to 1 counts as success, giving what 1 and an empty bundle.
			// Any other value, such as -1, gives what 0 with the server's ERRORMSG under the same
			// key.
			if (RESULT == 1) {
				message.what = 1;
			} else {
				message.what = 0;
				dataBundle.putString("ERRORMSG",ERRORMSG);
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
		jobState = 2 ;
		if(httpClientPart!=null){
			httpClientPart.close();
		}
	}
	
	/**
	 * Nothing runs if activity is null. A fresh job is set to 1 before its thread starts, so a
	 * repeated call only logs, and state 2 from closeJob also only logs.
	 */
	public void startJob() {
		if (activity != null) {
			if (jobState == 2) {
				Log.e("LoginBI", "LoginBI have overed!");
			}else if(jobState == 1){
				Log.e("LoginBI", "LoginBI is running!");
			}else {
				jobState = 1 ;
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
