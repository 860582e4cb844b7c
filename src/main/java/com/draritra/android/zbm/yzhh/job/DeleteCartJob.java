/*
 * Removes one shopping-cart entry, identified by QTSSHOPCARID, by posting a
 * "shopCarService_deleteShopCar" request from a worker thread and reporting to the caller's
 * Handler. On success the reply's DATA map goes back as JSON under "DATA", and on refusal ERRORMSG
 * is returned. Network and other failures yield 500, 504 or 502 with an empty bundle.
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
 * 删除购物车
 */
public class DeleteCartJob extends QHJob {


	Activity activity;
	Handler mHandler;
	HttpClientPart httpClientPart = null;

	String QTSSHOPCARID;

	public DeleteCartJob(Activity activity,Handler mHandler,String QTSSHOPCARID){
		this.activity = activity;
		this.mHandler = mHandler;
		this.QTSSHOPCARID = QTSSHOPCARID;
	}

	@Override
	public void run() {
		Message message = new Message();
		Bundle dataBundle = new Bundle();

		httpClientPart = new HttpClientPart();
		try {
			Map DATA = new HashMap();
			DATA.put("QTSSHOPCARID",QTSSHOPCARID);
			String questData = StringUtil.buildRequest("shopCarService_deleteShopCar", DATA,activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);

			Map response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"),-1);
			// If DATA is present but not a Map, the cast throws ClassCastException and the caller
			// gets 502, even when RESULT was 1.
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

	/**
	 * Each object runs once. State 1 is set before the thread starts and run never clears it, so
	 * reuse after completion only logs "is running", and a retry needs a new job.
	 */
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
