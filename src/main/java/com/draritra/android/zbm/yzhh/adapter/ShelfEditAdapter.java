/*
 * Lists cart entries for editing, showing each entry's cart id, count and picture with a checkbox
 * and a delete area. Binding reads the shared OrderDetailsMessage list by position. Checkbox
 * changes are written back into the entry and then passed to the check listener with the cart id.
 * Delete taps pass the cart id to the click listener. Product pictures come from the image cache
 * directory when a non-empty file exists; otherwise a GetProductImageJob is started for the view.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.job.GetProductImageJob;
import com.draritra.android.zbm.yzhh.refresh.OrderDetailsMessage;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.util.List;

public class ShelfEditAdapter extends RecyclerView.Adapter<ShelfEditAdapter.ShelfViewHolder> {

	private List<OrderDetailsMessage> goodsmessage;
	private Context context;
	private ShelfAdapterClick shelfAdapterClick;
	private ShelfCheckClick shelfcheckClick;

	public ShelfEditAdapter(Context context, List<OrderDetailsMessage> goodsmessage) {
		this.context = context;
		this.goodsmessage = goodsmessage;
	}

	public interface ShelfAdapterClick {
		void onclickshlef(View itemView, int position, String shopcartid);
	}

	public void setshelfclick(ShelfAdapterClick shelfAdapterClick) {
		this.shelfAdapterClick = shelfAdapterClick;
	}

	public interface ShelfCheckClick {
		void onclickcheckshlef(boolean ischeck, int position, String shopcartid);
	}

	public void setshelfcheckclick(ShelfCheckClick shelfcheckClick) {
		this.shelfcheckClick = shelfcheckClick;
	}

	@Override
	public int getItemCount() {
		return goodsmessage.size();
	}

	@SuppressLint("NewApi")
	@Override
	public void onBindViewHolder(ShelfViewHolder holder, final int position) {
		// Both listeners identify an entry by this cart id, not by product id.
		holder.tv_cartid.setText(goodsmessage.get(position).getQTSSHOPCARID());
		holder.tv_count.setText(goodsmessage.get(position).getQTNPRODUCTCOUNT() + "");
		holder.ckb.setChecked(goodsmessage.get(position).isIschecked());
		holder.layout_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				shelfAdapterClick.onclickshlef(view, position, goodsmessage.get(position).getQTSSHOPCARID() + "");
			}
		});

		// Set after setChecked above, so restoring the stored state during binding does not fire
		// it; later changes update the entry before notifying.
		holder.ckb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonview, boolean ischecked) {
				goodsmessage.get(position).setIschecked(ischecked);
				shelfcheckClick.onclickcheckshlef(ischecked, position, goodsmessage.get(position).getQTSSHOPCARID() + "");
			}
		});

		String url = StringUtil.notNullNoTrim(goodsmessage.get(position).getQTSPRODUCTIMAGE());
		String imageid = "";

		if (!"".equals(StringUtil.notNullNoTrim(url))) {
			// When "image/" is absent, indexOf returns -1 and start becomes 5; the length and
			// ordering checks below then decide whether an id is taken.
			int start = url.indexOf("image/") + 6;
			int end = url.lastIndexOf(".");
			if (url.length() > 13 && end >= start) {
				imageid = url.substring(start, end).replace("_", "").replace("/", "");
			}
		}
		if (!imageid.equals("null") && !"".equals(imageid)) {
			// The same cache id names both the file looked up here and the file the download job
			// is given.
			String headcontent = DAO.getProjectCacheImageDir() + File.separator + imageid;
			File headimagePath = new File(headcontent);
			if (headimagePath.exists() && headimagePath.length() != 0) {
				Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(headcontent, holder.img_commodity.getLayoutParams().width,
						holder.img_commodity.getLayoutParams().height);
				holder.img_commodity.setImageBitmap(bitimg);
			} else {
				// Unlike the cart adapter, this passes the adapter's own context to the job.
				GetProductImageJob getproductimagejob = new GetProductImageJob(context, url, imageid, holder.img_commodity);
				getproductimagejob.startJob();
			}
		}

	}

	@Override
	public ShelfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.listitem_shelf_edit, parent, false);
		ShelfViewHolder holder = new ShelfViewHolder(view);
		return holder;
	}

	class ShelfViewHolder extends RecyclerView.ViewHolder {

		TextView tv_cartid;
		TextView tv_count;
		CheckBox ckb;
		LinearLayout layout_delete;
		ImageView img_commodity;

		public ShelfViewHolder(View itemView) {
			super(itemView);
			tv_count = (TextView) itemView.findViewById(R.id.tv_count);
			tv_cartid = (TextView) itemView.findViewById(R.id.tv_cartid);
			ckb = (CheckBox) itemView.findViewById(R.id.checkBox1);
			layout_delete = (LinearLayout) itemView.findViewById(R.id.layout_delete);
			img_commodity = (ImageView) itemView.findViewById(R.id.img_commodity);
			// Kept out of RecyclerView's reuse pool, so each holder stays bound to one position's
			// listeners.
			setIsRecyclable(false);
		}
	}

}
