package com.tencent.tauth;

/** Stand-in for the QQ SDK's IUiListener: the callback of Tencent.login and UserInfo.getOpenId. */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
