/*
 * Shows a paged list of recommended entries and opens a detail screen when a row is tapped.
 * startRecommendJob sends the current PAGE and SIZE to a DrRecommendJob, whose reply reaches
 * recommendHandler. The handler turns each row of the reply's JSON into a DrMessage and adds it to
 * drMessages, which is the same list the adapter draws. PAGE is shared state: a pull refresh sets
 * it to 1, scrolling to the bottom raises it by one, and a failed reply lowers it again. The first
 * request starts before initRecycler creates drAdapter. When the job replies by sending a message,
 * the handler runs only after onCreateView has returned.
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
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.DrHomePagerActivity;
import com.draritra.android.zbm.yzhh.adapter.DrRecommendAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.DrRecommendJob;
import com.draritra.android.zbm.yzhh.refresh.DrMessage;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DrRecommendFragment extends QHFragment implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Holds the drMessages list object itself, so changes the handler makes to that list appear
     * once notifyDataSetChanged is called.
     */
    private DrRecommendAdapter drAdapter;
    private List<DrMessage> drMessages;
    private SwipeRefreshLayout refreshDr;
    private RecyclerView recyclerDr;
    private RelativeLayout btn_back;
    private TextView tv_homeTitle;
    private TextView tvbtn_submit;
    /**
     * Looked up by the same id as refreshDr, so both fields name one view.
     */
    private SwipeRefreshLayout mSwipeRefresh;
    private TextView tip_nodata;
    private DrRecommendJob drjob;
    /**
     * PAGE counts from 1 and SIZE asks for 10 rows per page. The handler's page-1 end test
     * compares against the literal 10, which matches SIZE.
     */
    private int PAGE = 1;
    private int SIZE = 10;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dr_recommend, null);
        tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
        tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
        btn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
        tip_nodata= (TextView) rootView.findViewById(R.id.tip_norecommend);
        refreshDr= (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_drrecommend);
        recyclerDr= (RecyclerView) rootView.findViewById(R.id.recycler_drrecommend);

        mSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_drrecommend);
        mSwipeRefresh.setColorScheme(R.drawable.COLOR_FRONT);
        mSwipeRefresh.setOnRefreshListener(this);
        // The spinner shows at once because the first load starts a few lines below. handleMessage
        // turns it off when the reply arrives.
        mSwipeRefresh.setRefreshing(true);
        // Created before the job and the adapter, and never replaced afterwards, because the
        // adapter keeps this instance.
        drMessages= new ArrayList<DrMessage>();
        startRecommendJob();
        fitHeader(rootView);
        initRecycler();
        initView();

        return rootView;
    }
    //设置recyclerView
    private void initRecycler() {
        drAdapter= new DrRecommendAdapter(getActivity(), getContext(), drMessages);
        recyclerDr.setHasFixedSize(true);
        recyclerDr.setAdapter(drAdapter);
        recyclerDr.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        //recyclerview 的滑动监听，达到滑到底部刷新新数据
        recyclerDr.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // True only while the latest scroll step had dy > 0, meaning the user dragged toward
            // later rows.
            boolean isSlidingToLast = false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的item position
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();
                    //判断是否滚动到底部并且是向地步滑动
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        Toast.makeText(getActivity(), "正在加载...", Toast.LENGTH_SHORT).show();
                        // PAGE is raised before the request so that the job sends the next page
                        // number. The handler lowers it again if the reply fails.
                        PAGE++;
                        startRecommendJob();
                        // Cleared so that a second idle event at the bottom cannot send another
                        // request without fresh downward scrolling.
                        isSlidingToLast = false;
                    }

                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //获取最后一个可见view的position
                manager.findLastCompletelyVisibleItemPosition();
                //当前向上滑动
                if (dy > 0) {
                    isSlidingToLast = true;
                }else{
                    isSlidingToLast = false;
                }
            }
        });

    // The tapped row's id is passed to DrHomePagerActivity as the "drid" extra.
    drAdapter.setDrOnClickListener(new DrRecommendAdapter.DrItemListener() {
        @Override
        public void onclickDr(String id) {
            Intent intent= new Intent();
            intent.putExtra("drid",id);
            intent.setClass(getActivity(), DrHomePagerActivity.class);
            startActivity(intent);
        }
    });
    }

    private void startRecommendJob() {
        // Builds a new job for every request, with SIZE and PAGE sent as strings, and routes its
        // reply to recommendHandler.
        drjob = new DrRecommendJob(getActivity(),  String.valueOf(SIZE), String.valueOf(PAGE), recommendHandler);
        drjob.startJob();
    }

    /**
     * 获取推荐的数据，在这里更新数据
     */
    private Handler recommendHandler = new Handler(){
        @Override
        public void handleMessage (Message msg){

            // Every reply, whether it succeeds or fails, stops the spinner and resets the no-more
            // flag before the code decides on it again.
            mSwipeRefresh.setRefreshing(false);
            drAdapter.setNoMore(false);

            // A failed load-more steps PAGE back so the next scroll asks for the same page again.
            if (msg.what != 1 && PAGE > 1) {
                PAGE--;
            }

            // On success the bundle carries the JSON under "DATA". On code 0 it carries the text
            // under "ERRORMSG".
            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {
                // Only a successful page-1 reply empties the list.
                if(PAGE == 1){
                    drMessages.clear();
                }

                // "DATALIST" in the parsed map is a list of maps, one per recommended entry.
                Map searchMaps = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
                List onshelfLIST= (List) searchMaps.get("DATALIST");
                for(int i=0;i<onshelfLIST.size();i++){
                    Map drMap= (Map) onshelfLIST.get(i);
                    // Concatenating with "" turns each value into text, so a missing key becomes
                    // the string "null".
                    String id= drMap.get("QTSVETID")+"";
                    String name= drMap.get("QTSVETNAME")+"";
                    String headid= drMap.get("QTSHEAD")+"";
                    String job= drMap.get("QTSQUALIFICATIONS")+"";
                    String profiles= drMap.get("QTSVETMEMO")+"";
                    String area= drMap.get("QTSAREA")+"";
                    Log.i("kimpark",name);
                    DrMessage message= new DrMessage();
                    message.setName(name);
                    message.setArea(area);
                    message.setProfiles(profiles);
                    message.setId(id);
                    message.setJob(job);
                    message.setHead(headid);
                    drMessages.add(message);
                }
                // Depends on all the rows shown, so an empty later page keeps the tip hidden.
                if(drMessages.size() > 0){
                    tip_nodata.setVisibility(View.GONE);
                } else {
                    tip_nodata.setVisibility(View.VISIBLE);
                }

                // A later page that comes back with no rows marks the end of the list.
                if(onshelfLIST.size()== 0 && PAGE > 1){
                    drAdapter.setNoMore(true);
                }
                // Example: page 1 with 7 rows means there is nothing more to load. With 10 rows
                // the flag stays false, so scrolling can ask for page 2.
                if(onshelfLIST.size()< 10 && PAGE == 1){
                    drAdapter.setNoMore(true);
                }
                // A full refresh is used because this reply may have both cleared and appended
                // rows.
                drAdapter.notifyDataSetChanged();
            } else if (msg.what == 0){
                QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), Toast.LENGTH_LONG, 2000);
            } else if (msg.what == 504){
                QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);
            } else if(msg.what == 500){
                QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG, 2000);
            } else if (msg.what == 502){
                QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2000);
            }
        }
    };

    private void initView() {
        tvbtn_submit.setText("");
        tv_homeTitle.setText("名医推荐");
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }
    @Override
    public void onRefresh() {
        // With PAGE back at 1, a successful reply clears the old rows before adding new ones.
        // Until then the old rows stay visible.
        PAGE=1;
        mSwipeRefresh.setRefreshing(true);
        startRecommendJob();
    }
}
