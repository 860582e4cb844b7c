/*
 * Shows a category's sub-entries in one list and the items of the selected sub-entry in another,
 * both loaded page by page through GetProductListJob. onCreateView reads the parent id and title
 * from the activity's intent and starts the first sub-entry request. secondHandler appends each
 * reply and takes the first entry's id, which starts messageHandler's item request. Tapping a
 * sub-entry reloads the items for it, and tapping an item opens ChooseShelfActivity with that
 * item's id. Each list asks for its next page when scrolled to the bottom, and each handler closes
 * its finished job and clears its list when its page is 1.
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
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.ChooseShelfActivity;
import com.draritra.android.zbm.yzhh.adapter.SecondReclassifyAdapter;
import com.draritra.android.zbm.yzhh.adapter.ThirdReclassifyAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.GetProductListJob;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VeterinaryDrugFragment extends QHFragment {
    private RelativeLayout img_btn;
    private TextView homeTitle;
    /**
     * 1-based page sent with the product requests (PAGE2 for the category requests); when it is
     * 1, the matching handler clears its list before appending.
     */
    private int PAGE = 1;
    private int PAGE2 = 1;
    private int SIZE = 10;
    private int SIZE2 = 10;
    private RecyclerView recycler_classify;
    private RecyclerView recycler_secondclassify;
    /**
     * Backing lists handed to the two adapters; the handlers clear and append to them in place and
     * then notify, so the adapters keep seeing the same list objects.
     */
    private List<Map> classifylistsecond;
    private List<Map> classifylistthird;
    private ThirdReclassifyAdapter thirdreclassifyadapter;
    private SecondReclassifyAdapter secondreclassifyadapter;
    private GetProductListJob getproductlistjob;
    private GetProductListJob getsecondjob;
    /**
     * Parent id read from the intent extra "reclassifyid"; it is sent with every sub-entry
     * request.
     */
    private String firstclassifyid;
    /**
     * Id of the sub-entry whose items are shown. It is set from the first entry of each sub-entry
     * page and from taps, and sent with every item request.
     */
    private String secondclassifyid;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_veterinary_drug, container, false);
        super.fitHeader(rootView);
        img_btn = (RelativeLayout) rootView.findViewById(R.id.backBtn);
        homeTitle =(TextView)rootView.findViewById(R.id.homeTitle);
        recycler_classify=(RecyclerView)rootView.findViewById(R.id.recycler_drugs);
        recycler_secondclassify=(RecyclerView)rootView.findViewById(R.id.recycler_seconddrugs);
        classifylistsecond=new ArrayList<>();
        classifylistthird=new ArrayList<>();
        Intent itent=getActivity().getIntent();
        firstclassifyid=itent.getStringExtra("reclassifyid");
        homeTitle.setText(itent.getStringExtra("titlename"));
        // Only the sub-entry request starts here; the item request follows from secondHandler once
        // the first sub-entry id is known.
        initrefresh();
        initadapter();
        initrecycler();
        // Loads the next item page when scrolling stops with the last item fully visible after a
        // downward scroll, e.g. 10 items shown and the last fully visible position is 9 = 10 - 1.
        recycler_classify.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    //获取最后一个完全显示的ItemPosition
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();
                    // 判断是否滚动到底部，并且是向下滚动
                    if(lastVisibleItem == (totalItemCount -1) && isSlidingToLast){
                        //加载更多功能的代码
                        Toast.makeText(getActivity(), "正在加载...", Toast.LENGTH_SHORT).show();
                        PAGE++;
                        // Closes any item job still held before the next page is requested, so
                        // getproductlistjob refers only to the newest request.
                        resetProductJob();
                        startgetproductlistjob();
                        // Cleared so that staying idle at the bottom requests nothing more until
                        // another downward scroll.
                        isSlidingToLast = false;
                    }
                }
            }
            // Set in onScrolled: true only when the last scroll step moved down (dy > 0), so only
            // a downward scroll that stops at the bottom triggers loading.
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
        // Same bottom-of-list paging as above, for the sub-entry list; it advances PAGE2 and goes
        // through secondHandler.
        recycler_secondclassify.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    //获取最后一个完全显示的ItemPosition
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();
                    // 判断是否滚动到底部，并且是向下滚动
                    if(lastVisibleItem == (totalItemCount -1) && isSlidingToLast){
                        //加载更多功能的代码
                        Toast.makeText(getActivity(), "加载更多", Toast.LENGTH_SHORT).show();
                        PAGE2++;
                        resetSecondJob();
                        startgetsecondlistjob();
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
        initView();
        return rootView;

    }

    /**
     * 当前fragment中使用的控件
     */
    private void initView() {
        img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }
    /**
     * Resets both pages to 1 so each handler clears its list on its next reply, then requests only
     * the first sub-entry page.
     */
    public void initrefresh() {
        PAGE=1;
        PAGE2=1;
        startgetsecondlistjob();
    }

    public void  initadapter(){
        secondreclassifyadapter=new SecondReclassifyAdapter(getActivity(),classifylistsecond);
        // A tap on a sub-entry switches the item list to it; PAGE = 1 makes messageHandler clear
        // the previous items before adding the new ones.
        secondreclassifyadapter.setshelfAdapterclick(new SecondReclassifyAdapter.ReclassifyAdapterClick1() {
            @Override
            public void onclickshelfAdapterClick(View view, int position, String reclassifyid) {
                secondclassifyid=reclassifyid;
                Log.i("adaptersecond",secondclassifyid);
                PAGE=1;
                startgetproductlistjob();
            }
        });
        thirdreclassifyadapter=new ThirdReclassifyAdapter(getContext(),classifylistthird);
        // A tap on an item opens ChooseShelfActivity, passing the tapped id as
        // "thirdreclassifyid".
        thirdreclassifyadapter.setshelfAdapterclick(new ThirdReclassifyAdapter.ReclassifyAdapterClick() {
            @Override
            public void onclickshelfAdapterClick(View view, int position, String thirdreclassifyid) {
                Intent mintent=new Intent();
                mintent.setClass(getContext(),ChooseShelfActivity.class);
                mintent.putExtra("thirdreclassifyid",thirdreclassifyid);
                Log.i("devuser:thirdreclassifyid",thirdreclassifyid);
                startActivity(mintent);
            }
        });

    }

    public void initrecycler(){
        recycler_classify.setHasFixedSize(true);
        recycler_classify.setAdapter(thirdreclassifyadapter);
        recycler_classify.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recycler_secondclassify.setHasFixedSize(true);
        recycler_secondclassify.setAdapter(secondreclassifyadapter);
        // The adapter is passed to Thread as a Runnable, so its run method executes on a new
        // background thread.
        new Thread(secondreclassifyadapter).start();
        recycler_secondclassify.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }
    public void startgetproductlistjob(){
        // Uses the current PAGE and secondclassifyid at call time; the reply arrives in
        // messageHandler.
        getproductlistjob = new GetProductListJob(getActivity(),PAGE,SIZE,"",secondclassifyid,messageHandler);
        getproductlistjob.startJob();
    }
    private void resetProductJob() {
        if (getproductlistjob != null) {
            getproductlistjob.closeJob();
            getproductlistjob = null;
        }
    }
    public void startgetsecondlistjob(){
        Log.i("getsecondlistid",firstclassifyid);
        // Same job class as the item request, but filtered by the parent id and answered through
        // secondHandler.
        getsecondjob = new GetProductListJob(getActivity(),PAGE2,SIZE2,"",firstclassifyid,secondHandler);
        getsecondjob.startJob();
    }
    private void resetSecondJob() {
        if (getsecondjob != null) {
            getsecondjob.closeJob();
            getsecondjob = null;
        }
    }
    /**
     * Handles item replies. Failed replies with PAGE above 1 step PAGE back so the next scroll
     * asks for the same page again, e.g. PAGE 3 fails, PAGE becomes 2, and the next scroll
     * requests 3 again.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The job has answered, so it is closed and released before anything else runs.
            resetProductJob();
            //加载列表重置
            if (PAGE == 1) {
                classifylistthird.clear();
                thirdreclassifyadapter.notifyDataSetChanged();
            }
            if (msg.what != 1 && PAGE > 1) {
                PAGE--;
            }

            Bundle dataBundle = msg.getData();
            // what == 1 carries a JSON string under "DATA" whose "DATALIST" entries are appended
            // as they are; 0 shows the server's "ERRORMSG", and 504, 500 and 502 show fixed
            // network messages. Any other code only clears or steps back the page.
            if (msg.what == 1) {
                String dataStr = dataBundle.getString("DATA");
                Map jsonMap = StringUtil.jsonToMapService(dataStr);
                List<Map> searchLIST = (List<Map>) jsonMap.get("DATALIST");
                for (int i = 0; i < searchLIST.size(); i++) {
                    Map map = searchLIST.get(i);
                    classifylistthird.add(map);

                }
                thirdreclassifyadapter.notifyDataSetChanged();
                // An empty page gives one toast when it is the first page and another when it is a
                // later page; neither stops further scroll requests.
                if(searchLIST.size()==0){
                    if(PAGE==1){
                        QHToast.show(getActivity(), "没有药品。", 3, 2000);
                    }else{
                        QHToast.show(getActivity(), "加载完成。", 2, 2000);

                    }

                }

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
     * Handles sub-entry replies with the same page rules as messageHandler, applied to PAGE2 and
     * classifylistsecond.
     */
    private Handler secondHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            resetSecondJob();
            //加载列表重置
            if (PAGE2 == 1) {
                classifylistsecond.clear();
                secondreclassifyadapter.notifyDataSetChanged();
            }
            if (msg.what != 1 && PAGE2 > 1) {
                PAGE2--;
            }

            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {
                String dataStr = dataBundle.getString("DATA");
                Map jsonMap = StringUtil.jsonToMapService(dataStr);
                List<Map> searchLIST = (List<Map>) jsonMap.get("DATALIST");
                for (int i = 0; i < searchLIST.size(); i++) {
                    Map map = searchLIST.get(i);
                    classifylistsecond.add(map);
                    // Runs for the first entry of every page received, so loading a further
                    // sub-entry page also switches the item list to that page's first entry,
                    // restarting it at page 1.
                    if(i==0){
                        secondclassifyid=map.get("QTSPRODUCTCLASSID").toString();
                        Log.i("QTSPRODUCTCLASSID",map.get("QTSPRODUCTCLASSID").toString());
                        PAGE=1;
                        startgetproductlistjob();
                    }
                }
                secondreclassifyadapter.notifyDataSetChanged();

            }

            else if (msg.what == 0) {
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
}
