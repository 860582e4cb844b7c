package com.tencent.connect.auth;

/** Stand-in for the QQ SDK's QQToken: holds the openid of the stand-in's sign-in (null before one). */
public class QQToken {
	private final String openId;

	public QQToken(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}
}
