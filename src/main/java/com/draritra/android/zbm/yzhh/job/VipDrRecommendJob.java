/*
 * Fetches one page of a ranked list on a background thread and passes it to a Handler. run sends
 * PAGE and SIZE unchanged under the vetService_fetchVipVetRankList service name through a new
 * HttpClientPart. On RESULT 1 the response's DATA map is converted back to JSON for the bundle;
 * otherwise ERRORMSG goes in. jobState links startJob, run and closeJob: 1 means started and 2
 * means closed.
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
 * 功能说明：获取推荐分页
 *
 */

public class VipDrRecommendJob extends QHJob {

	private Activity activity;
	private String SIZE;
	private String PAGE;
	private Handler mHandler;
	HttpClientPart httpClientPart = null;


	public VipDrRecommendJob(Activity activity ,String SIZE,String PAGE,Handler mHandler){
		this.activity = activity;
		this.SIZE = SIZE;
		this.PAGE = PAGE;
		this.mHandler = mHandler;
	}



	@Override
	public void run() {

		Message message = new Message();
		Bundle dataBundle = new Bundle();
		httpClientPart = new HttpClientPart();


		try {

			Map DATA = new HashMap();
			DATA.put("PAGE", PAGE);
			DATA.put("SIZE", SIZE);

			String questData = StringUtil.buildRequest("vetService_fetchVipVetRankList", DATA, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);

			Map response = httpClientPart.post(url, questData);


			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// -1 is passed as the fallback, and any value other than 1 takes the failure branch.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map dataMap = (Map)response.get("DATA");


			if (RESULT == 1){//execte success

				message.what = 1;
				// The receiver gets DATA as a JSON string and must parse it back into a map.
				dataBundle.putString("DATA", StringUtil.mapToJson(dataMap));

			} else {//execute failed

				message.what = 0;
				dataBundle.putString("ERRORMSG", ERRORMSG);

			}

		}catch (SocketTimeoutException e) {
			e.printStackTrace();
			// Exceptions map to 500 for a timeout, 504 for a refused connection and 502 for
			// anything else, with no bundle data.
			message.what = 500;
		}catch (ConnectException e) {
			e.printStackTrace();
			message.what = 504;
		}catch (Exception e) {
			e.printStackTrace();
			message.what = 502;
		}
		// Sent on every path, including exceptions, so the Handler gets one message per run.
		message.setData(dataBundle);
		mHandler.sendMessage(message);
	}



	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null)
			httpClientPart.close();
	}

	/**
	 * 开启Job
	 */
	public void startJob(){
		if ( activity != null) {
			if (jobState == 2)
				Log.e("LoginBI", "LoginBI have overed!");
			else if (jobState == 1)
				Log.e("LoginBI", "LoginBI is running!");
			else {
				// Set before the thread starts, so a second startJob call made right after sees 1
				// and does not start another thread.
				jobState = 1;
				Thread thread = new Thread(this);
				thread.start();
			}
		}
	}

	@Override
	public int getJobState() {
		return jobState;
	}

}
