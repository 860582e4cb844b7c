/*
 * Submits user feedback with up to five image slots to the server on a background thread and
 * reports the result to a Handler. The constructor stores the text, phone and image pairs. run
 * maps them onto QTSFEEDBACK keys with ROLE fixed to FARM, posts the request to the address from
 * string resources, logs the raw response and sends one Message. startJob starts the thread only
 * from the not-started state, and closeJob marks the job finished and closes any open connection.
 */
package com.draritra.android.zbm.yzhh.job;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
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
 * 提交意见反馈
 * 
 * 
 */
public class FeedBackJob extends QHJob {

	// 用于网络连接
	private HttpClientPart httpClientPart = null;

	// 当前所处Activity
	private Activity activity;

	// 用于更新显示
	private Handler mHandler;

	// DATA部分
	private String phone;

	private String opinion;

	private String res1;

	private String imgid1;

	private String res2;

	private String imgid2;

	private String res3;

	private String imgid3;

	private String res4;

	private String imgid4;

	private String res5;

	private String imgid5;

	/**
	 * Opinion comes before phone in the parameters, although the fields are declared the other way
	 * round; each image is a res/imgid pair numbered 1 to 5.
	 */
	public FeedBackJob(Activity activity, String opinion, String phone,
			String res1, String imgid1, String res2, String imgid2,
			String res3, String imgid3, String res4, String imgid4,
			String res5, String imgid5, Handler mHandler) {

		this.activity = activity;
		this.mHandler = mHandler;
		this.phone = phone;
		this.opinion = opinion;
		this.res1 = res1;
		this.imgid1 = imgid1;
		this.res2 = res2;
		this.imgid2 = imgid2;
		this.res3 = res3;
		this.imgid3 = imgid3;
		this.res4 = res4;
		this.imgid4 = imgid4;
		this.res5 = res5;
		this.imgid5 = imgid5;
	}

	@Override
	public void run() {

		// 格式化DATA
		Map DATA = new HashMap<String, String>();

		DATA.put("QTSFEEDBACKMEMO", opinion);
		DATA.put("QTSUSERPHONE", phone);
		// ROLE is fixed here; callers cannot change it.
		DATA.put("ROLE", "FARM");
		// Unused slots can be null because HashMap accepts null values, so all ten image keys are
		// always put.
		DATA.put("QTSFEEDBACKIMG1", res1);
		DATA.put("QTSFEEDBACKIMG1_ID", imgid1);
		DATA.put("QTSFEEDBACKIMG2", res2);
		DATA.put("QTSFEEDBACKIMG2_ID", imgid2);
		DATA.put("QTSFEEDBACKIMG3", res3);
		DATA.put("QTSFEEDBACKIMG3_ID", imgid3);
		DATA.put("QTSFEEDBACKIMG4", res4);
		DATA.put("QTSFEEDBACKIMG4_ID", imgid4);
		DATA.put("QTSFEEDBACKIMG5", res5);
		DATA.put("QTSFEEDBACKIMG5_ID", imgid5);

		// Message数据容器定义
		android.os.Message message = new android.os.Message();
		Bundle dataBundle = new Bundle();

		try {

			// 请求JSON生成
			String questData = StringUtil.buildRequest("feedBackService_addFeedBack", DATA, activity);

			// 从资源文件取出url
			String url = activity.getString(R.string.APP_SERVER_LOC);
			// 连接对象创建，连接
			httpClientPart = new HttpClientPart();
			
			// 请求并将结果转为Map
			Map response = httpClientPart.post(url, questData);
			// 解析结果
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));

			Log.i("devuser", "&&responese&&"+response.toString());
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);

			Map dataMap = (Map) response.get("DATA");

			// A RESULT of 1 is the only success and sends DATA as JSON; any other value sends
			// ERRORMSG with what=0.
			if (RESULT == 1) {

				message.what = 1;

				dataBundle.putString("DATA", StringUtil.mapToJson(dataMap));

			} else {

				message.what = 0;

				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
		} catch (SocketTimeoutException e) {
			// Exceptions end as 500 for a timeout, 504 for a refused connection and 502 for
			// anything else, each with an empty bundle.
			e.printStackTrace();

			message.what = 500;
		} catch (ConnectException e) {
			e.printStackTrace();

			message.what = 504;
		} catch (Exception e) {
			e.printStackTrace();

			message.what = 502;
		}

		// 返回值传递
		message.setData(dataBundle);

		// 向父容器画面的Handler，更新UI
		mHandler.sendMessage(message);
	}

	/***
	 * 强制结束连接
	 */
	public void closeJob() {
		this.jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	public void startJob() {
		if (activity != null) {
			if (jobState == 2) {
				Log.e("LoginBI", "LoginBI have overed!");
			} else if (jobState == 1) {
				Log.e("LoginBI", "LoginBI is running!");
			} else {
				// Setting state 1 before the thread starts makes a quick second call log instead
				// of starting a duplicate.
				this.jobState = 1;
				Thread thread = new Thread(this);
				thread.start();
			}
		}
	}
}
