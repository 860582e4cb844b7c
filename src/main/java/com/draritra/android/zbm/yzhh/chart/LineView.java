/*
 * Draws a line chart. onMeasure takes its width from the point count so the chart can scroll
 * sideways, and onDraw scales every value against the largest data value (at least 1) across ROWS
 * horizontal bands. The label list and the data list share x positions, and the longer of the two
 * decides how many columns exist. Each setter replaces its list or spacing and asks for a new
 * layout.
 */
package com.draritra.android.zbm.yzhh.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.draritra.android.zbm.yzhh.R;

import java.util.ArrayList;

/**
 * Line chart with a background grid, axes, bottom labels and the data polyline. Points are
 * backgroundGridWidth dp apart; the wanted width follows the point count (scrolls inside a
 * HorizontalScrollView).
 */
public class LineView extends View {
	/**
	 * There are ROWS bands, so ROWS + 1 horizontal grid lines are drawn, labelled from 0 up to
	 * max.
	 */
	private static final int ROWS = 4;
	private float density;
	private int backgroundGridWidth = 30;
	private ArrayList<String> bottomTextList = new ArrayList<String>();
	private ArrayList<Integer> dataList = new ArrayList<Integer>();
	private Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		gridPaint.setColor(Color.LTGRAY);
		gridPaint.setStrokeWidth(1);
		linePaint.setColor(getResources().getColor(R.color.color_front));
		linePaint.setStrokeWidth(2 * density);
		textPaint.setColor(getResources().getColor(R.color.textcolor_gray));
		textPaint.setTextSize(10 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setBackgroundGridWidth(int backgroundGridWidth) {
		this.backgroundGridWidth = backgroundGridWidth;
		requestLayout();
	}

	public void setBottomTextList(ArrayList<String> bottomTextList) {
		this.bottomTextList = bottomTextList;
		requestLayout();
		invalidate();
	}

	public void setDataList(ArrayList<Integer> dataList) {
		this.dataList = dataList;
		requestLayout();
		invalidate();
	}

	/**
	 * A label without a data point still gets a grid column, and so does a data point without a
	 * label.
	 */
	private int count() {
		return Math.max(bottomTextList.size(), dataList.size());
	}

	private float left() {
		return 40 * density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is a 40 dp left margin for the value labels, plus (n-1) gaps, plus 20 dp of
		// right padding. For example, 5 points at 30 dp and density 2 give 80 + 240 + 40 = 360 px.
		// With no points, Math.max leaves just the two margins.
		int width = (int) (left() + (Math.max(count(), 1) - 1) * backgroundGridWidth * density + 20 * density);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize((int) (200 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = backgroundGridWidth * density;
		float left = left();
		float top = 10 * density;
		float bottom = getHeight() - 20 * density;
		// Starting max at 1 keeps the divisions below from dividing by zero when the list is empty
		// or every value is 0.
		int max = 1;
		for (Integer value : dataList) {
			max = Math.max(max, value);
		}
		for (int i = 0; i <= ROWS; i++) {
			float y = bottom - (bottom - top) * i / ROWS;
			canvas.drawLine(left, y, getWidth(), y, gridPaint);
			textPaint.setTextAlign(Paint.Align.RIGHT);
			// Labels use integer division, so with max 10 they read 0, 2, 5, 7, 10.
			canvas.drawText(String.valueOf(max * i / ROWS), left - 4 * density, y + 4 * density, textPaint);
		}
		textPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < count(); i++) {
			float x = left + i * step;
			canvas.drawLine(x, top, x, bottom, gridPaint);
			if (i < bottomTextList.size()) {
				canvas.drawText(bottomTextList.get(i), x, bottom + 14 * density, textPaint);
			}
		}
		canvas.drawLine(left, top, left, bottom, textPaint);
		canvas.drawLine(left, bottom, getWidth(), bottom, textPaint);
		Path path = new Path();
		for (int i = 0; i < dataList.size(); i++) {
			float x = left + i * step;
			// A value v is placed at v/max of the plot height above the bottom. For example, with
			// max 10 a value of 5 lands halfway between bottom and top.
			float y = bottom - (bottom - top) * dataList.get(i) / max;
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
			canvas.drawCircle(x, y, 3 * density, linePaint);
		}
		// The dots in the loop are drawn with the fill style. The stroke style is switched on only
		// for the path and then reset, so the dots on the next draw are filled again.
		linePaint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, linePaint);
		linePaint.setStyle(Paint.Style.FILL);
	}
}
