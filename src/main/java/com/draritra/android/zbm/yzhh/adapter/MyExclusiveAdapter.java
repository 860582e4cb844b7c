/*
 * Fills a RecyclerView with one row per DrMessage in the list given to the constructor.
 * onCreateViewHolder inflates a row, and ConcernViewHolder looks up its views once.
 * onBindViewHolder then writes the name, area, job, up to five strength tags, an expiry date and a
 * round avatar into those views. The avatar is decoded from the project image cache when the file
 * is there, and otherwise an ImageDownLoadJob is started with the row's image view. Row taps go to
 * the MyExclusiveListener, which must be set with setMyexclusiveListener before any row is
 * clicked.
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
import com.draritra.android.zbm.yzhh.refresh.DrMessage;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.util.List;

/**
 * 我的关注Adapter
 *
 */
public class MyExclusiveAdapter extends RecyclerView.Adapter<MyExclusiveAdapter.ConcernViewHolder> {
    /**
     * This is the caller's list itself, held by reference, so getItemCount and binding read its
     * current contents; change it and then notify the adapter.
     */
    private List<DrMessage> drMessages;
    /**
     * Serves as the context for inflating rows, for reading the stored TOKEN and for starting
     * avatar downloads.
     */
    private Activity activity;

    /**
     * Stays null until setMyexclusiveListener is called, and row clicks call it without a check.
     */
    private MyExclusiveListener exclusiveListener;

    public MyExclusiveAdapter(Activity mActivity, List<DrMessage> drMessages) {
        this.activity = mActivity;
        this.drMessages = drMessages;
    }

    public void setMyexclusiveListener(MyExclusiveListener mexclusiveListener) {
        this.exclusiveListener = mexclusiveListener;
    }

    @Override
    public int getItemCount() {
        return drMessages.size();
    }


