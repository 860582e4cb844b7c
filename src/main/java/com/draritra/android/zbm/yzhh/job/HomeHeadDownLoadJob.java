/*
 * Downloads one image, identified by mediaId, from the download server into the local cache and
 * tells a Handler whether it worked. run makes the project directories, builds a query from
 * mediaId and TOKEN, and asks the HTTP client to download into a temp path and a cache-image path,
 * both named after mediaId. The Message carries no image data: what 1 means success, 0 failure
 * with an empty ERRORMSG, and 500, 504 or 502 a timeout, refused connection or other exception.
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

/**
 * 下载首页头像
 * */
public class HomeHeadDownLoadJob extends QHJob {
	HttpClientPart httpClientPart = null;

	Activity activity;
	Handler mHandler;
	String mediaId;
	String ROLE;
	String TOKEN;
	int mediaType;

	public HomeHeadDownLoadJob(Activity activity, String mediaId, String ROLE, String TOKEN, Handler mHandler) {
		super();
		this.activity = activity;
		this.mHandler = mHandler;
		this.mediaId = mediaId;
		this.ROLE = ROLE;
		this.TOKEN = TOKEN;
	}

	/**
	 * The Message sent on success holds no data, so a receiver can use this id to find the file in
	 * the cache image directory.
	 */
	public String getMediaId(){
		return mediaId ;
	}

	@Override
	public void run() {
		String url = activity.getString(R.string.APP_SERVER_DOWNLOAD_LOC);

		Message message = new Message();
		Bundle dataBundle = new Bundle();
		httpClientPart = new HttpClientPart();

		// Called before the download so the temp and cache directories that the two target paths
		// point into exist.
		DAO.makeProjectDir();
		try {
			int RESULT;
			// ROLE is sent as the literal FARM; the ROLE field passed to the constructor is not
			// put into the query.
			String questData = "?ROLE=FARM&ID="+mediaId+"&TOKEN="+TOKEN;
			RESULT = httpClientPart.download(url + questData,DAO.getProjectTempDir()+File.separator+mediaId,
					DAO.getProjectCacheImageDir()+File.separator+mediaId,true);
			Log.i("tianzhen","url"+url + "?ROLE=FARM&ID="+mediaId);
			// A result of 1 from download means success; any other value is reported with what 0.
			if (RESULT == 1) {
				message.what = 1;
			} else {
				message.what = 0;
				dataBundle.putString("ERRORMSG", "");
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
		// 2: 任务已结束
		jobState = 2;
		if(httpClientPart != null)
			httpClientPart.close();
	}

	public void startJob() {
		if(activity != null){
			if(jobState == 2){
				Log.e("LoginBI", "LoginBI have overed!");
			}else if(jobState == 1){
				Log.e("LoginBI", "LoginBI is running!");
			}else{
				jobState = 1;
				Thread thread = new Thread(this);
				thread.start();
			}
		}
	}
}
