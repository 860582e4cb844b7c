/*
 * Builds the order-confirmation screen from the goods list in the host activity's intent, shows
 * the buyer's default or chosen delivery address with the totals, then submits and pays the order.
 * Background jobs report back through Handler fields; each handler first releases its job, then
 * branches on msg.what: 1 carries a DATA JSON string, 0 carries ERRORMSG, and 504, 500 and 502
 * each show a fixed toast. The address lookup starts at once. When the goods carry points, a rate
 * lookup runs, then a point-balance lookup, and only that last reply wires the confirm button. A
 * successful create records the order id app-wide, removes cart rows for cart purchases and starts
 * payment.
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
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.OrderManageActivity;
import com.draritra.android.zbm.yzhh.activity.ReceiptAddrActivity;
import com.draritra.android.zbm.yzhh.adapter.OrderDetailsAdapter;
import com.draritra.android.zbm.yzhh.base.QHApp;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.CreateOrderJob;
import com.draritra.android.zbm.yzhh.job.DeleteCartJob;
import com.draritra.android.zbm.yzhh.job.GetInformationJob;
import com.draritra.android.zbm.yzhh.job.GetParamJob;
import com.draritra.android.zbm.yzhh.job.GetReceiptAddrListJob;
import com.draritra.android.zbm.yzhh.job.PayOrderJob;
import com.draritra.android.zbm.yzhh.refresh.LoadingProgress;
import com.draritra.android.zbm.yzhh.refresh.OrderDetailsMessage;
import com.draritra.android.zbm.yzhh.refresh.OrderMessage;
import com.draritra.android.zbm.yzhh.refresh.ReceiptMessage;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 确认订单页面，需要填写地址等信息
 */
public class OnlinePayFragment extends QHFragment {

    private TextView tv_homeTitle;

    private RelativeLayout imgbtn_back;
    private LinearLayout ll_order_farm, layout_selectadd,layout_farm;
    private RecyclerView recycler_shelf;
    private LoadingProgress loadingProgress;

    private OrderDetailsAdapter orderdetailsadapter;
    private GetReceiptAddrListJob getreceiptaddrlistjob;
    private CreateOrderJob createorderjob;
    private PayOrderJob payjob;
    private DeleteCartJob deletecartjob;
    /**
     * Counts delete-cart requests sent but not yet answered; raised in startdeletecartjob and
     * lowered in deletecarthandler.
     */
    private int deletecartpending;
    private GetInformationJob getinforjob;
    private GetParamJob getparamjob;

    private List<OrderDetailsMessage> goodsmessagebuy;//购买的商品信息
    private OrderMessage ordermessage;
    private ReceiptMessage receiptmessage;//收货地址信息

    /**
     * Money total of the purchase without the points value: the intent's "total" for cart buys,
     * otherwise the single item's QTNPRODUCTTOTAL.
     */
    private BigDecimal totalprice;
    private TextView tv_confirm_order,tv_prices, tv_farm_name, tv_farm_phone, tv_farm_address,tv_paypoints;
    private TextView tv_mypoints,tv_pointstoprice,tv_shelftotalprice,tv_pointsprice;

    private RelativeLayout relay_pointsprice;
    private LinearLayout layout_mypoints;
    /**
     * Page number sent to the address-list job; starts at 1 and is raised by getaddrhandler while
     * no default address has been found.
     */
    private int PAGE = 1;
    /**
     * Set once a default address is found, which stops further page requests.
     */
    private boolean hasdefault = false;
    /**
     * Becomes "1" only for cart purchases; initDataMap then adds ALL=1 to the request.
     */
    private String ALL = "";
    /**
     * Payment choice checkboxes, kept so that exactly one stays checked once either is clicked.
     */
    private CheckBox ckb, zfbckb;
    /**
     * totalpoints is the sum of QTNTOTALPOINT over the goods (0 for unparsable values);
     * pointstoprice is the rate returned by the parameter lookup.
     */
    private int totalpoints,pointstoprice;