    @Override
    public void onBindViewHolder(final ConcernViewHolder holder, int position) {

        final String id = drMessages.get(position).getId();
        String name = drMessages.get(position).getName();
        String area = drMessages.get(position).getArea();
        String job = drMessages.get(position).getJob();
        // String.split drops trailing empty pieces, so "a,b" gives 2 pieces, "" gives one empty
        // piece (handled in case 1) and "," gives 0.
        String[] strength = StringUtil.notNull(drMessages.get(position).getMyStrength()).split(",");
        // Each case fills the first n strength views and leaves the rest as they are. Five or more
        // pieces go to default, which shows only the first five, so "a,b,c,d,e,f" shows a to e.
        switch (strength.length) {
            case 0:
                holder.tv_special1.setVisibility(View.GONE);
                break;
            case 1:
                // A single piece that is blank or the literal text "null" counts as no strength,
                // so the first tag is hidden.
                if (!strength[0].equals("") && !strength[0].equals("null")) {
                    holder.tv_special1.setText(strength[0]);
                    holder.tv_special1.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_special1.setVisibility(View.GONE);
                }
                break;
            case 2:
                holder.tv_special1.setText(strength[0]);
                holder.tv_special1.setVisibility(View.VISIBLE);
                holder.tv_special2.setText(strength[1]);
                holder.tv_special2.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.tv_special1.setText(strength[0]);
                holder.tv_special1.setVisibility(View.VISIBLE);
                holder.tv_special2.setText(strength[1]);
                holder.tv_special2.setVisibility(View.VISIBLE);
                holder.tv_special3.setText(strength[2]);
                holder.tv_special3.setVisibility(View.VISIBLE);
                break;
            case 4:
                holder.tv_special1.setText(strength[0]);
                holder.tv_special1.setVisibility(View.VISIBLE);
                holder.tv_special2.setText(strength[1]);
                holder.tv_special2.setVisibility(View.VISIBLE);
                holder.tv_special3.setText(strength[2]);
                holder.tv_special3.setVisibility(View.VISIBLE);
                holder.tv_special4.setText(strength[3]);
                holder.tv_special4.setVisibility(View.VISIBLE);
                break;
            default:
                holder.tv_special1.setText(strength[0]);
                holder.tv_special1.setVisibility(View.VISIBLE);
                holder.tv_special2.setText(strength[1]);
                holder.tv_special2.setVisibility(View.VISIBLE);
                holder.tv_special3.setText(strength[2]);
                holder.tv_special3.setVisibility(View.VISIBLE);
                holder.tv_special4.setText(strength[3]);
                holder.tv_special4.setVisibility(View.VISIBLE);
                holder.tv_special5.setText(strength[4]);
                holder.tv_special5.setVisibility(View.VISIBLE);
                break;
        }

        String head = drMessages.get(position).getHead();
        // The literal string "null" and the empty string both mean no avatar, and the placeholder
        // drawable is shown instead.
        if (!head.equals("null") && !"".equals(head)) {
            String headcontent = DAO.getProjectCacheImageDir() + File.separator + head;
            File headimagePath = new File(headcontent);
            // A zero-length cache file counts as missing, so an empty file leads to a new download
            // rather than a decode.
            if (headimagePath.exists() && headimagePath.length() != 0) {
                // The bitmap is decoded at the image view's layout width and height, then made
                // round by ImageTool.
                Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(headcontent, holder.img_myconcern_drhead.getLayoutParams().width, holder.img_myconcern_drhead.getLayoutParams().height);
                holder.img_myconcern_drhead.setImageBitmap(ImageTool.toRoundBitmap(bitimg));
            } else {
                // The job gets the file name, the "FARM" tag, the TOKEN value from DAO.readSP and
                // this row's image view; startJob runs it.
                ImageDownLoadJob imgdownloadJob = new ImageDownLoadJob(activity, head, "FARM",
                        DAO.readSP(activity, "TOKEN"), holder.img_myconcern_drhead, true);
                imgdownloadJob.startJob();
            }

        } else {
            holder.img_myconcern_drhead.setImageResource(R.drawable.head);
        }
        String endtime = drMessages.get(position).getEndtime();
        // endtime must be a decimal long string, or parseLong throws; StringUtil formats it as a
        // date and the expiry suffix is appended.
        holder.tv_concern_endtime.setText(StringUtil.dateFromLongToDateString(Long.parseLong(endtime)) + " 到期");
        holder.tv_name.setText(name);
        holder.tv_area.setText(area);
        // A job of "null" leaves the text view as inflated instead of printing the word.
        if (!job.equals("null")) {
            holder.tv_job.setText(StringUtil.notNullNoTrim(job));
        }
        holder.img_myexclusive.setVisibility(View.VISIBLE);
        // id is captured as final so each row's click reports its own message id.
        holder.relay_concern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exclusiveListener.onclickExclusive(id);
            }
        });
    }

    @Override
    public ConcernViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the XML layout params apply.
        View view = LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.listitem_myconcern, parent, false);
        return new ConcernViewHolder(view);
    }

    /**
     * Holds one row's views, found once per inflation, so binding does not search the view tree
     * again.
     */
    class ConcernViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout relay_concern;
        private TextView tv_name;
        private TextView tv_job;
        private TextView tv_area;
        private TextView tv_special1;
        private TextView tv_special2;
        private TextView tv_special3;
        private TextView tv_special4;
        private TextView tv_special5;
        private TextView tv_concern_endtime;
        private ImageView img_myexclusive;
        private ImageView img_myconcern_drhead;

        public ConcernViewHolder(View itemView) {
            super(itemView);

            relay_concern = (RelativeLayout) itemView.findViewById(R.id.relay_myconcern_item);
            tv_name = (TextView) itemView.findViewById(R.id.tv_conern_name);
            tv_job = (TextView) itemView.findViewById(R.id.tv_concern_job);
            tv_area = (TextView) itemView.findViewById(R.id.tv_concern_area);
            tv_special1 = (TextView) itemView.findViewById(R.id.tv_strength1);
            tv_special2 = (TextView) itemView.findViewById(R.id.tv_strength2);
            tv_special3 = (TextView) itemView.findViewById(R.id.tv_strength3);
            tv_special4 = (TextView) itemView.findViewById(R.id.tv_strength4);
            tv_special5 = (TextView) itemView.findViewById(R.id.tv_strength5);
            tv_concern_endtime = (TextView) itemView.findViewById(R.id.tv_concern_endtime);
            img_myexclusive = (ImageView) itemView.findViewById(R.id.img_myexclusive);
            img_myconcern_drhead = (ImageView) itemView.findViewById(R.id.img_myconcern_drhead);
            // These holders are kept out of the recycled pool, so views a bind leaves untouched,
            // such as unused strength tags, are not left over from another item.
            setIsRecyclable(false);
        }
    }

    /**
     * Receives the id of the DrMessage whose row was tapped.
     */
    public interface MyExclusiveListener {
        void onclickExclusive(String id);
    }
}
