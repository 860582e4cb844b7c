/*
 * Fetches one page of the user's receipt addresses on a background thread and reports the outcome
 * to the caller's Handler as a single Message. startJob starts a thread that runs run; run builds
 * the addressService_fetchAddressList request, posts it to the app server and packs the reply into
 * a Bundle. closeJob marks the job ended and closes the HTTP client that run created. The
 * Message's what field carries the outcome: 1 with DATA as JSON, 0 with ERRORMSG, or 500, 504 and
 * 502 for timeout, refused connection and any other exception.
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
 * 读取地址信息
 */
public class GetReceiptAddrListJob extends QHJob{
	HttpClientPart httpClientPart = null;
	private Activity activity;

	private Handler mHandler = null;
	private String PAGE,SIZE;
	
	/**
	 * Size comes before page in this signature, so callers must pass them in that order.
	 */
	public GetReceiptAddrListJob(Activity activity,String SIZE,String PAGE, Handler mHandler) {
		super();
		this.activity = activity;
		this.SIZE = SIZE;
		this.PAGE = PAGE;
		this.mHandler = mHandler;
	}

	@Override
	public void run(){
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		
		// Assigned before the request is sent so that closeJob, running on another thread, can
		// find it and close it while post is still waiting.
		httpClientPart = new HttpClientPart();
		try{
			Map DATA = new HashMap();
			DATA.put("PAGE", PAGE);
			DATA.put("SIZE", SIZE);
			Log.i("tianzhen", "DATA CODE"+DATA.toString());
			
			String questData = StringUtil.buildRequest("addressService_fetchAddressList", DATA,activity);
			
			String url = activity.getString(R.string.APP_SERVER_LOC);
			
			Map response = httpClientPart.post(url, questData);
			
			Log.i("tianzhen", "response =  " + response.toString());
			
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// parseInt is given -1 as its fallback; -1 is not 1, so a missing or unreadable RESULT
			// takes the failure branch below.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			
			Map aip = (Map) response.get("DATA");
			
			if (RESULT == 1) {
                message.what = 1;
                
                dataBundle.putString("DATA", StringUtil.mapToJson(aip));
            } else {
                message.what = 0;
                dataBundle.putString("ERRORMSG", ERRORMSG);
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

        // Runs on every path, so the Handler always gets exactly one Message, even when the Bundle
        // is empty after an exception.
        message.setData(dataBundle);
		mHandler.sendMessage(message);
	}

	public void closeJob(){
		// 2: 任务已结束
		jobState = 2;
		if(httpClientPart != null)
			httpClientPart.close();
	}
	
	public void startJob(){
		if(activity != null){
			if(jobState == 2){
				Log.e("LoginBI", "LoginBI have overed!");
			}else if(jobState == 1){
				Log.e("LoginBI", "LoginBI is running!");
			}else{
				jobState = 1;
				Thread thread = new Thread(this);
				thread.start();
			}
		}
	}

	@Override
	public int getJobState(){
		return jobState;
	}
}
