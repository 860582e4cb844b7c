/*
 * Inflates exactly two listitem_article_comment rows and binds no data to them, since
 * onBindViewHolder is empty and the count is constant.
 */
package com.draritra.android.zbm.yzhh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draritra.android.zbm.yzhh.R;

public class ArticleCommentAdapter extends RecyclerView.Adapter<ArticleCommentAdapter.CommentViewHolder> {

	private Context context;

	public ArticleCommentAdapter(Context context) {
		this.context = context;
	}
	
	@Override
    public int getItemCount() {
        // The row count is fixed at two and does not depend on any data.
        return 2;
    }

	 @Override
	    public void onBindViewHolder(CommentViewHolder holder, final int position) {
		 
	 }

	 @Override
	    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        View view = LayoutInflater.from(context).inflate(R.layout.listitem_article_comment, parent, false);
	        return new CommentViewHolder(view);
	    }
	 
	 class CommentViewHolder extends RecyclerView.ViewHolder {
	    	
	        public CommentViewHolder(View itemView) {
	            super(itemView);
	            // Each holder is marked non-recyclable, so RecyclerView does not reuse it for
	            // another position.
	            setIsRecyclable(false);
	        }
	    }
}
