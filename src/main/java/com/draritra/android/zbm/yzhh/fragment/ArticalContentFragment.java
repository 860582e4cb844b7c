/*
 * Shows an article page in a WebView. The address comes from the hosting activity's intent extra
 * "url" and is loaded with JavaScript turned on, and the comment icon opens the comment screen.
 * The collection icon is found here but given no listener.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.ArticleCommentActivity;
import com.draritra.android.zbm.yzhh.base.QHFragment;

public class ArticalContentFragment extends QHFragment {
    private RelativeLayout imgbtn_back;
    private ImageView imgbtn_collection;
    private ImageView imgbtn_comment;
    private WebView mwebView;
    private TextView tv_homeTitle;
    private TextView tvbtn_submit;
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_article_content, null);
        // tvbtn_submit:提交按钮
        tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
        tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
        imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
        mwebView=(WebView) rootView.findViewById(R.id.webview_content);
        imgbtn_collection= (ImageView) rootView.findViewById(R.id.imgbtn_article_collection);
        imgbtn_comment= (ImageView) rootView.findViewById(R.id.imgbtn_article_comment);
        // The address is read from the activity's intent, not from fragment arguments, so it is
        // null when that extra is absent.
        url = getActivity().getIntent().getStringExtra("url");
        imgbtn_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No extras are passed, so the comment screen is not told which article it belongs
                // to.
                startActivity(new Intent(getActivity(), ArticleCommentActivity.class));
            }
        });
        fitHeader(rootView);
        // initwebview must run after url is read, since it loads that address.
        initwebview();
        initView();
        return rootView;
    }
    private void initwebview() {
        WebSettings webSettings = mwebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mwebView.loadUrl(url);
        // 链接在当前WebView内打开
        mwebView.setWebViewClient(new WebViewClient());
    }

    private void initView() {
        // The title and the submit text are both left blank on this screen.
        tvbtn_submit.setText("");
        tv_homeTitle.setText("");
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }


}
