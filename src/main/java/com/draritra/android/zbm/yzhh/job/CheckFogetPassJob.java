/*
 * Asks the server, on a background thread, whether a verification code is valid for resetting a
 * phone number's password, and reports the answer to mHandler. run sends
 * "farmService_checkForgetPasswordCode" with QTSPHONE and QTSVERIFYCODE to APP_SERVER_LOC and
 * posts what 1 on success, 0 with ERRORMSG on refusal, or 500, 504 or 502 for timeout, connect
 * failure or any other exception. startJob runs it once on a new thread unless jobState is 1 or 2.
 * closeJob sets state 2 and closes the HTTP client.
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

public class CheckFogetPassJob extends QHJob {

	HttpClientPart httpClientPart = null;

	Activity activity;
	Handler mHandler;
	String QTSVERIFYCODEString;
	String QTSPHONE;

	public CheckFogetPassJob(Activity activity, String QTSPHONE,
			String QTSVERIFYCODEString, Handler mHandler) {

		this.activity = activity;
		this.QTSPHONE = QTSPHONE;
		this.QTSVERIFYCODEString = QTSVERIFYCODEString;
		this.mHandler = mHandler;
	}
	@SuppressWarnings({ "unchecked" })
	@Override
	public void run() {

		Message message = new Message();
		Bundle dataBundle = new Bundle();
		

		httpClientPart = new HttpClientPart();

		try {
			
			Map DATA = new HashMap();	
			DATA.put("QTSPHONE", QTSPHONE);		
			DATA.put("QTSVERIFYCODE", QTSVERIFYCODEString);		

			String questData = StringUtil.buildRequest("farmService_checkForgetPasswordCode",DATA);
			// Read inside the try, so a failure here also ends as code 502.
			String url = activity.getString(R.string.APP_SERVER_LOC);
			Map response = httpClientPart.post(url, questData);

			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map aip = (Map) response.get("DATA");

			// RESULT is -1 when absent or unparsable, so only an explicit 1 reports success.
			if (RESULT == 1) {
				message.what = 1;
			} else {
				message.what = 0;
				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
		} catch (SocketTimeoutException ste) {
			ste.printStackTrace();
			message.what = 500;
		} catch (ConnectException ce) {
			ce.printStackTrace();
			message.what = 504;
		} catch (Exception e) {
			e.printStackTrace();
			message.what = 502;
		}

		// The bundle is empty except when the server refused the code.
		message.setData(dataBundle);
		mHandler.sendMessage(message);

	}

	public void closeJob() {
		jobState = 2;
		// Null until run has started, so closing an unstarted job only changes the state.
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	public void startJob() {
		if (activity == null) {

		} else if (jobState == 2) {
			Log.e("LoginBI", "LoginBI have overed!");
		} else if (jobState == 1) {
			Log.e("LoginBI", "LoginBI is running!");
		} else {
			jobState = 1;
			Thread thread = new Thread(this);
			thread.start();
		}
	}

	@Override
	public int getJobState() {
		return jobState;
	}

}
