/*
 * A checked exception that carries an error message and an error code through setters. The message
 * is kept in its own field rather than passed to the Exception constructor.
 */
package com.draritra.android.zbm.yzhh.base;

/**
 * 应用异常基类，带错误信息和错误代码（如 NET_ERROR）
 */
public class QHException extends Exception {

	private static final long serialVersionUID = 3264911458361452731L;

	private String errorMessage;
	private String errorCode;

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
