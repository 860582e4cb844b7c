/*
 * Lists receipt addresses and lets them be edited, added, picked or made the default.
 * startReceiptJob runs a GetReceiptAddrListJob whose reply arrives as a Message on receiptHandler,
 * which closes the job, rebuilds receiptMessages from the JSON and installs a fresh adapter; this
 * runs on every resume and on each swipe refresh. Tapping an address opens ChangeReceiptActivity
 * with its fields. The adapter's second callback either hands the address back to the calling
 * activity or starts a SetDefaultReceiptJob, whose reply goes to setdefaultHandler, and the
 * selectFlag extra of the host intent decides which.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.AddReceiptActivity;
import com.draritra.android.zbm.yzhh.activity.ChangeReceiptActivity;
import com.draritra.android.zbm.yzhh.adapter.ReceiptAddrAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.GetReceiptAddrListJob;
import com.draritra.android.zbm.yzhh.job.SetDefaultReceiptJob;
import com.draritra.android.zbm.yzhh.refresh.ReceiptMessage;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReceiptAddrFragment extends QHFragment {
    private TextView tvbtn_submit;
    private TextView tv_homeTitle;
    private RelativeLayout imgbtn_back;
    private RecyclerView recycler;
    private Button btn_add;
    private SwipeRefreshLayout refreshLayout;
    private ReceiptAddrAdapter receiptAdapter;
    private List<ReceiptMessage> receiptMessages;
    private GetReceiptAddrListJob receiptJob;
    /**
     * Only the value "selectAddress" puts the adapter callback into pick-and-return mode; null,
     * which occurs when the extra is absent, or any other value makes the callback set the default
     * instead.
     */
    private String selectFlag = "";
    private SetDefaultReceiptJob defaultJob;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_receiptaddr, null);
        tvbtn_submit= (TextView) rootView.findViewById(R.id.submitBtn);
        tv_homeTitle=(TextView)rootView.findViewById(R.id.homeTitle);
        imgbtn_back=(RelativeLayout) rootView.findViewById(R.id.backBtn);
        recycler= (RecyclerView) rootView.findViewById(R.id.recycler_receiptaddr);
        btn_add=(Button)rootView.findViewById(R.id.btn_add_addr);
        refreshLayout=(SwipeRefreshLayout)rootView.findViewById(R.id.swipe_receiptaddr);
        // The spinner is shown from the start and stays on until receiptHandler gets its first
        // reply.
        refreshLayout.setRefreshing(true);
        refreshLayout.setColorScheme(R.drawable.COLOR_FRONT);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startReceiptJob();
            }
        });
        receiptMessages=new ArrayList<>();
        selectFlag = this.getActivity().getIntent().getStringExtra("selectFlag");
        fitHeader(rootView);
        initView();

        return rootView;
    }
    /**
     * Each call creates a new job and overwrites receiptJob; the reply is delivered to
     * receiptHandler.
     */
    private void startReceiptJob(){
        receiptJob = new GetReceiptAddrListJob(this.getActivity(),"","", receiptHandler);
        receiptJob.startJob();
    }
    /**
     * The Handler is created without a Looper argument, so messages are handled on the thread that
     * constructed the fragment. Whatever the reply code, the job is closed, the spinner stops and
     * the old entries are cleared before the code is examined.
     */
    private Handler receiptHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(receiptJob!=null){
                receiptJob.closeJob();
                receiptJob = null;
            }
            refreshLayout.setRefreshing(false);
            receiptMessages.clear();

            Bundle dataBundle = msg.getData();
            // Code 1 carries a JSON string under DATA whose DATALIST entry is a list of maps, one
            // per address. Each field becomes text through + "", so a missing key turns into the
            // string "null" rather than a null reference.
            if(msg.what == 1){
                String dataStr = dataBundle.getString("DATA");
                Map<String, Object> dataMap = StringUtil.jsonToMapService(dataStr);
                List<Map<String	, Object>> dataList = (List<Map<String, Object>>)dataMap.get("DATALIST");
                for(int i=0;i<dataList.size();i++) {
                    Map<String, Object> receiptMap = dataList.get(i);
                    String s = receiptMap.get("QTSFARMID") + "";
                    String receiptid = receiptMap.get("QTSADDRESSID") + "";
                    String name = receiptMap.get("QTSADDRESSNAME") + "";
                    String phone = receiptMap.get("QTSADDRESSSJ") + "";
                    String code = receiptMap.get("QTSADDRESSPOSTCODE") + "";
                    String area = receiptMap.get("QTSAREA") + "";
                    String addr = receiptMap.get("QTSADDRESSDZ") + "";
                    String areaid = receiptMap.get("QTSAREAID") + "";
                    String defaultaddr = receiptMap.get("QTSADDRESSDEFAULT") + "";
                    receiptMessages.add(new ReceiptMessage(receiptid, name, phone, code, area, addr, areaid, defaultaddr));
                }

                // A new adapter and a new layout manager are installed on every successful reply,
                // so the list shows the newly built receiptMessages.
                initadapter();
                initrecycler();
            }

            else if (msg.what == 0) {
                // Code 0 shows the message found under ERRORMSG, and 504, 500 and 502 each show a
                // fixed message. Any other code shows nothing beyond the cleared list and the
                // stopped spinner.
                QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), Toast.LENGTH_LONG , 2000);
            }else if (msg.what == 504) {
                QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);
            }else if (msg.what == 500) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG, 2000);
            }
            else if (msg.what == 502) {
                QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2000);
            }
        }
    };
    private void initadapter(){
        receiptAdapter=new ReceiptAddrAdapter(this.getContext(),receiptMessages);
        receiptAdapter.setReceiptAddrClickListener(new ReceiptAddrAdapter.ReceiptAddrClickListener() {
            @Override
            public void addrOnClick(String receiptid, String name, String phone, String code, String area, String addr, String areaid) {
                Intent intent=new Intent();
                intent.putExtra("RECEIPTID",receiptid);
                intent.putExtra("NAME",name);
                intent.putExtra("PHONE",phone);
                intent.putExtra("CODE",code);
                intent.putExtra("AREA",area);
                intent.putExtra("ADDR",addr);
                intent.putExtra("AREAID",areaid);
                intent.setClass(ReceiptAddrFragment.this.getActivity(),ChangeReceiptActivity.class);
                startActivity(intent);
            }

            @Override
            public void setdefaultClick(ReceiptMessage receiptmessage) {
                // In pick mode, the address goes back with result code 99 under the same keys used
                // for editing, and the host activity closes; otherwise its id is sent to
                // SetDefaultReceiptJob.
                if ("selectAddress".equals(selectFlag)) {
                    Intent intent = new Intent();
                    intent.putExtra("RECEIPTID",receiptmessage.getReceiptid());
                    intent.putExtra("NAME",receiptmessage.getName());
                    intent.putExtra("PHONE",receiptmessage.getPhone());
                    intent.putExtra("CODE",receiptmessage.getCode());
                    intent.putExtra("AREA",receiptmessage.getArea());
                    intent.putExtra("ADDR",receiptmessage.getAddr());
                    intent.putExtra("AREAID",receiptmessage.getAreaid());
                    getActivity().setResult(99,intent);
                    getActivity().finish();
                } else {
                    defaultJob=new SetDefaultReceiptJob(getActivity(), receiptmessage.getReceiptid(), setdefaultHandler);
                    defaultJob.startJob();
                }
            }
        });
    }
    /**
     * Called after each successful load, so the adapter set here replaces whatever list was shown
     * before.
     */
    private void initrecycler(){

        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
        recycler.setAdapter(receiptAdapter);
    }
    private void initView(){
        // Clears the header's submit label and sets the title text.
        tvbtn_submit.setText("");
        tv_homeTitle.setText("我的收货地址");

        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent=new Intent();
                intent.setClass(getActivity(),AddReceiptActivity.class);
                startActivity(intent);
            }
        });

    }
    @Override
    public void onResume() {
        // Reloading on each resume means that addresses added or changed in the activities started
        // from here can appear on return.
        super.onResume();
        startReceiptJob();
    }
    private Handler setdefaultHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Reply codes follow receiptHandler's: 0 shows ERRORMSG, and 504, 500 and 502 show
            // fixed messages. The list is not reloaded here, so a new default appears only after
            // the next swipe refresh or resume.
            Bundle dataBundle = msg.getData();
            if(msg.what == 1){

            }
            else if (msg.what == 0) {
                QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), Toast.LENGTH_LONG , 2000);
            }else if (msg.what == 504) {
                QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);
            }else if (msg.what == 500) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG, 2000);
            }
            else if (msg.what == 502) {
                QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2000);
            }
        }
    };
}
