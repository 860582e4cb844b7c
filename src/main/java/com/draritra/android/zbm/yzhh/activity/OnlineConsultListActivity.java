/*
 * Shows an OnlineConsultListFragment in the chat layout.
 */
package com.draritra.android.zbm.yzhh.activity;

import android.os.Bundle;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHActivity;
import com.draritra.android.zbm.yzhh.fragment.OnlineConsultListFragment;

public class OnlineConsultListActivity extends QHActivity {
	private OnlineConsultListFragment onlineConsultListFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// In a new instance the field is always null here, so a fresh fragment is added on every
		// creation, recreation included.
		if (onlineConsultListFragment == null){
			onlineConsultListFragment = new OnlineConsultListFragment();//点击动态显示出来的碎片类
			qhSelectFragment(onlineConsultListFragment);
		}
	}
}
