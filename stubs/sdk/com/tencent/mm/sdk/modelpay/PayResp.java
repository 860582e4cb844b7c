package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/** Stand-in for the WeChat SDK's PayResp: the payment answer (type 5), carrying back the request's extData. */
public class PayResp extends BaseResp {
	public String extData;

	@Override
	public int getType() {
		return 5;
	}
}
