/*
 * Fetches one page of the VIP vet list on a background thread and hands the outcome to a Handler.
 * The constructor stores PAGE and SIZE as given. run sends them, with ROLE fixed to "FARM", in a
 * "vetVIPService_fetchVetVIPList" request built by StringUtil and posts it to APP_SERVER_LOC. It
 * maps the reply to message.what 1 (DATA as JSON), 0 (ERRORMSG), 500 (timeout), 504 (connect
 * failure) or 502 (any other exception). startJob, closeJob and the inherited jobState act as
 * one-shot start and stop controls.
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
 * 任务类，分页获取专属(VIP)兽医列表
 * 
 * PAGE 页数 SIZE 列表数
 * 
 */
public class GetExclusiveListJob extends QHJob {

	HttpClientPart httpClientPart = null;
	private Activity activity = null;
	private Handler mHandler = null;
	private String PAGE;
	private String SIZE;

	/**
	 * SIZE comes before PAGE here, so a call such as (act, "10", "2", h) asks for page 2 with 10
	 * rows.
	 */
	public GetExclusiveListJob(Activity activity, String SIZE, String PAGE,
			Handler mHandler) {
		this.activity = activity;
		this.SIZE = SIZE;
		this.PAGE = PAGE;
		this.mHandler = mHandler;
	}

	public void run() {
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		// Created before the try so that closeJob can close it as soon as run has begun.
		httpClientPart = new HttpClientPart();

		try {
			Map DATA = new HashMap();
			DATA.put("PAGE", PAGE);
			DATA.put("SIZE", SIZE);
			DATA.put("ROLE", "FARM");

			String questData = StringUtil.buildRequest(
					"vetVIPService_fetchVetVIPList", DATA, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);
			Map response = httpClientPart.post(url, questData);

			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// Any RESULT other than 1 is treated as failure, and the server's ERRORMSG is
			// forwarded.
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
		// Runs after every caught outcome, so the caller hears back once per run; only codes 1 and
		// 0 carry bundle data.
		message.setData(dataBundle);
		mHandler.sendMessage(message);
	}

	/**
	 * Sets state 2, which blocks startJob from then on, and closes the client if run has already
	 * made one.
	 */
	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}

	}

	/**
	 * Launches run on a new thread only while jobState is neither 1 nor 2; with a null activity
	 * nothing starts.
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

	public int getJobState() {
		return jobState;
	}

}
