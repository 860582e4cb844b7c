/*
 * Lets the user change their password. The confirm button checks the three fields in a fixed order
 * and shows a toast for the first check that fails. Only when every check passes does it start a
 * ChangePasswordJob, which reports back through changepasswordHandler. The handler's message code
 * decides whether the screen closes after a success toast or an error toast is shown. A separate
 * link opens GetBackPasswordActivity.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.GetBackPasswordActivity;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.ChangePasswordJob;

/**
 * 
 * ChangePasswordFragment.java 修改密码
 */
public class ChangePasswordFragment extends QHFragment {
	private Button btn_confirm;
	private RelativeLayout imgbtn_back;
	private EditText et_old_password,et_new_password,et_confirm_password;
	private ChangePasswordJob changepasswordjob;
	private TextView tv_homeTitle,tv_lose_password;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.fragment_change_password, null);
		btn_confirm=(Button) rootView.findViewById(R.id.btn_confirm);
		tv_homeTitle=(TextView) rootView.findViewById(R.id.homeTitle);
		tv_lose_password=(TextView) rootView.findViewById(R.id.tv_lose_password);
		imgbtn_back=(RelativeLayout) rootView.findViewById(R.id.backBtn);
		et_old_password=(EditText) rootView.findViewById(R.id.et_old_password);
		et_new_password=(EditText) rootView.findViewById(R.id.et_new_password);
		et_confirm_password=(EditText) rootView.findViewById(R.id.et_confirm_password);
		fitHeader(rootView);
		initView();
		return rootView;
	}
	private void initView() {
		tv_homeTitle.setText("修改密码");
		imgbtn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		btn_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The 6–20 length bounds are checked on the untrimmed text, so six spaces pass
				// them and are then caught by the empty check on the trimmed new password further
				// down.
				String pass=et_new_password.getText().toString();
				if (pass.length()<6) {
					QHToast.show(getActivity(), "密码太短！", 1, 3500);
				}else if (pass.length()>20) {
					QHToast.show(getActivity(), "密码太长！", 1, 3500);
				}else if ("".equals(et_old_password.getText().toString().trim())) {
					QHToast.show(getActivity(), "旧密码不能为空", 1, 2000);
				}else if ( "".equals(et_new_password.getText().toString().trim())) {
					QHToast.show(getActivity(), "新密码不能为空", 1, 2000);
				}else if ("".equals(et_confirm_password.getText().toString().trim())) {
					QHToast.show(getActivity(), "确认新密码不能为空", 1, 2000);
				}else if (!et_new_password.getText().toString().equals(et_confirm_password.getText().toString())) {
					QHToast.show(getActivity(), "两次输入的新密码不一致", 1, 2000);
				}else {
					// The job receives the raw, untrimmed old and new passwords and posts its
					// result to changepasswordHandler.
					changepasswordjob=new ChangePasswordJob(getActivity(), changepasswordHandler, et_old_password.getText().toString(), et_new_password.getText().toString());
					changepasswordjob.startJob();
				}
			}
		});
		tv_lose_password.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(getContext(), GetBackPasswordActivity.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * Code 1 shows a success toast and closes the screen, and 0 shows the ERRORMSG text from the
	 * message data. Codes 504, 500 and 502 show fixed network messages, while 2 or any other code
	 * does nothing.
	 */
	private Handler changepasswordHandler=new Handler(){
		public void handleMessage(Message msg) {
			Bundle dataBundle=msg.getData();
			// The reply can arrive after the fragment has left its activity, and returning here
			// avoids calling toast or finish on a null activity.
			if (getActivity()==null) {
				return;
			}
			if (msg.what==1) {
				QHToast.show(getActivity(), "您已成功修改密码", 2, 2000);
				getActivity().finish();
			}else if (msg.what==2) {}
			else if (msg.what==0) {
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
