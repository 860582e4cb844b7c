/*
 * Asks the server for the VIP date of the vet named by QTSVETID and hands the reply to the
 * caller's Handler on a worker thread. run puts the single QTSVETID field into the request map,
 * sends vetVIPService_getVetVIPDate to the app server and converts the response into one Message.
 * what is 1 with DATA as JSON when RESULT is 1, 0 with ERRORMSG for any other RESULT, and 500, 504
 * or 502 when the call times out, cannot connect or fails in any other way. closeJob sets jobState
 * to 2 and closes the client if run got far enough to create it.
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

public class GetVIPDateJob extends QHJob {
    HttpClientPart httpClientPart = null;

    Activity activity;
    Handler mHandler;
    String QTSVETID;

    public GetVIPDateJob(Activity activity,Handler mHandler,String QTSVETID) {
        super();
        this.activity = activity;
        this.mHandler = mHandler;
        this.QTSVETID = QTSVETID;
    }

    @Override
    public void run() {
        Map DATA = new HashMap();
        // A null QTSVETID is still put into the map, since HashMap accepts null values.
        DATA.put("QTSVETID", QTSVETID);
        Message message = new Message();
        Bundle dataBundle = new Bundle();
        try {
            String questData = StringUtil.buildRequest("vetVIPService_getVetVIPDate",DATA,activity);
            String url = activity.getString(R.string.APP_SERVER_LOC);
            httpClientPart = new HttpClientPart();
            Map response = httpClientPart.post(url, questData);

            String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
            int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
            Map aip = (Map) response.get("DATA");

            // Only RESULT exactly 1 counts as success; every other value, including the -1
            // fallback, is reported with the server's error text.
            if(RESULT == 1){
                message.what = 1;
               dataBundle.putString("DATA", StringUtil.mapToJson(aip));
            }else{
                message.what = 0;
                dataBundle.putString("ERRORMSG", ERRORMSG);
            }
        }catch (SocketTimeoutException e){
            e.printStackTrace();
            message.what = 500;
        }catch (ConnectException e){
            e.printStackTrace();
            message.what = 504;
        }catch (Exception e){
            e.printStackTrace();
            message.what = 502;
        }

        message.setData(dataBundle);
        mHandler.sendMessage(message);
    }

    public void closeJob() {
        // 2: 任务已结束
        jobState = 2;
        if(httpClientPart != null){
            httpClientPart.close();
        }
    }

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
}
