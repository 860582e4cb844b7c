package com.draritra.android.zbm.yzhh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.refresh.InfoMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 消息通知的适配器
 */

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_FOOTER = 1;
	private boolean noMore = false;
	private Context context;
	private List<InfoMessage> infomessage;
	private InfoClick infoClick;
	private String tv_shelf_name;
	private String id;
	private String title;
	private String content;
	private String time;
	private String status;
	private String userinformationid;

	public MessageAdapter(Context context, List<InfoMessage> infomessage) {
		this.context = context;
		this.infomessage = infomessage;
	}

	public void setinfoclick(InfoClick infoClick) {
		this.infoClick = infoClick;
	}

	@Override
	public int getItemCount() {
		// Adds one slot for the footer, but only when there are messages. Example: 10 messages
		// give 11 items, with position 10 as the footer. An empty list shows no footer at all.
		return (infomessage.size() == 0) ? 0 : infomessage.size() + 1;
	}

	/**
	 * The footer reads this only when it is next bound, so the caller must notify the adapter for
	 * the change to show.
	 */
	public void setNoMore(boolean noMore) {
		this.noMore = noMore;
	}

	// 得到对应索引的视图类型，如果当前点的项目是最后一项，则是脚部
	@Override
	public int getItemViewType(int position) {
		// Depends on getItemCount reserving the last position. Example: with 11 items, position 10
		// is the footer and positions 0 to 9 are messages.
		return ((position + 1) == getItemCount()) ? TYPE_FOOTER : TYPE_ITEM;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof InfoViewHolder) {
			final InfoViewHolder infoHolder = (InfoViewHolder) holder;
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd ");
			sDateFormat.format(new Date());
			infoHolder.tv_title.setText(infomessage.get(position).getQTSINFORMATIONTITLE());
			infoHolder.tv_content.setText("" + infomessage.get(position).getQTSINFORMATIONCONTENT());
			// Each value is concatenated with "", so a null field becomes the text "null".
			infoHolder.tv_time.setText(this.GetTime("" + infomessage.get(position).getQTDINFORMATIONTIME()));
			infoHolder.tv_status.setText("" + infomessage.get(position).getQTNSTATUS());
			infoHolder.tv_userinformationid.setText("" + infomessage.get(position).getQTSUSERINFORMATIONID());
			// Status "0" shows the unread marker. Any other status text, including "null", hides
			// it.
			if (infoHolder.tv_status.getText().toString().equals("0")) {
				infoHolder.image_noread.setVisibility(View.VISIBLE);
			} else {
				infoHolder.image_noread.setVisibility(View.GONE);
			}

			infoHolder.relay_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Values are read back from the holder's views when clicked and kept in the
					// adapter fields. position is the one captured at bind time.
					id = infoHolder.tv_id.getText().toString();
					title = infoHolder.tv_title.getText().toString();
					content = infoHolder.tv_content.getText().toString();
					time = infoHolder.tv_time.getText().toString();
					status = infoHolder.tv_status.getText().toString();
					userinformationid = infoHolder.tv_userinformationid.getText().toString();
					// setinfoclick must be called before any item can be clicked.
					infoClick.onclickitem(view, position, title, content, time, id, status, userinformationid);
				}
			});
		} else if (holder instanceof FootHolder) {
			FootHolder footHolder = (FootHolder) holder;
			// Shows the end-of-list text when noMore is true, and a spinner with a loading text
			// otherwise.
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
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		if (viewType == TYPE_ITEM) {
			View view = LayoutInflater.from(context).inflate(R.layout.listitem_infoitem, parent, false);
			InfoViewHolder viewHolder = new InfoViewHolder(view);
			holder = viewHolder;
		} else {
			View itemView = LayoutInflater.from(context).inflate(R.layout.loadingmore, parent, false);
			FootHolder viewHolder = new FootHolder(itemView);
			holder = viewHolder;
		}
		return holder;
	}

	/**
	 * Expects epoch milliseconds as a decimal string. Long.valueOf throws NumberFormatException
	 * for anything else, including "null". Only hour and minute are kept, in the device's default
	 * time zone.
	 */
	public String GetTime(String time) {// 输入毫秒级别的时间，转换为HH:mm格式的字符串
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(new java.sql.Date(Long.valueOf(time)));
	}

	class InfoViewHolder extends RecyclerView.ViewHolder {
		TextView tv_title, tv_content, tv_time, tv_id, tv_status, tv_userinformationid;
		LinearLayout ll_info;
		RelativeLayout relay_info;
        ImageView image_noread;

		public InfoViewHolder(View itemView) {
			super(itemView);
			ll_info = (LinearLayout) itemView.findViewById(R.id.ll_info);
			relay_info = (RelativeLayout) itemView.findViewById(R.id.relay_info);
			tv_title = (TextView) itemView.findViewById(R.id.tv_info_title);
			tv_content = (TextView) itemView.findViewById(R.id.tv_info_content);
			tv_time = (TextView) itemView.findViewById(R.id.tv_info_time);
			tv_id = (TextView) itemView.findViewById(R.id.tv_info_id);
			tv_status = (TextView) itemView.findViewById(R.id.tv_info_status);
			tv_userinformationid = (TextView) itemView.findViewById(R.id.tv_info_userinformationid);
			image_noread =(ImageView) itemView.findViewById(R.id.image_noread);
			// The holder is marked not recyclable, so its views are not handed to another
			// position.
			setIsRecyclable(false);

		}

	}

	public interface InfoClick {
		public void onclickitem(View view, int position, String title, String content, String time, String id,
				String status, String userinformationid);
	}

}
