/*
 * Makes one image or sound file available locally. run first looks for a non-empty file named by
 * the media id in the cache directory chosen by imageOrVoice; if it finds one, it reports success
 * with no network call. Otherwise it downloads from APP_SERVER_DOWNLOAD_LOC through the temp
 * directory into that cache location. It then reports 1 on a download result of 1 and 0 on any
 * other result, or 500, 504 or 502 on a timeout, a connect failure or another exception.
 */
package com.draritra.android.zbm.yzhh.job;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHApp;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class ProblemDetailsMeidaJob extends QHJob {
	Activity activity;
	Handler mHandler;
	HttpClientPart httpClientPart = null;
	String mediaId;
	String cacheDir = "";
	boolean imageOrVoice;

	public ProblemDetailsMeidaJob(Activity activity, Handler mHandler, String mediaId,boolean imageOrVoice) {
		this.activity = activity;
		this.mHandler = mHandler;
		this.mediaId = mediaId;
		this.imageOrVoice = imageOrVoice;
		// true selects the image cache and false the sound cache; run checks this directory before
		// downloading.
		if(imageOrVoice){
			cacheDir = DAO.getProjectCacheImageDir();
		}else {
			cacheDir = DAO.getProjectCacheSoundDir();
		}
	}

	@Override
	public void run() {
		Map DATA = new HashMap();
		DATA.put("QTSMEDIAID", mediaId);
		String url = activity.getString(R.string.APP_SERVER_DOWNLOAD_LOC);
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		// Set before the try, so every message, including those with exception codes, tells the
		// handler whether it concerns an image ("1") or a sound ("0").
		dataBundle.putString("imageOrVoice", imageOrVoice?"1":"0");
		httpClientPart = new HttpClientPart();
		try {
			// 先判断本地是否存在这个文件，如果存在就直接读取本地文件
			File mediaFile = new File(cacheDir, mediaId);
			// A zero-length file does not count as cached, so it is fetched again.
			if (mediaFile.isFile() && mediaFile.length() > 0) {
				message.what = 1;
				dataBundle.putString("QTSMEDIAID", mediaId);
				dataBundle.putString("imageOrVoice", imageOrVoice?"1":"0");
				message.setData(dataBundle);
				mHandler.sendMessage(message);
				// The early return keeps the cache-hit path to one message by skipping the shared
				// send at the end.
				return;
			}
			// 拼装数据
			String questData = "?ROLE=FARM&ID=" + mediaId + "&TOKEN="
					+ QHApp.getTOKEN();
			int RESULT;
			if(imageOrVoice){
				// The final path uses the same DAO cache-directory getter the constructor used, so
				// a later run's cache check finds a file downloaded here.
				RESULT = httpClientPart.download(url + questData, DAO.getProjectTempDir() + File.separator
						+ mediaId, DAO.getProjectCacheImageDir()
						+ File.separator + mediaId, true);
			}else {
				RESULT = httpClientPart.download(url + questData, DAO.getProjectTempDir() + File.separator
						+ mediaId, DAO.getProjectCacheSoundDir()
						+ File.separator + mediaId, true);
			}
			if (RESULT == 1) {
				// 操作成功
				message.what = 1;
				dataBundle.putString("QTSMEDIAID",  mediaId+ "");
				dataBundle.putString("imageOrVoice", imageOrVoice?"1":"0");
			} else {
				// 返回错误信息
				message.what = 0;
				dataBundle.putString("ERRORMSG", "下载失败");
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
		if (activity != null)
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
