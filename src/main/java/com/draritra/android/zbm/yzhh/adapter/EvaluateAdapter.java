/*
 * Shows customer evaluations followed by a footer row, and fetches missing head images one at a
 * time on a background loop. Binding masks the phone number, picks a question text, turns the two
 * rating fields into a satisfaction label and shows the comment. A head not found in the cache is
 * queued as an ImageDownloadHead rather than downloaded at once. run() takes queued heads from the
 * front while onBindViewHolder appends to the back of the same synchronized list. The footer sits
 * at the last position and its text is chosen by setNoMore.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.ui.ImageDownloadHead;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.StringUtil;
import com.draritra.android.zbm.yzhh.util.ThreadTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Also a Runnable. run() drains the head download queue until the activity is finishing, so it must be run on
 * its own thread. Until it runs, queued heads are never downloaded.
 */
public class EvaluateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Runnable {
    private Activity activity;
    private List<Map> evaluatemessage;
    //标志
    private static final int TYPE_ITEM = 0,
            TYPE_FOOTER = 1;
    private boolean noMore = false;
    //待下载的头像队列
    private List<ImageDownloadHead> imageDownloadHeadList;

    //加载适配器（传入参数）
    public EvaluateAdapter(Activity activity, List<Map> evaluatemessage) {
        this.activity = activity;
        this.evaluatemessage = evaluatemessage;
        // Synchronized because binds on the main thread add entries while run() reads and removes
        // them on its own thread.
        imageDownloadHeadList = Collections.synchronizedList(new ArrayList<ImageDownloadHead>());
    }

    @Override
    public void run() {
        // Checked once per pass, so heads still queued when the activity finishes are never
        // downloaded.
        while (!activity.isFinishing()) {
            if (imageDownloadHeadList.size() > 0) {
                ThreadTool.sleepy(100L);
                // With a single runner taking from the front and binds only appending at the end,
                // the entry downloaded here is the one removed next.
                imageDownloadHeadList.get(0).downloadImage();
                imageDownloadHeadList.remove(0);
            } else {
                // With an empty queue the loop waits one second before checking again.
                ThreadTool.sleepy(1000L);
            }
        }
    }

    @Override
    public int getItemCount() {
        // 5 evaluations give 6 positions with index 5 as the footer; no evaluations give 0
        // positions and no footer.
        return evaluatemessage.size() == 0 ? 0 : evaluatemessage.size() + 1;
    }

    //是否还有更多
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    //判断是FootView还是列表数据
    @Override
    public int getItemViewType(int position) {
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof InfoViewHolder) {
          final  InfoViewHolder infoHolder = (InfoViewHolder) holder;
           final Map EvaluateMap = evaluatemessage.get(position);

            //拼接手机号，中间四位以*隐藏
            String phone = EvaluateMap.get("QTSPHONE").toString().substring(0, 3);
            phone += "****";
            phone += EvaluateMap.get("QTSPHONE").toString().substring(7);
            // A non-empty QTSQUESTIONCONTENT wins, then QTSQUESTIONTITILE; if both are empty or
            // "null", the row reads as an offline consultation.
            if(!"".equals(StringUtil.notNullNoTrim(EvaluateMap.get("QTSQUESTIONCONTENT"))) && !"null".equals(StringUtil.notNullNoTrim(EvaluateMap.get("QTSQUESTIONCONTENT")))){
                String problem = "问题：" + EvaluateMap.get("QTSQUESTIONCONTENT");
                infoHolder.tv_problem_content.setText(problem);
            } else if (!"".equals(StringUtil.notNullNoTrim(EvaluateMap.get("QTSQUESTIONTITILE"))) && !"null".equals(StringUtil.notNullNoTrim(EvaluateMap.get("QTSQUESTIONTITILE")))) {
                String problem = "问题：" + EvaluateMap.get("QTSQUESTIONTITILE");
                infoHolder.tv_problem_content.setText(problem);
            } else{
                infoHolder.tv_problem_content.setText("问题：线下咨询");
            }
            //设置评论消息
            infoHolder.tv_farmphone.setText(phone);
            // Missing or unparsable ratings count as 0; a total of 8 or more gives 很满意, 6 or 7
            // gives 满意, and 5 or less gives 一般, e.g. 4 + 3 = 7 gives 满意.
            int score = StringUtil.parseInt(EvaluateMap.get("QTNSERVICE"), 0) + StringUtil.parseInt(EvaluateMap.get("QTNPROFESSIONAL"), 0);
            if (score > 7) {
                infoHolder.tv_score.setText("很满意");
            } else if (score > 5 && score < 8) {
                infoHolder.tv_score.setText("满意");
            } else {
                infoHolder.tv_score.setText("一般");
            }

            // QTSCOMMENTCONTENT must be present, since toString is called on it directly.
            infoHolder.tv_content.setText(EvaluateMap.get("QTSCOMMENTCONTENT").toString());
            //开始加载图片
            String headid = StringUtil.notNullNoTrim(EvaluateMap.get("QTSHEAD"));
            if (headid.equals("null") || "".equals(headid)) {
                infoHolder.img_head.setImageResource(R.drawable.head);
            } else {
                //缓存文件路径构成：缓存文件工作路径 + 文件分割符 + Image缓存文件夹下存放的图片文件名
                String headcontent = new StringBuilder(String.valueOf(DAO.getProjectCacheImageDir())).append(File.separator).append(headid).toString();
                File headimagePath = new File(headcontent);  //缓存图片文件定义
                if (headimagePath.exists() && headimagePath.length() != 0x00L) { //判断缓存中是否存在文件或0KB的图片文件
                    Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(headcontent, infoHolder.img_head.getLayoutParams().width, infoHolder.img_head.getLayoutParams().height);
                    infoHolder.img_head.setImageBitmap(ImageTool.toRoundBitmap(bitimg));
                } else {
                    ImageDownloadHead imgdownloadhead = new ImageDownloadHead(activity, headid, DAO.readSP(activity, "TOKEN"), infoHolder.img_head);
                    // Each bind of an uncached head appends a new entry, so a row bound twice
                    // before its download is queued twice; nothing is downloaded until run() is
                    // going.
                    imageDownloadHeadList.add(imgdownloadhead);
                }
            }
        } else {
            // Any holder that is not an InfoViewHolder is the footer's FootHolder.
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
            View view = LayoutInflater.from(activity).inflate(R.layout.listitem_evaluate, parent, false);
            holder = new InfoViewHolder(view);
            return holder;
        } else {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.loadingmore, parent, false);

            holder = new FootHolder(itemView);
            return holder;
        }
    }

    class InfoViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_head;
        private TextView tv_farmphone;
        private TextView tv_score;
        private TextView tv_content;
        private TextView tv_problem_content;

        public InfoViewHolder(View itemView) {
            super(itemView);
            img_head = (ImageView) itemView.findViewById(R.id.image_head);
            tv_farmphone = (TextView) itemView.findViewById(R.id.tv_farmphone);
            tv_score = (TextView) itemView.findViewById(R.id.tv_score);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_problem_content = (TextView) itemView.findViewById(R.id.tv_problem_content);
            // Holders are not recycled, so a queued ImageDownloadHead keeps the image view of the
            // row that queued it.
            this.setIsRecyclable(false);
        }
    }
}
