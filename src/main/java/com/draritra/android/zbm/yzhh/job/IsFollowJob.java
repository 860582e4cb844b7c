/*
 * Asks the server, on a worker thread, whether the given QTSVETID is followed, and posts the
 * answer to the caller's Handler. run builds a followService_isFollow request through
 * StringUtil.buildRequest, posts it to the APP_SERVER_LOC URL, and maps the response RESULT to a
 * Message code. Codes 1 and 2 are forwarded unchanged, and anything else becomes 0 with the
 * server's ERRORMSG in the Bundle. Timeouts, connection failures and other exceptions become 500,
 * 504 and 502. startJob, closeJob and getJobState share the inherited jobState, which is 1 once
 * started and 2 once closed.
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

public class IsFollowJob extends QHJob
{

    private Activity activity;

    private String QTSVETID;

    private Handler mHandler;

    private HttpClientPart httpClientPart = null;

    public IsFollowJob(Activity activity, String QTSVETID, Handler mHandler)
    {
	this.activity = activity;
	this.QTSVETID = QTSVETID;
	this.mHandler = mHandler;
    }

    @Override
    public void run()
    {
	Message message = new Message();
	Bundle dataBundle = new Bundle();
	httpClientPart = new HttpClientPart();
	try
	{
	    Map DATA = new HashMap();
	    DATA.put("QTSVETID", QTSVETID);
	    String questData = StringUtil.buildRequest("followService_isFollow", DATA, activity);
	    String url = activity.getString(R.string.APP_SERVER_LOC);
	    Map response = httpClientPart.post(url, questData);
	    Log.i("tianzhen", "response =  " + response.toString());
	    String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
	    // -1 is given as the fallback value, and -1 lands in the 0 branch below.
	    int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
	    Map dataMap = (Map) response.get("DATA");
	    if (RESULT == 1)
	    {
		message.what = 1;
	    }
	    else if (RESULT == 2)
	    {
		message.what = 2;
	    }
	    else
	    {
		message.what = 0;
		dataBundle.putString("ERRORMSG", ERRORMSG);
	    }
	}
	// 服务器连接超时异常
	catch (SocketTimeoutException ste)
	{
	    ste.printStackTrace();
	    message.what = 500;
	}
	// 连接异常
	catch (ConnectException ce)
	{
	    ce.printStackTrace();
	    message.what = 504;
	}
	// 其他异常
	catch (Exception e)
	{
	    e.printStackTrace();
	    message.what = 502;
	}
	message.setData(dataBundle);
	// Sent from the worker thread, the message is handled on the thread of the Handler's Looper.
	mHandler.sendMessage(message);

    }

    public void closeJob()
    {
	jobState = 2;
	if (httpClientPart != null)
	{
	    httpClientPart.close();
	}
    }

    public void startJob()
    {

	if (activity != null)
	{
	    // Only a job that is in neither state 1 nor state 2 starts; a closed or already started
	    // job just logs.
	    if (jobState == 2)
	    {
		Log.e("LoginBI", "LoginBI have overed!");
	    }
	    else if (jobState == 1)
	    {
		Log.e("LoginBI", "LoginBI is running!");
	    }
	    else
	    {
		jobState = 1;
		Thread thread = new Thread(this);
		thread.start();
	    }
	}

    }

    @Override
    public int getJobState()
    {
	return jobState;
    }

}
