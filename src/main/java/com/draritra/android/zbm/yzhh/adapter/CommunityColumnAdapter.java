/*
 * Shows a list of column names read from maps and keeps one of them highlighted as the selected
 * column. Each row reads "ID", "LNAME" and "NAME" from its map. A tap does three things: it
 * records the row as selected, reports the column's ID and LNAME to the listener set through
 * setshelfclick, and rebinds every row so only the new choice keeps the accent colour and the
 * indicator view.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommunityColumnAdapter extends RecyclerView.Adapter<CommunityColumnAdapter.ColumnViewHolder> {
    private Context context;
    private ColumnAdapterClick columnAdapterClick;
    private List<Map> columnmessage;
    List<String> strings;
    /**
     * Index of the highlighted row; it starts at 0 so the first column shows as selected before
     * any tap.
     */
    private int mSelect = 0; // Initial selected to first item

    public CommunityColumnAdapter(Context context, List<Map> columnmessage) {
        this.context = context;
        this.columnmessage = columnmessage;
    }

    /**
     * Must be called before any row is tapped, because the click handler calls this listener.
     */
    public void setshelfclick(ColumnAdapterClick columnAdapterClick) {
        this.columnAdapterClick = columnAdapterClick;
        strings = new ArrayList<String>();
    }

    @Override
    public int getItemCount() {
        return columnmessage.size();
    }

    @Override
    public void onBindViewHolder(final ColumnViewHolder holder, final int position) {

        // The selected row gets the accent colour and a visible indicator; every other row gets
        // black text and an indicator set to GONE, so a rebound view never keeps an old highlight.
        if (mSelect == position) {
            holder.tv_column.setTextColor(context.getResources().getColor(R.color.color_front));
            holder.view_column.setVisibility(View.VISIBLE);
        } else {
            holder.tv_column.setTextColor(Color.BLACK);
            holder.view_column.setVisibility(View.GONE);
        }

        // toString requires each map to hold non-null "ID", "LNAME" and "NAME" values.
        final String columnID = columnmessage.get(position).get("ID").toString();
        final String columnLName = columnmessage.get(position).get("LNAME").toString();;
        String columnName =  columnmessage.get(position).get("NAME").toString();;
        //显示栏目名称
        holder.tv_column.setText(columnName);
        //添加点击事件
        holder.tv_column.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSelect = position;   //选中position赋值给item。
                columnAdapterClick.onclickcolumn(v, position, columnID, columnLName);
                // Rebinds every row, not only the tapped one, so the previously selected row drops
                // its highlight; e.g. moving from row 0 to row 2 in a list of 5 rebinds rows 0 to
                // 4.
                notifyItemRangeChanged(0, columnmessage.size());   //刷新
            }
        });
    }

    @Override
    public ColumnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_column, parent, false);
        return new ColumnViewHolder(view);
    }

    class ColumnViewHolder extends RecyclerView.ViewHolder {
        TextView tv_column;
        RelativeLayout relay_shelf;
        View view_column;

        public ColumnViewHolder(View itemView) {
            super(itemView);
            tv_column = (TextView) itemView.findViewById(R.id.tv_column);
            view_column = itemView.findViewById(R.id.view_column);
        }
    }

    public interface ColumnAdapterClick {
        void onclickcolumn(View v, int position,String columnID,String columnLNAME);
    }

}
