/*
 * Shows a screen that holds only a header. onCreateView finds the header views and calls fitHeader
 * before initView, which empties the submit label, sets the title and makes the back button finish
 * the hosting activity.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHFragment;

/**
 * 
 * @ClassName: OutofStockFragment
 * @Description: 缺货登记
 * 
 */
public class OutofStockFragment extends QHFragment {

	private TextView tvbtn_submit;// 按钮
	private TextView tv_homeTitle;// 文本
	private RelativeLayout imgbtn_back;// 返回
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_outofstock, null);
		tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		super.fitHeader(rootView);
		initView();
		return rootView;
	}

	private void initView() {
		// Emptied so the header's submit control shows no label.
		tvbtn_submit.setText("");
		tv_homeTitle.setText("缺货登记");
		imgbtn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Finishing the host activity closes this whole screen, not only the fragment.
				getActivity().finish();
			}
		});
	}
}
