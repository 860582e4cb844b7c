/*
 * Sleeps the calling thread for the given milliseconds; an interrupt ends the sleep early and its
 * stack trace is printed.
 */
package com.draritra.android.zbm.yzhh.util;

public class ThreadTool {

	/**
	 * 当前线程休眠 time 毫秒，被中断时提前返回
	 */
	public static void sleepy(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
