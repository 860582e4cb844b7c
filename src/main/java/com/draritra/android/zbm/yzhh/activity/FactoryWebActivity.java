/*
 * Loads the activity_dr layout and shows a FactoryWebFragment, keeping a reference so the Back key
 * can walk back through that fragment's WebView history first.
 */
package com.draritra.android.zbm.yzhh.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHActivity;
import com.draritra.android.zbm.yzhh.fragment.FactoryWebFragment;

public class FactoryWebActivity extends QHActivity {
	private FactoryWebFragment factoryWebFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dr);
		factoryWebFragment = new FactoryWebFragment();
		qhSelectFragment(factoryWebFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the fragment's WebView has an earlier page, Back goes to it; the activity finishes
		// only when that history is used up.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (factoryWebFragment.getMyWebView().canGoBack()) {
				factoryWebFragment.getMyWebView().goBack();
			} else {
				finish();
			}
		}
		return false;
	}
}
