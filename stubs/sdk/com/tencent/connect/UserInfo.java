package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.util.Collections;

/** Stand-in for the QQ SDK's UserInfo: getOpenId answers onComplete with {"openid": the token's openid}. */
public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getOpenId(IUiListener listener) {
		listener.onComplete(new JSONObject(Collections.singletonMap("openid", token.getOpenId())));
	}
}
