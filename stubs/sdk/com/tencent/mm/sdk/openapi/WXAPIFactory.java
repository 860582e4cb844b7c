package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory and the IWXAPI it makes. Sign-in and payment are not rebuilt.
 * <p>
 * sendReq answers as WeChat would, by starting the app's own {@code <package>.wxapi.WXEntryActivity} (SendAuth.Req)
 * or {@code WXPayEntryActivity} (PayReq) with the answer in the Intent; handleIntent turns that Intent back into a
 * SendAuth.Resp / PayResp and calls onResp. WeChat counts as installed and new enough to pay.
 * <p>
 * Test hooks (each one-shot, used up by the next request of its kind):
 * {@link #signInAs(String)}: the next sign-in answers ERR_OK with that code; otherwise it answers ERR_USER_CANCEL (-2).
 * {@link #payAnswer(int)}: the next payment answers that errCode (0 = paid); otherwise it answers -2 (not paid).
 */
public final class WXAPIFactory {
	private static final String TYPE = "wxstub.type";
	private static final String ERR_CODE = "wxstub.errCode";
	private static final String CODE = "wxstub.code";
	private static final String EXT_DATA = "wxstub.extData";

	private static String signInCode;
	private static int payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

	public static void signInAs(String code) {
		signInCode = code;
	}

	public static void payAnswer(int errCode) {
		payErrCode = errCode;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * checkSignature and appId are ignored here; in the WeChat SDK, checkSignature decides whether
	 * the WeChat app's signature is checked.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		final Context app = context.getApplicationContext();
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				// This always returns true and does nothing, while the real registerApp registers
				// the app id with WeChat.
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 570425345;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent i = new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(TYPE, req.getType());
				if (req instanceof PayReq) {
					i.setClassName(app, app.getPackageName() + ".wxapi.WXPayEntryActivity");
					i.putExtra(ERR_CODE, payErrCode).putExtra(EXT_DATA, ((PayReq) req).extData);
					payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
				} else {
					i.setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity");
					i.putExtra(ERR_CODE, signInCode == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK);
					i.putExtra(CODE, signInCode);
					signInCode = null;
				}
				app.startActivity(i);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				BaseResp resp;
				switch (intent.getIntExtra(TYPE, 0)) {
				case 1:
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra(CODE);
					resp = auth;
					break;
				case 5:
					PayResp pay = new PayResp();
					pay.extData = intent.getStringExtra(EXT_DATA);
					resp = pay;
					break;
				default:
					return false;
				}
				resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
