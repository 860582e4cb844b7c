/*
 * Hosts one fragment at a time in R.id.container, which qhSelectFragment replaces. Key presses go
 * to that fragment before the default handling. On SDK 19 and up the window gets a translucent
 * status bar unless a subclass sets fullScreenMark.
 */
package com.draritra.android.zbm.yzhh.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.draritra.android.zbm.yzhh.R;

/**
 * Base activity: shows one fragment in R.id.container and, unless fullScreenMark is set, lays the
 * window under a translucent status bar (SDK 19+), which the fragments' qhHeader spacer covers.
 * Key presses go to the shown QHFragment first.
 */
public class QHActivity extends FragmentActivity {

	/**
	 * This is read in onCreate before super.onCreate, so a subclass must set it no later than
	 * that, for example in a field initializer.
	 */
	protected boolean fullScreenMark = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (!fullScreenMark && Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
	}

	public void qhSelectFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, fragment).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
		// When a QHFragment returns true it consumes the key, and the activity's default handling,
		// such as back finishing the activity, is skipped.
		if (fragment instanceof QHFragment && ((QHFragment) fragment).onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
