/*
 * Saves the farm's news-reminder setting to the server on a background thread and reports the
 * outcome to a Handler supplied by the caller. run sends the REMIND value through
 * farmService_saveFarm and posts a Message coded 1 on success or 0 with ERRORMSG on refusal. It
 * uses 500 for a timeout, 504 for a failed connection and 502 for any other error. The caller's
 * handler decides what to show, and getJobState lets the caller see whether the job is running or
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

public class NewsRemindJob extends QHJob{
	HttpClientPart httpClientPart=null;
	Activity  activity;
	Handler  mHandler;
	String REMIND;
	
	public NewsRemindJob(Activity activity,String REMIND, Handler mHandler){
		this.activity=activity;
		this.REMIND=REMIND;
		this.mHandler=mHandler;
	}
	public void run() {
	    Message message=new Message();
		Bundle dataBundle=new Bundle();
		httpClientPart=new HttpClientPart();
		try {
			  Map  DATA=new HashMap();
			  // The REMIND string is sent unchanged as the only field of the save request.
			  DATA.put("QTNNEWSREMIND", REMIND);
			String  questData=StringUtil.buildRequest("farmService_saveFarm",DATA);
		    // The URL is read inside the try, so a failure here is reported as code 502 like any
		    // other exception.
		    String url=activity.getString(R.string.APP_SERVER_LOC);
			  Map  response=httpClientPart.post(url, questData);
			  String ERRORMSG=StringUtil.notNull(response.get("ERRORMSG"));
			  int RESULT=StringUtil.parseInt(response.get("RESULT"),-1);
			  Map dataMap=(Map) response.get("DATA");
			  if(RESULT==1){
					message.what=1;
				}else{
					message.what=0;
					dataBundle.putString("ERRORMSG", ERRORMSG);
				}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			message.what=500;
		}
		catch (ConnectException e) {
			e.printStackTrace();
			message.what=504;
		}
		catch (Exception e) {
			e.printStackTrace();
			message.what=502;

		}
		message.setData(dataBundle);
		// The message goes to the caller's handler, so the callback runs on whatever thread that
		// handler is bound to.
		mHandler.sendMessage(message);
	}
	
	public void closeJob() {
		// 2 = job finished
		super.jobState=2;
		if(httpClientPart!=null){
			httpClientPart.close();

		}
		
	}
	
	public void startJob() {
		// job states: 1 = running, 2 = finished
		if(activity==null){
			return ;
		}	else if(super.jobState==2){
			Log.e("LoginBI", "LoginBI have overed!");
			return;
		}
		else if(super.jobState==1){
			Log.e("LoginBI", "LoginBI is running!");
			return;
		}
		super.jobState=1;
		Thread thread=new Thread(this);
		thread.start();
		
	}
	/**
	 * Returns QHJob's jobState, which this class sets to 1 when a run starts and to 2 once the job
	 * is closed.
	 */
	public int getJobState() {
		return super.jobState;
	}

}
