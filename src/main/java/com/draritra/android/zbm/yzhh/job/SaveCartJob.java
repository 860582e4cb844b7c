/*
 * Sends a product id and count to the shopping-cart save service on a worker thread and reports
 * the outcome to a Handler supplied by the caller. startJob spawns the thread, and run builds a
 * two-entry map and posts it to the URL held in the APP_SERVER_LOC string resource. run then sends
 * a Message whose what is 1 with the reply's DATA as JSON, or 0 with ERRORMSG. It is 500, 504 or
 * 502 for a timeout, a connection failure or any other exception. Interpreting these codes is left
 * to the caller's handler.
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

public class SaveCartJob extends QHJob {

    HttpClientPart httpClientPart = null;
    Activity activity;
    Handler mHandler;
    private  String QTSPRODUCTID;
    private  String QTNPRODUCTCOUNT;

    public SaveCartJob(Activity activity,  String QTSPRODUCTID, String QTNPRODUCTCOUNT,Handler mHandler) {
        this.activity=activity;
        this.mHandler=mHandler;
          this.QTSPRODUCTID=QTSPRODUCTID;
        this.QTNPRODUCTCOUNT=QTNPRODUCTCOUNT;
    }

    public void run() {
          Map DATA = new HashMap();
        DATA.put("QTSPRODUCTID", QTSPRODUCTID);
        DATA.put("QTNPRODUCTCOUNT",QTNPRODUCTCOUNT);
        Message message = new Message();
        Bundle dataBundle = new Bundle();
        try {
            String questData = StringUtil.buildRequest("shopCarService_saveShopCar", DATA,activity);
            String url = activity.getString(R.string.APP_SERVER_LOC);
            // Created only after the request body and URL are built, so a closeJob before this
            // point finds it null and closes nothing.
            httpClientPart = new HttpClientPart();
            Map response = httpClientPart.post(url, questData);
            String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
            int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
            Map DATA2 = (Map) response.get("DATA");
            if (RESULT == 1) {
                message.what = 1;
                // The reply's DATA map crosses to the handler's thread as a JSON string under
                // "DATA", which the receiver must parse back.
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
        // Sent on every path whatever jobState holds, since run never checks it.
        mHandler.sendMessage(message);
    }

    public void closeJob() {
        jobState = 2;
        if (httpClientPart != null) {
            httpClientPart.close();
        }
    }

    public void startJob() {
        // With no activity nothing starts; otherwise state 2 or 1 only logs, and any other value
        // is set to 1 before exactly one thread is started.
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
