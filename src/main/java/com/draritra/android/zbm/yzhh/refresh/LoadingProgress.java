/*
 * A loading dialog built from the progress_loading layout and placed in the centre of the screen.
 * The one-argument constructor applies the CustomProgressDialog style. Message text lives in the
 * layout's TextView and is changed through setContent, which relies on the content view set in the
 * constructor. The dialog dismisses itself whenever its window loses focus.
 */
package com.draritra.android.zbm.yzhh.refresh;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;

public class LoadingProgress extends Dialog {
	
	/**
	 * 系统默认风格
	 * @param context
	 */
	public LoadingProgress(Context context) {
		this(context, com.draritra.android.zbm.yzhh.R.style.CustomProgressDialog, "");
	}
	
	/**
	 * 设置对话框的内容
	 * 
	 * @param content
	 */
	public void setContent(String content) {
		// 设置消息内容
		TextView tv = (TextView) findViewById(R.id.id_tv_loadingmsg);
		tv.setText(content);
	}
	
	/**
	 * 加载Loading Progress
	 * 
	 * @param context
	 * @param theme
	 * @param strMessage
	 */
	public LoadingProgress(Context context, int theme, String strMessage) {
		super(context, theme);
		setContentView(R.layout.progress_loading);
		// Centres the dialog window on screen.
		getWindow().getAttributes().gravity = Gravity.CENTER;
	}
	
	public void showProgress(final int resID, boolean canBack) {
		// Cancels any current showing before show, so repeated calls redisplay one dialog rather
		// than stacking.
		if(this != null) this.cancel();

		this.show();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Losing focus, such as another window coming on top, dismisses the dialog, so it must be
		// shown again afterwards.
		if(!hasFocus) {
			this.dismiss();
		}
	}

	
}
