/*
 * Fetches one distributor product's details from the getDtbProduct service on a worker thread and
 * delivers them to a Handler. The constructor takes the product id and the distributor id, and
 * startJob runs run once under the jobState guard. run puts both ids in the request map, posts it
 * to the APP_SERVER_LOC address and sends one Message: what 1 with DATA as JSON, 0 with ERRORMSG,
 * or 500, 504 or 502 for a timeout, a connection failure or another exception.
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
 * 后台获取经销商的商品详细信息。
 * 
 */
public class GetDTBGoodsDetailsJob extends QHJob {

	HttpClientPart httpClientPart = null;
	String QTSPRODUCTID; // 商品ID
	String QTSDISTRIBUTORID;// 经销商id
	Activity activity;
	Handler mHandler;

	public GetDTBGoodsDetailsJob(Activity activity, String QTSPRODUCTID, String QTSDISTRIBUTORID, Handler mHandler) {
		this.activity = activity;
		this.mHandler = mHandler;
		this.QTSPRODUCTID = QTSPRODUCTID;
		this.QTSDISTRIBUTORID = QTSDISTRIBUTORID;
	}

	@Override
	public void run() {
		// The map is filled outside the try, but HashMap.put throws no checked exception, so every
		// network or parsing failure still reaches the catches below.
		Map DATA = new HashMap();
		// 这里添加DATA数据
		DATA.put("QTSPRODUCTID", QTSPRODUCTID);
		DATA.put("QTSDISTRIBUTORID", QTSDISTRIBUTORID);

		Message message = new Message();
		Bundle dataBundle = new Bundle();
		try {
			String questData = StringUtil.buildRequest("productService_getDtbProduct", DATA, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC); // APP对后台交互地址
			// Created only after the request is built, so a closeJob issued before this line finds
			// null and closes nothing.
			httpClientPart = new HttpClientPart();
			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));// 错误信息
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1); // 结果消息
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
		// Exactly one Message is sent per run; its bundle is empty when what is 500, 504 or 502.
		mHandler.sendMessage(message);
	}

	public void closeJob() {
		// Setting 2 first means that a startJob issued after closing logs and never starts a
		// thread, even if run had not begun.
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
