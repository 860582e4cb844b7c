/*
 * Checks the server for a newer app version on a background thread and reports the result on the
 * thread that built the object. systemUpdate stores the silent flag and starts a thread that runs
 * run. run posts versionService_getVersion and turns the reply into a Message code for
 * updateHandler. Build this object on a thread with a Looper, normally the UI thread, because the
 * Handler field binds to that thread.
 */
package com.draritra.android.zbm.yzhh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.draritra.android.zbm.yzhh.base.QHApp;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.net.HttpClientPart;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 检测版本更新：向服务器查询最新版本(versionService_getVersion)，比当前 versionCode 新时提示下载。
 * systemUpdate(true) 为静默检测：已是最新版本或检测失败时不提示。
 */
public class UpdateManager implements Runnable {

	Context context;
	/**
	 * The handler reads this after the worker finishes. It only suppresses the up-to-date and
	 * failure toasts; the new-version dialog is always shown.
	 */
	boolean silent;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void systemUpdate(boolean silent) {
		this.silent = silent;
		new Thread(this).start();
	}

	public void run() {
		Map DATA = new HashMap();
		DATA.put("ROLE", "FARM");

		Message message = new Message();
		Bundle dataBundle = new Bundle();
		try {
			String questData = StringUtil.buildRequest("versionService_getVersion", DATA);
			String url = context.getString(R.string.APP_SERVER_LOC);
			Map response = new HttpClientPart().post(url, questData);
			int RESULT = StringUtil.parseInt(response.get("RESULT"), -1);
			Map aip = (Map) response.get("DATA");
			// Codes sent to the handler are 0 when RESULT is not 1 (a missing value counts as -1),
			// 1 when the server code is higher, 2 otherwise, and 502 on any exception. For
			// example, server 12 against local 11 gives 1, and a missing server code parses as 0
			// and gives 2.
			if (RESULT != 1) {
				message.what = 0;
			} else if (StringUtil.parseInt(aip.get("QTNVERSIONCODE"), 0) > StringUtil.parseInt(QHApp.getQTSLASTOS(), 0)) {
				message.what = 1;
				dataBundle.putString("QTSVERSIONNAME", StringUtil.notNull(aip.get("QTSVERSIONNAME")));
				dataBundle.putString("QTSVERSIONURL", StringUtil.notNull(aip.get("QTSVERSIONURL")));
			} else {
				message.what = 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			message.what = 502;
		}
		message.setData(dataBundle);
		updateHandler.sendMessage(message);
	}

	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			final Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				new AlertDialog.Builder(context)
						.setTitle("发现新版本")
						.setMessage("最新版本：" + dataBundle.getString("QTSVERSIONNAME") + "，是否下载更新？")
						.setPositiveButton("下载", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The download link is the APP_PRODUCTIMAGE_LOC string followed by
								// QTSVERSIONURL, and it is opened with ACTION_VIEW.
								String apkUrl = context.getString(R.string.APP_PRODUCTIMAGE_LOC) + dataBundle.getString("QTSVERSIONURL");
								context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
							}
						})
						.setNegativeButton("以后再说", null)
						.show();
			} else if (!silent) {
				if (msg.what == 2) {
					QHToast.show(context, "已是最新版本", 2, 2000);
				} else {
					QHToast.show(context, "检测更新失败，请稍后重试！", 1, 2000);
				}
			}
		}
	};
}
