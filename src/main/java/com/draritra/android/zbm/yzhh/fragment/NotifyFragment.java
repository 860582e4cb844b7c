/*
 * Shows a notification page whose header is adjusted by the base fragment's fitHeader and whose
 * back button closes the host activity. onCreateView inflates the layout, fits the header, then
 * wires the back button.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHFragment;

/**
 * 通知 页面
 */
public class NotifyFragment extends QHFragment {
    private RelativeLayout imgbtn_back;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notify, container, false);

        super.fitHeader(rootView);

        imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ends the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        return rootView;
    }

}
