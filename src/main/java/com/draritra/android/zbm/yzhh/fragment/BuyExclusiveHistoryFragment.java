/*
 * Shows the user's exclusive-advisor purchase history as a paged list. The list reloads on
 * pull-to-refresh and fetches the next page when it is scrolled down to its last item. PAGE and
 * SIZE are sent to GetVIPHistoryJob, and getviphistoryHandler merges each result into historylist,
 * which ExclusiveAdapter displays. The refresh listener resets PAGE to 1, the scroll listener
 * advances it, and the handler steps it back when a later page fails, so PAGE tracks the last page
 * requested.
 */
package com.draritra.android.zbm.yzhh.fragment;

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
import com.draritra.android.zbm.yzhh.adapter.ExclusiveAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.GetVIPHistoryJob;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BuyExclusiveHistoryFragment extends QHFragment {
	private TextView tv_homeTitle;
	private RelativeLayout btn_back;
	private LinearLayout layout_nodata;
	private SwipeRefreshLayout refresh;
	private RecyclerView recycler;
	private ExclusiveAdapter exclusiveadapter;
    /**
     * Shared with the adapter; the handler clears it only for a page-1 result and appends in every
     * other case.
     */
    private List<Map> historylist;
    private GetVIPHistoryJob getviphistoryjob;
	private int PAGE=1;
	/**
	 * The handler checks page-1 results against the literal 10, which matches this size.
	 */
	private int SIZE=10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_exclusivehistory, null);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		btn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		layout_nodata = (LinearLayout) rootView.findViewById(R.id.layout_nodata);
		refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
		recycler = (RecyclerView) rootView.findViewById(R.id.recycler);
		historylist = new ArrayList<Map>();
		// The first load starts before the adapter exists, and the handler reads exclusiveadapter,
		// so the result must be delivered after initadapter has run.
		startgetviphistoryjob();
		initrefresh();
		initadapter();
		initrecycler();
		initView();
		return rootView;
	}
	
	private void initView() {
		tv_homeTitle.setText("购买专属顾问记录");
		btn_back.setOnClickListener(new View.OnClickListener() {
			// 返回按钮
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		
		recycler.setOnScrollListener(new RecyclerView.OnScrollListener(){
            // Records whether the latest scroll moved the content upward (dy > 0). A load then
            // fires only for a scroll that comes to rest on the last item, not for stopping there
            // after scrolling back.
            boolean isSlidingToLast = false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();

                    // Example: with 10 items the last fully visible position must be 9; PAGE then
                    // goes from 1 to 2, and the flag is cleared so the same stop does not ask
                    // again.
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        PAGE++;
                        startgetviphistoryjob();
                        isSlidingToLast=false;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                manager.findLastCompletelyVisibleItemPosition();

                if (dy > 0) {
                    isSlidingToLast = true;
                } else {
                    isSlidingToLast = false;
                }

            }
        });
		
	}

	public void initrefresh(){
		refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to page 1 makes the handler clear the list before adding the fresh
				// results.
				PAGE=1;
				startgetviphistoryjob();
			}
		});
		refresh.setColorSchemeColors(getResources().getColor(R.drawable.FROT_COLOR));
		refresh.setProgressViewOffset(false,0,(int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP,24,getResources().getDisplayMetrics()));
	}
	
	public void initadapter(){
		exclusiveadapter = new ExclusiveAdapter(getActivity(),historylist);
	}
	
	public void initrecycler() {
		recycler.setHasFixedSize(true);
		recycler.setAdapter(exclusiveadapter);
		recycler.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
	}

	private Handler getviphistoryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refresh.setRefreshing(false);
			// The no-more flag is cleared on every result and set again below only when this
			// result shows the end of the data.
			exclusiveadapter.setNoMore(false);
			// A later page that failed gives its number back so the next scroll asks for it again.
			if (msg.what != 1 && PAGE > 1) {
				PAGE--;
			}
			resetgetviphistoryJob();
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {// 成功
				Map dataMap = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
				List dateList = (List) dataMap.get("DATALIST");
				if (PAGE == 1) {
					historylist.clear();
				}
				historylist.addAll(dateList);
				exclusiveadapter.notifyDataSetChanged();
				// 检查是否无数据
				if (historylist.size() == 0) {
					layout_nodata.setVisibility(View.VISIBLE);
				} else {
					layout_nodata.setVisibility(View.GONE);
				}
				//判断是否加载更多
				if(dateList.size() == 0 && PAGE > 1){
					exclusiveadapter.setNoMore(true);
					exclusiveadapter.notifyDataSetChanged();
				}
				if(dateList.size() < 10 && PAGE == 1){
					exclusiveadapter.setNoMore(true);
				}
			} else if (msg.what == 0) { // API_参数错误
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"),1,2000);
			} else if (msg.what == 504) {// 504_没有网络
				QHToast.show(getActivity(), "没有网络连接！",1,2000);
			} else if (msg.what == 500) {// 500_网络超时
				QHToast.show(getActivity(), "网络超时，请稍后重试！",1,2000);
			} else if (msg.what == 502) {// 502_未知错误
				QHToast.show(getActivity(), "请稍后重试！",1,2000);
			}
		}
	};
	
	public void startgetviphistoryjob() {
		// Shows the spinner for scroll-triggered loads too; the handler hides it on every outcome.
		refresh.setRefreshing(true);
		// The page and size go to the job as decimal strings.
		getviphistoryjob = new GetVIPHistoryJob(getActivity(),getviphistoryHandler,PAGE+"",SIZE+"");
		getviphistoryjob.startJob();
	}


	private void resetgetviphistoryJob() {
		if (getviphistoryjob != null) {
			getviphistoryjob.closeJob();
			getviphistoryjob = null;
		}
	}

}
