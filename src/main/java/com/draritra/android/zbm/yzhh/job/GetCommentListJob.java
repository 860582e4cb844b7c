/*
 * Fetches one page of comments for a given QTSVETID from the fetchCommentList service on a worker
 * thread and returns them to a Handler. The constructor stores the id and paging strings, and
 * startJob starts run once, gated by jobState. run posts PAGE, SIZE and QTSVETID to the
 * APP_SERVER_LOC address and sends one Message: what 1 with DATA as JSON, 0 with ERRORMSG, or 500,
 * 504 or 502 for a timeout, a connection failure or another exception. closeJob sets jobState to 2
 * and closes the client if run has created it.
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
 * 菜农问答
 */
public class GetCommentListJob extends QHJob {

	private Activity activity;
	private Handler mHandler;
	HttpClientPart httpClientPart = null;
	private String QTSFARMQUESTIONID;
	private String QTSVETID;
	/**
	 * PAGE and SIZE are kept as strings and sent as given; nothing here checks that they are
	 * numeric.
	 */
	private String SIZE;
	private String PAGE;

	public GetCommentListJob(Activity activity, String QTSVETID, String QTSFARMQUESTIONID,
			String SIZE, String PAGE, Handler mHandler) {
		this.QTSVETID = QTSVETID;
		this.QTSFARMQUESTIONID = QTSFARMQUESTIONID;
		this.activity = activity;
		this.SIZE = SIZE;
		this.PAGE = PAGE;
		this.mHandler = mHandler;

	}

	@Override
	public void run() {
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		// Created before the try so that closeJob can close a request that is still in flight.
		httpClientPart = new HttpClientPart();
		try {
			Map DATA = new HashMap();
			// 这里添加DATA数据
			DATA.put("PAGE", PAGE);
			DATA.put("SIZE", SIZE);
			DATA.put("QTSVETID", QTSVETID);
			Log.i("tianzhen", "DATA CODE" + DATA.toString());
			String questData = StringUtil.buildRequest("farmQuestionService_fetchCommentList", DATA, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC); // APP对后台交互地址
			Map response = httpClientPart.post(url, questData);
			Log.i("tianzhen", "response =  " + response.toString());
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));// 错误信息
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1); // 结果消息
			// A DATA value that is not a Map throws ClassCastException and is reported as 502.
			Map data = (Map) response.get("DATA");
			if (RESULT == 1) {// 成功
				message.what = 1;
				dataBundle.putString("DATA", StringUtil.mapToJson(data));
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
		// Reached on every path, so each started job delivers exactly one Message to the handler.
		mHandler.sendMessage(message);
	}

	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	public void startJob() {
		if (activity != null) {
			// A closed job (state 2) is never restarted; fetching another page needs a new
			// instance.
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
