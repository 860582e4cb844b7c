/*
 * Shows past consultations on the home page, one vet per row, from maps that the owning
 * HomeIndexFragment fills through getAskHistoryList. Each row shows the vet id, name,
 * qualification, the location trimmed after the province, and a round-cropped head bitmap. A tap
 * opens the vet's home page for question type 3, and for any other type it opens the chat for that
 * question.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.ChatActivity;
import com.draritra.android.zbm.yzhh.activity.DrHomePagerActivity;
import com.draritra.android.zbm.yzhh.fragment.HomeIndexFragment;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AskHistoryAdapter extends RecyclerView.Adapter<AskHistoryAdapter.InfoViewHolder> {
	
	private Context context;
    private List<Map> askhistorylist;
    private HomeIndexFragment homeindexfragment;
   
    /**
     * Returns the live list rather than a copy; callers add maps to it and then notify the
     * adapter.
     */
    public List<Map> getAskHistoryList() {
        return askhistorylist;
    }

    public AskHistoryAdapter(HomeIndexFragment homeindexfragment) {
        this.context = homeindexfragment.getContext();
        // The list starts empty, so nothing is shown until the fragment fills it.
        this.askhistorylist = new ArrayList<>();
        this.homeindexfragment=homeindexfragment;
    }
    
    @Override
    public int getItemCount() {
        return askhistorylist.size();
    }

    @Override
    public void onBindViewHolder(InfoViewHolder holder, final int position) {
    	final Map askhistoryMap = askhistorylist.get(position);
    	String location=StringUtil.notNullNoTrim(askhistoryMap.get("QTSAREA"));
    	// The location keeps only the text after the first "省". For example, "广东省广州市" becomes
    	// "广州市". If "省" is absent, indexOf gives -1, so substring(0) keeps the whole string.
    	location=location.substring(location.indexOf("省")+1);
    	holder.tv_vet_id.setText(StringUtil.notNullNoTrim(askhistoryMap.get("QTSVETID")));
    	holder.tv_vet_name.setText(StringUtil.notNullNoTrim(askhistoryMap.get("QTSVETNAME")));
    	// The qualification is shown only when it is neither empty nor the literal text "null";
    	// otherwise the title view is left as inflated.
    	if(!"".equals(StringUtil.notNullNoTrim(askhistoryMap.get("QTSQUALIFICATIONS"))) && !"null".equals(StringUtil.notNullNoTrim(askhistoryMap.get("QTSQUALIFICATIONS")))){
    		holder.tv_vet_title.setText(StringUtil.notNullNoTrim(askhistoryMap.get("QTSQUALIFICATIONS")));
    		holder.tv_vet_title.setVisibility(View.VISIBLE);
    	}
    	holder.tv_vet_location.setText(location);
    	// The imagehead entry is cast to Bitmap before it is cropped round.
    	holder.img_vets.setImageBitmap(ImageTool.toRoundBitmap((Bitmap) askhistoryMap.get("imagehead")));
    	holder.relay_vets.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Type "3" opens DrHomePagerActivity with the vet id as drid. Every other type
				// opens ChatActivity with the question id and vet id.
				if ("3".equals(StringUtil.notNullNoTrim(askhistoryMap
						.get("QTNQUESTIONTYPE")))) {
					intent.putExtra("drid",
							""
									+ askhistoryMap
											.get("QTSVETID"));
					intent.setClass(homeindexfragment
							.getActivity(),
							DrHomePagerActivity.class);
					// The home page is started through the fragment, while the chat below is
					// started through the fragment's activity.
					homeindexfragment.startActivity(intent);
				} else {
					intent.setClass(homeindexfragment.getActivity(),
							ChatActivity.class);
					intent.putExtra("QTSFARMQUESTIONID",
							""
									+ askhistoryMap
											.get("QTSFARMQUESTIONID"));
					intent.putExtra("QTSCHATTO",
							""
									+ askhistoryMap
											.get("QTSVETID"));
					homeindexfragment.getActivity().startActivity(
							intent);
				}
			}
		});
    }

    @Override
    public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_ask_history, parent, false);
        return new InfoViewHolder(view);
    }
    
    class InfoViewHolder extends RecyclerView.ViewHolder {
    	private TextView tv_vet_id,tv_vet_name,tv_vet_location,tv_vet_title;
    	private ImageView img_vets;
    	private RelativeLayout relay_vets;
        public InfoViewHolder(View itemView) {
            super(itemView);
            relay_vets = (RelativeLayout) itemView.findViewById(R.id.relay_vets);
            tv_vet_id = (TextView) itemView.findViewById(R.id.tv_vet_id);
            tv_vet_name = (TextView) itemView.findViewById(R.id.tv_vet_name);
            tv_vet_title = (TextView) itemView.findViewById(R.id.tv_vet_title);
            tv_vet_location = (TextView) itemView.findViewById(R.id.tv_vet_location);
            img_vets = (ImageView) itemView.findViewById(R.id.img_vets);
            // Non-recyclable holders keep the title visibility set for their own row, so one vet's
            // qualification state never carries over to another row.
            setIsRecyclable(false);
        }
    }
}
