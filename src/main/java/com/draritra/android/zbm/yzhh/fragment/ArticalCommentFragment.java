/*
 * Comment list screen for an article: it binds an ArticleCommentAdapter to a vertical
 * RecyclerView, sets the header title and makes the back control finish the host activity.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.adapter.ArticleCommentAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;

public class ArticalCommentFragment extends QHFragment {
    private ArticleCommentAdapter commentAdapter;
    private RelativeLayout imgbtn_back;
    private RecyclerView mRecycler;
    private TextView tv_homeTitle;
    private TextView tvbtn_submit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_article_comment, null);
        // tvbtn_submit:提交按钮
        tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
        tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
        imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
        mRecycler= (RecyclerView) rootView.findViewById(R.id.relist_article_comment);
        commentAdapter=new ArticleCommentAdapter(getContext());
        // The layout manager and adapter are both set during view creation, so the list can draw
        // as soon as the view is attached; the adapter receives only a context here, with no
        // article data.
        mRecycler.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        mRecycler.setAdapter(commentAdapter);
        fitHeader(rootView);
        initView();
        return rootView;
    }

    private void initView() {
        // The header's submit text is blanked, and this screen gives it no click action.
        tvbtn_submit.setText("");
        tv_homeTitle.setText("评论");
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }
}
