/*
 * Shows a new CommodityDetailsFragment in the chat layout on each creation, even after recreation,
 * since savedInstanceState is not checked.
 */
package com.draritra.android.zbm.yzhh.activity;

import android.os.Bundle;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHActivity;
import com.draritra.android.zbm.yzhh.fragment.CommodityDetailsFragment;

/**
 * 商品详情
 */
public class CommodityDetailsActivity extends QHActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		qhSelectFragment(new CommodityDetailsFragment());
	}
}
