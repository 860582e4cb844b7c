/*
 * Shows a paged list of online consultations, filtered by a title search box and a time-range
 * spinner. Pull-to-refresh, onResume, a changed spinner choice and the keyboard's submit action
 * all lead to onRefresh. onRefresh resets paging and replaces any running ListOnlineConsultJob
 * with a new one built from the current filters. Scrolling down to the last fully visible row
 * starts another job for the current PAGE. Each job is given this fragment, and the public
 * accessors expose the adapter, the refresh widget and TIME to code holding it.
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
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.adapter.OnlineConsultListAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.job.ListOnlineConsultJob;
import com.draritra.android.zbm.yzhh.refresh.DividerItemDecoration;
import com.draritra.android.zbm.yzhh.refresh.GestureSimple;
import com.draritra.android.zbm.yzhh.util.StringUtil;

/**
 * 在线咨询列表 页面
 */
public class OnlineConsultListFragment extends QHFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Page number handed to each job; onRefresh puts it back to 1.
     */
    private int PAGE = 1;

    ListOnlineConsultJob listOnlineConsultJob = null;
    /**
     * Filter values sent with every job: QTDQUESTIONDATE follows the spinner choice and
     * QTNQUESTIONTYPE stays fixed. TIME is cleared on each refresh or search.
     */
    String QTDQUESTIONDATE = "1";
    String QTNQUESTIONTYPE = "1,2,4";
    String TIME = "";

    public String getTIME() {
        return TIME;
    }

    /**
     * Parses the argument as a long and stores the string that
     * StringUtil.dateFromLongToDateTimeString makes from it. A non-numeric or empty argument makes
     * Long.parseLong throw NumberFormatException, and TIME is left unchanged.
     */
    public void setTIME(String TIME) {
        this.TIME = StringUtil.dateFromLongToDateTimeString(Long.parseLong(TIME));
    }

    private RelativeLayout imgbtn_back;

    TextView questionTitleET=null;
    Spinner timeSP=null;

    private RecyclerView recyclerView;

    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private GestureDetector gDetector;

    private OnlineConsultListAdapter onlineConsultListAdapter;

    public OnlineConsultListAdapter getOnlineConsultListAdapter() {
        return onlineConsultListAdapter;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /**
     * Kept across view recreation, so the layout, listeners and adapter are built once per
     * fragment instance.
     */
    View rootView = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A later onCreateView call returns the cached view without rewiring anything.
        if (rootView != null) {
            return rootView;
        } else {
            rootView = inflater.inflate(R.layout.fragment_online_consult_list, container, false);

            super.fitHeader(rootView);

            imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);

            imgbtn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            TextView tvTitle = (TextView) rootView.findViewById(R.id.homeTitle);
            tvTitle.setText("在线咨询");

            timeSP = (Spinner) rootView.findViewById(R.id.timeSP);
            questionTitleET = (TextView) rootView.findViewById(R.id.questionTitleET);

            timeSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int itemId, long l) {
                    // Maps the spinner position to the date filter: 0 gives "1", 1 gives "3", 2
                    // gives "6" and 3 gives "100". Any other position leaves the empty string.
                    String QTDQUESTIONDATEtgt = "";
                    if (itemId == 0) {
                        QTDQUESTIONDATEtgt = "1";
                    } else {
                        if (itemId == 1) {
                            QTDQUESTIONDATEtgt = "3";
                        } else {
                            if (itemId == 2) {
                                QTDQUESTIONDATEtgt = "6";
                            } else {
                                if (itemId == 3) {
                                    QTDQUESTIONDATEtgt = "100";
                                }
                            }
                        }
                    }
                    // Reloads only when the filter really changes. A Spinner reports its initial
                    // selection after layout, and position 0 yields "1", which is the default, so
                    // that first callback starts no load. Picking position 2 afterwards sets "6"
                    // and reloads.
                    if (!QTDQUESTIONDATEtgt.equals(QTDQUESTIONDATE)) {
                        QTDQUESTIONDATE = QTDQUESTIONDATEtgt;
                        // setRefreshing does not call the refresh listener, so the indicator is
                        // shown here and onRefresh is called directly.
                        swipeRefreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            questionTitleET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Reacts to actionId 4, the value of EditorInfo.IME_ACTION_SEND, or to an
                    // Enter key event. The event is null for many IME actions, hence the null
                    // check. Returning false still lets the editor do its default handling.
                    if ((actionId == 4) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                        TIME = "";
                        swipeRefreshLayout.setRefreshing(true);
                        onRefresh();
                    }
                    return false;
                }
            });

            // Touches on the root view are fed to a GestureDetector with a GestureSimple listener,
            // and its result decides whether the touch is consumed.
            gDetector = new GestureDetector(getActivity(), new GestureSimple());
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gDetector.onTouchEvent(event);
                }
            });

            onlineConsultListAdapter = new OnlineConsultListAdapter(this);
            mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.replylist);
            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);



            recyclerView.setHasFixedSize(true);
            recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));

            recyclerView.setAdapter(onlineConsultListAdapter);
            recyclerView.setLayoutManager(mLayoutManager);

            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.drawable.FROT_COLOR));
            swipeRefreshLayout.setOnRefreshListener(this);

            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                // Remembers whether the last scroll moved the content down, so reaching the end by
                // scrolling back up starts no load.
                boolean isSlidingToLast = false;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // 当不滚动时
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //获取最后一个完全显示的ItemPosition
                        int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                        // A load fires only when the last row is fully visible after a downward
                        // scroll: with 10 rows, position 9 must be fully shown. The flag is then
                        // cleared, so one fling starts only one job.
                        int totalItemCount = manager.getItemCount();

                        // 判断是否滚动到底部，并且是向下滚动
                        if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                            //加载更多功能的代码
                            swipeRefreshLayout.setRefreshing(true);

                            // Closes any running job first, then requests the current PAGE with
                            // the same filters as onRefresh, but without resetting PAGE or TIME.
                            resetJob();
                            listOnlineConsultJob = new ListOnlineConsultJob(OnlineConsultListFragment.this, PAGE, "FARM", QTNQUESTIONTYPE, "" + questionTitleET.getText(), QTDQUESTIONDATE);
                            listOnlineConsultJob.startJob();

                            isSlidingToLast = false;
                        }
                    }

                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    //获取最后一个可见view的位置
                    int lastVisibleItemPosition = manager.findLastCompletelyVisibleItemPosition();

                    // Only a positive dy, a downward move, arms the load; any other scroll disarms
                    // it.
                    if (dy > 0)
                        isSlidingToLast = true;
                    else {
                        isSlidingToLast = false;
                    }
                }
            });
            return rootView;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // Sets the indicator to travel from 0 to 100 pixels before showing it, then reloads, so
        // each return to the page fetches fresh data.
        swipeRefreshLayout.setProgressViewOffset(false, 0, 100);
        swipeRefreshLayout.setRefreshing(true);
        onRefresh();
    }


    @Override
    public void onRefresh() {
        // Starts over from page 1 with TIME cleared. resetJob closes the previous job before the
        // new one is made, so listOnlineConsultJob holds at most one job.
        PAGE = 1;
        TIME = "";

        resetJob();
        listOnlineConsultJob = new ListOnlineConsultJob(OnlineConsultListFragment.this, PAGE, "FARM", QTNQUESTIONTYPE, "" + questionTitleET.getText(), QTDQUESTIONDATE);
        listOnlineConsultJob.startJob();
    }

    /**
     * Closes and drops the held job. It does nothing when no job is held, so it can be called
     * before any job has started.
     */
    public void resetJob() {
        if (listOnlineConsultJob != null) {
            listOnlineConsultJob.closeJob();
            listOnlineConsultJob = null;
        }
    }
}
