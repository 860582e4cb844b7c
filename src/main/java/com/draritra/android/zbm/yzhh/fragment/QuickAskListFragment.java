/*
 * Shows a paged list of quick questions in a RecyclerView, filtered by a fixed type, a period
 * value picked in a spinner and the text typed into a search field. Every full reload goes through
 * onRefresh, which resets paging and starts a ListQuickAskJob for page 1, while reaching the
 * bottom after a downward scroll starts another job for the next page. The field holds one job at
 * a time, because resetJob closes the current job before a new one is made. Each job is handed
 * this fragment, whose public getters expose the adapter and the refresh view, and the refresh
 * spinner is switched on before each job starts.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.adapter.QucikAskListAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.job.ListQuickAskJob;
import com.draritra.android.zbm.yzhh.refresh.DividerItemDecoration;
import com.draritra.android.zbm.yzhh.refresh.GestureSimple;
import com.draritra.android.zbm.yzhh.util.StringUtil;

public class QuickAskListFragment extends QHFragment implements SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView recyclerView;

    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page number for the next load-more request; onRefresh resets it to 1, and it moves forward
     * after each load-more job is created.
     */
    private int PAGE=1;
    /**
     * The job that is currently running, or null; it is replaced only after resetJob has closed
     * the old one.
     */
    ListQuickAskJob listQuickAskJob=null;
    public QucikAskListAdapter getQucikAskListAdapter() {
        return qucikAskListAdapter;
    }

    private QucikAskListAdapter qucikAskListAdapter;
    private RelativeLayout imgbtn_back;
    private GestureDetector gDetector;

    /**
     * These filter values are sent with every job; the type stays "1" in this code, and only the
     * spinner listener changes the period.
     */
    String QTNQUESTIONTYPE="1";
    String QTNQUESTIONMONTH="1";

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    String TIME="";

    public String getTIME() {
        return TIME;
    }

    /**
     * Takes a decimal number as text and stores it formatted by StringUtil; Long.parseLong throws
     * NumberFormatException for null or non-numeric input, and TIME is then left unchanged.
     */
    public void setTIME(String TIME) {
        this.TIME = StringUtil.dateFromLongToDateTimeString(Long.parseLong(TIME));
    }

    View rootView=null;
    TextView questionTitleET=null;
    Spinner timeSP =null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built once and kept in rootView, so later calls return the same hierarchy
        // with its listeners, adapter and filters intact.
        if(rootView==null){
            rootView = inflater.inflate(R.layout.fragment_quick_ask_list, container,false);
            fitHeader(rootView);
            imgbtn_back = (RelativeLayout)rootView.findViewById(R.id.backBtn);
            imgbtn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    getActivity().finish();
                }
            });

            TextView ts=(TextView)rootView.findViewById(R.id.homeTitle);
            ts.setText("快速提问");
            timeSP=(Spinner)rootView.findViewById(R.id.timeSP);
            timeSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String tmp="";
                    // Spinner positions 0 to 3 map to "1", "3", "6" and "100"; any other position
                    // leaves an empty string, which also counts as a change. For example, choosing
                    // position 2 while the value is "1" sets it to "6" and reloads from page 1,
                    // and reselecting the current value does nothing.
                    if(position == 0){
                        tmp="1";
                    }else if(position == 1){
                        tmp="3";
                    }else if(position == 2){
                        tmp="6";
                    }else if(position == 3){
                        tmp="100";
                    }
                    if(!tmp.equals(QTNQUESTIONMONTH)){
                        QTNQUESTIONMONTH=tmp;
                        swipeRefreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            questionTitleET=(TextView)rootView.findViewById(R.id.questionTitleET);
            questionTitleET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // && binds tighter than ||, so this fires on the search IME action, or on an
                    // Enter key event when one is supplied (event is null for plain IME actions).
                    // Returning false lets the widget's default handling still run.
                    if (actionId==EditorInfo.IME_ACTION_SEARCH  || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        swipeRefreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                    return false;
                }
            });

            // Touches on the root view go to the detector, and its return value decides whether
            // the touch counts as consumed.
            gDetector = new GestureDetector(getActivity(), new GestureSimple());
            rootView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return gDetector .onTouchEvent(event);
                }
            });

            qucikAskListAdapter=new QucikAskListAdapter(this);
            mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.replylist);
            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);
            // A fixed size lets RecyclerView skip measuring itself again when the adapter contents
            // change.
            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),LinearLayoutManager.VERTICAL));
            recyclerView.setAdapter(qucikAskListAdapter);
            recyclerView.setLayoutManager(mLayoutManager);
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.drawable.FROT_COLOR)); // 设置样式刷新显示的颜色
            swipeRefreshLayout.setOnRefreshListener(this);
            /**
             * 为RecyclerView添加自定义滚动事件 监听用户是否滑到最底部自动加载更多
             */
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

                // 用来标记是否正在向最后一个滑动，既是否向下滑动
                boolean isSlidingToLast = false;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    // 当不滚动时
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // 获取最后一个完全显示的itemposition
                        int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                        int totalItemCount = manager.getItemCount();

                        // 判断是否滚动到底部，并且是向下滑动

                        if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                            // 加载更多功能的代码
                            swipeRefreshLayout.setRefreshing(true);
                            // More is loaded only when scrolling comes to rest with the last item
                            // fully visible and the last movement was downward; with 20 items,
                            // that means position 19 is fully shown. resetJob drops any job still
                            // running, including a pending refresh, before the next page is
                            // requested.
                            resetJob();
                            // PAGE++ passes the current page to the job and then moves the field
                            // on for the following load.
                            listQuickAskJob =new ListQuickAskJob(QuickAskListFragment.this,
                                    PAGE++,
                                    "FARM",
                                    QTNQUESTIONTYPE,
                                    questionTitleET.getText()+"",
                                    QTNQUESTIONMONTH);
                            listQuickAskJob.startJob();
                            // The flag is cleared so that another page is requested only after a
                            // new downward scroll.
                            isSlidingToLast = false;
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // A positive dy means the content moved toward later items; any other value,
                    // including zero, clears the flag.
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    manager.findLastCompletelyVisibleItemPosition();

                    // dy大于0时为向下滑动
                    if (dy > 0) {
                        isSlidingToLast = true;
                    }else{
                        isSlidingToLast = false;
                    }
                }
            });
        }

        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from page 1 with the spinner showing, and the offset places the
        // indicator between 0 and 100 pixels from the top. This runs after onCreateView, so the
        // views that onRefresh reads already exist.
        swipeRefreshLayout.setProgressViewOffset(false, 0, 100);
        swipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }
    @Override
    public void onRefresh() {
        // The search text is read when the job is built, so later edits apply only to the next
        // request.
        PAGE=1;
        TIME="";

        resetJob();

        listQuickAskJob =new ListQuickAskJob(QuickAskListFragment.this,
                PAGE,
                "FARM",
                QTNQUESTIONTYPE,
                questionTitleET.getText()+"",
                QTNQUESTIONMONTH);
        listQuickAskJob.startJob();


    }
    /**
     * Closes the held job, if there is one, and clears the reference; calling it again when no job
     * is held does nothing.
     */
    public void resetJob(){
        if(listQuickAskJob!=null){
            listQuickAskJob.closeJob();
            listQuickAskJob = null;
        }
    }
}
