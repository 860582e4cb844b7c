/*
 * Saves the customer-reminder value by posting a "farmService_saveFarm" request with the QTNREMIND
 * key from a worker thread, then reports success or failure to the caller's Handler. Like the
 * phone jobs, it calls the two-argument buildRequest without the Activity. The Activity is used
 * only to read the server URL and as startJob's guard.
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
 * 客户提醒job
 */
public class ClientRemindJob extends QHJob {
	

	Activity activity;
	Handler mHandler;
	HttpClientPart httpClientPart = null;
	String REMIND;//我的客户提醒
	
	public ClientRemindJob(Activity activity,String REMIND, Handler mHandler){
		this.activity = activity;
		this.REMIND = REMIND;
		this.mHandler = mHandler;
	}
	
	@Override
	public void run() {
		Message message = new Message();
		Bundle dataBundle = new Bundle();

		httpClientPart = new HttpClientPart();
		try {
			
			//builder request with data
			Map DATA = new HashMap();
			DATA.put("QTNREMIND", REMIND);//客户提醒
			String questData = StringUtil.buildRequest("farmService_saveFarm", DATA);
			
			String url = activity.getString(R.string.APP_SERVER_LOC);

			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"),-1);
			Map map = (Map)response.get("DATA");
			
			if (RESULT == 1) {
				message.what = 1;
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

		// sendMessage queues the Message on the Handler's looper, so the code that handles what 1,
		// 0, 500, 502 or 504 runs there rather than on this worker thread.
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
		// With a null activity nothing starts, the state is unchanged and the Handler never gets a
		// message.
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
