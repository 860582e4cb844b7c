/*
 * SwipeRefreshLayout that leaves horizontal gestures to its children, for example a ViewPager.
 * Once a move is at least as far sideways as vertical, it stops intercepting for the rest of that
 * gesture. Otherwise it defers to the normal pull-to-refresh interception.
 */
package com.draritra.android.zbm.yzhh.base;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class QHRefresh extends SwipeRefreshLayout {

	   public QHRefresh(Context context) {
		super(context);
	}

	/**
	 * The point where the current gesture went down. Each move measures its distance from here,
	 * not from the previous move.
	 */
	private float startY;
	    private float startX;

	    public QHRefresh(Context context, AttributeSet attrs) {
	        super(context, attrs);
	    }

	    // 记录viewPager是否拖拽的标记
	    private boolean mIsVpDragger;
	    @Override
	    public boolean onInterceptTouchEvent(MotionEvent ev) {
	        int action = ev.getAction();
	        switch (action) {
	            case MotionEvent.ACTION_DOWN:
	                // 记录手指按下的位置
	                startY = ev.getY();
	                startX = ev.getX();
	                // 初始化标记
	                mIsVpDragger = false;
	                break;
	            case MotionEvent.ACTION_MOVE:

	                // 如果viewpager正在拖拽,当前容器不拦截事件
	                if (mIsVpDragger) {
	                    return false;
	                }

	                // 结束的位置
	                float endY = ev.getY();
	                float endX = ev.getX();
	                float distanceX = Math.abs(endX - startX);
	                float distanceY = Math.abs(endY - startY);

	                // X轴滑动的距离 > Y轴滑动的距离
	                if (distanceX >= distanceY) {
	                    // 横向滑动,当前容器不拦截事件
	                	mIsVpDragger = true;
	                    return false;

	                }
	                break;
	            case MotionEvent.ACTION_CANCEL:
	            case MotionEvent.ACTION_UP:
	                // Cleared here and again on ACTION_DOWN, so a horizontal decision never
	                // carries into the next gesture.
	                mIsVpDragger = false;
	                break;
	        }

	        return super.onInterceptTouchEvent(ev);
	    }

}
