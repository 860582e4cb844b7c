/*
 * Shows factory logo images in a RecyclerView and downloads the ones not yet cached.
 * onBindViewHolder decodes a cached file when one exists; otherwise it appends an
 * ImageDownloadHead bound to that row's ImageView to a shared queue. run, which the caller must
 * start on its own thread, takes jobs from the front of that queue until the activity is
 * finishing. The bind thread adds to the queue and the worker thread removes from it, so the queue
 * is a synchronized list. Clicking an image reports the row's factory id through
 * FactoryListener.factoryweb.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.refresh.FactoryMessage;
import com.draritra.android.zbm.yzhh.ui.ImageDownloadHead;
import com.draritra.android.zbm.yzhh.util.PixelUtils;
import com.draritra.android.zbm.yzhh.util.StringUtil;
import com.draritra.android.zbm.yzhh.util.ThreadTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FactoryRankAdapter extends RecyclerView.Adapter<FactoryRankAdapter.OrderViewHoder> implements Runnable {

    private Context context;
    private FactoryListener factoryListener;
    private Activity activity;
    /**
     * The bind thread adds jobs and the run thread reads and removes them; only run removes, so
     * the head read by get(0) is still the head at remove(0) while one thread runs the loop.
     */
    private List<ImageDownloadHead> imagedownloadlist;

    /**
     * This loop returns only once the activity is finishing, so it has to run on its own thread. It downloads the head of the
     * queue before removing it, waits 100 ms before each download, and polls once a second when
     * the queue is empty.
     */
    @Override
    public void run() {
        while (!activity.isFinishing()) {
            // Jobs run strictly in the order their rows were bound.
            if (imagedownloadlist.size() > 0) {
                ThreadTool.sleepy(100);
                ImageDownloadHead head = imagedownloadlist.get(0);
                head.downloadImage();
                // Removing only after the download means jobs added during the download are
                // appended behind it and are not lost.
                imagedownloadlist.remove(0);
            } else {
                ThreadTool.sleepy(1000);
            }
        }
    }

    /**
     * onBindViewHolder calls factoryweb with the clicked row's QTSFACTORYID.
     */
    public interface FactoryListener {
        public void factoryClick(String QTSIMAGEID, String QTSFACTORYID);
        public void factoryweb(String factoryId);
    }

    /**
     * Leaves the list, activity and queue unset; getItemCount, onBindViewHolder and run all rely
     * on the three-argument constructor having set them.
     */
    public FactoryRankAdapter(Context context) {
        this.context = context;
    }

    private List<FactoryMessage> factorymessagelist;

    public FactoryRankAdapter(Activity activity, Context context, List<FactoryMessage> factorymessagelist) {
        this.context = context;
        this.factorymessagelist = factorymessagelist;
        this.activity = activity;
        // Synchronized because the queue is shared between the UI thread and the thread running
        // run.
        imagedownloadlist = Collections.synchronizedList(new ArrayList<ImageDownloadHead>());
    }


    @Override
    public int getItemCount() {
        return factorymessagelist.size();
    }

    public void setFactoryListener(FactoryListener factoryListener) {
        this.factoryListener = factoryListener;
    }

    @Override
    public void onBindViewHolder(OrderViewHoder holder, final int position) {
        // A missing sign, the text "null" and an empty string all fall back to the built-in
        // testfactory drawable.
        String headid = StringUtil.notNullNoTrim(factorymessagelist.get(position).getQTSFACTORYSIGN());
        if (!headid.equals("null") && !"".equals(headid)) {
            String headcontent = DAO.getProjectCacheImageDir() + File.separator + headid;
            File headimagePath = new File(headcontent);
            // A zero-length cache file counts as missing, so an empty download is queued again on
            // the next bind.
            if (headimagePath.exists() && headimagePath.length() != 0) {
                // Decodes at a size sampled to about 150 by 80 dp, converted to pixels for this
                // device.
                Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(headcontent, PixelUtils.dip2px(context, 150), PixelUtils.dip2px(context, 80));
                holder.img_factory.setImageBitmap(bitimg);
            } else {
                // The job carries the token stored under TOKEN and the target ImageView; it is
                // only queued here and runs later on the run thread.
                ImageDownloadHead imagedownload = new ImageDownloadHead(activity, headid
                        , DAO.readSP(context, "TOKEN"), holder.img_factory
                );
                imagedownloadlist.add(imagedownload);
            }
        }else{
            Bitmap bitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.testfactory);
            holder.img_factory.setImageBitmap(bitmap);
        }

        // setFactoryListener must have been called before a click, since the listener is used
        // without a null check.
        holder.img_factory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                factoryListener.factoryweb(factorymessagelist.get(position).getQTSFACTORYID());
            }
        });
    }

    @Override
    public FactoryRankAdapter.OrderViewHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_factory, parent, false);
        return new FactoryRankAdapter.OrderViewHoder(view);
    }

    /**
     * Not recyclable, so the ImageView handed to a queued download job stays tied to the row it
     * was queued for.
     */
    class OrderViewHoder extends RecyclerView.ViewHolder {

        private ImageView img_factory;

        public OrderViewHoder(View itemView) {
            super(itemView);
            img_factory = (ImageView) itemView.findViewById(R.id.img_factory);
            setIsRecyclable(false);
        }
    }
}
