/*
 * Fetches one page of a factory's on-shelf products on a background thread and hands the result to
 * a Handler supplied by the caller. The constructor takes the filters and paging, and run builds
 * the productService_fetchFctPrdList request from them. run then posts a Message coded 1 with DATA
 * as JSON or 0 with ERRORMSG, or 500, 504 and 502 for a timeout, a failed connection and other
 * errors. startJob and closeJob guard and end the run through QHJob's jobState.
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

public class OnshelfListJob extends QHJob{
	HttpClientPart httpClientPart=null;
	Activity  activity;
	Handler  mHandler;
	/**
	 * ORDER is kept as a string, and the constructor overwrites this default with its int
	 * argument; for example, 2 becomes "2".
	 */
	String ORDER="1";
	String QTSFACTORYID;
	String QTSPRODUCTCNAMEString;
	String PAGE;
	String SIZE;


	public OnshelfListJob(Activity activity,String QTSFACTORYID, int ORDER,String QTSPRODUCTCNAMEString,String PAGE, String SIZE, Handler mHandler){
		this.activity=activity;
		this.mHandler=mHandler;
		this.QTSFACTORYID=QTSFACTORYID;
		this.QTSPRODUCTCNAMEString=QTSPRODUCTCNAMEString;
		this.ORDER=ORDER+"";
		this.PAGE=PAGE;
		this.SIZE=SIZE;
	}
	public void run() {
		Map DATA=new HashMap();
		// QTNSTATUS is fixed at "1" on every request, while the name filter, factory, order and
		// paging vary.
		DATA.put("QTNSTATUS", "1");
		DATA.put("QTSPRODUCTCNAME", QTSPRODUCTCNAMEString);
		DATA.put("SIZE", SIZE);
		DATA.put("PAGE", PAGE);
		DATA.put("ORDER", ORDER);
		
		DATA.put("ROLE", "FARM");
		DATA.put("QTSFACTORYID", QTSFACTORYID);

	    Message message=new Message();
		Bundle dataBundle=new Bundle();

		try {
			  // This buildRequest overload also takes the activity, unlike the two-argument form
			  // the other jobs call.
			  String	questData=StringUtil.buildRequest("productService_fetchFctPrdList", DATA,activity);
			  String url=activity.getString(R.string.APP_SERVER_LOC);
			  // The client is created only after the request and URL are built. If either step
			  // throws, httpClientPart stays null and closeJob has nothing to close.
			  httpClientPart=new HttpClientPart();
			  Map  response=httpClientPart.post(url, questData);
			  String ERRORMSG=StringUtil.notNull(response.get("ERRORMSG"));
			  int RESULT=StringUtil.parseInt(response.get("RESULT"),-1);
			  Map dataMap=(Map) response.get("DATA");
			  if(RESULT==1){
					message.what=1;
					dataBundle.putString("DATA", StringUtil.mapToJson(dataMap));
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
		// The caller's handler receives the message on its own thread and must parse DATA back
		// from JSON.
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

}
