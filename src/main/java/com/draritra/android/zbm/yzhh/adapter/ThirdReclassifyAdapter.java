/*
 * Shows third-level product classes held as raw maps, one row each with class id and name. It
 * reports the chosen class id through ReclassifyAdapterClick. Rows read the keys
 * "QTSPRODUCTCLASSID" and "QTSPRODUCTCLASSNAME" from the map at their position.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;

import java.util.List;
import java.util.Map;

public class ThirdReclassifyAdapter extends RecyclerView.Adapter<ThirdReclassifyAdapter.ReclassifyViewHolder> {

	/**
	 * Each map should carry the class id and name keys; a missing key shows as the text "null"
	 * through the string concatenation.
	 */
	private List<Map> reclassifylist;
	private Context context;
	private ReclassifyAdapterClick shelfAdapterClick;

	public interface ReclassifyAdapterClick {
		void onclickshelfAdapterClick(View itemView, int position, String reclassifyid);

	}

	public void setshelfAdapterclick(ReclassifyAdapterClick shelfAdapterClick) {
		this.shelfAdapterClick = shelfAdapterClick;
	}

	public ThirdReclassifyAdapter(Context context, List<Map> reclassifylist) {
		this.context = context;
		this.reclassifylist = reclassifylist;
	}

	@Override
	public int getItemCount() {
		return reclassifylist.size();
	}

	@Override
	public void onBindViewHolder(ReclassifyViewHolder holder, final int position) {
		holder.tv_third_id.setText(reclassifylist.get(position).get("QTSPRODUCTCLASSID") + "");
		holder.tv_third_content.setText(reclassifylist.get(position).get("QTSPRODUCTCLASSNAME") + "");
		holder.layout_third_reclassify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Looks up the id again at click time, using the position captured when the row
				// was bound; the listener must be set before any tap.
				shelfAdapterClick.onclickshelfAdapterClick(view, position, reclassifylist.get(position).get("QTSPRODUCTCLASSID") + "");
			}
		});

	}

	@Override
	public ReclassifyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.listitem_third_reclassify, parent, false);
		ReclassifyViewHolder holder = new ReclassifyViewHolder(view);
		return holder;
	}

	class ReclassifyViewHolder extends RecyclerView.ViewHolder {

		TextView tv_third_id;
		TextView tv_third_content;
		LinearLayout layout_third_reclassify;

		public ReclassifyViewHolder(View itemView) {
			super(itemView);
			tv_third_id = (TextView) itemView.findViewById(R.id.tv_third_id);
			tv_third_content = (TextView) itemView.findViewById(R.id.tv_third_content);
			layout_third_reclassify = (LinearLayout) itemView.findViewById(R.id.layout_third_reclassify);
			// Not recyclable, so the holder is not reused with a listener captured for another
			// position.
			setIsRecyclable(false);
		}
	}

}
