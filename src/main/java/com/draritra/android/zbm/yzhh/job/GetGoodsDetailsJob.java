/*
 * Loads the details of one shop product, identified by QTSPRODUCTID, on a background thread and
 * reports back through a Handler. run puts the id in the request map, builds a
 * "productService_getShopProduct" request with StringUtil and posts it to APP_SERVER_LOC. It
 * returns message.what 1 with the reply's DATA as JSON, 0 with ERRORMSG, or 500, 504 or 502 for a
 * timeout, a connect failure or other exceptions. The inherited jobState keeps startJob from
 * launching more than one thread.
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
 * 任务类，获取商品详情
 * 
 * QTSPRODUCTID 商品ID V40..N
 * 
 */
public class GetGoodsDetailsJob extends QHJob {

	HttpClientPart httpClientPart = null;
	Activity activity;
	Handler mHandler = null;

	String QTSPRODUCTID;

	public GetGoodsDetailsJob(Activity ac, String QTSPRODUCTID, Handler mHandler) {

		this.activity = ac;
		this.mHandler = mHandler;
		this.QTSPRODUCTID = QTSPRODUCTID;
	}

	public void run() {
		Map DATA = new HashMap();

		// Put in even when null, since HashMap accepts null values.
		DATA.put("QTSPRODUCTID", QTSPRODUCTID);

		Message message = new Message();
		Bundle dataBundle = new Bundle();

		try {

			String questData = StringUtil.buildRequest(
					"productService_getShopProduct", DATA, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);
			// Created after the request is built, so closeJob only closes it once this line has
			// run.
			httpClientPart = new HttpClientPart();
			Map response = httpClientPart.post(url, questData);
			// 获取返回数据进行处理
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// RESULT decides the branch; any value other than 1 is reported as code 0.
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
		// Sent from the worker thread; the Handler delivers it on its own looper's thread. The
		// bundle is empty for 500, 504 and 502.
		message.setData(dataBundle);
		mHandler.sendMessage(message);

	}

	/**
	 * Flags the job as closed (2) so it cannot be started again, and closes the client if one
	 * exists.
	 */
	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null)
			httpClientPart.close();
	}

	/**
	 * Moves from any state other than 1 or 2 to 1 and starts run on a new thread; in states 1 and
	 * 2 it only logs.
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

}
