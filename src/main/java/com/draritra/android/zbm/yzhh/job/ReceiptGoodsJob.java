/*
 * Sends an order-receipt request for one order id to the app server on a background thread and
 * reports the outcome to the caller's Handler. startJob moves the job to state 1 and starts a
 * thread running run, which builds the request, posts it and sends one Message: what 1 with the
 * DATA map as JSON, 0 with ERRORMSG, or 500, 504 or 502 for a timeout, a refused connection or any
 * other failure. closeJob marks the job ended and closes the HTTP client.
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
 * 接收商品
 */
public class ReceiptGoodsJob extends QHJob {

	/**
	 * http操作对象
	 */
	HttpClientPart httpClientPart = null;

	/**
	 * 消息接收对象
	 */
	Handler mHandler;

	/**
	 * 活动对象
	 */
	Activity activity;

	String QTSORDERID;

	/**
	 * The Handler receives the result, and QTSORDERID is the only value sent in the request body.
	 */
	public ReceiptGoodsJob(Activity activity, Handler mHandler, String QTSORDERID) {
		this.activity = activity;
		this.mHandler = mHandler;
		this.QTSORDERID = QTSORDERID;
	}

	@Override
	public void run() {
		
		Map DATA = new HashMap();
		DATA.put("QTSORDERID", QTSORDERID);
		
		//拼装结果
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		String ERRORMSG="";
		try {

			// 用法:服务名,数据报文,活动对象
			String questData = StringUtil.buildRequest("orderService_receipt",
					DATA, activity);
			
			// 服务器地址
			String url = activity.getString(R.string.APP_SERVER_LOC);

			// 连接并访问
			httpClientPart = new HttpClientPart();
			Map response = httpClientPart.post(url, questData);

			// 错误分析
			ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// A missing or non-numeric RESULT becomes -1, so it takes the error branch like any
			// value other than 1.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map aip=(Map)response.get("DATA");
			
			if (RESULT == 1) {//服务器返回成功
				
				//处理数据
				message.what = 1;
				dataBundle.putString("DATA", StringUtil.mapToJson(aip));
			} else {//服务器返回错误
				message.what = 0;
				dataBundle.putString("ERRORMSG", ERRORMSG);
			}

		}catch (SocketTimeoutException e) {
			e.printStackTrace();
			message.what = 500;
		}catch (ConnectException e) {
			e.printStackTrace();
			message.what = 504;
		} catch (Exception e) {
			e.printStackTrace();
			message.what = 502;
		}

		// 消息传递
		message.setData(dataBundle);
		mHandler.sendMessage(message);

	}

	/**
	 * The client exists only once run has created it, so calling this before that point just sets
	 * the state to 2.
	 */
	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	/**
	 * Nothing happens without an activity; run never resets jobState, so after one run a second
	 * call only logs that the job is running, and after closeJob only that it is over.
	 */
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
