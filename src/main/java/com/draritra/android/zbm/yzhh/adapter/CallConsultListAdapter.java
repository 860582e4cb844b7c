/*
 * Backs a paged list of phone consultations that ends in a footer row reading either loading or no
 * more. Rows come from maps in callList, which the owning CallConsultListFragment fills through
 * getCallList. setNoMore switches the footer's text and progress bar. Tapping a row opens
 * ChatActivity for that question and vet.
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
import com.draritra.android.zbm.yzhh.fragment.CallConsultListFragment;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CallConsultListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private LayoutInflater mLayoutInflater;
    private CallConsultListFragment phoneConsultListFragment;
    private List<Map> callList = null;
    /**
     * Read only when the footer is bound, so a change takes effect the next time the footer is
     * bound.
     */
    private boolean noMore = false;

    public List<Map> getCallList() {
        return callList;
    }

    public CallConsultListAdapter(CallConsultListFragment phoneConsultFragment) {
        this.callList = new ArrayList<Map>();
        this.phoneConsultListFragment = phoneConsultFragment;
        mLayoutInflater = LayoutInflater.from(phoneConsultFragment.getContext());
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows and no footer; otherwise one extra row is added. For
        // example, 5 consultations give 6 rows.
        return callList.size() == 0 ? 0 : callList.size() + 1;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer. With 5 consultations, position 5 is the footer and
        // positions 0 to 4 are items.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder type, chosen in onCreateViewHolder from getItemViewType, decides whether a
        // row shows data or the footer.
        if (holder instanceof GoodsViewHolder) {
            GoodsViewHolder chatViewHolder = (GoodsViewHolder) holder;
            final Map qaMap = callList.get(position);
            TextView ysNameTV = (TextView) chatViewHolder.itemView.findViewById(R.id.ysNameTV);
            // A missing QTSVETNAME prints as "null兽医", because string concatenation turns null
            // into "null".
            ysNameTV.setText(qaMap.get("QTSVETNAME") + "兽医");

            TextView phoneTV = (TextView) chatViewHolder.itemView.findViewById(R.id.phoneTV);
            phoneTV.setText("" + qaMap.get("QTSPHONE"));

            TextView callTimeTV = (TextView) chatViewHolder.itemView.findViewById(R.id.callTimeTV);
            // QTDQUESTIONDATE must parse as a long. A missing or non-numeric value makes parseLong
            // throw NumberFormatException.
            callTimeTV.setText(StringUtil.dateFromLongToDateTimeString(Long.parseLong("" + qaMap.get("QTDQUESTIONDATE"))));

            ImageView vipIV = (ImageView) chatViewHolder.itemView.findViewById(R.id.vipIV);
            // QTNVIP must parse as an int; 0 hides the VIP badge and any other value shows it.
            int QTNVIP = Integer.parseInt("" + qaMap.get("QTNVIP"));
            if(QTNVIP == 0){
                vipIV.setVisibility(View.GONE);
            }else{
                vipIV.setVisibility(View.VISIBLE);
            }

            chatViewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(phoneConsultListFragment
                                    .getActivity(),
                            ChatActivity.class);
                    intent.putExtra("QTSFARMQUESTIONID",
                            "" + qaMap.get("QTSFARMQUESTIONID"));
                    intent.putExtra("QTSCHATTO",
                            "" + qaMap.get("QTSVETID"));
                    phoneConsultListFragment.getActivity().startActivity(intent);
                }
            });
        } else {
            FootHolder footHolder = (FootHolder) holder;
            // When noMore is set, the footer shows the end text and hides the spinner; otherwise
            // it shows the loading text and the spinner.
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
        // TYPE_ITEM inflates a consultation row; any other type inflates the loading footer.
        if (viewType == TYPE_ITEM) {
            View view = mLayoutInflater.inflate(R.layout.listitem_call_consult_list, parent, false);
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
            // Item holders are not recycled, so every data row keeps its own views and click
            // listener.
            setIsRecyclable(false);
        }
    }
}
