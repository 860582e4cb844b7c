/*
 * QHException preset with a fixed re-login message and the error code UNLOGIN_ERROR.
 */
package com.draritra.android.zbm.yzhh.net;

import com.draritra.android.zbm.yzhh.base.QHException;

public class UnloginedException extends QHException{
	private static final long serialVersionUID = -4530694924564805262L;
	public UnloginedException(){
		super();
		setErrorMessage("身份验证失败！请重新登陆！");
		setErrorCode("UNLOGIN_ERROR");
	}
}
