/*
 * Shows one order's details to a farm user and lets them confirm it against a delivery address.
 * onCreateView reads the order and question ids from the host activity's intent, starts
 * GetOrderDetailsJob and sets up the goods list. Each background job reports back through its own
 * Handler, keyed on msg.what: 1 carries DATA, 0 carries ERRORMSG, and 504, 500 and 502 get fixed
 * toasts. For an order whose status is below 2, the details reply also wires the confirm taps and
 * starts paging through saved addresses for a default one, which the address picker can replace
 * through onActivityResult. A confirm tap starts the solve and confirm jobs together and keeps the
 * next screen's intent in afterConfirm, which confirmorderHandler opens on success and clears
 * after every reply.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.DrHomePagerActivity;
import com.draritra.android.zbm.yzhh.activity.OrderDetailsActivity;
import com.draritra.android.zbm.yzhh.activity.PayActivity;
import com.draritra.android.zbm.yzhh.activity.ReceiptAddrActivity;
import com.draritra.android.zbm.yzhh.adapter.OrderDetailsAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.job.ConfirmOrderJob;
import com.draritra.android.zbm.yzhh.job.GetOrderDetailsJob;
import com.draritra.android.zbm.yzhh.job.GetReceiptAddrListJob;
import com.draritra.android.zbm.yzhh.job.ImageDownLoadJob;
import com.draritra.android.zbm.yzhh.job.SetProblemSloveJob;
import com.draritra.android.zbm.yzhh.refresh.OrderDetailsMessage;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.PixelUtils;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The four Handler fields are built without a Looper, so they bind to the thread that constructs
 * the fragment, and their handleMessage calls run there one at a time.
 */
public class GoodsDetailsFragment extends QHFragment {

    private TextView tv_homeTitle, tv_order_vetname, tv_order_vetphone, tv_order_dealername, tv_order_ctcount, tv_order_total, tv_jxs, tv_pay;
    private TextView tv_confirm_order, tv_prices, tv_farm_name, tv_farm_phone, tv_farm_address, tv_vet_title;
    private RecyclerView recycler;
    private LinearLayout ll_order_farm, ll_order_vet, layout_selectadd, layout_farm;
    private RelativeLayout imgbtn_back, relay_order_confirm;
    private Button btn_order_confirm, btn_order_pay;
    private ImageView img_vet_head;
    /**
     * QTSORDERID and QTSFARMQUESTIONID come from the launching intent and QTSVETID from the
     * details reply. QTSADDRESSID comes from either the default-address search or the address
     * picker, whichever sets it last.
     */
    private String QTSORDERID, QTSFARMQUESTIONID, QTSADDRESSID, QTSVETID;
    private List<OrderDetailsMessage> orderditailsmessage;
    private OrderDetailsAdapter orderdetailsadapter;

    private ConfirmOrderJob confirmorderjob;
    private GetOrderDetailsJob getorderdetailsjob;
    private GetReceiptAddrListJob getreceiptaddrlistjob;

    /**
     * Request body for SetProblemSloveJob, built once in initIntentExtra. Its QTSCHATID is
     * generated then, so every confirm attempt from this view sends the same id.
     */
    private Map dataMap;
    /**
     * Holds the screen to open after the order is confirmed. While it is non-null a confirm is in
     * flight and further taps are ignored until confirmorderHandler clears it.
     */
    private Intent afterConfirm;
    /**
     * These two fields drive the address search: PAGE is the 1-based page requested next and only
     * grows, and hasdefault stops the search once a default address is found.
     */
    private boolean hasdefault = false;
    private int PAGE = 1;

