/*
 * Loads the farm home page data from the server on a background thread and hands the result to a
 * Handler. startJob spawns a thread running run. run sends an empty parameter map as the
 * farmService_index request, posts it to the address in string resources and sends one Message.
 * closeJob marks the job finished and closes any open connection.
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
 * 农场首页信息
 * 
 * 
 */
public class FarmIndexJob extends QHJob {

	// 用于网络连接
	HttpClientPart httpClientPart = null;

	// 当前所处Activity
	Activity activity;

	// 用于更新显示
	Handler mHandler;

	public FarmIndexJob(Activity activity, Handler mHandler) {

		this.activity = activity;
		this.mHandler = mHandler;

	}

	@Override
	public void run() {

		// 格式化DATA
		Map DATA = new HashMap<String, String>();

		// Message数据容器定义
		android.os.Message message = new android.os.Message();
		Bundle dataBundle = new Bundle();

		try {

			// 请求JSON生成
			String questData = StringUtil.buildRequest("farmService_index",
					DATA, activity);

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

			// Only a RESULT of 1 is success and carries DATA as JSON; other values carry ERRORMSG
			// instead.
			if (RESULT == 1) {

				message.what = 1;

				dataBundle.putString("DATA", StringUtil.mapToJson(dataMap));

			} else {

				message.what = 0;

				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
		} catch (SocketTimeoutException e) {
			// Network failures map to 500 (timeout), 504 (refused connection) or 502 (any other
			// exception), each with an empty bundle.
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
		// State 2 keeps startJob from ever starting this instance again.
		this.jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	public void startJob() {
		if (activity != null) {
			// A second start while the job is running, or a start after closeJob, only logs
			// instead of starting another thread.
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
