/*
 * Shows a web page named by the hosting activity's intent inside the screen, with the title taken
 * from the "factoryname" extra. The "factoryurl" extra is prefixed with the APP_PRODUCTIMAGE_LOC
 * string resource unless it already contains that text, then loaded into the inherited myWebView
 * with JavaScript and zoom enabled. The WebViewClient keeps every navigation inside the view,
 * shows any link containing ".toapp" as a toast instead of opening it, and writes error text into
 * the page body. A progress dialog is shown after loading begins and is dismissed when a page
 * finishes.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.base.QHWebFragment;
import com.draritra.android.zbm.yzhh.util.UIUtil;

/**
 * 用于显示厂家网页的Fragment
 */
@SuppressLint("JavascriptInterface")
public class FactoryWebFragment extends QHWebFragment {

    /**
     * Assigned just after loadUrl and dismissed in onPageFinished.
     */
    ProgressDialog progress  = null;
    ListView mDrawerListView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dlo, container, false);

        TextView homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
        String url = getActivity().getIntent().getStringExtra("factoryurl");
		String serverurl = (String) getActivity().getString(R.string.APP_PRODUCTIMAGE_LOC);
		// The "factoryurl" extra must be present, because indexOf on a null string throws
		// NullPointerException. Example: "a/b.html" becomes serverurl + "a/b.html", while an
		// address that already contains serverurl is kept as it is.
		if (url.indexOf(serverurl) == -1) {
			url = serverurl + url;
		}
        Log.i("leojones", "url=" + url);
        String title = getActivity().getIntent().getStringExtra("factoryname");
        homeTitle.setText(title);
        RelativeLayout backBtn = (RelativeLayout) rootView.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        this.myWebView = (WebView) rootView.findViewById(R.id.webView1);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setSupportZoom(true);//保留支持页面缩放
        webSettings.setBuiltInZoomControls(true);//显示内置缩放控件

        webSettings.setJavaScriptEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//设置缓存模式
        myWebView.setWebViewClient( new WebViewClient() { // 防止跳出系统内置浏览器

            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url) {
                // A link containing ".toapp" is shown as toast text and the load is stopped. Any
                // other link loads in the same view. Returning true tells the WebView the link has
                // been handled here.
                if (url.indexOf(".toapp") > -1) {
                    QHToast.show(getContext(), url, 3, 3500);
                    view.stopLoading();
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
                String data = description + "请稍后再试！";
                // Replaces the page body with the error description followed by the retry text, by
                // loading a javascript: URL.
                view.loadUrl("javascript:document.body.innerHTML=\"" + data+ "\"");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each finished page, so following links dismisses the dialog again.
                progress.dismiss();
                super.onPageFinished(view, url);
            }
        });
        this.myWebView.loadUrl(url);
        // The dialog is shown after loadUrl has been called. UIUtil.optimuzeZBMPD then receives
        // both the dialog and this fragment.
        progress = ProgressDialog.show(getActivity(), "提示", "正在加载,请稍候...");
        UIUtil.optimuzeZBMPD(progress, this);

        return rootView;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

}
