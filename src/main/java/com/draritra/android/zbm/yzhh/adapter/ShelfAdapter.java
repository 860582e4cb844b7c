/*
 * Lists shelf products from GoodsMessage objects and adds one footer row that shows loading
 * progress or the end of the list. Each product row gets its texts, a unit suffix and a click
 * handler that reports the product id through ShelfAdapterClick. Images come from the project
 * cache directory when a non-empty file exists. Otherwise an ImageDownloadBody is queued for run
 * to download on a separate thread, one at a time.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.refresh.GoodsMessage;
import com.draritra.android.zbm.yzhh.util.StringUtil;
import com.draritra.android.zbm.yzhh.util.ThreadTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Runnable {
    private Activity activity;
    private List<GoodsMessage> goodsmessage;

    private ShelfAdapterClick shelfAdapterClick;
    /**
     * Synchronized because onBindViewHolder adds entries on the UI thread while run removes them
     * on the download thread.
     */
    private List<ImageDownloadBody> imageDownloadBodysList = Collections.synchronizedList(new ArrayList<ImageDownloadBody>());

    public ShelfAdapter(Activity context, List<GoodsMessage> goodsmessage){
        this.activity = context;
        this.goodsmessage=goodsmessage;
    }

    /**
     * Must be set before a product row is tapped, because the click handler calls it without a
     * null check.
     */
    public void setshelfclick(ShelfAdapterClick shelfAdapterClick){
        this.shelfAdapterClick = shelfAdapterClick;
    }

    public List<ImageDownloadBody> getImageDownloadBodysList() {
        return imageDownloadBodysList;
    }

    public void setImageDownloadBodysList(List<ImageDownloadBody> imageDownloadBodysList) {
        this.imageDownloadBodysList = imageDownloadBodysList;
    }


    public interface ShelfAdapterClick{
        void onclickshlef(View view, int position, String productID);
    }

    //逐个下载队列中的图片
    @Override
    public void run() {
        // Polls every second when idle. It waits 100 ms before each download and removes the entry
        // only after downloadImage returns. The loop ends once the activity is finishing.
        while (!activity.isFinishing()) {
            if(imageDownloadBodysList.size()>0){
                ThreadTool.sleepy(100);
                imageDownloadBodysList.get(0).downloadImage();
                imageDownloadBodysList.remove(0);
            }else{
                ThreadTool.sleepy(1000);
            }
        }
    }

    class ShelfViewHolder extends RecyclerView.ViewHolder {
        TextView tv_shelf_name,tv_shelf_commenname,tv_price,tv_shelf_spec,tv_package;
        RelativeLayout relay_shelf;
        ImageView img_commodity;
        public ShelfViewHolder(View itemView) {
            super(itemView);
            tv_shelf_name = (TextView) itemView.findViewById(R.id.tv_shelf_name);
            tv_shelf_commenname = (TextView) itemView.findViewById(R.id.tv_shelf_commenname);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_shelf_spec = (TextView) itemView.findViewById(R.id.tv_shelf_spec);
            tv_package = (TextView) itemView.findViewById(R.id.tv_package);
            relay_shelf = (RelativeLayout) itemView.findViewById(R.id.relay_shelf);
            img_commodity = (ImageView) itemView.findViewById(R.id.img_commodity);
            // Keeps this holder out of the recycled view pool, so its views are never reused for
            // another position.
            setIsRecyclable(false);
        }
    }


    private static final  int TYPE_ITEM=0;
    private static final  int TYPE_FOOTER=1;
    /**
     * Chooses the footer's text. setNoMore itself does not rebind, so the change appears the next
     * time the footer is bound.
     */
    private boolean noMore=false;
    @Override
    public int getItemCount() {
        // The footer row is added only when there is data. An empty list gives 0 rows, and 5
        // products give 6 rows, with the footer at position 5.
        return goodsmessage.size() ==0 ? 0 : goodsmessage.size() + 1;
    }
    public void setNoMore(boolean noMore){
        this.noMore=noMore;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer. With 6 rows, position 5 is the footer and positions 0
        // to 4 are products.
        int dataItemCount=position+1;
        if(dataItemCount==getItemCount()){
            return TYPE_FOOTER;
        }else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if(holder instanceof ShelfViewHolder){
            ShelfViewHolder shelfHolder=(ShelfViewHolder)holder;

            shelfHolder.tv_shelf_name.setText(goodsmessage.get(position).getTitle());//Title

            shelfHolder.tv_shelf_commenname.setText(goodsmessage.get(position).getQTSPRODUCTCNAME());

            shelfHolder.tv_price.setText(""+goodsmessage.get(position).getPrice());

            shelfHolder.tv_shelf_spec.setText(""+goodsmessage.get(position).getQTSPRODUCTPACK());//QTSPRODUCTPACK

            // Unit codes "1", "2" and "3" become unit labels. Any other value is shown as is, so
            // "4" displays "/4" and a null unit displays "/null".
            String productunit=goodsmessage.get(position).getQTSPRODUCTUNIT()+"";//QTSPRODUCTUNIT

            if("1".equals(productunit)){
                productunit="瓶";
            }else if("2".equals(productunit)){
                productunit="盒";
            }else if("3".equals(productunit)){
                productunit="袋";
            }
            shelfHolder.tv_package.setText("/"+productunit);

            shelfHolder.relay_shelf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the product id as text, so a null id is sent as "null".
                    shelfAdapterClick.onclickshlef(view, position,""+goodsmessage.get(position).getQTSPRODUCTID());
                }
            });


            String url= StringUtil.notNullNoTrim(goodsmessage.get(position).getQTSPRODUCTIMAGE());
            String imageid="";
            // Same id derivation as in SecondReclassifyAdapter: the text between "image/" and the
            // last dot, without underscores or slashes.
            if(!"".equals(StringUtil.notNullNoTrim(url))&&url.length()>13&&url.lastIndexOf(".")>=url.indexOf("image/")+6){
                imageid=url.substring(url.indexOf("image/")+6,url.lastIndexOf(".")).replace("_","").replace("/","");
            }
            if(!imageid.equals("null")&&!"".equals(imageid)){
                String headcontent = DAO.getProjectCacheImageDir() + File.separator + imageid;
                File headimagePath = new File(headcontent);
                // A zero-length cache file counts as missing and is queued for download again.
                if (headimagePath.exists()&&headimagePath.length()!=0) {
                    Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(headcontent, shelfHolder.img_commodity.getLayoutParams().width, shelfHolder.img_commodity.getLayoutParams().height);
                    shelfHolder.img_commodity.setImageBitmap(bitimg);
                }else {
                    ImageDownloadBody imageDownloadBody=new ImageDownloadBody(activity,url,imageid,shelfHolder.img_commodity);
                    imageDownloadBodysList.add(imageDownloadBody);
                }
            }

        }else{
            // Any holder that is not a ShelfViewHolder is the footer, since onCreateViewHolder
            // creates only these two kinds.
            FootHolder footHolder=(FootHolder)holder;
            if(noMore){
                footHolder.getTv_loading().setText("—— 没有更多了 ——");
                footHolder.getPb_loading().setVisibility(View.GONE);
            }else{
                footHolder.getTv_loading().setText("正在加载");
                footHolder.getPb_loading().setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=null;
        // viewType comes from getItemViewType, so only the last position gets the loading-more
        // layout.
        if(viewType==TYPE_ITEM){
            View view = LayoutInflater.from(activity).inflate(R.layout.listitem_shelf, parent, false);
            holder = new ShelfViewHolder(view);
        }else{
            View itemView= LayoutInflater.from(activity).inflate(R.layout.loadingmore, parent, false);
            holder=new FootHolder(itemView);
        }
        return holder;
    }
}
