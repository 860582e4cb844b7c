/*
 * Shows an article page in a WebView and lets the user comment on the article or on one of its
 * comments. The article id is the id query parameter of the COL_UTL intent extra. Links containing
 * .toapp are intercepted and passed to commentAction, which either arms a reply by storing the
 * comment id as the parent for the next send, or opens a report dialog. The send button posts
 * through AddCommentJob and then clears the parent id, so later comments go to the article itself.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.base.QHWebFragment;
import com.draritra.android.zbm.yzhh.job.AddCommentJob;
import com.draritra.android.zbm.yzhh.job.AddTipLogJob;
import com.draritra.android.zbm.yzhh.util.UIUtil;

/**
 * 社区文章及其评论。文章id取自COL_UTL的id参数；页面里的评论链接
 * reply.toapp?id=评论id 回复该评论，tip.toapp?id=评论id 举报该评论。
 */
@SuppressLint("JavascriptInterface")
public class CommentsOneFragment extends QHWebFragment {

	ProgressDialog progress = null;
	private EditText commentET;
	private String QTSCHANNELCONTENTID;
	/**
	 * Holds the parent comment id for the next send; empty means a comment on the article. A reply
	 * link sets it, and every send clears it.
	 */
	private String QTSCONTENTCOMMENTPID = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_comments_one, container, false);
		fitHeader(rootView);
		TextView homeTitleTextView = (TextView) rootView.findViewById(R.id.homeTitle);
		homeTitleTextView.setText("文章详情");
		this.myWebView = (WebView) rootView.findViewById(R.id.webView1);
		commentET = (EditText) rootView.findViewById(R.id.commentET);
		Button btn_send = (Button) rootView.findViewById(R.id.btn_comment_send);
		RelativeLayout backBtn = (RelativeLayout) rootView.findViewById(R.id.backBtn);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back walks the WebView history first and finishes the activity only when there
				// is nothing left to go back to.
				if (myWebView.canGoBack()) {
					myWebView.goBack();
				} else {
					getActivity().finish();
				}
			}
		});

		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = commentET.getText().toString().trim();
				if (text.length() == 0) {
					QHToast.show(getActivity(), "请输入评论内容！", 3, 2000);
					return;
				}
				new AddCommentJob(CommentsOneFragment.this, QTSCHANNELCONTENTID, text,
						QTSCONTENTCOMMENTPID).startJob();
				QTSCONTENTCOMMENTPID = "";
				commentET.setHint("写评论...");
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
				// Every navigation is handled here and returns true. App links go to
				// commentAction, and all other URLs are loaded in the same WebView.
				if (url.indexOf(".toapp") > -1) {
					commentAction(url);
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				description = description + "请稍后再试！";
				view.loadUrl("javascript:document.body.innerHTML=\""
						+ description + "\"");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progress.dismiss();
				super.onPageFinished(view, url);
			}
		});

		String url = getActivity().getIntent().getStringExtra("COL_UTL");
		// The article id is read once from the starting URL, so navigating inside the WebView does
		// not change which article new comments attach to.
		QTSCHANNELCONTENTID = Uri.parse(url).getQueryParameter("id");
		myWebView.loadUrl(url);
		progress = ProgressDialog.show(getActivity(), "提示", "正在加载,请稍候...");
		UIUtil.optimuzeZBMPD(progress, this);
		return rootView;
	}

	private void commentAction(String url) {
		// Both reply and report links carry the target comment id in their id parameter. For
		// example, reply.toapp?id=42 makes 42 the parent of the next comment, and tip.toapp?id=42
		// sends the chosen reason for comment 42.
		final String commentId = Uri.parse(url).getQueryParameter("id");
		if (url.indexOf("reply.toapp") > -1) {
			// 回复
			QTSCONTENTCOMMENTPID = commentId;
			commentET.setHint("回复评论...");
			commentET.requestFocus();
		} else if (url.indexOf("tip.toapp") > -1) {
			// 举报
			final String[] reasons = {"广告", "色情低俗", "人身攻击", "其他"};
			new AlertDialog.Builder(getActivity()).setTitle("举报理由")
					.setItems(reasons, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new AddTipLogJob(CommentsOneFragment.this, commentId,
									reasons[which]).startJob();
						}
					}).show();
		}
	}
}
