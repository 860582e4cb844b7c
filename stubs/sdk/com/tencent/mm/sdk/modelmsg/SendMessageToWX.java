package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the WeChat SDK's SendMessageToWX: only the share answer type (2) the app tests for; nothing sends shares. */
public final class SendMessageToWX {
	public static class Resp extends BaseResp {
		@Override
		public int getType() {
			return 2;
		}
	}
}
