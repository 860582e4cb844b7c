/*
 * Uploads an image, read from the path in imgres and encoded as Base64, together with imgId to the
 * farm save service on a worker thread, then reports to the caller's Handler. run sends what 1 on
 * RESULT 1, or 0 with ERRORMSG otherwise. It sends 500, 504 or 502 for a timeout, a connection
 * failure or any other exception raised inside the try, and no reply data is forwarded on success.
 * startJob and closeJob share jobState with the base class to refuse a second start.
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
import com.draritra.android.zbm.yzhh.util.FileUtil;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class SaveInformationHeadJob  extends  QHJob{
    private HttpClientPart httpClientPart = null;
    private Activity activity;
    private Handler mHandler;
    private String imgres;
    private String imgId;

    public SaveInformationHeadJob(Activity activity, String imgres,String imgId,Handler mHandler) {
        this.activity=activity;
        this.mHandler=mHandler;
        this.imgres=imgres;
        this.imgId=imgId;
    }

    public void run() {
        // Runs before the try, so an exception thrown here leaves run without sending any message
        // to mHandler.
        String res= FileUtil.fileToBase64(imgres);
        Map DATA = new HashMap();
        // The encoded file goes under QTSHEAD and the id under QTSHEAD_ID in the same request.
        DATA.put("QTSHEAD",res);
        DATA.put("QTSHEAD_ID",imgId);
        Message message = new Message();
        Bundle dataBundle = new Bundle();
        try {
            Log.i("tianzhen", "&&DATA&&"+DATA.toString());
            String questData = StringUtil.buildRequest("farmService_saveFarm", DATA, activity);
            String url = activity.getString(R.string.APP_SERVER_LOC);
            // Created after the request body is built, so a closeJob called earlier has no client
            // to close.
            httpClientPart = new HttpClientPart();
            Map response = httpClientPart.post(url, questData);
           String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
            int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
            // Any RESULT other than 1 is reported as failure with the server's ERRORMSG text.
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
        // Without an activity nothing starts; state 2 or 1 only logs, and any other state becomes
        // 1 before one thread runs this job.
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
