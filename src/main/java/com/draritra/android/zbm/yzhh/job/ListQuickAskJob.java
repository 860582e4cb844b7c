/*
 * Loads one page of the quick-ask question list for a QuickAskListFragment and merges it into that
 * fragment's adapter. startJob runs run on a new thread, which sends the role, question type,
 * title, date, page and the fragment's TIME cursor, then posts a result code to jobHandler.
 * jobHandler runs on the looper of the thread that built the job. It updates the adapter's list
 * and no-more flag, advances the TIME cursor to the last row's date, or shows an error, and always
 * stops the swipe-refresh spinner. The fragment's TIME value is shared state between requests:
 * when it is empty, the list is cleared before the new rows are added.
 */
package com.draritra.android.zbm.yzhh.job;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.fragment.QuickAskListFragment;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * @类:ListQuickAskJob
 * @说明:得到近期问题列表
 */
public class ListQuickAskJob extends QHJob {
	QuickAskListFragment quickAskListFragment;
	String ROLE;//谁查询
	String QTNQUESTIONTYPE;//提问类型 --
	String QTSQUESTIONTITILE;//主题
	String QTDQUESTIONDATE;
	String PAGE;//分页查询
	String TIME;//最后时间

	HttpClientPart httpClientPart = null;

	public ListQuickAskJob(QuickAskListFragment quickAskListFragment,
			int PAGE, String ROLE, String QTNQUESTIONTYPE,
			String QTSQUESTIONTITILE, String QTDQUESTIONDATE) {
		super();
		this.quickAskListFragment = quickAskListFragment;
		this.ROLE = ROLE;
		this.QTNQUESTIONTYPE = QTNQUESTIONTYPE;
		this.QTSQUESTIONTITILE = QTSQUESTIONTITILE;
		this.QTDQUESTIONDATE = QTDQUESTIONDATE;
		this.QTNQUESTIONTYPE = QTNQUESTIONTYPE;
		// PAGE is kept as text and parsed back with Integer.parseInt in jobHandler; for example, 2
		// is stored as "2".
		this.PAGE = PAGE + "";

	}

	/**
	 * The no-argument Handler binds to the looper of the thread running the constructor, because
	 * field initializers run there; build the job on the main thread so the adapter and views are
	 * touched only there.
	 */
	private Handler jobHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle dataBundle = msg.getData();

			// The flag is cleared at the start of every reply, errors included, so it is true only
			// when this reply sets it below.
			quickAskListFragment.getQucikAskListAdapter().setNoMore(false);
			if (msg.what == 1) {
				// 得到一个MAPservice
				Map searchListMapService = StringUtil
						.jsonToMapService(dataBundle.getString("DATA"));

				// DATALIST
				List DATALIST = (List) searchListMapService.get("DATALIST");

				//当前页就没有了
				if (DATALIST.size() == 0
						&& Integer.parseInt(PAGE) > 1) {
					// Reached only when a page after the first comes back empty; the notify here
					// makes the flag visible even though no rows are added.
					quickAskListFragment.getQucikAskListAdapter().setNoMore(
							true);
					quickAskListFragment.getQucikAskListAdapter()
							.notifyDataSetChanged();
				}

				// 如果数量未达到，说明第一页就已经没有了
				if (DATALIST.size() < 10
						&& Integer.parseInt(PAGE) == 1) {
					// On page 1, fewer than the 10 rows requested as SIZE in run means nothing
					// more exists; 7 rows, for example, set the flag, and the notify after addAll
					// shows it.
					quickAskListFragment.getQucikAskListAdapter().setNoMore(
							true);
				}

				// 重新加载，说明原来的数据是无效的，这个时候要把原先的列表清空，然后再加载新的数据
				if (quickAskListFragment.getTIME().length() == 0) {
					// TIME is checked here, before it is advanced below, so an empty cursor marks
					// a fresh load.
					quickAskListFragment.getQucikAskListAdapter()
							.getAskList().clear();
					quickAskListFragment.getQucikAskListAdapter()
							.notifyDataSetChanged();
				}

				//设置记录键，好加载更多的数据
				if (DATALIST.size() > 0) {
					// The last row's QTDQUESTIONDATE becomes the TIME sent with the next request;
					// an empty page leaves the cursor as it was.
					Map mapLast = (Map) DATALIST.get(DATALIST.size() - 1);
					quickAskListFragment
							.setTIME(StringUtil.notNull(mapLast
									.get("QTDQUESTIONDATE")));
				}

				//加载所有的数据，然后显示
				quickAskListFragment.getQucikAskListAdapter()
						.getAskList().addAll(DATALIST);
				quickAskListFragment.getQucikAskListAdapter()
						.notifyDataSetChanged();

			} else if (msg.what == 0) {
				String ERRORMSG = dataBundle.getString("ERRORMSG");
				// Code 0 carries the server's ERRORMSG, which the fragment handles itself.
				quickAskListFragment.errorPick(ERRORMSG);
			} else if (msg.what == 504) {
				// Codes 504, 500 and 502 come from run's ConnectException, SocketTimeoutException
				// and catch-all branches; their bundle is empty, so only a fixed toast is shown.
				QHToast.show(quickAskListFragment.getActivity(), "没有网络连接！",
						1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(quickAskListFragment.getActivity(),
						"网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(quickAskListFragment.getActivity(), "请稍后重试！",
						1, 2000);
			}
			// Runs after every code, so the refresh spinner stops on success and on failure alike.
			quickAskListFragment.getSwipeRefreshLayout()
					.setRefreshing(false);
		}
	};

	@Override
	public void run() {

		// 生产REQU上行DATA节点数据
		Map DATA = new HashMap();
		DATA.put("ROLE", ROLE);
		DATA.put("QTNQUESTIONTYPE", QTNQUESTIONTYPE);
		DATA.put("QTSQUESTIONTITILE", QTSQUESTIONTITILE);
		DATA.put("QTDQUESTIONDATE", QTDQUESTIONDATE);
		// TIME is read from the fragment when the request runs, not when the job is built, so it
		// picks up the cursor left by the previous reply.
		DATA.put("TIME", quickAskListFragment.getTIME() + "");
		// The page-1 check in jobHandler compares against this same 10.
		DATA.put("SIZE", "10");//一页的数量
		DATA.put("PAGE", PAGE);
		String url = quickAskListFragment.getString(R.string.APP_SERVER_LOC);

		Message message = new Message();
		Bundle dataBundle = new Bundle();

		httpClientPart = new HttpClientPart();
		try {

			String questData = StringUtil.buildRequest(
					"farmQuestionService_listQuestion", DATA);
			// 发送并得到返回的RESP
			Map rtMap = httpClientPart.post(url, questData);

			// 解析返回的RESP

			String ERRORMSG = StringUtil.notNull(rtMap.get("ERRORMSG"));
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
		message.setData(dataBundle);
		// Handing the message to jobHandler moves all adapter and toast work off this worker
		// thread.
		jobHandler.sendMessage(message);
	}

	public void closeJob() {
		// Setting state 2 stops startJob from launching this instance again.
		this.jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	public void startJob() {
		// Nothing starts while the fragment has no activity attached; the request later reads a
		// string resource through the fragment.
		if (quickAskListFragment.getActivity() != null) {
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
