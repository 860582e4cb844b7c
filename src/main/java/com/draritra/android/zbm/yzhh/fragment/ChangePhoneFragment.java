/*
 * Shows the phone number passed in the host activity's PHONE extra. When the change button is
 * tapped, it opens ChangeGetCodeActivity with that same number so the change can continue there.
 * The back button closes the host activity.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.ChangeGetCodeActivity;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.GetCodeJob;

//更改手机号码
public class ChangePhoneFragment extends QHFragment {
	private Button btn_change;
	private TextView tv_homeTitle,tvbtn_submit,tv_yourphone;
	private RelativeLayout imgbtn_back;
	/**
	 * Number received in the PHONE extra; it is set once in onCreateView and reused by the change
	 * button.
	 */
	private String getPhone;
	private GetCodeJob getcodeJob;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.fragment_change_phonenum, null);
		tvbtn_submit=(TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle=(TextView) rootView.findViewById(R.id.homeTitle);
		tv_yourphone=(TextView) rootView.findViewById(R.id.tv_your_phonenum);
		imgbtn_back=(RelativeLayout) rootView.findViewById(R.id.backBtn);
		btn_change=(Button) rootView.findViewById(R.id.btn_change_phone);
		// Read from the host activity's intent, so a missing PHONE extra leaves the label empty
		// and passes null on to the next activity.
		getPhone=getActivity().getIntent().getStringExtra("PHONE");
		tv_yourphone.setText(getPhone);
		fitHeader(rootView);
		initView();
		return rootView;
	}
	private void initView() {
		// Clears the header's submit text so this screen shows no label there.
		tvbtn_submit.setText("");
		tv_homeTitle.setText("更换手机号码");
		imgbtn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		btn_change.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passes the current number on under the same PHONE key this screen was itself
				// given.
				Intent intent=new Intent();
				intent.setClass(getActivity(), ChangeGetCodeActivity.class);
				intent.putExtra("PHONE", getPhone);
				startActivity(intent);
			}
		});
	}
	private Handler getCodeHandler=new Handler(){
		public void handleMessage(Message msg) {
			Bundle dataBundle=msg.getData();
			if (msg.what==1) {
				Intent intent=new Intent();
				intent.setClass(getActivity(), ChangeGetCodeActivity.class);
				intent.putExtra("PHONE", getPhone);
				startActivity(intent);
			}else if (msg.what==2) {
				
			}else if (msg.what==0) {
				String ERRORMSG =dataBundle.getString("ERRORMSG"); 
				QHToast.show(getActivity(), ERRORMSG, 1, 2000);
			}else if (msg.what==504) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what==500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what==502) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		};
	};
}
