/*
 * Pays one order. startJob runs run on a new thread, which posts an orderService_payOrder request
 * with the order id and ROLE=FARM, then turns the reply or the failure into a Message code. That
 * message goes to payHandler, which the constructor installs as mHandler, so the result is handled
 * inside this class. A reply whose DATA has a prepay_id starts WXPayActivity with the payment
 * fields. A reply without one opens OrderManageActivity, and error codes become toasts.
 */
package com.draritra.android.zbm.yzhh.job;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.OrderManageActivity;
import com.draritra.android.zbm.yzhh.activity.WXPayActivity;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.refresh.LoadingProgress;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

public class PayOrderJob extends QHJob {
	Activity activity;
	Handler mHandler;
	HttpClientPart httpClientPart = null;
	LoadingProgress loadingProgress;
	Toast toast;

	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
	 * job, and handleMessage runs on that thread.
	 */
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Map DATA;
			Intent intent;
			Bundle dataBundle = msg.getData();
			// The codes match run: 1 is success with DATA as JSON, 0 is a server error with
			// ERRORMSG, 500 is a socket timeout, 504 is a connect failure and 502 is any other
			// exception; the last three carry an empty bundle.
			if (msg.what == 1) {
				DATA = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
				// An empty prepay_id, compared after notNullNoTrim, starts no external payment
				// step: a short centered toast is shown and OrderManageActivity opens.
				if ("".equals(StringUtil.notNullNoTrim(DATA.get("prepay_id")))) {
					// Cancelling the previous toast keeps repeated replies from stacking toasts.
					if (toast != null) {
						toast.cancel();
					}
					toast = Toast.makeText(activity,
							"\u652f\u4ed8\u6210\u529f\uff01",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					intent = new Intent();
					intent.setClass(activity.getBaseContext(),
							OrderManageActivity.class);
					activity.startActivity(intent);
				} else {
					// Server keys are forwarded as intent extras with two renamed: mchid becomes
					// partnerid and package becomes packagevalue, so a reader of the intent must
					// use the new names.
					String timestamp = StringUtil.notNullNoTrim(DATA
							.get("timestamp"));
					String prepay_id = StringUtil.notNullNoTrim(DATA
							.get("prepay_id"));
					String packagevalue = StringUtil.notNullNoTrim(DATA
							.get("package"));
					String nonceStr = StringUtil.notNullNoTrim(DATA
							.get("nonceStr"));
					String serialNum = StringUtil.notNullNoTrim(DATA
							.get("serialNum"));
					String paySign = StringUtil.notNullNoTrim(DATA
							.get("paySign"));
					String trade_type = StringUtil.notNullNoTrim(DATA
							.get("trade_type"));
					String appid = StringUtil.notNullNoTrim(DATA.get("appid"));
					String partnerid = StringUtil.notNullNoTrim(DATA
							.get("mchid"));
					intent = new Intent();
					intent.setClass(activity.getBaseContext(),
							WXPayActivity.class);
					intent.putExtra("appid", appid);
					intent.putExtra("partnerid", partnerid);
					intent.putExtra("timestamp", timestamp);
					intent.putExtra("prepay_id", prepay_id);
					intent.putExtra("packagevalue", packagevalue);
					intent.putExtra("nonceStr", nonceStr);
					intent.putExtra("serialNum", serialNum);
					intent.putExtra("paySign", paySign);
					intent.putExtra("trade_type", trade_type);
					activity.startActivity(intent);
					// This progress dialog is held only in a local variable and the
					// loadingProgress field is not assigned, so nothing in this class dismisses
					// it.
					LoadingProgress loadingProgress = new LoadingProgress(activity);
					loadingProgress.setCanceledOnTouchOutside(false);
					loadingProgress.setContent("正在发起支付...");
					loadingProgress.show();
				}
			} else if (msg.what == 0) {
				// A failure whose ERRORMSG is exactly "OK" is reported as the order already being
				// paid; any other message is shown as given.
				if ("OK".equals(dataBundle.getString("ERRORMSG"))) {
					QHToast.show(activity, "此订单已支付，请勿重复支付！",
							3, 2000);
				} else {
					QHToast.show(activity, dataBundle.getString("ERRORMSG"),
							1, 2000);
				}
			} else if (msg.what == 504) {
				QHToast.show(activity, "没有网络连接！", 1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(activity, "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(activity, "请稍后重试！", 1, 2000);
			}
		}
	};
	String QTSORDERID;

	/**
	 * The job sends to its own payHandler instead of a caller-supplied Handler.
	 */
	public PayOrderJob(Activity activity, String QTSORDERID) {
		this.activity = activity;
		this.mHandler = payHandler;
		this.QTSORDERID = QTSORDERID;
	}

	@Override
	public void run() {

		Map DATA = new HashMap();
		DATA.put("QTSORDERID", QTSORDERID);
		DATA.put("ROLE", "FARM");
		String questData;
		Map response;
		Message message = new Message();
		Bundle dataBundle = new Bundle();
		try {
			questData = StringUtil
					.buildRequest("orderService_payOrder", DATA, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);
			httpClientPart = new HttpClientPart();
			response = httpClientPart.post(url, questData);
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// Any RESULT other than 1, including the -1 default given to parseInt, takes the
			// failure branch.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map dataMap = (Map) response.get("DATA");
			if (RESULT == 1) {
				message.what = 1;
				// DATA travels as a JSON string, and payHandler parses it back with
				// jsonToMapService.
				dataBundle.putString("DATA", StringUtil.mapToJson(dataMap));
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

	/**
	 * Marks the job closed (2) and closes the HTTP client if run has already created it; startJob
	 * refuses to restart a closed job.
	 */
	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	/**
	 * Starts a thread only from a state other than 1 or 2. run never resets jobState, so after one
	 * request the job stays at 1 and later calls only log.
	 */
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
