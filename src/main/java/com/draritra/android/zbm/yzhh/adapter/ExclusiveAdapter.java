/*
 * Shows purchase-history maps as list rows in a RecyclerView, with one extra footer row after
 * them. getItemCount adds the footer slot only when the list has entries, and getItemViewType
 * marks the last slot as the footer. onCreateViewHolder inflates the row or footer layout for that
 * type, and onBindViewHolder either copies map values into the row's text views or shows the
 * footer's loading or no-more state. The list passed to the constructor is held by reference, and
 * setNoMore decides which footer state the next bind shows.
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
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 专属服务列表的Adapter
 */
public class ExclusiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Each map must carry every key read in onBindViewHolder; a missing key makes its toString or
     * parse call throw.
     */
    private List<Map> historymap;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * False shows the "正在加载" text with a visible spinner; true shows the end-of-list text and
     * hides the spinner.
     */
    private boolean noMore = false;

    public ExclusiveAdapter(Context context, List<Map> historymap) {
        this.context = context;
        this.historymap = historymap;
    }

    @Override
    public int getItemCount() {
        // Example: 5 maps give 6 items, and position 5 is the footer; an empty list gives 0, so a
        // footer is never shown on its own.
        return historymap.size() == 0 ? 0 : historymap.size() + 1;
    }

    /**
     * Only changes what the footer shows the next time it is bound.
     */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    /**
     * With 3 maps the count is 4, so position 3 (3 + 1 == 4) is the footer and positions 0 to 2
     * are rows.
     */
    public int getItemViewType(int position) {
        // 最后一个item设置为footerView
        return (position + 1 == getItemCount()) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ExclusiveAdapter.InfoViewHolder) {
            ExclusiveAdapter.InfoViewHolder infoHolder = (ExclusiveAdapter.InfoViewHolder) holder;
            // Safe to index here because the footer takes the last position, so row positions stay
            // below the list size.
            Map history = historymap.get(position);

            infoHolder.tv_vetname.setText(history.get("QTSVETNAME").toString());

            // The buy date is a millisecond value stored as text; the formatted string must be at
            // least 11 characters, because index 10 is skipped as the separator between the date
            // and time parts.
            String datetime = StringUtil.dateFromLongToDateTimeString(Long.parseLong(history.get("QTDBUYDATE").toString()));
            infoHolder.tv_buydate.setText(datetime.substring(0, 10));
            infoHolder.tv_buytime.setText(datetime.substring(11));

            // A missing QTNBUYTIME is concatenated as the text "null" rather than throwing.
            infoHolder.tv_month.setText(history.get("QTNBUYTIME") + "个月");

            infoHolder.tv_price.setText("￥" + StringUtil.get2Money(history.get("QTNTOTAL")));

            infoHolder.tv_starttime.setText(StringUtil.dateFromLongToDateString(Long.parseLong(history.get("QTDBEGINDATE").toString())));

            infoHolder.tv_endtime.setText(StringUtil.dateFromLongToDateString(Long.parseLong(history.get("QTDENDDATE").toString())));
        } else {
            FootHolder footHolder = (FootHolder) holder;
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
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.listitem_exclusivehistory, parent, false);
            holder = new ExclusiveAdapter.InfoViewHolder(view);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.loadingmore, parent, false);
            holder = new FootHolder(itemView);
        }
        return holder;
    }

    /**
     * Holds the row's views looked up once by id; setIsRecyclable(false) keeps RecyclerView from
     * reusing a holder for another position.
     */
    class InfoViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout_vet;
        TextView tv_vetname;
        TextView tv_buydate;
        TextView tv_buytime;
        TextView tv_month;
        TextView tv_price;
        TextView tv_starttime;
        TextView tv_endtime;

        public InfoViewHolder(View itemView) {
            super(itemView);

            layout_vet = (LinearLayout) itemView.findViewById(R.id.layout_vet);
            tv_vetname = (TextView) itemView.findViewById(R.id.tv_vetname);
            tv_buydate = (TextView) itemView.findViewById(R.id.tv_buydate);
            tv_buytime = (TextView) itemView.findViewById(R.id.tv_buytime);
            tv_month = (TextView) itemView.findViewById(R.id.tv_month);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_starttime = (TextView) itemView.findViewById(R.id.tv_starttime);
            tv_endtime = (TextView) itemView.findViewById(R.id.tv_endtime);

            setIsRecyclable(false);
        }
    }
}
