/*
 * Shows a paged list of diagnosis reports in a RecyclerView inside a SwipeRefreshLayout, filtered
 * by a time-range spinner and a report-type spinner. Every load goes through a ListReportJob built
 * with this fragment, the two filter strings and a page number. onRefresh asks for page 1, and it
 * runs on resume, on pull-down and when a filter changes. The scroll listener asks for PAGE + 1
 * once the list stops at its last item after a downward scroll. resetJob closes the previous job
 * before each new one, so listReportJob holds at most one job.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.adapter.ReportListAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.job.ListReportJob;
import com.draritra.android.zbm.yzhh.refresh.DividerItemDecoration;
import com.draritra.android.zbm.yzhh.refresh.GestureSimple;

public class ReportListFragment extends QHFragment implements SwipeRefreshLayout.OnRefreshListener{
    private RecyclerView recyclerView;
    private ReportListAdapter reportListAdapter;

    private LinearLayoutManager mLayoutManager;
    private GestureDetector gDetector;
    private RelativeLayout imgbtn_back;
    private SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Public so code that is handed this fragment can reach the adapter, the refresh indicator and
     * the page counter; the ReportListAdapter and each ListReportJob are created with it.
     */
    public ReportListAdapter getReportListAdapter() {
        return reportListAdapter;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * Inside this class PAGE is only reset to 1 by onRefresh and read for the next request; other
     * code can move it with setPAGE.
     */
    public int getPAGE() {
        return PAGE;
    }

    public void setPAGE(int PAGE) {
        this.PAGE = PAGE;
    }

    /**
     * Job currently loading reports, or null; it is always replaced through resetJob, so the old
     * one is closed first.
     */
    ListReportJob listReportJob = null;
    // 诊断时间范围选择条件
    String QTDDGREPORTADD = "100";
    // 诊断报告类型列表选择条件
    String QTNDGREPORTTYPE = "100";
    // 报告列表当前获取到的页数
    int PAGE = 1;
/**
 * Inflated view kept across onCreateView calls, so returning to the fragment reuses the same list,
 * spinners and listeners instead of building them again.
 */
View rootView=null;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        if(rootView!=null){
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_report_list, container, false);
        fitHeader(rootView);

        imgbtn_back = (RelativeLayout)rootView.findViewById(R.id.backBtn);
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });

        TextView tv_title_name = (TextView)rootView.findViewById(R.id.homeTitle);
        tv_title_name.setText("诊治报告列表");

        Spinner timeSP = (Spinner)rootView.findViewById(R.id.timeSP);
        timeSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the spinner position to the request value: positions 0, 1, 2 and 3 give
                // "1", "3", "6" and "100", so picking position 1 stores "3".
                String QTDDGREPORTADDtgt = "";
                if (position == 0) {
                    QTDDGREPORTADDtgt = "1";
                } else if (position == 1) {
                    QTDDGREPORTADDtgt = "3";
                } else if (position == 2) {
                    QTDDGREPORTADDtgt = "6";
                } else if (position == 3) {
                    QTDDGREPORTADDtgt = "100";
                }
                // Reloads only when the value really changes; the field starts at "100", so a
                // first report of position 0 ("1") triggers a refresh while position 3 does not.
                if (!QTDDGREPORTADDtgt.equals(QTDDGREPORTADD)) {
                    QTDDGREPORTADD = QTDDGREPORTADDtgt;
                    onRefresh();
                    swipeRefreshLayout.setRefreshing(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Spinner consultWaySp = (Spinner)rootView.findViewById(R.id.consultWaySp);
        consultWaySp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String QTNDGREPORTTYPEtgt = "";
                if (position == 0) {
                    QTNDGREPORTTYPEtgt = "100";
                } else if (position == 1) {
                    QTNDGREPORTTYPEtgt = "1";
                } else if (position == 2) {
                    QTNDGREPORTTYPEtgt = "2";
                } else if (position == 3) {
                    QTNDGREPORTTYPEtgt = "3";
                }
                // Here position 0 maps to "100", the same as the starting value, so an initial
                // selection of position 0 leaves the list alone.
                if (!QTNDGREPORTTYPEtgt.equals(QTNDGREPORTTYPE)) {
                    QTNDGREPORTTYPE = QTNDGREPORTTYPEtgt;
                    onRefresh();
                    swipeRefreshLayout.setRefreshing(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        gDetector = new GestureDetector(getActivity(), new GestureSimple());


        // Touches on the root view are fed to the gesture detector, and its result decides whether
        // the touch is consumed.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gDetector.onTouchEvent(event);
            }
        });

        reportListAdapter = new ReportListAdapter(this);
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.replylist);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);

        // The scroll listener below casts the layout manager back to LinearLayoutManager, so the
        // list must keep using that manager type.
        recyclerView
                .setHasFixedSize(true);
        // 纵向分隔线
        recyclerView.addItemDecoration(new DividerItemDecoration(
                getContext(), 1));
        recyclerView.setAdapter(reportListAdapter);
        recyclerView.setLayoutManager(mLayoutManager);

        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.drawable.FROT_COLOR));

        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Set in onScrolled from the sign of dy and read when scrolling stops, so reaching the
            // bottom while moving up does not load more.
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 当不滚动时
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Loads more only when the last fully visible row is the last item and the
                    // last movement was downward; for example, with 20 items row 19 must be fully
                    // shown.
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();

                    // 判断是否滚动到底部，并且是向下滚动
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {

                        swipeRefreshLayout.setRefreshing(true);

                        resetJob();
                        // Requests the page after PAGE with the current filters, after any running
                        // job has been closed.
                        listReportJob = new ListReportJob(ReportListFragment.this, "FARM", QTDDGREPORTADD, QTNDGREPORTTYPE, PAGE + 1);
                        listReportJob.startJob();

                        // Cleared so another idle state at the bottom does not request again until
                        // the user scrolls down once more.
                        isSlidingToLast = false;

                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //获取最后一个完全可见view的位置
                manager.findLastCompletelyVisibleItemPosition();
                if (dy > 0) {
                    //大于0表示正在向下滚动
                    isSlidingToLast = true;
                } else {
                    //小于等于0 表示停止或向上滚动
                    isSlidingToLast = false;
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Places the refresh spinner between offsets 0 and 100 before showing it, then reloads
        // page 1 on every resume.
        swipeRefreshLayout.setProgressViewOffset(
                false, 0, 100);
        swipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Pull-down, filter changes and resume all restart from page 1 with the current filters
        // and drop any job in progress.
        PAGE = 1;
        resetJob();
        listReportJob = new ListReportJob(this, "FARM", QTDDGREPORTADD, QTNDGREPORTTYPE, PAGE);
        listReportJob.startJob();
    }

    /**
     * Closes and forgets the current job; does nothing when none is running.
     */
    public void resetJob() {
        if (listReportJob != null) {
            listReportJob.closeJob();
            listReportJob = null;
        }
    }
}
