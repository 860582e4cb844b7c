/*
 * Starts a WeChat payment from order fields passed as intent extras, then closes at once without
 * setting a layout. It registers the app id, checks that the installed WeChat's supported API
 * level reaches the threshold, and if so sends a PayReq built from the extras. If the check fails
 * it shows a toast instead. Both paths finish the activity.
 */
package com.draritra.android.zbm.yzhh.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayActivity extends Activity {
	private static final String TAG = "MicroMsg.SDKSample.PayActivity";

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initApi();
	}

	private void initApi() {

		Intent intent = getIntent();

		String appid = intent.getStringExtra("appid");
		String partnerid = intent.getStringExtra("partnerid");
		String prepayid = intent.getStringExtra("prepay_id");
		String noncestr = intent.getStringExtra("nonceStr");
		String timestamp = intent.getStringExtra("timestamp");
		String packagevalue = intent.getStringExtra("packagevalue");
		String paySign = intent.getStringExtra("paySign");
		String serialNum = intent.getStringExtra("serialNum");
		// 将该app注册到微信
		api = WXAPIFactory.createWXAPI(this, null);

		api.registerApp(appid);

		// 微信支付所需的最低SDK版本
		boolean isPaySupported = api.getWXAppSupportAPI() >= 570425345;
		if (isPaySupported) {
			PayReq req = new PayReq();
			req.appId = appid;
			req.partnerId = partnerid;
			req.prepayId = prepayid;
			req.nonceStr = noncestr;
			req.timeStamp = timestamp;
			req.packageValue = packagevalue;
			req.sign = paySign;
			// The serial number travels in extData, the request's free-form field.
			req.extData = serialNum;
			api.sendReq(req);
			this.finish();

		} else {
			Toast.makeText(this,
					"您的手机不支持微信支付或者微信版本过低，请更新微信版本重试！", Toast.LENGTH_SHORT)
					.show();
			this.finish();

		}
	}

}
