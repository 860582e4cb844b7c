/*
 * Asks the server to empty the shopping cart with a "shopCarService_cleanShopCar" request on a
 * worker thread and reports back through the caller's Handler. Unlike the phone jobs, it passes
 * the Activity to buildRequest and, on success, forwards the reply's DATA map as JSON. startJob,
 * closeJob and getJobState share the inherited jobState, which is 1 once started and 2 once
 * closed.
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

public class CleanCartJob extends QHJob {


	Activity activity;
	Handler mHandler;
	HttpClientPart httpClientPart = null;

	public CleanCartJob(Activity activity, Handler mHandler){
		this.activity = activity;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		Message message = new Message();
		Bundle dataBundle = new Bundle();

		httpClientPart = new HttpClientPart();
		try {
			// No parameters are added, so the request carries only the action name and whatever
			// buildRequest adds.
			Map DATA = new HashMap();
			String questData = StringUtil.buildRequest("shopCarService_cleanShopCar", DATA,activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);

			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"),-1);
			Map data = (Map)response.get("DATA");
			if (RESULT == 1) {

				message.what = 1;
				// DATA is converted to JSON before it goes into the bundle, so the handler reads a
				// String under "DATA" rather than a Map.
				dataBundle.putString("DATA",StringUtil.mapToJson(data));
			} else {

				message.what = 0;
				dataBundle.putString("ERRORMSG",ERRORMSG);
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
	 * Sets state 2 and closes the client if run has created it. A job closed before startJob never
	 * starts.
	 */
	public void closeJob() {
		jobState = 2 ;
		if(httpClientPart!=null){
			httpClientPart.close();
		}
	}

	public void startJob() {
		if (activity != null) {
			if (jobState == 2) {
				Log.e("LoginBI", "LoginBI have overed!");
			}else if(jobState == 1){
				Log.e("LoginBI", "LoginBI is running!");
			}else {
				jobState = 1 ;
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
