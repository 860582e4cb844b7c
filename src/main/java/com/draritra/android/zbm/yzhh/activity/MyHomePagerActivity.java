/*
 * Loads the shared activity_chat layout, then hands a new MyHomePageFragment to qhSelectFragment;
 * the activity adds no logic of its own.
 */
package com.draritra.android.zbm.yzhh.activity;

import android.os.Bundle;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHActivity;
import com.draritra.android.zbm.yzhh.fragment.MyHomePageFragment;

public class MyHomePagerActivity extends QHActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		qhSelectFragment(new MyHomePageFragment());
	}
}
