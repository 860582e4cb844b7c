/*
 * Binds product rows for a daily-deal list. Each row shows a name, category, spec, current price,
 * struck-through old price and sales count, plus an image taken from a local cache or fetched by a
 * job. The image file name is derived from the product image URL and serves both as the cache file
 * name and as the name handed to the fetch job. Add and buy taps snapshot the row image and pass
 * it, along with the price plus any points suffix, to the BuyCartListener tagged "addcart" or
 * "buynow". An image tap passes the product id to the DetailsListener.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.job.GetProductImageJob;
import com.draritra.android.zbm.yzhh.refresh.GoodsMessage;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.util.List;

/**
 * 每日特惠的适配器。
 */
public class DailySpecialAdapter extends RecyclerView.Adapter<DailySpecialAdapter.OrderViewHoder> {
    private Context context;
    private List<GoodsMessage> goodsmessagelist;
    private BuyCartListener buycartListener;
    private DetailsListener detailsListener;
    /**
     * Scratch value rewritten on every bind; each row copies it into itemPoints so its click
     * handlers keep that row's own text.
     */
    private String points = "";

    public DailySpecialAdapter(Context context) {
        this.context = context;
    }

    public DailySpecialAdapter(Context context, List<GoodsMessage> goodsmessagelist) {
        this.context = context;
        this.goodsmessagelist = goodsmessagelist;
    }

    @Override
    public int getItemCount() {
        return goodsmessagelist.size();
    }

    public interface BuyCartListener {
        void buycartClick(String page, String price, int position, String unit, Bitmap bitmap);
    }

    public void setBuyCartListener(BuyCartListener buycartListener) {
        this.buycartListener = buycartListener;
    }

    public interface DetailsListener {
        void detailsClick(String id);
    }

    public void setDetailsListener(DetailsListener detailsListener) {
        this.detailsListener = detailsListener;
    }


