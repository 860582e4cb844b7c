/*
 * Displays the report list by creating a ReportListFragment and handing it to qhSelectFragment
 * inside the chat layout.
 */
package com.draritra.android.zbm.yzhh.activity;

import android.os.Bundle;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHActivity;
import com.draritra.android.zbm.yzhh.fragment.ReportListFragment;

public class ReportListActivity extends QHActivity {
	
	private ReportListFragment reportListFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// The field starts null in each new instance, so this branch runs on every onCreate.
		if (reportListFragment == null) {
			reportListFragment = new ReportListFragment();
			qhSelectFragment(reportListFragment);	
		}
	}

}
