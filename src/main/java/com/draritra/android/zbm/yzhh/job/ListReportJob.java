/*
 * Loads one page of reports for a ReportListFragment, filtered by role, place and report type, and
 * merges it into the fragment's adapter. The flow matches the other list jobs: startJob runs run
 * on a new thread, run posts a result code to jobHandler, and jobHandler updates the list or shows
 * an error. Here paging is by page number rather than a time cursor. Page 1 clears the list, and
 * the fragment is told the page number only when rows arrive. A job closed with closeJob before
 * its reply arrives leaves the UI untouched.
 */
package com.draritra.android.zbm.yzhh.job;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.fragment.ReportListFragment;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListReportJob extends QHJob {
	ReportListFragment reportListFragment;

	HttpClientPart httpClientPart = null;

	String ROLE;//谁查询
	String QTDDGREPORTADD;//查询地点（归属）
	String QTNDGREPORTTYPE;//0最新1热点
	/**
	 * Page number sent as text; 1 is the reload case that clears the list in jobHandler.
	 */
	int PAGE;//分页查询

	public ListReportJob(ReportListFragment reportListFragment, String ROLE,
			String qTDDGREPORTADD, String qTNDGREPORTTYPE, int PAGE) {
		super();
		this.reportListFragment = reportListFragment;
		this.ROLE = ROLE;
		QTDDGREPORTADD = qTDDGREPORTADD;
		QTNDGREPORTTYPE = qTNDGREPORTTYPE;
		this.PAGE = PAGE;
	}

	/**
	 * Bound at construction to the constructing thread's looper, so build the job on the main
	 * thread.
	 */
	private Handler jobHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The reply of a job closed for a newer request is dropped.
			if (jobState == 2) {
				// This return also skips setRefreshing(false) below, so a closed job never stops
				// the spinner.
				return;
			}
			Bundle dataBundle = msg.getData();

			// Cleared on every reply that gets this far, so only this reply's checks below can set
			// it.
			reportListFragment.getReportListAdapter().setNoMore(false);
			if (msg.what == 1) {
				// 得到一个MAPservice
				Map searchListMapService = StringUtil
						.jsonToMapService(dataBundle.getString("DATA"));

				// DATALIST
				List DATALIST = (List) searchListMapService.get("DATALIST");

				// 当前页就没有了
				if (DATALIST.size() == 0 && PAGE > 1) {
					// An empty page after the first ends the list; the notify shows the flag
					// because no rows follow.
					reportListFragment.getReportListAdapter().setNoMore(true);
					reportListFragment.getReportListAdapter()
							.notifyDataSetChanged();
				}

				// 如果数量未达到，说明第一页就已经没有了
				if (DATALIST.size() < 10 && PAGE == 1) {
					// On page 1, fewer than the 10 rows sent as SIZE means there is no next page;
					// 6 rows, for example, set the flag.
					reportListFragment.getReportListAdapter().setNoMore(true);
				}

				// 重新加载，说明原来的数据是无效的，这个时候要把原先的列表清空，然后再加载新的数据
				if (PAGE == 1) {
					// Page 1 replaces the list, unlike later pages, which append.
					reportListFragment.getReportListAdapter()
							.getReportList().clear();
					reportListFragment.getReportListAdapter()
							.notifyDataSetChanged();
				}

				// 设置记录键，好加载更多的数据
				if (DATALIST.size() > 0) {
					// The page number reaches the fragment only when rows arrived; an empty page 4
					// leaves whatever page 3 stored.
					reportListFragment.setPAGE(PAGE);
				}

				// 加载所有的数据，然后显示
				reportListFragment.getReportListAdapter().getReportList()
						.addAll(DATALIST);
				reportListFragment.getReportListAdapter()
						.notifyDataSetChanged();

			} else if (msg.what == 0) {
				String ERRORMSG = dataBundle.getString("ERRORMSG");
				reportListFragment.errorPick(ERRORMSG);
			} else if (msg.what == 504) {
				// Codes 504, 500 and 502 are set by run's ConnectException, SocketTimeoutException
				// and catch-all branches, with an empty bundle.
				QHToast.show(reportListFragment.getActivity(), "没有网络连接！", 1,
						2000);
			} else if (msg.what == 500) {
				QHToast.show(reportListFragment.getActivity(), "网络超时，请稍后重试！",
						1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(reportListFragment.getActivity(), "请稍后重试！", 1,
						2000);
			}
			// Reached for every code once the closed-job check has passed.
			reportListFragment.getSwipeRefreshLayout().setRefreshing(false);
		}
	};

	@Override
	public void run() {

		// 生产REQU上行DATA节点数据
		Map DATA = new HashMap();
		DATA.put("ROLE", ROLE);
		DATA.put("QTDDGREPORTADD", QTDDGREPORTADD);
		DATA.put("QTNDGREPORTTYPE", QTNDGREPORTTYPE);
		// QTSVETID is always sent empty by this job.
		DATA.put("QTSVETID", "");
		DATA.put("PAGE", PAGE + "");
		DATA.put("SIZE", "10");// 一页的数量

		String url = reportListFragment.getString(R.string.APP_SERVER_LOC);

		Message message = new Message();
		Bundle dataBundle = new Bundle();

		httpClientPart = new HttpClientPart();
		try {

			String questData = StringUtil.buildRequest(
					"dgReportService_fetchDgReportList", DATA);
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
		jobHandler.sendMessage(message);
	}

	public void closeJob() {
		// State 2 both blocks startJob and makes jobHandler discard a reply still in flight.
		this.jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	public void startJob() {
		// Requires the fragment to be attached, since run reads the server address through it.
		if (reportListFragment.getActivity() != null) {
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
