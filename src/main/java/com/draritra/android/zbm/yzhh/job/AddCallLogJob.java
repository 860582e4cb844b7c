/*
 * Posts a call-log record, built from a map the caller supplies, to the app server after adding
 * the device push token to that map. doSend does this synchronously on the caller's thread and
 * returns the result code. run performs a similar request, addressed to a different service name,
 * on the thread that startJob creates. Both paths store their client in httpClientPart, which
 * closeJob closes, and both write into the shared askData map. The codes match the other jobs: 1
 * for success, 0 for a server refusal, 500 for a timeout, 504 for a connection failure and 502 for
 * anything else.
 */
package com.draritra.android.zbm.yzhh.job;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHApp;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Map;

public class AddCallLogJob extends QHJob {
    Activity activity;
    Handler mHandler;

    HttpClientPart httpClientPart = null;
    Map askData = null;

    /**
     * askData is held by reference here, so the QTSMESSAGEID entry that run or doSend adds also
     * shows up in the caller's map.
     */
    public AddCallLogJob(Activity activity, Map askData, Handler h) {
        this.activity = activity;
        this.askData = askData;
        mHandler = h;
    }

    @Override
    public void run() {
        Message msg = new Message();
        Bundle b = new Bundle();

        httpClientPart = new HttpClientPart();

        try {
            // The push token comes from the QHApp application object, so the activity's
            // application must be a QHApp or the cast throws, which the general catch reports as
            // 502.
            askData.put("QTSMESSAGEID", ((QHApp)activity.getApplication()).getPushToken());
            String questData = StringUtil.buildRequest("farmQuestionService_addQuestion", askData, activity);

            String url = activity.getString(R.string.APP_SERVER_LOC);

            Map preResults = httpClientPart.post(url, questData);
            String ERRORMSG = StringUtil.notNull(preResults.get("ERRORMSG"));
            // RESULT is parsed with -1 passed as the fallback, and any value other than 1 takes
            // the failure branch with the server's ERRORMSG.
            int RESULT = StringUtil.parseInt(preResults.get("RESULT"), -1);

            Map results = (Map)preResults.get("DATA");
            if (RESULT == 1) {
                msg.what = 1;
                b.putString("QTSCALLLOGID", results.get("QTSCALLLOGID").toString());
            }
            else {
                msg.what = 0;
                b.putString("ERRORMSG", ERRORMSG);
            }
        }
        catch (SocketTimeoutException e) {
            e.printStackTrace();
            msg.what = 500;
        }
        catch (ConnectException e) {
            e.printStackTrace();
            msg.what = 504;
        }
        catch (Exception e) {
            e.printStackTrace();
            msg.what = 502;
        }

        msg.setData(b);
    }
    
    /**
     * Blocks the calling thread for the whole request; the Message and Bundle only collect the
     * outcome, and msg.what is what the caller gets back.
     */
    public int doSend() {
    	int result = -1;
        Message msg = new Message();
        Bundle b = new Bundle();

        httpClientPart = new HttpClientPart();

        try {
            askData.put("QTSMESSAGEID", ((QHApp)activity.getApplication()).getPushToken());
            // Same flow as run, but addressed to the call-log service name.
            String questData = StringUtil.buildRequest("callLogService_addCallLog", askData, activity);

            String url = activity.getString(R.string.APP_SERVER_LOC);

            Map preResults = httpClientPart.post(url, questData);
            String ERRORMSG = StringUtil.notNull(preResults.get("ERRORMSG"));
            int RESULT = StringUtil.parseInt(preResults.get("RESULT"), -1);

            Map results = (Map)preResults.get("DATA");
            if (RESULT == 1) {
                msg.what = 1;
                // If the server reports 1 but DATA is absent or lacks QTSCALLLOGID, the
                // NullPointerException is caught below and the method returns 502 instead of 1.
                b.putString("QTSCALLLOGID", results.get("QTSCALLLOGID").toString());
            }
            else {
                msg.what = 0;
                b.putString("ERRORMSG", ERRORMSG);
            }
        }
        catch (SocketTimeoutException e) {
            e.printStackTrace();
            msg.what = 500;
        }
        catch (ConnectException e) {
            e.printStackTrace();
            msg.what = 504;
        }
        catch (Exception e) {
            e.printStackTrace();
            msg.what = 502;
        }

        msg.setData(b);
        
        // Every path that returns sets msg.what first, so the result is one of 1, 0, 500, 504 or
        // 502 and the initial -1 is never returned.
        result = msg.what;
        return result;
    }    

    /**
     * 终止job线程。
     */
    public void closeJob() {
        // Marks the job closed for startJob and closes whichever client run or doSend created
        // last.
        this.jobState = 2;
        if (httpClientPart != null) {
            httpClientPart.close();
        }
    }

    /**
     * 执行job
     */
    public void startJob() {
        if (activity == null) {
            return;
        }

        // State 1 or 2 stops a second start; doSend never reads or changes jobState, so it can be
        // called in any state.
        if (jobState == 2) {
            Log.e("QuickAskJob", "QuickAskJob have overed!");
            
            return;
        }
        else if(jobState == 1) {
            Log.e("QuickAskJob", "QuickAskJob is running!");
            
            return;
        }
        
        jobState = 1;
        Thread loginBIRun = new Thread(this);
        loginBIRun.start();
    }

    /**
     * 获得当前job状态
     */
    @Override
    public int getJobState() {
        return jobState;
    }
}
