/*
 * Downloads a vet's chat head image by media id and, on success, makes the chat adapter reset its
 * head images. startJob requires the ChatFragment to be attached and jobState to be neither 1 nor
 * 2, then runs run() on a new Thread. run builds a query string with ROLE, ID and the app TOKEN
 * and calls HttpClientPart.download with a temp path and a cache image path. It then posts the
 * coded result to its own mediaDownloadHandler. That handler acts only on codes 1 and 0; codes
 * 500, 504 and 502 get no handling.
 */
package com.draritra.android.zbm.yzhh.job;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHApp;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.ChatFragment;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class ChatHeadImageDownloadJob extends QHJob {
	HttpClientPart httpClientPart = null;

	String mediaId;
	String vetId;
	ChatFragment chatFragment;

	public ChatHeadImageDownloadJob(ChatFragment chatFragment,
			String mediaId, String vetId) {
		this.chatFragment = chatFragment;
		this.mediaId = mediaId;
		this.vetId = vetId;
	}

	@Override
	public void run() {
		String url = QHApp.getQhApp().getString(
				R.string.APP_SERVER_DOWNLOAD_LOC);
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		httpClientPart = new HttpClientPart();

		try {
			// The query string is appended to the download URL as is; mediaId and the token are
			// concatenated without encoding.
			String questData = "?ROLE=FARM" + "&ID=" + mediaId + "&TOKEN="
					+ QHApp.getTOKEN();

			// Both target paths end in vetId, so downloads for the same vet use the same temp and
			// cache file names.
			int RESULT = httpClientPart.download(
					url + questData,
					DAO.getProjectTempDir() + File.separator + vetId,
					DAO.getProjectCacheImageDir() + File.separator + vetId, true);

			if (RESULT == 1) {
				message.what = 1;
			} else {
				message.what = 0;
				// download reports failure only through its int result, so there is no server
				// message and an empty ERRORMSG is sent.
				String ERRORMSG = "";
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
		mediaDownloadHandler.sendMessage(message);
	}

	/**
	 * This Handler uses the no-argument constructor at construction time, so it runs on the
	 * constructing thread's Looper. Building the job on the main thread keeps resetToPersonHead on
	 * the UI thread.
	 */
	private Handler mediaDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				chatFragment.getChatAdapter().resetToPersonHead();
			} else if (msg.what == 0) {
				String ERRORMSG = dataBundle.getString("ERRORMSG");
				Log.e("ChatHeadImageDownloadJob", ERRORMSG);
			}

		}
	};

	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	public void startJob() {
		// getActivity() is non-null only while the fragment is attached, so a detached fragment
		// silently skips the download.
		if (chatFragment.getActivity() != null) {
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
