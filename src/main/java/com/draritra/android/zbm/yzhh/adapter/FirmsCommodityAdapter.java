/*
 * Shows a merchant's products as RecyclerView rows with name, sales count, price with unit label,
 * and product image. Tapping the image starts ShelfDetailsActivity with the product id as an
 * extra. The image file name is derived from the product image URL; a non-empty cached file is
 * decoded straight into the row, otherwise a GetProductImageJob for that row's ImageView is
 * started during the bind. Rows are never recycled, so each image target stays bound to one
 * product.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.ShelfDetailsActivity;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.job.GetProductImageJob;
import com.draritra.android.zbm.yzhh.refresh.GoodsMessage;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.util.List;

public class FirmsCommodityAdapter extends RecyclerView.Adapter<FirmsCommodityAdapter.FCDTViewHolder> {

    private List<GoodsMessage> messages;
    private Activity activity;

    public FirmsCommodityAdapter(Activity activity, List<GoodsMessage> messages)
    {
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(FirmsCommodityAdapter.FCDTViewHolder holder, final int position) {

        //商品名称
        holder.tv_name.setText(messages.get(position).getTitle().toString());

        //销量
        holder.tv_sales.setText(StringUtil.notNullNoTrim(messages.get(position).getSales()));
        StringUtil.notNullNoTrim(messages.get(position).getDiscountprice());
        StringUtil.notNullNoTrim(messages.get(position).getDiscount());
        //单位
        String productunit=messages.get(position).getQTSPRODUCTUNIT()+"";
        // Unit codes 1, 2 and 3 become 瓶, 盒 and 袋; any other value is shown as given, and a null
        // becomes the text "null" through the + "" concatenation.
        if ("1".equals(productunit))
        {
            productunit = "瓶";
        }else if("2".equals(productunit))
        {
            productunit = "盒";
        }else if("3".equals(productunit))
        {
            productunit = "袋";
        }
        // Example: a price of 12.5 with unit code "2" shows "12.5/盒"; this view is the one found
        // by id tv_discount_price.
        holder.tv_price.setText(messages.get(position).getOprice()+"/"+productunit);

        holder.img_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                Log.i("chenxiao",messages.get(position).getQTSPRODUCTID());
                // The detail screen receives the product id under the key QTSPRODUCTID.
                intent.putExtra("QTSPRODUCTID",messages.get(position).getQTSPRODUCTID());
                intent.setClass(activity, ShelfDetailsActivity.class);
                activity.startActivity(intent);
            }
        });

        //商品图片
        String url = StringUtil.notNullNoTrim(messages.get(position).getQTSPRODUCTIMAGE());
        // Stays empty when the URL is empty or too short to parse, which skips all image loading
        // for the row.
        String imageid = "";
        if (!"".equals(StringUtil.notNullNoTrim(url))) {
            // The guards keep the substring end from falling before its start. Example:
            // "p/image/ab_cd/ef.png" takes indexes 8 to 16, giving "ab_cd/ef", then dropping "_"
            // and "/" gives the file name "abcdef". Without "image/", indexOf returns -1, so the
            // name starts at index 5.
            if (url.length() > 13 && url.lastIndexOf(".") >= url.indexOf("image/") + 6)
                imageid = url.substring(url.indexOf("image/") + 6, url.lastIndexOf(".")).replace("_", "").replace("/", "");
        }
        if (!imageid.equals("null") && !"".equals(imageid)) {
            String headcontent = DAO.getProjectCacheImageDir() + File.separator + imageid;
            File headimagePath = new File(headcontent);
            // A zero-length file counts as missing, so the image is fetched again.
            if (headimagePath.exists() && headimagePath.length() != 0) {
                // Decoded at the ImageView's layout width and height so the bitmap is sampled to
                // the view size.
                Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(headcontent, holder.img_goods.getLayoutParams().width
                        , holder.img_goods.getLayoutParams().height);
                holder.img_goods.setImageBitmap(bitimg);
            } else {
                // Unlike the factory list's queue, a job is started right away on every bind of an
                // uncached image.
                GetProductImageJob getproductimagejob = new GetProductImageJob(activity, url, imageid, holder.img_goods);
                getproductimagejob.startJob();
            }
        }
    }

    @Override
    public FirmsCommodityAdapter.FCDTViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.listitem_firms_commodity, parent, false);
        return new FirmsCommodityAdapter.FCDTViewHolder(view);
    }

    /**
     * Holds the row's views looked up by id once; setIsRecyclable(false) stops reuse so an
     * in-flight image job cannot draw into another product's row.
     */
    class FCDTViewHolder extends RecyclerView.ViewHolder {

        //商家商品名字
        TextView tv_name;
        //商家商品销量
        TextView tv_sales;
        //商家商品现在售价
        TextView tv_price;
        //商家商品原价
        TextView tv_oprice;
        //商家商品的原价
        TextView tv_yuanjia;
        //商家商品图片
        ImageView img_goods;
        //商家商品原价的布局
        LinearLayout ll_yuanjia;

        public FCDTViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_price = (TextView) itemView.findViewById(R.id.tv_discount_price);
            tv_sales = (TextView) itemView.findViewById(R.id.tv_sales);
            tv_oprice = (TextView) itemView.findViewById(R.id.tv_oprice);
            tv_yuanjia = (TextView) itemView.findViewById(R.id.tv_yuanjia);
            img_goods = (ImageView) itemView.findViewById(R.id.img_goods);
            ll_yuanjia = (LinearLayout) itemView.findViewById(R.id.ll_yuanjia);
            setIsRecyclable(false);
        }
    }
    }