    @Override
    public void onBindViewHolder(final OrderViewHoder holder, final int position) {
        final GoodsMessage goodsmessage = goodsmessagelist.get(position);
        String url = StringUtil.notNullNoTrim(goodsmessage.getQTSPRODUCTIMAGE());
        String imageid = "";
        if (!"".equals(StringUtil.notNullNoTrim(url))) {
            // The id is the part between "image/" and the last dot, with "_" and "/" removed; e.g.
            // "x/image/ab_c/d.jpg" gives substring(8, 14) = "ab_c/d" and then "abcd". URLs of 13
            // characters or fewer, or whose last dot comes before the end of "image/", give no id.
            if (url.length() > 13 && url.lastIndexOf(".") >= url.indexOf("image/") + 6) {
                imageid = url.substring(url.indexOf("image/") + 6, url.lastIndexOf(".")).replace("_", "").replace("/", "");
            }
        }
        // Without an id the image view is left as it is and no download starts.
        if (imageid.equals("null") || "".equals(imageid)) {

        } else {
            String headcontent = new StringBuilder(String.valueOf(DAO.getProjectCacheImageDir())).append(File.separator).append(imageid).toString();
            File headimagePath = new File(headcontent);
            // A missing or zero-length cache file counts as not cached and starts a fetch aimed at
            // this row's image view.
            if (headimagePath.exists() && headimagePath.length() != 0x00L) {
                // Decodes at the view's layout width and height so the bitmap stays near the
                // displayed size.
                Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(headcontent, holder.img_goods.getLayoutParams().width, holder.img_goods.getLayoutParams().height);
                holder.img_goods.setImageBitmap(bitimg);
            } else {
                GetProductImageJob getproductimagejob = new GetProductImageJob(context, url, imageid, holder.img_goods);
                getproductimagejob.startJob();
            }
        }

        final String unit = goodsmessage.getQTSPRODUCTPACK();
        final String price = StringUtil.get2Money(goodsmessage.getPrice());
        String oprice = StringUtil.get2Money(goodsmessage.getOprice());
        // Paint.setFlags replaces the whole flag set, so these two labels draw with strike-through
        // as their only paint flag.
        holder.tv_yuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        holder.tv_goods_oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        holder.ll_yuanjia.setVisibility(View.VISIBLE);
        // Points of "0" add nothing; any other value N adds "+N积分", so a price "p" with 30 points
        // is reported to the listener as "p+30积分".
        if (!"0".equals(goodsmessage.getPoints())) {
            points = "+" + goodsmessage.getPoints() + "积分";
        } else {
            points = "";
        }
        // 当前商品的积分，供点击事件使用
        final String itemPoints = points;
        holder.tv_goods_name.setText(goodsmessage.getTitle() + "");
        holder.tv_goods_cname.setText(goodsmessage.getQTSPRODUCTCNAME() + "");
        holder.tv_goods_spec.setText(goodsmessage.getQTSPRODUCTSPEC() + "");
        holder.tv_goods_price.setText(price);
        holder.tv_goods_oprice.setText(oprice);
        holder.tv_goods_sales.setText(goodsmessage.getSales() + "");
        holder.tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawing cache is switched on only long enough to build a bitmap of the shown
                // image for the listener, then switched off again.
                holder.img_goods.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(holder.img_goods.getDrawingCache());
                holder.img_goods.setDrawingCacheEnabled(false);
                // Calls the listener set by setBuyCartListener, which has to be set before the
                // first tap; "buynow" below differs only in its tag.
                buycartListener.buycartClick("addcart", price + itemPoints, position, unit, bitmap);
            }
        });
        holder.tv_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.img_goods.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(holder.img_goods.getDrawingCache());
                holder.img_goods.setDrawingCacheEnabled(false);
                buycartListener.buycartClick("buynow", price + itemPoints, position, unit, bitmap);
            }
        });
        // Swaps the row from its info panel to its buy panel; nothing in this adapter swaps it
        // back.
        holder.imgbtn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.ll_buy1.setVisibility(View.VISIBLE);
                holder.ll_msg1.setVisibility(View.GONE);
            }
        });
        holder.img_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the listener set by setDetailsListener with the product id as text.
                detailsListener.detailsClick(goodsmessage.getQTSPRODUCTID() + "");
            }
        });
    }

    @Override
    public OrderViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_daily_special, parent, false);
        return new OrderViewHoder(view);
    }

    class OrderViewHoder extends RecyclerView.ViewHolder {
        private ImageView img_goods;
        private ImageView imgbtn_more;
        private TextView tv_goods_name;
        private TextView tv_goods_cname;
        private TextView tv_goods_spec;
        private TextView tv_add;
        private TextView tv_buy;
        private TextView tv_goods_price;
        private TextView tv_goods_oprice;
        private TextView tv_goods_sales;
        private TextView tv_yuanjia;
        private TextView tv_goods_point;
        private LinearLayout ll_buy1;
        private LinearLayout ll_msg1;
        private LinearLayout ll_yuanjia;

        public OrderViewHoder(View itemView) {
            super(itemView);
            img_goods = (ImageView) itemView.findViewById(R.id.img_goods);
            imgbtn_more = (ImageView) itemView.findViewById(R.id.imgbtn_more);
            tv_goods_name = (TextView) itemView.findViewById(R.id.tv_goods_name);
            tv_goods_cname = (TextView) itemView.findViewById(R.id.tv_goods_cname);
            tv_goods_spec = (TextView) itemView.findViewById(R.id.tv_goods_spec);
            tv_add = (TextView) itemView.findViewById(R.id.tv_add);
            tv_buy = (TextView) itemView.findViewById(R.id.tv_buy);
            tv_goods_price = (TextView) itemView.findViewById(R.id.tv_goods_price);
            tv_goods_oprice = (TextView) itemView.findViewById(R.id.tv_goods_oprice);
            tv_goods_sales = (TextView) itemView.findViewById(R.id.tv_goods_sales);
            tv_yuanjia = (TextView) itemView.findViewById(R.id.tv_yuanjia);
            tv_goods_point = (TextView) itemView.findViewById(R.id.tv_goods_point);
            ll_buy1 = (LinearLayout) itemView.findViewById(R.id.ll_buy1);
            ll_msg1 = (LinearLayout) itemView.findViewById(R.id.ll_msg1);
            ll_yuanjia = (LinearLayout) itemView.findViewById(R.id.ll_yuanjia);
            // Holders are never recycled, so an image view handed to GetProductImageJob stays tied
            // to this row.
            this.setIsRecyclable(false);
        }
    }
}
