/*
 * Fetches one page of the follow list from the fetchFollowList service, with ROLE set to FARM, on
 * a worker thread and passes it to a Handler as JSON. startJob runs run once under the jobState
 * guard. run posts PAGE, SIZE and ROLE to the APP_SERVER_LOC address and ends by sending one
 * Message. Its what is 1 with DATA, 0 with ERRORMSG, or 500, 504 or 502 for a timeout, a lost
 * connection or another exception.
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
 * 我的关注
 */
public class GetConcernJob extends QHJob {

	HttpClientPart httpClientPart = null;
	private Activity activity;
	private Handler mHandler;
	private String PAGE;
	private String SIZE;
	private String QTSVETID;

	public GetConcernJob(Activity activity, String SIZE, String PAGE, Handler mHandler) {
		this.activity = activity;
		this.SIZE = SIZE;
		this.PAGE = PAGE;
		this.mHandler = mHandler;

	}

	@Override
	public void run() {
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		// Created before the try so that closeJob, called from the calling thread, can close an
		// in-flight post.
		httpClientPart = new HttpClientPart();
		try {
			Map DATA = new HashMap();
			// 这里添加DATA数据
			DATA.put("PAGE", PAGE);
			DATA.put("SIZE", SIZE);
			// ROLE is constant, so only PAGE and SIZE vary between requests from this job.
			DATA.put("ROLE", "FARM");
			Log.i("tianzhen", "DATA CODE" + DATA.toString());
			String questData = StringUtil.buildRequest("followService_fetchFollowList", DATA, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC); // APP对后台交互地址
			Map response = httpClientPart.post(url, questData);
			// A null response throws here and is reported as 502 rather than as a server error.
			Log.i("tianzhen", "response =  " + response.toString());
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));// 错误信息
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1); // 结果消息
			Map data = (Map) response.get("DATA");
			if (RESULT == 1) {// 成功
				message.what = 1;
				// DATA is flattened to a JSON string because the Bundle carries it as a String;
				// receivers must parse it back.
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
			if (jobState == 2) {
				Log.e("LoginBI", "LoginBI have overed!");
			} else if (jobState == 1) {
				Log.e("LoginBI", "LoginBI is running!");
			} else {
				// run does not reset jobState, so loading the next page requires a new
				// GetConcernJob.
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
