/*
 * Fetches the image list of one type from the server on a background thread and reports it to a
 * Handler. run sends TYPE as the only parameter of the fetchImgList request, posts it to the
 * address from string resources and turns the response or an exception into one Message. startJob
 * and closeJob manage the inherited jobState and the connection.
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
 * 获取图片列表
 * 
 * 
 */
public class FetchImageListJob extends QHJob {

	// 用于网络连接
	HttpClientPart httpClientPart = null;

	// 当前所处Activity
	Activity activity;

	// 用于更新显示
	Handler mHandler;

	// DATA部分
	// 图片类型
	String TYPE = "";


	/**
	 * TYPE is sent exactly as passed, with no check here.
	 */
	public FetchImageListJob(Activity activity, Handler mHandler, String TYPE) {

		this.activity = activity;
		this.mHandler = mHandler;
		this.TYPE = TYPE; 

	}

	@Override
	public void run() {

		// 格式化DATA
		Map DATA = new HashMap<String, String>();

		DATA.put("TYPE", TYPE);

		// Message数据容器定义
		android.os.Message message = new android.os.Message();
		Bundle dataBundle = new Bundle();

		try {

			// 请求JSON生成
			String questData = StringUtil.buildRequest("cmsService_fetchImgList", DATA, activity);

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

			// Only a RESULT of 1 is success; the handler reads "DATA" as JSON on what=1 and
			// "ERRORMSG" on what=0.
			if (RESULT == 1) {

				message.what = 1;

				dataBundle.putString("DATA", StringUtil.mapToJson(dataMap));

			} else {

				message.what = 0;

				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
		} catch (SocketTimeoutException e) {
			// A timeout gives 500, a refused connection 504 and any other exception 502, each with
			// an empty bundle.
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
		// Without an activity nothing starts and the handler never gets a message.
		if (activity != null) {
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
