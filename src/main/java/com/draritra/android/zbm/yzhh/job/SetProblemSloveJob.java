/*
 * Posts a caller-built map to the chat service on a worker thread and reports through the caller's
 * Handler, so the caller decides what to show. When RESULT is 1, run sends what 1 with the reply's
 * DATA as JSON under "DATA". Otherwise it sends 0 with ERRORMSG, or 500, 504 or 502 for a timeout,
 * a connection failure or any other exception. jobState, shared with the base class and exposed by
 * getJobState, blocks a second start.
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
import java.util.Map;

public class SetProblemSloveJob extends QHJob{

    HttpClientPart httpClientPart = null;
    Activity activity;
    Handler mHandler;
    Map DATA;

    /**
     * The map is kept by reference and read only when run builds the request, so changes the
     * caller makes before then are sent too.
     */
    public SetProblemSloveJob(Activity activity,Handler mHandler,Map DATA) {
        this.activity=activity;
        this.mHandler=mHandler;
        this.DATA=DATA;
    }
    public void run() {

        Message message = new Message();
        Bundle dataBundle = new Bundle();
        // Created before the try, so closeJob can close it while post is running.
        httpClientPart = new HttpClientPart();
        try {
            String questData = StringUtil.buildRequest("chatService_add", DATA,activity);
            String url = activity.getString(R.string.APP_SERVER_LOC);
            Map response = httpClientPart.post(url, questData);
            String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
            // Only 1 counts as success; any other RESULT sends code 0 with ERRORMSG.
            int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
            Map DATA2 = (Map) response.get("DATA");
            if (RESULT == 1) {
                message.what = 1;
                dataBundle.putString("DATA", StringUtil.mapToJson(DATA2));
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
        message.setData(dataBundle);
        mHandler.sendMessage(message);

    }


    public void closeJob() {
        jobState = 2;
        if (httpClientPart != null) {
            httpClientPart.close();
        }
    }

    public void startJob() {
        // A null activity starts nothing; state 2 or 1 only logs, and other values become 1 before
        // one thread is started.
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
