/*
 * Shows a centered row of round page dots. setMarkCount rebuilds one oval per page, and setMark
 * then colors the dot at the given position with R.color.color_front and every other dot white.
 * setMarkCount must run before setMark, because setMark only recolors dots that already exist.
 */
package com.draritra.android.zbm.yzhh.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.draritra.android.zbm.yzhh.R;

/**
 * Banner page marks: one dot per image, the current page's dot in the app colour.
 */
public class MarkView extends LinearLayout {

	public MarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setMarkCount(int count) {
		removeAllViews();
		// Each dot is 8 dp in pixels, with half that as its left and right margin. For example, at
		// density 2.0 a dot is 16 px with 8 px on each side.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			View dot = new View(getContext());
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			dot.setBackgroundDrawable(shape);
			LayoutParams lp = new LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			addView(dot, lp);
		}
	}

	public void setMark(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			((GradientDrawable) getChildAt(i).getBackground()).setColor(i == position
					? getResources().getColor(R.color.color_front) : Color.WHITE);
		}
	}
}
