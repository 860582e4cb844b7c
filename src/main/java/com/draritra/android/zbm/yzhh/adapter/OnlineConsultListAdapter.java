/*
 * Shows consultation questions, each a raw server map, and adds one footer row once the list is
 * non-empty. getItemCount and getItemViewType together make the last position the footer, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder either fills a question row or
 * sets the footer to a loading or no-more state according to setNoMore. Callers add to the list
 * returned by getQuestionList and notify the adapter. Tapping a question opens ChatActivity with
 * the question id and the QTSVETID value as chat target.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.ChatActivity;
import com.draritra.android.zbm.yzhh.fragment.OnlineConsultListFragment;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 线上咨询过的问题列表Adapter
 */
public class OnlineConsultListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Items are raw server maps. getQuestionList returns this same list, so callers add to it
     * and then notify the adapter.
     */
    private List<Map> questionList = null;
    /**
     * The caller sets this when paging has reached the end; it is read only when the footer is
     * bound.
     */
    private boolean noMore = false;
    /**
     * Supplies the context for the inflater and the activity that starts chats.
     */
    private OnlineConsultListFragment onlineConsultListFragment;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private LayoutInflater mLayoutInflater;

    public OnlineConsultListAdapter(OnlineConsultListFragment onlineConsultListFragment) {
        this.questionList = new ArrayList<>();
        this.onlineConsultListFragment = onlineConsultListFragment;
        // The fragment must already have a context here, because the inflater is created once from
        // it.
        mLayoutInflater = LayoutInflater.from(onlineConsultListFragment.getContext());
    }

    public List<Map> getQuestionList() {
        return questionList;
    }

    @Override
    public int getItemCount() {
        // An empty list shows no footer at all; otherwise one extra row is added, so 3 questions
        // give 4 rows.
        return questionList.size() == 0 ? 0 : questionList.size() + 1;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last row is the footer: with 3 questions, 3 + 1 equals the count 4, so position
        // 3 is TYPE_FOOTER and positions 0 to 2 are items.
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int bvhIndex) {
        // The holder's class, chosen in onCreateViewHolder from the view type, decides which
        // branch runs.
        if (holder instanceof GoodsViewHolder) {
            GoodsViewHolder chatViewHolder = (GoodsViewHolder) holder;
            final Map qaMap = questionList.get(bvhIndex);
            TextView QTSQUESTIONTITILEtv = (TextView) chatViewHolder.itemView.findViewById(R.id.QTSQUESTIONTITILEtv);
            String QTSQUESTIONTITILE = StringUtil.notNull(qaMap.get("QTSQUESTIONTITILE"));
            QTSQUESTIONTITILEtv.setText(QTSQUESTIONTITILE);
            TextView QTDQUESTIONDATEtv = (TextView) chatViewHolder.itemView.findViewById(R.id.QTDQUESTIONDATEtv);
            // The date, status and VIP values must each be present and numeric, because they are
            // turned into strings by concatenation and parsed; parseLong and parseInt throw
            // otherwise.
            QTDQUESTIONDATEtv.setText(StringUtil.dateFromLongToDateString(Long.parseLong(("" + qaMap.get("QTDQUESTIONDATE"))
            )));
            int QTNQUESTIONSTATUS = Integer.parseInt("" + qaMap.get("QTNQUESTIONSTATUS"));
            TextView QTNQUESTIONSTATUSstr = (TextView) chatViewHolder.itemView.findViewById(R.id.QTNQUESTIONSTATUSstr);
            TextView ysName = (TextView) chatViewHolder.itemView.findViewById(R.id.ysName);
            ysName.setText(StringUtil.notNull(qaMap.get("QTSVETNAME")));
            int QTNVIP = Integer.parseInt("" + qaMap.get("QTNVIP"));
            // Any nonzero VIP value shows the icon.
            if (QTNVIP == 0) {
                chatViewHolder.vipIV.setVisibility(View.GONE);
            } else {
                chatViewHolder.vipIV.setVisibility(View.VISIBLE);
            }
            // Status codes map to labels: 0 unanswered, 1 answered, 2 to 4 treatment report in
            // progress, 5 awaiting confirmation, 6 confirmed, 10 resolved, 11 closed. Any other
            // code leaves the text as inflated.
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
            // The map is captured as final so the click sends this row's QTSFARMQUESTIONID and
            // QTSVETID, each turned into a string by concatenation.
            chatViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(onlineConsultListFragment.getActivity(), ChatActivity.class);
                    intent.putExtra("QTSFARMQUESTIONID", (qaMap.get("QTSFARMQUESTIONID") + ""));
                    intent.putExtra("QTSCHATTO", qaMap.get("QTSVETID") + "");
                    onlineConsultListFragment.getActivity().startActivity(intent);
                }
            });

        } else {
            FootHolder footHolder = (FootHolder) holder;
            // Once setNoMore(true) has been called, the footer shows the no-more text with the
            // progress bar hidden; until then it shows the loading text with the bar visible.
            if (noMore) {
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
        RecyclerView.ViewHolder holder;
        // Any view type other than TYPE_ITEM gets the loadingmore footer layout.
        if (viewType == TYPE_ITEM) {
            View view = mLayoutInflater.inflate(R.layout.listitem_online_consult_list, parent, false);
            holder = new GoodsViewHolder(view);
        } else  {
            View itemView = mLayoutInflater.inflate(R.layout.loadingmore, parent, false);
             holder = new FootHolder(itemView);
        }
        return holder;
    }

    /**
     * Caches only the VIP icon; the title, date, status and name views are looked up on each bind.
     */
    class GoodsViewHolder extends RecyclerView.ViewHolder {
        ImageView vipIV;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            vipIV = (ImageView) itemView.findViewById(R.id.vipIV);
            // Question rows are kept out of the recycled pool, so text a bind leaves unchanged,
            // such as the label for an unknown status, is not left over from another question.
            setIsRecyclable(false);
        }


    }
}
