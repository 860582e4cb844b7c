/*
 * Renders a fixed list of two add-item rows, each with a release button and a details area. Taps
 * on either are forwarded to an AddItemClick callback together with the row position. The callback
 * has to be set through setAdditemOnclick before any row is tapped, because the click handlers
 * call it directly.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.draritra.android.zbm.yzhh.R;

public class AddItemAdapter extends RecyclerView.Adapter<AddItemAdapter.AddItemHolder> {

	private Context context;
	private AddItemClick addItemClick;
	public void setAdditemOnclick(AddItemClick addItemClick){
		this.addItemClick=addItemClick;
	}
	public AddItemAdapter(Context context){
		this.context=context;
	}
	
	/**
	 * releaseClick fires for the release button and itemClick for the product-details area.
	 */
	public interface AddItemClick{
		public void releaseClick(View view,final int position);
		public void itemClick(View view ,final int position);
	}
	
	class AddItemHolder extends RecyclerView.ViewHolder{
		Button btn_release;
		RelativeLayout relay_details;
		  public AddItemHolder(View itemView) {
	            super(itemView);
	            btn_release=(Button)itemView.findViewById(R.id.btn_additem_release);
	            relay_details=(RelativeLayout)itemView.findViewById(R.id.relay_additem_product_details);
	            // Holders are marked non-recyclable, so each row keeps its own views and
	            // listeners.
	            setIsRecyclable(false);
		  }
	}
	@Override
    public int getItemCount() {
        // The row count is fixed at two; the adapter holds no data list.
        return 2;
    }

	 @Override
	    public void onBindViewHolder(AddItemHolder holder, final int position) {
		 
		 holder.btn_release.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is captured when the row is bound and passed unchanged to the callback.
				addItemClick.releaseClick(v, position);
			}
		});
		 
		 holder.relay_details.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addItemClick.itemClick(v, position);
			}
		});
		 
		 
	 }

	 @Override
	    public AddItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        View view = LayoutInflater.from(context).inflate(R.layout.listitem_additem, parent, false);
	        return new AddItemHolder(view);
	    }
}
