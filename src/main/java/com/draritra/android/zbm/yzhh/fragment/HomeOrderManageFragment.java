/*
 * Order-management home tab that only inflates the home_ordermanage layout and returns it, with no
 * listeners or data loading of its own.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHFragment;

/**
 * 订单管理主页
 */
public class HomeOrderManageFragment extends QHFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_ordermanage, container, false);
        return rootView;
    }

}
