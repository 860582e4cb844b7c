/*
 * Shows every comment for the id that the hosting activity's intent carries as "QTSVETID", loaded
 * in pages through GetCommentListJob. onStart reloads page 1 each time the fragment starts, a pull
 * refresh reloads page 1 and scrolls to the top, and scrolling to the bottom asks for the next
 * page. commentHandler receives each reply: it closes the job, clears evaluateMessage on a
 * successful page 1, appends the raw row maps and sets the adapter's no-more flag. evaluateMessage
 * is the list the adapter itself displays. onCreateView runs before onStart, so the views and
 * adapter exist before the first request.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.adapter.EvaluateAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.GetCommentListJob;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EvaluateListFragment extends QHFragment {


    private RelativeLayout imgbtn_back;
    private TextView tv_homeTitle;
    /**
     * Each entry is one raw map from the reply's "DATALIST", handed to the adapter without
     * conversion.
     */
    private List<Map> evaluateMessage;
    private SwipeRefreshLayout refresh;
    private RecyclerView recycler;
    private EvaluateAdapter evaluateadapter;
    /**
     * Read once in onCreateView and sent unchanged with every page request.
     */
    private String QTSVETID;
    private GetCommentListJob getcommentJob;
    private int PAGE = 1;
    private int SIZE = 10;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_evaluate_list, null);
        fitHeader(rootView);
        tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
        imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
        recycler = (RecyclerView) rootView.findViewById(R.id.recycler);
        refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        evaluateMessage = new ArrayList<Map>();
        tv_homeTitle.setText("全部评论");
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        QTSVETID = getActivity().getIntent().getStringExtra("QTSVETID");
        // The refresh listener is set up first. initadapter must come before initrecycler, because
        // initrecycler attaches and starts evaluateadapter.
        initrefresh();
        initadapter();
        initrecycler();
        //滑动到底部时自动加载下一页
        recycler.setOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isSlidingToLast = false;


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //获取LayoutManager
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 当不滚动时
                if (newState == recyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的item position
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();
                    //判断是否滚动到底部并且是向地步滑动
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        //加载更多
                        PAGE++;
                        startgetcommentjob();
                        // Cleared so that a repeated idle event at the bottom does not request
                        // another page without a new downward drag.
                        isSlidingToLast = false;

                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //获取最后一个可见view的位置
                manager.findLastCompletelyVisibleItemPosition();
                //当前向上滑动
                if (dy > 0) {
                    // Only a positive dy, a drag toward later rows, allows the next load.
                    isSlidingToLast = true;
                }else{
                    isSlidingToLast = false;
                }
            }


        });
        return rootView;
    }

    public void initrefresh(){
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting PAGE makes the reply replace the list. startgetcommentjob shows the
                // spinner.
                PAGE=1;
                startgetcommentjob();
                recycler.smoothScrollToPosition(0);
            }
        });
        refresh.setColorSchemeColors(getResources().getColor(R.drawable.FROT_COLOR));
        // Sets the spinner's start offset to 0 and its end offset to 24dp converted to pixels.
        // Example: at density 3.0 that is 72 px.
        refresh.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
    }

    public void initadapter(){
        evaluateadapter = new EvaluateAdapter(getActivity(), evaluateMessage);
    }

    public void initrecycler(){
        recycler.setHasFixedSize(true);
        recycler.setAdapter(evaluateadapter);
        // The adapter is also a Runnable, and its run method starts on a separate thread here.
        new Thread(evaluateadapter).start();
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start from page 1, so the reply replaces the list.
        PAGE = 1;
        startgetcommentjob();
    }

    public void startgetcommentjob() {
        // Every request shows the spinner, and commentHandler hides it when the reply arrives.
        refresh.setRefreshing(true);
        getcommentJob = new GetCommentListJob(this.getActivity(), QTSVETID,"", String.valueOf(SIZE),String.valueOf(PAGE), commentHandler);
        getcommentJob.startJob();
    }

    private Handler commentHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            // The no-more flag and the spinner are reset on every reply, before the code decides
            // again.
            evaluateadapter.setNoMore(false);
            refresh.setRefreshing(false);
            // The finished job is closed and released as soon as its reply arrives.
            resetcommentJob();
            // Page 1 replaces the list, later pages append; an error reply keeps the list as it is.
            if(PAGE == 1 && msg.what == 1){
                evaluateMessage.clear();
            }
            // Example: if PAGE 3 fails it drops back to 2, so the next bottom scroll asks for page
            // 3 again.
            if(PAGE > 1 && msg.what != 1){
                PAGE--;
            }
            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {
                Map searchMaps = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
                List searchLIST= (List) searchMaps.get("DATALIST");
                for(int i=0;i<searchLIST.size();i++){
                    Map searchMap = (Map) searchLIST.get(i);
                    evaluateMessage.add(searchMap);

                }
                // A later page with no rows ends the list. On page 1, fewer than 10 rows also
                // means there is no second page.
                if(searchLIST.size()== 0 && PAGE > 1){
                    evaluateadapter.setNoMore(true);
                }
                if(searchLIST.size()< 10 && PAGE == 1){
                    evaluateadapter.setNoMore(true);
                }
                // One refresh covers both the cleared case and the appended case.
                evaluateadapter.notifyDataSetChanged();
            }else if (msg.what == 0){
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

    private void resetcommentJob() {
        // Skips the close when no job reference is held.
        if (this.getcommentJob != null) {
            this.getcommentJob.closeJob();
            this.getcommentJob = null;
        }
    }
}
