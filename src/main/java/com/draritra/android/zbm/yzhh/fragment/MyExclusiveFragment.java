/*
 * Shows two lists: the user's exclusive advisors and, below them, a recommended list, each filled
 * by its own job and Handler. onStart launches both jobs, while pulling the SwipeRefreshLayout
 * reruns only the recommendation job. Each handler clears its list and closes and drops its job.
 * On a success status it turns every DATALIST row into a DrMessage or VetsMessage and notifies the
 * matching adapter; other known statuses show a toast. The header has a back button and a
 * purchase-history link.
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
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.BuyExclusiveHistoryActivity;
import com.draritra.android.zbm.yzhh.activity.DrHomePagerActivity;
import com.draritra.android.zbm.yzhh.adapter.MyExclusiveAdapter;
import com.draritra.android.zbm.yzhh.adapter.VipDrRecommendAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.GetExclusiveListJob;
import com.draritra.android.zbm.yzhh.job.VipDrRecommendJob;
import com.draritra.android.zbm.yzhh.refresh.DrMessage;
import com.draritra.android.zbm.yzhh.refresh.VetsMessage;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyExclusiveFragment extends QHFragment {
	private TextView tv_order_edit;
	private TextView tv_homeTitle;
	private RelativeLayout btn_back;

	/**
	 * Kept only so resetGetJob can close it once getHandler has received its result.
	 */
	private GetExclusiveListJob getJob;
	private RecyclerView recyclerExclusive;
	/**
	 * Shared with exclusiveAdapter; getHandler refills this same instance.
	 */
	private List<DrMessage> drMessages;
	private MyExclusiveAdapter exclusiveAdapter;
	private LinearLayout layout_noexclusive;

	private RecyclerView recyclerDr;
	private VipDrRecommendJob drjob;
	/**
	 * Shared with vipdrAdapter; recommendHandler refills this same instance.
	 */
	private List<VetsMessage> vetsmessage;
	private VipDrRecommendAdapter vipdrAdapter;
	/**
	 * Pull-to-refresh for the recommendation list only; startRecommendJob turns its spinner on and
	 * recommendHandler turns it off.
	 */
	private SwipeRefreshLayout mSwipeRefresh;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.fragment_my_exclusive, null);
		tv_order_edit = (TextView) rootView.findViewById(R.id.tv_order_edit);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		btn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		layout_noexclusive = (LinearLayout) rootView
				.findViewById(R.id.layout_noexclusive);

		recyclerExclusive = (RecyclerView) rootView
				.findViewById(R.id.recycler_myexclusive);
		mSwipeRefresh = (SwipeRefreshLayout) rootView
				.findViewById(R.id.refresh_recommend_exclusive);
		recyclerDr = (RecyclerView) rootView
				.findViewById(R.id.recycler_recommend_exclusive);
		// Both lists must exist before initRecycler hands them to their adapters.
		drMessages = new ArrayList<DrMessage>();
		vetsmessage = new ArrayList<VetsMessage>();
		fitHeader(rootView);
		initrefresh();
		initRecycler();
		initView();
		return rootView;
	}

	/**
	 * Registers the pull-down callback and styles the spinner. The end offset is 24 dp converted
	 * to pixels by applyDimension, for example 48 px at a density of 2.0.
	 */
	public void initrefresh() {
		// A pull-down reloads recommendations only; the exclusive list is reloaded through
		// onStart.
		mSwipeRefresh
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						startRecommendJob();
					}
				});

		// 设置下拉进度的颜色
		mSwipeRefresh.setColorSchemeColors(this.getResources().getColor(
				R.drawable.FROT_COLOR));
		// 设置下拉进度圈的位置偏移
		mSwipeRefresh.setProgressViewOffset(false, 0,
				(int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
								.getDisplayMetrics()));
	}

	private void initRecycler() {
		exclusiveAdapter = new MyExclusiveAdapter(getActivity(),
				drMessages);
		recyclerExclusive.setHasFixedSize(true);// 当知道Adapter内Item的改变不会影响RecyclerView宽高的时候，可以设置为true让
												// RecyclerView避免重新计算大小
		recyclerExclusive.setAdapter(exclusiveAdapter);// 必须设置
		recyclerExclusive.setLayoutManager(new LinearLayoutManager(getContext(),
				LinearLayoutManager.VERTICAL, false));// 必须设置
		// Exclusive rows open DrHomePagerActivity with the id under drid and isexclusive set to
		// true.
		exclusiveAdapter
				.setMyexclusiveListener(new MyExclusiveAdapter.MyExclusiveListener() {
					@Override
					public void onclickExclusive(String id) {
						Intent intent = new Intent();
						intent.putExtra("drid", id);
						intent.putExtra("isexclusive", true);
						intent.setClass(getActivity(), DrHomePagerActivity.class);
						startActivity(intent);
					}
				});
		vipdrAdapter = new VipDrRecommendAdapter(getActivity(),
				vetsmessage);
		recyclerDr.setHasFixedSize(true);// 当知道Adapter内Item的改变不会影响RecyclerView宽高的时候，可以设置为true让
											// RecyclerView避免重新计算大小
		recyclerDr.setAdapter(vipdrAdapter);// 必须设置
		recyclerDr.setLayoutManager(new LinearLayoutManager(getContext(),
				LinearLayoutManager.VERTICAL, false));// 必须设置

		// Recommended rows open the same activity with only drid, so the isexclusive extra is
		// absent.
		vipdrAdapter
				.setvetclick(new VipDrRecommendAdapter.VetClick() {
					@Override
					public void onclickitem(String id) {
						Intent intent = new Intent();
						intent.putExtra("drid", id);
						intent.setClass(getActivity(), DrHomePagerActivity.class);
						startActivity(intent);
					}
				});
	}

	private void initView() {
		tv_homeTitle.setText("我的专属顾问");

		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// The header's right-hand text becomes a purchase-history link and is made visible below.
		tv_order_edit.setText("购买记录");
		tv_order_edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), BuyExclusiveHistoryActivity.class);
				startActivity(intent);
			}
		});
		tv_order_edit.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStart() {
		// onStart runs each time the fragment becomes visible again, so both lists reload. Each
		// handler clears its list first, so rows are not duplicated.
		super.onStart();
		startGetJob();
		startRecommendJob();
	}

	private void startGetJob() {
		// Both request parameters are sent as empty strings, and the result is delivered to
		// getHandler.
		getJob = new GetExclusiveListJob(getActivity(), "", "",
				getHandler);
		getJob.startJob();
	}

	/**
	 * Closes and forgets the current list job. getHandler calls it once a result arrives, and it
	 * does nothing when no job is held.
	 */
	private void resetGetJob() {
		if (getJob != null) {
			getJob.closeJob();
			getJob = null;
		}
	}

	private void startRecommendJob() {
		// Switching the spinner on here covers both the onStart call and pull-down calls, and
		// recommendHandler switches it off on every result.
		mSwipeRefresh.setRefreshing(true);
		drjob = new VipDrRecommendJob(getActivity(), "", "", recommendHandler);
		drjob.startJob();
	}

	/**
	 * Closes and forgets the current recommendation job; recommendHandler calls it on every
	 * result, and it does nothing when no job is held.
	 */
	private void resetRecommendJob() {
		if (drjob != null) {
			drjob.closeJob();
			drjob = null;
		}
	}

	/**
	 * Clears the list and closes the job before checking the status, so an error result also
	 * empties the exclusive list.
	 */
	private Handler getHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			drMessages.clear();
			exclusiveAdapter.notifyDataSetChanged();
			resetGetJob();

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
					String job = drMap.get("QTSQUALIFICATIONS") + "";
					String area = drMap.get("QTSAREA") + "";
					String head = drMap.get("QTSHEAD") + "";
					// Unlike recommended entries, exclusive rows also carry an end date from
					// QTDENDDATE.
					String endtime = drMap.get("QTDENDDATE") + "";
					Log.i("drlog", name);
					DrMessage message = new DrMessage();
					message.setName(name);
					message.setArea(area);
					message.setMyStrength(myStrength);
					message.setId(id);
					message.setHead(head);
					message.setJob(job);
					message.setEndtime(endtime);
					drMessages.add(message);
				}
				// The empty-state layout changes only after a successful response: zero rows show
				// it and any rows hide it. Error results leave its visibility unchanged.
				if(drMessages.size() == 0){
					layout_noexclusive.setVisibility(View.VISIBLE);
				} else {
					layout_noexclusive.setVisibility(View.GONE);
				}
				exclusiveAdapter.notifyDataSetChanged();
			} else if (msg.what == 0) {
				QHToast.show(getActivity(),
						dataBundle.getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};

	/**
	 * Follows the same flow as getHandler for the recommendation list, and also turns off the
	 * spinner started by startRecommendJob. This list has no empty-state view.
	 */
	private Handler recommendHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			mSwipeRefresh.setRefreshing(false);
			vetsmessage.clear();
			vipdrAdapter.notifyDataSetChanged();
			resetRecommendJob();

			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				Map<String, Object> dataMap = StringUtil
						.jsonToMapService(dataBundle.getString("DATA"));
				List<Map<String, Object>> searchLIST = (List<Map<String, Object>>) dataMap
						.get("DATALIST");
				// Each row becomes a VetsMessage, with each field taken from the row key of the
				// same name.
				for (int i = 0; i < searchLIST.size(); i++) {
					Map<String, Object> searchMap = searchLIST.get(i);
					String id = searchMap.get("QTSVETID") + "";
					String name = searchMap.get("QTSVETNAME") + "";
					String qtsqualifications = searchMap.get("QTSQUALIFICATIONS")
							+ "";
					String area = searchMap.get("QTSAREA") + "";
					String qtscustomspc = searchMap.get("QTSCUSTOMSPC") + "";
					String qtshead = searchMap.get("QTSHEAD") + "";
					VetsMessage vet = new VetsMessage();
					vet.setQtsvetid(id);
					vet.setQtsvetname(name);
					vet.setQtsqualifications(qtsqualifications);
					vet.setQtsarea(area);
					vet.setQtscustomspc(qtscustomspc);
					vet.setQtshead(qtshead);
					vetsmessage.add(vet);
				}
				vipdrAdapter.notifyDataSetChanged();
			} else if (msg.what == 0) {
				QHToast.show(getActivity(),
						dataBundle.getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};
}
