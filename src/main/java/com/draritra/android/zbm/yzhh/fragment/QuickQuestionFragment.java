/*
 * Shows the quick-question screen. The back button finishes the host activity, the voice button
 * reveals the hold-to-talk layout, and the submit button opens ChatActivity. The view is inflated
 * anew on each onCreateView, with fitHeader applied to it.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.ChatActivity;
import com.draritra.android.zbm.yzhh.base.QHFragment;

public class QuickQuestionFragment extends QHFragment {
    private ImageView img_backBtn;
    private ImageView img_submit;
    private ImageView imgbtn_voice;
    private RelativeLayout lay_recorder;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_quick_question, container,false);
        fitHeader(rootView);
        // The submit field is bound to the imgbtn_message view, and the voice field to
        // imgbtn_getpic.
        img_submit=(ImageView)rootView.findViewById(R.id.imgbtn_message);
        imgbtn_voice=(ImageView)rootView.findViewById(R.id.imgbtn_getpic);
        img_backBtn=(ImageView)rootView.findViewById(R.id.backBtn);
        img_backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });
        lay_recorder=(RelativeLayout)rootView.findViewById(R.id.lay_holdtotalk);
        imgbtn_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // The layout is only shown here; nothing in this fragment hides it again, so
                // repeated taps leave it visible.
                lay_recorder.setVisibility(View.VISIBLE);

            }
        });
        img_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // No extras are attached, so ChatActivity starts without any data from this
                // screen.
                Intent intent=new Intent();
                intent.setClass(QuickQuestionFragment.this.getContext(), ChatActivity.class);
                startActivity(intent);

            }
        });
        return rootView;
    }
}
