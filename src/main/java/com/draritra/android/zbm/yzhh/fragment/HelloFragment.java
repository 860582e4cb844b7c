/*
 * Welcome screen whose only button hands off to HelloActivity._next. It must be hosted by
 * HelloActivity, or the cast throws a ClassCastException.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.HelloActivity;
import com.draritra.android.zbm.yzhh.base.QHFragment;

/**
 * 首次启动页：安装或升级后显示一次，“立即体验”进入登录页或主页。
 */
public class HelloFragment extends QHFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_hello, container, false);
		Button btn_next = (Button) rootView.findViewById(R.id.btn_hello_next);
		// The fragment makes no navigation decision itself; where the user goes next is left to
		// the activity.
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HelloActivity) getActivity())._next();
			}
		});
		return rootView;
	}
}
