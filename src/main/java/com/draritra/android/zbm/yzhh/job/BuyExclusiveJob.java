/*
 * Posts a vetVIPService_addVetVIP request on a background thread, built from a vet id, buy time,
 * price and total that are all passed in as strings. startJob requires a non-null Activity and a
 * jobState other than 1 or 2, then starts run() on a new Thread. run builds and posts the request,
 * logs the raw response, and sends one Message to the caller's Handler: what 1 with the returned
 * DATA map as JSON, 0 with ERRORMSG, or 500, 504 or 502 for a timeout, a refused connection or any
 * other exception. closeJob sets jobState to 2 and closes the client.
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

public class BuyExclusiveJob extends QHJob {
	private HttpClientPart httpClientPart = null;
	private Activity activity;
	private Handler mHandler;

	private String QTSVETID;
	private String QTNBUYTIME;
	private String QTNPRICE;
	private String QTNTOTAL;

	public BuyExclusiveJob(Activity activity, String QTSVETID,
			String QTNBUYTIME, String QTNPRICE, String QTNTOTAL,
			Handler mHandler) {
		this.activity = activity;
		this.QTSVETID = QTSVETID;
		this.QTNBUYTIME = QTNBUYTIME;
		this.QTNPRICE = QTNPRICE;
		this.QTNTOTAL = QTNTOTAL;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		httpClientPart = new HttpClientPart();

		try {
			// The four values are sent unchanged; nothing here parses or checks them.
			Map DATA = new HashMap();
			DATA.put("QTSVETID", QTSVETID);
			DATA.put("QTNBUYTIME", QTNBUYTIME);
			DATA.put("QTNPRICE", QTNPRICE);
			DATA.put("QTNTOTAL", QTNTOTAL);

			String questData = StringUtil.buildRequest("vetVIPService_addVetVIP",
					DATA, activity);

			String url = activity.getString(R.string.APP_SERVER_LOC);
			Map response = httpClientPart.post(url, questData);

			// The log line calls toString on the response first, so a null response fails here and
			// is reported as 502.
			Log.i("devuser", "response =  " + response.toString());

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

	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	/**
	 * Calls while jobState is 1 or 2 only log, so this instance does not start a second thread
	 * while running or after closeJob.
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

	@Override
	public int getJobState() {
		return jobState;
	}
}
