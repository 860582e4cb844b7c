/*
 * Receives WeChat SDK callbacks through the shared API held by QHApp: handleIntent in onCreate or
 * onNewIntent dispatches them to onReq or onResp. Share responses show a toast and close the
 * screen, while auth responses split on QHApp's bind-or-login flag. In bind mode each outcome is
 * broadcast inside this package under WX_BIND_BC_YZHH_ACTION with RESULT, ERRORMSG and, on
 * success, CODE. In login mode success opens LoginActivity with the auth code, and failures go
 * through _cancleBack.
 */
package com.draritra.android.zbm.yzhh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.activity.LoginActivity;
import com.draritra.android.zbm.yzhh.base.QHApp;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 接收微信请求（授权登陆以及分享）回调的类
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

  /**
   * Same instance as this, assigned in onCreate before handleIntent runs, so the finish calls made
   * from the callbacks reach it.
   */
  WXEntryActivity thiswx = null;
	
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    thiswx = this;
    
    // 处理微信回调请求数据
    QHApp.getQhApp().getWxApi().handleIntent(getIntent(), this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Stores the new intent so that getIntent() returns it.
    setIntent(intent);

    // 处理微信回调请求数据
    QHApp.getQhApp().getWxApi().handleIntent(intent, this);
  }

  @Override
  public void onReq(BaseReq req) {
    // Each known request type only shows a toast naming a handler; other types are ignored, and
    // nothing here closes the activity.
    switch (req.getType()) {
    // 从微信获取消息
    case 3:
    	Toast.makeText(this, "goToGetMsg()", Toast.LENGTH_LONG).show();
        break;
    // 微信显示消息
    case 4:
    	Toast.makeText(this, "goToShowMsg((ShowMessageFromWX.Req) req)", Toast.LENGTH_LONG).show();
        break;
    default:
        break;
    }
  }
  
  /**
   * 处理分享微信好友的回调结果操作
   * @param resp
   */
  private void onResToSendMsg(SendMessageToWX.Resp resp){
	  
	  // Uses the same messages as the login-mode branches of onResp for denial, cancel and
	  // success, then closes the screen whatever the code was.
	  switch (resp.errCode) {
      case -4:
    	  Toast.makeText(this, "用户认证失败！", Toast.LENGTH_LONG).show();
          break;
      case -2:
    	  Toast.makeText(this, "已取消！", Toast.LENGTH_LONG).show();
          break;
      case 0:
    	  Toast.makeText(this, "分享成功！", Toast.LENGTH_LONG).show();
          break;
      default:
    	  Toast.makeText(this, "未知错误", Toast.LENGTH_LONG).show();
          break;
      }
	  thiswx.finish();
  }

  @Override
  public void onResp(BaseResp resp) {
	  
	// In bind mode, failure results go to the bind receiver with RESULT "0" and ERRORMSG.
	Intent broadcastintent = new Intent("WX_BIND_BC_YZHH_ACTION").setPackage(getPackageName());
	  
	// Share responses are handled here and return early; everything that reaches the cast below is
	// handled as an auth response.
	if (!(resp instanceof SendAuth.Resp)) {
		if (resp instanceof SendMessageToWX.Resp) {
			onResToSendMsg((SendMessageToWX.Resp) resp);
			return;
		}
	}
	
    SendAuth.Resp srsp = (SendAuth.Resp) resp;
    
    // 是否绑定还是登陆
    boolean binded = QHApp.getQhApp().isBindOrLogin();
    
    String result = "";
    String errmsg = "";

    switch (resp.errCode) {
    case BaseResp.ErrCode.ERR_AUTH_DENIED: {
       // 用户拒绝授权
      if(!binded) {
    	  Toast.makeText(this, "用户认证失败！", Toast.LENGTH_LONG).show();
    	  this._cancleBack();
      }else {
    	  result = "0";
          errmsg = "认证失败";
          broadcastintent.putExtra("RESULT", result);
          broadcastintent.putExtra("ERRORMSG", errmsg);
          sendBroadcast(broadcastintent);
          thiswx.finish();
      }
    }
      break;
    case BaseResp.ErrCode.ERR_USER_CANCEL: {
      // 取消授权
      if(!binded) {
    	  Toast.makeText(this, "已取消！", Toast.LENGTH_LONG).show();
    	  this._cancleBack();
      }else {
    	  result = "0";
          errmsg = "用户取消";
          broadcastintent.putExtra("RESULT", result);
          broadcastintent.putExtra("ERRORMSG", errmsg);
          sendBroadcast(broadcastintent);
          thiswx.finish();
      }
    }
      break;
    case BaseResp.ErrCode.ERR_OK: {
      // 授权成功
      if(binded) {
    	  result = "1";
          errmsg = "";
          Intent i = new Intent("WX_BIND_BC_YZHH_ACTION");
          i.setPackage(getPackageName());
          i.putExtra("RESULT", result);
          i.putExtra("ERRORMSG", errmsg);
          i.putExtra("CODE", srsp.code);
          sendBroadcast(i);
          thiswx.finish();
      }else {
          /* 跳转到登陆界面【登陆使用】 */
    	  broadcastintent = new Intent(getApplicationContext(), LoginActivity.class);
    	  broadcastintent.putExtra("QTSWECHATID", srsp.code);
          startActivity(broadcastintent);
      }
	  String msg = "errcode_success " + resp;
    }
      break;
    default: {
    	// 本类型其他错误
    	if(!binded) {
    		Toast.makeText(this, "未知错误", Toast.LENGTH_LONG).show();
    		this._cancleBack();
    	}else {
    		result = "0";
            errmsg = "认证失败";
            broadcastintent.putExtra("RESULT", result);
            broadcastintent.putExtra("ERRORMSG", errmsg);
            sendBroadcast(broadcastintent);
            thiswx.finish();
    	}
    }
      break;
    }

    
  }

  /**
   * 取消回退 微信取消要回退到登陆页，不能直接退出
   * */
  private void _cancleBack() {

	  // finish() only marks the activity to close, so the login screen below is still started from
	  // this instance.
	  WXEntryActivity.this.finish();
      
    /* 进入登陆页【绑定使用】 */
	
	Intent broadcastintent = new Intent(getApplicationContext(), LoginActivity.class);
	broadcastintent.putExtra("QTSWECHATID", "");
    startActivity(broadcastintent);
  }
}
