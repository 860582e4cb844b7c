/*
 * Shows a web page in a WebView under a title bar, loading the address passed as the COL_UTL
 * intent extra. Followed links stay in the same view. Both the on-screen back button and the Back
 * key step back through page history before the activity closes.
 */
package com.draritra.android.zbm.yzhh.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHActivity;

/**
 * 评论页：社区中 cc.xhtml?id= 的评论网页，地址来自 COL_UTL。
 */
public class CommentsCCActivity extends QHActivity {
	private WebView myWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_dlo);
		((TextView) findViewById(R.id.homeTitle)).setText("评论");
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		myWebView = (WebView) findViewById(R.id.webView1);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps followed links inside this WebView
				// rather than handing them to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// On a load error, the page body is replaced by the error description followed by
				// a retry notice.
				view.loadUrl("javascript:document.body.innerHTML=\"" + description + "请稍后再试！\"");
			}
		});
		myWebView.loadUrl(getIntent().getStringExtra("COL_UTL"));
	}

	private void goBack() {
		if (myWebView.canGoBack()) {
			myWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return false;
	}
}
