/*
 * Fetches the area list for one parent area id on a background thread and reports the outcome to a
 * Handler supplied by the caller. startJob checks the jobState inherited from QHJob, sets it to 1
 * and runs run() on a new Thread. run posts an areaService_fetchAreaList request, sets jobState to
 * 2 and sends one Message whose what code carries the result: 1 with the DATA map as JSON, 0 with
 * ERRORMSG, or 500, 504 or 502 for a timeout, a refused connection or any other exception.
 * closeJob marks the job as 2 and closes the HTTP client.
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

public class AreaFetchJob extends QHJob {
	HttpClientPart httpClientPart = null;
	String pid;
	int pos;
	private Activity activity;
	private Handler areaHandler;
	private String lastReceiveTime = "";

	public AreaFetchJob(Activity activity, String pid, int pos,
			Handler areaHandler) {
		this.pid = pid;
		this.pos = pos;
		this.activity = activity;
		this.areaHandler = areaHandler;
	}

	@Override
	public void run() {
		Map DATA = new HashMap();
		DATA.put("ROLE", "FARM");
		DATA.put("QTSAREAID", pid);

		String url = activity.getString(R.string.APP_SERVER_LOC);

		Message message = new Message();
		Bundle dataBundle = new Bundle();
		httpClientPart = new HttpClientPart();

		try {
			String questData = StringUtil.buildRequest("areaService_fetchAreaList", DATA, activity);
			// If post returns null, the response.get calls below throw a NullPointerException,
			// which the generic catch turns into code 502, so a message is still sent.
			Map response = httpClientPart.post(url, questData);

			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// Any RESULT other than 1 takes the error branch, including the -1 default.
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
		// Setting jobState to 2 before sending means a later startJob call on this instance only
		// logs and never starts a new thread.
		jobState = 2;
		message.setData(dataBundle);
		areaHandler.sendMessage(message);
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
}
