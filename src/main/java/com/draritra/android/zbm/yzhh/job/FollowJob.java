/*
 * Asks the server to follow a vet by id on a background thread and reports the outcome to a
 * Handler. startJob spawns a thread that runs run. run creates the HTTP part, posts QTSVETID as
 * the addFollow request and sends one Message. closeJob marks the job finished and closes that
 * connection.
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
 * 关注兽医
 * 
 * 
 */
public class FollowJob extends QHJob {

	// netWork
	private HttpClientPart httpClientPart = null;

	// Activity
	private Activity activity;

	private String QTSVETID;

	private Handler mHandler;

	public FollowJob(Activity activity, String QTSVETID, Handler mHandler) {
		this.activity = activity;
		this.QTSVETID = QTSVETID;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {

		Message message = new Message();
		Bundle dataBundle = new Bundle();
		httpClientPart = new HttpClientPart();

		try {
			Map DATA = new HashMap<String, String>();

			DATA.put("QTSVETID", QTSVETID);

			String questData = StringUtil.buildRequest("followService_addFollow", DATA, activity);

			// 从 资源文件 取出 数据请求地址
			String url = activity.getString(R.string.APP_SERVER_LOC);

			// 发送请求
			Map response = httpClientPart.post(url, questData);
			Log.i("devuser", "response =  " + response.toString());
			// 解析结果
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);

			Map map = (Map) response.get("DATA");

			// Success sends what=1 with an empty bundle, so the handler learns only that the
			// follow succeeded; failure adds ERRORMSG.
			if (RESULT == 1) {
				message.what = 1;

			} else {
				message.what = 0;

				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
		} catch (SocketTimeoutException e) {
			// Timeouts map to 500, refused connections to 504 and any other exception to 502.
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
			if (jobState == 2) {
				// Once closed or running, the job cannot be restarted; a new instance is needed to
				// follow again.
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
		// In this class only startJob (setting it to 1) and closeJob (setting it to 2) change the
		// value.
		return this.jobState;
	}
}
