/*
 * Lists the doctors the user follows, followed by a load-more footer row. getItemCount adds one
 * slot past the data, getItemViewType marks that last slot as the footer, and onCreateViewHolder
 * picks the row or footer layout from that type. Each row shows a head image, up to five strength
 * labels, the job, the name and the area. The head image comes from the local cache or from a
 * download job. A tap passes the doctor id to the listener set through setMyconcernListener, and
 * setNoMore switches the footer between loading and no-more text.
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

public class MyConcernAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_FOOTER = 1;
	/**
	 * Read only when the footer is bound, so a change shows only after the footer is bound again;
	 * nothing here notifies the list.
	 */
	private boolean noMore = false;
	private Context context;
	/**
	 * Kept by reference rather than copied, so the caller's later changes to this list show after
	 * the caller notifies the adapter.
	 */
	private List<DrMessage> drMessages;
	private MyConcernListener concernListener;
	private Activity activity;


	public MyConcernAdapter(Activity activity , Context context,
							List<DrMessage> drMessages) {
		this.context=context;
		this.drMessages = drMessages;
		this.activity = activity;
	}

	/**
	 * Must be set before any row is tapped, because the click handler calls the listener without
	 * checking it.
	 */
	public void setMyconcernListener(MyConcernListener concernListener) {
		this.concernListener = concernListener;
	}

	@Override
	public int getItemCount() {
		// An empty list yields no rows, so no footer appears either; otherwise one extra slot
		// holds the footer, e.g. 3 doctors give 4 slots.
		return (drMessages.size() == 0) ? 0 : drMessages.size() + 1;
	}

	public void setNoMore(boolean noMore) {
		this.noMore = noMore;
	}

	// 得到对应索引的视图类型，如果当前点的项目是最后一项，则是脚部
	@Override
	public int getItemViewType(int position) {
		// With 3 doctors the count is 4, so positions 0 to 2 are doctor rows and position 3, where
		// position + 1 equals the count, is the footer.
		return ((position + 1) == getItemCount()) ? TYPE_FOOTER : TYPE_ITEM;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,
			final int position) {
		if (holder instanceof ConcernViewHolder) {
			ConcernViewHolder concernHolder = (ConcernViewHolder) holder;

			final String id = drMessages.get(position).getId();
			String name = drMessages.get(position).getName();
			String area = drMessages.get(position).getArea();
			// Splits the strength text on commas, e.g. 内科,外科 gives two pieces, while a text made
			// only of commas gives zero.
			String[] strength = StringUtil.notNull(drMessages.get(position).getMyStrength()).split(",");

			// 头像
			String headid = StringUtil.notNullNoTrim(drMessages.get(position).getHead());
			// An empty head id, or the text null, falls back to the bundled default head image.
			if (headid.equals("null") || "".equals(headid)) {
				concernHolder.img_vets.setImageResource(com.draritra.android.zbm.yzhh.R.drawable.head);
			} else {
				String headcontent = DAO.getProjectCacheImageDir() + File.separator + headid;
				File headimagePath = new File(headcontent);
				// A cached file is used only if it exists and is non-empty; it is decoded scaled
				// to the image view's layout size and then rounded.
				if (headimagePath.exists() && headimagePath.length()!=0) {// 存在图片（即上次的画面）
					Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(headcontent, concernHolder.img_vets.getLayoutParams().width,concernHolder.img_vets.getLayoutParams().height);
					concernHolder.img_vets.setImageBitmap(ImageTool.toRoundBitmap(bitimg));
				} else {
					// With no usable cache file, a download job is started for this id with the
					// stored TOKEN and this image view as its target.
					ImageDownLoadJob imgdownloadJob = new ImageDownLoadJob(activity, headid, "FARM", DAO.readSP(context, "TOKEN"),concernHolder.img_vets,true);
					imgdownloadJob.startJob();
				}
			}



			// Shows one label per piece for up to four pieces, and the first five pieces for five
			// or more; labels beyond the count keep what the layout set.
			switch (strength.length){
				case 0:
					concernHolder.tv_special1.setVisibility(View.GONE);
					break;
				// A single empty or null piece, such as an empty strength text produces, hides the
				// first label.
				case 1:
					if (strength[0].equals("null") || strength[0].equals("")){
						concernHolder.tv_special1.setVisibility(View.GONE);
					}else{
						concernHolder.tv_special1.setText(strength[0]);
						concernHolder.tv_special1.setVisibility(View.VISIBLE);
					}
					break;
				case 2:
					concernHolder.tv_special1.setText(strength[0]);
					concernHolder.tv_special1.setVisibility(View.VISIBLE);
					concernHolder.tv_special2.setText(strength[1]);
					concernHolder.tv_special2.setVisibility(View.VISIBLE);
					break;
				case 3:
					concernHolder.tv_special1.setText(strength[0]);
					concernHolder.tv_special1.setVisibility(View.VISIBLE);
					concernHolder.tv_special2.setText(strength[1]);
					concernHolder.tv_special2.setVisibility(View.VISIBLE);
					concernHolder.tv_special3.setText(strength[2]);
					concernHolder.tv_special3.setVisibility(View.VISIBLE);
					break;
				case 4:
					concernHolder.tv_special1.setText(strength[0]);
					concernHolder.tv_special1.setVisibility(View.VISIBLE);
					concernHolder.tv_special2.setText(strength[1]);
					concernHolder.tv_special2.setVisibility(View.VISIBLE);
					concernHolder.tv_special3.setText(strength[2]);
					concernHolder.tv_special3.setVisibility(View.VISIBLE);
					concernHolder.tv_special4.setText(strength[3]);
					concernHolder.tv_special4.setVisibility(View.VISIBLE);
					break;
				default:
					concernHolder.tv_special1.setText(strength[0]);
					concernHolder.tv_special1.setVisibility(View.VISIBLE);
					concernHolder.tv_special2.setText(strength[1]);
					concernHolder.tv_special2.setVisibility(View.VISIBLE);
					concernHolder.tv_special3.setText(strength[2]);
					concernHolder.tv_special3.setVisibility(View.VISIBLE);
					concernHolder.tv_special4.setText(strength[3]);
					concernHolder.tv_special4.setVisibility(View.VISIBLE);
					concernHolder.tv_special5.setText(strength[4]);
					concernHolder.tv_special5.setVisibility(View.VISIBLE);
					break;
			}
			//判断是否存在职位信息
			if (!"".equals(drMessages.get(position).getJob()) && !"null".equals(StringUtil.notNullNoTrim(drMessages.get(position).getJob()))) {
				// Reached only for a job that is neither empty nor the text null; otherwise the
				// job view keeps its layout text.
				concernHolder.tv_job.setText(drMessages.get(position)
						.getJob());
			}
			concernHolder.tv_name.setText(name);
			concernHolder.tv_area.setText(area);

			concernHolder.relay_concern
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							concernListener.onclickConcern(id);
						}
					});

		} else if (holder instanceof FootHolder) {
			FootHolder footHolder = (FootHolder) holder;
			if (noMore) {
				// 显示处no more提示
				footHolder.getTv_loading().setText("—— 没有更多了 ——");
				footHolder.getPb_loading().setVisibility(View.GONE);
			} else {
				footHolder.getTv_loading().setText("正在加载");
				footHolder.getPb_loading().setVisibility(View.VISIBLE);
			}

		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder holder = null;
		// Any view type other than TYPE_ITEM, which here can only be TYPE_FOOTER, inflates the
		// loading-more footer.
		if (viewType == TYPE_ITEM) {
			View view = LayoutInflater.from(context).inflate(R.layout.listitem_myconcern,
					parent, false);
			ConcernViewHolder viewHolder = new ConcernViewHolder(view);
			holder = viewHolder;
		} else {
			View itemView = LayoutInflater.from(context).inflate(
					R.layout.loadingmore, parent, false);
			FootHolder viewHolder = new FootHolder(itemView);
			holder = viewHolder;
		}
		return holder;
	}

	class ConcernViewHolder extends RecyclerView.ViewHolder {
		private TextView tv_name,tv_area,tv_special1,tv_special2,tv_special3,tv_special4,tv_special5,tv_job;
		private RelativeLayout relay_concern;
		private ImageView img_vets;

		/**
		 * Looks up the eight text labels, the clickable layout and the head image once, then marks
		 * the holder non-recyclable so RecyclerView does not reuse it at other positions.
		 */
		public ConcernViewHolder(View itemView) {
			super(itemView);
			relay_concern = (RelativeLayout) itemView
					.findViewById(R.id.relay_myconcern_item);
			tv_name = (TextView) itemView.findViewById(R.id.tv_conern_name);
			tv_job = (TextView) itemView.findViewById(R.id.tv_concern_job);
			tv_area = (TextView) itemView.findViewById(R.id.tv_concern_area);
			tv_special1 = (TextView) itemView.findViewById(R.id.tv_strength1);
			tv_special2 = (TextView) itemView.findViewById(R.id.tv_strength2);
			tv_special3 = (TextView) itemView.findViewById(R.id.tv_strength3);
			tv_special4 = (TextView) itemView.findViewById(R.id.tv_strength4);
			tv_special5 = (TextView) itemView.findViewById(R.id.tv_strength5);
			img_vets = (ImageView) itemView.findViewById(R.id.img_myconcern_drhead);
			setIsRecyclable(false);

		}

	}

	/**
	 * Receives the id of the doctor whose row was tapped.
	 */
	public interface MyConcernListener {
		public void onclickConcern(String id);
	}

}
