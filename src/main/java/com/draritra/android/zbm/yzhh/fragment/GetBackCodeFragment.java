/*
 * First step of password recovery. The user enters a phone number, requests an SMS code through
 * GetCodeJob, then submits the phone and code through CheckFogetPassJob. Each job reports back
 * through its own Handler, where what 1 means success; any other code is passed to showError,
 * which toasts ERRORMSG for 0 or a fixed text for 500, 502 and 504. After a successful check, the
 * phone is put into the host activity's intent as PHONE, and the activity swaps in
 * ResetPasswordFragment.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.draritra.android.zbm.yzhh.base.QHActivity;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.CheckFogetPassJob;
import com.draritra.android.zbm.yzhh.job.GetCodeJob;
import com.draritra.android.zbm.yzhh.util.ValidateUtil;

/**
 * 找回密码第一步：手机号和短信验证码，验证通过后把PHONE放进宿主的intent，换成ResetPasswordFragment。
 */
public class GetBackCodeFragment extends QHFragment {
	private RelativeLayout imgbtn_back;
	private TextView tv_homeTitle;
	private EditText et_phone, et_code;
	private Button btn_getcode, btn_next;
	/**
	 * A 60 s countdown with 1 s ticks that keeps the get-code button disabled after a code has
	 * been sent.
	 */
	private TimeCount time;
	private GetCodeJob getcodeJob;
	private CheckFogetPassJob checkJob;
	private String phone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_getback_code, null);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		et_phone = (EditText) rootView.findViewById(R.id.et_phone);
		et_code = (EditText) rootView.findViewById(R.id.et_regist_code);
		btn_getcode = (Button) rootView.findViewById(R.id.btn_get_code);
		btn_next = (Button) rootView.findViewById(R.id.btn_next);
		time = new TimeCount(60000, 1000);
		fitHeader(rootView);
		initView();
		return rootView;
	}

	private void initView() {
		tv_homeTitle.setText("找回密码");
		imgbtn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		btn_getcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!ValidateUtil.IsPhone(et_phone.getText().toString())) {
					et_phone.setError("请输入正确的手机号！");
					et_phone.requestFocus();
				} else {
					btn_getcode.setText("正在获取");
					// The button stays disabled until getCodeHandler answers, so one tap starts at
					// most one request.
					btn_getcode.setClickable(false);
					getcodeJob = new GetCodeJob(getActivity(), et_phone.getText().toString(), getCodeHandler);
					getcodeJob.startJob();
				}
			}
		});
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The number is kept in a field because checkHandler runs later and must put this
				// exact number into the intent.
				phone = et_phone.getText().toString();
				if (!ValidateUtil.IsPhone(phone)) {
					et_phone.setError("请输入正确的手机号！");
					et_phone.requestFocus();
				} else if (et_code.getText().length() == 0) {
					QHToast.show(getActivity(), "请输入验证码！", 1, 2000);
				} else {
					checkJob = new CheckFogetPassJob(getActivity(), phone, et_code.getText().toString(), checkHandler);
					checkJob.startJob();
				}
			}
		});
	}

	private Handler getCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both outcomes release the job. The button is re-enabled below, and on success the
			// countdown's first tick disables it again straight away.
			if (getcodeJob != null) {
				getcodeJob.closeJob();
				getcodeJob = null;
			}
			if (msg.what == 1) {
				time.start();
			} else {
				showError(msg);
			}
			btn_getcode.setText("获取验证码");
			btn_getcode.setClickable(true);
		}
	};

	private Handler checkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (checkJob != null) {
				checkJob.closeJob();
				checkJob = null;
			}
			if (msg.what == 1) {
				// Stops the countdown so it no longer updates this fragment's button once the
				// fragment has been replaced.
				time.cancel();
				// The answer can arrive after the fragment has left its activity, and in that case
				// nothing more is done.
				if (getActivity() == null) {
					return;
				}
				getActivity().getIntent().putExtra("PHONE", phone);
				((QHActivity) getActivity()).qhSelectFragment(new ResetPasswordFragment());
			} else {
				showError(msg);
			}
		}
	};

	private void showError(Message msg) {
		// Any code other than these four shows no message.
		if (msg.what == 0) {
			QHToast.show(getActivity(), msg.getData().getString("ERRORMSG"), 1, 2000);
		} else if (msg.what == 504) {
			QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
		} else if (msg.what == 500) {
			QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
		} else if (msg.what == 502) {
			QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_getcode.setText("获取验证码");
			btn_getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick shows the whole seconds left; for example, 59 400 ms remaining reads as
			// 59.
			btn_getcode.setClickable(false);
			btn_getcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
}
