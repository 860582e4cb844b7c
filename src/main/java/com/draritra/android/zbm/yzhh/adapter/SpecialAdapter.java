/*
 * Shows specialty entries as rows of id and name, and hands both to the SpecialClick listener when
 * a row is tapped. It also offers GetTime, which turns a seconds timestamp string into an
 * hour:minute string.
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
import com.draritra.android.zbm.yzhh.refresh.SpecialMessage;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class SpecialAdapter extends RecyclerView.Adapter<SpecialAdapter.SpecialViewHolder> {

	private List<SpecialMessage> specialmessage;
	private Context context;
	private SpecialClick specialClick;
	private String specialid;
	private String specialname;

	public interface SpecialClick{
		void onclickitem(View itemView, int position, String specialid, String specialname);
	}
	public void setspecialclick(SpecialClick specialClick) {
		this.specialClick = specialClick;
	}

	public SpecialAdapter(Context context, List<SpecialMessage> specialmessage) {
		this.context = context;
		this.specialmessage = specialmessage;
	}

	@Override
	public int getItemCount() {
		return specialmessage.size();
	}

	@Override
	public void onBindViewHolder(SpecialViewHolder holder, final int position) {
		holder.tv_special_id.setText(specialmessage.get(position).getQtssprcialtyid());
		// Concatenating with "" shows a null name as "null" instead of failing.
		holder.tv_special_content.setText(specialmessage.get(position).getQtssprcialtyname() + "");
		holder.ll_special.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Sends the values the row's text views display at click time instead of rereading
				// the list.
				specialClick.onclickitem(view, position, holder.tv_special_id.getText().toString(), holder.tv_special_content.getText().toString());
			}
		});
	}

	@Override
	public SpecialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.listitem_special, parent, false);
		SpecialViewHolder holder = new SpecialViewHolder(view);
		return holder;
	}

	class SpecialViewHolder extends RecyclerView.ViewHolder {

		TextView tv_special_id;
		TextView tv_special_content;
		LinearLayout ll_special;

		public SpecialViewHolder(View itemView) {
			super(itemView);
			ll_special = (LinearLayout) itemView.findViewById(R.id.ll_special);
			tv_special_id = (TextView) itemView.findViewById(R.id.tv_special_id);
			tv_special_content = (TextView) itemView.findViewById(R.id.tv_special_content);
			// Not recyclable, so the holder keeps the listener bound for its position.
			setIsRecyclable(false);
		}
	}

	/**
	 * Appends three zeros to turn a seconds string into milliseconds, e.g. "90" becomes 90000 ms,
	 * then formats it as HH:mm in the device's default time zone. A non-numeric string makes
	 * Long.valueOf throw NumberFormatException.
	 */
	public String GetTime(String time) {
		String format = "HH:mm";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(Long.valueOf(time + "000")));
	}
}
