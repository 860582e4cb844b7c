/*
 * Loads the specialty list for the FARM role off the UI thread and delivers the result to the
 * Handler given at construction. run builds a specialtyService_fetchSpecialtyList request, posts
 * it and sends one Message: what 1 with the DATA map as JSON, 0 with the server's ERRORMSG, or
 * 500, 504 or 502 for timeout, connection failure or any other exception. startJob starts a thread
 * only when jobState is neither 1 nor 2, so calls made while the job runs or after closeJob are
 * refused with a log line.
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
 * 读取特长列表
 */
public class GetSpecialJob extends QHJob {
	HttpClientPart httpClientPart = null;

	Activity activity;
	Handler mHandler;

	public GetSpecialJob(Activity activity, Handler mHandler) {
		super();
		this.activity = activity;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		Map DATA = new HashMap();
		DATA.put("ROLE", "FARM");

		Message message = new Message();
		Bundle dataBundle = new Bundle();

		try {
			String questData = StringUtil.buildRequest(
					"specialtyService_fetchSpecialtyList", DATA, activity);

			String url = activity.getString(R.string.APP_SERVER_LOC);
			// Created only after the request and URL are built; if either step throws, the field
			// stays null and closeJob skips the close.
			httpClientPart = new HttpClientPart();

			Map response = httpClientPart.post(url, questData);

			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"),
					-1);

			// The cast throws ClassCastException if DATA is not a Map, which the generic catch
			// reports as 502.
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

		message.setData(dataBundle);
		mHandler.sendMessage(message);
	}

	public void closeJob() {
		// 2: 任务已结束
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
}
