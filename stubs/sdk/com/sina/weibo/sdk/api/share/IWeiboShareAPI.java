package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK's IWeiboShareAPI; see WeiboShareSDK. */
public interface IWeiboShareAPI {
	boolean registerApp();
}
