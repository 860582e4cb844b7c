/*
 * Lists second-level product classes from Maps, highlights the selected row and reports clicks
 * through ReclassifyAdapterClick1. Binding a row looks for the class image in the project cache
 * directory. If it is missing or empty, an ImageDownloadBody is queued. run drains that queue one
 * entry at a time. The queue is filled by binds on the UI thread and emptied by run on its own
 * thread.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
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
import com.draritra.android.zbm.yzhh.util.StringUtil;
import com.draritra.android.zbm.yzhh.util.ThreadTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the second-level categories. It is also a Runnable whose run returns only once the
 * activity is finishing, so it needs its own thread to drain the image queue.
 */
public class SecondReclassifyAdapter extends RecyclerView.Adapter<SecondReclassifyAdapter.ReclassifyViewHolder> implements Runnable{
    private Activity activity;
    private List<Map> reclassifylist;
    private ReclassifyAdapterClick1 shelfAdapterClick;
    /**
     * Position of the highlighted row. It starts at 0, so the first row is highlighted until the
     * user taps another.
     */
    public int mSelectedItem = 0;

    public int[] ids = {
            R.drawable.hy, R.drawable.zy,R.drawable.sw, R.drawable.tjj, R.drawable.zx,
            R.drawable.hy, R.drawable.zy,R.drawable.sw, R.drawable.tjj, R.drawable.zx

    };


    /**
     * Wrapped as synchronized because binds add entries on the UI thread while run reads and
     * removes them on the download thread.
     */
    private List<ImageDownloadBody> imageDownloadBodysList = Collections.synchronizedList(new ArrayList<ImageDownloadBody>());

    public SecondReclassifyAdapter(Activity context, List<Map> reclassifylist){
        this.activity = context;
        this.reclassifylist=reclassifylist;
    }

    /**
     * Must be set before any row is tapped, because the click handler calls it without a null
     * check.
     */
    public void setshelfAdapterclick(ReclassifyAdapterClick1 shelfAdapterClick){
        this.shelfAdapterClick = shelfAdapterClick;
    }

    public List<ImageDownloadBody> getImageDownloadBodysList() {
        return imageDownloadBodysList;
    }

    public void setImageDownloadBodysList(List<ImageDownloadBody> imageDownloadBodysList) {
        this.imageDownloadBodysList = imageDownloadBodysList;
    }

    public interface ReclassifyAdapterClick1{
        void onclickshelfAdapterClick(View view, int position, String QTSPRODUCTCLASSID);

    }

    //逐个下载队列中的图片
    @Override
    public void run() {
        // The head entry is removed only after downloadImage returns, so it stays queued while it
        // downloads. isFinishing is checked once per pass, so an ongoing download or sleep
        // finishes before the loop ends.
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
    class ReclassifyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_second_content,tv_second_id;
        LinearLayout layout_second_reclassify;
        ImageView img_yao;
        public ReclassifyViewHolder(View itemView) {
            super(itemView);
            tv_second_id = (TextView) itemView.findViewById(R.id.tv_second_id);
            tv_second_content = (TextView) itemView.findViewById(R.id.tv_second_content);
            img_yao = (ImageView) itemView.findViewById(R.id.img_yao);
            layout_second_reclassify = (LinearLayout) itemView.findViewById(R.id.layout_second_reclassify);
        }
    }

    @Override
    public int getItemCount() {
        return reclassifylist.size();
    }

    @Override
    public void onBindViewHolder(ReclassifyViewHolder holder, final int position) {
        //获取Map集合中的图片地址
        String url= StringUtil.notNullNoTrim(reclassifylist.get(position).get("QTSPRODUCTCLASSIMAGE"));
        String imageid="";
        // The image id is the text between "image/" and the last dot, with underscores and slashes
        // removed. For example, ".../image/ab_cd/ef.jpg" gives "ab_cd/ef", then "abcdef". If
        // "image/" is absent, indexOf gives -1 and the start index becomes 5.
        if(!"".equals(StringUtil.notNullNoTrim(url))&&url.length()>13&&url.lastIndexOf(".")>=url.indexOf("image/")+6){
            imageid=url.substring(url.indexOf("image/")+6,url.lastIndexOf(".")).replace("_","").replace("/","");
        }
        // An empty id or the text "null" skips image loading, leaving the ImageView as the layout
        // sets it.
        if(!imageid.equals("null")&&!"".equals(imageid)){

            String headcontent = DAO.getProjectCacheImageDir() + File.separator + imageid;
            File headimagePath = new File(headcontent);
            // A zero-length file counts as missing and is queued for download again.
            if (headimagePath.exists()&&headimagePath.length()!=0) {
                // Decodes at the ImageView's layout-param size rather than the file's full size.
                Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(headcontent, holder.img_yao.getLayoutParams().width, holder.img_yao.getLayoutParams().height);
                holder.img_yao.setImageBitmap(bitimg);
            }else {
                ImageDownloadBody imageDownloadBody=new ImageDownloadBody(activity,url,imageid,holder.img_yao);
                imageDownloadBodysList.add(imageDownloadBody);
            }

        }


        if(position == mSelectedItem){
            holder.layout_second_reclassify.setBackgroundResource(R.drawable.COLOR_WHITE);
        }else{
            holder.layout_second_reclassify.setBackgroundResource(R.color.choose_eara_item_press_color);
        }

        holder.tv_second_id.setText(reclassifylist.get(position).get("QTSPRODUCTCLASSID")+"");
        holder.tv_second_content.setText(reclassifylist.get(position).get("QTSPRODUCTCLASSNAME")+"");
        holder.layout_second_reclassify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectedItem = position;
                // Rebinds every row, so the previously selected row loses its white background and
                // the new one gains it.
                notifyItemRangeChanged(0,reclassifylist.size());

                shelfAdapterClick.onclickshelfAdapterClick(view, position,""+reclassifylist.get(position).get("QTSPRODUCTCLASSID"));
            }
        });
    }

    @Override
    public ReclassifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.listitem_second_reclassify, parent, false);
        return new ReclassifyViewHolder(view);
    }
}
