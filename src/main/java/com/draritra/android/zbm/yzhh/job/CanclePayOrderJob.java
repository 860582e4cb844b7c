/*
 * Cancels a payment order for the farm role on a background thread by posting
 * orderService_cancelPayOrder with the order id, then tells the caller's Handler the outcome.
 * startJob checks the Activity and the inherited jobState before starting run() on a new Thread.
 * run sends one Message: what 1 with an empty bundle, 0 with the server's ERRORMSG, or 500, 504 or
 * 502 for a timeout, a refused connection or any other exception. closeJob sets jobState to 2 and
 * closes the HTTP client.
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

public class CanclePayOrderJob extends QHJob {
	HttpClientPart httpClientPart = null;
	Activity activity;
	String QTSORDERID;
	Handler mHandler;

	public CanclePayOrderJob(Activity activity, String QTSORDERID,
			Handler mHandler ) {
		this.activity = activity;
		this.QTSORDERID = QTSORDERID;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		httpClientPart = new HttpClientPart();

		try {
			Map DATA = new HashMap();
			DATA.put("QTSORDERID", QTSORDERID);
			DATA.put("ROLE", "FARM");

			String questData = StringUtil.buildRequest("orderService_cancelPayOrder",
					DATA, activity);

			// The URL lookup sits inside the try block, so a failure to read the resource is
			// reported as 502 rather than escaping the thread.
			String url = activity.getString(R.string.APP_SERVER_LOC);
			Map response = httpClientPart.post(url, questData);

			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map map = (Map) response.get("DATA");

			// Only a RESULT of 1 counts as cancelled, and the returned DATA map is not passed on.
			// Any other value, including the -1 default, reports 0 with ERRORMSG.
			if (RESULT == 1) {
				message.what = 1;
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
