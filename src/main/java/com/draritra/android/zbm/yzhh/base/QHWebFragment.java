/*
 * QHFragment subclass holding a WebView field, null until a subclass assigns it, exposed through
 * getMyWebView.
 */
package com.draritra.android.zbm.yzhh.base;

import android.webkit.WebView;

public class QHWebFragment extends QHFragment {
	protected WebView myWebView = null;
	// 引入WebView组件
	
	public WebView getMyWebView() {
		return myWebView;
	}
}
