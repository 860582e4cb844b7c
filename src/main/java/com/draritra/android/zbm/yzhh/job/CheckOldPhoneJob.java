/*
 * Sends the given verification code alone, with no phone number, as a
 * "farmService_checkChangePhoneCode" request on a worker thread and posts the result to the
 * caller's Handler. The flow matches the other jobs here. startJob moves jobState to 1 and
 * launches run, run posts to APP_SERVER_LOC and reports one Message, and closeJob sets 2 and
 * closes the client.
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
 * 重置手机-验证老手机号
 */
public class CheckOldPhoneJob extends QHJob {
	
	Activity activity;
	Handler mHandler;
	HttpClientPart httpClientPart = null;
	String QTSVERIFYCODEString;

	public CheckOldPhoneJob(Activity activity, String QTSVERIFYCODEString , Handler mHandler){
		this.activity = activity;
		this.QTSVERIFYCODEString = QTSVERIFYCODEString;
		this.mHandler = mHandler;
	}
	
	@Override
	public void run() {
		// The Message is filled on each path below and sent once at the end, so the Handler gets a
		// reply for every failure the catches handle.
		Message message = new Message();
		Bundle dataBundle = new Bundle();

		httpClientPart = new HttpClientPart();
		try {
			
			//builder request with data
			Map DATA = new HashMap();
			DATA.put("QTSVERIFYCODE", QTSVERIFYCODEString);//验证码
			String questData = StringUtil.buildRequest("farmService_checkChangePhoneCode", DATA);
			
			String url = activity.getString(R.string.APP_SERVER_LOC);

			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"),-1);
			Map map = (Map)response.get("DATA");
			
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
