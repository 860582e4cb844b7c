/*
 * Shows points history entries as RecyclerView rows followed by one footer row, in the same way as
 * ExclusiveAdapter. getItemCount adds the footer slot only for a non-empty list, and
 * getItemViewType marks the last slot as the footer. onBindViewHolder formats each entry's
 * millisecond timestamp into separate date and time texts and shows its memo and points. For the
 * footer it shows loading or no-more according to setNoMore.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.refresh.IntegralMessage;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IntegralAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference; every entry's QTDPOINTSTIME must be a numeric millisecond string, or
     * GetDate and GetTime throw.
     */
    private List<IntegralMessage> Integralmessage;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private boolean noMore = false;

    public IntegralAdapter(Context context, List<IntegralMessage> Integralmessage) {
        this.Integralmessage = Integralmessage;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Example: 10 entries give 11 items, with the footer at position 10; an empty list gives 0
        // items.
        return Integralmessage.size() == 0 ? 0 : Integralmessage.size() + 1;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    /**
     * With 2 entries the count is 3, so position 2 is the footer.
     */
    public int getItemViewType(int position) {
        // 最后一个item设置为footerView
        return (position + 1 == getItemCount()) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof IntegralAdapter.IntegralViewHolder) {
            IntegralAdapter.IntegralViewHolder integralHolder = (IntegralAdapter.IntegralViewHolder) holder;

            // The same timestamp is formatted twice, once as month-day and once as hour-minute.
            integralHolder.tv_date.setText(GetDate(Integralmessage.get(position).getQTDPOINTSTIME()));
            integralHolder.tv_time.setText(GetTime(Integralmessage.get(position).getQTDPOINTSTIME()));

            // A memo that is empty or the literal text "null" is shown as a blank line.
            if ("".equals(StringUtil.notNullNoTrim(Integralmessage.get(position).getQTSPOINTSMEMO())) || "null".equals(StringUtil.notNullNoTrim(Integralmessage.get(position).getQTSPOINTSMEMO())) ) {
                integralHolder.tv_content.setText("");
            } else {
                integralHolder.tv_content.setText(Integralmessage.get(position).getQTSPOINTSMEMO());//积分说明
            }

            // Example: 20 points shows "+ 20"; a null value would show "+ null".
            integralHolder.tv_plus.setText("+ " + Integralmessage.get(position).getQTNPOINTS());//积分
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
            View view = LayoutInflater.from(context).inflate(R.layout.listitem_integral, parent, false);
            holder = new IntegralAdapter.IntegralViewHolder(view);
        } else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.loadingmore, parent, false);
            holder = new FootHolder(itemView);
        }
        return holder;
    }


    class IntegralViewHolder extends RecyclerView.ViewHolder {

        //积分日期相布局对应布局
        RelativeLayout relay_datetime;
        //积分内容对应布局
        RelativeLayout relay_content;

        //创建日期
        TextView tv_date;
        //创建时间
        TextView tv_time;
        //积分获取内容
        TextView tv_content;
        //积分数
        TextView tv_plus;

        public IntegralViewHolder(View itemView) {
            super(itemView);
            relay_datetime = (RelativeLayout) itemView.findViewById(R.id.relay_integraldatetime);
            relay_content = (RelativeLayout) itemView.findViewById(R.id.relay_integralcontent);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            tv_plus = (TextView) itemView.findViewById(R.id.tv_plus);
            setIsRecyclable(false);//禁用复用回收机制
        }
    }

    /**
     * Formats in the device's default time zone and locale, with a new formatter per call, as does
     * GetDate below.
     */
    public String GetTime(String time) {
        String format = "HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(Long.valueOf(time)));
    }

    public String GetDate(String time) {
        String format = "MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        String d = sdf.format(new Date(Long.valueOf(time)));
        return d;
    }
}
