/*
 * Fetches one page of the farm user's orders for a status tab on a background thread and posts the
 * outcome to the caller's Handler. The constructor turns PAGE and SIZE into strings, so page 2 of
 * 10 is sent as "2" and "10". run() adds ROLE and STATUS, sends orderService_fetchOrderList
 * through StringUtil.buildRequest and HttpClientPart, and reports what 1 with DATA as JSON or 0
 * with ERRORMSG. It reports 500, 504 or 502 on a timeout, a refused connection or any other error.
 * startJob runs this once per instance, guarded by the inherited jobState.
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
 * 任务类，获取订单列表
 * 
 * STATUS 订单页签("0"全部 "1"待付款 "2"待发货 "3"待收货) PAGE 页数 SIZE 列表数
 */
public class GetOrderListJob extends QHJob {

	HttpClientPart httpClientPart = null;
	Activity activity;
	Handler mHandler = null;

	String STATUS;
	String PAGE;
	String SIZE;

	public GetOrderListJob(Activity ac, Handler mHandler, String STATUS,
			int PAGE, int SIZE) {
		this.activity = ac;
		this.mHandler = mHandler;
		this.STATUS = STATUS;
		this.PAGE = PAGE + "";
		this.SIZE = SIZE + "";
	}

	public void run() {
		Map DATA = new HashMap();
		DATA.put("ROLE", "FARM");
		DATA.put("STATUS", STATUS);
		DATA.put("PAGE", PAGE);
		DATA.put("SIZE", SIZE);

		Message message = new Message();
		Bundle dataBundle = new Bundle();

		try {
			String questData = StringUtil.buildRequest(
					"orderService_fetchOrderList", DATA, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);
			httpClientPart = new HttpClientPart();
			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map aip = (Map) response.get("DATA");
			if (RESULT == 1) {
				message.what = 1;
				dataBundle.putString("DATA", StringUtil.mapToJson(aip));
			} else {
				message.what = 0;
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
		// The Bundle is attached on every path. After 500, 504 or 502 it is empty, so a receiver
		// must check what before reading DATA or ERRORMSG.
		message.setData(dataBundle);
		mHandler.sendMessage(message);

	}

	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null)
			httpClientPart.close();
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
