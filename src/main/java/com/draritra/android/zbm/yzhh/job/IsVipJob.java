/*
 * Asks the server, on a worker thread, about the VIP status of the given QTSVETID through the
 * vetVIPService_isVetVIP request, and reports to the caller's Handler. The request map holds only
 * QTSVETID and is wrapped by StringUtil.buildRequest with the activity before it is posted to
 * APP_SERVER_LOC. RESULT 1 becomes what 1. Any other value, including the -1 fallback, becomes 0
 * with ERRORMSG in the Bundle. Exceptions map to 500 for a timeout, 504 for a refused connection
 * and 502 otherwise.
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

public class IsVipJob extends QHJob
{

    Activity activity;

    String QTSVETID;

    Handler mHandler;

    HttpClientPart httpClientPart = null;

    public IsVipJob(Activity activity, String QTSVETID, Handler mHandler)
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
	    String questData = StringUtil.buildRequest("vetVIPService_isVetVIP", DATA, activity);
	    String url = activity.getString(R.string.APP_SERVER_LOC);
	    Map response = httpClientPart.post(url, questData);
	    Log.i("tianzhen", "response =  " + response.toString());
	    String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
	    int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
	    Map dataMap = (Map) response.get("DATA");
	    if (RESULT == 1)
	    {
		message.what = 1;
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
	mHandler.sendMessage(message);
    }

    public void closeJob()
    {
	jobState = 2;
	// httpClientPart stays null until run starts, so a close before that only changes the state.
	if (httpClientPart != null)
	{
	    httpClientPart.close();
	}

    }

    public void startJob()
    {
	if (activity != null)
	{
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
		// The state is set before the thread starts, so a second startJob call from the same
		// thread sees 1 and returns.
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
