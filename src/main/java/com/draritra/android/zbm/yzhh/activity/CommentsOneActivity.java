/*
 * Hosts a CommentsOneFragment and sends the back key into its web view history, closing the screen
 * only when that web view has no page to go back to.
 */
package com.draritra.android.zbm.yzhh.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHActivity;
import com.draritra.android.zbm.yzhh.fragment.CommentsOneFragment;

public class CommentsOneActivity extends QHActivity {
	private CommentsOneFragment commentsOneFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bu = getIntent().getExtras();

		setContentView(R.layout.activity_dr);
		commentsOneFragment = new CommentsOneFragment();//新建碎片类实例化
		// On recreation the fragment the system restored is looked up in the container instead of
		// adding a second one, so the back key reaches the web view that is shown.
		if (savedInstanceState == null) {
			qhSelectFragment(commentsOneFragment);//显示碎片fragment
		} else {
			commentsOneFragment = (CommentsOneFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(commentsOneFragment.getMyWebView().canGoBack()){
				commentsOneFragment.getMyWebView().goBack();
			}else{
				finish();
			}
		}
		return false;
	}

}
