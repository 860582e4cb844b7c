/*
 * Submits a rating and comment for a farm question on a background thread and reports the outcome
 * to a Handler. The constructor turns both scores into whole numbers. run packs them with the
 * question id and comment into the commentQuestion request, posts it to the server address from
 * string resources and sends one Message. startJob and closeJob drive the inherited jobState.
 */
package com.draritra.android.zbm.yzhh.job;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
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
 * 评价问题
 * 
 * 
 */
public class EvaluateJob extends QHJob {

	// 用于网络连接
	HttpClientPart httpClientPart = null;

	// 当前所处Activity
	Activity activity;

	// 用于更新显示
	Handler mHandler;

	// DATA部分
	String QTSFARMQUESTIONID;

	String QTNSERVICE;

	String QTNPROFESSIONAL;

	String QTSCOMMENTCONTENT;

	public EvaluateJob(Activity activity, Handler mHandler,
			String QTSFARMQUESTIONID, String QTNSERVICE,
			String QTNPROFESSIONAL, String QTSCOMMENTCONTENT) {

		this.activity = activity;
		this.mHandler = mHandler;

		this.QTSFARMQUESTIONID = QTSFARMQUESTIONID;
		// Scores arrive as float text and are truncated: "4.5" parses to 4.5f, casts to 4 and is
		// stored as "4". A null or non-numeric score throws here, in the caller's thread, before
		// the job exists.
		this.QTNSERVICE = String.valueOf((int) Float.parseFloat(QTNSERVICE));
		this.QTNPROFESSIONAL = String.valueOf((int) Float
				.parseFloat(QTNPROFESSIONAL));
		this.QTSCOMMENTCONTENT = QTSCOMMENTCONTENT;

	}

	@Override
	public void run() {

		// 格式化DATA
		Map DATA = new HashMap<String, String>();

		DATA.put("QTSFARMQUESTIONID", QTSFARMQUESTIONID);
		DATA.put("QTNSERVICE", QTNSERVICE);
		DATA.put("QTNPROFESSIONAL", QTNPROFESSIONAL);
		DATA.put("QTSCOMMENTCONTENT", QTSCOMMENTCONTENT);

		// Message数据容器定义
		android.os.Message message = new android.os.Message();
		Bundle dataBundle = new Bundle();

		try {

			// 请求JSON生成
			String questData = StringUtil.buildRequest(
					"farmQuestionService_commentQuestion", DATA, activity);

			// 从资源文件取出url
			String url = activity.getString(R.string.APP_SERVER_LOC);

			// 连接对象创建，连接
			httpClientPart = new HttpClientPart();

			// 请求并将结果转为Map
			Map response = httpClientPart.post(url, questData);

			// 解析结果
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));

			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);

			Map dataMap = (Map) response.get("DATA");

			// Only a RESULT of 1 is success; the handler must read "DATA" on what=1 and "ERRORMSG"
			// on what=0, because the other key is absent.
			if (RESULT == 1) {

				message.what = 1;

				dataBundle.putString("DATA", StringUtil.mapToJson(dataMap));

			} else {

				message.what = 0;

				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
		} catch (SocketTimeoutException e) {
			// Exceptions are turned into codes so the handler is still notified: 500 for a
			// timeout, 504 for a refused connection and 502 otherwise, with no data in the bundle.
			e.printStackTrace();

			message.what = 500;
		} catch (ConnectException e) {
			e.printStackTrace();

			message.what = 504;
		} catch (Exception e) {
			e.printStackTrace();

			message.what = 502;
		}

		// 返回值传递
		message.setData(dataBundle);

		// 向父容器画面的Handler，更新UI
		mHandler.sendMessage(message);
	}

	/***
	 * 强制结束连接
	 */
	public void closeJob() {
		this.jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	public void startJob() {
		if (activity != null) {
			// Only an unstarted job with an activity gets a thread; a second call while it is
			// running, or any call after closeJob, only logs.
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
}
