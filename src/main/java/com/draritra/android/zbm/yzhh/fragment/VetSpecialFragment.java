/*
 * Lists specialties fetched from the server in a pull-to-refresh list and returns the user's pick
 * to the calling activity. onStart and every pull call startgetspecialjob, which shows the spinner
 * and starts a job that replies to messageHandler. The handler clears the list before parsing, so
 * each load replaces the rows instead of appending to them. Tapping an item or the "all" row sets
 * result code 2 with "id" and "name" extras and finishes the activity.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.adapter.SpecialAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.GetSpecialJob;
import com.draritra.android.zbm.yzhh.refresh.SpecialMessage;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VetSpecialFragment extends QHFragment {
	private RelativeLayout img_back_btn;
	private RecyclerView recycler_special;
	private SwipeRefreshLayout refresh_special;
	private GetSpecialJob getspecialjob;
	/**
	 * Built before initadapter, which passes it to the adapter; messageHandler changes it in place
	 * and then notifies the adapter.
	 */
	private List<SpecialMessage> specialMessage;
	private SpecialAdapter specialadapter;
	private TextView tv_homeTitle,tv_all;
	private LinearLayout layout_all;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_special, null);
		tv_homeTitle=(TextView) rootView.findViewById(R.id.homeTitle);
		fitHeader(rootView);
		img_back_btn=(RelativeLayout) rootView.findViewById(R.id.backBtn);
		img_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		layout_all=(LinearLayout) rootView.findViewById(R.id.layout_all);
		tv_all=(TextView) rootView.findViewById(R.id.tv_all);
		layout_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// The name comes from the "all" label's text, and the id sent is an empty string.
				intent.putExtra("name", tv_all.getText());
				intent.putExtra("id", "");
				getActivity().setResult(2, intent);
				getActivity().finish();
			}
		});
		recycler_special=(RecyclerView) rootView.findViewById(R.id.recycler_special);
		refresh_special=(SwipeRefreshLayout) rootView.findViewById(R.id.refresh_special);
		specialMessage=new ArrayList<SpecialMessage>();
		// The adapter has to exist before initrecycler attaches it, so this order matters.
		initrefresh();
		initadapter();
		initrecycler();
		initView();
		return rootView;
	}
	private void initView(){
		tv_homeTitle.setText("医生特长");
	}
	public void initrefresh(){
		refresh_special.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				startgetspecialjob();
			}
		});
		refresh_special.setColorSchemeColors(getResources().getColor(R.drawable.FROT_COLOR));
		  //进度条从顶部0出现，下拉结束位置为24dp
        //第一个参数表示是否在出现时缩放
        refresh_special.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
	}
	
	public void initadapter(){
		specialadapter=new SpecialAdapter(getContext(), specialMessage);
		specialadapter.setspecialclick(new SpecialAdapter.SpecialClick() {
			
			@Override
			public void onclickitem(View view, int position, String specialid,String specialname) {
				Intent mintent = new Intent();
				mintent.putExtra("id", specialid);
				mintent.putExtra("name", specialname);
				getActivity().setResult(2, mintent);
				getActivity().finish();
			}
		});
	}
	
	public void initrecycler(){
		recycler_special.setHasFixedSize(true);
		recycler_special.setAdapter(specialadapter);
		recycler_special.setLayoutManager(new LinearLayoutManager
                (getContext(), LinearLayoutManager.VERTICAL, false));
	}
	
	/**
	 * Reloads every time the fragment starts, including when its screen comes back into view.
	 */
	@Override
	public void onStart() {
		super.onStart();
		startgetspecialjob();
	}
	
	public void startgetspecialjob(){
		// The spinner shown here is hidden first thing in messageHandler for every reply code.
		refresh_special.setRefreshing(true);
		getspecialjob=new GetSpecialJob(getActivity(), messageHandler);
		getspecialjob.startJob();
	}
	
	/**
	 * On every reply it closes the job, then clears the list and notifies the adapter, so an error
	 * leaves the list empty. On success it reads "DATALIST" from the parsed "DATA" and adds one
	 * row per entry. Id, name and order are joined with "", so a missing key shows as "null". For
	 * example, a DATALIST with two maps gives two rows.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			refresh_special.setRefreshing(false);
			resetSpecialJob();
			specialMessage.clear();
			specialadapter.notifyDataSetChanged();
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				Map dataMap = StringUtil.jsonToMapService(dataBundle
						.getString("DATA"));
				List searchLIST = (List) dataMap.get("DATALIST");
				for (int i = 0; i < searchLIST.size(); i++) {
					Map searchMap = (Map) searchLIST.get(i);
					String id = ""+searchMap.get("QTSSPECIALTYID");
					String name = ""+searchMap.get("QTSSPECIALTYNAME");
					String order = ""+searchMap.get("QTNSPECIALTYORDER");
					specialMessage.add(new SpecialMessage(id, name, order));
				}
				specialadapter.notifyDataSetChanged();
			} else if (msg.what == 0) {
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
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
	 * Closes and drops the current job so the next load starts a fresh one; it does nothing when
	 * no job is held.
	 */
	private void resetSpecialJob() {
		if (getspecialjob != null) {
			getspecialjob.closeJob();
			getspecialjob = null;
		}
	}
	
}
