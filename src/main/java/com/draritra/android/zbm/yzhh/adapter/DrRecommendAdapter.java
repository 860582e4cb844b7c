/*
 * Lists recommended doctors followed by one footer row that shows either a loading state or an
 * end-of-list note. Positions below the list size bind DrMessage rows showing name, area, job,
 * profile and a round head image. The final position binds the footer, whose text follows the flag
 * set through setNoMore. Head images come from a cache file named by the head id, or, when that
 * file is absent, from an ImageDownLoadJob handed the row's image view. A tap on a row reports the
 * doctor id to the DrItemListener.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.draritra.android.zbm.yzhh.job.ImageDownLoadJob;
import com.draritra.android.zbm.yzhh.refresh.DrMessage;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.util.List;

public class DrRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private DrItemListener drItemListener;
    private List<DrMessage> drMessages;
    private Context context;
    private Activity activity;
    //标志
    private static final int TYPE_ITEM = 0,
            TYPE_FOOTER = 1;
    /**
     * Read only when the footer is bound, so a change shows once the footer is rebound.
     */
    private boolean noMore = false;

    //加载适配器（传入参数）
    public DrRecommendAdapter(Activity activity, Context context, List<DrMessage> drMessages) {
        this.context = context;
        this.drMessages = drMessages;
        this.activity = activity;
    }

    public interface DrItemListener {
        void onclickDr(String id);
    }

    public void setDrOnClickListener(DrItemListener drItemListener) {
        this.drItemListener = drItemListener;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the footer, but only when data exists: 3 doctors give 4 positions with
        // the footer at index 3, and an empty list gives 0, so no footer shows.
        return drMessages.size() == 0 ? 0 : drMessages.size() + 1;
    }

    //是否还有更多
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    //判断是FootView还是列表数据
    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer; with 4 positions, 3 + 1 == 4 picks TYPE_FOOTER,
        // while positions 0 to 2 pick TYPE_ITEM.
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows hold a FootHolder, so any holder that is not a DrRecommendViewHolder is cast
        // to one.
        if (holder instanceof DrRecommendViewHolder) {
            final DrRecommendViewHolder drHolder = (DrRecommendViewHolder) holder;
            final DrMessage message = drMessages.get(position);
            drHolder.tv_name.setText(message.getName());
            drHolder.tv_area.setText(message.getArea());
            drHolder.tv_job.setText(StringUtil.isNull(message.getJob()));
            drHolder.tv_profiles.setText(StringUtil.isNull(message.getProfiles()));
            drHolder.ll_famousdr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Calls the listener set by setDrOnClickListener, which has to be set before a
                    // row is tapped.
                    drItemListener.onclickDr(message.getId());
                }
            });
            String headid = message.getHead();
            // getHead must not return null; the text "null" or an empty id falls back to the
            // bundled default head.
            if (headid.equals("null") || "".equals(headid)) {
                drHolder.img_head.setImageResource(R.drawable.head);
            } else {
                //缓存文件路径构成：缓存文件工作路径 + 文件分割符 + Image缓存文件夹下存放的图片文件名
                String headcontent = new StringBuilder(String.valueOf(DAO.getProjectCacheImageDir())).append(File.separator).append(headid).toString();
                File headimagePath = new File(headcontent);  //缓存图片文件定义
                if (headimagePath.exists() && headimagePath.length() != 0x00L) { //判断缓存中是否存在文件或0KB的图片文件
                    Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(headcontent, drHolder.img_head.getLayoutParams().width, drHolder.img_head.getLayoutParams().height);
                    // Cached heads are decoded at the view's layout size and cropped to a round
                    // bitmap before display.
                    drHolder.img_head.setImageBitmap(ImageTool.toRoundBitmap(bitimg));
                } else {
                    // The job gets the activity, the head id, the "FARM" tag, the stored "TOKEN"
                    // value and the target view; no bitmap is set on the view here.
                    ImageDownLoadJob imgdownloadJob = new ImageDownLoadJob(activity, headid, "FARM", DAO.readSP(context, "TOKEN"), drHolder.img_head, true);
                    imgdownloadJob.startJob();
                }
            }
        } else {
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
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.listitem_drrecommend, parent, false);
            holder = new DrRecommendViewHolder(view);
            return holder;
        } else {
            // The footer layout is inflated from the activity's base context, while item rows use
            // the context passed to the constructor.
            View itemView = LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.loadingmore, parent, false);
            holder = new FootHolder(itemView);
            return holder;
        }
    }

    class DrRecommendViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_area;
        TextView tv_job;
        TextView tv_profiles;
        ImageView img_head;
        LinearLayout ll_famousdr;

        public DrRecommendViewHolder(View itemView) {
            super(itemView);
            ll_famousdr = (LinearLayout) itemView.findViewById(R.id.ll_famous_dr);
            tv_name = (TextView) itemView.findViewById(R.id.tv_drname);
            tv_profiles = (TextView) itemView.findViewById(R.id.tv_drprofile);
            tv_area = (TextView) itemView.findViewById(R.id.tv_drarea);
            tv_job = (TextView) itemView.findViewById(R.id.tv_drjob);
            img_head = (ImageView) itemView.findViewById(R.id.img_drhead);
            // Non-recyclable holders keep each row's image view bound to its own row while a
            // download job for it runs.
            this.setIsRecyclable(false);
        }
    }
}
