/*
 * A SwipeRefreshLayout that blocks pull-to-refresh while a registered inner ViewGroup is scrolled
 * away from its top. Its own touch handling disables the layout once the inner view's scrollY
 * exceeds 1. A touch listener that setViewGroup places on the inner view re-enables it when
 * scrollY is back to 1 or less. Without setViewGroup, touches pass straight to the superclass.
 */
package com.draritra.android.zbm.yzhh.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class MySwipeRefresh extends SwipeRefreshLayout {
	ViewGroup viewGroup;

	public MySwipeRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
    if(viewGroup!=null){
    	// 内部视图已向下滚动时禁止下拉刷新
    	if (viewGroup.getScrollY()>1) {
    		// The disabled state persists until the inner view's listener sees scrollY at 1 or
    		// less.
    		setEnabled(false);
    		return super.onTouchEvent(ev);
    	}
    	return super.onTouchEvent(ev);
    }else{
    	return super.onTouchEvent(ev);
    }
	}
	public ViewGroup getViewGroup() {
		return viewGroup;
	}
	public void setViewGroup(ViewGroup viewGroup) {
		this.viewGroup = viewGroup;
		// Replaces any touch listener already on that view; it returns false so the view still
		// handles its own touches.
		this.viewGroup.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("tianzhen","webview滑动Y"+v.getScrollY());
				Log.i("tianzhen","webview滑动X"+v.getScaleX());
				if (MySwipeRefresh.this.viewGroup.getScrollY()<=1) {
					MySwipeRefresh.this.setEnabled(true);
				}
				return false;
			}
		});
	}

}
