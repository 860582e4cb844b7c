/*
 * Finishes the given Activity when a fling moves rightward by more than 100 dp and moves further
 * horizontally than vertically. Other gestures are left unhandled.
 */
package com.draritra.android.zbm.yzhh.refresh;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.draritra.android.zbm.yzhh.util.PixelUtils;

/**
 * 滑动返回：从左向右横向滑动超过 100dp 时关闭页面
 */
public class GestureBack extends GestureDetector.SimpleOnGestureListener {
	private Activity activity;
	private int backDistance;

	public GestureBack(Activity activity, Context context) {
		this.activity = activity;
		backDistance = PixelUtils.dip2px(context, 100);
	}

	/**
	 * 接收按下事件，后续的滑动才会交给 onFling
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		float dx = e2.getX() - e1.getX();
		// At density 2 the threshold is 200 px, so a 250 px rightward fling with 80 px of vertical
		// drift passes. A leftward fling has a negative dx and never does.
		if (dx > backDistance && dx > Math.abs(e2.getY() - e1.getY())) {
			activity.finish();
			return true;
		}
		return false;
	}
}
