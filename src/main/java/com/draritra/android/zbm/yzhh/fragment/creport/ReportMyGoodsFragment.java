/*
 * Shows the report's goods in a vertical RecyclerView backed by ReportMyGoodAdapter and lets the
 * user remove rows. The edit button reveals the finish and delete buttons and switches the adapter
 * into edit mode; finish reverses this. Delete removes every row whose on-screen checkbox is
 * checked, then refreshes the list. The back, add and close buttons do not navigate themselves;
 * they call setShowTab on cvrHost, so the host must be set before any of them is tapped.
 * changeJXSInfo fills in the distributor text and makes its panel open the phone dialer.
 */
package com.draritra.android.zbm.yzhh.fragment.creport;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.adapter.ReportMyGoodAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.job.ChatReciveJob;
import com.draritra.android.zbm.yzhh.job.ChatSendJob;
import com.draritra.android.zbm.yzhh.refresh.GestureSimple;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportMyGoodsFragment extends QHFragment {

    private RecyclerView mRecyclerView;
    private ReportMyGoodAdapter reportMyGoodAdapter;

    /**
     * QTSFARMQUESTIONID starts as an empty string, while QTSCHATTO and ROLE start null.
     */
    String QTSFARMQUESTIONID = "";
    String QTSCHATTO;
    String ROLE;
    private RelativeLayout imgbtn_back;
    ChatReciveJob chatReciveJob = null;
    private GestureDetector gDetector;
    View rootView = null;

    public RecyclerView getmRecyclerView() {
        return mRecyclerView;
    }

    public ReportMyGoodAdapter getReportMyGoodAdapter() {
        return reportMyGoodAdapter;
    }

    public String getQTSFARMQUESTIONID() {
        return QTSFARMQUESTIONID;
    }

    public String getQTSCHATTO() {
        return QTSCHATTO;
    }

    public String getROLE() {
        return ROLE;
    }

    public View getRootView() {
        return rootView;
    }

    public CreateVetReporFragment getCvrHost() {
        return cvrHost;
    }

    public void setCvrHost(CreateVetReporFragment cvrHost) {
        this.cvrHost = cvrHost;
    }

    private CreateVetReporFragment cvrHost = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_report_my_goods, container, false);

        super.fitHeader(rootView);

        // The same backBtn view is looked up again further down and given a new listener. A view
        // keeps only its last click listener, so back actually returns to tab 0 instead of
        // finishing the activity.
        imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        TextView homeTitle = (TextView) rootView.findViewById(R.id.homeTitle) ;

        homeTitle.setText("商品详单");

        reportMyGoodAdapter = new ReportMyGoodAdapter(ReportMyGoodsFragment.this);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.chatList);

        // Fixed size lets the RecyclerView skip re-measuring itself when adapter contents change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(reportMyGoodAdapter);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));

        gDetector = new GestureDetector(getContext(), new GestureSimple());

        // Every touch on the root view is passed to the gesture detector, and its result decides
        // whether the event counts as consumed.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gDetector.onTouchEvent(event);
            }
        });

        RelativeLayout backBtn = (RelativeLayout) rootView.findViewById(R.id.backBtn);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cvrHost.setShowTab(0);
            }
        });

        final TextView editGoodsBtn = (TextView) rootView.findViewById(R.id.editGoodsBtn);
        final TextView finishGoodsBtn = (TextView) rootView.findViewById(R.id.finishGoodsBtn);
        final TextView delGoodsBtn = (TextView) rootView.findViewById(R.id.delGoodsBtn);

        // The view starts outside edit mode: only the edit button is visible until it is tapped.
        finishGoodsBtn.setVisibility(View.GONE);
        delGoodsBtn.setVisibility(View.GONE);

        delGoodsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked rows are gathered in a first pass and removed in a second, so indexes
                // stay aligned with holders while scanning. For example, with three rows where
                // rows 0 and 2 are checked, both maps are collected and then both are removed.
                List djList = new ArrayList<>();
                for(int djl = 0; djl < reportMyGoodAdapter.getOrderGoodsList().size(); djl++){
                    Map orderGoodsMap = (Map) reportMyGoodAdapter.getOrderGoodsList().get(djl);
                    RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(djl);
                    // rows scrolled out of view have no holder
                    if(holder == null){
                        continue;
                    }
                    CheckBox myGoodCB = (CheckBox) holder.itemView.findViewById(R.id.myGoodCB);
                    if(myGoodCB.isChecked()){
                        djList.add(orderGoodsMap);
                    }
                }
                // When nothing is checked, the list is left as it is and no refresh is issued.
                if(djList.size() >= 1){
                    while(djList.size() > 0){
                        // List.remove(Object) removes the first element equal to the map, and map
                        // equality compares contents.
                        reportMyGoodAdapter.getOrderGoodsList().remove(djList.get(0));
                        djList.remove(0);
                    }
                    reportMyGoodAdapter.notifyDataSetChanged();
                }
                return;
            }
        });

        editGoodsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishGoodsBtn.setVisibility(View.VISIBLE);
                delGoodsBtn.setVisibility(View.VISIBLE);
                editGoodsBtn.setVisibility(View.GONE);
                // The edit and finish handlers toggle the same three buttons in opposite ways,
                // keeping exactly one of edit or finish/delete visible.
                reportMyGoodAdapter.enableEdit();
            }
        });

        finishGoodsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishGoodsBtn.setVisibility(View.GONE);
                delGoodsBtn.setVisibility(View.GONE);
                editGoodsBtn.setVisibility(View.VISIBLE);
                reportMyGoodAdapter.unableEdit();
            }
        });

        TextView addReportGoodsBtn = (TextView) rootView.findViewById(R.id.addReportGoodsBtn);
        addReportGoodsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests position 1 from the host, which only makes a view visible for 0 or 2,
                // so both child views end up hidden.
                cvrHost.setShowTab(1);
            }
        });

        TextView closeMyReportBtn = (TextView) rootView.findViewById(R.id.closeMyReportBtn);
        closeMyReportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cvrHost.setShowTab(0);
            }
        });

        return rootView;
    }

    /**
     * Closes the given job; the caller's reference is not cleared, so the caller must drop it
     * itself.
     */
    public void resetChatSendJob(ChatSendJob chatSendJob){
        if(chatSendJob!=null){
            chatSendJob.closeJob();
        }
    }

    /**
     * A null map leaves the panel unchanged. Otherwise the text becomes the distributor name, a
     * space, and the phone number. Tapping the panel fires ACTION_DIAL with a tel: URI, which
     * opens the dialer prefilled and does not place the call. The map is captured by the listener,
     * and each call replaces the previous listener.
     */
    public void changeJXSInfo(final Map jxsMap){
        if(jxsMap != null){
            TextView jxsDescTV = (TextView) rootView.findViewById(R.id.jxsDescTV);
            jxsDescTV.setText(StringUtil.notNull(jxsMap.get("QTSDISTRIBUTORNAME")) + " " + StringUtil.notNull(jxsMap.get("QTSPHONE")));
            RelativeLayout jxsPanel = (RelativeLayout) rootView.findViewById(R.id.jxsPanel);
            jxsPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("tel:" + StringUtil.notNull(jxsMap.get("QTSPHONE")));
                    Intent it = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(it);
                }
            });
        }
    }

    private static final String IMAGE_UNSPECIFIED = "image/*";
}
