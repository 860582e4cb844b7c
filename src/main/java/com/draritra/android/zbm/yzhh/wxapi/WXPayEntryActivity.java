/*
 * Receives WeChat payment results through its own API instance and, for pay responses, confirms
 * the outcome with the server before leaving. On success the order id from extData is stored, and
 * GetOrderDetailsJob fetches the order; its handler opens OrderManageActivity whatever status
 * comes back. An error message containing 参数不正确 falls back to IsVipJob, whose handler ends at
 * MainActivity. Failed or cancelled payments start CanclePayOrderJob for the same order. Each job
 * stays in its field until the first step of its handler closes and clears it.
 */
package com.draritra.android.zbm.yzhh.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.draritra.android.zbm.yzhh.MainActivity;
import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.OrderManageActivity;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.CanclePayOrderJob;
import com.draritra.android.zbm.yzhh.job.GetOrderDetailsJob;
import com.draritra.android.zbm.yzhh.job.IsVipJob;
import com.draritra.android.zbm.yzhh.util.StringUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
    private GetOrderDetailsJob getorderdetailsjob = null;
    private CanclePayOrderJob canclepayorderjob=null;
    private IsVipJob isvipjob = null;
    /**
     * Order id of a successful payment, kept so that messageHandler can retry the check with
     * IsVipJob.
     */
    private String orderid;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	// Unlike WXEntryActivity, which uses the API held by QHApp, this screen creates its own
    	// instance and dispatches the launch intent to it.
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		
		// 微信支付回调
		if (resp.getType() == 5) {
			// The builder is prepared for every pay response but only shown for the -1 and
			// unknown-code branches; dismissing it finishes the activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_tip);
			// A failure dialog stays until the user dismisses it, and then this screen closes.
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			PayResp r = (PayResp) resp;
			// Success shows no dialog here, because the outcome is first confirmed from the order
			// status the server returns.
			if (r.errCode == 0) {
				orderid = r.extData;
				startgetorderdetailsjob(orderid);
			}else if(r.errCode == -1 ){
				builder.setMessage(
						getString(R.string.pay_result_callback_msg, "支付失败，请稍后重试或联系管理员！"));
				builder.show();
				canclepayorder(r);
			}else if(r.errCode == -2 ){
				// Cancel skips the dialog and closes right after starting the cancel job.
				canclepayorder(r);
				WXPayEntryActivity.this.finish();
			}else {
				builder.setMessage(
						getString(R.string.pay_result_callback_msg, "支付失败，未知错误"));
				builder.show();
				canclepayorder(r);
			}
		}
	}
	
	/**
	 * 订单详情
	 *
	 * @param QTSOEDERID
	 */
	public void startgetorderdetailsjob(String QTSOEDERID) {
		getorderdetailsjob = new GetOrderDetailsJob(this, messageHandler, QTSOEDERID);
		getorderdetailsjob.startJob();
	}

	private void resetOrderJob() {
		if (getorderdetailsjob != null) {
			getorderdetailsjob.closeJob();
			getorderdetailsjob = null;
		}
	}
	/**
	 * Created when the activity is constructed, so replies are handled on the main thread's
	 * looper. Handles the GetOrderDetailsJob reply by msg.what: 1 carries JSON under DATA, 0
	 * carries ERRORMSG, and 504, 500 and 502 map to network toasts. Apart from the IsVipJob
	 * fallback, the error codes only show a toast and leave the screen open.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closing the job first means a later reply for the same order finds nothing left to
			// close.
			resetOrderJob();
			
			Bundle dataBundle = msg.getData();
				if (msg.what == 1) {
					Map<?,?> infomap = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
					String orderstatus = StringUtil.notNullNoTrim(infomap.get("QTNORDERSTATUS"));
				// Both branches open OrderManageActivity and finish; only the toast differs
				// between status 3 and any other value.
				if ("3".equals(orderstatus)) {
					QHToast.show(WXPayEntryActivity.this, "支付成功！", 2, 2000);
				    Intent intent = new Intent();
			    	intent.setClass(WXPayEntryActivity.this, OrderManageActivity.class);
			    	startActivity(intent);
			    	WXPayEntryActivity.this.finish();
				}else {
					QHToast.show(WXPayEntryActivity.this,
							"你的交易支付因网络原因暂时无法反馈结果，请稍候刷新查看本次支付的结果！", 3, 2000);
				    Intent intent = new Intent();
			    	intent.setClass(WXPayEntryActivity.this, OrderManageActivity.class);
			    	startActivity(intent);
			    	WXPayEntryActivity.this.finish();
				}
			} else if (msg.what == 0) {
				String errmsg = dataBundle.getString("ERRORMSG");
				// Only an error message containing 参数不正确 triggers the IsVipJob check with the
				// stored order id; any other message is just shown.
				if(errmsg.indexOf("参数不正确") > -1){
					startisvipjob(orderid);
				}else{
					QHToast.show(WXPayEntryActivity.this, dataBundle.getString("ERRORMSG"),
						1, 2000);
				}
			} else if (msg.what == 504) {
				QHToast.show(WXPayEntryActivity.this, "没有网络连接！", 1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(WXPayEntryActivity.this, "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(WXPayEntryActivity.this, "请稍后重试！", 1, 2000);
			} 
		}
	};
	
	/**
	 * 取消订单
	 *
	 * @param r
	 */
	public void canclepayorder(PayResp r) {
		// Skips the cancel when extData normalizes to empty or to the literal text null, so no job
		// starts without an order id.
		if(!"".equals(StringUtil.notNullNoTrim(r.extData)) && !"null".equals(StringUtil.notNullNoTrim(r.extData))){
			// This local variable shadows the field, so the failure path leaves the stored success
			// order id untouched.
			String orderid = r.extData;
			Log.i("支付失败",orderid);
			startcanclepayorderjob(orderid);
		}
	}

	/**
	 * 取消订单
	 *
	 * @param QTSOEDERID
	 */
	public void startcanclepayorderjob(String QTSOEDERID) {
		canclepayorderjob = new CanclePayOrderJob(this, QTSOEDERID, canclepayHandler);
		canclepayorderjob.startJob();
	}

	private void resetCancleOrderJob() {
		if (canclepayorderjob != null) {
			canclepayorderjob.closeJob();
			canclepayorderjob = null;
		}
	}

	/**
	 * A successful cancel stays silent; errors are shown as toasts, and nothing here closes the
	 * activity.
	 */
	private Handler canclepayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			resetCancleOrderJob();
			
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				// 取消成功时无需提示
			} else if (msg.what == 0) {
				QHToast.show(WXPayEntryActivity.this, dataBundle.getString("ERRORMSG"),
						1, 2000);
			} else if (msg.what == 504) {
				QHToast.show(WXPayEntryActivity.this, "没有网络连接！", 1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(WXPayEntryActivity.this, "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(WXPayEntryActivity.this, "请稍后重试！", 1, 2000);
			} 
		}
	};
	
	/**
	 * 判断vip状态
	 *
	 * @param vetid
	 */
	public void startisvipjob(String vetid) {
		isvipjob = new IsVipJob(this, vetid, isvipHandler);
		isvipjob.startJob();
	}

	private void resetisvipJob() {
		if (isvipjob != null) {
			isvipjob.closeJob();
			isvipjob = null;
		}
	}

	/**
	 * Every reply, whatever its code, ends by opening MainActivity and finishing, after the toast
	 * that matches the code.
	 */
	private Handler isvipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			resetisvipJob();
			
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				QHToast.show(WXPayEntryActivity.this, "支付成功！", 2, 2000);
			} else if (msg.what == 0) {
				QHToast.show(WXPayEntryActivity.this, 
						"你的交易支付因网络原因暂时无法反馈结果，请稍候刷新查看本次支付的结果！", 3, 2000);
			} else if (msg.what == 504) {
				QHToast.show(WXPayEntryActivity.this, "没有网络连接！", 1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(WXPayEntryActivity.this, "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(WXPayEntryActivity.this, "请稍后重试！", 1, 2000);
			} 
			Intent intent = new Intent();
	    	intent.setClass(WXPayEntryActivity.this, MainActivity.class);
	    	startActivity(intent);
	    	WXPayEntryActivity.this.finish();
		}
	};
}
