/*
 * Binds each order line item to a row showing name, common name, spec, count, package, unit price
 * and a product image. The image is loaded from a local cache file if one exists, otherwise a
 * download job is started. Tapping a clickable row starts one of two detail-fetch jobs, chosen by
 * the item's QTNPRODUCTDTB flag. The matching Handler receives that job's result, closes the job,
 * and either opens ShelfDetailsActivity or shows a toast. The product id and distributor id are
 * kept in fields between the click and the handler callback.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.ShelfDetailsActivity;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.job.GetDTBGoodsDetailsJob;
import com.draritra.android.zbm.yzhh.job.GetGoodsDetailsJob;
import com.draritra.android.zbm.yzhh.job.GetProductImageJob;
import com.draritra.android.zbm.yzhh.refresh.OrderDetailsMessage;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.util.List;

public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.OrderDetailsViewHolder> {
    private Activity activity;//上下文
    private List<OrderDetailsMessage> goodsmessagebuy;//详情信息
    /**
     * Each tap stores its new job here. When a result arrives, the handler closes and clears
     * whatever job is stored.
     */
    private GetGoodsDetailsJob getgoodsdetailsjob;
    private GetDTBGoodsDetailsJob getdtbgoodsdetailsjob;
    /**
     * Written by the row click listener and read by dtbgoodhandler when it builds the intent. They
     * therefore hold the values of the last tapped row, not of any particular bound position.
     */
    int QTNPRODUCTDTB;
    String QTSDISTRIBUTORID;

    public OrderDetailsAdapter(Activity activity, List<OrderDetailsMessage> goodsmessagebuy) {
        this.activity = activity;
        this.goodsmessagebuy = goodsmessagebuy;
    }

    @Override
    public int getItemCount() {
        return goodsmessagebuy.size();
    }

    @Override
    public void onBindViewHolder(OrderDetailsViewHolder holder, final int position) {
        holder.tv_commodity_name.setText(goodsmessagebuy.get(position)
                .getQTSPRODUCTNAME());
        holder.tv_commodity_commenname.setText(goodsmessagebuy.get(position)
                .getQTSPRODUCTCNAME());
        // The unit code is concatenated with an empty string, so a null unit becomes the text
        // "null". Codes 1, 2 and 3 become bottle, box and bag; any other value is shown unchanged
        // after the slash.
        String productunit = goodsmessagebuy.get(position)
                .getQTSPRODUCTUNIT() + "";
        if ("1".equals(productunit)) {
            productunit = "瓶";
        } else if ("2".equals(productunit)) {
            productunit = "盒";
        } else if ("3".equals(productunit)) {
            productunit = "袋";
        }
        // The current price is preferred; only when notNullNoTrim yields an empty string does the
        // row fall back to QTNOPRICE. For example, unit code 2 gives the get2Money text followed
        // by "/盒".
        if (!"".equals(StringUtil.notNullNoTrim(goodsmessagebuy.get(position).getQTNPRICE()))) {
            holder.tv_commodity_price.setText(StringUtil.get2Money(goodsmessagebuy.get(position)
                    .getQTNPRICE()) + "/" + productunit);
        } else {
            holder.tv_commodity_price.setText(StringUtil.get2Money(goodsmessagebuy.get(position)
                    .getQTNOPRICE()) + "/" + productunit);
        }
        holder.tv_commodity_spec.setText(goodsmessagebuy.get(position)
                .getQTSPRODUCTSPEC() + "");
        holder.tv_commodity_count.setText(goodsmessagebuy.get(position)
                .getQTNPRODUCTCOUNT() + "");
        holder.tv_package.setText(goodsmessagebuy.get(position).getQTSPRODUCTPACK()
                + "");
        // The cache file name comes from the URL: the text after "image/" up to the last dot, with
        // underscores and slashes removed. For ".../image/ab_12/cd.png" the substring is
        // "ab_12/cd" and the id becomes "ab12cd". If "image/" is absent, indexOf gives -1 and
        // start is 5. URLs of 13 characters or fewer, or whose last dot lies before start, leave
        // the id empty.
        String url = StringUtil.notNullNoTrim(goodsmessagebuy.get(position).getQTSPRODUCTIMAGE());
        String imageid = "";
        if (!"".equals(StringUtil.notNullNoTrim(url)) && url.length() > 13) {
            int start = url.indexOf("image/") + 6;
            if (url.lastIndexOf(".") >= start) {
                imageid = url.substring(start, url.lastIndexOf(".")).replace("_", "").replace("/", "");
            }
        }
        // The id is rejected when it is the text "null" as well as when it is empty. A non-empty
        // cache file is decoded at the ImageView's layout size; otherwise GetProductImageJob gets
        // the URL, id and view to fetch the image.
        if (!imageid.equals("null") && !"".equals(imageid)) {
            String headcontent = DAO.getProjectCacheImageDir() + File.separator + imageid;
            File headimagePath = new File(headcontent);
            if (headimagePath.exists() && headimagePath.length() != 0) {
                Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(headcontent, holder.img_commodity.getLayoutParams().width, holder.img_commodity.getLayoutParams().height);
                holder.img_commodity.setImageBitmap(bitimg);
            } else {
                GetProductImageJob getproductimagejob = new GetProductImageJob(activity, url, imageid, holder.img_commodity);
                getproductimagejob.startJob();
            }
        }
        // Only items flagged clickable get a listener. It reads the item again at click time
        // through the captured position.
        if (goodsmessagebuy.get(position).isClickable()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    QTNPRODUCTDTB = goodsmessagebuy.get(position).getQTNPRODUCTDTB();
                    Log.i("devtag", "QTNPRODUCTDTB=" + QTNPRODUCTDTB);
                    Log.i("devtag", "PRODUCTID=" + goodsmessagebuy.get(position).getQTSPRODUCTID());
                    // A QTNPRODUCTDTB of 1 selects the distributor job, which also needs the
                    // item's distributor id. Any other value uses the plain goods-detail job.
                    if (QTNPRODUCTDTB == 1) {
                        QTSDISTRIBUTORID = goodsmessagebuy.get(position).getQTSDISTRIBUTORID();
                        Log.i("devtag", "QTSDISTRIBUTORID="+QTSDISTRIBUTORID);
                        startdtbgoodsdetailsjob(goodsmessagebuy.get(position).getQTSPRODUCTID(), QTSDISTRIBUTORID);
                    } else {
                        startgoodsdetailsjob(goodsmessagebuy.get(position).getQTSPRODUCTID());
                    }

                }
            });
        } else {
            // Rows that are not clickable get no listener and are explicitly marked not clickable.
            holder.itemView.setClickable(false);
        }
    }

    @Override
    public OrderDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.listitem_order_commodity, parent, false);
        return new OrderDetailsViewHolder(view);
    }


    /**
     * Looks up the row's child views once per inflated row. setIsRecyclable(false) tells
     * RecyclerView not to reuse this holder for another position.
     */
    class OrderDetailsViewHolder extends RecyclerView.ViewHolder {
        TextView tv_commodity_name;
        TextView tv_commodity_commenname;
        TextView tv_commodity_spec;
        TextView tv_commodity_price;
        TextView tv_commodity_count;
        TextView tv_package;
        ImageView img_commodity;

        public OrderDetailsViewHolder(View itemView) {
            super(itemView);
            img_commodity = (ImageView) itemView.findViewById(R.id.img_commodity);
            tv_commodity_name = (TextView) itemView.findViewById(R.id.tv_commodity_name);
            tv_commodity_commenname = (TextView) itemView.findViewById(R.id.tv_commodity_commenname);
            tv_commodity_spec = (TextView) itemView.findViewById(R.id.tv_commodity_spec);
            tv_commodity_price = (TextView) itemView.findViewById(R.id.tv_commodity_price);
            tv_commodity_count = (TextView) itemView.findViewById(R.id.tv_commodity_count);
            tv_package = (TextView) itemView.findViewById(R.id.tv_package);
            setIsRecyclable(false);
        }

    }

    /**
     * Product id of the last started detail job. Both handlers read it when a job reports success.
     */
    private String QTSPRODUCTID1;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates the adapter. The job is closed first on every message. what 1 opens
     * ShelfDetailsActivity for QTSPRODUCTID1. what 0 reads ERRORMSG from the bundle: if it
     * contains "参数不正确" a removed-product toast is shown, otherwise the message itself. 504, 500
     * and 502 map to no-network, timeout and retry toasts; any other code only clears the job.
     */
    private Handler goodhandler = new Handler() {
        public void handleMessage(Message msg) {
            resetgoodsdetailsjob();
            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {
                Intent intent = new Intent();
                intent.putExtra("QTSPRODUCTID", QTSPRODUCTID1);
                intent.setClass(activity, ShelfDetailsActivity.class);
                activity.startActivity(intent);
            } else if (msg.what == 0) {
                if (dataBundle.getString("ERRORMSG").contains("参数不正确")) {
                    QHToast.show(activity, "此商品已下架！", 3, 2000);
                } else {
                    QHToast.show(activity, dataBundle.getString("ERRORMSG"), 1, 2000);
                }
            } else if (msg.what == 504) {
                QHToast.show(activity, "没有网络连接！", 1, 2000);
            } else if (msg.what == 500) {
                QHToast.show(activity, "网络超时，请稍后重试！", 1, 2000);
            } else if (msg.what == 502) {
                QHToast.show(activity, "请稍后重试！", 1, 2000);
            }
        }
    };
    /**
     * Handles results the same way as goodhandler, but for GetDTBGoodsDetailsJob. On success it
     * also passes QTSDISTRIBUTORID, taken from the field set by the last click, to
     * ShelfDetailsActivity.
     */
    private Handler dtbgoodhandler = new Handler() {
        public void handleMessage(Message msg) {
            resetdtbgoodsdetailsjob();
            Bundle dataBundle = msg.getData();
            if (msg.what == 1) {
                Intent intent = new Intent();
                intent.putExtra("QTSPRODUCTID", QTSPRODUCTID1);
                intent.putExtra("QTSDISTRIBUTORID", QTSDISTRIBUTORID);
                intent.setClass(activity, ShelfDetailsActivity.class);
                activity.startActivity(intent);
            } else if (msg.what == 0) {
                if (dataBundle.getString("ERRORMSG").contains("参数不正确")) {
                    QHToast.show(activity, "此商品已下架！", 3, 2000);
                } else {
                    QHToast.show(activity, dataBundle.getString("ERRORMSG"), 1, 2000);
                }
            } else if (msg.what == 504) {
                QHToast.show(activity, "没有网络连接！", 1, 2000);
            } else if (msg.what == 500) {
                QHToast.show(activity, "网络超时，请稍后重试！", 1, 2000);
            } else if (msg.what == 502) {
                QHToast.show(activity, "请稍后重试！", 1, 2000);
            }
        }
    };

    // 获取商品详情
    private void startgoodsdetailsjob(String QTSPRODUCTID) {
        // The id is stored before the job starts so the handler can put it in the intent when the
        // result arrives.
        QTSPRODUCTID1 = QTSPRODUCTID;
        getgoodsdetailsjob = new GetGoodsDetailsJob(activity, QTSPRODUCTID, goodhandler);
        getgoodsdetailsjob.startJob();
    }

    /**
     * Called at the start of each goodhandler message. The null check lets it run when no job is
     * stored.
     */
    private void resetgoodsdetailsjob() {
        if (getgoodsdetailsjob != null) {
            getgoodsdetailsjob.closeJob();
            getgoodsdetailsjob = null;
        }
    }

    // 获取分销商品详情
    private void startdtbgoodsdetailsjob(String QTSPRODUCTID, String QTSDISTRIBUTORID) {
        // The product id is stored for dtbgoodhandler, and the distributor id travels with the job
        // request.
        QTSPRODUCTID1 = QTSPRODUCTID;
        getdtbgoodsdetailsjob = new GetDTBGoodsDetailsJob(activity, QTSPRODUCTID, QTSDISTRIBUTORID, dtbgoodhandler);
        getdtbgoodsdetailsjob.startJob();
    }

    /**
     * Counterpart of resetgoodsdetailsjob for the distributor job, called first in dtbgoodhandler.
     */
    private void resetdtbgoodsdetailsjob() {
        if (getdtbgoodsdetailsjob != null) {
            getdtbgoodsdetailsjob.closeJob();
            getdtbgoodsdetailsjob = null;
        }
    }
}
