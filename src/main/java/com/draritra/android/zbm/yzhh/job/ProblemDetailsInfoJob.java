/*
 * Fetches one question's details. run posts a farmQuestionService_getQuestion request with
 * ROLE=FARM and the question id to the app server, then sends the caller's Handler one Message.
 * HAVE_REPLAYED (1) carries the DATA map as JSON when RESULT is 1, and NO_REPLAY (0) carries
 * ERRORMSG otherwise. Codes 500, 504 and 502 report a timeout, a connect failure or any other
 * exception, each with an empty bundle.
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
 * 获取问题详情的业务类
 */
public class ProblemDetailsInfoJob extends QHJob {
	public static final int HAVE_REPLAYED = 1;
	public static final int NO_REPLAY = 0;
	Activity activity;
	Handler mHandler;
	HttpClientPart httpClientPart = null;
	String QTSFARMQUESTIONID;

	public ProblemDetailsInfoJob(Activity activity , Handler mHandler,String QTSFARMQUESTIONID) {
		this.activity = activity;
		this.mHandler = mHandler;
		this.QTSFARMQUESTIONID = QTSFARMQUESTIONID;
	}

	@Override
	public void run() {
		Map DATA = new HashMap();
		DATA.put("ROLE", "FARM");
		DATA.put("QTSFARMQUESTIONID", QTSFARMQUESTIONID);
		String questData;
		// This line is outside the try, so a failure here produces no message at all.
		String url = activity.getString(R.string.APP_SERVER_LOC);
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		Map response;
		// The client is created before the request starts, so a closeJob call made while post is
		// running reaches this client.
		httpClientPart = new HttpClientPart();
		try {
			questData = StringUtil.buildRequest("farmQuestionService_getQuestion",DATA);
			response = httpClientPart.post(url, questData);
			// 解析应答消息
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map dataMap = (Map) response.get("DATA");
			// HAVE_REPLAYED and NO_REPLAY carry only whether the request succeeded (RESULT 1 or
			// not), the same 1/0 meaning as the other jobs.
			if (RESULT == 1) {
				// 操作成功
				message.what = HAVE_REPLAYED;
				dataBundle.putString("DATA", StringUtil.mapToJson(dataMap));
			} else {
				// 返回错误信息
				message.what = NO_REPLAY;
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
	 * States 2 and 1 only log, and any other state starts one thread. run does not reset the
	 * state, so the same object does not fetch twice.
	 */
	public void startJob() {
		if (activity != null)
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
