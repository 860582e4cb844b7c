/*
 * QHException preset with a fixed network-failure message and the error code NET_ERROR.
 */
package com.draritra.android.zbm.yzhh.net;

import com.draritra.android.zbm.yzhh.base.QHException;

/**
 * 网络异常类
 */

public class NetException extends QHException{

	private static final long serialVersionUID = -4982642693198702022L;

	public NetException(){
		super();
		setErrorMessage("网络连接失败！");
		setErrorCode("NET_ERROR");
	}
}
