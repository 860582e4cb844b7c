/*
 * Shows the quick-ask list by passing a QuickAskListFragment to qhSelectFragment inside the shared
 * chat layout.
 */
package com.draritra.android.zbm.yzhh.activity;

import android.os.Bundle;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHActivity;
import com.draritra.android.zbm.yzhh.fragment.QuickAskListFragment;

public class QuickAskListActivity extends QHActivity {
	
	private QuickAskListFragment quickAskListFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// The field is null on every new instance, so each onCreate creates and selects a fresh
		// fragment.
		if (quickAskListFragment == null) {
			quickAskListFragment = new QuickAskListFragment();
		}
		qhSelectFragment(quickAskListFragment);
	}

}
