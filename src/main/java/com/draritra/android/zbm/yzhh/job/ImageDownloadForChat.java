/*
 * Downloads one chat media file by its id on a worker thread and reports the outcome to the
 * caller's Handler as a Message code. startJob launches run on a new Thread. run builds the
 * download URL from a string resource plus ROLE, ID and TOKEN query parameters, and passes it a
 * temp path and a cache image path under DAO's directories. The what code is 1 on success, 0 for
 * any other download result, and 500, 504 or 502 for a timeout, a connect failure or any other
 * exception. closeJob marks the job as ended and closes the client that run assigned.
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

public class ImageDownloadForChat extends QHJob
{
    Activity activity;
    Handler mHandler;
    String TOKEN;
    String mediaId;
    /**
     * Assigned only inside run, so a closeJob that comes before the thread reaches that point
     * finds null and has nothing to close.
     */
    HttpClientPart httpClientPart = null;

    public ImageDownloadForChat(Activity activity, String mediaId,String TOKEN, Handler mHandler)
    {
        this.activity = activity;
        this.mHandler = mHandler;
        this.mediaId=mediaId;
        this.TOKEN=TOKEN;
    }

    @Override
    public void run()
    {
        String url = activity.getString(R.string.APP_SERVER_DOWNLOAD_LOC);
        Message message = new Message();
        Bundle dataBundle = new Bundle();
        httpClientPart = new HttpClientPart();
        DAO.makeProjectDir();
        try {
        	String  questData="?ROLE=FARM&ID="+mediaId+"&TOKEN="+TOKEN;
        	
            // Both target paths are named by mediaId alone, so downloads of the same id always
            // write to the same temp and cache files.
            int result = httpClientPart.download(url+questData,
                    DAO.getProjectTempDir()+ File.separator+mediaId,
                    DAO.getProjectCacheImageDir()+ File.separator+mediaId,true);
            // Only a return of 1 counts as success, and the Bundle then stays empty.
            if (result == 1)
            {
                message.what = 1;
            }
            else
            {
                String errorMsg = "";
                message.what = 0;
                dataBundle.putString("ERRORMSG", errorMsg);
            }
        }
        //服务器连接超时异常
        catch (SocketTimeoutException ste)
        {
            ste.printStackTrace();
            message.what = 500;
        }
        //连接异常
        catch (ConnectException ce)
        {
            ce.printStackTrace();
            message.what = 504;
        }
        //其他异常
        catch (Exception e)
        {
            e.printStackTrace();
            message.what = 502;
        }
        // The Bundle is attached on every path, including the exception paths where it is empty,
        // so the receiver can always call getData.
        message.setData(dataBundle);
        mHandler.sendMessage(message);
    }

    public void closeJob()
    {
        // The state is set before the client is closed, so a later startJob sees 2 and refuses to
        // start again.
        jobState = 2;
        if (httpClientPart != null)
        {
            httpClientPart.close();
        }
    }

    public void startJob()
    {

        if (activity != null)
        {
            // Nothing in this class moves jobState back from 1 or 2, so each instance runs at most
            // once.
            if (jobState == 2)
            {
                Log.e("LoginBI", "LoginBI have overed!");
            }
            else if (jobState == 1)
            {
                Log.e("LoginBI", "LoginBI is running!");
            }
            else
            {
                jobState = 1;
                Thread thread = new Thread(this);
                thread.start();
            }
        }
    }
    
}
