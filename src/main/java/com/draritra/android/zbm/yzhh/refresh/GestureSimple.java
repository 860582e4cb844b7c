package com.draritra.android.zbm.yzhh.refresh;

import android.view.GestureDetector;

/**
 * 不处理任何手势的监听，列表页的根布局用它接收触摸事件
 */
public class GestureSimple extends GestureDetector.SimpleOnGestureListener {
}
