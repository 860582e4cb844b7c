/*
 * Fetches a list of questions from the app server on a background thread and reports the outcome
 * to a Handler supplied by the caller. run sends a fixed request that carries the STATUS given at
 * construction and turns the reply into one Message. That Message's what is 1 with the reply's
 * DATA as JSON, 0 with the server's error text, or 500, 504 or 502 for a timeout, a refused
 * connection or any other failure. startJob launches run on a new thread, and closeJob marks the
 * job closed and closes its HTTP client.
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
 * 
 * @类:ListQuestionJob
 * @说明:得到近期问题列表
 */
public class ListQuestionJob extends QHJob {
	Activity activity;
	Handler mHandler;
	int STATUS;//0--未回复 1--已回复列表

	HttpClientPart httpClientPart = null;

	/**
	 * Named values for the STATUS argument; STATUS is sent as decimal text, so NO_REPLAY goes out
	 * as "0".
	 */
	public static final int NO_REPLAY = 0;
	public static final int HAVE_REPLAYED = 1;

	public ListQuestionJob(Activity activity, Handler mHandler, int STATUS) {
		super();
		this.activity = activity;
		this.mHandler = mHandler;
		this.STATUS = STATUS;
	}

	@Override
	public void run() {

		// 生产REQU上行DATA节点数据
		Map DATA = new HashMap();
		DATA.put("ROLE", "VET");
		DATA.put("QTNQUESTIONTYPE", "1");//提问
		DATA.put("TIME", "");
		DATA.put("STATUS", STATUS + "");
		DATA.put("SIZE", "");//一页的数量
		String url = activity.getString(R.string.APP_SERVER_LOC);

		Message message = new Message();
		Bundle dataBundle = new Bundle();

		httpClientPart = new HttpClientPart();
		try {

			String questData = StringUtil.buildRequest(
					"farmQuestionService_listQuestion", DATA, activity);
			// 发送并得到返回的RESP
			Map rtMap = httpClientPart.post(url, questData);

			// 解析返回的RESP

			String ERRORMSG = StringUtil.notNull(rtMap.get("ERRORMSG"));
			// Any RESULT other than 1, including the -1 fallback, takes the error branch.
			int RESULT = StringUtil.parseInt(rtMap.get("RESULT"), -1);

			Map DATAOUT = (Map) rtMap.get("DATA");

			if (RESULT == 1) {
				message.what = 1;
				dataBundle.putString("DATA", StringUtil.mapToJson(DATAOUT));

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
		// The bundle is attached on every path, so for codes 500, 504 and 502 the handler gets an
		// empty bundle.
		message.setData(dataBundle);
		mHandler.sendMessage(message);
	}

	public void closeJob() {
		this.jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	public void startJob() {
		if (activity != null) {
			// jobState 2 means closed and 1 means running; neither state starts a thread, and
			// nothing in this class sets it back, so startJob runs the job at most once.
			if (jobState == 2) {
				Log.e("LoginBI", "LoginBI have overed!");
			} else if (jobState == 1) {
				Log.e("LoginBI", "LoginBI is running!");
			} else {
				this.jobState = 1;
				Thread thread = new Thread(this);
				thread.start();
			}
		}

	}
}
