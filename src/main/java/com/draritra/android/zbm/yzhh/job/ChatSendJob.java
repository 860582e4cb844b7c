/*
 * Sends one chat entry to the server as a "chatService_add" request built from dataMap, either on
 * a background thread through run, which reports to mHandler, or on the caller's thread through
 * doSend, which returns a code. Both post to the APP_SERVER_LOC string resource and map the
 * outcome to the same codes: 1 success, 0 server-reported failure, 500 socket timeout, 504 connect
 * failure, 502 any other exception. startJob starts run on a new thread only while jobState is
 * neither 1 nor 2. closeJob sets state 2 and closes the shared httpClientPart.
 */
package com.draritra.android.zbm.yzhh.job;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHApp;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.fragment.ChatFragment;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.refresh.ChatMessage;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Map;

public class ChatSendJob extends QHJob {

	public static int CS_TYPE_TEXT = 1;
	public static int CS_TYPE_IMAGE = 2;
	public static int CS_TYPE_SOUND = 3;

	/**
	 * Replaced on every run or doSend call, so closeJob closes only the most recently created
	 * client.
	 */
	HttpClientPart httpClientPart = null;
	
	ChatFragment chatFragment;
	
	public ChatFragment getChatFragment() {
		return chatFragment;
	}
	
	Handler mHandler;
	Map dataMap;
	
	ChatMessage chatMessage = null;
	
	public ChatSendJob(ChatFragment chatFragment,Handler mHandler,Map dataMap,ChatMessage chatMessage){
		this.chatFragment = chatFragment;
		this.mHandler = mHandler;
		this.dataMap = dataMap;
		this.chatMessage = chatMessage;
	}
	
	public ChatMessage getChatMessage() {
		return chatMessage;
	}
	
	@Override
	public void run() {
		
		String url = QHApp.getQhApp().getString(R.string.APP_SERVER_LOC);
		// Every path sets what, but on an exception the bundle stays empty.
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		
		httpClientPart = new HttpClientPart();

		try{
			String questData = StringUtil.buildRequest("chatService_add",dataMap,chatFragment.getActivity());
			Map response = httpClientPart.post(url,questData);
			
			// RESULT falls back to -1 when absent or unparsable, so anything but 1 counts as
			// failure.
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"),-1);
			// A DATA value that is not a Map throws ClassCastException here, which ends as code
			// 502.
			Map aip = (Map)response.get("DATA");	  
			
			if(RESULT==1){	
				message.what = 1;
				
				// On success the handler receives the DATA map as a JSON string under the key
				// "DATA".
				dataBundle.putString("DATA",StringUtil.mapToJson(aip));
				
			}else{
				message.what = 0;
				dataBundle.putString("ERRORMSG",ERRORMSG);
			}
		}catch(SocketTimeoutException ste){
			ste.printStackTrace();
			message.what = 500;
		}catch(ConnectException ce){
			ce.printStackTrace();
			message.what =  504;
		}catch(Exception e){
			e.printStackTrace();
			message.what = 502;
		}
		
		
		message.setData(dataBundle);
		mHandler.sendMessage(message);
		
	}
	
	
	/**
	 * Changes fragment views, so it must run on the UI thread; doSend posts it through
	 * runOnUiThread.
	 */
	Runnable updateThread = new Runnable() {
		public void run() {
			LinearLayout chatToolBar = (LinearLayout)chatFragment.getView().findViewById(R.id.chatToolBar);
			chatToolBar.setVisibility(View.GONE);
			TextView submitBtn = (TextView) chatFragment.getView().findViewById(R.id.submitBtn);
			submitBtn.setVisibility(View.GONE);
			// The dialog is dismissed only if one exists, but the reference is cleared to null
			// either way.
			if(chatFragment.getConsultDialog()!=null)
				chatFragment.getConsultDialog().dismiss();
			chatFragment.setConsultDialog(null);
		}
	};
	
	
	
	/**
	 * Blocks the calling thread for the whole HTTP exchange and hands no message to mHandler.
	 */
	public int doSend(){
		
		String url = QHApp.getQhApp().getString(R.string.APP_SERVER_LOC);
		
		httpClientPart = new HttpClientPart();
		int sendResult = 1;
		
		// Parsed outside the try, so a missing or non-numeric value, e.g. null turned into "null",
		// throws NumberFormatException out of doSend instead of returning 502.
		int QTNCHATTYPE = Integer.parseInt(dataMap.get("QTNCHATTYPE")+"");
		try{
			String questData = StringUtil.buildRequest("chatService_add",dataMap,chatFragment.getActivity());
			Map response = httpClientPart.post(url,questData);
			
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			int RESULT = StringUtil.parseInt(response.get("RESULT"),-1);
			Map aip = (Map)response.get("DATA");	  
			
			if(RESULT==1){	
				sendResult = 1;
				
				// chat types 4 and 10 close the consultation tool bar
				if(QTNCHATTYPE==4||QTNCHATTYPE==10){
					chatFragment.getActivity().runOnUiThread(updateThread);
				}
				
			}else{
				sendResult = 0;
			}
		}catch(SocketTimeoutException ste){
			ste.printStackTrace();
			sendResult = 500;
		}catch(ConnectException ce){
			ce.printStackTrace();
			sendResult =  504;
		}catch(Exception e){
			e.printStackTrace();
			sendResult = 502;
		}
		
		return sendResult;
		
	}

	public void closeJob(){		
		// State 2 makes any later startJob log and return without starting a thread.
		jobState = 2;
		if(httpClientPart!=null){
			httpClientPart.close();
		}		
	}

	public void startJob() {    
		// With no attached activity the job silently does nothing, since run needs the activity to
		// build the request.
		if(chatFragment.getActivity()==null){
			
		}else if(jobState==2){
			Log.e("LoginBI", "LoginBI have overed!");
		}else if(jobState==1){   			
			Log.e("LoginBI", "LoginBI is running!");
		}else{
			jobState = 1;   
			Thread thread = new Thread(this);
			thread.start();  		
		}
	}





}
