/*
 * Background job that asks the server for order counts with orderService_countOrder. It posts the
 * request and reports through the handler: what 1 with DATA as JSON, 0 with ERRORMSG, or 500, 504
 * or 502 for a timeout, a refused connection or another failure.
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
 * 任务类，获取待付款、待发货、待收货的订单数量
 */
public class GetOrderCountJob extends QHJob {

	Activity activity;
	Handler mHandler = null;

	public GetOrderCountJob(Activity ac, Handler mHandler) {
		this.activity = ac;
		this.mHandler = mHandler;
	}

	public void run() {
		Map DATA = new HashMap();
		DATA.put("ROLE", "FARM");

		Message message = new Message();
		Bundle dataBundle = new Bundle();

		try {
			String questData = StringUtil.buildRequest(
					"orderService_countOrder", DATA, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);
			// The HTTP client is a local variable, so nothing outside run can close it while the
			// request is in progress.
			Map response = new HttpClientPart().post(url, questData);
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
		message.setData(dataBundle);
		mHandler.sendMessage(message);

	}

	/**
	 * Starts run on a new thread only when the activity is set and jobState is neither 1 (running)
	 * nor 2 (finished). It sets 1 first, so a call made while the state is still 1 only logs.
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
