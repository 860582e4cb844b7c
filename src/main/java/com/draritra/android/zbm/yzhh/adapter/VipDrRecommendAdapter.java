/*
 * Binds a list of VetsMessage records into RecyclerView rows built from the listitem_vets layout,
 * filling name, qualification, area, id, up to five speciality labels and a round head image. It
 * has no footer row and no download queue: when a record's head image is missing from the cache
 * directory, onBindViewHolder builds an ImageDownLoadJob and starts it right away. Row taps pass
 * only the vet id to the VetClick set through setvetclick, which has to be registered before a row
 * is tapped.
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

import java.io.File;
import java.util.List;

public class VipDrRecommendAdapter extends RecyclerView.Adapter<VipDrRecommendAdapter.DrRecommendViewHolder> {
    private List<VetsMessage> vetsmessage;
    private Activity activity;
    private VetClick vetClick; // 绑定点击事件
    private String tv_shelf_name;
    /**
     * Holds the id of the most recently tapped row, taken from its id label.
     */
    private String vetid;

    public VipDrRecommendAdapter(Activity activity, List<VetsMessage> vetsmessage) {
        this.activity = activity;
        this.vetsmessage = vetsmessage;
    }

    /**
     * 绑定点击事件
     */
    public void setvetclick(VetClick vetClick) {
        this.vetClick = vetClick;
    }

    @Override
    public int getItemCount() {
        // One row per record, with no footer, so an empty list shows nothing.
        return vetsmessage.size();
    }

    @Override
    public void onBindViewHolder(DrRecommendViewHolder holder, final int position) {
        final DrRecommendViewHolder goodHolder = holder;

        //获取标题相关信息
        goodHolder.tv_vet_name.setText(vetsmessage.get(position).getQtsvetname());
        // Adding "" turns a null qualification into the text "null", which the check below then
        // skips; for example, null leaves tv_vet_title at its layout text.
        String QTSQUALIFICATIONS = vetsmessage.get(position).getQtsqualifications() + "";
        if (!QTSQUALIFICATIONS.equals("null")) {
            goodHolder.tv_vet_title.setText(StringUtil.notNullNoTrim(QTSQUALIFICATIONS));
        }
        // Null area or id values appear as the text "null", since concatenation converts them.
        goodHolder.tv_vet_location.setText(vetsmessage.get(position).getQtsarea()+"");
        goodHolder.tv_vet_id.setText(vetsmessage.get(position).getQtsvetid()+"");

        //处理特长相关信息
        String[] myspecials = StringUtil.notNull(vetsmessage.get(position).getQtscustomspc()).split(",");
        // Pieces fill labels in order: "a,b" shows two labels. Zero pieces, from a string of only
        // commas, leave every label as inflated, and a single empty or "null" piece hides the
        // first label.
        switch (myspecials.length) {
            case 0:
                break;
            case 1:
                if (!myspecials[0].equals("")&&!myspecials[0].equals("null")) {
                    goodHolder.tv_special1.setText(myspecials[0]);
                    goodHolder.tv_special1.setVisibility(View.VISIBLE);
                } else {
                    goodHolder.tv_special1.setVisibility(View.GONE);
                }
                break;
            case 2:
                goodHolder.tv_special1.setText(myspecials[0]);
                goodHolder.tv_special1.setVisibility(View.VISIBLE);
                goodHolder.tv_special2.setText(myspecials[1]);
                goodHolder.tv_special2.setVisibility(View.VISIBLE);
                break;
            case 3:
                goodHolder.tv_special1.setText(myspecials[0]);
                goodHolder.tv_special1.setVisibility(View.VISIBLE);
                goodHolder.tv_special2.setText(myspecials[1]);
                goodHolder.tv_special2.setVisibility(View.VISIBLE);
                goodHolder.tv_special3.setText(myspecials[2]);
                goodHolder.tv_special3.setVisibility(View.VISIBLE);
                break;
            case 4:
                goodHolder.tv_special1.setText(myspecials[0]);
                goodHolder.tv_special1.setVisibility(View.VISIBLE);
                goodHolder.tv_special2.setText(myspecials[1]);
                goodHolder.tv_special2.setVisibility(View.VISIBLE);
                goodHolder.tv_special3.setText(myspecials[2]);
                goodHolder.tv_special3.setVisibility(View.VISIBLE);
                goodHolder.tv_special4.setText(myspecials[3]);
                goodHolder.tv_special4.setVisibility(View.VISIBLE);
                break;
            // Five or more pieces fill all five labels, and pieces after the fifth are not shown.
            default:
                goodHolder.tv_special1.setText(myspecials[0]);
                goodHolder.tv_special1.setVisibility(View.VISIBLE);
                goodHolder.tv_special2.setText(myspecials[1]);
                goodHolder.tv_special2.setVisibility(View.VISIBLE);
                goodHolder.tv_special3.setText(myspecials[2]);
                goodHolder.tv_special3.setVisibility(View.VISIBLE);
                goodHolder.tv_special4.setText(myspecials[3]);
                goodHolder.tv_special4.setVisibility(View.VISIBLE);
                goodHolder.tv_special5.setText(myspecials[4]);
                goodHolder.tv_special5.setVisibility(View.VISIBLE);
                break;
        }
        //获取兽医头像
        String headid = vetsmessage.get(position).getQtshead();

        // The text "null" or an empty id means there is no head image, so the default head
        // drawable is shown.
        if (!headid.equals("null") && !"".equals(headid)) {
            String headcontent = DAO.getProjectCacheImageDir() + File.separator + headid;
            File headimagePath = new File(headcontent);
            // A missing file or a zero-length file both lead to a download rather than a decode.
            if (headimagePath.exists() && headimagePath.length() != 0) {
                Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(headcontent,
                        goodHolder.img_vets.getLayoutParams().width, goodHolder.img_vets.getLayoutParams().height);
                goodHolder.img_vets.setImageBitmap(ImageTool.toRoundBitmap(bitimg));

            } else {

                //判断本地图片不存在的时候启动网络下载
                ImageDownLoadJob imgdownloadJob = new ImageDownLoadJob(activity,headid, "FARM", DAO.readSP(activity, "TOKEN"), holder.img_vets,true);
                // Started at once on the binding thread, so each bind of a row whose image is
                // still missing builds and starts a new job.
                imgdownloadJob.startJob();
            }
        } else {
            goodHolder.img_vets.setImageResource(R.drawable.head);
        }

        //点击响应
          goodHolder.relay_vets.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                  vetid = goodHolder.tv_vet_id.getText().toString();
                  vetClick.onclickitem(vetid);

              }
          });

    }


    @Override
    public DrRecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.listitem_vets, parent, false);
        return new DrRecommendViewHolder(view);
    }


    class DrRecommendViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout relay_vets;
        private TextView tv_vet_name;
        private TextView tv_vet_title;
        private TextView tv_vet_id;//兽医id
        private TextView tv_vet_location;
        private TextView tv_special1;
        private TextView tv_special2;
        private TextView tv_special3;
        private TextView tv_special4;
        private TextView tv_special5;
        private ImageView img_vets;
        private ImageView img_next;

        public DrRecommendViewHolder(View itemView) {
            super(itemView);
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
            // This keeps RecyclerView from reusing this holder for other records, so fields that
            // onBindViewHolder does not set keep their inflated state instead of values from
            // another row.
            this.setIsRecyclable(false);
        }

    }

    public interface VetClick {
        /**
         * Gets only the tapped row's vet id as text, with no view or position.
         */
        void onclickitem(String vetid);
    }


}
