package com.draritra.android.zbm.yzhh.activity;

import android.os.Bundle;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHActivity;
import com.draritra.android.zbm.yzhh.fragment.OrderManageFragment;

public class OrderManageActivity extends QHActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// After the system recreates this screen, the restored fragment and its pages stay.
		if (savedInstanceState == null) {
			qhSelectFragment(new OrderManageFragment());
		}
	}
}
