/*
 * Shows shopping-cart rows of OrderDetailsMessage entries in a RecyclerView and reports user
 * actions through listener interfaces set after construction. Each bind fills the row from the
 * list entry at its position. It wires the minus, plus, checkbox, row and delete clicks to that
 * same position. It loads the product picture either from the on-disk image cache or through a
 * GetProductImageJob. The list is shared with the caller: checkbox clicks write the checked flag
 * back into it, while count changes are only reported. Listeners must be set before rows are
 * tapped, because the click handlers call them without a check.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.ShelfDetailsActivity;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.job.GetProductImageJob;
import com.draritra.android.zbm.yzhh.refresh.OrderDetailsMessage;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.util.List;

public class ShelfCartAdapter extends RecyclerView.Adapter<ShelfCartAdapter.ShelfViewHolder> {

	/**
	 * Shared with the caller, not copied; rows read entries by position and write the checked flag
	 * back into them.
	 */
	private List<OrderDetailsMessage> goodsmessage;
	private Activity activity;
	private ShelfClick shelfClick;
	private ShelfCheckClick shelfcheckClick;
	private ShelfCheckallClick shelfcheckallClick;

	public ShelfCartAdapter(Activity activity, List<OrderDetailsMessage> goodsmessage) {
		this.activity = activity;
		this.goodsmessage = goodsmessage;
	}

	public void setshelfclick(ShelfClick shelfClick) {
		this.shelfClick = shelfClick;
	}

	public void setshelfcheckclick(ShelfCheckClick shelfcheckClick) {
		this.shelfcheckClick = shelfcheckClick;
	}

	public void setshelfcheckallclick(ShelfCheckallClick shelfcheckallClick) {
		this.shelfcheckallClick = shelfcheckallClick;
	}

	/**
	 * Receives count changes with the new count, and delete requests carrying the whole entry.
	 */
	public interface ShelfClick {
		void onclickshlef(View itemView, int position, String productid, int productcount);

		void ondeleteclickshlef(OrderDetailsMessage orderdetailsmessage);
	}

	/**
	 * Receives the new checked state together with the entry it belongs to.
	 */
	public interface ShelfCheckClick {
		void onclickcheckshlef(boolean ischecked, int position, OrderDetailsMessage orderdetailsmessage);
	}

	public interface ShelfCheckallClick {
		void onclickcheckallshlef(boolean ischecked, int position, OrderDetailsMessage orderdetailsmessage);
	}

	@Override
	public int getItemCount() {
		return goodsmessage.size();
	}

	@SuppressLint("NewApi")
	@Override
	public void onBindViewHolder(ShelfViewHolder holder, final int position) {
		holder.tv_commodity_name.setText(goodsmessage.get(position).getQTSPRODUCTNAME());
		holder.tv_commodity_commenname.setText(goodsmessage.get(position).getQTSPRODUCTCNAME());
		holder.tv_commodity_price.setText(StringUtil.get2Money(goodsmessage.get(position).getQTNPRICE()));
		// 产品规格
		holder.tv_commodity_spec.setText("" + goodsmessage.get(position).getQTSPRODUCTSPEC());
		holder.tv_count.setText("" + goodsmessage.get(position).getQTNPRODUCTCOUNT());
		holder.checkbox1.setChecked(goodsmessage.get(position).isIschecked());
		// Unit codes 1, 2 and 3 map to the bottle, box and bag words. Any other value is shown
		// unchanged, including a null unit, which the concatenation turns into "null".
		String productunit = goodsmessage.get(position).getQTSPRODUCTUNIT() + "";
		if ("1".equals(productunit)) {
			productunit = "瓶";
		} else if ("2".equals(productunit)) {
			productunit = "盒";
		} else if ("3".equals(productunit)) {
			productunit = "袋";
		}
		holder.tv_package.setText("" + productunit);
		// Points are shown as a negative amount, e.g. 20 becomes "-20积分"; for "0" the text view
		// keeps its layout text.
		if (!"0".equals(goodsmessage.get(position).getQTNUSEPOINT())) {
			holder.tv_points.setText("-" + goodsmessage.get(position).getQTNUSEPOINT() + "积分");
		}
		holder.relay_reduce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the count from the on-screen text rather than the list entry, so repeated
				// taps build on each other. The count never drops below 1: at 1 a tap does nothing
				// and the listener is not called.
				int oldcount = Integer.parseInt(holder.tv_count.getText() + "");
				if (oldcount > 1) {
					oldcount--;
					holder.tv_count.setText(oldcount + "");
					// Only the displayed text changes here; the entry's own count is left as it
					// was, and the new value goes to the listener.
					shelfClick.onclickshlef(v, position, goodsmessage.get(position).getQTSPRODUCTID() + "", oldcount);
				}
			}
		});

		holder.relay_plus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No upper bound: 5 becomes 6 and is reported with the product id.
				int oldcount = Integer.parseInt(holder.tv_count.getText() + "");
				oldcount++;
				holder.tv_count.setText(oldcount + "");
				shelfClick.onclickshlef(v, position, goodsmessage.get(position).getQTSPRODUCTID() + "", oldcount);
			}
		});

		// A click listener rather than a checked-change one, so the setChecked call above during
		// binding notifies no one.
		holder.checkbox1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox ck = (CheckBox) v;
				goodsmessage.get(position).setIschecked(ck.isChecked());
				shelfcheckClick.onclickcheckshlef(ck.isChecked(), position, goodsmessage.get(position));
			}
		});
		String url = StringUtil.notNullNoTrim(goodsmessage.get(position).getQTSPRODUCTIMAGE());
		String imageid = "";

		if (!"".equals(StringUtil.notNullNoTrim(url))) {
			if (url.length() > 13 && url.lastIndexOf(".") >= url.indexOf("image/") + 6) {
				imageid = url.substring(url.indexOf("image/") + 6, url.lastIndexOf(".")).replace("_", "").replace("/", "");
			}
		}
		// Nothing is loaded for an empty id or the literal "null", so the ImageView keeps its
		// layout image.
		if (!imageid.equals("null") && !"".equals(imageid)) {
			String headcontent = DAO.getProjectCacheImageDir() + File.separator + imageid;
			File headimagePath = new File(headcontent);
			// A cached file that exists but is empty counts as missing and is fetched again.
			if (headimagePath.exists() && headimagePath.length() != 0) {
				// The ImageView's layout-param width and height are passed as the target size for
				// decoding the cached file.
				Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(headcontent, holder.img_commodity.getLayoutParams().width,
						holder.img_commodity.getLayoutParams().height);
				holder.img_commodity.setImageBitmap(bitimg);
			} else {
				// The job receives the URL, the cache id and the target view; the application
				// context is passed instead of the activity.
				GetProductImageJob getproductimagejob = new GetProductImageJob(activity.getApplicationContext(), url, imageid, holder.img_commodity);
				getproductimagejob.startJob();
			}
		}

		// Only clickable entries open the details screen, which gets the product id as the
		// "QTSPRODUCTID" extra.
		if (goodsmessage.get(position).isClickable()) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("QTSPRODUCTID", StringUtil.notNullNoTrim(goodsmessage.get(position).getQTSPRODUCTID()));
					intent.setClass(activity, ShelfDetailsActivity.class);
					activity.startActivity(intent);
				}
			});
		} else {
			holder.itemView.setClickable(false);
		}

		// The delete area appears only in edit mode and reports the whole entry, not its position.
		if (goodsmessage.get(position).isEdit()) {
			holder.layout_deleteshelf.setVisibility(View.VISIBLE);
			holder.layout_deleteshelf.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shelfClick.ondeleteclickshlef(goodsmessage.get(position));
				}
			});
		} else {
			holder.layout_deleteshelf.setVisibility(View.GONE);
		}
	}

	@Override
	public ShelfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(activity).inflate(R.layout.listitem_shelf_cart, parent, false);
		ShelfViewHolder holder = new ShelfViewHolder(view);
		return holder;
	}

	class ShelfViewHolder extends RecyclerView.ViewHolder {
		TextView tv_count;
		TextView tv_commodity_name;
		TextView tv_commodity_commenname;
		TextView tv_commodity_price;
		TextView tv_commodity_spec;
		TextView tv_package;
		TextView tv_points;
		CheckBox checkbox1;
		RelativeLayout relay_reduce;
		RelativeLayout relay_plus;
		ImageView img_commodity;
		LinearLayout layout_deleteshelf;

		public ShelfViewHolder(View itemView) {
			super(itemView);
			tv_count = (TextView) itemView.findViewById(R.id.tv_count);
			tv_commodity_name = (TextView) itemView.findViewById(R.id.tv_commodity_name);
			tv_commodity_commenname = (TextView) itemView.findViewById(R.id.tv_commodity_commenname);
			tv_commodity_price = (TextView) itemView.findViewById(R.id.tv_commodity_price);
			tv_commodity_spec = (TextView) itemView.findViewById(R.id.tv_commodity_spec);
			tv_package = (TextView) itemView.findViewById(R.id.tv_package);
			tv_points = (TextView) itemView.findViewById(R.id.tv_points);
			relay_reduce = (RelativeLayout) itemView.findViewById(R.id.relay_reduce);
			relay_plus = (RelativeLayout) itemView.findViewById(R.id.relay_plus);
			img_commodity = (ImageView) itemView.findViewById(R.id.img_commodity);
			checkbox1 = (CheckBox) itemView.findViewById(R.id.checkBox1);
			layout_deleteshelf = (LinearLayout) itemView.findViewById(R.id.layout_deleteshelf);
			// Marked not recyclable so RecyclerView does not reuse this holder for another
			// position with its captured listeners.
			setIsRecyclable(false);
		}
	}

}
