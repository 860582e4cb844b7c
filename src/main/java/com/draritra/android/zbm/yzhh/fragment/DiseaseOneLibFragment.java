/*
 * Shows a single disease page inside DiseaseOneLibActivity, loading the URL that activity received
 * as "DOL_UTL". A modal progress dialog is shown right after the load starts and is dismissed in
 * onPageFinished. Links stay inside the same WebView, so the header back button steps back through
 * its history and finishes the activity only when there is none. URLs containing ".toapp" are not
 * loaded but are shown in a toast.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.draritra.android.zbm.yzhh.activity.DiseaseOneLibActivity;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.base.QHWebFragment;
import com.draritra.android.zbm.yzhh.util.UIUtil;

@SuppressLint("JavascriptInterface")
public class DiseaseOneLibFragment extends QHWebFragment {


	ProgressDialog progress=null;
	ListView mDrawerListView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_dlo, container, false);
		//修改title
		TextView homeTitleTextView = (TextView) rootView.findViewById(R.id.homeTitle);
		homeTitleTextView.setText("疾病库");
		this.myWebView = (WebView) rootView.findViewById(R.id.webView1);
		RelativeLayout backBtn = (RelativeLayout) rootView
				.findViewById(R.id.backBtn);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Walks the WebView's own history first; with nothing to go back to, the host
				// activity is closed.
				if (myWebView.canGoBack()) {
					myWebView.goBack();
				} else {
					getActivity().finish();
				}
			}
		});
		
		DiseaseOneLibActivity myactivity=new DiseaseOneLibActivity();
		//回调
		myactivity.setOnKeyBackListener(new DiseaseOneLibActivity.OnKeyBackListener() {
			@Override
			public void onKeyBack() {
				if (myWebView.canGoBack()) {
					myWebView.goBack();
				} else {
					getActivity().finish();
				}	
			}
		});
	

		WebSettings webSettings = myWebView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		myWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// A URL containing ".toapp" is shown in a toast and not loaded. Any other URL
					// is loaded in this WebView, adding to the history the back button walks, and
					// returning true stops the default handling in both cases.
					if(url.indexOf(".toapp")>-1){
						QHToast.show(getContext(), url, 3, 3500);
						view.stopLoading();
					}else{
						view.loadUrl(url);
					}
					return true;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// The error text and a retry message replace the page body through a
					// javascript: URL.
					description = description + "请稍后再试！";
					view.loadUrl("javascript:document.body.innerHTML=\""
							+ description + "\"");
				}

				@Override
				public void onPageFinished(WebView view, String url) {
                    // Closes the dialog opened after loadUrl; this runs for every finished page,
                    // including pages reached through links.
                    progress.dismiss();
					super.onPageFinished(view, url);
				}

		});
        

		// The URL comes from the host activity's intent, where DiseaseLibFragment's link handler
		// put it; loading starts before the dialog is shown.
		Intent datain = getActivity().getIntent();
		String url = datain.getStringExtra("DOL_UTL");
		myWebView.loadUrl(url);
        progress=ProgressDialog.show(getActivity(), "提示", "正在加载,请稍候...");
        UIUtil.optimuzeZBMPD(progress,this);
		return rootView;

	
	}


	@Override
	public void onAttach(@SuppressWarnings("deprecation") Activity activity) {
		super.onAttach(activity);
	}
	
}
