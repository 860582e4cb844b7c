/*
 * Loads the farm question history on a worker thread and writes it directly into the adapter that
 * HomeIndexFragment exposes statically. startJob checks that the fragment is attached and that
 * jobState is neither 1 nor 2, then runs run() on a new Thread. run posts
 * farmQuestionService_listQuestion and hands a coded Message to its own jobHandler, whose
 * handleMessage replaces the adapter's list on success or reports the error through the fragment.
 * run never changes jobState, so after one start the job stays at 1 and later startJob calls only
 * log.
 */
package com.draritra.android.zbm.yzhh.job;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.fragment.HomeIndexFragment;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AskHistoryJob extends QHJob {
	HttpClientPart httpClientPart = null;

	private int PAGE;
	private int SIZE;
	/**
	 * This Handler uses the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs the job. Building the job on the main thread is what lets handleMessage update
	 * the adapter and show toasts on the UI thread.
	 */
	private Handler jobHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("msg00000000000000", msg.what + "");
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				String DATAString = dataBundle.getString("DATA");
				Map DATA = StringUtil.jsonToMapService(DATAString);
				List DATALIST = (List) DATA.get("DATALIST");
				HomeIndexFragment.getAskHistoryAdapter().getAskHistoryList()
						.clear();
				// The list is cleared before addAll, so each response replaces the shown history
				// instead of appending to it.
				HomeIndexFragment.getAskHistoryAdapter().getAskHistoryList()
						.addAll(DATALIST);
				HomeIndexFragment.getAskHistoryAdapter().notifyDataSetChanged();
			} else if (msg.what == 0) {
				String ERRORMSG = dataBundle.getString("ERRORMSG");
				homeIndexFragment.errorPick(ERRORMSG);
			} else if (msg.what == 504) {
				// Codes 504, 500 and 502 come from the catch blocks in run. They map to toasts for
				// no network connection, a network timeout, and a generic "try again later".
				QHToast.show(homeIndexFragment.getHostActivity(), "没有网络连接！",
						1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(homeIndexFragment.getHostActivity(), "网络超时，请稍后重试！",
						1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(homeIndexFragment.getHostActivity(), "请稍后重试！",
						1, 2000);
			}

		}
	};
	HomeIndexFragment homeIndexFragment;

	public AskHistoryJob(HomeIndexFragment homeIndexFragment) {
		this.homeIndexFragment = homeIndexFragment;
	}

	@Override
	public void run() {
		Map DATA = new HashMap();
		DATA.put("ROLE", "FARM");
		DATA.put("QTDQUESTIONDATE", "100");

		// The URL is read from the fragment's resources outside the try block, so the fragment
		// must still be attached when run starts. Unlike the other jobs, buildRequest here gets no
		// Context argument.
		String url = homeIndexFragment.getString(R.string.APP_SERVER_LOC);

		Message message = new Message();
		Bundle dataBundle = new Bundle();
		httpClientPart = new HttpClientPart();

		try {
			String questData = StringUtil.buildRequest(
					"farmQuestionService_listQuestion", DATA);
			Map response = httpClientPart.post(url, questData);

			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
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
		message.setData(dataBundle);
		jobHandler.sendMessage(message);
	}

	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	public void startJob() {
		if (homeIndexFragment.getActivity() != null) {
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
