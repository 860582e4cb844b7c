/*
 * Adds a product in a given count to the shopping cart through the app server on a background
 * thread and reports the outcome to the caller's Handler. startJob checks the activity and the job
 * state before starting a Thread on run. run builds a two-entry request map and posts it, then
 * sends back either the response DATA as JSON or the server's error text, or a network code.
 * closeJob marks the job closed and closes the client if one was created.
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

public class AddCartJob extends QHJob {
    Activity activity;
    Handler mHandler;

    HttpClientPart httpClientPart = null;

    private String QTSPRODUCTID;

    private String QTNPRODUCTCOUNT;

    /**
     * Product id and count are kept as strings and passed to the server unchanged.
     */
    public AddCartJob(Activity activity, String QTSPRODUCTID, String QTNPRODUCTCOUNT, Handler h) {
        this.activity = activity;
        mHandler = h;
        this.QTSPRODUCTID = QTSPRODUCTID;
        this.QTNPRODUCTCOUNT = QTNPRODUCTCOUNT;
    }

    @Override
    public void run() {
        Map DATA = new HashMap();
        DATA.put("QTSPRODUCTID", this.QTSPRODUCTID);
        DATA.put("QTNPRODUCTCOUNT", this.QTNPRODUCTCOUNT);
        Message msg = new Message();
        Bundle b = new Bundle();
        try {
            String questData = StringUtil.buildRequest("shopCarService_addShopCar", DATA, activity);

            String url = activity.getString(R.string.APP_SERVER_LOC);
            // The client is created only after the request text and address are built, so if
            // buildRequest throws, httpClientPart keeps its earlier value and closeJob skips the
            // close when it is null.
            httpClientPart = new HttpClientPart();

            Map preResults = httpClientPart.post(url, questData);
            String ERRORMSG = StringUtil.notNull(preResults.get("ERRORMSG"));
            int RESULT = StringUtil.parseInt(preResults.get("RESULT"), -1);

            Map results = (Map)preResults.get("DATA");
            if (RESULT == 1) {
                msg.what = 1;
                // On success the nested DATA map is serialized so it can travel in the Bundle as
                // one string under "DATA".
                b.putString("DATA", StringUtil.mapToJson(results));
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
        mHandler.sendMessage(msg);
    }

    /**
     * 终止job线程。
     */
    public void closeJob() {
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
        // jobState 1 means started and 2 means closed; run never resets it, so one instance sends
        // at most one request.
        if (jobState == 2) {
            Log.e("LoginBI", "LoginBI have overed!");
            return;
        }
        else if (jobState == 1) {
            Log.e("LoginBI", "LoginBI is running!");
            return;
        }
        jobState = 1;
        Thread loginBIRun = new Thread(this);
        loginBIRun.start();
    }

}
