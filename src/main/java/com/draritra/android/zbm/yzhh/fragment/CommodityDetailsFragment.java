/*
 * A static details screen. It inflates its layout, sets the header title and makes the back button
 * finish the hosting activity. It reads no arguments or intent data.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHFragment;

/**
 * 商品详情（添加商品列表的行进入，不带参数）
 */
public class CommodityDetailsFragment extends QHFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_commodity_details, container, false);
		fitHeader(rootView);
		TextView tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		RelativeLayout imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		tv_homeTitle.setText("商品详情");
		imgbtn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		return rootView;
	}
}
