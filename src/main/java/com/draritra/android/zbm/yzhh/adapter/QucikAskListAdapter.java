/*
 * Shows a paged list of quick-ask questions in a RecyclerView, each row a map of server fields,
 * followed by one footer row. The owning fragment fills the list from getAskList, calls setNoMore
 * when paging ends and notifies the adapter. getItemCount and getItemViewType then place the
 * footer last, onCreateViewHolder inflates the matching layout and onBindViewHolder fills it.
 * Tapping a question row opens ChatActivity for that question.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.ChatActivity;
import com.draritra.android.zbm.yzhh.fragment.QuickAskListFragment;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the quick-ask list. Callers fill the list returned by getAskList and then
 * notify the adapter. When there is at least one row, a loading footer is added as the last row.
 */
public class QucikAskListAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_FOOTER = 1;
	private QuickAskListFragment quickAskListFragment;
	private LayoutInflater mLayoutInflater = null;
	/**
	 * Created here but filled by callers through getAskList; its indexes match adapter positions
	 * for every row before the footer.
	 */
	private List<Map> askList = null;
	/**
	 * Read only when the footer is bound, so a change shows only after the last position is bound
	 * again.
	 */
	private boolean noMore = false;

	public QucikAskListAdapter(QuickAskListFragment quickAskListFragment) {
		askList = new ArrayList<Map>();
		this.quickAskListFragment = quickAskListFragment;
		mLayoutInflater = LayoutInflater.from(quickAskListFragment.getContext());
	}

	public List<Map> getAskList() {
		return askList;
	}

	public int getItemCount() {
		// For 3 questions this returns 4: positions 0 to 2 are questions and 3 is the footer. An
		// empty list returns 0, so neither rows nor footer show.
		return askList.size() == 0 ? 0 : askList.size() + 1;
	}

	public void setNoMore(boolean noMore) {
		this.noMore = noMore;
	}

	@Override
	public int getItemViewType(int position) {
		// The last position is always the footer. Every earlier position is the same index in
		// askList.
		return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int bvhIndex) {
		if (holder instanceof GoodsViewHolder) {
			GoodsViewHolder chatViewHolder = (GoodsViewHolder) holder;
			final Map qaMap = askList.get(bvhIndex);
			TextView QTSQUESTIONTITILEtv = (TextView) chatViewHolder.itemView
					.findViewById(R.id.QTSQUESTIONTITILEtv);
			QTSQUESTIONTITILEtv.setText(StringUtil.notNull(qaMap
					.get("QTSQUESTIONTITILE")));

			TextView QTDQUESTIONDATEtv = (TextView) chatViewHolder.itemView
					.findViewById(R.id.QTDQUESTIONDATEtv);
			// The map value is turned into text before parsing, so a missing date becomes "null"
			// and Long.parseLong throws NumberFormatException; the status parse below behaves the
			// same way.
			QTDQUESTIONDATEtv
					.setText(StringUtil.dateFromLongToDateString(Long
							.parseLong(qaMap.get("QTDQUESTIONDATE") + "")));

			int QTNQUESTIONSTATUS = Integer.parseInt(qaMap
					.get("QTNQUESTIONSTATUS") + "");
			TextView QTNQUESTIONSTATUSstr = (TextView) chatViewHolder.itemView
					.findViewById(R.id.QTNQUESTIONSTATUSstr);
			// Statuses 7 to 9 and any value outside the listed ones match no branch, so the label
			// keeps the text from the freshly inflated layout.
			if (QTNQUESTIONSTATUS == 0) {
				QTNQUESTIONSTATUSstr.setText("未回复");
			} else if (QTNQUESTIONSTATUS == 1) {
				QTNQUESTIONSTATUSstr.setText("已回复");
			} else if (QTNQUESTIONSTATUS >= 2 && QTNQUESTIONSTATUS <= 4) {
				QTNQUESTIONSTATUSstr.setText("开诊治报告中");
			} else if (QTNQUESTIONSTATUS == 5) {
				QTNQUESTIONSTATUSstr.setText("待确认");
			} else if (QTNQUESTIONSTATUS == 6) {
				QTNQUESTIONSTATUSstr.setText("已确认");
			} else if (QTNQUESTIONSTATUS == 10) {
				QTNQUESTIONSTATUSstr.setText("已解决");
			} else if (QTNQUESTIONSTATUS == 11) {
				QTNQUESTIONSTATUSstr.setText("已关闭");
			}
			chatViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(quickAskListFragment.getActivity(),
							ChatActivity.class);
					// Both extras are built by string concatenation, so a missing key is sent as
					// the text "null" rather than as a null extra.
					intent.putExtra("QTSFARMQUESTIONID", "" + qaMap.get("QTSFARMQUESTIONID"));
					intent.putExtra("QTSCHATTO", "" + qaMap.get("QTSVETID"));
					quickAskListFragment.getActivity().startActivity(intent);
				}
			});

		} else {
			FootHolder footHolder = (FootHolder) holder;
			// With noMore set, the footer shows a fixed end-of-list text and hides the progress
			// bar; otherwise it shows a loading text with the bar visible.
			if (noMore) {
				footHolder.getTv_loading().setText("—— 没有更多了 ——");
				footHolder.getPb_loading().setVisibility(View.GONE);
			} else {
				footHolder.getTv_loading().setText("正在加载");
				footHolder.getPb_loading().setVisibility(View.VISIBLE);
			}
		}

	}

	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder holder;
		if (viewType == TYPE_ITEM) {
			View view = mLayoutInflater.inflate(
					R.layout.listitem_quick_ask_list, parent, false);
			holder = new GoodsViewHolder(view);
		} else {
			View itemView = mLayoutInflater.inflate(R.layout.loadingmore, parent, false);
			holder = new FootHolder(itemView);
		}
		return holder;
	}

	class GoodsViewHolder extends RecyclerView.ViewHolder {

		public GoodsViewHolder(View itemView) {
			super(itemView);
			// With recycling turned off, a holder is never rebound to another row's data, so the
			// views and listener set at bind time stay with their own row.
			setIsRecyclable(false);
		}
	}
}
