/*
 * Hosts a DiseaseOneLibFragment and sends the back key into its web view history, closing the
 * screen only when that web view cannot go back. A back listener can be stored through
 * setOnKeyBackListener.
 */
package com.draritra.android.zbm.yzhh.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHActivity;
import com.draritra.android.zbm.yzhh.fragment.DiseaseOneLibFragment;

public class DiseaseOneLibActivity extends QHActivity {
	private DiseaseOneLibFragment diseaseOneLibFragment;
	private OnKeyBackListener backListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bu = getIntent().getExtras();
		
		setContentView(R.layout.activity_dr);
		diseaseOneLibFragment = new DiseaseOneLibFragment();
		// 默认执行
		if (savedInstanceState == null) {
			qhSelectFragment(diseaseOneLibFragment);
		} else {
			// After recreation the restored fragment replaces the new one made above, so onKeyDown
			// queries the web view that is actually shown.
			diseaseOneLibFragment = (DiseaseOneLibFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Each press steps back one page, and only a press with no history left ends the
			// activity.
			if(diseaseOneLibFragment.getMyWebView().canGoBack()){
				diseaseOneLibFragment.getMyWebView().goBack();
			}else{
				finish();
			}
		}
		return false;
	}

	public void setOnKeyBackListener(OnKeyBackListener backListener){
		this.backListener = backListener;
	}

	public interface OnKeyBackListener {
		public void onKeyBack();
	}

}
