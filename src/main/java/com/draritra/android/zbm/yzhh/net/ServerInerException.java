/*
 * QHException whose message appends the caller's errMsg to a fixed server-error prefix, with code
 * SERVER_INER_ERROR.
 */
package com.draritra.android.zbm.yzhh.net;

import com.draritra.android.zbm.yzhh.base.QHException;

public class ServerInerException extends QHException{
	private static final long serialVersionUID = 3882209557144315269L;
	public ServerInerException(String errMsg){
		super();
		setErrorMessage("服务器内部错误！详细："+ errMsg);
		setErrorCode("SERVER_INER_ERROR");
	}
}
