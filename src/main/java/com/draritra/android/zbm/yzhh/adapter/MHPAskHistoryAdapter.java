/*
 * Shows the user's ask-history rows in a RecyclerView hosted by a fragment, with one Map per row.
 * The list starts empty in the constructor and getAskHistoryList hands it out by reference, so
 * callers fill or change it there and then notify the adapter. onCreateViewHolder inflates a row
 * and caches its views. onBindViewHolder copies the Map's values into those views and sets a click
 * that opens either a doctor page or a chat, depending on the question type.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.ChatActivity;
import com.draritra.android.zbm.yzhh.activity.DrHomePagerActivity;
import com.draritra.android.zbm.yzhh.fragment.MyHomePageFragment;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MHPAskHistoryAdapter extends RecyclerView.Adapter<MHPAskHistoryAdapter.InfoViewHolder> {
	/**
	 * 用于展示主页信息列表的适配器
	 */
	private MyHomePageFragment myhomepagefragment;
	private List<Map> askhistorylist; // 数据来源
	private Context context;

	/**
	 * 获得当前的信息类的列表集合
	 * @return
     */
	public List<Map> getAskHistoryList(){
		return askhistorylist;
	}


	/**
	 * The fragment must already be attached, because its Context is read here once and then reused
	 * for every inflate.
	 */
	public MHPAskHistoryAdapter(MyHomePageFragment myhomepagefragment) {
		this.context = myhomepagefragment.getContext();
		askhistorylist = new ArrayList<>();
		this.myhomepagefragment = myhomepagefragment;
	}

	/**
	 * 获得项目的数量
	 */
	@Override
	public int getItemCount() {
		Log.i("zhangsan", "hehehehee" + askhistorylist.size());
		return askhistorylist.size();
	}

	/**
	 * 给每一个控件赋值
	 */
	@Override
	public void onBindViewHolder(InfoViewHolder holder, int position) {
		final Map askhistoryMap = askhistorylist.get(position);
		// 地区
		String location = StringUtil.notNullNoTrim(askhistoryMap.get("QTSAREA"));
		// Drops everything up to and including the first 省. For 河北省石家庄, indexOf gives 2 and the
		// result is 石家庄; a value without 省 gives -1 + 1 = 0 and stays whole.
		location = location.substring(location.indexOf("省")+1);
		holder.tv_vet_id.setText(StringUtil.notNullNoTrim(askhistoryMap.get("QTSVETID")));
		holder.tv_vet_name.setText(StringUtil.notNullNoTrim(askhistoryMap.get("QTSVETNAME")));
		//判断是否存在职位信息
		if (!"".equals(StringUtil.notNullNoTrim(askhistoryMap.get("QTSQUALIFICATIONS"))) && !"null".equals(StringUtil.notNullNoTrim(askhistoryMap.get("QTSQUALIFICATIONS")))) {
			// Reached only when the value is neither empty nor the text null; otherwise the title
			// view keeps the visibility the layout gave it.
			holder.tv_vet_title.setText(StringUtil.notNullNoTrim(askhistoryMap.get("QTSQUALIFICATIONS")));
			holder.tv_vet_title.setVisibility(View.VISIBLE);
		}
		holder.tv_vet_location.setText(location);
		// The imagehead entry must already hold a Bitmap, since the cast throws for any other
		// type; the image is rounded before display.
		holder.img_vets.setImageBitmap(ImageTool.toRoundBitmap((Bitmap)askhistoryMap.get("imagehead")));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// Type 3 opens the doctor's page keyed by drid. Every other type, including a
				// missing one, opens the chat for this question with the vet as the chat target.
				// Appending an empty string turns a missing value into the text null.
				if ("3".equals(StringUtil.notNullNoTrim(askhistoryMap.get("QTNQUESTIONTYPE")))) {
					//当提问类型为3的时候，跳转到详细个人页面
					intent.putExtra("drid", (askhistoryMap.get("QTSVETID")) + "");
					// 跳转到持有者的信息页面
					intent.setClass(myhomepagefragment.getActivity(), DrHomePagerActivity.class);
					myhomepagefragment.startActivity(intent);
				}else {
					intent.setClass(myhomepagefragment.getActivity(), ChatActivity.class);
					intent.putExtra("QTSFARMQUESTIONID", (askhistoryMap.get("QTSFARMQUESTIONID")) + "");
					intent.putExtra("QTSCHATTO", (askhistoryMap.get("QTSVETID")) + "");
					myhomepagefragment.getActivity().startActivity(intent);
				}
			}
		});
	}

	/**
	 * 创建ViewHolder
	 */
	@Override
	public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.listitem_ask_history_hp, parent, false);
		InfoViewHolder viewHolder = new InfoViewHolder(view);
		return viewHolder;
	}

	/**
	 * Item的内容
	 */
	class InfoViewHolder extends RecyclerView.ViewHolder {
		private TextView tv_vet_id;
		private TextView tv_vet_name;
		private TextView tv_vet_title;
		private TextView tv_vet_location;
		private ImageView img_vets;

		/**
		 * Looks up the row's views once and marks the holder non-recyclable, so RecyclerView does
		 * not put it back in its pool for reuse at another position.
		 */
		public InfoViewHolder(View itemView) {
			super(itemView);
			tv_vet_id = (TextView) itemView.findViewById(R.id.tv_vet_id);
			tv_vet_name = (TextView) itemView.findViewById(R.id.tv_vet_name);
			tv_vet_title = (TextView) itemView.findViewById(R.id.tv_vet_title);
			tv_vet_location = (TextView) itemView.findViewById(R.id.tv_vet_location);
			img_vets = (ImageView) itemView.findViewById(R.id.img_vets);

			//禁用item的复用
			setIsRecyclable(false);
		}

	}
}
