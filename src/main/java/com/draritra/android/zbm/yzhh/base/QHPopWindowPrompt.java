/*
 * Centered prompt dialog over an Activity, built from popwindow_prompt, with a title, optional
 * body text and two buttons. The button labels fall back to 取消 and 确认 when passed empty. The
 * window and enter button are kept in static fields, so one prompt is tracked at a time.
 * popdismiss closes and forgets it, and getPopwindow and setPopwindow let callers inspect or swap
 * that handle. Opening dims the Activity to alpha 0.7 and any dismissal restores 1. Only the enter
 * button reports back, through PromptEnterOnclickListener.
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

public class QHPopWindowPrompt {

	private static View popupWindow_view;
	private static PopupWindow popwindow;
	private static TextView tvbtn_enter;
	private PromptEnterOnclickListener onclickListener;


	public static TextView getenter() {
		return tvbtn_enter;
	}

	/**
	 * Nulls the field after dismissing, so a second call does nothing. Closing through the buttons
	 * leaves the field pointing at the closed window.
	 */
	public static void popdismiss() {
		if (popwindow != null) {
			popwindow.dismiss();
			popwindow = null;
		}
	}

	public static PopupWindow getPopwindow() {
		return popwindow;
	}

	/**
	 * The button handlers read this static field when clicked, so replacing it changes which
	 * window they dismiss.
	 */
	public static void setPopwindow(PopupWindow popwindow) {
		QHPopWindowPrompt.popwindow = popwindow;
	}

	/**
	 * popwindow弹框
	 * 
	 * @param title
	 * @param activity
	 * @param onclickListener
	 */
	public static void initPopuptWindow(String title,String content, String cancel, String enter, final Activity activity,
			PromptEnterOnclickListener onclickListener) {
		// 获取自定义布局文件popwindow_prompt.xml的视图
		popupWindow_view = activity.getLayoutInflater().inflate(R.layout.popwindow_prompt, null, false);
		TextView poptitle = (TextView) popupWindow_view.findViewById(R.id.tv_pop_title);
		TextView tvbtn_content = (TextView) popupWindow_view.findViewById(R.id.tv_pop_content);
		TextView tvbtn_cancel = (TextView) popupWindow_view.findViewById(R.id.tvbtn_cancel);
		tvbtn_enter = (TextView) popupWindow_view.findViewById(R.id.tvbtn_enter);
		
		poptitle.setText(title);
		// content, cancel and enter must be non-null because equals is called on them. An empty
		// content leaves the body view untouched, so only the title and buttons are filled in.
		if (!content.equals("")) {
			tvbtn_content.setVisibility(View.VISIBLE);
			tvbtn_content.setText(content);
		}
		// An empty label falls back to the default: cancel "" shows 取消, while "Later" shows Later.
		if (cancel.equals("")) {
			tvbtn_cancel.setText("取消");
		}else {
			tvbtn_cancel.setText(cancel);
		}
		if (enter.equals("")) {
			tvbtn_enter.setText("确认");
		}else {
			tvbtn_enter.setText(enter);
		}
		

		// 创建PopupWindow实例，宽高自适应内容
		popwindow = new PopupWindow(popupWindow_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				true);

		// 0.7 is not 1, so FLAG_DIM_BEHIND is always added here.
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
				LayoutParams lp = activity.getWindow().getAttributes();
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);
			}
		});
		popwindow.showAtLocation(popupWindow_view, Gravity.CENTER, 0, 0);

		tvbtn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only closes; the listener is not told.
				popwindow.dismiss();
			}
		});

		tvbtn_enter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismisses before the callback, so the alpha is restored before the listener
				// runs.
				popwindow.dismiss();
				onclickListener.enteronclick();

			}
		});
	}

	public interface PromptEnterOnclickListener {
		public void enteronclick();
	}
}
