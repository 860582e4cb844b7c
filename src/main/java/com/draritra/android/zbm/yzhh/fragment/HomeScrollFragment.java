/*
 * Side menu shown inside the host's drawer. Each row id is bound to the activity it opens. A tap
 * closes every drawer in the host's R.id.id_drawerLayout and then starts that activity. This class
 * fills in no user data itself.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.FeedBackActivity;
import com.draritra.android.zbm.yzhh.activity.IntegralActivity;
import com.draritra.android.zbm.yzhh.activity.MyConcernActivity;
import com.draritra.android.zbm.yzhh.activity.MyExclusiveActivity;
import com.draritra.android.zbm.yzhh.activity.SetActivity;
import com.draritra.android.zbm.yzhh.activity.UserCenterActivity;
import com.draritra.android.zbm.yzhh.base.QHFragment;

/**
 * 主页左侧菜单。头像、昵称和积分由MainActivity填写。
 */
public class HomeScrollFragment extends QHFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.home_scroll, container, false);
		menuItem(rootView, R.id.relay_menu_usercenter, UserCenterActivity.class);
		menuItem(rootView, R.id.relay_menu_integral, IntegralActivity.class);
		menuItem(rootView, R.id.relay_menu_concern, MyConcernActivity.class);
		menuItem(rootView, R.id.relay_menu_exclusive, MyExclusiveActivity.class);
		menuItem(rootView, R.id.relay_menu_feedback, FeedBackActivity.class);
		menuItem(rootView, R.id.relay_menu_set, SetActivity.class);
		return rootView;
	}

	/**
	 * Binds one menu row. The host activity must contain id_drawerLayout as a DrawerLayout,
	 * because the click looks it up on the activity rather than in this fragment's view.
	 */
	private void menuItem(View rootView, int id, final Class<?> activityClass) {
		rootView.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DrawerLayout) getActivity().findViewById(R.id.id_drawerLayout)).closeDrawers();
				// closeDrawers only starts the closing animation, so the new activity is launched
				// without waiting for the drawer to finish.
				startActivity(new Intent(getActivity(), activityClass));
			}
		});
	}
}
