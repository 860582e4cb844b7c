/*
 * Posts farmService_updatePassword with two password fields on a background thread and relays the
 * outcome to the caller's Handler. startJob checks the Activity and the inherited jobState, then
 * runs run() on a new Thread. run sends one Message: what 1 with the returned DATA map as JSON, 0
 * with ERRORMSG, or 500, 504 or 502 for a timeout, a refused connection or any other exception.
 * closeJob sets jobState to 2 and closes the HTTP client if one has been created.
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

public class ChangePasswordJob extends QHJob {
	HttpClientPart httpClientPart = null;
	String QTSPASSWORD1;
	String QTSPASSWORD2;

	Activity activity;
	Handler mHandler;

	public ChangePasswordJob(Activity activity, Handler mHandler,
			String QTSPASSWORD1, String QTSPASSWORD2) {
		this.activity = activity;
		this.mHandler = mHandler;
		this.QTSPASSWORD1 = QTSPASSWORD1;
		this.QTSPASSWORD2 = QTSPASSWORD2;
	}

	@Override
	public void run() {
		Map DATA = new HashMap();
		// Both values are sent as given; this job does not compare them.
		DATA.put("QTSPASSWORD1", QTSPASSWORD1);
		DATA.put("QTSPASSWORD2", QTSPASSWORD2);

		Message message = new Message();
		Bundle dataBundle = new Bundle();

		try {
			String questData = StringUtil.buildRequest("farmService_updatePassword", DATA,
					activity);

			String url = activity.getString(R.string.APP_SERVER_LOC);
			// The client is created only after the request string and URL are built. If either
			// step throws, httpClientPart is still null on a first run and closeJob skips close.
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
}
