/*
 * Shows the details of one order: onCreateView reads ORDERID from the host activity's intent,
 * binds every view and starts a GetOrderDetailsJob that reports back through getorderHandler. On a
 * success message the handler parses the DATA JSON into a map, fills the address, contact, status,
 * total, points, time and express views, then wraps each line item in an OrderDetailsMessage and
 * attaches an OrderDetailsAdapter to the RecyclerView. The getdetailsJob field is shared by
 * onCreateView, the handler and onDestroyView, and whichever runs first closes the job and clears
 * the field.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.adapter.OrderDetailsAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.GetOrderDetailsJob;
import com.draritra.android.zbm.yzhh.refresh.OrderDetailsMessage;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailsFragment extends QHFragment {

    private RelativeLayout imgbtn_back;
    private RecyclerView recyclerView;
    /**
     * Non-null only while a request is pending; the handler and onDestroyView both close it and
     * set it back to null.
     */
    private GetOrderDetailsJob getdetailsJob;
    /**
     * Created empty in onCreateView, filled by the success branch of the handler, then passed to
     * the adapter.
     */
    private List<OrderDetailsMessage> orderditailsmessage;
    private OrderDetailsAdapter adapter;
    private TextView tv_farmname;
    private TextView tv_farmphone;
    private TextView tv_farmreceipt;
    private TextView tv_paystate;
    private TextView tv_ctnum;
    private TextView tv_total;
    private TextView tv_orderid;
    private TextView tv_creattime;
    private TextView tv_paytime;
    private TextView tv_express;
    private TextView tv_state;
    private TextView tv_vet_name;
    private TextView tv_vet_phone;
    private TextView tv_dtb_name;
    private TextView tv_dtb_phone;
    /**
     * Status code parsed from QTNORDERSTATUS; setText maps 2 to 6 to labels, and 4 or more enables
     * the express line.
     */
    private int orderstate;
    private TextView tvbtn_submit;
    private TextView tv_homeTitle;
    private TextView tv_orderdetail_id;
    private TextView tv_vetname;
    private TextView tv_titlename;
    private TextView tv_title;
    private TextView tv_points;
    private LinearLayout ll_vet;
    private LinearLayout ll_dtb;
    private String orderid = "";
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the fragment. msg.what 1 carries DATA, 0 carries ERRORMSG, 504, 500 and 502 only
     * raise a toast, and any other code does nothing beyond closing the job.
     */
    private Handler getorderHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Every reply, success or failure, ends the job here, so onDestroyView later finds
            // null and does not close it a second time.
            if (getdetailsJob != null) {

                getdetailsJob.closeJob();
                getdetailsJob = null;
            }

            Bundle dataBundle = msg.getData();


            if (msg.what == 1) {

                Map infordata = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
                // Concatenating with "" turns a missing or null entry into the text "null", which
                // is why later checks compare against "null" rather than null.
                String addressname = "" + infordata.get("QTSADDRESSNAME");
                String addressphone = "" + infordata.get("QTSADDRESSSJ");
                String addressproarea = "" + infordata.get("QTSPROVINCENAME");
                String addresscityarea = "" + infordata.get("QTSCITYNAME");
                String addressvilarea = "" + infordata.get("QTSAREANAME");
                String addressaddr = "" + infordata.get("QTSADDRESSDZ");

                String vetname = "" + infordata.get("QTSVETNAME");
                String vetphone = "" + infordata.get("QTSVETPHONE");

                String dtbname = "" + infordata.get("QTSDISTRIBUTORNAME");
                String dtbphone = "" + infordata.get("QTSDISTRIBUTORPHONE");


                StringUtil.notNullNoTrim(infordata.get("QTSFACTORYNAME"));
                String factoryphone = "" + infordata.get("QTSFACTORYPHONE");

                String orderpoints = "" + infordata.get("QTNTOTALPOINT");
// 订单单号
                String expressno = "" + infordata.get("QTSORDEREXPRESSNO");

                String creattimeString = "" + infordata.get("QTDORDERTIME");
                String paytimeString = "" + infordata.get("QTDORDERPAYTIME");
                // Stays null when no pay time is sent; TextView.setText(null) then shows empty
                // text.
                String paytime = null;// 后台返回的null拼接""后为字符串"null"

                // The create time has no "null" check, so QTDORDERTIME must be a decimal
                // millisecond count for getTime to parse.
                String creattime = getTime(creattimeString);
                if (!paytimeString.equals("null"))
                    paytime = getTime(paytimeString);


                String expressname = "" + infordata.get("QTSORDEREXPRESS");
                String orderstatestr = "" + infordata.get("QTNORDERSTATUS");
                String total = "" + infordata.get("QTNORDERTOTAL");
                String orderno = "" + infordata.get("QTSORDERID");

                // Throws NumberFormatException unless the status is an integer string; a missing
                // status becomes "null" and fails here.
                orderstate = Integer.parseInt(orderstatestr);

                // Each element is one line item's map; its size is what tv_ctnum shows.
                List<Map> ctlist = (List) infordata.get("QHTORDERDETAIL");

                setText(orderstate);// 设置状态

                tv_farmname.setText(addressname);
                tv_farmphone.setText(addressphone);
                tv_farmreceipt.setText(addressproarea + addresscityarea + addressvilarea + addressaddr);
                // Without a vet name, the vet block is hidden and the distributor block shows a
                // fixed shop name with no phone; otherwise both blocks show the sent names and
                // phones.
                if ("".equals(StringUtil.notNullNoTrim(vetname)) || "null".equals(StringUtil.notNullNoTrim(vetname))) {

                    tv_titlename.setVisibility(View.GONE);
                    tv_dtb_name.setText("猪保姆商城");
                    tv_dtb_phone.setVisibility(View.GONE);
                    ll_dtb.setVisibility(View.VISIBLE);
                    ll_vet.setVisibility(View.GONE);
                } else {

                    tv_vet_name.setText(vetname);
                    tv_vet_phone.setText(vetphone);
                    ll_vet.setVisibility(View.VISIBLE);

                    tv_dtb_name.setText(dtbname);
                    tv_dtb_phone.setText(dtbphone);
                    ll_dtb.setVisibility(View.VISIBLE);
                }
                // Counts line items, not units; two items of three pieces each show "2".
                tv_ctnum.setText(ctlist.size() + "");
                tv_total.setText("￥" + StringUtil.get2Money(total));
                // Points are shown only when the value is not "0", empty or "null"; for "120" the
                // view reads "- 120积分". The view is never hidden here, so its layout default
                // applies otherwise.
                if (!("0".equals(orderpoints) || "".equals(orderpoints)
                        || "null".equals(orderpoints) )){
                    tv_points.setText(new StringBuilder("- ").append(orderpoints).append("积分"));
                    tv_points.setVisibility(View.VISIBLE);
                }


                if (!expressno.equals("null"))
                    tv_orderid.setText(expressno);//显示单号
                else
                    tv_orderid.setText("");

                tv_creattime.setText(creattime);
                tv_paytime.setText(paytime);
                // Only at status 4 or above is the express line filled; with status 3 it keeps its
                // layout text, and an empty or "null" express name falls back to a fixed delivery
                // message.
                if (orderstate >= 4) {
                    if (expressname.equals("null") || expressname.equals(""))
                        tv_express.setText("由商家送货");
                    else
                        tv_express.setText(expressname);
                }
                // Each item map taken from ctlist is changed in place, gaining the order-level
                // distributor id and order type before it is wrapped.
                for (int i = 0; i < ctlist.size(); i++) {

                    Map tempMap = new HashMap();
                    tempMap = ctlist.get(i);
                    tempMap.put("QTSDISTRIBUTORID", StringUtil.notNullNoTrim(infordata.get("QTSDISTRIBUTORID")));
                    tempMap.put("QTNPRODUCTDTB", ""+infordata.get("QTNORDERTYPE"));
                    orderditailsmessage.add(new OrderDetailsMessage(tempMap));

                }

                // The adapter is built only after the list is full, and initRecycler then attaches
                // it.
                adapter = new OrderDetailsAdapter(getActivity(), orderditailsmessage);
                initRecycler();

            } else if (msg.what == 0) {

                // Hands the server's ERRORMSG text to errorPick.
                errorPick(dataBundle
                        .getString("ERRORMSG"));

            } else if (msg.what == 504) {

                QHToast.show(getActivity(), "没有网络连接！",
                        1, 2000);

            } else if (msg.what == 500) {

                QHToast.show(getActivity(), "网络超时，请稍后重试！",
                        1, 2000);
            } else if (msg.what == 502) {

                QHToast.show(getActivity(), "请稍后重试！",
                        1, 2000);
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent means the layout's own root layout_* attributes are not
        // applied.
        View rootView = inflater.inflate(R.layout.fragment_order_details1, null);

        tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);

        tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);

        imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);

        tv_farmname = (TextView) rootView.findViewById(R.id.tv_farm_name);
        tv_farmphone = (TextView) rootView.findViewById(R.id.tv_farm_phone);
        tv_farmreceipt = (TextView) rootView.findViewById(R.id.tv_farm_address);

        tv_paystate = (TextView) rootView.findViewById(R.id.tv_orderdetail_state);
        tv_ctnum = (TextView) rootView.findViewById(R.id.tv_orderdetail_ctnum);
        tv_total = (TextView) rootView.findViewById(R.id.tv_orderdetail_total);
        tv_orderid = (TextView) rootView.findViewById(R.id.tv_orderdetail_orderid);
        tv_creattime = (TextView) rootView.findViewById(R.id.tv_orderdetail_creattime);
        tv_paytime = (TextView) rootView.findViewById(R.id.tv_orderdetail_paytime);
        tv_express = (TextView) rootView.findViewById(R.id.tv_orderdetail_express);

        tv_state=(TextView) rootView.findViewById(R.id.tv_state);
        tv_vet_name=(TextView) rootView.findViewById(R.id.tv_vet_name);
        tv_vet_phone=(TextView) rootView.findViewById(R.id.tv_vet_phone);

        tv_dtb_name=(TextView) rootView.findViewById(R.id.tv_dtb_name);
        tv_dtb_phone=(TextView) rootView.findViewById(R.id.tv_dtb_phone);
        tv_orderdetail_id = (TextView) rootView.findViewById(R.id.tv_orderdetail_id);
        tv_titlename=(TextView) rootView.findViewById(R.id.tv_titlename);
        tv_points=(TextView) rootView.findViewById(R.id.tv_points);


        ll_vet=(LinearLayout) rootView.findViewById(R.id.ll_vet);
        ll_dtb=(LinearLayout) rootView.findViewById(R.id.ll_dtb);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_order_details);

        orderditailsmessage = new ArrayList<OrderDetailsMessage>();

        // Read from the host activity's intent, so this fragment depends on that activity having
        // been started with an ORDERID extra.
        orderid = getActivity().getIntent().getStringExtra("ORDERID");

        // Drops the first 10 characters, so the id must be at least 10 long; a 14-character id
        // shows only its last 4.
        tv_orderdetail_id.setText("订单编号：" + orderid.substring(10));
        // Started only after every view is bound, because the handler writes to them when the
        // reply arrives.
        getdetailsJob = new GetOrderDetailsJob(getActivity(), getorderHandler, orderid);
        getdetailsJob.startJob();

        fitHeader(rootView);

        initView();

        return rootView;
    }


    @Override
    public void onDestroyView() {
        // Closes a still-pending request and clears queued messages, so no reply reaches views of
        // a layout that is being destroyed.
        if (getdetailsJob != null) {
            getdetailsJob.closeJob();
            getdetailsJob = null;
        }
        getorderHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void initView() {
        // Empties the header's submit slot, since this screen has no submit action.
        tvbtn_submit.setText("");
        tv_homeTitle.setText("订单详情");
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    private void initRecycler() {

        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

    }

    /**
     * Parses a decimal millisecond string and formats it in the device's default time zone; "0"
     * gives "1970-01-01 00:00" in UTC. A non-numeric string throws NumberFormatException.
     */
    public static String getTime(String time) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String timehelp = sdf.format(new Date(Long.valueOf(time)));

        return timehelp;
    }

    /**
     * Statuses outside 2 to 6 match no case and leave both labels at their layout text; states 5
     * and 6 share the same tv_state text.
     */
    public void setText(int state) {
        switch (state) {

            case 2:
                tv_paystate.setText("待付款");
                tv_state.setText("未付款");
                break;
            case 3:
                tv_paystate.setText("待发货");
                tv_state.setText("正在备货");
                break;
            case 4:
                tv_paystate.setText("待收货");
                tv_state.setText("商品已发货");
                break;
            case 5:
                tv_paystate.setText("待评价");
                tv_state.setText("您已收货");
                break;
            case 6:
                tv_paystate.setText("已完成");
                tv_state.setText("您已收货");
                break;

        }
    }
}
