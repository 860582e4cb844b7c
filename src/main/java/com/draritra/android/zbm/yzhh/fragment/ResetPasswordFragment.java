/*
 * Lets a user set a new password for the phone number passed in the hosting activity's intent
 * under "PHONE". The confirm button checks the input locally and then starts a ForgetPassJob. Its
 * result comes back to forgetHandler, which closes the job and shows a toast for the result code.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.ForgetPassJob;
import com.draritra.android.zbm.yzhh.util.ValidateUtil;

/**
 * 重置密码界面
 */
public class ResetPasswordFragment extends QHFragment{
	
	private TextView tv_homeTitle;
	private RelativeLayout imgbtn_back;
	private EditText et_new_password,et_confirm_password;
	private Button btn_confirm;
	private ForgetPassJob forgetJob;

	/**
	 * Read from the activity intent when the view is created; it is null if the extra is missing.
	 */
	private String phone;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.fragment_getback_password, null);
		btn_confirm = (Button)rootView.findViewById(R.id.btn_confirm);
		tv_homeTitle=(TextView)rootView.findViewById(R.id.homeTitle);
		imgbtn_back=(RelativeLayout)rootView.findViewById(R.id.backBtn);
		et_new_password=(EditText)rootView.findViewById(R.id.et_new_password);
		et_confirm_password=(EditText)rootView.findViewById(R.id.et_confirm_password);
		Intent intent = getActivity().getIntent();
		phone = intent.getStringExtra("PHONE");
		fitHeader(rootView);
		initView();
		return rootView;
	}
	
	private void initView() {
		tv_homeTitle.setText("找回密码");
		imgbtn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});

		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newpass = et_new_password.getText().toString();
				// Checks run in order and stop at the first failure: Chinese characters, then
				// fewer than 6 characters, then a mismatch. So "abc12" is rejected as too short
				// before the confirm field is compared.
				if (ValidateUtil.isChineseWord(newpass)){
					QHToast.show(getActivity(), "密码中不能包含汉字", 2, 2000);
					return;
				}
				if(newpass.length()<6){
					QHToast.show(getActivity(), "新密码太短", 2, 2000);
					return;
				}
				if(!newpass.equals(et_confirm_password.getText().toString())){
					QHToast.show(getActivity(), "两次输入的新密码不一致", 2, 2000);
					return;
				}
				// The handler is passed in so the job can post its outcome to forgetHandler.
				forgetJob = new ForgetPassJob(getActivity(), phone, newpass, forgetHandler);
				forgetJob.startJob();
			}
		});
	}

	private Handler forgetHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// The job is closed for every result code before anything else, so a later tap can
			// start a fresh one.
			resetforgetJob();
			// Stops here if the fragment is no longer attached, since every branch below needs the
			// activity.
			if (getActivity() == null) {
				return;
			}
			Bundle dataBundle = msg.getData();
			// Code 1 means success and closes the screen; 0 shows the server's ERRORMSG; 504, 500
			// and 502 show fixed network messages; other codes only close the job.
			if (msg.what == 1)
			{
				QHToast.show(getActivity(), "修改成功", 2, 2000);
				getActivity().finish();
			}
			else if (msg.what == 0)
			{
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
			}
			else if (msg.what == 504)
			{
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			}
			else if (msg.what == 500)
			{
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			}
			else if (msg.what == 502)
			{
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}

		private void resetforgetJob()
		{
			if (forgetJob != null)
			{
				forgetJob.closeJob();
				forgetJob = null;
			}
		}
	};

}
