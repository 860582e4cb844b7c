/*
 * Searches the vet list page by page, with optional filters for specialty, area, free text and
 * sort order, and reports the reply to a Handler. run fills a request map, posts
 * vetService_fetchVetList to the app server, and sends one Message whose what is 1 with DATA as
 * JSON, 0 with ERRORMSG, or 500, 504 or 502 for timeout, refused connection or any other
 * exception. startJob runs run on a new thread only when jobState is neither 1 nor 2, and closeJob
 * sets it to 2 and closes the HTTP client.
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
 * 兽医部分Job
 * */
public class GetVetsListJob extends QHJob {
    HttpClientPart httpClientPart = null;
    Activity activity;
    Handler mHandler;
    String PAGE,SIZE,QTSSPECIALTYID,QTSAREAID,SEARCH,ORDER;

    /**
     * Page and size arrive as ints and are stored as strings; for example page 3 and size 20
     * become "3" and "20".
     */
    public GetVetsListJob(Activity activity, int PAGE, int SIZE, String QTSSPECIALTYID, String QTSAREAID, String SEARCH, String ORDER, Handler mHandler) {
        super();
        this.activity = activity;
        this.mHandler = mHandler;
        this.PAGE = ""+PAGE;
        this.SIZE = ""+SIZE;
        this.QTSSPECIALTYID = QTSSPECIALTYID;
        this.QTSAREAID = QTSAREAID;
        this.SEARCH = SEARCH;
        this.ORDER = ORDER;
    }

    /**
     * This constructor leaves paging and all filters null, so run sends PAGE and SIZE as null and
     * adds no filter keys.
     */
    public GetVetsListJob(Activity activity, Handler mHandler) {
        super();
        this.activity = activity;
        this.mHandler = mHandler;
    }

    @Override
    public void run(){
        Map DATA = new HashMap();
        // PAGE and SIZE are put in unconditionally, unlike the filters below, so they are present
        // in the map even when null.
        DATA.put("PAGE", PAGE);
        DATA.put("SIZE",SIZE);
        // Each filter is added only when it is non-null and non-empty; a blank SEARCH of "" sends
        // no SEARCH key at all.
        if (QTSSPECIALTYID != null && !QTSSPECIALTYID.equals("")) {
            DATA.put("QTSSPECIALTYID",QTSSPECIALTYID);
        }
        if (QTSAREAID != null && !QTSAREAID.equals("")) {
            DATA.put("QTSAREAID",QTSAREAID);
        }
        if (SEARCH != null && !SEARCH.equals("")) {
            DATA.put("SEARCH",SEARCH);
        }
        if (ORDER != null && !ORDER.equals("")) {
            DATA.put("ORDER",ORDER);
        }
        Message message = new Message();
        Bundle dataBundle = new Bundle();
        try {
            String questData = StringUtil.buildRequest("vetService_fetchVetList",DATA,activity);
            String url = activity.getString(R.string.APP_SERVER_LOC);
            httpClientPart = new HttpClientPart();
            Map response = httpClientPart.post(url,questData);

            String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
            // A RESULT of anything but 1, including the -1 fallback for a missing value, leads to
            // what 0 with the server's message.
            int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
            Map aip = (Map) response.get("DATA");

            if(RESULT == 1){
                message.what = 1;
                dataBundle.putString("DATA", StringUtil.mapToJson(aip));
            }else{
                message.what = 0;
                dataBundle.putString("ERRORMSG",ERRORMSG);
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

    /**
     * Setting jobState to 2 keeps startJob from starting this job again; closing the client does
     * nothing when run has not reached its creation.
     */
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
