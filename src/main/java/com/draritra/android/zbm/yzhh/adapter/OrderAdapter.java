/*
 * Displays a list of order records as cards in a RecyclerView, with one trailing footer row that
 * shows the load-more state. Each order is a Map of QT* keys passed in by the caller; getItemCount
 * and getItemViewType reserve the last position for the footer, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills the seller header, one inflated product row per
 * order line, and a status-dependent action bar. Pay and confirm-receipt clicks are handed to
 * listeners that the caller registers through the setters, while card and seller taps open other
 * screens directly. The footer text reflects noMore at the time the footer is bound.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.DrHomePagerActivity;
import com.draritra.android.zbm.yzhh.activity.OrderDetails1Activity;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.job.GetProductImageJob;
import com.draritra.android.zbm.yzhh.job.ImageDownLoadJob;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read only when the footer row is bound, so a change shows the next time the footer is
     * rebound.
     */
    private boolean noMore = false;//没有更多数据
    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView
    private Activity activity;
    /**
     * Stored by reference, not copied, so the caller's later additions to this list are what the
     * adapter displays.
     */
    private List<Map> maplist;
    private String paystate;

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    public OrderAdapter(Activity activity, String is_payed, List<Map> maps) {
        this.paystate = is_payed;
        this.activity = activity;
        this.maplist = maps;
    }

    public OrderAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing, not even the footer; otherwise one extra slot is added,
        // e.g. 3 orders give 4 positions, with position 3 as the footer.
        return maplist.size() == 0 ? 0 : maplist.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the loading footer
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    private ConfirmReceiptListener confirmreceiptListener;

    /**
     * Receives the full QTSORDERID of a card in status "4" when its confirm-receipt button is
     * tapped.
     */
    public interface ConfirmReceiptListener {
        void confirmClick(String orderID);
    }


    public void setConfirmListener(ConfirmReceiptListener confirmreceiptListener) {
        this.confirmreceiptListener = confirmreceiptListener;
    }

    private OnlinePayListener onlinepayListener;

    /**
     * Receives the full order id, the formatted total text and the QTSFARMQUESTIONID, all read
     * back from the card's text views.
     */
    public interface OnlinePayListener {
        void payClick(String orderID, String orderTotal, String farmID);
    }


    public void setPayListener(OnlinePayListener onlinepayListener) {
        this.onlinepayListener = onlinepayListener;
    }

    private CallPhoneListener callphoneListener;

    public interface CallPhoneListener {
        void callClick(String salseMan, String phoneNum);
    }


    public void setCallListener(CallPhoneListener callphoneListener) {
        this.callphoneListener = callphoneListener;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders other than OrderViewHoder can only be footers, because onCreateViewHolder makes
        // just these two kinds.
        if (holder instanceof OrderViewHoder) {
            final OrderViewHoder orderHolder = (OrderViewHoder) holder;
            final Map resultMap = maplist.get(position);
            // Each element of this list is a Map for one product line and becomes one inflated row
            // below.
            final List shelflist = (List) resultMap.get("QHTORDERDETAIL");
            // Kept final so the click listener below opens the details screen with the full,
            // untrimmed id.
            final String orderidstr = StringUtil.notNullNoTrim(resultMap.get("QTSORDERID"));
            orderHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("ORDERID", orderidstr);
                    intent.setClass(activity.getBaseContext(), OrderDetails1Activity.class);
                    activity.startActivity(intent);
                }
            });

            // The shown order number drops the first ten characters, e.g. "ABCDEFGHIJ0042" is
            // shown as "0042", while tv_orderid keeps the full id.
            String orderid = orderidstr.substring(10);
            orderHolder.tv_order_id.setText("订单编号：" + orderid);
            // Order type "2" hides the head image, phone, title and arrow, shows a fixed shop
            // name, and sets no seller click listener; type "1" fills the seller data below.
            if ("2".equals(StringUtil.notNullNoTrim(resultMap.get("QTNORDERTYPE")))) {
                orderHolder.tv_titlename.setVisibility(View.VISIBLE);
                orderHolder.img_head.setVisibility(View.GONE);
                orderHolder.tv_vetphone.setVisibility(View.GONE);
                orderHolder.tv_titlename.setVisibility(View.GONE);
                orderHolder.img_next.setVisibility(View.GONE);
                orderHolder.tv_vetname.setText("示例商店");
            } else if ("1".equals(StringUtil.notNullNoTrim(resultMap.get("QTNORDERTYPE")))) {
                orderHolder.tv_titlename.setVisibility(View.VISIBLE);
                orderHolder.tv_vetname.setText(StringUtil.notNullNoTrim(resultMap.get("QTSVETNAME")));
                orderHolder.tv_vetphone.setText(StringUtil.notNullNoTrim(resultMap.get("QTSVETPHONE")));
                String headid = StringUtil.notNullNoTrim(resultMap.get("QTSVETHEAD"));
                // Both an empty id and the literal text "null" fall back to the bundled default
                // head drawable.
                if (headid.equals("null") || "".equals(headid)) {
                    orderHolder.img_head.setImageResource(R.drawable.head);
                } else {
                    // The cached head file is named after the head id in the project cache
                    // directory; a missing or zero-length file means it has not been fetched yet.
                    String headcontent = DAO.getProjectCacheImageDir() + File.separator + headid;
                    File headimagePath = new File(headcontent);
                    if (headimagePath.exists() && headimagePath.length() != 0) {
                        // Decodes at the head view's layout size and crops to a circle, rather
                        // than loading the full-size bitmap.
                        Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(headcontent, orderHolder.img_head.getLayoutParams().width, orderHolder.img_head.getLayoutParams().height);
                        orderHolder.img_head.setImageBitmap(ImageTool.toRoundBitmap(bitimg));
                    } else {
                        // When not cached, the download job is given the id, the "FARM" category,
                        // the saved TOKEN and the target view.
                        new ImageDownLoadJob(activity, headid, "FARM", DAO.readSP(activity, "TOKEN"), orderHolder.img_head, true).startJob();
                    }
                }
                orderHolder.ll_farm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Concatenating with "" turns a missing QTSVETID into the text "null"
                        // rather than a null extra.
                        intent.putExtra("drid", resultMap.get("QTSVETID") + "");
                        intent.setClass(activity, DrHomePagerActivity.class);
                        activity.startActivity(intent);
                    }
                });
            }
            // Clears product rows from any earlier binding of this holder so they are not
            // duplicated.
            orderHolder.ll_addview.removeAllViews();
            // Counts product lines in the order, not the summed quantity.
            orderHolder.tv_ctcount.setText(shelflist.size() + "");
            orderHolder.tv_total.setText(StringUtil.get2Money(resultMap.get("QTNORDERTOTAL")));
            // tv_orderid and tv_proid hold the full order id and the farm question id so the pay
            // button can read them back from the card.
            orderHolder.tv_orderid.setText(StringUtil.notNullNoTrim(resultMap.get("QTSORDERID")));
            orderHolder.tv_proid.setText(StringUtil.notNullNoTrim(resultMap.get("QTSFARMQUESTIONID")));
            StringUtil.notNullNoTrim(resultMap.get("QTSORDERID"));
            for (int i = 0; i < shelflist.size(); i++) {
                Map commodity = (Map) shelflist.get(i);
                View view = LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.listitem_order_commodity, null);
                ImageView img_commodity = (ImageView) view.findViewById(R.id.img_commodity);
                TextView tv_commodity_name = (TextView) view.findViewById(R.id.tv_commodity_name);
                TextView tv_commodity_commenname = (TextView) view.findViewById(R.id.tv_commodity_commenname);
                TextView tv_commodity_spec = (TextView) view.findViewById(R.id.tv_commodity_spec);
                TextView tv_commodity_price = (TextView) view.findViewById(R.id.tv_commodity_price);
                TextView tv_commodity_count = (TextView) view.findViewById(R.id.tv_commodity_count);
                TextView tv_package = (TextView) view.findViewById(R.id.tv_package);
                String url = StringUtil.notNullNoTrim(commodity.get("QTSPRODUCTIMAGE"));
                String imageid = "";
                // Urls of 13 characters or fewer get no cache name and no image load, so the row
                // keeps its layout's image.
                if (!"".equals(StringUtil.notNullNoTrim(url)) && url.length() > 13 && url.lastIndexOf(".") >= url.indexOf("image/") + 6) {
                    // Keeps the text between "image/" and the last "." and removes "_" and "/", so
                    // ".../image/a_b/c.png" gives the cache name "abc". A url with no "." after
                    // "image/" gets no name.
                    imageid = url.substring((url.indexOf("image/") + 6), url.lastIndexOf(".")).replace("_", "").replace("/", "");
                }
                if (imageid.equals("null") || "".equals(imageid)) {

                } else {
                    // A cached product image is decoded at the row's image size; otherwise the
                    // url, cache name and view are handed to GetProductImageJob.
                    String imagecontent = DAO.getProjectCacheImageDir() + File.separator + imageid;
                    File productimage = new File(imagecontent);
                    if (productimage.exists() && productimage.length() != 0) {
                        Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(imagecontent, img_commodity.getLayoutParams().width, img_commodity.getLayoutParams().height);
                        img_commodity.setImageBitmap(bitimg);
                    } else {
                        new GetProductImageJob(activity.getBaseContext(), url, imageid, img_commodity).startJob();
                    }
                }
                // An empty pack value falls back to "/件"; any other value gets a leading slash.
                if ("".equals(StringUtil.notNullNoTrim(commodity.get("QTSPRODUCTPACK")))) {
                    tv_package.setText("/件");
                } else {
                    tv_package.setText("/" + StringUtil.notNullNoTrim(commodity.get("QTSPRODUCTPACK")));
                }
                tv_commodity_name.setText(StringUtil.notNullNoTrim(commodity.get("QTSPRODUCTNAME")));
                tv_commodity_commenname.setText(StringUtil.notNullNoTrim(commodity.get("QTSPRODUCTCNAME")));
                tv_commodity_spec.setText(StringUtil.notNullNoTrim(commodity.get("QTSPRODUCTSPEC")));
                String productpack = "";
                String productunit = StringUtil.notNullNoTrim(commodity.get("QTSPRODUCTUNIT"));
                // Unit codes "1", "2" and "3" become the bottle, box and bag suffixes; any other
                // unit text is appended as is, with no slash added.
                if ("1".equals(productunit)) {
                    productpack = "/瓶";
                } else if ("2".equals(productunit)) {
                    productpack = "/盒";
                } else if ("3".equals(productunit)) {
                    productpack = "/袋";
                } else {
                    productpack = productunit;
                }
                // The QTNPRICE price is shown when present, otherwise QTNOPRICE, each followed by
                // the unit suffix.
                if (!"".equals(StringUtil.notNullNoTrim(commodity.get("QTNPRICE")))) {
                    tv_commodity_price.setText(StringUtil.get2Money(commodity.get("QTNPRICE")) + productpack);
                } else {
                    tv_commodity_price.setText(StringUtil.get2Money(commodity.get("QTNOPRICE")) + productpack);
                }
                tv_commodity_count.setText(StringUtil.notNullNoTrim(commodity.get("QTNPRODUCTCOUNT")));
                orderHolder.ll_addview.addView(view);
            }
            // "2" (awaiting payment) shows the pay button, "4" (awaiting receipt) shows the
            // confirm button, and "3" and "5" hide the action bar; any other status leaves the
            // state text and action bar as the layout defines them.
            String orderstate = StringUtil.notNullNoTrim(resultMap.get("QTNORDERSTATUS"));
            switch (orderstate) {
                case "2":
                    orderHolder.relay_confirm.setVisibility(View.VISIBLE);
                    orderHolder.tv_state.setText("待付款");
                    orderHolder.btn_confirm.setVisibility(View.GONE);
                    orderHolder.btn_pay.setVisibility(View.VISIBLE);
                    orderHolder.btn_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // onlinepayListener must have been set through setPayListener before
                            // this button is tapped; the total passed is the already formatted
                            // money text.
                            onlinepayListener.payClick(orderHolder.tv_orderid.getText() + "", orderHolder.tv_total.getText() + "", orderHolder.tv_proid.getText() + "");
                        }
                    });
                    break;
                case "3":
                    orderHolder.tv_state.setText("待发货");
                    orderHolder.relay_confirm.setVisibility(View.GONE);
                    break;
                case "4":
                    orderHolder.relay_confirm.setVisibility(View.VISIBLE);
                    orderHolder.tv_state.setText("待收货");
                    orderHolder.btn_confirm.setVisibility(View.VISIBLE);
                    orderHolder.btn_pay.setVisibility(View.GONE);
                    orderHolder.btn_confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Takes the id straight from the order map, unlike the pay button,
                            // which reads it back from the card's view.
                            confirmreceiptListener.confirmClick(StringUtil.notNullNoTrim(resultMap.get("QTSORDERID")));
                        }
                    });
                    break;
                case "5":
                    orderHolder.tv_state.setText("交易已完成");
                    orderHolder.relay_confirm.setVisibility(View.GONE);
                    break;
            }
        } else {
            FootHolder footHolder = (FootHolder) holder;
            // True shows the end-of-list text and hides the spinner; false shows the loading text
            // with the spinner.
            if (noMore) {
                footHolder.getTv_loading().setText("—— 没有更多了 ——");
                footHolder.getPb_loading().setVisibility(View.GONE);
            } else {
                footHolder.getTv_loading().setText("正在加载");
                footHolder.getPb_loading().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The view type comes from getItemViewType, so only the last position is given the
        // loading-more layout.
        if (viewType == TYPE_ITEM) {
            // Inflating against the parent without attaching lets the item layout's own layout
            // parameters apply inside the RecyclerView.
            View view = LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.listitem_order, parent, false);
            holder = new OrderViewHoder(view);
        } else {
            View itemView = LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.loadingmore, parent, false);
            holder = new FootHolder(itemView);
        }

        return holder;
    }

    /**
     * Looks up the card's views once, when the holder is created, so binding only sets values and
     * listeners.
     */
    class OrderViewHoder extends RecyclerView.ViewHolder {
        private ImageView img_head;//头像
        private ImageView img_next;

        private TextView tv_vetname;//经销商姓名
        private TextView tv_vetphone;//经销商电话
        private TextView tv_order_id;//订单编号
        private TextView tv_state;//订单状态
        private TextView tv_ctcount;//商品种数
        private TextView tv_total;//订单合计金额
        private TextView tv_titlename;//标题
        private TextView tv_orderid;
        private TextView tv_proid;

        private LinearLayout ll_addview;
        private LinearLayout ll_farm;
        private LinearLayout ll_vet;
        private LinearLayout layout_tip;
        private LinearLayout layout_loading;

        private RelativeLayout relay_confirm;
        private RelativeLayout relay_outofstock;
        private Button btn_pay;//去支付按钮
        private Button btn_confirm;//确认收货按钮
        private RadioButton rb_pay;

        public OrderViewHoder(View itemView) {
            super(itemView);
            img_head = (ImageView) itemView.findViewById(R.id.img_vet_head);
            img_next = (ImageView) itemView.findViewById(R.id.img_next);
            tv_vetname = (TextView) itemView.findViewById(R.id.tv_order_vetname);
            tv_vetphone = (TextView) itemView.findViewById(R.id.tv_order_vetphone);
            tv_order_id = (TextView) itemView.findViewById(R.id.tv_order_id);
            tv_state = (TextView) itemView.findViewById(R.id.tv_order_state);
            tv_ctcount = (TextView) itemView.findViewById(R.id.tv_order_ctcount);
            tv_total = (TextView) itemView.findViewById(R.id.tv_order_total);
            tv_titlename = (TextView) itemView.findViewById(R.id.tv_titlename);
            tv_orderid = (TextView) itemView.findViewById(R.id.tv_orderid);
            tv_proid = (TextView) itemView.findViewById(R.id.tv_proid);
            ll_addview = (LinearLayout) itemView.findViewById(R.id.ll_order_addview);
            ll_farm = (LinearLayout) itemView.findViewById(R.id.ll_order_farm);
            ll_vet = (LinearLayout) itemView.findViewById(R.id.ll_order_dealer);
            layout_tip = (LinearLayout) itemView.findViewById(R.id.layout_tip);
            layout_loading = (LinearLayout) itemView.findViewById(R.id.layout_loading);
            relay_confirm = (RelativeLayout) itemView.findViewById(R.id.relay_order_confirm);
            btn_pay = (Button) itemView.findViewById(R.id.btn_order_pay);
            btn_confirm = (Button) itemView.findViewById(R.id.btn_order_confirm);
            // Keeps this holder out of the recycle pool, so a card scrolled out of view is not
            // rebound to another order with leftover visibility or listeners.
            setIsRecyclable(false);
        }
    }
}
