/*
 * Drives a three-step region picker: provinces, then the chosen province's cities, then that
 * city's districts. Each list is fetched by an AreaFetchJob whose reply arrives in areaHandler and
 * rebuilds the RecyclerView adapter. Breadcrumb bars for the chosen province and city let the user
 * jump back up a level. Picking a district, or the optional all-regions button, ends the activity
 * with result code 100 and the AREACODE, AREA and ALLAREA extras.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.adapter.AreaAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.AreaFetchJob;
import com.draritra.android.zbm.yzhh.job.SaveInformationJob;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseAreaFragment extends QHFragment{
	private RelativeLayout imgbtn_back;
	private LinearLayout ll_china,ll_pro,ll_city;
	private TextView tvbtn_submit,tv_homeTitle,tv_pro,tv_city,tv_vil;
	private RecyclerView recycler;
	private AreaFetchJob areaFetchJob=null;
	private SaveInformationJob saveJob=null;
	/**
	 * Level of the list on screen: 0 is provinces, 1 cities and 2 districts. It decides what a tap
	 * on a row does.
	 */
	private int arealeavel=0;
	private String proarea,cityarea,vilarea;
	private String proid,cityid,vilid;
	/**
	 * Level the next successful fetch will show; taps set it, and areaHandler copies it into
	 * arealeavel.
	 */
	private int leavel;
	private View view;
	private List<Map>  arealist;
	private String area;
	private AreaAdapter adapter;
	@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_area_select, null);
		tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle=(TextView) rootView.findViewById(R.id.homeTitle);
		imgbtn_back=(RelativeLayout) rootView.findViewById(R.id.backBtn);
		recycler = (RecyclerView) rootView.findViewById(R.id.recycler_arealist);
		ll_china=(LinearLayout) rootView.findViewById(R.id.chinaArea);
		ll_pro=(LinearLayout) rootView.findViewById(R.id.prvoArea);
		ll_city=(LinearLayout) rootView.findViewById(R.id.cityArea);
		tv_pro=(TextView) rootView.findViewById(R.id.tv_prvoArea);
		tv_city=(TextView) rootView.findViewById(R.id.tv_cityArea);
		tv_vil=(TextView) rootView.findViewById(R.id.tv_vilArea);
		arealist=new ArrayList<>();
		// The root list is requested with code 000000. Its reply is handled on this thread after
		// onCreateView returns, so the views found above are ready by then.
		startAreaJob("000000", arealeavel);
		fitHeader(rootView);
		initView();
		initAreaTitle();
		return rootView;
	}
	
	private void initAreaTitle() {
		// Only when the caller passes hasall equal to 1 is an all-regions choice offered. It
		// returns an empty AREACODE and ALLAREA, with AREA set to 全部.
		if ("1".equals(getActivity().getIntent().getStringExtra("hasall"))) {
			tvbtn_submit.setText("全部地区");
			tvbtn_submit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("AREACODE", "");
					intent.putExtra("AREA", "全部");
					intent.putExtra("ALLAREA", "");
					getActivity().setResult(100, intent);
					getActivity().finish();
				}
			});
			tvbtn_submit.setVisibility(View.VISIBLE);
		}
		ll_pro.setVisibility(View.GONE);
		ll_city.setVisibility(View.GONE);
		tv_vil.setVisibility(View.GONE);
		ll_china.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				leavel=0;
				ll_pro.setVisibility(View.GONE);
				ll_city.setVisibility(View.GONE);
				tv_vil.setVisibility(View.GONE);
				startAreaJob("000000",0);
				arealeavel=0;
			}
		});
		ll_pro.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ll_city.setVisibility(View.GONE);
				tv_vil.setVisibility(View.GONE);
				// Reloads the chosen province's cities, and leavel 1 makes the reply return the
				// picker to the city step.
				startAreaJob(proid, 0);
				leavel=1;
			}
		});
		ll_city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tv_vil.setVisibility(View.GONE);
				startAreaJob(cityid, 0);
				leavel=2;
			}
		});
	}
	private void initAdapter(){
		adapter.setAreaClickListener(new AreaAdapter.AreaListener() {
			@Override
			public void itemClick(String areaid,String area, View view){
				// Blocks repeat taps on this row until areaHandler re-enables it when the fetch
				// replies.
				view.setClickable(false);
				ChooseAreaFragment.this.view = view;
				if (arealeavel == 0) {//0是一级，省级
					ll_pro.setVisibility(View.VISIBLE);
					tv_pro.setText(area);
					// The fetch starts before leavel is set, because the reply is only handled
					// after this callback returns. For example, tapping a province at level 0 sets
					// leavel to 1, and a successful reply makes arealeavel 1, so the next tap is
					// treated as a city.
					startAreaJob(areaid, arealeavel);
					proid=areaid;
					proarea=area;
					leavel=1;
				} else if(arealeavel == 1){//第二级，市级
					ll_city.setVisibility(View.VISIBLE);
					tv_city.setText(area);
					cityarea=area;
					startAreaJob(areaid, arealeavel);
					cityid=areaid;
					leavel=2;
				}
				else if(arealeavel == 2){//第三级，区县，选定后返回结果
					tv_vil.setVisibility(View.VISIBLE);
					tv_vil.setText(area);
					vilarea=area;
					vilid=areaid;
					// ALLAREA joins the province, city and district names in that order with no
					// separator, while AREA holds only the district name.
					String s = proarea + cityarea + vilarea;
					Intent intent = new Intent();
					intent.putExtra("AREACODE", vilid);
					intent.putExtra("AREA", vilarea);
					intent.putExtra("ALLAREA", s);
					getActivity().setResult(100, intent);
					getActivity().finish();
				}
			}
		});

	}
	private void initRecycler(){
		recycler.setHasFixedSize(true);
		recycler.setAdapter(adapter);
		recycler.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
	}
	private void startAreaJob(String AreaID, int leavel) {
		areaFetchJob = new AreaFetchJob(getActivity(), AreaID, leavel,areaHandler);
		areaFetchJob.startJob();
	}
	/**
	 * Every response drops the finished job; only a successful one commits the pending level
	 * and clears the list.
	 */
	private Handler areaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On failure the switch keys on arealeavel and assigns it its own value, so the shown
			// level stays the same. A value outside 0 to 2 also leaves arealeavel unchanged.
			switch (msg.what == 1 ? leavel : arealeavel) {
				case 0:
					arealeavel=0;
					break;
				case 1:
					arealeavel=1;
					break;
				case 2:
					arealeavel=2;
					break;
				default:
					break;

			}
				removejob();
				if (view!=null)
					view.setClickable(true);
			if (msg.what == 1)
				arealist.clear();
			String RESULT = "";
			Bundle dataBundle = msg.getData();
			Log.i("tianzhen",  "ttt" + dataBundle.toString());
			if (msg.what == 1) {
				RESULT = dataBundle.getString("DATA");
				// DATA is a JSON string whose DATALIST entry holds one map per region, and each
				// map is appended to the list cleared above.
				Map RESULTMap = StringUtil.jsonToMapService(RESULT);
				List<Map> DATALIST = (List<Map>) RESULTMap.get("DATALIST");
				for (int i = 0; i < DATALIST.size(); i++) {
					Map areaMap = DATALIST.get(i);
					arealist.add(areaMap);
				}
				Log.i("tianzhen",arealist.toString());
				// A new adapter is built on each success, so initAdapter must run after it to
				// attach the click listener to this adapter rather than the old one.
				adapter = new AreaAdapter(getContext(),arealist);
				initRecycler();
				initAdapter();
			} else if (msg.what == 0) {
				RESULT = dataBundle.getString("ERRORMSG");
				QHToast.show(getActivity(), RESULT.toString(), 1, 2000);
			} else if ( msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == 500) {
					QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
					QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};
	private void initView() {
		tvbtn_submit.setText("");
		tv_homeTitle.setText("地区");
		imgbtn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
	}
	private void removejob() {
		if (areaFetchJob != null) {
			areaFetchJob.closeJob();
			areaFetchJob = null;
		}
	}
}
