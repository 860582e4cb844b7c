/*
 * Fetches one page of the vet ranking list off the UI thread and reports the outcome to a Handler
 * as a single Message. startJob checks the inherited jobState and starts a thread that calls run.
 * run posts PAGE and SIZE to the server address read from string resources. closeJob marks the
 * state finished and closes the HTTP connection if run has created it.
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
 * 获取医生推介列表
 * 
 * 
 */
public class DrRecommendJob extends QHJob {

	// netWork
	HttpClientPart httpClientPart = null;

	// Activity
	private Activity activity;

	private Handler mHandler;

	private String SIZE;
	private String PAGE;

	public DrRecommendJob(Activity activity, String SIZE, String PAGE,
			Handler mHandler) {
		this.activity = activity;
		this.SIZE = SIZE;
		this.PAGE = PAGE;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {

		Message message = new Message();
		Bundle dataBundle = new Bundle();
		httpClientPart = new HttpClientPart();

		try {
			Map DATA = new HashMap<String, String>();

			DATA.put("PAGE", PAGE);
			DATA.put("SIZE", SIZE);
			Log.i("devuser", "DATA CODE" + DATA.toString());
			String questData = StringUtil.buildRequest(
					"vetService_fetchVetRankList", DATA, activity);

			// 从 资源文件 取出 数据请求地址
			String url = activity.getString(R.string.APP_SERVER_LOC);

			// 发送请求
			Map response = httpClientPart.post(url, questData);

			Log.i("devuser", "response =  " + response.toString());
			
			// 解析结果
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map dataMap = (Map) response.get("DATA");

			// Only a RESULT of 1 counts as success, and it carries the DATA map as JSON; any other
			// value sends what=0 with ERRORMSG.
			if (RESULT == 1) {
				message.what = 1;

				dataBundle.putString("DATA", StringUtil.mapToJson(dataMap));
			} else {
				message.what = 0;

				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
		} catch (SocketTimeoutException e) {
			// Exceptions become status codes with an empty bundle, so the handler still hears
			// back: 500 for a timeout, 504 for a refused connection and 502 for anything else.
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
		this.jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	public void startJob() {
		if (activity != null) {
			// The job runs at most once per instance: a running (1) or closed (2) job only logs,
			// and a null activity starts nothing and sends no message.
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

	/**
	 * 工作状态
	 * 
	 * @return int jobState 0-未开始，1-正在进行，2-完成
	 */
	public int getJobState() {
		return this.jobState;
	}
}
