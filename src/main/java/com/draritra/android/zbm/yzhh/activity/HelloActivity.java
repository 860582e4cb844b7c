/*
 * Start screen that compares the installed versionCode with the VERSION stored in shared
 * preferences. On the first launch after an install or upgrade it stores the new code and shows
 * HelloFragment full screen. On later launches it goes straight on through _next. _next opens
 * LoginActivity when no TOKEN is stored and MainActivity otherwise, then closes this screen, and
 * the back key calls it too.
 */
package com.draritra.android.zbm.yzhh.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.draritra.android.zbm.yzhh.MainActivity;
import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHActivity;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.HelloFragment;

/**
 * 启动
 */
public class HelloActivity extends QHActivity {

	public void _next() {
		Intent intent;
		String token = DAO.readSP(this, "TOKEN");
		if (token.length() == 0) {// 没有Token登录页
			intent = new Intent(this, LoginActivity.class);
		} else {//主页
			intent = new Intent(this, MainActivity.class);
		}
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		boolean showHello = false;
		fullScreenMark = true;

		int VERSIONCODE = 0;
		String VERSION = "";

		try {
			VERSIONCODE = getPackageManager().getPackageInfo(
					"com.draritra.android.zbm.yzhh", 0).versionCode;
			VERSION = DAO.readSP(this, "VERSION");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the package lookup fails, VERSIONCODE stays 0 and VERSION stays "", which differ, so
		// the splash shows and "0" is stored; a stored "12" with code 13 shows it too.
		if (!VERSION.equals(VERSIONCODE + "")) {
			showHello = true;
		}

		// The flags are set before super.onCreate and setContentView so the splash opens without
		// the status bar.
		if (showHello) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		super.onCreate(savedInstanceState);

		
		String url = getString(R.string.APP_SERVER_LOC);
		//测试的包
		if (url.indexOf("http://203.0.113.73:10083") > -1
				|| url.indexOf("http://192.168.1.196") > -1
				|| url.indexOf("http://192.168.1.11") > -1) {
			QHToast.show(this, "您正在使用开发版(versionCode:" + VERSIONCODE + ")", 3,
					3500);
		}

		if (showHello) {
			DAO.writeSP(this, "VERSION", VERSIONCODE + "");
		} else {
			// finish does not stop this method, so the layout and HelloFragment below are still
			// set up while the next screen starts.
			_next();
		}
		setContentView(R.layout.activity_hello);
		if (savedInstanceState == null) {
			qhSelectFragment(new HelloFragment());
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			_next();
		}
		return false;
	}
}
