/*
 * A horizontal scroll view that acts as a slide-out side menu; its single LinearLayout child holds
 * the menu first and the content second. On early measures the menu is sized to three quarters of
 * the screen width and the content to the full width. Each changed layout scrolls to mMenuWidth so
 * the menu starts hidden. On release, the scroll offset and isOpen decide whether to snap fully
 * open at scroll 0 or closed at scroll mMenuWidth. openMenu, closeMenu and toggle change the same
 * isOpen flag.
 */
package com.draritra.android.zbm.yzhh.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.draritra.android.zbm.yzhh.util.ScreenUtils;

public class MyScorollView extends HorizontalScrollView {
	private float xDistance, xDistancemove, yDistancemove, xLast, yLast;
	private float mScreenHeight;

	private int mScreenWidth;

	private int mMenuRightPadding;

	/**
	 * menu是否显示
	 */
	private boolean isOpen;

	/**
	 * menu是否已经计算过显示的参数
	 */
	private boolean once;

	/**
	 * 为-1则是点到边界
	 */
	private int isSide;

	/**
	 * 侧滑菜单的宽度
	 */
	private int mMenuWidth;

	/**
	 * 判断菜单开合的滑动阈值
	 */
	private int moveMenuWidth;
	private boolean canScroll;
	private ViewGroup content;

	@Override
	public void fling(int velocityX) {
		// Slows flings fivefold, so a 5000 px/s flick scrolls as if it were 1000 px/s.
		super.fling(velocityX/5);
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	public boolean getCanScroll() {
		return this.canScroll;
	}

	public MyScorollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 获取屏幕的高和宽
		mScreenWidth = ScreenUtils.getScreenWidth(context);
		mScreenHeight = ScreenUtils.getScreenHeight(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// once turns true in the first changed onLayout, so sizes are computed on measures up to
		// then and reused afterwards.
		if (!once) {
			LinearLayout wrapper = (LinearLayout) getChildAt(0);
			ViewGroup menu = (ViewGroup) wrapper.getChildAt(0);
			content = (ViewGroup) wrapper.getChildAt(1);

			// For a 1080 px screen: padding 270, menu width 810, and open/close threshold 810/5 =
			// 162.
			mMenuRightPadding = mScreenWidth / 4; // 主页面左边缘的侧滑距离
			mMenuWidth = mScreenWidth - mMenuRightPadding;
			moveMenuWidth = mMenuWidth / 5;
			menu.getLayoutParams().width = mMenuWidth;
			content.getLayoutParams().width = mScreenWidth;

		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs on every changed layout, so a resize or rotation re-hides the menu and resets
		// isOpen.
		if (changed) {
			// 将菜单隐藏
			this.scrollTo(mMenuWidth, 0);
			once = true;
			isOpen = false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// isSide is set on ACTION_DOWN in onTouchEvent: -1 for an edge touch, 0 for any other
		// touch.
		return isSide == -1 ? super.onInterceptTouchEvent(ev) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float yDistance;
		switch (ev.getAction()) {
		// Up时，根据滑动位置决定完全显示或隐藏菜单
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			// getX is relative to this view, so only touches within 10 px of its left edge count
			// as edge touches.
			if (xLast < 10) {
				isSide = -1;
			} else {
				isSide = 0;
			}
			Log.i("tianzhen", "x**udowndowe*******e" + xLast);

			break;
		case MotionEvent.ACTION_UP:
			Log.i("tianzhen", "x**upupup*******e" + xLast);
			float x = getScrollX();
			xDistancemove = yDistancemove = 0f;
			float currentXX = ev.getX();
			float currentYY = ev.getY();
			xDistance = Math.abs(currentXX - xLast);
			yDistance = Math.abs(currentYY - yLast);

			// A release within 10 px of the down point on both axes counts as a tap.
			boolean isClickUP = xDistance < 10 && yDistance < 10;
			if (isOpen) {
				// With width 810 and threshold 162, an open menu closes once scrollX passes 162. A
				// tap whose down point lies past x 810, on the exposed content strip, also closes
				// it; anything else snaps back open.
				if (x > moveMenuWidth) {
					this.smoothScrollTo(mMenuWidth, 0);
					isOpen = false;
				} else if (xLast > mMenuWidth && isClickUP) {
					this.smoothScrollTo(mMenuWidth, 0);
					isOpen = false;
				} else {
					this.smoothScrollTo(0, 0);
					isOpen = true;
				}
			} else {
				// A closed menu opens when scrollX drops below 4 × 162 = 648, that is, after being
				// dragged open by more than 162 px.
				if (x < moveMenuWidth * 4) {
					this.smoothScrollTo(0, 0);
					isOpen = true;
				} else {
					this.smoothScrollTo(mMenuWidth, 0);
					isOpen = false;
				}
			}
			// Consuming the up event keeps the superclass from seeing it, so only the snap scroll
			// above runs.
			return true;

		case MotionEvent.ACTION_MOVE:
			float currentX = ev.getX();
			float currentY = ev.getY();
			xDistancemove = Math.abs(currentX - xLast);
			yDistancemove = Math.abs(currentY - yLast);
			Log.i("tianzhen", "xDistancemove" + xDistancemove);
			// Horizontal moves under 100 px return false without reaching the superclass, so short
			// drags do not scroll.
			if (Math.abs(currentX - xLast) < 100) {
				return false;
			}

			break;
		}
		return super.onTouchEvent(ev);

	}

	public void openMenu() {
		if (isOpen)
			return;
		this.smoothScrollTo(0, 0);
		isOpen = true;
	}

	/**
	 * 关闭菜单
	 */
	public void closeMenu() {
		if (!isOpen)
			return;
		this.smoothScrollTo(mMenuWidth, 0);
		isOpen = false;
	}

	/**
	 * 切换菜单状态
	 */
	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	public boolean isopen() {
		return isOpen;
	}
}
