/*
 * Shows a scrollable list of vets with pull-to-refresh, loading pages through GetVetsListJob with
 * the specialty, area, search and order values held in the fields. onResume, the refresh gesture
 * and the no-network image all start a request, and scrolling to the bottom asks for the next
 * page. messageHandler turns each reply into VetsMessage objects for the adapter, switches the
 * empty view and the adapter's no-more flag, and on page 1 replaces the list instead of appending.
 * Tapping a vet opens DrHomePagerActivity with that vet's id.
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

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.DrHomePagerActivity;
import com.draritra.android.zbm.yzhh.adapter.VetsAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.GetVetsListJob;
import com.draritra.android.zbm.yzhh.refresh.VetsMessage;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VetsListFragment extends QHFragment {
	private SwipeRefreshLayout vetsRefresh;
	private RecyclerView vetsrecycler;
	private VetsAdapter vetsadapter;
	private List<VetsMessage> vetsMessage;
	private LinearLayout layoutNoFindVets;
	private GetVetsListJob getvetslistjob;
	/**
	 * Current 1-based page; messageHandler clears the list when it is 1 and steps it back after a
	 * failed later page.
	 */
	public int PAGE = 1;
	private int SIZE = 10;
	/**
	 * Filter values sent with every request; they start empty and ORDER starts as "1".
	 */
	String QTSSPECIALTYID="";
	String QTSAREAID="";
	String SEARCH="";
	String ORDER="1";




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_vetslist, null);
		layoutNoFindVets =(LinearLayout)rootView.findViewById(R.id.layoutNoFindVets);
		vetsrecycler=(RecyclerView)rootView.findViewById(R.id.recycler_vets);
		vetsRefresh =(SwipeRefreshLayout)rootView.findViewById(R.id.refresh_vets);
		vetsMessage=new ArrayList<>();
		initrefresh();
		initadapter();
		initrecycler();
		fitImage(rootView);

		// Retries with the current PAGE and filters; on success messageHandler hides the
		// no-network view again.
		getImg_nointernet().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startgetvetslistjob();
			}
		});
		// Requests the next page once scrolling stops with the last item fully visible after a
		// downward scroll (dy > 0), then clears the flag so an idle list at the bottom requests
		// nothing more.
		vetsrecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
				if(newState == RecyclerView.SCROLL_STATE_IDLE){
					//获取最后一个完全显示的ItemPosition
					int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
					int totalItemCount = manager.getItemCount();
					// 判断是否滚动到底部，并且是向下滚动
					if(lastVisibleItem == (totalItemCount -1) && isSlidingToLast){
						PAGE++;
						resetVetsJob();
						startgetvetslistjob();
						isSlidingToLast = false;
					}
				}
			}
			boolean isSlidingToLast = false;
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
				// 获取最后一个完全显示的ItemPosition
				manager.findLastCompletelyVisibleItemPosition();
				if(dy>0){
					isSlidingToLast=true;
				}else{
					isSlidingToLast=false;
				}
			}
		});
		return rootView;
	}


	//初始化刷新
	public void initrefresh() {
		vetsRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Back to page 1 so the reply replaces the list, and the list is scrolled to the
				// top to show it.
				PAGE = 1;
				startgetvetslistjob();
				vetsrecycler.smoothScrollToPosition(0);
			}
		});
		vetsRefresh.setColorSchemeColors(getResources().getColor(R.drawable.FROT_COLOR));
		// The spinner's end offset is 24 dp converted to pixels, e.g. 48 px on a screen of density
		// 2.0.
		vetsRefresh.setProgressViewOffset(false, 0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

	}
    public void initadapter() {
        vetsadapter = new VetsAdapter(getActivity(), vetsMessage);
		vetsadapter.setvetclick(new VetsAdapter.VetClick() {
			@Override
			public void onclickitem(View view, int position, String vetid) {
				Intent mintent=new Intent();
				mintent.setClass(getContext(), DrHomePagerActivity.class);
				mintent.putExtra("drid",vetid);
				startActivity(mintent);

			}
		});

    }

	public void initrecycler(){
		vetsrecycler.setHasFixedSize(true);
		vetsrecycler.setAdapter(vetsadapter);
		// The adapter is passed to Thread as a Runnable, so its run method executes on a new
		// background thread.
		new Thread(vetsadapter).start();
		vetsrecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

	}

	@Override
    public void onResume() {
        // Runs on every resume, including a return from the vet page, so the list is requested
        // again each time. Back from a picker it runs after FindVetsFragment took the result, so
        // the request carries the new filters.
        super.onResume();
        PAGE = 1;
        startgetvetslistjob();
    }

	public void startgetvetslistjob(){
		// The spinner is shown for every request, including scroll paging; messageHandler hides it
		// on any reply.
		vetsRefresh.setRefreshing(true);
		Log.i("devuser","QTSAREAID="+QTSAREAID+"SEARCH="+SEARCH+"ORDER="+ORDER);
		getvetslistjob = new GetVetsListJob(getActivity(),PAGE,SIZE,QTSSPECIALTYID,QTSAREAID,SEARCH,ORDER,messageHandler);
		getvetslistjob.startJob();
	}

	private void resetVetsJob() {
		if (getvetslistjob != null) {
			getvetslistjob.closeJob();
			getvetslistjob = null;
		}
	}



	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			vetsRefresh.setRefreshing(false);
			// The no-more flag is cleared first and set again below only when this reply shows the
			// end of the list.
			vetsadapter.setNoMore(false);
			resetVetsJob();
			//加载列表重置
			if (PAGE == 1) {
				vetsMessage.clear();
				vetsadapter.notifyDataSetChanged();
			}
			// A failed later page steps PAGE back so the next scroll retries it; a failed first
			// page still empties the list above.
			if (msg.what != 1 && PAGE > 1) {
				PAGE--;
			}
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				getRelay_nointernet().setVisibility(View.GONE);
				String dataStr = dataBundle.getString("DATA");
				Map jsonMap = StringUtil.jsonToMapService(dataStr);
				List<Map> searchLIST = (List<Map>) jsonMap.get("DATALIST");
				for (int i = 0; i < searchLIST.size(); i++) {
					Map map = searchLIST.get(i);
					// Appending "" turns a missing key into the text "null" rather than a null
					// field.
					String id = map.get("QTSVETID") + "";
					String name = map.get("QTSVETNAME") + "";
					String qualifications = map.get("QTSQUALIFICATIONS") + "";
					String area = map.get("QTSAREA") + "";
					String customspc = map.get("QTSCUSTOMSPC") + "";
					String head = map.get("QTSHEAD") + "";
					VetsMessage vetsmessage = new VetsMessage();
					vetsmessage.setQtsvetid(id);
					vetsmessage.setQtsvetname(name);
					vetsmessage.setQtsqualifications(qualifications);
					vetsmessage.setQtsarea(area);
					vetsmessage.setQtscustomspc(customspc);
					vetsmessage.setQtshead(head);
					vetsMessage.add(vetsmessage);

				}
				vetsadapter.notifyDataSetChanged();
				// Based on the whole list, not this page, so an empty later page keeps the
				// existing vets visible.
				if(vetsMessage.size()==0){
					layoutNoFindVets.setVisibility(View.VISIBLE);
				}else {
					layoutNoFindVets.setVisibility(View.GONE);
				}

				if(searchLIST.size()==0&&PAGE>1){
					vetsadapter.setNoMore(true);
					vetsadapter.notifyDataSetChanged();
				}

				// A first page shorter than 10 entries, the page size, already holds every vet,
				// e.g. 7 results mark the list as complete.
				if(searchLIST.size()<10&&PAGE==1){
					vetsadapter.setNoMore(true);
				}

			} else if (msg.what == 0) {
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == 504) {
				// No connection shows the no-network layout instead of a toast; its image retries
				// the request.
				getRelay_nointernet().setVisibility(View.VISIBLE);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};

}
