/*
 * Fetches one vet's record by QTSVETID on a background thread and reports the outcome to the
 * caller's Handler as a Message. startJob spawns a thread that executes run. run builds a
 * "vetService_getVet" request through StringUtil, posts it to the APP_SERVER_LOC address and turns
 * the reply into a message.what code: 1 with the reply's DATA as JSON, 0 with ERRORMSG, or 500,
 * 504 or 502 for a timeout, a refused connection or any other exception. The inherited jobState
 * gates startJob, and closeJob closes the client that run created.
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

/**
 * 任务类，按兽医ID获取兽医信息
 * 
 * QTSVETID 兽医ID
 * 
 */
public class GetDrInforJob extends QHJob {

	/**
	 * Created in run and kept in a field so that closeJob, called from another thread, can close
	 * it.
	 */
	HttpClientPart httpClientPart = null;
	private Activity activity = null;
	private String QTSVETID;
	private Handler mHandler = null;

	public GetDrInforJob(Activity activity, String QTSVETID, Handler mHandler) {

		this.activity = activity;
		this.QTSVETID = QTSVETID;
		this.mHandler = mHandler;
	}

	public void run() {

		Message message = new Message();
		Bundle dataBundle = new Bundle();
		httpClientPart = new HttpClientPart();

		try {

			Map DATA = new HashMap();
			DATA.put("QTSVETID", QTSVETID);

			Log.i("devlog", "DATA CODE" + DATA.toString());
			String questData = StringUtil.buildRequest("vetService_getVet",
					DATA, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);
			Map response = httpClientPart.post(url, questData);
			
			Log.i("devlog", "response =  " + response.toString());

			// 获取返回数据进行处理
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// Only RESULT 1 counts as success; a missing value or any other value, including the
			// -1 passed here as the second argument, takes the error branch.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map aip = (Map) response.get("DATA");
			if (RESULT == 1) {
				message.what = 1;
				dataBundle.putString("DATA", StringUtil.mapToJson(aip));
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
		// Reached after success, server error and each caught exception, so the Handler hears back
		// once per run; on 500, 504 and 502 the bundle is empty.
		message.setData(dataBundle);
		mHandler.sendMessage(message);

	}

	public void closeJob() {
		// Marks the job finished so startJob refuses to run it again. run does not read jobState,
		// so a request already under way still sends its message.
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}

	}

	/**
	 * Starts at most one thread: states 2 (closed) and 1 (running) only log, and nothing happens
	 * when activity is null. run never resets jobState, so after it ends the job stays at 1 and
	 * cannot be restarted.
	 */
	public void startJob() {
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

	public int getJobState() {
		return jobState;
	}
}
