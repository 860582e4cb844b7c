/*
 * Submits a new question. run adds the app's push token to the caller's askData map as
 * QTSMESSAGEID, posts a farmQuestionService_addQuestion request and sends the caller's Handler one
 * Message. Code 1 carries the new QTSFARMQUESTIONID and code 0 carries ERRORMSG. Codes 500, 504
 * and 502 cover a timeout, a connect failure and any other exception.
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
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Map;

public class QuickAskJob extends QHJob {
	Activity activity;
	Handler mHandler;
	HttpClientPart httpClientPart = null;
	Map askData = null;

	public QuickAskJob(Activity activity, Map askData, Handler mHandler) {
		this.activity = activity;
		this.askData = askData;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		String questData;
		Map response;
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		httpClientPart = new HttpClientPart();

		try {
			// 获取pushmsgid
			askData.put("QTSMESSAGEID", ((QHApp) activity.getApplication())
					.getPushToken());
			questData = StringUtil.buildRequest(
					"farmQuestionService_addQuestion", askData, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);
			response = httpClientPart.post(url, questData);

			// 解析应答消息
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map dataMap = (Map) response.get("DATA");

			if (RESULT == 1) {
				// 操作成功
				message.what = 1;
				// A missing DATA map or question id throws here and is reported as 502 instead of
				// 1.
				dataBundle.putString("QTSFARMQUESTIONID",
						dataMap.get("QTSFARMQUESTIONID").toString());

			} else {
				// 返回错误信息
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

	/**
	 * States 2 and 1 only log. run never resets jobState, so repeated startJob calls on the same
	 * object do not submit the question again.
	 */
	public void startJob() {
		if (activity != null)
			if (jobState == 2) {
				Log.e("QuickAskJob", "QuickAskJob have overed!");
			} else if (jobState == 1) {
				Log.e("QuickAskJob", "QuickAskJob is running!");
			} else {
				jobState = 1;
				Thread thread = new Thread(this);
				thread.start();
			}
	}

	/**
	 * Returns the inherited state: 1 from the start of a run onward, including after the request
	 * has finished, and 2 after closeJob.
	 */
	@Override
	public int getJobState() {
		return jobState;
	}
}
