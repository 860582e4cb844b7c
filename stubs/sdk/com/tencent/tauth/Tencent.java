package com.tencent.tauth;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Stand-in for the QQ SDK's Tencent: QQ sign-in is not rebuilt. login calls the listener's onCancel, unless a test
 * has called {@link #signInAs(String)}: then that one login (the hook is one-shot) calls onComplete with a JSONObject
 * {"openid": openid} and getQQToken() holds the openid, which UserInfo.getOpenId hands back.
 */
public class Tencent {
	private static String nextOpenId;

	private QQToken token = new QQToken(null);

	public static void signInAs(String openid) {
		nextOpenId = openid;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * fragment and scope go unused here, while the QQ SDK's login opens its authorization screen
	 * from the fragment and asks for the scope's permissions.
	 */
	public void login(Fragment fragment, String scope, IUiListener listener) {
		String openid = nextOpenId;
		nextOpenId = null;
		if (openid == null) {
			listener.onCancel();
			return;
		}
		token = new QQToken(openid);
		listener.onComplete(new JSONObject(Collections.singletonMap("openid", openid)));
	}

	public QQToken getQQToken() {
		return token;
	}
}
