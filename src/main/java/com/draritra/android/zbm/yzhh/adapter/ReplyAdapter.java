/*
 * Shows a list of reply strings, one text line per row, and reports a tapped row's position and
 * text to an optional RecyclerClickListener.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;

import java.util.ArrayList;

public class ReplyAdapter extends
		RecyclerView.Adapter<ReplyAdapter.MyViewHolder> {

	private Context mContext;
	private RecyclerClickListener mRecyclerClickListner;
	private ArrayList<String> mdata;
	private static int itemcounts = 0;

	public ReplyAdapter(Context context, ArrayList<String> data) {
		mdata = data;
		mContext = context;

	}
	
	public void setRecyclerClickListener(
			RecyclerClickListener mRecyclerClickListner) {
		this.mRecyclerClickListner = mRecyclerClickListner;
	}

	@Override
	public int getItemCount() {
		return mdata.size();
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		holder.tv.setText(mdata.get(position));
		// Returning false leaves the touch unconsumed, so the click listener below still receives
		// taps.
		holder.itemView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// The listener is attached only if one is set when the row binds; rows bound before
		// setRecyclerClickListener get no click handler until they are bound again.
		if (mRecyclerClickListner!=null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The reported value is the text shown in the row, which is the list entry set
					// at the start of this bind.
					mRecyclerClickListner.onItemClick(holder.itemView,
							position,(String) holder.tv.getText());
					
				}
			});
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		/* 根据listitem_reply布局创建item的View */
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.listitem_reply, parent, false);
		MyViewHolder mHolder = new MyViewHolder(view);
		return mHolder;
	}

	class MyViewHolder extends RecyclerView.ViewHolder {

		TextView tv;
		TextView tv_chat;

		public MyViewHolder(View itemView) {
			super(itemView);
			tv_chat = (TextView) itemView.findViewById(R.id.chatEditText);
			tv = (TextView) itemView.findViewById(R.id.tv_no_reply_que);
			// With recycling off, each holder keeps the click handler from its own bind and is
			// never rebound to another position.
			setIsRecyclable(false);
		}
	}
	
	
	public interface RecyclerClickListener{
		void onItemClick(View view, int position, String value);
	}
}
