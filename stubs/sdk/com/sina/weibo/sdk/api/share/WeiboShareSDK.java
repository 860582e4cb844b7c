package com.sina.weibo.sdk.api.share;

import android.content.Context;

/**
 * Stand-in for the Weibo SDK's WeiboShareSDK: registerApp only keeps the app key, which a test reads with
 * {@link #registeredAppKey()} (null until registered); nothing else happens.
 */
public final class WeiboShareSDK {
	private static String registeredAppKey;

	public static String registeredAppKey() {
		return registeredAppKey;
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				registeredAppKey = appKey;
				return true;
			}
		};
	}
}
