/*
 * Confirms an order for a chosen delivery address by posting an "orderService_farmConfirmOrder"
 * request with QTSORDERID and QTSADDRESSID from a worker thread. The reply goes back to the
 * caller's Handler. On success the reply's DATA is passed on as JSON under "DATA", and on refusal
 * ERRORMSG is returned.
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

/**确认订单
 */
public class ConfirmOrderJob extends QHJob  {


	Activity activity;
	Handler mHandler;
	HttpClientPart httpClientPart = null;
	
	String QTSORDERID;
	String QTSADDRESSID;
	
	public ConfirmOrderJob(Activity activity,Handler mHandler,String QTSORDERID,String QTSADDRESSID){
		this.activity = activity;
		this.mHandler = mHandler;
		this.QTSORDERID = QTSORDERID;
		this.QTSADDRESSID = QTSADDRESSID;
	}
	
	@Override
	public void run() {

		// The map is built before the try, and null IDs are stored as given.
		Map DATA = new HashMap();
		DATA.put("QTSORDERID", QTSORDERID);
		DATA.put("QTSADDRESSID", QTSADDRESSID);
		
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		
		 
		try {
			String questData = StringUtil.buildRequest("orderService_farmConfirmOrder", DATA, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);
			// The client is created only after the request and URL are ready. A closeJob call
			// before this point finds the field null and closes nothing, and a failure in
			// buildRequest or getString leaves it null too.
			httpClientPart = new HttpClientPart();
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
		// This is reached on every caught path, and for the 500, 502 and 504 codes the bundle is
		// empty.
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
}
