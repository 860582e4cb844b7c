/*
 * Shows DiagnoseReportIndexFragment on first creation and chooses where the back key leads. If
 * other activities run in the top task, it returns RESULT_OK with a "Date" extra and closes.
 * Otherwise it starts HelloActivity before closing, so a screen opened on its own falls back to
 * the start screen.
 */
package com.draritra.android.zbm.yzhh.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHActivity;
import com.draritra.android.zbm.yzhh.fragment.DiagnoseReportIndexFragment;

/**
 * 诊断报告
 */
public class DiagnoseReportActivity extends QHActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bu = getIntent().getExtras();
		setContentView(R.layout.activity_dr);
		// 默认执行
		if (savedInstanceState == null) {
			qhSelectFragment(new DiagnoseReportIndexFragment());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			ActivityManager am = (ActivityManager) getSystemService(this.ACTIVITY_SERVICE);
			// numRunning counts running activities in the top task; opened from another screen it
			// is at least 2 and the result branch runs, opened alone it is 1.
			int na = am.getRunningTasks(1).get(0).numRunning;
				
			if(na > 1){
				Intent intent = getIntent();
				intent.putExtra("Date","123");
				setResult(RESULT_OK, intent);
				finish();
			}else{
				Intent o1 = new Intent(this, HelloActivity.class);
				startActivityForResult(o1, 100);
				finish();
			}
		}
		return false;
	}
}
