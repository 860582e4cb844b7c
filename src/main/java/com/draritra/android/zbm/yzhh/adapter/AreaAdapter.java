/*
 * Lists areas from a list of maps, showing each map's QTSAREANAME. Taps are reported to an
 * AreaListener along with the area id, the area name and the tapped row view. The listener must be
 * set through setAreaClickListener before any row is tapped.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;

import java.util.List;
import java.util.Map;

public class AreaAdapter extends RecyclerView.Adapter<AreaAdapter.AreaViewHolder> {

	private Context context;
    /**
     * Each map must hold non-null QTSAREAID and QTSAREANAME values, because binding calls toString
     * on both.
     */
    private List<Map> arealist;
    private AreaListener areaListener;
    
    public interface AreaListener{
    	void itemClick(String areaId,String areaname,View view);
    } 
    
    public void setAreaClickListener(AreaListener areaListener){
    	this.areaListener=areaListener;
    }
    public AreaAdapter(Context context,List<Map> arealist) {
        this.context = context;
        // The list is kept by reference, so the caller's later changes show up once the adapter is
        // notified.
        this.arealist = arealist;
    }
    
    @Override
    public int getItemCount() {
        return arealist.size();
    }

    @Override
    public void onBindViewHolder(AreaViewHolder holder, final int position) {
    	Map areaMap = arealist.get(position);
    	final String areaid=areaMap.get("QTSAREAID").toString();
    	final String area=areaMap.get("QTSAREANAME").toString();
    	final View view=holder.itemView;
    	holder.tv_area.setText(area);
    	holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called without a null check.
				areaListener.itemClick(areaid,area,view);
			}
		});
    }

    @Override
    public AreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_area, parent, false);
        return new AreaViewHolder(view);
    }

    class AreaViewHolder extends RecyclerView.ViewHolder {
    	private TextView tv_area;

        public AreaViewHolder(View itemView) {
            super(itemView);
            tv_area=(TextView)itemView.findViewById(R.id.tv_arealist);
            // Non-recyclable holders keep each row's text and click listener bound to their own
            // position.
            setIsRecyclable(false);
        }
    }
}
