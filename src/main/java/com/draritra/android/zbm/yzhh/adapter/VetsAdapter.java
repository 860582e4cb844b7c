/*
 * Binds a list of VetsMessage records into a RecyclerView and appends one footer row after the
 * last record, which shows either a loading indicator or an end-of-list message depending on
 * noMore. When a row's head image is missing or empty in the cache directory, an ImageDownLoadJob
 * is queued in imageDownloadList instead of the image being decoded. run() drains that queue one
 * job at a time until the activity is finishing, so it is meant to be handed to a thread of its
 * own. Row taps go to the VetClick registered through setvetclick, which has to be set before any
 * row is tapped.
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
import com.draritra.android.zbm.yzhh.job.ImageDownLoadJob;
import com.draritra.android.zbm.yzhh.refresh.VetsMessage;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.StringUtil;
import com.draritra.android.zbm.yzhh.util.ThreadTool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class VetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Runnable {
    private List<VetsMessage> vetsmessage;
    private Activity activity;
    /**
     * The values of these two constants are the literals 0 and 1 that getItemViewType returns and
     * that onCreateViewHolder compares viewType against.
     */
    private static final int TYPE_ITEM = 0;//普通Item
    private static final int TYPE_FOOTER = 1;//底部FootView
    /**
     * Read only when the footer is bound, so a change shows up the next time the footer row is
     * rebound.
     */
    private boolean noMore = false;
    private VetClick vetClick;    //用接口来实现点击事件
    /**
     * Holds the id of the most recently tapped row, read from its id label at click time.
     */
    private String vetid;
    /**
     * The list is shared between onBindViewHolder, which appends jobs, and run(), which starts and
     * removes them; the synchronized wrapper makes each single call on it atomic.
     */
    private List<ImageDownLoadJob> imageDownloadList = Collections.synchronizedList(new ArrayList<ImageDownLoadJob>());

    public VetsAdapter(Activity activity, List<VetsMessage> vetsmessage) {
        this.activity = activity;
        this.vetsmessage = vetsmessage;
    }

    /**
     * Returns the queue field itself rather than a copy, so changes made by the caller affect what
     * run() will start.
     */
    public List<ImageDownLoadJob> getImageDownloadBodysList() {
        return imageDownloadList;
    }

    /**
     * 设置图片下载列表
     *
     * @param imageDownloadBodysList 图片下载列表
     */
    public void setImageDownloadBodysList(List<ImageDownLoadJob> imageDownloadBodysList) {
        // Replaces the queue with a synchronized view of the given list, and any jobs still in the
        // old queue are no longer reached; run() reads the field on every pass, so it switches
        // over at its next iteration.
        this.imageDownloadList = Collections.synchronizedList(imageDownloadBodysList);
    }
    /**
     * Polls the download queue. It waits 100 ms before each job and 1000 ms when the queue is
     * empty. bl is cleared once the activity is finishing, and this method then returns.
     */
    public void run() {
        boolean bl = true;
        while (bl) {
            if (imageDownloadList.size() > 0) {
                ThreadTool.sleepy(100);
                // The head job is started before it is removed, so it stays at index 0 until
                // startJob returns.
                imageDownloadList.get(0).startJob();
                imageDownloadList.remove(0);
            } else {
                ThreadTool.sleepy(1000);
            }
            // Checked after every pass, so the loop ends within about one sleep (100 or 1000 ms)
            // plus the running job after the activity starts finishing.
            bl = !activity.isFinishing();
        }
    }
    /**
     * 绑定点击事件
     */
    public void setvetclick(VetClick vetClick) {
        this.vetClick = vetClick;
    }


    @Override
    public int getItemCount() {
        // Adds one slot for the footer only when there is data: with 5 records this gives 6 items
        // (data at 0–4, footer at 5), and an empty list gives 0, so no footer is shown.
        return vetsmessage.size() == 0 ? 0 : vetsmessage.size() + 1;

    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    //最后一项为底部FootView
    @Override
    public int getItemViewType(int position) {
        // Only the final position is a footer: with 5 records, position 5 gives 5 + 1 == 6 and
        // returns 1 (TYPE_FOOTER), and every other position returns 0 (TYPE_ITEM).
        return position + 1 == getItemCount() ? 1 : 0;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof InfoViewHolder) {
            final InfoViewHolder infoHolder = (InfoViewHolder) holder;
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd ");
            sDateFormat.format(new Date());//使用初始化日期格式转换时间戳

            //获取标题相关信息
            infoHolder.tv_vet_name.setText(vetsmessage.get(position).getQtsvetname());
            // The qualification is shown only when it is neither the literal text "null" nor
            // empty; otherwise tv_vet_title keeps its current text.
            if (!"null".equals(StringUtil.notNullNoTrim(vetsmessage.get(position)
                    .getQtsqualifications())) && !"".equals(StringUtil.notNullNoTrim(vetsmessage.get(position).getQtsqualifications()))) {
                infoHolder.tv_vet_title.setText("" + vetsmessage.get(position).getQtsqualifications());
            }
            // Concatenating with "" turns a non-String value into its text form, and a null value
            // becomes the text "null".
            infoHolder.tv_vet_location.setText("" + vetsmessage.get(position).getQtsarea());
            infoHolder.tv_vet_id.setText("" + vetsmessage.get(position).getQtsvetid());
            String headid = vetsmessage.get(position).getQtshead();
            // The text "null" or an empty id means the record has no head image, so the bundled
            // default head drawable is used.
            if (!headid.equals("null") && !"".equals(headid)) {
                String headcontent = DAO.getProjectCacheImageDir() + File.separator + headid;
                File headimagePath = new File(headcontent);
                // A zero-length cached file is treated as missing, so it is queued for download
                // instead of being decoded.
                if (headimagePath.exists() && headimagePath.length() != 0) {
                    // The image is decoded at roughly the ImageView's layout width and height and
                    // then cropped round before display.
                    Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(headcontent,
                            infoHolder.img_vets.getLayoutParams().width, infoHolder.img_vets.getLayoutParams().height);
                    infoHolder.img_vets.setImageBitmap(ImageTool.toRoundBitmap(bitimg));
                } else {
                    //判断本地图片不存在的时候加入网络下载队列
                    ImageDownLoadJob imgdownloadJob = new ImageDownLoadJob(activity, headid, "FARM", DAO.readSP(activity, "TOKEN"), infoHolder.img_vets, true);
                    // The job is only queued here; it starts when run() reaches it, after earlier
                    // jobs and a 100 ms pause.
                    imageDownloadList.add(imgdownloadJob);
                }
            } else {
                infoHolder.img_vets.setImageResource(R.drawable.head);
            }
            //处理特长相关信息
            String[] myspecials = StringUtil.notNull(vetsmessage.get(position).getQtscustomspc()).split(",");
            switch (myspecials.length) {
                case 0:
                    infoHolder.tv_special1.setVisibility(View.GONE);
                    break;
                case 1:
                    if (!myspecials[0].equals("") && !myspecials[0].equals("null")) {
                        infoHolder.tv_special1.setText(myspecials[0]);
                        infoHolder.tv_special1.setVisibility(View.VISIBLE);
                    } else {
                        infoHolder.tv_special1.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    infoHolder.tv_special1.setText(myspecials[0]);
                    infoHolder.tv_special1.setVisibility(View.VISIBLE);
                    infoHolder.tv_special2.setText(myspecials[1]);
                    infoHolder.tv_special2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    infoHolder.tv_special1.setText(myspecials[0]);
                    infoHolder.tv_special1.setVisibility(View.VISIBLE);
                    infoHolder.tv_special2.setText(myspecials[1]);
                    infoHolder.tv_special2.setVisibility(View.VISIBLE);
                    infoHolder.tv_special3.setText(myspecials[2]);
                    infoHolder.tv_special3.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    infoHolder.tv_special1.setText(myspecials[0]);
                    infoHolder.tv_special1.setVisibility(View.VISIBLE);
                    infoHolder.tv_special2.setText(myspecials[1]);
                    infoHolder.tv_special2.setVisibility(View.VISIBLE);
                    infoHolder.tv_special3.setText(myspecials[2]);
                    infoHolder.tv_special3.setVisibility(View.VISIBLE);
                    infoHolder.tv_special4.setText(myspecials[3]);
                    infoHolder.tv_special4.setVisibility(View.VISIBLE);
                    break;
                // More than five pieces, e.g. "a,b,c,d,e,f", fill the five labels, and anything
                // past the fifth ("f") is not shown.
                default:
                    infoHolder.tv_special1.setText(myspecials[0]);
                    infoHolder.tv_special1.setVisibility(View.VISIBLE);
                    infoHolder.tv_special2.setText(myspecials[1]);
                    infoHolder.tv_special2.setVisibility(View.VISIBLE);
                    infoHolder.tv_special3.setText(myspecials[2]);
                    infoHolder.tv_special3.setVisibility(View.VISIBLE);
                    infoHolder.tv_special4.setText(myspecials[3]);
                    infoHolder.tv_special4.setVisibility(View.VISIBLE);
                    infoHolder.tv_special5.setText(myspecials[4]);
                    infoHolder.tv_special5.setVisibility(View.VISIBLE);
                    break;
            }

            // The click reads the id from the label rather than from the record, and passes along
            // the position captured when this row was bound.
            infoHolder.relay_vets.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vetid = infoHolder.tv_vet_id.getText().toString();
                    vetClick.onclickitem(view, position, vetid);
                }
            });

        } else {
            // Every holder that is not an InfoViewHolder is the footer created for TYPE_FOOTER.
            FootHolder footHolder = (FootHolder) holder;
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
        // TYPE_ITEM rows inflate listitem_vets; any other view type inflates the loadingmore
        // footer layout.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.listitem_vets, parent, false);
            holder = new InfoViewHolder(view);
        } else {
            final View itemView = LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.loadingmore, parent, false);
            holder = new FootHolder(itemView);
        }

        return holder;
    }


    class InfoViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout relay_vets;
        private TextView tv_vet_name;
        private TextView tv_vet_title;
        private TextView tv_vet_id;
        private TextView tv_vet_location;
        private TextView tv_special1;
        private TextView tv_special2;
        private TextView tv_special3;
        private TextView tv_special4;
        private TextView tv_special5;
        private ImageView img_vets;
        private ImageView img_next;

        public InfoViewHolder(final View itemView) {
            super(itemView);
            // This keeps RecyclerView from reusing this holder for other records, so labels that
            // onBindViewHolder leaves untouched keep their inflated state instead of showing
            // values from another row.
            this.setIsRecyclable(false);
            relay_vets = (RelativeLayout) itemView.findViewById(R.id.relay_vets);
            tv_vet_id = (TextView) itemView.findViewById(R.id.tv_vet_id);
            tv_vet_name = (TextView) itemView.findViewById(R.id.tv_vet_name);
            tv_vet_title = (TextView) itemView.findViewById(R.id.tv_vet_title);
            tv_vet_location = (TextView) itemView.findViewById(R.id.tv_vet_location);
            tv_special1 = (TextView) itemView.findViewById(R.id.tv_special1);
            tv_special2 = (TextView) itemView.findViewById(R.id.tv_special2);
            tv_special3 = (TextView) itemView.findViewById(R.id.tv_special3);
            tv_special4 = (TextView) itemView.findViewById(R.id.tv_special4);
            tv_special5 = (TextView) itemView.findViewById(R.id.tv_special5);
            img_vets = (ImageView) itemView.findViewById(R.id.img_vets);
            img_next = (ImageView) itemView.findViewById(R.id.img_next);
        }


    }

    /**
     * @param view 点击的View
     * @param pos  点击的位置
     *             Item点击事件
     */
    public interface VetClick {
        /**
         * pos is the adapter position captured at bind time, and vetid is the text of the row's id
         * label.
         */
        void onclickitem(View view, int pos, String vetid);
    }
}
