/*
 * Marks a user information record as read on a worker thread, then reports through the caller's
 * Handler. It posts the record's id, with the fixed role FARM, to the user information service. On
 * RESULT 1 the Message carries what 1 and the reply's DATA as JSON under "DATA". Otherwise it
 * carries 0 with ERRORMSG, or 500, 504 or 502 for a timeout, a connection failure or any other
 * exception. The two constructors differ only in whether an id is given.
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

public class SetMessageStatusJob extends QHJob{

    HttpClientPart httpClientPart = null;
    Activity activity;
    Handler mHandler;
    String userinformationid;

    public SetMessageStatusJob(Activity activity,String userinformationid,Handler mHandler) {
        this.activity=activity;
        this.userinformationid=userinformationid;
        this.mHandler=mHandler;
    }
    /**
     * Leaves userinformationid null, so the request built in run carries QTSUSERINFORMATIONID with
     * a null value.
     */
    public SetMessageStatusJob(Activity activity,Handler mHandler) {
        this.activity=activity;
         this.mHandler=mHandler;
    }
    public void run() {

        Message message = new Message();
        Bundle dataBundle = new Bundle();
        // Assigned before the try, so a concurrent closeJob can reach the client while post runs.
        httpClientPart = new HttpClientPart();
        try {
             Log.i("yhl", "set infomations status 已读");
                Map DATA = new HashMap();
                DATA.put("QTSUSERINFORMATIONID",userinformationid);
                DATA.put("ROLE","FARM");
                String questData = StringUtil.buildRequest("userInformationService_readInformation", DATA ,activity);
                String url = activity.getString(R.string.APP_SERVER_LOC);
            Map response = httpClientPart.post(url, questData);
           String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
           int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
            Map DATA2 = (Map) response.get("DATA");
            if (RESULT == 1) {
                message.what = 1;
                // The reply map is handed over as a JSON string under "DATA"; the receiver must
                // parse it back.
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
        // Sent on every path, even after closeJob, because run never reads jobState.
        mHandler.sendMessage(message);

    }


    public void closeJob() {
        jobState = 2;
        if (httpClientPart != null) {
            httpClientPart.close();
        }
    }

    public void startJob() {
        // A null activity starts nothing; state 2 or 1 only logs, and any other value becomes 1
        // before one thread is started.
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