    /**
     * Request map for order creation; rebuilt by setAddr each time an address is applied, and only
     * read by startcreateorderjob.
     */
    private Map OrderAllMap;
    private String buytype;
    /**
     * Order id taken from the OrderMessage built in initDataMap; stored app-wide after a
     * successful create.
     */
    private String postorderid;


    /**
     * Handles the order-creation reply; on success it hands over to cart cleanup and payment.
     */
    private Handler createorderhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            resetcreateorderjob();
            // On success the progress dialog stays up while payment starts; every other result
            // closes it here.
            if (msg.what != 1) {
                loadingProgress.dismiss();
            }
            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {
                String qtsorderid = StringUtil.notNullNoTrim(((Map) StringUtil.jsonToMapService(dataBundle.getString("DATA"))).get("QTSORDERID"));

                // Stores the locally built id, not the reply's QTSORDERID, so the duplicate check
                // in startcreateorderjob compares like with like on the next tap.
                QHApp.getQhApp().setQTSORDERID(postorderid);
                // One delete job per bought item, each adding to deletecartpending.
                if ("cart".equals(buytype)) {      //从购物车跳转过来
                    for (int i = 0; i < goodsmessagebuy.size(); i++) {
                        String cartid = goodsmessagebuy.get(i).getQTSSHOPCARID();
                        startdeletecartjob(cartid);
                    }
                }
                // Payment uses the id returned by the server, read from the DATA JSON above.
                startpayjob(qtsorderid);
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
     * Receives one reply per delete job; success needs no UI change.
     */
    private Handler deletecarthandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            deletecartpending--;
            // Only the last outstanding reply releases the job field. With three items, the
            // counter goes 3, 2, 1, 0, and the reset runs on the third reply.
            if (deletecartpending <= 0) {
                resetdeletecartjob();
            }
            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {
                //DO NOTHING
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
     * Walks the address list page by page until it finds the entry marked as default, then applies
     * it through setAddr.
     */
    private Handler getaddrhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            resetgetaddrjob();
            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {
                Map result = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
                List onshelfLIST = (List) result.get("DATALIST");
                // An empty page ends the search, whether it is the first page or one reached after
                // pages with no default.
                if (onshelfLIST.size() > 0) {
                    for (int i = 0; i < onshelfLIST.size(); i++) {
                        Map map = (Map) onshelfLIST.get(i);
                        //提取默认地址，没有默认的，再进行下一页的请求
                        String QTSADDRESSDEFAULT = StringUtil.notNullNoTrim(map.get("QTSADDRESSDEFAULT"));
                        // Only the literal "1" marks a default. The first such entry on a page
                        // wins, and the loop breaks there.
                        if ("1".equals(QTSADDRESSDEFAULT)) {
                            // Each of these keys must be present and non-null, since toString is
                            // called on the value directly.
                            String receiptid = map.get("QTSADDRESSID").toString();
                            String name = map.get("QTSADDRESSNAME").toString();
                            String phone = map.get("QTSADDRESSSJ").toString();
                            String code = map.get("QTSADDRESSPOSTCODE").toString();
                            String area = map.get("QTSAREA").toString();
                            String addr = map.get("QTSADDRESSDZ").toString();
                            String areaid = map.get("QTSAREAID").toString();
                            String defaultaddr = "";
                            setAddr(receiptid, name, phone, code, area, addr, areaid,defaultaddr);
                            hasdefault = true;
                            break;
                        }
                    }
                    // Example: page 1 holds three addresses, none default, so PAGE becomes 2 and
                    // the job restarts. If page 2 is empty, the select-address prompt below is
                    // shown instead.
                    if (!hasdefault) {
                        PAGE++;
                        startgetaddrjob();
                    }

                } else {
                    // No saved address: shows the prompt to pick one and hides the address card.
                    layout_selectadd.setVisibility(View.VISIBLE);
                    layout_farm.setVisibility(View.GONE);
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
     * Handles the user's point-balance reply, the last step of the points chain started in
     * initView.
     */
    private Handler getinforhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            resetgetinforjob();
            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {
                Map result = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
                // A missing or unparsable balance counts as 0 points.
                final int mypoints =StringUtil.parseInt(result.get("QTNBLCPOINTS"),0);
                tv_mypoints.setText(mypoints+"");

                // For point purchases the confirm button gets its listener only here. Until this
                // reply arrives, taps on it do nothing.
                tv_confirm_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An id that is empty, or the literal text "null" after notNullNoTrim,
                        // means no address has been applied yet.
                        if ("".equals(StringUtil.notNullNoTrim(receiptmessage.getReceiptid()))||"null".equals(StringUtil.notNullNoTrim(receiptmessage.getReceiptid()))) {
                            QHToast.show(getActivity(), "请选择收货地址", 3, 2000);
                        } else {
                            // Blocks submission when the balance is below the points the goods
                            // need. Example: balance 150 against totalpoints 200 shows the toast
                            // and sends nothing.
                            if (mypoints<totalpoints){
                                QHToast.show(getActivity(),"积分余额不足",3,2000);
                            }else {
                                startcreateorderjob(OrderAllMap);
                            }
                        }
                    }
                });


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
     * Handles the points-to-money rate, updates the totals with the points value, then chains to
     * the balance lookup.
     */
    private Handler getparamhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            resetgetparamjob();
            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {
                Map result = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
                // A missing or unparsable rate becomes 0, which makes the points value 0.00.
                pointstoprice =StringUtil.parseInt(result.get("QTNPARAMSETVALUE"),0);//积分换算价格
                // totalpoints * pointstoprice is multiplied as int before scaling by 0.01 as a
                // double. Example: 200 points at rate 5 gives 1000, then 10.0, and BigDecimal
                // keeps the double's exact binary value.
                BigDecimal pointstoBprice = new BigDecimal(totalpoints*pointstoprice*0.01);

                // The shown grand total is the money total plus the points value. Example: 58.00 +
                // 10.0 is formatted by get2Money.
                tv_shelftotalprice.setText(StringUtil.get2Money(totalprice.add(pointstoBprice)));
                tv_paypoints.setText(totalpoints+"");
                tv_pointstoprice.setText(StringUtil.get2Money(pointstoBprice));
                tv_pointsprice.setText(StringUtil.get2Money(pointstoBprice));

                layout_mypoints.setVisibility(View.VISIBLE);
                relay_pointsprice.setVisibility(View.VISIBLE);

                // The balance lookup starts only after the rate has arrived, so the confirm
                // listener is set after the totals are shown.
                startgetinforjob();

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
     * Binds the views and creates the dialog, then runs initView, initadapter and initrecycler in
     * that order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied from a
        // container.
        View rootView = inflater.inflate(R.layout.fragment_online_pay, null);
        tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
        imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
        ll_order_farm = (LinearLayout) rootView.findViewById(R.id.ll_order_farm);
        layout_selectadd = (LinearLayout)rootView.findViewById(R.id.layout_selectadd);
        layout_farm = (LinearLayout)rootView.findViewById(R.id.layout_farm);
        tv_confirm_order = (TextView) rootView.findViewById(R.id.tv_confirm_order);
        tv_prices = (TextView) rootView.findViewById(R.id.tv_prices);
        tv_farm_name = (TextView) rootView.findViewById(R.id.tv_farm_name);
        tv_farm_phone = (TextView) rootView.findViewById(R.id.tv_farm_phone);
        tv_farm_address = (TextView) rootView.findViewById(R.id.tv_farm_address);

        relay_pointsprice = (RelativeLayout)rootView.findViewById(R.id.relay_pointsprice);
        layout_mypoints = (LinearLayout)rootView.findViewById(R.id.layout_mypoints);
        tv_mypoints = (TextView)rootView.findViewById(R.id.tv_mypoints);
        tv_paypoints = (TextView) rootView.findViewById(R.id.tv_paypoints);
        tv_pointstoprice = (TextView)rootView.findViewById(R.id.tv_pointstoprice);
        tv_pointsprice = (TextView)rootView.findViewById(R.id.tv_pointsprice);
        tv_shelftotalprice = (TextView)rootView.findViewById(R.id.tv_shelftotalprice);

        // Modal progress dialog reused for order submission. Its text is replaced before each show
        // in startcreateorderjob.
        loadingProgress = new LoadingProgress(getContext());
        loadingProgress.setCanceledOnTouchOutside(false);
        loadingProgress.setContent("正在发起支付...");

        ckb = (CheckBox) rootView.findViewById(R.id.ckb);
        zfbckb = (CheckBox) rootView.findViewById(R.id.zfbckb);
        recycler_shelf = (RecyclerView) rootView.findViewById(R.id.recycler_shelf);
        super.fitHeader(rootView);
        // Empty placeholder, so the confirm-button address check has an object to read before any
        // address is applied.
        receiptmessage = new ReceiptMessage();
        // Must run before initadapter: initView fills goodsmessagebuy, which the adapter wraps.
        initView();
        initadapter();
        initrecycler();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("paydebug","哈哈哈哈哈哈哈哈哈");
        // The progress dialog shown while creating an order is not dismissed by
        // createorderhandler on success. It is closed here when the fragment resumes.
        loadingProgress.dismiss();
    }

    /**
     * 封装网络请求所需Map
     *
     * @return Map
     */
    private Map initDataMap() {
        // Needs at least one item, since get(0) supplies the order-level map. Called from setAddr,
        // so it runs once for each applied address.
        List orderdetaillist = new ArrayList();
        Map DataMap = new HashMap();
        // Order header built from the first item's details map, the money total, the constant 2
        // and the current address.
        ordermessage = new OrderMessage(goodsmessagebuy.get(0).getOrderdetailsMap(), totalprice,2,receiptmessage);
        postorderid = ordermessage.getQTSORDERID();
        int point =0;
        for (int i = 0; i < goodsmessagebuy.size(); i++) {
            OrderDetailsMessage orderdetails = goodsmessagebuy.get(i);
            // Order points are the sum of each item's QTNTOTALPOINT, counting unparsable values as
            // 0. Example: items with 120 and 80 give "200".
            point+=StringUtil.parseInt(orderdetails.getQTNTOTALPOINT(),0);

            // Tags every detail map with the header's order id. These maps belong to the item
            // objects, so the tag stays on them after this method returns.
            orderdetails.getOrderdetailsMap().put("QTSORDERID", ordermessage.getQTSORDERID());
            orderdetaillist.add(orderdetails.getOrderdetailsMap());
        }
        ordermessage.setQTNORDERPOINT(point+"");
        ordermessage.getMap();
        DataMap.put("QHTORDER", ordermessage.getOrderMap());
        DataMap.put("QHTORDERDETAIL", orderdetaillist);

        // Only cart purchases send the ALL flag. Single-item buys omit the key entirely.
        if (ALL.equals("1")) {
            DataMap.put("ALL", "1");
        }
        return DataMap;
    }

    /**
     * Starts the address search, wires the buttons, reads the purchase from the intent and chooses
     * between the points flow and direct submission.
     */
    private void initView() {

        // The reply reaches getaddrhandler, whose setAddr call reads goodsmessagebuy, which is
        // assigned further down in this method.
        startgetaddrjob();

        tv_homeTitle.setText("确认订单");
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });

        // The two checkboxes act as a radio pair: clicking one forces it on, even if the click
        // unchecked it, and turns the other off.
        ckb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ckb.isChecked()) {
                    ckb.setChecked(true);
                }
                zfbckb.setChecked(false);
            }
        });

        zfbckb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!zfbckb.isChecked()) {
                    zfbckb.setChecked(true);
                }
                ckb.setChecked(false);
            }
        });
        Intent buyintent = getActivity().getIntent();
        goodsmessagebuy = new ArrayList<>();
        // The list from the previous screen replaces the empty list created on the line above.
        goodsmessagebuy = (List<OrderDetailsMessage>) buyintent.getSerializableExtra("goodsmessagebuy");//前界面传来的购买数据
        buytype = buyintent.getStringExtra("buytype");
        if ("cart".equals(buytype)) {   //从购物车进入
            ALL = "1";
            // The cart screen passes the money total as a decimal string, and a non-numeric value
            // makes this constructor throw. Points are summed over every cart item.
            totalprice = new BigDecimal(buyintent.getStringExtra("total"));
            for (int i=0;i<goodsmessagebuy.size();i++){
                totalpoints+=StringUtil.parseInt(goodsmessagebuy.get(i).getQTNTOTALPOINT(),0);
            }

        } else {
            // A single-item buy uses only the first entry for both points and money.
            totalpoints = StringUtil.parseInt(goodsmessagebuy.get(0).getQTNTOTALPOINT(),0);
            totalprice = new BigDecimal(goodsmessagebuy.get(0).getQTNPRODUCTTOTAL());

        }

        tv_prices.setText(totalprice.toString());
        tv_shelftotalprice.setText(totalprice.toString());
        // With any points, submission waits for the rate and balance chain. With none, the points
        // rows are hidden and confirm submits after only the address check.
        if (totalpoints>0) {
            startgetpointpricejob();
        }else {
            layout_mypoints.setVisibility(View.GONE);
            relay_pointsprice.setVisibility(View.GONE);
            tv_confirm_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("".equals(StringUtil.notNullNoTrim(receiptmessage.getReceiptid()))||"null".equals(StringUtil.notNullNoTrim(receiptmessage.getReceiptid()))) {
                        QHToast.show(getActivity(), "请选择收货地址", 3, 2000);
                    } else {
                        startcreateorderjob(OrderAllMap);
                    }
                }
            });
        }


        // Opens the address list in selection mode. The pick comes back through onActivityResult
        // under request code 98.
        ll_order_farm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("selectFlag","selectAddress");
                intent.setClass(getContext(), ReceiptAddrActivity.class);
                startActivityForResult(intent,98);
            }
        });

    }

    /**
     * Applies an address only for request 98 with result 99 and non-null data; any other result
     * leaves the current address unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 98&& resultCode == 99) {
            if (data != null) {
                String receiptid = data.getStringExtra("RECEIPTID");
                String name = data.getStringExtra("NAME");
                String phone = data.getStringExtra("PHONE");
                String code = data.getStringExtra("CODE");
                String area = data.getStringExtra("AREA");
                String addr = data.getStringExtra("ADDR");
                String areaid = data.getStringExtra("AREAID");
                String defaultaddr = "";
                setAddr(receiptid, name, phone, code, area, addr, areaid,defaultaddr);
            }
        }
    }

    /**
     * 创建订单商品列表的adapter
     */
    public void initadapter() {
        // Marks every item as not clickable before it is shown, so the list on this screen is
        // display-only.
        for (int i = 0; i < goodsmessagebuy.size(); i++) {
            goodsmessagebuy.get(i).setClickable(false);
        }
        orderdetailsadapter = new OrderDetailsAdapter(getActivity(), goodsmessagebuy);
    }

    /**
     * 商品信息界面的RecyclerView初始化
     */
    public void initrecycler() {
        recycler_shelf.setAdapter(orderdetailsadapter);
        recycler_shelf.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * 支付
     */
    public void startpayjob(String QTSORDERID) {
        // The pay job gets no handler, so no payment result comes back to this fragment.
        payjob = new PayOrderJob(getActivity(), QTSORDERID);
        payjob.startJob();
    }

    /**
     * 订单提交
     *
     * @param DATA Map
     */
    private void startcreateorderjob(Map DATA) {
        // Compares the request's order id with the id saved by the last successful create.
        // Example: a second tap after success finds them equal, shows "already submitted" and
        // moves to the order list instead of creating again.
        String noworderid = StringUtil.notNullNoTrim(((Map) DATA.get("QHTORDER")).get("QTSORDERID"));
        String lastorderid = QHApp.getQhApp().getQTSORDERID();
        Log.i("paydebug","noworderid="+noworderid+"lastorderid="+lastorderid);
        if (noworderid.equals(lastorderid)){
            QHToast.show(getContext(),"此订单已提交",3,3500);
            Intent intent = new Intent();
            intent.setClass(getActivity(), OrderManageActivity.class);
            startActivity(intent);
            getActivity().finish();
        }else {
            // The dialog text is swapped from its initial payment wording before showing.
            loadingProgress.setContent("正在提交订单...");
            loadingProgress.show();
            createorderjob = new CreateOrderJob(getActivity(), createorderhandler, DATA);
            createorderjob.startJob();
        }
    }

    private void resetcreateorderjob() {
        if (createorderjob != null) {
            createorderjob.closeJob();
            createorderjob = null;
        }
    }

    /**
     * 删除购物车中单个商品
     *
     * @param QTSSHOPCARID
     */
    private void startdeletecartjob(String QTSSHOPCARID) {
        // Counted before starting, so the handler's decrement always matches a started job. The
        // field keeps only the most recently started job.
        deletecartpending++;
        deletecartjob = new DeleteCartJob(getActivity(), deletecarthandler, QTSSHOPCARID);
        deletecartjob.startJob();
    }

    private void resetdeletecartjob() {
        if (deletecartjob != null) {
            deletecartjob.closeJob();
            deletecartjob = null;
        }
    }

    /**
     * 获取配送地址
     */
    private void startgetaddrjob() {
        // Requests the page held in PAGE with an empty first argument; getaddrhandler raises PAGE
        // between calls.
        getreceiptaddrlistjob = new GetReceiptAddrListJob(getActivity(), "", PAGE + "", getaddrhandler);
        getreceiptaddrlistjob.startJob();
    }

    private void resetgetaddrjob() {
        if (getreceiptaddrlistjob != null) {
            getreceiptaddrlistjob.closeJob();
            getreceiptaddrlistjob = null;
        }
    }

    /**
     * Applies an address, from the default search or from the picker, and immediately rebuilds
     * OrderAllMap so the request carries it. The defaultaddr value is passed through unchanged.
     */
    public void setAddr(String receiptid, String name, String phone, String code, String area, String addr, String areaid,String defaultaddr) {
        receiptmessage = new ReceiptMessage(receiptid, name, phone, code, area, addr, areaid,defaultaddr);
        OrderAllMap = initDataMap();
        tv_farm_name.setText(name);
        tv_farm_phone.setText(phone);
        tv_farm_address.setText(area + addr);
        layout_selectadd.setVisibility(View.GONE);
        layout_farm.setVisibility(View.VISIBLE);
    }


    /**
     * 获取积分
     */
    private void startgetinforjob(){
        getinforjob = new GetInformationJob(getActivity(),getinforhandler);
        getinforjob.startJob();
    }

    private void resetgetinforjob(){
        if (getinforjob!=null){
            getinforjob.closeJob();
            getinforjob = null;
        }
    }

    /**
     * 获取积分与金额换算
     */
    private void startgetpointpricejob(){
        // Asks for the parameter under the fixed key shown; getparamhandler reads the rate from
        // QTNPARAMSETVALUE.
        getparamjob = new GetParamJob(getActivity(),getparamhandler,"xfjf");
        getparamjob.startJob();
    }

    private void resetgetparamjob(){
        if (getparamjob!=null){
            getparamjob.closeJob();
            getparamjob = null;
        }
    }
}
