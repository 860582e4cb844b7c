/*
 * Shows a pull-to-refresh, paged list of consultation entries in a RecyclerView and loads the
 * pages through ListCallConsultJob. Each resume and each pull starts a fresh job for page 1.
 * Reaching the bottom after a downward scroll closes any running job and starts one for the next
 * page. PAGE and listCallConsultJob are the state these paths share. The adapter and the refresh
 * layout are exposed through getters, so code holding the fragment can reach them. The root view
 * is built once and reused on later onCreateView calls.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.OnScrollListener;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.adapter.CallConsultListAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.job.ListCallConsultJob;
import com.draritra.android.zbm.yzhh.refresh.DividerItemDecoration;
import com.draritra.android.zbm.yzhh.refresh.GestureSimple;
import com.draritra.android.zbm.yzhh.util.StringUtil;

public class CallConsultListFragment extends QHFragment implements OnRefreshListener{
	private RelativeLayout imgbtn_back;
	private SwipeRefreshLayout swipeRefreshLayout;
	private CallConsultListAdapter callConsultListAdapter;
	private RecyclerView recyclerView;
	private LinearLayoutManager mLayoutManager;
	private GestureDetector gDetector;
	View rootView = null;
	ListCallConsultJob listCallConsultJob = null;
	/**
	 * Next page number to request; onRefresh sets it back to 1, and each load-more passes the
	 * current value and then adds one.
	 */
	private int PAGE = 1;
	String TIME = "";
	public CallConsultListAdapter getCallConsultListAdapter() {
		return callConsultListAdapter;
	}
	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return swipeRefreshLayout;
	}
	public String getTIME() {
		return TIME;
	}
	/**
	 * Expects milliseconds since the epoch as a decimal string and stores it as a formatted
	 * date-time; Long.parseLong throws NumberFormatException for null or non-numeric input, which
	 * leaves TIME unchanged.
	 */
	public void setTIME(String tIME) {
		Long times =  Long.parseLong(tIME);
		TIME = StringUtil.dateFromLongToDateTimeString(times);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returning the cached view keeps the listeners, adapter and gesture detector from being
		// created a second time.
		if (rootView != null) return rootView;
		rootView = inflater.inflate(R.layout.fragment_call_consult_list, container, false);
		fitHeader(rootView);
		((TextView)rootView.findViewById(R.id.homeTitle)).setText("电话咨询");
		// Touches on the root view go to a GestureDetector using GestureSimple; the listener
		// returns the detector's result, so a touch is consumed only when the detector reports
		// handling it.
		gDetector = new GestureDetector(getActivity(),new GestureSimple());
		rootView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gDetector.onTouchEvent(event);
			}
		});
		imgbtn_back=(RelativeLayout)rootView.findViewById(R.id.backBtn);
		imgbtn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		callConsultListAdapter = new CallConsultListAdapter(CallConsultListFragment.this);
		mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.replylist);
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_widget);
		recyclerView.setHasFixedSize(true);
		recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
		recyclerView.setAdapter(callConsultListAdapter);
		recyclerView.setLayoutManager(mLayoutManager);
		// setColorSchemeColors takes color ints, so the resource is resolved through
		// getResources().getColor first.
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.drawable.FROT_COLOR));
		swipeRefreshLayout.setOnRefreshListener(this);
		recyclerView.setOnScrollListener(new OnScrollListener() {
			// Records whether the latest scroll moved down, so an idle state at the end that was
			// not reached by scrolling down does not trigger another page.
			boolean isSlidingToLast = false;

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// Only a fully visible last row counts; a partly shown last row gives an
					// earlier position, and no load starts.
					int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
					int totalItemCount = manager.getItemCount();
					if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
						swipeRefreshLayout.setRefreshing(true);
						// Closing the previous job first keeps two page loads from running side by
						// side.
						resetJob();
						listCallConsultJob = new ListCallConsultJob(CallConsultListFragment.this, PAGE++, "FARM","");
						listCallConsultJob.startJob();
						// Cleared so the same idle state cannot start a second load until the user
						// scrolls down again.
						isSlidingToLast = false;
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
				manager.findLastCompletelyVisibleItemPosition();
				// dy is this step's vertical scroll delta; a positive value means the list moved
				// toward its end.
				if (dy > 0) {
					isSlidingToLast = true;
				} else {
					isSlidingToLast = false;
				}
			}
		});
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Sets the spinner's end position 100 pixels down, so it shows when refresh is started
		// from code and not only from a pull gesture.
		swipeRefreshLayout.setProgressViewOffset(false, 0, 100);
		// setRefreshing does not call the refresh listener itself, so the load is started
		// explicitly on the next line.
		swipeRefreshLayout.setRefreshing(true);
		onRefresh();
	}
	
	@Override
	public void onRefresh() {
		// TIME is cleared together with the page, so a refresh starts from the first page with no
		// stored timestamp.
		TIME = "";
		PAGE = 1;
		listCallConsultJob = new ListCallConsultJob(CallConsultListFragment.this, PAGE, "FARM","");
		listCallConsultJob.startJob();
	}
	
	/**
	 * Closes and drops the current job if one exists, and does nothing when there is none.
	 */
	public void resetJob() {
		if (listCallConsultJob != null) {
			listCallConsultJob.closeJob();
			listCallConsultJob = null;
		}
	}
}
