/*
 * Drives the report index screen for a host activity that must be a CreateVetReportActivity,
 * because every button handler casts getActivity() to that type. When the view is created it shows
 * a loading ProgressDialog and starts a ReportLoadJob given this fragment. Pressing back on that
 * dialog closes the job and finishes the activity. The select-goods button opens
 * GoodsDetailsActivity with ids read from the activity. The solved and unsolved buttons each ask
 * for confirmation first, then build a request map and start a ReportSloveJob with mode 1 or 0.
 * The progress field is shared by the loading dialog, both submit dialogs and sloveAction. It
 * always holds the dialog shown most recently and is exposed through getProgress.
 */
package com.draritra.android.zbm.yzhh.fragment.creport;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.CreateVetReportActivity;
import com.draritra.android.zbm.yzhh.activity.GoodsDetailsActivity;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHPopWindow;
import com.draritra.android.zbm.yzhh.job.ReportLoadJob;
import com.draritra.android.zbm.yzhh.job.ReportSloveJob;
import com.draritra.android.zbm.yzhh.util.StringUtil;
import com.draritra.android.zbm.yzhh.util.UIUtil;

import java.util.HashMap;
import java.util.Map;

public class CreateVetReporIndexFragment extends QHFragment {

    private RelativeLayout backBtn;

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

        final View rootView = inflater.inflate(R.layout.create_vet_report_index, container, false);

        super.fitHeader(rootView);

        TextView homeTitle = (TextView) rootView.findViewById(R.id.homeTitle) ;

        homeTitle.setText("诊治报告");

        backBtn = (RelativeLayout) rootView.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        reportPrescription = (TextView) rootView.findViewById(R.id.reportPrescription);

        // The dialog is shown before the job starts, so it already covers the screen while loading
        // runs.
        progress = ProgressDialog.show(getActivity(),"请稍后,正在加载...", "");
        UIUtil.optimuzeZBMPD(progress, this);

        progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event) {
                // Back on the loading dialog dismisses it, closes and clears the load job, and
                // then finishes the activity, so a pending load is closed before the screen goes
                // away.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    progress.dismiss();
                    resetReportLoadJob();
                    getActivity().finish();
                }
                // Returning false leaves the key event unconsumed, so the dialog's default
                // handling still runs after this listener.
                return false;
            }
        });

        reportLoadJob = new ReportLoadJob(this);
        reportLoadJob.startJob();

        TextView selectGoodsBtn = (TextView) rootView.findViewById(R.id.selectGoodsBtn);
        selectGoodsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extra named QTSORDERID carries the value of getQTSDGREPORTID, not a
                // separately named order getter.
                String QTSORDERID = ((CreateVetReportActivity)getActivity()).getQTSDGREPORTID();
                Intent intent = new Intent();
                intent.putExtra("QTSORDERID",QTSORDERID);
                intent.putExtra("QTSFARMQUESTIONID",((CreateVetReportActivity)getActivity()).getQTSFARMQUESTIONID());
                intent.putExtra("QTSCHATTO",((CreateVetReportActivity)getActivity()).getQTSVETID());
                // The chat type sent here is "10", the same value the solved submission uses.
                intent.putExtra("QTNCHATTYPE","10");

                intent.setClass(getContext(), GoodsDetailsActivity.class);
                startActivity(intent);
            }
        });

        TextView unsloveReportBtn = (TextView) rootView.findViewById(R.id.unsloveReportBtn);
        unsloveReportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The submission runs only from the confirm callback, so dismissing the popup
                // sends nothing.
                QHPopWindow.initPopuptWindow("确认要未解决问题，继续咨询（诊治报告同时作废）？", getActivity(), new QHPopWindow.EnterOnclickListener() {
                    @Override
                    public void enteronclick() {
                        // Any submit job still referenced is closed before the field is
                        // overwritten, so at most one submit job stays referenced.
                        resetReportSloveJob();

                        Map dataMap = new HashMap();
                        CreateVetReportActivity createVetReportActivity = (CreateVetReportActivity)getActivity();
                        // Each submission gets a new id from StringUtil.getGUID32, so repeated
                        // taps produce distinct chat ids.
                        dataMap.put("QTSCHATID", StringUtil.getGUID32());
                        dataMap.put("ROLE", "FARM");
                        dataMap.put("QTSFARMQUESTIONID",createVetReportActivity.getQTSFARMQUESTIONID());
                        dataMap.put("QTSCHATTO",createVetReportActivity.getQTSVETID());
                        // Apart from the popup text, the unsolved request differs from the solved
                        // one only in chat type "12" instead of "10" and in job mode 0 instead of
                        // 1.
                        dataMap.put("QTNCHATTYPE","12");

                        // This replaces the shared progress reference with a new dialog that has
                        // no back-key listener, unlike the loading dialog.
                        progress = ProgressDialog.show(getActivity(), "请稍后,正在提交...", "");
                        UIUtil.optimuzeZBMPD(progress, CreateVetReporIndexFragment.this);

                        reportSloveJob = new ReportSloveJob(CreateVetReporIndexFragment.this, dataMap,0);
                        reportSloveJob.startJob();
                    }
                });
            }
        });

        TextView sloveReportBtn = (TextView) rootView.findViewById(R.id.sloveReportBtn);
        sloveReportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QHPopWindow.initPopuptWindow("确认已解决问题？", getActivity(), new QHPopWindow.EnterOnclickListener() {
                    @Override
                    public void enteronclick() {
                        resetReportSloveJob();

                        Map dataMap = new HashMap();
                        CreateVetReportActivity createVetReportActivity = (CreateVetReportActivity)getActivity();
                        dataMap.put("QTSCHATID", StringUtil.getGUID32());
                        dataMap.put("ROLE", "FARM");
                        dataMap.put("QTSFARMQUESTIONID",createVetReportActivity.getQTSFARMQUESTIONID());
                        dataMap.put("QTSCHATTO",createVetReportActivity.getQTSVETID());
                        dataMap.put("QTNCHATTYPE","10");

                        progress = ProgressDialog.show(getActivity(), "请稍后,正在提交...", "");
                        UIUtil.optimuzeZBMPD(progress, CreateVetReporIndexFragment.this);

                        reportSloveJob = new ReportSloveJob(CreateVetReporIndexFragment.this, dataMap,1);
                        reportSloveJob.startJob();
                    }
                });
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shared by every flow in this fragment; each new dialog overwrites it, so getProgress returns
     * whichever was shown last.
     */
    ProgressDialog progress = null;

    public ProgressDialog getProgress() {
        return progress;
    }

    ReportSloveJob reportSloveJob = null;
    TextView reportPrescription = null;
    ReportLoadJob reportLoadJob = null;

    /**
     * Closes the job and nulls the field, so a second call does nothing; the loading dialog's back
     * handler calls it.
     */
    public void resetReportLoadJob(){
        if(reportLoadJob !=null){
            reportLoadJob.closeJob();
            reportLoadJob = null;
        }
    }

    /**
     * Same pattern as resetReportLoadJob, applied to the submit job.
     */
    public void resetReportSloveJob(){
        if(reportSloveJob !=null){
            reportSloveJob.closeJob();
            reportSloveJob = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    BroadcastReceiver mReceiver;
    LocalBroadcastManager mLocalBroadcastManager;
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only unregisters when a receiver has been set, and at that point mLocalBroadcastManager
        // must also be non-null.
        if(mReceiver !=null){
            mLocalBroadcastManager.unregisterReceiver(mReceiver);
        }
    }

    /**
     * A click listener kept as a field; clicking shows a submit dialog on which back dismisses it
     * and finishes the activity. It carries its own sloveMark value with accessors.
     */
    View.OnClickListener sloveAction = new View.OnClickListener() {

        int sloveMark = 0;
        public int getSloveMark() {
            return sloveMark;
        }

        public void setSloveMark(int sloveMark) {
            this.sloveMark = sloveMark;
        }

        @Override
        public void onClick(View v) {

            progress = ProgressDialog.show(getActivity(), "正在提交报告,请稍后...", "");
            UIUtil.optimuzeZBMPD(progress, CreateVetReporIndexFragment.this);

            progress.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_BACK){
                        progress.dismiss();
                        getActivity().finish();
                    }
                    return false;
                }
            });
        }
    };
}
