/*
 * Shows the shopping cart, tracks which lines are ticked and their running total, and sends
 * quantity changes, deletions and clearing to the server through job objects. goodsmessage holds
 * every fetched line and backs the adapter. goodsmessagebuy is the ticked subset, and total,
 * tv_total and tv_selectcount are kept in step with it by each click handler and each reply. Every
 * onResume fetches the list again, and the reply rebuilds both lists while keeping ticks by cart
 * id. Each job posts its result to its own Handler, which closes the job when the reply comes; the
 * checkout button hands the ticked lines and total to OnlinePayActivity.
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
import com.draritra.android.zbm.yzhh.activity.OnlinePayActivity;
import com.draritra.android.zbm.yzhh.adapter.ShelfCartAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHPopWindow;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.CleanCartJob;
import com.draritra.android.zbm.yzhh.job.DeleteCartJob;
import com.draritra.android.zbm.yzhh.job.GetCartListJob;
import com.draritra.android.zbm.yzhh.job.SaveCartJob;
import com.draritra.android.zbm.yzhh.refresh.OrderDetailsMessage;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShelfCartFragment extends QHFragment {
    private TextView homeTitle,tv_yunfei,tv_total,tv_selectcount,tv_order_edit,tv_order_delete;
    private RelativeLayout img_btn;
    private LinearLayout layout_confirm,layout_confirmrow ;
    private RecyclerView recycler;
    private ShelfCartAdapter shelfcartadapter;
    private boolean flag = false;
    /**
     * Sum of price times count over the ticked lines, kept as BigDecimal so cents add exactly; for
     * example, lines at 12.50 x 2 and 3.00 x 1, both ticked, give 28.00.
     */
    private BigDecimal total;
    private CheckBox ckb_all;
    /**
     * goodsmessage is the adapter's backing list, so it is only cleared and refilled and never
     * replaced; goodsmessagebuy holds the lines now ticked and is what checkout sends.
     */
    private List<OrderDetailsMessage> goodsmessagebuy,goodsmessage;
    /**
     * Scratch holder for the line being built while a list reply is parsed.
     */
    private OrderDetailsMessage orderdetailsmessage;
    private GetCartListJob getcartlistjob;
    private SaveCartJob savecartjob;
    private DeleteCartJob deletecartjob;
    /**
     * Number of delete jobs started whose reply has not yet been handled; raised in
     * startdeletecartjob and lowered in deletecarthandler.
     */
    private int deletesRunning = 0;
    private CleanCartJob cleancartjob;
    /**
     * PQTSPRODUCTID and pcount hold the product id and new quantity of the latest quantity change,
     * for savecarthandler to apply when the save reply arrives; a second change before that reply
     * overwrites them.
     */
    private String PQTSPRODUCTID;
    private int pcount;
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from checkout or another screen reloads the cart from
        // the server.
        startgetcartlistjob();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be looked up before initView, which sets their texts and listeners.
        View rootView=inflater.inflate(R.layout.fragment_shelf_cart, container, false);
        super.fitHeader(rootView);
        img_btn=(RelativeLayout) rootView.findViewById(R.id.backBtn);
        homeTitle=(TextView)rootView.findViewById(R.id.homeTitle);
        tv_order_edit=(TextView)rootView.findViewById(R.id.tv_order_edit);
        tv_order_delete=(TextView)rootView.findViewById(R.id.tv_order_delete);
        layout_confirm=(LinearLayout)rootView.findViewById(R.id.layout_confirm);
        layout_confirmrow=(LinearLayout)rootView.findViewById(R.id.layout_confirmrow);
        tv_total=(TextView)rootView.findViewById(R.id.tv_total);
        tv_yunfei=(TextView)rootView.findViewById(R.id.tv_yunfei);
        tv_selectcount=(TextView)rootView.findViewById(R.id.tv_selectcount);
        ckb_all=(CheckBox) rootView.findViewById(R.id.ckb_all);
        recycler=(RecyclerView)rootView.findViewById(R.id.recycler_shelf);
        // initView creates the two lists before initadapter hands goodsmessage to the adapter, and
        // initrecycler needs the adapter built, so this order is required.
        initView();
        initadapter();
        initrecycler();
        return rootView;
    }
    private void initView(){
        goodsmessage=new ArrayList<OrderDetailsMessage>();
        goodsmessagebuy=new ArrayList<OrderDetailsMessage>();
        total=new BigDecimal("0.00");
        homeTitle.setText("购物车");
        img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        layout_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checkout opens only when at least one line is ticked; the ArrayList is passed as
                // a Serializable extra along with the total as a string.
                if(goodsmessagebuy.size()>0) {
                    Intent intent = new Intent();
                    intent.putExtra("goodsmessagebuy", (Serializable) goodsmessagebuy);
                    intent.putExtra("buytype", "cart");
                    intent.putExtra("total", total.toString());
                    intent.setClass(getContext(), OnlinePayActivity.class);
                    startActivity(intent);
                }else{
                    QHToast.show(getActivity(),"请选择商品！",3,2000);
                }
            }
        });
        ckb_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CheckBox ck=(CheckBox) v;
                // Select-all rebuilds the total and the ticked list from scratch instead of
                // adjusting them, so they cannot drift; with the example lines, ticking gives
                // 28.00 and unticking gives 0.00.
                total=new BigDecimal("0.00");
                // Clearing first keeps a line from being added twice when it was already ticked.
                goodsmessagebuy.clear();
                for(int gi=0;gi<goodsmessage.size();gi++) {
                    OrderDetailsMessage goods = goodsmessage.get(gi);
                    goods.setIschecked(ck.isChecked());
                    // The int count goes through a string to build the BigDecimal multiplier.
                    BigDecimal count = new BigDecimal(goods.getQTNPRODUCTCOUNT() + "");
                    if (ck.isChecked()) {
                        goodsmessagebuy.add(goods);
                        total = total.add(goods.getQTNPRICE().multiply(count));
                        // Every line is ticked on this branch, so the counter shows the full line
                        // count; with an empty cart the loop never runs and only the 0.00 total is
                        // written.
                        tv_selectcount.setText(goodsmessage.size() + "");
                    } else {
                        goodsmessagebuy.remove(goods);
                        tv_selectcount.setText("0");
                    }
                }
                // Redraws the rows so each check box shows the new state.
                shelfcartadapter.notifyDataSetChanged();
                tv_total.setText(total.toString());
            }
        });
        tv_order_edit.setVisibility(View.VISIBLE);
        tv_order_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's label decides the mode: edit mode shows the delete button, hides
                // the checkout row, and marks every line as editable and not clickable for the
                // adapter to read when it redraws.
                if("编辑".equals(tv_order_edit.getText().toString())){
                    tv_order_edit.setText("完成");
                    tv_order_delete.setVisibility(View.VISIBLE);
                    layout_confirmrow.setVisibility(View.GONE);
                    for(int i=0;i<goodsmessage.size();i++){
                        goodsmessage.get(i).setEdit(true);
                        goodsmessage.get(i).setClickable(false);
                    }
                    shelfcartadapter.notifyDataSetChanged();
                }else if("完成".equals(tv_order_edit.getText().toString())){
                    tv_order_edit.setText("编辑");
                    tv_order_delete.setVisibility(View.GONE);
                    layout_confirmrow.setVisibility(View.VISIBLE);
                    for(int i=0;i<goodsmessage.size();i++){
                        goodsmessage.get(i).setEdit(false);
                        goodsmessage.get(i).setClickable(true);
                    }
                    shelfcartadapter.notifyDataSetChanged();
                }
            }
        });
        tv_order_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With select-all ticked the whole cart is cleared by one job; otherwise each
                // ticked line is removed locally and sent as its own delete job.
                if(!ckb_all.isChecked()) {
                    // delete the selected items one by one
                    while(goodsmessagebuy.size()>0) {
                        // The head is taken each pass because removing it shifts the rest down.
                        OrderDetailsMessage ordermessage = goodsmessagebuy.get(0);
                        if (ordermessage.isIschecked()) {
                            goodsmessage.remove(ordermessage);
                            goodsmessagebuy.remove(ordermessage);
                            BigDecimal count = new BigDecimal(ordermessage.getQTNPRODUCTCOUNT() + "");
                            // The total drops by each line's price times count, so the display
                            // stays in step after every removal.
                            total = total.subtract(ordermessage.getQTNPRICE().multiply(count));
                            tv_total.setText(total.toString());
                            tv_selectcount.setText(goodsmessagebuy.size() + "");
                            // Each deleted line starts its own job, and each raises
                            // deletesRunning.
                            startdeletecartjob(ordermessage.getQTSSHOPCARID());
                        }
                    }
                }else{
                    // The local lists are cleared only when the clean reply reports success.
                    startcleancartjob();
                }
            }
        });
    }
    public void initadapter(){
        shelfcartadapter=new ShelfCartAdapter(getActivity(),goodsmessage);
        shelfcartadapter.setshelfclick(new ShelfCartAdapter.ShelfClick() {
            @Override
            public void onclickshlef(View v, int position,String QTSPRODUCTID,int pcode) {
                // The product id and quantity are stored before the job starts because the save
                // reply carries no line of its own to apply.
                PQTSPRODUCTID=QTSPRODUCTID;
                pcount=pcode;
                startsavecartjob(QTSPRODUCTID,pcode+"");
            }

            @Override
            public void ondeleteclickshlef( final OrderDetailsMessage goodsmessage1) {
                // The line is removed only after the popup's confirm button is pressed.
                QHPopWindow.initPopuptWindow("确定删除？", getActivity(), new QHPopWindow.EnterOnclickListener() {
                    @Override
                    public void enteronclick() {
                        goodsmessage.remove(goodsmessage1);
                        // The total is lowered only when the line was ticked, since unticked lines
                        // never counted; deleting a ticked 12.50 x 2 line from 28.00 leaves 3.00.
                        if (goodsmessagebuy.remove(goodsmessage1)) {
                            BigDecimal count = new BigDecimal(goodsmessage1.getQTNPRODUCTCOUNT() + "");
                            total = total.subtract(goodsmessage1.getQTNPRICE().multiply(count));
                        }
                        tv_total.setText(total.toString());
                        tv_selectcount.setText(goodsmessagebuy.size() + "");
                        // The line has already left both lists before the delete job is sent.
                        startdeletecartjob(goodsmessage1.getQTSSHOPCARID());
                    }
                });
            }
        });
        shelfcartadapter.setshelfcheckclick(new ShelfCartAdapter.ShelfCheckClick() {
            @Override
            public void onclickcheckshlef(boolean goodsischecked, int position, OrderDetailsMessage goodsmessage1) {
                BigDecimal count=new BigDecimal(goodsmessage1.getQTNPRODUCTCOUNT()+"");
                if(!goodsischecked){
                    // Walking backwards lets removal by index go on without skipping entries, and
                    // drops every entry with the same cart id.
                    for(int j=goodsmessagebuy.size()-1;j>=0;j--) {
                        if(goodsmessagebuy.get(j).getQTSSHOPCARID().equals(goodsmessage1.getQTSSHOPCARID())) {
                            goodsmessagebuy.remove(j);
                        }
                    }
                    total=total.subtract(goodsmessage1.getQTNPRICE().multiply(count));
                }else {
                    goodsmessagebuy.add(goodsmessage1);
                    total=total.add(goodsmessage1.getQTNPRICE().multiply(count));
                }
                // The select-all box follows whether the ticked list is as long as the full list,
                // for example three of three ticked checks it and two of three clears it.
                if(goodsmessagebuy.size()==goodsmessage.size()){
                    ckb_all.setChecked(true);
                }else{
                    ckb_all.setChecked(false);
                }
                tv_total.setText(total.toString());
                tv_selectcount.setText(goodsmessagebuy.size()+"");
            }
        });
    }
    public void initrecycler(){
        // Item changes do not alter the RecyclerView's own size, so it can skip relayout for them.
        recycler.setHasFixedSize(true);
        recycler.setAdapter(shelfcartadapter);
        recycler.setLayoutManager(new
                LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,
                false));
    }
    private Handler getcartlisthandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            resetgetcartlistjob();
            // The list is emptied for every reply, including error replies, before the result code
            // is checked, and the adapter is told at once.
            goodsmessage.clear();
            shelfcartadapter.notifyDataSetChanged();
            Bundle datas = msg.getData();
            if (msg.what == 1) {
                // The reply's DATA string is parsed as JSON, and each map in its DATALIST becomes
                // one cart line.
                Map data = StringUtil.jsonToMapService(datas.getString("DATA"));
                List<Map> datalist = (List<Map>) data.get("DATALIST");
                // The new selection and total go into fresh locals so the old goodsmessagebuy
                // stays readable while every fetched line is matched against it.
                List<OrderDetailsMessage> selected = new ArrayList<OrderDetailsMessage>();
                BigDecimal selectedtotal = new BigDecimal("0.00");
                for (int i = 0; i < datalist.size(); i++) {
                    Map map = datalist.get(i);
                    orderdetailsmessage = new OrderDetailsMessage(map);
                    // keep the selection of items that were already chosen
                    for(int j=0;j<goodsmessagebuy.size();j++) {
                        if (goodsmessagebuy.get(j).getQTSSHOPCARID().equals(orderdetailsmessage.getQTSSHOPCARID())) {
                            orderdetailsmessage.setIschecked(true);
                            selected.add(orderdetailsmessage);
                            BigDecimal count = new BigDecimal(orderdetailsmessage.getQTNPRODUCTCOUNT() + "");
                            selectedtotal = selectedtotal.add(orderdetailsmessage.getQTNPRICE().multiply(count));
                            // Stops at the first match, so a line is ticked and counted once even
                            // if the old selection held its cart id twice.
                            break;
                        }
                    }
                    goodsmessage.add(orderdetailsmessage);
                }
                // The selection is rebuilt from the fetched items whose cart id was already
                // selected, and the total and counter are recomputed from their current data.
                goodsmessagebuy.clear();
                goodsmessagebuy.addAll(selected);
                // The total comes from current server data; if a ticked 12.50 line now has count 3
                // instead of 2, it adds 37.50 rather than 25.00.
                total=selectedtotal;
                tv_total.setText(total.toString());
                tv_selectcount.setText(goodsmessagebuy.size() + "");
                shelfcartadapter.notifyDataSetChanged();
            } else if (msg.what == 0) {
                QHToast.show(getActivity(), datas.getString("ERRORMSG"), 1, 2000);
            } else if (msg.what == 504) {
                QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
            } else if (msg.what == 500) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
            } else if (msg.what == 502) {
                QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
            }
        }
    };
    private Handler savecarthandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            resetsavecartjob();
            Bundle datas = msg.getData();
            if (msg.what == 1) {
                // Lines are matched by product id, not cart id, and the break stops after the
                // first match.
                for (int i = 0; i < goodsmessage.size(); i++) {
                    OrderDetailsMessage goods = goodsmessage.get(i);
                    if (PQTSPRODUCTID.equals(goods.getQTSPRODUCTID())) {
                        // Only a ticked line changes the total, because unticked lines are not
                        // part of it.
                        if (goods.isIschecked()) {
                            Log.i("ShelfCartDebug",pcount+"-"+goods.getQTNPRODUCTCOUNT());
                            // adjust the total by the change in quantity
                            int decount=pcount-goods.getQTNPRODUCTCOUNT();
                            // The change must be taken before the line's count is overwritten
                            // below, or it would always be zero; with price 12.50, going from 2 to
                            // 3 adds 12.50 and from 3 to 1 subtracts 25.00.
                            BigDecimal count = new BigDecimal(decount+"");
                            total=total.add(goods.getQTNPRICE().multiply(count));
                            tv_total.setText(total.toString());
                            // Ticked entries with the same product id get the new count and point
                            // total too, so checkout sends the new quantity.
                            for(int j=0;j<goodsmessagebuy.size();j++){
                                if (PQTSPRODUCTID.equals(goodsmessagebuy.get(j).getQTSPRODUCTID())) {
                                    goodsmessagebuy.get(j).setQTNPRODUCTCOUNT(pcount);
                                    // The point total is the per-item point value, parsed with 0
                                    // as the fallback, times the new count; a value of 5 with
                                    // count 3 gives 15.
                                    goodsmessagebuy.get(j).setQTNTOTALPOINT((StringUtil.parseInt(goods.getQTNUSEPOINT(), 0)*pcount)+"");
                                    goodsmessagebuy.get(j).setMap();
                                }
                            }
                        }
                        // The line itself is updated whether or not it is ticked.
                        goods.setQTNPRODUCTCOUNT(pcount);
                        goods.setQTNTOTALPOINT((StringUtil.parseInt(goods.getQTNUSEPOINT(), 0)*pcount)+"");
                        goods.setMap();
                        break;
                    }
                }
            } else if (msg.what == 0) {
                QHToast.show(getActivity(), datas.getString("ERRORMSG"), 1, 2000);
            } else if (msg.what == 504) {
                QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
            } else if (msg.what == 500) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
            } else if (msg.what == 502) {
                QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
            }
        }
    };
    private Handler deletecarthandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Deleting several ticked lines runs one job each; only the last reply closes the job,
            // so an earlier reply does not cut a delete still on its way.
            if (--deletesRunning == 0) {
                resetdeletecartjob();
            }
            Bundle datas = msg.getData();
            if (msg.what == 1) {
                // The lines were already removed locally before the job, so success only unticks
                // select-all and redraws.
                ckb_all.setChecked(false);
                shelfcartadapter.notifyDataSetChanged();
            } else if (msg.what == 0) {
                QHToast.show(getActivity(), datas.getString("ERRORMSG"), 1, 2000);
            } else if (msg.what == 504) {
                QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
            } else if (msg.what == 500) {
                QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
            } else if (msg.what == 502) {
                QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
            }
        }
    };
    private Handler cleancarthandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            resetcleancartjob();
            Bundle datas = msg.getData();
            if (msg.what == 1) {
                // On success the whole cart is emptied locally and the total and counter reset; on
                // failure both lists are left as they were.
                goodsmessagebuy.clear();
                goodsmessage.clear();
                ckb_all.setChecked(false);
                shelfcartadapter.notifyDataSetChanged();
                total=new BigDecimal("0.00");
                tv_total.setText(total.toString());
                tv_selectcount.setText("0");
            } else if (msg.what == 0) {
                QHToast.show(getActivity(), datas.getString("ERRORMSG"), 1, 2000);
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
     * Each call replaces the stored job with a new one. Only the latest job is closed by
     * resetgetcartlistjob.
     */
    private void startgetcartlistjob() {
        getcartlistjob = new GetCartListJob(getActivity(), getcartlisthandler);
        getcartlistjob.startJob();
    }
    private void resetgetcartlistjob() {
        if (getcartlistjob != null) {
            getcartlistjob.closeJob();
            getcartlistjob = null;
        }
    }
    private void startsavecartjob(String QTSPRODUCTID,String QTNPRODUCTCOUNT) {
        // Each call replaces the stored job, so resetsavecartjob closes only the latest one.
        savecartjob = new SaveCartJob(getActivity(), QTSPRODUCTID,QTNPRODUCTCOUNT,savecarthandler);
        savecartjob.startJob();
    }
    private void resetsavecartjob() {
        if (savecartjob != null) {
            savecartjob.closeJob();
            savecartjob = null;
        }
    }
    private void startdeletecartjob(String cartid) {
        // Only the newest delete job is kept in deletecartjob, so resetdeletecartjob closes that
        // one alone.
        deletecartjob = new DeleteCartJob(getActivity(), deletecarthandler,cartid);
        // The counter is raised before the job starts, so it already covers this job when its
        // reply is handled.
        deletesRunning++;
        deletecartjob.startJob();
    }
    private void resetdeletecartjob() {
        if (deletecartjob != null) {
            deletecartjob.closeJob();
            deletecartjob = null;
        }
    }
    private void startcleancartjob() {
        cleancartjob = new CleanCartJob(getActivity(), cleancarthandler);
        cleancartjob.startJob();
    }
    private void resetcleancartjob() {
        if (cleancartjob != null) {
            cleancartjob.closeJob();
            cleancartjob = null;
        }
    }
}
