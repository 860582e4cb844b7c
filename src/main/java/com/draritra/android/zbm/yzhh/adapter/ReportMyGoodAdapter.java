/*
 * Shows the goods list of the report being created in the fragment's RecyclerView and lets the
 * user change quantities and delete rows. The list is the activity's own list object, so every
 * edit here writes straight into the activity's data. The minus and plus buttons change
 * QTNPRODUCTCOUNT in the row's Map and refresh its text. enableEdit and unableEdit flip editMode
 * and update rows that are on screen. Rows bound later read editMode in onBindViewHolder.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.CreateVetReportActivity;
import com.draritra.android.zbm.yzhh.fragment.creport.ReportMyGoodsFragment;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class ReportMyGoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The activity's own list, not a copy: removals and count changes here are visible to
     * CreateVetReportActivity.
     */
    private List<Map> orderGoodsList = null;
    private LayoutInflater          mLayoutInflater;
    private ReportMyGoodsFragment reportMyGoodsFragment;
    /**
     * Read by onBindViewHolder, so rows bound after a toggle match the mode even if they were off
     * screen when it changed.
     */
    private boolean editMode=false;

    /**
     * The fragment must already be attached to a CreateVetReportActivity, or the cast throws
     * ClassCastException. The list reference is taken once, here.
     */
    public ReportMyGoodAdapter(ReportMyGoodsFragment reportMyGoodsFragment) {
        CreateVetReportActivity createVetReportActivity=(CreateVetReportActivity)reportMyGoodsFragment.getActivity();
        orderGoodsList=createVetReportActivity.getOrderGoodsList();
        this.reportMyGoodsFragment=reportMyGoodsFragment;
        mLayoutInflater = LayoutInflater.from(reportMyGoodsFragment.getContext());
    }

    public void enableEdit(){
        editMode=true;
        for (int gli=0;gli<orderGoodsList.size();gli++){
            // Returns null for rows that are not laid out, such as those scrolled off screen.
            // Those are skipped and pick up editMode when they are next bound.
            RecyclerView.ViewHolder holder=reportMyGoodsFragment.getmRecyclerView().findViewHolderForAdapterPosition(gli);
            if(holder==null){
                continue;
            }
            CheckBox myGoodCB=(CheckBox)holder.itemView.findViewById(R.id.myGoodCB);
            myGoodCB.setVisibility(View.VISIBLE);
            Button delBtn=(Button)holder.itemView.findViewById(R.id.delBtn);
            delBtn.setVisibility(View.VISIBLE);
        }
    }

    public void unableEdit(){
        editMode=false;
        for (int gli=0;gli<orderGoodsList.size();gli++){
            RecyclerView.ViewHolder holder=reportMyGoodsFragment.getmRecyclerView().findViewHolderForAdapterPosition(gli);
            if(holder==null){
                continue;
            }
            CheckBox myGoodCB=(CheckBox)holder.itemView.findViewById(R.id.myGoodCB);
            myGoodCB.setVisibility(View.GONE);
            // Clears any checks on leaving edit mode, so entering it again starts with nothing
            // checked.
            myGoodCB.setChecked(false);
            Button delBtn=(Button)holder.itemView.findViewById(R.id.delBtn);
            delBtn.setVisibility(View.GONE);
        }
    }
    public List<Map> getOrderGoodsList() {
        return orderGoodsList;
    }

    @Override
    public int getItemCount() {
        return  orderGoodsList.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
        GoodsViewHolder goodsViewHolder=(GoodsViewHolder)holder;
        final TextView QTNPRODUCTCOUNTtv=(TextView)goodsViewHolder.itemView.findViewById(R.id.QTNPRODUCTCOUNTtv);
        final Map goodsMap=orderGoodsList.get(position);
        // String concatenation shows a missing value as the text "null".
        QTNPRODUCTCOUNTtv.setText(""+goodsMap.get("QTNPRODUCTCOUNT"));

        int QTNOUTSTOCK=StringUtil.parseInt(goodsMap.get("QTNOUTSTOCK")+"",0);
        // Only the value 1 shows the marker.
        if(QTNOUTSTOCK==1){
            ImageView lessIV=(ImageView)goodsViewHolder.itemView.findViewById(R.id.lessIV);
            lessIV.setVisibility(View.VISIBLE);
        }

        TextView gnJianTv=(TextView)goodsViewHolder.itemView.findViewById(R.id.gnJianTv);
        gnJianTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count floors at 1. A stored "3" becomes "2", and "1" is left unchanged. The
                // new value is stored back as a String.
                int QTNPRODUCTCOUNT=StringUtil.parseInt(goodsMap.get("QTNPRODUCTCOUNT")+"",1);
                if(QTNPRODUCTCOUNT>1){
                    goodsMap.put("QTNPRODUCTCOUNT",(--QTNPRODUCTCOUNT)+"");
                    QTNPRODUCTCOUNTtv.setText(""+goodsMap.get("QTNPRODUCTCOUNT"));
                }
            }
        });

        TextView tv_price=(TextView)goodsViewHolder.itemView.findViewById(R.id.tv_price);
        tv_price.setText(""+goodsMap.get("QTNPRICE"));

        // Both QTNPRICE and QTNPRODUCTDTBVETFYC must hold numeric text. Otherwise the BigDecimal
        // constructor throws NumberFormatException while binding.
        BigDecimal QTNPRICEbd=new BigDecimal(""+goodsMap.get("QTNPRICE"));
        BigDecimal QTNPRODUCTDTBVETFYCbd=new BigDecimal(""+goodsMap.get("QTNPRODUCTDTBVETFYC"));


        // Commission is price × rate × 0.01, so the rate is a percentage. For example, 25.50 × 12
        // × 0.01 = 3.06. Because doubleValue is used, a result such as 3.10 is shown as "3.1".
        BigDecimal payBackbd=QTNPRICEbd.multiply(QTNPRODUCTDTBVETFYCbd).multiply(new BigDecimal("0.01"));
        String pb = payBackbd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()+"";

        TextView commMoney=(TextView)goodsViewHolder.itemView.findViewById(R.id.commMoney);
        commMoney.setText(pb);

        TextView gnAddTv=(TextView)goodsViewHolder.itemView.findViewById(R.id.gnAddTv);
        gnAddTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int QTNPRODUCTCOUNT=StringUtil.parseInt(goodsMap.get("QTNPRODUCTCOUNT")+"",1);;
                // The count is capped at 100: 99 becomes 100, and 100 stays.
                if(QTNPRODUCTCOUNT<100){
                    goodsMap.put("QTNPRODUCTCOUNT",(++QTNPRODUCTCOUNT)+"");
                    QTNPRODUCTCOUNTtv.setText(""+goodsMap.get("QTNPRODUCTCOUNT"));

                }
            }
        });
        CheckBox myGoodCB=(CheckBox)holder.itemView.findViewById(R.id.myGoodCB);
        myGoodCB.setVisibility(editMode?View.VISIBLE:View.GONE);
        Button delBtn=(Button)holder.itemView.findViewById(R.id.delBtn);
        delBtn.setVisibility(editMode?View.VISIBLE:View.GONE);
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the entry from the shared list. The full refresh rebinds every row, so
                // each row's listeners capture its new position.
                orderGoodsList.remove(position);

                notifyDataSetChanged();
            }
        });

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = mLayoutInflater.inflate(R.layout.listitem_report_my_goods, parent, false);
        return new GoodsViewHolder(view);
    }

    class GoodsViewHolder extends RecyclerView.ViewHolder {

        public GoodsViewHolder(View itemView) {
            super(itemView);
            // Keeps this holder out of the recycled view pool, so its views are never handed to
            // another position after scrolling off.
            setIsRecyclable(false);
        }
    }

}
