/*
 * Removes a follow on the server from a background thread and reports the outcome to the caller's
 * Handler. startJob checks jobState, sets it to 1 and runs this object on a new Thread. run posts
 * a request built from QTSVETID and sends exactly one Message. closeJob sets jobState to 2 and
 * disconnects the client that run created.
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
 *
 * 功能说明：取消关注JOB
 *
 */

public class StopFollowJob extends QHJob {

	/**
	 * Supplies the server address and is passed to StringUtil.buildRequest; when it is null,
	 * startJob starts nothing and logs nothing.
	 */
	private Activity activity;
	private String QTSVETID ;
	private Handler mHandler;
	private HttpClientPart httpClientPart = null;


	public StopFollowJob(Activity activity ,String QTSVETID,Handler mHandler){
		this.activity = activity;
		this.QTSVETID = QTSVETID;
		this.mHandler = mHandler;
	}



	@Override
	public void run() {

		// Created before the try so that each catch can set what and the same message is sent on
		// every path.
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		httpClientPart = new HttpClientPart();


		try {

			Map DATA = new HashMap();
			DATA.put("QTSVETID", QTSVETID);

			String questData = StringUtil.buildRequest("followService_deleteFollow", DATA, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);

			Map response = httpClientPart.post(url, questData);



             Log.i("followjob","response =  "+response.toString());

			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map map = (Map)response.get("DATA");



			// what 1 carries no data; what 0 puts the server's ERRORMSG in the bundle.
			if (RESULT == 1){//execte success

				message.what = 1;



			} else {//execute failed

				message.what = 0;
				dataBundle.putString("ERRORMSG", ERRORMSG);

			}

		}catch (SocketTimeoutException e) {
			// SocketTimeoutException gives 500, ConnectException 504 and any other exception 502.
			// The narrower catches must come before Exception.
			e.printStackTrace();
			message.what = 500;
		}catch (ConnectException e) {
			e.printStackTrace();
			message.what = 504;
		}catch (Exception e) {
			e.printStackTrace();
			message.what = 502;
		}
		message.setData(dataBundle);
		mHandler.sendMessage(message);
	}



	/**
	 * If this runs before run has created httpClientPart, only jobState changes.
	 */
	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null)
			httpClientPart.close();
	}

	/**
	 * 开启Job
	 */
	public void startJob(){
		// Nothing in this class sets jobState back to 0, so each instance starts its thread at
		// most once; later calls only log.
		if ( activity != null) {
			if (jobState == 2)
				Log.e("LoginBI", "LoginBI have overed!");
			else if (jobState == 1)
				Log.e("LoginBI", "LoginBI is running!");
			else {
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
