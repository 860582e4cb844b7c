/*
 * Registers a new account with the server from a background thread and tells the caller's Handler
 * the result. run packs phone, password, verification code, QQ and WeChat ids and area code into
 * the farmService_register request, posts it and sends one Message. That Message has what 1 with
 * an empty bundle on success, 0 with ERRORMSG when RESULT is not 1, or 500, 504 or 502 for a
 * timeout, a refused connection or other errors. startJob moves jobState to 1 and spawns the
 * thread, closeJob sets it to 2 and closes the client, and getJobState exposes the state.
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
 * 注册
 */
public class RegistJob extends QHJob{
	
	/**
	 * http操作对象
	 */
	HttpClientPart httpClientPart = null;
	
	/**
	 * 消息接收对象
	 */
	Handler mHandler;
	
	/**
	 * 活动对象
	 */
	Activity activity;
	
	String QTSPHONEString,QTSPASSWORDString,CODEString,QTSQQID,QTSWECHATID,AREACODE;
	
	/**
	 * The parameter order differs from the field order: the area code comes before the QQ and
	 * WeChat ids and the Handler comes last, so callers must follow this signature rather than the
	 * field list.
	 */
	public RegistJob(Activity activity,String QTSPHONEString,String QTSPASSWORDString,String CODEString,String AREACODE,String QTSQQID,String QTSWECHATID,Handler mHandler) {
		this.activity = activity;
		this.QTSPHONEString =QTSPHONEString;
		this.QTSPASSWORDString = QTSPASSWORDString;
		this.CODEString =CODEString;
		this.mHandler = mHandler;
		this.QTSQQID =QTSQQID;
		this.QTSWECHATID =QTSWECHATID;
		this.AREACODE =AREACODE;
	}

	@Override
	public void run() {
		
		//拼装结果
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		// The client is created before the try, so closeJob can reach it as soon as run has
		// started.
		httpClientPart = new HttpClientPart();
		try {
			
			Map DATA = new HashMap();
			DATA.put("QTSPHONE", QTSPHONEString);
			DATA.put("QTSPASSWORD", QTSPASSWORDString);
			DATA.put("QTSVERIFYCODE",CODEString);
			DATA.put("QTSQQID",QTSQQID);
			DATA.put("QTSWECHATID",QTSWECHATID);
			// The area code is sent under the key QTSAREAID.
			DATA.put("QTSAREAID",AREACODE);
			// 用法:服务名,数据报文,活动对象
			String questData = StringUtil.buildRequest("farmService_register", DATA, activity);
			
			// 服务器地址
			String url = activity.getString(R.string.APP_SERVER_LOC);
			
			// 连接并访问
			Map response = httpClientPart.post(url, questData);

			Log.i("RegistDebug", "response =  " + response.toString());

			// 错误分析
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// RESULT defaults to -1 when it is absent or not numeric, which lands in the error
			// branch.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map map=(Map) response.get("DATA");
			
			if (RESULT == 1) {// 服务器返回成功
				// 处理数据
				message.what = 1;
				
			}else{//服务器返回错误
				message.what=0;
				dataBundle.putString("ERRORMSG", ERRORMSG);
				
			}
			
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			message.what = 500;
		}catch (ConnectException e) {
			e.printStackTrace();
			message.what = 504;
		}catch (Exception e) {
			e.printStackTrace();
			message.what=502;
		}
		// 消息传递
		message.setData(dataBundle);
		mHandler.sendMessage(message);
		
	}
	
	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	/**
	 * Does nothing without an activity; because run never sets jobState back, a second call after
	 * a finished run only logs.
	 */
	public void startJob() {
		if (activity != null) {
			if (jobState == 2) {
				Log.e("LoginBI", "LoginBI have overed!");
			} else if (jobState == 1) {
				Log.e("LoginBI", "LoginBI is running!");
			} else {
				jobState = 1;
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
