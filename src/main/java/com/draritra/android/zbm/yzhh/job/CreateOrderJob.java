/*
 * Places an order by posting the caller's map as an "orderService_shopSaveOrder" request from a
 * worker thread and reporting the reply to the caller's Handler. The map's contents come from the
 * caller, and this job only forwards them. It reads RESULT, ERRORMSG and DATA from the reply. It
 * sends what 1 with DATA as JSON, what 0 with ERRORMSG, or 500, 504 or 502 on failure.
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
import java.util.Map;

public class CreateOrderJob extends QHJob {


	Activity activity;
	Handler mHandler;
	HttpClientPart httpClientPart = null;

	Map DATA;

	public CreateOrderJob(Activity activity,Handler mHandler,Map DATA){
		this.activity = activity;
		this.mHandler = mHandler;
		// The map is kept by reference, so changes the caller makes before run builds the request
		// are sent too.
		this.DATA = DATA;
	}

	@Override
	public void run() {

		Message message = new Message();
		Bundle dataBundle = new Bundle();

		 // The client is created on the worker thread, so closeJob can close it only after this
		 // assignment.
		 httpClientPart = new HttpClientPart();
		try {

			//builder request with data
			String questData = StringUtil.buildRequest("orderService_shopSaveOrder", DATA,activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);

			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"),-1);
			Map data = (Map)response.get("DATA");

			if (RESULT == 1) {
				message.what = 1;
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
