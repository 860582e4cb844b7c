/*
 * Fetches a page of shop products on a background thread, optionally filtered by name and class,
 * and reports back through a Handler. The constructor turns the int page, size and order into
 * strings. run assembles the request map and sends "productService_fetchShopPrdList" through
 * StringUtil and HttpClientPart to APP_SERVER_LOC. It sets message.what to 1 with DATA as JSON, 0
 * with ERRORMSG, or 500, 504 or 502 for a timeout, a connect failure or other exceptions. startJob
 * and closeJob use the inherited jobState.
 */
package com.draritra.android.zbm.yzhh.job;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
 * 任务类，获取商品列表
 * 
 * QTSPRODUCTCNAME 商品名称(空串时不传) QTSPRODUCTCLASSID 商品类别编码(空串时不传) ORDER
 * 排序规则 PAGE 页数 SIZE 列表数
 * 
 */
public class GetGoodsListJob extends QHJob {

	HttpClientPart httpClientPart = null;
	Activity activity;
	Handler mHandler = null;

	String QTSPRODUCTCNAME;
	String QTSPRODUCTCLASSID;
	String ORDER;
	String PAGE;
	String SIZE;

	/**
	 * The ints become strings by concatenation, for example PAGE 3 becomes "3" and ORDER 0 becomes
	 * "0".
	 */
	public GetGoodsListJob(Activity ac, int PAGE, int SIZE,
			String QTSPRODUCTCNAME, String QTSPRODUCTCLASSID, int ORDER,
			Handler mHandler) {

		this.activity = ac;
		this.mHandler = mHandler;
		this.PAGE = PAGE + "";
		this.SIZE = SIZE + "";
		this.QTSPRODUCTCNAME = QTSPRODUCTCNAME;
		this.QTSPRODUCTCLASSID = QTSPRODUCTCLASSID;
		this.ORDER = ORDER + "";

	}

	public void run() {
		Map DATA = new HashMap();
		DATA.put("PAGE", PAGE);
		DATA.put("SIZE", SIZE);
		// Only the empty string is left out. A null name passes the equals test and is put into
		// the map as null; the same holds for the class id below.
		if (!"".equals(QTSPRODUCTCNAME)) {
			DATA.put("QTSPRODUCTCNAME", QTSPRODUCTCNAME);
		}
		if (!"".equals(QTSPRODUCTCLASSID)) {
			DATA.put("QTSPRODUCTCLASSID", QTSPRODUCTCLASSID);
		}
		// ORDER is always sent, whatever the filters.
		DATA.put("ORDER", ORDER);

		Message message = new Message();
		Bundle dataBundle = new Bundle();

		try {

			String questData = StringUtil.buildRequest(
					"productService_fetchShopPrdList", DATA, activity);
			String url = activity.getString(R.string.APP_SERVER_LOC);
			// Created inside the try, so a closeJob call before this point has nothing to close.
			httpClientPart = new HttpClientPart();
			Map response = httpClientPart.post(url, questData);
			// 获取返回数据进行处理
			String ERRORMSG = StringUtil.notNull(response.get("ERRORMSG"));
			// Only 1 means success; the else branch forwards the server's ERRORMSG.
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map aip = (Map) response.get("DATA");
			if (RESULT == 1) {
				message.what = 1;
				dataBundle.putString("DATA", StringUtil.mapToJson(aip));
			} else {
				message.what = 0;
				dataBundle.putString("ERRORMSG", ERRORMSG);
			}

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			message.what = 500;
		} catch (ConnectException e) {
			e.printStackTrace();
			message.what = 504;
		} catch (Exception e) {
			e.printStackTrace();
			message.what = 502;
		}
		// One message per run on each caught path; bundle data exists only for codes 1 and 0.
		message.setData(dataBundle);
		mHandler.sendMessage(message);

	}

	/**
	 * Sets state 2. run does not look at it, so an in-flight request still reports.
	 */
	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null)
			httpClientPart.close();
	}

	/**
	 * Starts a new thread only when jobState is neither 1 nor 2, then sets it to 1. run never
	 * resets it, so each instance runs once.
	 */
	public void startJob() {
		if (activity != null) {
			if (jobState == 2) {
				Log.e("LoginBI", "LoginBI have overed!");
			} else if (jobState == 1) {
				Log.e("LoginBI", "LoginBI is running!");
			} else {
				jobState = 1;
				Thread thread = new Thread(this);
				thread.start();
			}
		}

	}

}
