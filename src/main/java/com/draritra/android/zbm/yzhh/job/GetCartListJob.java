/*
 * Fetches the products already in the shopping cart from the fetchShopCar service on a worker
 * thread and hands them to a Handler as a JSON string. startJob starts run at most once, guarded
 * by the inherited jobState (1 running, 2 closed). run posts an empty request map to the
 * APP_SERVER_LOC address and sends a single Message. That Message carries DATA as JSON with what
 * 1, ERRORMSG with what 0, or no data with 500, 504 or 502 for a timeout, a connection failure or
 * any other exception.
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
 * 后台获取购物车单中已加入的商品列表。
 * 
 */
public class GetCartListJob extends QHJob {

	HttpClientPart httpClientPart = null;
	Activity activity;
	Handler mHandler;

	public GetCartListJob(Activity activity, Handler mHandler) {
		this.activity = activity;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		Map DATA = new HashMap();

		Message message = new Message();
		Bundle dataBundle = new Bundle();
		try {
			String questData = StringUtil.buildRequest("shopCarService_fetchShopCar", DATA, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC); // APP对后台交互地址
			// Created only after the request and URL are built, so a closeJob issued before this
			// point finds null and closes nothing.
			httpClientPart = new HttpClientPart();
			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));// 错误信息
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1); // 结果消息
			// A DATA value that is not a Map throws ClassCastException here, and the job reports
			// it as 502.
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
		mHandler.sendMessage(message);
	}

	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	public void startJob() {
		// Without an Activity the job never starts and no Message is ever sent.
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
