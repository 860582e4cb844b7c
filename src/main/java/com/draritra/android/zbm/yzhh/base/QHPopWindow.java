/*
 * Shows a centered confirm dialog from the popwindow_shelf layout over an Activity, dimming that
 * Activity's window while open and restoring it on dismiss. The window and enter button live in
 * static fields, so one dialog is tracked at a time. Each initPopuptWindow call replaces them, and
 * popdismiss and getenter act on the latest. Cancel only closes; enter closes and then calls the
 * caller's EnterOnclickListener.
 */
package com.draritra.android.zbm.yzhh.base;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;

public class QHPopWindow {

	private static View popupWindow_view;
	/**
	 * Null until initPopuptWindow has run, so popdismiss needs that call first.
	 */
	private static PopupWindow popwindow;
	private static TextView tvbtn_enter;
	private EnterOnclickListener onclickListener;


	/**
	 * Returns the enter button of the most recent dialog so callers can restyle or relabel it. It
	 * is null before the first initPopuptWindow.
	 */
	public static TextView getenter() {
		return tvbtn_enter;
	}

	public static void popdismiss() {
		popwindow.dismiss();
	}

	/**
	 * popwindow弹框
	 * 
	 * @param title
	 * @param activity
	 * @param onclickListener
	 */
	public static void initPopuptWindow(String title, final Activity activity, final EnterOnclickListener onclickListener) {
		// 获取自定义布局文件popwindow_shelf.xml的视图
		popupWindow_view = activity.getLayoutInflater().inflate(R.layout.popwindow_shelf, null, false);
		TextView poptitle = (TextView) popupWindow_view.findViewById(R.id.tv_pop_title);
		TextView tvbtn_cancel = (TextView) popupWindow_view.findViewById(R.id.tvbtn_cancel);
		tvbtn_enter = (TextView) popupWindow_view.findViewById(R.id.tvbtn_enter);
		
		poptitle.setText(title);

		// 创建PopupWindow实例，宽高自适应内容
		popwindow = new PopupWindow(popupWindow_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				true);

		
		// Alpha is set to 0.7, which is not 1, so the check below takes the else branch and adds
		// FLAG_DIM_BEHIND.
		LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = 0.7f;
		if (lp.alpha == 1) {
			activity.getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
		} else {
			activity.getWindow().addFlags(LayoutParams.FLAG_DIM_BEHIND);
		}
		activity.getWindow().setAttributes(lp);
		// 添加pop窗口关闭事件，主要是实现关闭时改变背景的透明度
		popwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs on every dismissal, whether from cancel, enter or popdismiss, so the
				// Activity's alpha returns to 1 whenever the dialog closes.
				LayoutParams lp = activity.getWindow().getAttributes();
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);
			}
		});
		popwindow.showAtLocation(popupWindow_view, Gravity.CENTER, 0, 0);

		tvbtn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popwindow.dismiss();
			}
		});

		tvbtn_enter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing first means the alpha is already restored when the listener runs. The
				// listener may then open another dialog that overwrites the static fields.
				popwindow.dismiss();
				onclickListener.enteronclick();

			}
		});
	}

	/**
	 * Callback for the enter button only; cancel reports nothing.
	 */
	public interface EnterOnclickListener {
		public void enteronclick();
	}
}
