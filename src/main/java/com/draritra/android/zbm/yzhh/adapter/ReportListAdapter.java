/*
 * Shows a paged list of vet reports, each a map of server fields, followed by a footer row once
 * the list is not empty. The owning fragment fills getReportList, sets noMore and notifies the
 * adapter. The position mapping puts the footer last, onCreateViewHolder picks the row or footer
 * layout, and onBindViewHolder fills each row with report type, vet name, submit date, VIP mark
 * and comment state. Tapping a row opens CreateVetReportActivity, while tapping the status area of
 * an uncommented report opens VetEvaluateActivity instead.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.CreateVetReportActivity;
import com.draritra.android.zbm.yzhh.activity.VetEvaluateActivity;
import com.draritra.android.zbm.yzhh.fragment.ReportListFragment;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the vet report list. Callers fill the list returned by getReportList. When there
 * is at least one row, a loading footer is added as the last row.
 */
public class ReportListAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_FOOTER = 1;
	private ReportListFragment reportListFragment;
	private LayoutInflater mLayoutInflater = null;
	private List<Map> reportList = null;
	private boolean noMore = false;

	public ReportListAdapter(ReportListFragment reportListFragment) {
		reportList = new ArrayList<Map>();
		this.reportListFragment = reportListFragment;
		mLayoutInflater = LayoutInflater.from(reportListFragment.getContext());
	}

	public List<Map> getReportList() {
		return reportList;
	}

	public int getItemCount() {
		// For 5 reports this returns 6, with the footer at position 5; an empty list returns 0 and
		// shows no footer.
		return reportList.size() == 0 ? 0 : reportList.size() + 1;
	}

	public void setNoMore(boolean noMore) {
		this.noMore = noMore;
	}

	@Override
	public int getItemViewType(int position) {
		// The last position is always the footer. Every earlier position is the same index in
		// reportList.
		return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int bvhIndex) {
		if (holder instanceof GoodsViewHolder) {
			GoodsViewHolder chatViewHolder = (GoodsViewHolder) holder;
			final Map rpoertMap = reportList.get(bvhIndex);

			// Type and VIP flag are parsed straight from the map text, so a missing key becomes
			// "null" and Integer.parseInt throws NumberFormatException; the comment flag goes
			// through StringUtil.parseInt with 0 as its fallback.
			int QTNDGREPORTTYPE = Integer.parseInt(rpoertMap
					.get("QTNDGREPORTTYPE") + "");
			int QTNVIP = Integer.parseInt(rpoertMap.get("QTNVIP") + "");
			Log.i("dev_user", "" + QTNVIP);
			Integer QTNISCOMMENT = StringUtil.parseInt(rpoertMap
					.get("QTNISCOMMENT") + "", 0);
			ImageView QTNDGREPORTTYPEiv = (ImageView) chatViewHolder.itemView
					.findViewById(R.id.QTNDGREPORTTYPEiv);
			TextView QTNDGREPORTTYPEtv = (TextView) chatViewHolder.itemView
					.findViewById(R.id.QTNDGREPORTTYPEtv);
			TextView QTNDGREPORTSTATUStv = (TextView) chatViewHolder.itemView
					.findViewById(R.id.QTNDGREPORTSTATUStv);
			ImageView QTNVIPiv = (ImageView) chatViewHolder.itemView
					.findViewById(R.id.QTNVIPiv);

			TextView QTDDGREPORTADDtv = (TextView) chatViewHolder.itemView
					.findViewById(R.id.QTDDGREPORTADDtv);

			// Types 1, 2 and 3 each pick their own icon and label; any other type keeps the icon
			// and text from the inflated layout.
			if (QTNDGREPORTTYPE == 1) {
				QTNDGREPORTTYPEiv.setImageResource(R.drawable.report_question);
				QTNDGREPORTTYPEtv.setText("在线咨询");
			} else if (QTNDGREPORTTYPE == 2) {
				QTNDGREPORTTYPEiv.setImageResource(R.drawable.report_call);
				QTNDGREPORTTYPEtv.setText("电话咨询");
			}
			if (QTNDGREPORTTYPE == 3) {
				QTNDGREPORTTYPEiv.setImageResource(R.drawable.report_di);
				QTNDGREPORTTYPEtv.setText("直接开方");
			}

			// Opens the report screen with the report, question and vet ids and the type; the ids
			// are concatenated, so a missing one is passed as the text "null".
			View.OnClickListener defaultocl = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(reportListFragment.getActivity(),
							CreateVetReportActivity.class);
					intent.putExtra("QTSDGREPORTID", "" + rpoertMap.get("QTSDGREPORTID"));
					intent.putExtra("QTSFARMQUESTIONID", "" + rpoertMap.get("QTSFARMQUESTIONID"));
					intent.putExtra("QTSVETID", "" + rpoertMap.get("QTSVETID"));
					intent.putExtra("QTNDGREPORTTYPE", QTNDGREPORTTYPE + "");
					reportListFragment.getActivity().startActivity(intent);
				}
			};
			// Opens the evaluation screen with the vet's name, title, area and head values taken
			// through notNullNoTrim, plus the question and vet ids.
			View.OnClickListener pjocl = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("QTSFARMQUESTIONID","" + rpoertMap.get("QTSFARMQUESTIONID"));
					intent.putExtra("VETNAME", StringUtil.notNullNoTrim(rpoertMap.get("QTSVETNAME")));
					intent.putExtra("VETTITLE", StringUtil.notNullNoTrim(rpoertMap.get("QTSQUALIFICATIONS")));
					intent.putExtra("VETADDRESS", StringUtil.notNullNoTrim(rpoertMap.get("QTSAREA")));
					intent.putExtra("VETHEAD", StringUtil.notNullNoTrim(rpoertMap.get("QTSHEAD")));
					intent.putExtra("QTSVETID", "" + rpoertMap.get("QTSVETID"));

					intent.setClass(reportListFragment.getActivity(),
							VetEvaluateActivity.class);
					reportListFragment.getActivity().startActivity(intent);
				}
			};

			// The submit date is shown only when the value is neither empty nor "null"; otherwise
			// the date view keeps its layout text. A value that passes this check must still parse
			// as a long.
			if (!"".equals(StringUtil.notNullNoTrim(rpoertMap
					.get("QTDDGREPORTSUBMIT")))
					&& !"null".equals(StringUtil.notNullNoTrim(rpoertMap
							.get("QTDDGREPORTSUBMIT")))) {
				QTDDGREPORTADDtv.setText(StringUtil
						.dateFromLongToDateString(Long.parseLong(rpoertMap
								.get("QTDDGREPORTSUBMIT") + "")));
			}

			TextView ysName = (TextView) chatViewHolder.itemView
					.findViewById(R.id.ysName);
			ysName.setText(StringUtil.notNull(rpoertMap.get("QTSVETNAME")));

			if (QTNVIP == 1) {
				QTNVIPiv.setVisibility(View.VISIBLE);
			} else {
				QTNVIPiv.setVisibility(View.GONE);
			}

			// Only uncommented reports get the evaluation listener; the status layout is found
			// inside the row, so a tap on it goes to pjocl and not to the row's listener.
			if (QTNISCOMMENT.intValue() == 1) {
				QTNDGREPORTSTATUStv.setText("已评价");
			} else {
				RelativeLayout QTNDGREPORTSTATUSrl = (RelativeLayout) chatViewHolder.itemView
						.findViewById(R.id.QTNDGREPORTSTATUSrl);
				QTNDGREPORTSTATUSrl.setOnClickListener(pjocl);
				QTNDGREPORTSTATUStv.setText("未评价");
			}

			// Taps outside the status area, and any tap on an already commented report, open the
			// report screen.
			chatViewHolder.itemView.setOnClickListener(defaultocl);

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
					R.layout.listitem_report_list, parent, false);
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
			setIsRecyclable(false);
		}
	}
}
