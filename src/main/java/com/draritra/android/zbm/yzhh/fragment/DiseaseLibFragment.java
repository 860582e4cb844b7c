/*
 * Shows a web page in a WebView inside a pull-to-refresh layout, where pulling down reloads the
 * page. Taps on links inside the page open DiseaseOneLibActivity with the link's URL instead of
 * navigating in place. showNow makes the fragment visible, loads the page address from a string
 * resource and shows the spinner, which onPageFinished clears. It relies on onCreateView having
 * already created the WebView and the refresh layout.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.DiseaseOneLibActivity;
import com.draritra.android.zbm.yzhh.base.QHWebFragment;

@SuppressLint("JavascriptInterface")
public class DiseaseLibFragment extends QHWebFragment {


	ListView mDrawerListView = null;
	HomeFragment homeHost = null;
	
	private SwipeRefreshLayout refresh;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.home_dl, container, false);
        this.myWebView = (WebView) rootView.findViewById(R.id.webView1);
		//使可以刷新
        myWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch-down re-decides whether pull-to-refresh may start, allowing it only
				// when the page is scrolled to its very top; returning false leaves the WebView's
				// own scrolling intact.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Log.i("tianzhen","我的点击"+myWebView.getScrollY());
					//网页内容多高,y轴网页可滚动的极限,0-1就变色 就是要滑倒最最上头
					if(myWebView.getScrollY() <= 0){
						refresh.setEnabled(true);
					}else{
						refresh.setEnabled(false);
					};
				}
				return false;
			}
		});
        refresh=(SwipeRefreshLayout)rootView.findViewById(R.id.refresh_diseaselib);
        // The spinner is pulled from 0 down to 100 pixels.
        refresh.setProgressViewOffset(false, 0, 100);
        refresh.setColorScheme(R.drawable.COLOR_FRONT);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showNow();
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
					Intent intent = new Intent(getActivity(),
							DiseaseOneLibActivity.class);
					intent.putExtra("DOL_UTL", url);
					startActivity(intent);
					return true;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					view.stopLoading();
					// The failed page's body is replaced via a javascript: URL with the error
					// description plus a try-later hint.
					description = description + "请稍后再试！";
					view.loadUrl("javascript:document.body.innerHTML=\""
							+ description + "\"");
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// This stops the spinner started by showNow or by a pull.
					refresh.setRefreshing(false);
					super.onPageFinished(view, url);
				}

		});
		return rootView;
    }


	/*Fragment的支持*/
	public HomeFragment getHomeHost() {
		return homeHost;
	}

	public void setHomeHost(HomeFragment homeHost) {
		this.homeHost = homeHost;
	}

	
	
	/**
	 * It must be called after onCreateView, since it uses getView, myWebView and refresh.
	 */
	public void showNow() {
		getView().setVisibility(View.VISIBLE);
        myWebView.loadUrl(getActivity().getString(R.string.DELIB_LOC));
        refresh.setRefreshing(true);
	}


	/**
	 * The view is only hidden, so the loaded page stays in the WebView.
	 */
	public void unshowNow() {
		getView().setVisibility(View.GONE);
	}
	
	@Override
	public void onAttach(@SuppressWarnings("deprecation") Activity activity){
		super.onAttach(activity);
	};
}
