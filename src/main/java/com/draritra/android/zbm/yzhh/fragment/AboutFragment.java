/*
 * Shows an about screen: a fixed title, a back control that finishes the host activity, and the
 * version name read from the package manager.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHFragment;

public class AboutFragment extends QHFragment {
    private RelativeLayout imgbtn_back;
    private TextView tv_homeTitle;
    private TextView tv_versionnmae;
    private TextView tvbtn_submit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from the container are not applied to
        // the root view.
        View rootView = inflater.inflate(R.layout.fragment_about, null);
        // tvbtn_submit:提交按钮
        tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
        tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
        imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
        tv_versionnmae = (TextView) rootView.findViewById(R.id.tv_versionname);
        // fitHeader runs after the header views are found and before initView sets their text and
        // listeners.
        fitHeader(rootView);
        initView();
        return rootView;
    }

    private void initView() {
        tv_homeTitle.setText("关于猪保姆");
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        try {
            // Looks up a fixed package name with flags 0; if that package is not installed,
            // NameNotFoundException leads to the fallback text below.
            tv_versionnmae.setText(getActivity().getPackageManager().getPackageInfo("com.draritra.android.zbm.yzhh",0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            tv_versionnmae.setText("暂未获取到版本");
            e.printStackTrace();
        }
    }
}
