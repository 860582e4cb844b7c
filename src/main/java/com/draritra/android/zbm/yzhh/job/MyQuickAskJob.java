/*
 * Counts the farm's questions on a background thread and writes the count into a TextView. run
 * posts one list request with a large page size, encodes the outcome as a Message code and passes
 * it to jobHandler. On success jobHandler shows the size of DATALIST, and failure codes are
 * received but change nothing on screen. startJob and closeJob guard and end the run through
 * QHJob's jobState.
 */
package com.draritra.android.zbm.yzhh.job;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyQuickAskJob extends QHJob{
	HttpClientPart httpClientPart=null;
	Context  context;
	TextView tv_ask;
	public MyQuickAskJob(Context context, TextView tv_ask){
		this.context=context;
		this.tv_ask = tv_ask;
	}
	public void run() {
	    Map DATA=new HashMap();
	    DATA.put("ROLE", "FARM");
	    // With SIZE at 100000, one page holds up to that many questions. The count shown is the
	    // length of that single page, so it never exceeds 100000.
	    DATA.put("SIZE", "100000");
	    DATA.put("QTSQUESTIONTITILE", "");
		DATA.put("QTDQUESTIONDATE", "100");
		// Question types 1 to 4 are requested together as one comma-separated value.
		DATA.put("QTNQUESTIONTYPE", "1,2,3,4");
		DATA.put("TIME","");
	    
	    String url=context.getString(R.string.APP_SERVER_LOC);
	    Message message=new Message();
		Bundle dataBundle=new Bundle();
		httpClientPart=new HttpClientPart();
		try {
			  String	questData=StringUtil.buildRequest("farmQuestionService_listQuestion", DATA);
			  Map  response=httpClientPart.post(url, questData);
			  String ERRORMSG=StringUtil.notNull(response.get("ERRORMSG"));
			  // Any RESULT other than 1, including the -1 default, becomes code 0.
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
		jobHandler.sendMessage(message);
	}
	
	public void closeJob() {
		// 2 = job finished
		super.jobState=2;
		if(httpClientPart!=null){
			httpClientPart.close();

		}
		
	}
	/**
	 * The handler binds to the Looper of the thread that builds the job. That thread must be the
	 * UI thread, because setText on the TextView is only allowed there.
	 */
	private Handler jobHandler=new Handler(){

		public void handleMessage(Message msg) {
			Bundle  dataBundle=msg.getData();
			if(msg.what==1){

				    List  DATALIST=(List) StringUtil.jsonToMapService(dataBundle.getString("DATA")).get("DATALIST");
				    // The TextView shows the raw count; for example, a DATALIST of 37 entries
				    // gives "37".
				    tv_ask.setText(""+DATALIST.size()+"");

			}else	if(msg.what==0){
			}
			else if (msg.what==504) {
			}
			else if (msg.what==500) {
			}
			else if (msg.what==502) {
			}
		}
	};
	
	public void startJob() {
		// job states: 1 = running, 2 = finished
		if(context==null){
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
