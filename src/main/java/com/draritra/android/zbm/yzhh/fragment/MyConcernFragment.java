/*
 * Shows a paged list of followed entries in a RecyclerView inside a SwipeRefreshLayout.
 * onCreateView binds the views and gives the adapter the shared drMessages list. onResume sets
 * PAGE to 1 and starts a GetConcernJob, and each pull-down increments PAGE and starts another one.
 * The job reports back through getHandler, which turns each DATALIST row into a DrMessage, appends
 * it to drMessages, and updates the adapter's no-more flag and the empty tip. PAGE is the state
 * shared by these three paths.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.DrHomePagerActivity;
import com.draritra.android.zbm.yzhh.adapter.MyConcernAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.GetConcernJob;
import com.draritra.android.zbm.yzhh.refresh.DrMessage;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyConcernFragment extends QHFragment implements
		SwipeRefreshLayout.OnRefreshListener {

	private TextView tvbtn_submit;
	private TextView tv_homeTitle;
	private RelativeLayout btn_back;

	private RecyclerView recyclerConcern;
	private SwipeRefreshLayout refreshConcern;

	/**
	 * Current page number: onResume sets it to 1, onRefresh increments it, and getHandler reads it
	 * to decide whether to clear the list and which no-more rule applies.
	 */
	private int PAGE = 1;
	/**
	 * Page size sent with each request; the page-1 check in getHandler compares against a literal
	 * 10, which matches this value.
	 */
	private int SIZE = 10;
	/**
	 * The adapter receives this same list instance, so getHandler mutates it in place and only has
	 * to call notifyDataSetChanged.
	 */
	private List<DrMessage> drMessages;

	private TextView tv_tip_noconcern;
	private GetConcernJob getJob;
	private MyConcernAdapter concernAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.fragment_my_concern, null);
		tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		tv_tip_noconcern = (TextView) rootView
				.findViewById(R.id.tv_tip_noconcern);
		btn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		refreshConcern = (SwipeRefreshLayout) rootView
				.findViewById(R.id.refresh_myconcern);
		recyclerConcern = (RecyclerView) rootView
				.findViewById(R.id.recycler_myconcern);
		// The spinner stays on until the first result reaches getHandler, which turns it off.
		refreshConcern.setRefreshing(true);
		// 设置下拉进度的颜色
		refreshConcern.setColorScheme(R.drawable.FROT_COLOR);
		refreshConcern.setOnRefreshListener(this);

		// Must be created before initRecycler, which passes it to the adapter.
		drMessages = new ArrayList<DrMessage>();

		fitHeader(rootView);
		initRecycler();
		initView();
		return rootView;
	}

	private void startGetJob() {
		// SIZE and PAGE are sent as strings, and the result comes back as a Message handled by
		// getHandler.
		getJob = new GetConcernJob(getActivity(), SIZE + "", PAGE + "",
				getHandler);
		getJob.startJob();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from page 1 every time the fragment resumes.
		PAGE = 1;
		startGetJob();
	}

	private void initRecycler() {
		concernAdapter = new MyConcernAdapter(getActivity(), getContext(),
				drMessages);
		recyclerConcern.setHasFixedSize(true);// 当知道Adapter内Item的改变不会影响RecyclerView宽高的时候，可以设置为true让
												// RecyclerView避免重新计算大小
		recyclerConcern.setAdapter(concernAdapter);// 必须设置
		recyclerConcern.setLayoutManager(new LinearLayoutManager(getContext(),
				LinearLayoutManager.VERTICAL, false));// 必须设置
		// Tapping a row opens DrHomePagerActivity with that row's id under the extra drid.
		concernAdapter
				.setMyconcernListener(new MyConcernAdapter.MyConcernListener() {
					@Override
					public void onclickConcern(String id) {
						Intent intent = new Intent();
						intent.putExtra("drid", id);
						intent.setClass(getActivity(), DrHomePagerActivity.class);
						startActivity(intent);
					}
				});
	}

	private void initView() {
		tvbtn_submit.setText("");
		tv_homeTitle.setText("我的关注");
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	/**
	 * Runs for every job result, success or failure. It first turns the spinner off and resets the
	 * no-more flag, and on page 1 it clears the list before looking at the status, so a failed
	 * page-1 load leaves the list empty.
	 */
	private Handler getHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			refreshConcern.setRefreshing(false);
			concernAdapter.setNoMore(false);
			if (PAGE == 1) {
				drMessages.clear();
				concernAdapter.notifyDataSetChanged();
			}
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				Map<String, Object> dataMap = StringUtil
						.jsonToMapService(dataBundle.getString("DATA"));
				List<Map<String, Object>> onshelfLIST = (List<Map<String, Object>>) dataMap
						.get("DATALIST");
				for (int i = 0; i < onshelfLIST.size(); i++) {
					Map<String, Object> drMap = onshelfLIST.get(i);
					// Concatenating with an empty string stores a missing key as the text null
					// rather than a null reference.
					String id = drMap.get("QTSVETID") + "";
					String name = drMap.get("QTSVETNAME") + "";
					String myStrength = drMap.get("QTSCUSTOMSPC") + "";
					String area = drMap.get("QTSAREA") + "";
					String headid = drMap.get("QTSHEAD") + "";
					String qtsqualifications = drMap.get("QTSQUALIFICATIONS")
							+ "";
					Log.i("drlog", name);
					DrMessage message = new DrMessage();
					message.setName(name);
					message.setArea(area);
					message.setMyStrength(myStrength);
					message.setId(id);
					message.setHead(headid);
					message.setJob(qtsqualifications);
					drMessages.add(message);
				}
				// The empty tip is updated only on success; the error branches leave its
				// visibility as it was.
				if(drMessages.size()>0) {
					tv_tip_noconcern.setVisibility(View.GONE);
				}else{
					tv_tip_noconcern.setVisibility(View.VISIBLE);
				}
				// A later page with no rows marks the end. For example, PAGE 3 returning 0 rows
				// sets no-more and keeps the rows already shown.
				if (onshelfLIST.size() == 0 && PAGE > 1) {
					concernAdapter.setNoMore(true);
					concernAdapter.notifyDataSetChanged();
				}
				// A short first page also marks the end: page 1 with 7 rows sets no-more, while
				// exactly 10 rows leaves it off.
				if (onshelfLIST.size() < 10 && PAGE == 1) {
					concernAdapter.setNoMore(true);
				}
				concernAdapter.notifyDataSetChanged();
			} else if (msg.what == 0) {
				QHToast.show(getActivity(),
						dataBundle.getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接！", 1,
						2000);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1,
						2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};

	@Override
	public void onRefresh() {
		PAGE++;
		refreshConcern.setRefreshing(true);
		startGetJob();
	}
}
