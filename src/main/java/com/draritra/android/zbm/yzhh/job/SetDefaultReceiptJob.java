/*
 * Marks one address as the default by posting its id to the address service on a worker thread,
 * then reports back through the caller's Handler. run sends what 1 on RESULT 1, or 0 with ERRORMSG
 * otherwise. It sends 500, 504 or 502 for a timeout, a connection failure or any other exception.
 * getJobState exposes the shared jobState that startJob and closeJob use to refuse a second start.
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

public class SetDefaultReceiptJob extends QHJob {

    HttpClientPart httpClientPart = null;
    Activity activity;
    String receiptid;
    Handler mHandler;

    public SetDefaultReceiptJob(Activity activity, String receiptid,Handler mHandler) {
        this.activity=activity;
        this.receiptid=receiptid;
        this.mHandler=mHandler;
    }

    public void run() {

        Message message = new Message();
        Bundle dataBundle = new Bundle();
        // Created before the try, so closeJob from another thread can reach the client for the
        // whole request.
        httpClientPart = new HttpClientPart();
        try {
            Map DATA = new HashMap();
            // The constructor's receiptid is sent to the server under QTSADDRESSID.
            DATA.put("QTSADDRESSID",receiptid);
            String questData = StringUtil.buildRequest("addressService_setDefaultAddress", DATA ,activity);
            String url = activity.getString(R.string.APP_SERVER_LOC);
            Map response = httpClientPart.post(url, questData);
            // A null response fails here with a NullPointerException, which the generic catch
            // turns into code 502.
            Log.i("tianzhen", "response =  " + response.toString());
            String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
            int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
            Map DATA2 = (Map) response.get("DATA");
            // Only RESULT 1 counts as success; every other value sends code 0 with ERRORMSG.
            if (RESULT == 1) {
                message.what = 1;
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
        // No activity means no thread; state 2 or 1 only logs, and any other value becomes 1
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
