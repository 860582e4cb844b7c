/*
 * Each tab's click listener sets the header title and hands qhSelectFragment a new
 * InfoListFragment for that tab's type string.
 */
package com.draritra.android.zbm.yzhh.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHActivity;
import com.draritra.android.zbm.yzhh.fragment.InfoListFragment;

/**
 * 消息中心：黑板报(类型1)和系统消息(类型2)两栏，各带未读数，点哪栏显示哪栏的消息列表。
 */
public class InfoCenterActivity extends QHActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_info_center);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		infoTab(R.id.relay_info_hbb, "1", "黑板报");
		infoTab(R.id.relay_info_sys, "2", "系统消息");
		// Clicking the type "1" tab from code runs its listener, so the screen opens on that list
		// with its title already set.
		findViewById(R.id.relay_info_hbb).performClick();
	}

	private void infoTab(int id, final String infoType, final String title) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TextView) findViewById(R.id.homeTitle)).setText(title);
				// Every click builds a fresh fragment, so switching tabs, or tapping the current
				// one again, reloads the list instead of reusing the previous one.
				qhSelectFragment(new InfoListFragment(infoType));
			}
		});
	}
}
