/*
 * QHJob subclass with empty wechatShare and run bodies; starting it does nothing.
 */
package com.draritra.android.zbm.yzhh.job;

import com.draritra.android.zbm.yzhh.base.QHJob;

public class WeixinJob extends QHJob{
	
	public void wechatShare(int flag){
		
	}

	@Override
	public void run() {
		
	}

}