    /**
     * Handles the GetOrderDetailsJob reply. The list is cleared first so that a repeated reply
     * replaces the rows rather than appending to them.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            resetOrderJob();
            orderditailsmessage.clear();
            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {

                // DATA values are turned into text with + "", so a missing key shows as the text
                // null rather than failing.
                Map DATA = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
                List glist = (List) DATA.get("QHTORDERDETAIL");

                QTSVETID = DATA.get("QTSVETID") + "";
                // A head id that is empty or the text null means no photo, so the bundled default
                // head is shown.
                String headid = StringUtil.notNullNoTrim(DATA.get("QTSVETHEAD"));
                if (headid.equals("null") || "".equals(headid)) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.head);
                    img_vet_head.setImageBitmap(bitmap);
                } else {
                    // A head image already cached under the project cache dir with non-zero length
                    // is decoded locally, sampled to a 35dp square and rounded. Otherwise
                    // ImageDownLoadJob fetches it with the saved TOKEN and is handed img_vet_head
                    // to fill.
                    final String headcontent = DAO.getProjectCacheImageDir() + File.separator + headid;
                    File headimagePath = new File(headcontent);
                    if (headimagePath.exists() && headimagePath.length() != 0) {

                        Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(headcontent, PixelUtils.dip2px(getContext(), 35), PixelUtils.dip2px(getContext(), 35));
                        bitimg = ImageTool.toRoundBitmap(bitimg);
                        img_vet_head.setImageBitmap(bitimg);
                    } else {
                        ImageDownLoadJob imgdownloadJob = new ImageDownLoadJob(getActivity(), headid, "VET", DAO.readSP(getActivity(), "TOKEN"), img_vet_head, true);
                        imgdownloadJob.startJob();
                    }
                }

                tv_order_vetname.setText(DATA.get("QTSVETNAME") + "");
                tv_order_vetphone.setText(DATA.get("QTSVETPHONE") + "");
                tv_order_dealername.setText(DATA.get("QTSDISTRIBUTORNAME") + "");
                // The goods count is the number of detail rows; for example, three entries in
                // QHTORDERDETAIL show 3.
                tv_order_ctcount.setText(glist.size() + "");
                tv_order_total.setText(DATA.get("QTNORDERTOTAL") + "");

                // A status that is empty or the text null only raises a toast. Neither the confirm
                // bar nor the farm address is set up, but the goods list below is still filled.
                if ("".equals(StringUtil.notNullNoTrim(DATA.get("QTNORDERSTATUS"))) || "null".equals(StringUtil.notNullNoTrim(DATA.get("QTNORDERSTATUS")))) {
                    Toast toast = Toast.makeText(getContext(), "订单状态错误！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // A status of 0 or 1 shows the confirm bar, wires the taps and starts the
                    // address search. A status of 2 or more shows the address stored with the
                    // order instead.
                    if (Integer.parseInt(StringUtil.notNullNoTrim(DATA.get("QTNORDERSTATUS"))) < 2) {
                        relay_order_confirm.setVisibility(View.VISIBLE);
                        // The tv_jxs path is offered only when QTNISOTHERPAY is exactly "1". It
                        // leads to OrderDetailsActivity with the farm contact texts, whereas
                        // tv_pay leads to PayActivity.
                        if ("1".equals(StringUtil.notNullNoTrim(DATA.get("QTNISOTHERPAY")))) {
                            tv_jxs.setVisibility(View.VISIBLE);
                            tv_jxs.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Both taps are refused while no address id is known, which
                                    // lasts until the search finds a default or the picker returns
                                    // an address.
                                    if ("".equals(StringUtil.notNullNoTrim(QTSADDRESSID))) {
                                        QHToast.show(getActivity(), "请先选择收货地址！", 3, 2000);
                                    } else if (afterConfirm == null) {
                                        // Both jobs read QTSADDRESSID and dataMap at the moment of
                                        // the click. The next screen opens once the order is
                                        // confirmed; until then another tap does nothing.
                                        startsetslovejob();
                                        startconfirmorderjob();
                                        // Farm name, phone and address are copied from what the
                                        // text views show at tap time, whether that came from the
                                        // default address or the picker.
                                        Intent intent = new Intent();
                                        intent.putExtra("QTSFARMQUESTIONID", QTSFARMQUESTIONID);
                                        intent.putExtra("QTSORDERID", QTSORDERID);
                                        intent.putExtra("FARMNAME", tv_farm_name.getText().toString());
                                        intent.putExtra("FARMPHONE", tv_farm_phone.getText().toString());
                                        intent.putExtra("FARMADDRESS", tv_farm_address.getText().toString());
                                        intent.setClass(getContext(), OrderDetailsActivity.class);
                                        afterConfirm = intent;
                                    }
                                }
                            });
                        }
                        tv_pay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if ("".equals(StringUtil.notNullNoTrim(QTSADDRESSID))) {
                                    QHToast.show(getActivity(), "请先选择收货地址！", 3, 2000);
                                } else if (afterConfirm == null) {
                                    startsetslovejob();
                                    startconfirmorderjob();
                                    Intent intent = new Intent();
                                    // getText passes the shown total as a CharSequence, exactly as
                                    // the details reply wrote it.
                                    intent.putExtra("QTSORDERTOTAL", tv_order_total.getText());
                                    intent.putExtra("QTSFARMQUESTIONID", QTSFARMQUESTIONID);
                                    intent.putExtra("QTSORDERID", QTSORDERID);
                                    intent.putExtra("ISREPORT", "true");
                                    intent.setClass(getContext(), PayActivity.class);
                                    afterConfirm = intent;
                                }
                            }
                        });
                        // Started only for orders below status 2. Its handler fills the farm
                        // address and QTSADDRESSID from the first default address it finds.
                        startgetaddrjob();
                    } else {
                        relay_order_confirm.setVisibility(View.GONE);
                        layout_selectadd.setVisibility(View.GONE);
                        // For orders at status 2 or above, the address comes from the order
                        // itself: province, city, area and street joined with no separators.
                        String alladdress = StringUtil.notNullNoTrim(DATA.get("QTSPROVINCENAME")) + StringUtil.notNullNoTrim(DATA.get("QTSCITYNAME")) + StringUtil.notNullNoTrim(DATA.get("QTSAREANAME")) + StringUtil.notNullNoTrim(DATA.get("QTSADDRESSDZ"));
                        tv_farm_name.setText(StringUtil.notNullNoTrim(DATA.get("QTSADDRESSNAME")));
                        tv_farm_phone.setText(StringUtil.notNullNoTrim(DATA.get("QTSADDRESSSJ")));
                        tv_farm_address.setText(alladdress);
                        layout_farm.setVisibility(View.VISIBLE);
                        // A disabled row performs no click, so the picker cannot be opened to
                        // replace the stored address.
                        ll_order_farm.setEnabled(false);
                    }
                }

                // Each detail row is tagged with the order's distributor id before it is wrapped.
                // The map taken from glist is changed in place.
                for (int i = 0; i < glist.size(); i++) {
                    Map map = new HashMap();
                    map = (Map) glist.get(i);
                    map.put("QTSDISTRIBUTORID", StringUtil.notNullNoTrim(DATA.get("QTSDISTRIBUTORID")));
                    orderditailsmessage.add(new OrderDetailsMessage(map));
                }
                // Uses orderdetailsadapter, which initrecycler creates in onCreateView.
                orderdetailsadapter.notifyDataSetChanged();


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
     * Reply of the problem-solve job that is sent alongside the confirm. Success needs no action
     * and failures only toast, so this reply never decides whether the next screen opens.
     */
    private Handler setsloveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            resetSloveJob();
            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {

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
     * Success opens the screen chosen by the tap and closes this one. A failure is shown and lets
     * the user tap again.
     */
    private Handler confirmorderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The job is reset before the activity check, so it is closed even when the host
            // activity is gone.
            resetConfirmOrderJob();
            // A reply that arrives after the host activity is gone is dropped without starting
            // afterConfirm.
            if (getActivity() == null) {
                return;
            }
            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {
                // afterConfirm was set by the tap that started this job. The host activity is
                // finished so that the user does not return to this screen.
                startActivity(afterConfirm);
                getActivity().finish();
            } else if (msg.what == 0) {
                QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
            } else if (msg.what == 504) {
                QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
            } else if (msg.what == 500) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
            } else if (msg.what == 502) {
                QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
            }
            // Cleared after every reply that passes the activity check, success included, so the
            // guard in the tap listeners opens again.
            afterConfirm = null;
        }
    };

    /**
     * Looks through saved addresses page by page for the one whose QTSADDRESSDEFAULT is "1".
     * Example: if the default is only on page 3, pages 1, 2 and 3 are requested and the search
     * stops there. With no default anywhere, the search runs until a page comes back empty.
     */
    private Handler getaddrhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            resetgetaddrjob();
            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {
                Map DATA = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
                List onshelfLIST = (List) DATA.get("DATALIST");
                if (onshelfLIST.size() > 0) {
                    for (int i = 0; i < onshelfLIST.size(); i++) {
                        Map address = (Map) onshelfLIST.get(i);
                        if ("1".equals(StringUtil.notNullNoTrim(address.get("QTSADDRESSDEFAULT")))) {
                            // Values are read with toString, so a default address entry needs all
                            // five keys present.
                            QTSADDRESSID = address.get("QTSADDRESSID").toString();
                            String name = address.get("QTSADDRESSNAME").toString();
                            String phone = address.get("QTSADDRESSSJ").toString();
                            String area = address.get("QTSAREA").toString();
                            String addr = address.get("QTSADDRESSDZ").toString();

                            tv_farm_name.setText(name);
                            tv_farm_phone.setText(phone);
                            tv_farm_address.setText(area + addr);
                            hasdefault = true;
                            break;
                        }
                    }
                    // No default address on this page yet, look at the next one
                    if (!hasdefault) {
                        PAGE++;
                        startgetaddrjob();
                    }
                } else {
                    // An empty page, whether it is the first page or one reached by paging, shows
                    // the select-address prompt in place of the farm block.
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
     * Views are bound first because initView and the handlers use them. The adapter is created
     * after the details job starts, and messageHandler needs it when the reply is handled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params set on the XML root are not applied.
        View rootView = inflater.inflate(R.layout.fragment_goods_details, null);
        super.fitHeader(rootView);
        tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
        imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
        relay_order_confirm = (RelativeLayout) rootView.findViewById(R.id.relay_order_confirm);
        recycler = (RecyclerView) rootView.findViewById(R.id.recycler_order);
        tv_order_vetname = (TextView) rootView.findViewById(R.id.tv_order_vetname);
        tv_order_vetphone = (TextView) rootView.findViewById(R.id.tv_order_vetphone);
        tv_order_dealername = (TextView) rootView.findViewById(R.id.tv_order_dealername);
        tv_order_ctcount = (TextView) rootView.findViewById(R.id.tv_order_ctcount);
        tv_order_total = (TextView) rootView.findViewById(R.id.tv_order_total);
        tv_jxs = (TextView) rootView.findViewById(R.id.tv_jxs);
        tv_pay = (TextView) rootView.findViewById(R.id.tv_pay);
        ll_order_vet = (LinearLayout) rootView.findViewById(R.id.ll_order_vet);
        img_vet_head = (ImageView) rootView.findViewById(R.id.img_vet_head);
        tv_vet_title = (TextView) rootView.findViewById(R.id.tv_vet_title);
        ll_order_farm = (LinearLayout) rootView.findViewById(R.id.ll_order_farm);
        layout_selectadd = (LinearLayout) rootView.findViewById(R.id.layout_selectadd);
        layout_farm = (LinearLayout) rootView.findViewById(R.id.layout_farm);
        tv_confirm_order = (TextView) rootView.findViewById(R.id.tv_confirm_order);
        tv_prices = (TextView) rootView.findViewById(R.id.tv_prices);
        tv_farm_name = (TextView) rootView.findViewById(R.id.tv_farm_name);
        tv_farm_phone = (TextView) rootView.findViewById(R.id.tv_farm_phone);
        tv_farm_address = (TextView) rootView.findViewById(R.id.tv_farm_address);
        btn_order_confirm = (Button) rootView.findViewById(R.id.btn_order_confirm);
        btn_order_pay = (Button) rootView.findViewById(R.id.btn_order_pay);
        // The adapter is given this same list instance, so rows that messageHandler adds appear on
        // notifyDataSetChanged.
        orderditailsmessage = new ArrayList<OrderDetailsMessage>();

        initView();
        initIntentExtra();
        startgetorderdetailsjob();
        initrecycler();
        return rootView;
    }

    /**
     * Wires the back button, the address row and the vet row. The confirm taps are wired later, in
     * messageHandler, because they depend on the order status.
     */
    public void initView() {
        tv_homeTitle.setText("商品详单");
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        ll_order_farm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("selectFlag", "selectAddress");
                intent.setClass(getContext(), ReceiptAddrActivity.class);
                // Request code 98 pairs with result code 99 in onActivityResult.
                startActivityForResult(intent, 98);
            }
        });

        ll_order_vet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // QTSVETID is null until the details reply arrives, and it is the text null if the
                // reply lacked that key.
                intent.putExtra("drid", QTSVETID);
                intent.setClass(getActivity(), DrHomePagerActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Handles only request 98 with result 99 and a data intent. The chosen address replaces any
     * default found by the search and becomes the id sent by the next confirm.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 98 && resultCode == 99) {
            if (data != null) {
                QTSADDRESSID = data.getStringExtra("RECEIPTID");
                String name = data.getStringExtra("NAME");
                String phone = data.getStringExtra("PHONE");
                String area = data.getStringExtra("AREA");
                String addr = data.getStringExtra("ADDR");

                tv_farm_name.setText(name);
                tv_farm_phone.setText(phone);
                tv_farm_address.setText(area + addr);
                layout_selectadd.setVisibility(View.GONE);
                layout_farm.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the order and question ids from the host activity's intent and builds dataMap once per
     * view, together with the chat recipient taken from the same intent.
     */
    private void initIntentExtra() {
        Intent intent = getActivity().getIntent();
        QTSORDERID = intent.getStringExtra("QTSORDERID");
        QTSFARMQUESTIONID = intent.getStringExtra("QTSFARMQUESTIONID");
        dataMap = new HashMap();
        dataMap.put("QTSCHATID", StringUtil.getGUID32());
        dataMap.put("ROLE", "FARM");
        dataMap.put("QTSFARMQUESTIONID", QTSFARMQUESTIONID);
        dataMap.put("QTSCHATTO", intent.getStringExtra("QTSCHATTO"));
        dataMap.put("QTNCHATTYPE", "10");
    }

    /**
     * setHasFixedSize tells RecyclerView that changes to its items do not change its own size.
     */
    private void initrecycler() {
        orderdetailsadapter = new OrderDetailsAdapter(getActivity(), orderditailsmessage);
        recycler.setHasFixedSize(true);
        recycler.setAdapter(orderdetailsadapter);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Closes the details job and drops queued messageHandler messages, so no reply fills views
     * that are being destroyed.
     */
    @Override
    public void onDestroyView() {
        resetOrderJob();
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    public void startgetorderdetailsjob() {
        getorderdetailsjob = new GetOrderDetailsJob(getActivity(), messageHandler, QTSORDERID);
        getorderdetailsjob.startJob();
    }

    /**
     * Each start method creates a new job and overwrites its field. The matching reset closes the
     * job and sets the field to null, so a second reset does nothing.
     */
    private void resetOrderJob() {
        if (getorderdetailsjob != null) {
            getorderdetailsjob.closeJob();
            getorderdetailsjob = null;
        }
    }

    /**
     * Passes dataMap as it was built in initIntentExtra; it is not rebuilt for each tap.
     */
    public void startsetslovejob() {
        setproblemslovejob = new SetProblemSloveJob(getActivity(), setsloveHandler, dataMap);
        setproblemslovejob.startJob();
    }

    private SetProblemSloveJob setproblemslovejob;

    private void resetSloveJob() {
        if (setproblemslovejob != null) {
            setproblemslovejob.closeJob();
            setproblemslovejob = null;
        }
    }

    /**
     * QTSORDERID and QTSADDRESSID are passed as they are at call time, so a later address change
     * takes effect only with a new tap.
     */
    public void startconfirmorderjob() {
        confirmorderjob = new ConfirmOrderJob(getActivity(), confirmorderHandler, QTSORDERID, QTSADDRESSID);
        confirmorderjob.startJob();
    }

    private void resetConfirmOrderJob() {
        if (confirmorderjob != null) {
            confirmorderjob.closeJob();
            confirmorderjob = null;
        }
    }

    /**
     * The first argument is an empty string, and PAGE is sent as text; for example, page 2 is sent
     * as "2".
     */
    private void startgetaddrjob() {
        getreceiptaddrlistjob = new GetReceiptAddrListJob(getActivity(), "", PAGE + "", getaddrhandler);
        getreceiptaddrlistjob.startJob();
    }

    private void resetgetaddrjob() {
        if (getreceiptaddrlistjob != null) {
            getreceiptaddrlistjob.closeJob();
            getreceiptaddrlistjob = null;
        }
    }


}
