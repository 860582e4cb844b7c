/*
 * Deletes a delivery address by posting an "addressService_deleteAddress" request keyed by
 * QTSADDRESSID from a worker thread and reporting to the caller's Handler. It logs the whole
 * response before reading it. Success carries no data, and failure carries ERRORMSG.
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
 * 删除收货地址
 */
public class DeletReceiptJob extends QHJob {

	Activity activity;
	Handler mHandler;
	HttpClientPart httpClientPart = null;
	String receiptid;

	public DeletReceiptJob(Activity activity,String receiptid, Handler mHandler){
		this.activity = activity;
		this.receiptid = receiptid;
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
			DATA.put("QTSADDRESSID",receiptid);
			String questData = StringUtil.buildRequest("addressService_deleteAddress", DATA,activity);
			
			String url = activity.getString(R.string.APP_SERVER_LOC);
			
			Map response = httpClientPart.post(url, questData);
			// The response is logged before any field is read, so a null response fails here with
			// a NullPointerException and is reported as 502.
			Log.i("devlog", "response =  "+response.toString());
			
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"),-1);
			Map map = (Map)response.get("DATA");
			
			// RESULT 1 gives what 1 with an empty bundle, so the caller learns only that the
			// deletion succeeded.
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
				// The state is set before the thread starts and run never resets it, so one job
				// object can delete at most one address.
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
