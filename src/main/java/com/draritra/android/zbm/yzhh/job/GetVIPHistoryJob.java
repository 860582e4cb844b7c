/*
 * Fetches one page of the FARM role's VIP purchase history in a background thread and posts the
 * outcome to a Handler. startJob sets jobState to 1 and starts a thread that runs run, which sends
 * vetVIPService_fetchVetVIPBuyList with ROLE, PAGE and SIZE to the app server. The reply is turned
 * into one Message: what 1 carries DATA as JSON, 0 carries ERRORMSG, and 500, 504 and 502 mark
 * timeout, refused connection and any other exception. closeJob sets jobState to 2, which stops a
 * later startJob from launching the job again.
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
 * 读取购买VIP历史数据
 */
public class GetVIPHistoryJob extends QHJob {
    HttpClientPart httpClientPart = null;

    Activity activity;
    Handler mHandler;
    String PAGE;
    String SIZE;

    /**
     * Page comes before size in this signature; both are passed on to the server as given, without
     * checks.
     */
    public GetVIPHistoryJob(Activity activity, Handler mHandler, String PAGE, String SIZE) {
        super();
        this.activity = activity;
        this.mHandler = mHandler;
        this.PAGE = PAGE;
        this.SIZE = SIZE;
    }

    @Override
    public void run() {
        Map DATA = new HashMap();
        // ROLE is the literal FARM here, not a value taken from the caller.
        DATA.put("ROLE", "FARM");
        DATA.put("PAGE", PAGE);
        DATA.put("SIZE", SIZE);

        Message message = new Message();
        Bundle dataBundle = new Bundle();
        try {
            String questData = StringUtil.buildRequest("vetVIPService_fetchVetVIPBuyList",DATA,activity);
            String url = activity.getString(R.string.APP_SERVER_LOC);
            httpClientPart = new HttpClientPart();
            Map response = httpClientPart.post(url, questData);

            String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
            // A missing or non-numeric RESULT falls back to -1 and is reported as failure with
            // what 0.
            int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
            Map aip = (Map) response.get("DATA");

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
