/*
 * Fetches the farm's notification list on a background thread and reports the outcome to a
 * Handler. Three constructors fill different subsets of QTNINFORMATIONTYPE, PAGE and SIZE. run
 * always sends all three, plus ROLE "FARM", in a "userInformationService_fetchInformationList"
 * request built by StringUtil and posts it to APP_SERVER_LOC. It maps the reply to message.what 1
 * (DATA as JSON), 0 (ERRORMSG), 500 (timeout), 504 (connect failure) or 502 (other exceptions).
 * The inherited jobState gates startJob, and closeJob closes the client created at the start of
 * run.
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
 * 消息通知任务类
 * 
 */
public class GetMessageJob extends QHJob {

	HttpClientPart httpClientPart = null;
	Activity activity;
	Handler mHandler = null;

	String QTNINFORMATIONTYPE;
	String PAGE;
	String SIZE;

	/**
	 * Leaves QTNINFORMATIONTYPE, PAGE and SIZE null; run still puts all three into the request map
	 * as null values.
	 */
	public GetMessageJob(Activity ac,Handler mHandler) {

		this.activity = ac;
	    this.mHandler = mHandler;
	}
	
	/**
	 * PAGE and SIZE become strings, for example 2 and 15 become "2" and "15".
	 */
	public GetMessageJob(Activity ac,String QTNINFORMATIONTYPE,int PAGE,int SIZE,Handler mHandler) {

		this.activity = ac;
		this.QTNINFORMATIONTYPE = QTNINFORMATIONTYPE;
		this.mHandler = mHandler;
		this.PAGE = PAGE +"";
		this.SIZE = SIZE +"";
	}

	/**
	 * PAGE and SIZE stay null here and are sent as null entries.
	 */
	public GetMessageJob(Activity ac,String QTNINFORMATIONTYPE,Handler mHandler) {

		this.activity = ac;
		this.QTNINFORMATIONTYPE = QTNINFORMATIONTYPE;
		this.mHandler = mHandler;
	}
	public void run() {
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		// Created before the try so that closeJob can close it as soon as run starts.
		httpClientPart = new HttpClientPart();

		try {
			Log.i("yhl", "get infomations");

			Map DATA = new HashMap();
			DATA.put("QTNINFORMATIONTYPE", QTNINFORMATIONTYPE);
			DATA.put("ROLE","FARM");
			DATA.put("PAGE", PAGE);
			DATA.put("SIZE", SIZE);
			String questData = StringUtil.buildRequest(
					"userInformationService_fetchInformationList", DATA,
					activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);
			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// Only RESULT 1 is success; anything else forwards ERRORMSG with code 0.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map aip = (Map) response.get("DATA");
			if (RESULT == 1) {
				message.what = 1;
				dataBundle.putString("DATA", StringUtil.mapToJson(aip));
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
		message.setData(dataBundle);// 写入数据
		mHandler.sendMessage(message);
	}
  
	/**
	 * Sets state 2 so that startJob no longer launches. run does not check it, so a pending
	 * request still sends its message.
	 */
	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	/**
	 * Only when jobState is neither 1 nor 2 does it set 1 and start run on a new thread. run never
	 * resets the state.
	 */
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

	/**
	 * Returns the inherited field, which is 1 once started and 2 after closeJob.
	 */
	@Override
	public int getJobState() {
		return jobState;
	}
}
