/*
 * Shows a CallConsultListFragment in the chat layout.
 */
package com.draritra.android.zbm.yzhh.activity;

import android.os.Bundle;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHActivity;
import com.draritra.android.zbm.yzhh.fragment.CallConsultListFragment;

public class PhoneConsultListActivity extends QHActivity {
	private CallConsultListFragment phoneConsultListFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// The field is always null in a new instance, so a fresh fragment is added on each
		// creation, even after recreation.
		if (phoneConsultListFragment == null){
			phoneConsultListFragment = new CallConsultListFragment();
			qhSelectFragment(phoneConsultListFragment);
		}
	}
}
