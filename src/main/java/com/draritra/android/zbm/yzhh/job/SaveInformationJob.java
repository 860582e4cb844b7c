/*
 * Saves a single farm field on a worker thread by posting a one-entry map, keyed by the caller's
 * field name, to the farm save service. It then posts a result Message to the caller's Handler.
 * what is 1 when RESULT is 1, or 0 with ERRORMSG otherwise. It is 500, 504 or 502 for a timeout, a
 * connection failure or any other exception, and no reply data is returned.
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

public class SaveInformationJob extends  QHJob{

    HttpClientPart httpClientPart = null;
    Activity activity;
    Handler mHandler;
    String field;
    String infor;

    public SaveInformationJob(Activity activity, String field,String infor,Handler mHandler) {
        this.activity=activity;
        this.mHandler=mHandler;
        this.infor=infor;
        this.field=field;

    }

    public void run() {
        Map DATA = new HashMap();
        // The map holds exactly one pair, so field "X" with infor "Y" sends {X=Y}.
        DATA.put(field,infor);
        Message message = new Message();
        Bundle dataBundle = new Bundle();
        try {
            String questData = StringUtil.buildRequest("farmService_saveFarm", DATA, activity);
            String url = activity.getString(R.string.APP_SERVER_LOC);
            // Assigned only once the body and URL are ready, so a closeJob before this point
            // closes nothing.
            httpClientPart = new HttpClientPart();
            Map response = httpClientPart.post(url, questData);
             String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
            int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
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
        // Sent once per run on every path, even after closeJob, since jobState is never read here.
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
        // a thread is started.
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
