/*
 * Downloads one media file from the app's download server on a background thread and reports the
 * outcome to the caller's Handler as a Message. startJob checks for an activity and refuses repeat
 * starts, then runs run on a new Thread. run builds a query from the role, id and token, asks
 * HttpClientPart to fetch the file into the project temp and cache image directories, and turns
 * the result or the exception into a code in msg.what. closeJob marks the job finished and closes
 * the HttpClientPart that run created.
 */
package com.draritra.android.zbm.yzhh.job;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class AdapterImageDownLoadJob extends QHJob {
    Activity activity;
    Handler mHandler;
    String mediaId;
    int mediaType;
    String ROLE;
    String TOKEN;

    HttpClientPart httpClientPart = null;

    /**
     * mHandler receives the single result Message; activity supplies the server address string and
     * must be non-null for startJob to do anything.
     */
    public AdapterImageDownLoadJob(Activity activity,
            final String mediaId,final String ROLE,final String TOKEN, Handler h) {
        this.activity = activity;
        this.mHandler = h;
        this.mediaId = mediaId;
        this.ROLE = ROLE;
        this.TOKEN = TOKEN;
    }

    public String getMediaId() {
        return mediaId;
    }

    public int getMediaType() {
        return mediaType;
    }

    @Override
    public void run() {
        String url = activity.getString(R.string.APP_SERVER_DOWNLOAD_LOC);
        Message msg = new Message();
        Bundle b = new Bundle();
        httpClientPart = new HttpClientPart();
        // Creates the project directories before the temp and cache paths under them are handed to
        // download.
        DAO.makeProjectDir();
        try {
            Log.i("position", "执行job");
            // Values are joined as given: for example ROLE "r", mediaId "m1" and TOKEN "t" give
            // "?ROLE=r&ID=m1&TOKEN=t", appended to the download address.
            String questData = "?ROLE=" + ROLE + "&ID=" + mediaId + "&TOKEN=" + TOKEN ;
            int RESULT = httpClientPart.download(url + questData, DAO.getProjectTempDir()
                    + File.separator + mediaId, DAO.getProjectCacheImageDir()
                    + File.separator + mediaId,true);
            Log.i("position", "执行job结果为" + RESULT);
            // Only a return of 1 counts as success, and the bundle then carries mediaId so the
            // receiver knows which file finished; any other value sends what 0 with an empty
            // ERRORMSG.
            if (RESULT == 1) {
                msg.what = 1;
                b.putString("mediaId",mediaId );
            } else {
                msg.what = 0;
                b.putString("ERRORMSG", "");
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
        // State 2 makes later startJob calls return at once; closing the client does not stop the
        // worker thread, which still reaches sendMessage unless an Error escapes.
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
        // jobState 1 means a thread was started and 2 means closed; nothing in this class resets
        // 1, so each instance starts at most one thread.
        if (jobState == 2) {
            Log.e("LoginBI", "LoginBI have overed!");
            return;
        } else if (jobState == 1) {
            Log.e("LoginBI", "LoginBI is running!");
            return;
        }
        jobState = 1;
        Thread loginBIRun = new Thread(this);
        loginBIRun.start();
    }

}
