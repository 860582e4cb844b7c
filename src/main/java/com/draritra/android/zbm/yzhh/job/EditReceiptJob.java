/*
 * Saves a delivery address to the server on a background thread and reports the result to a
 * Handler. startJob starts a thread only from the not-started state. run maps the constructor
 * arguments onto the QTS address keys and posts the request built by StringUtil to the server
 * address from string resources. It then sends one Message with what set to 1, 0 or an error code,
 * and closeJob sets the finished state and closes the connection.
 */
package com.draritra.android.zbm.yzhh.job;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHJob;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * 保存收货地址
 * 
 * 
 */
public class EditReceiptJob extends QHJob {

	// 用于网络连接
	HttpClientPart httpClientPart = null;

	// 当前所处Activity
	Activity activity;

	// 用于更新显示
	Handler mHandler;

	// DATA部分
	private String name;

	private String phone;

	private String code;

	private String areaid;

	private String addr;
	
	private String receiptid;
	
	private String isdefault;

	/**
	 * The argument order differs from the request keys: receiptid comes second and is sent as
	 * QTSADDRESSID, while isdefault comes last and is sent as QTSADDRESSDEFAULT; values are stored
	 * as given.
	 */
	public EditReceiptJob(Activity activity,String receiptid,String name, String phone, String code,
			String areaid, String addr,String isdefault, Handler mHandler) {

		this.activity = activity;
		this.mHandler = mHandler;
		this.name = name;
		this.phone = phone;
		this.code = code;
		this.areaid = areaid;
		this.addr = addr;
		this.receiptid = receiptid;
		this.isdefault = isdefault;
	}

	@Override
	public void run() {

		// 格式化DATA
		Map DATA = new HashMap<String, String>();

		DATA.put("QTSADDRESSNAME", name);
		DATA.put("QTSADDRESSSJ", phone);
		DATA.put("QTSADDRESSPOSTCODE", code);
		DATA.put("QTSAREAID", areaid);
		DATA.put("QTSADDRESSDZ", addr);
		DATA.put("QTSADDRESSID", receiptid);
		DATA.put("QTSADDRESSDEFAULT", isdefault);

		// Message数据容器定义
		android.os.Message message = new android.os.Message();
		Bundle dataBundle = new Bundle();

		try {

			// 请求JSON生成
			String questData = StringUtil.buildRequest("addressService_saveAddress", DATA, activity);

			// 从资源文件取出url
			String url = activity.getString(R.string.APP_SERVER_LOC);
			// 连接对象创建，连接
			httpClientPart = new HttpClientPart();

			// 请求并将结果转为Map
			Map response = httpClientPart.post(url, questData);
			// 解析结果
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));

			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);

			Map dataMap = (Map) response.get("DATA");

			// A RESULT of 1 alone is success; every other value reports what=0 with the server's
			// ERRORMSG instead of DATA.
			if (RESULT == 1) {

				message.what = 1;

				dataBundle.putString("DATA", StringUtil.mapToJson(dataMap));

			} else {

				message.what = 0;

				dataBundle.putString("ERRORMSG", ERRORMSG);
			}
		} catch (SocketTimeoutException e) {
			// A timeout maps to 500, a refused connection to 504 and any other exception to 502,
			// each with an empty bundle.
			e.printStackTrace();

			message.what = 500;
		} catch (ConnectException e) {
			e.printStackTrace();

			message.what = 504;
		} catch (Exception e) {
			e.printStackTrace();

			message.what = 502;
		}

		// 返回值传递
		message.setData(dataBundle);

		// 向父容器画面的Handler，更新UI
		mHandler.sendMessage(message);
	}

	/***
	 * 强制结束连接
	 */
	public void closeJob() {
		// run creates the HTTP part inside its try block, so a call made before that point finds
		// it null and closes nothing, though the state still becomes 2.
		this.jobState = 2;
		if (httpClientPart != null) {
			httpClientPart.close();
		}
	}

	public void startJob() {
		if (activity != null) {
			if (jobState == 2) {
				Log.e("LoginBI", "LoginBI have overed!");
			} else if (jobState == 1) {
				Log.e("LoginBI", "LoginBI is running!");
			} else {
				this.jobState = 1;
				Thread thread = new Thread(this);
				thread.start();
			}
		}
	}
}
