/*
 * First step of changing the account phone number. As soon as the view is built it requests a
 * verification code for the current number, and a successful send starts a 60-second countdown on
 * the resend button. The entered code is checked with CheckOldPhoneJob, and a successful check
 * opens NewPhoneCodeActivity. Sending reports to getCodeHandler and checking reports to
 * checkHandler. The countdown and checkHandler both set the resend button's text and clickable
 * state, and the service-terms checkbox must be ticked before a code is checked.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.FactoryWebActivity;
import com.draritra.android.zbm.yzhh.activity.NewPhoneCodeActivity;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.CheckOldPhoneJob;
import com.draritra.android.zbm.yzhh.job.GetCodeJob;

public class ChangeGetcodeFragment extends QHFragment{
	private RelativeLayout imgbtn_back;
	private TextView tvbtn_submit,tv_homeTitle , tv_service , tv_old_phone;
	private Button btn_getcode , btn_next ; 
	private CheckBox cb_server;
	/**
	 * Countdown of 60000 ms in 1000 ms steps, started only when a send succeeds.
	 */
	private TimeCount time ;	
	private GetCodeJob getcodeJob;
	private CheckOldPhoneJob checkoldJob;
	private String getPhone;
	private EditText et_code;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.fragment_change_getcode, null);
		tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		tv_service = (TextView) rootView.findViewById(R.id.tv_service);
		tv_old_phone = (TextView) rootView.findViewById(R.id.tv_old_phone);
		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		btn_getcode = (Button) rootView.findViewById(R.id.btn_get_code);
		btn_next = (Button) rootView.findViewById(R.id.btn_next);
		et_code = (EditText) rootView.findViewById(R.id.et_regist_code);
		cb_server = (CheckBox) rootView.findViewById(R.id.cb_server);
		time = new TimeCount(60000, 1000);
		// Number the code is sent to, taken from the hosting activity's intent.
		getPhone = getActivity().getIntent().getStringExtra("PHONE");
		tv_old_phone.setText(getPhone);
		// The first send starts before the button listeners are set, so a code is requested each
		// time the view is created.
		startgetcode();
		fitHeader(rootView);
		initView();
		return rootView;

	}

	private void startgetcode() {
		getcodeJob = new GetCodeJob(getActivity(), getPhone, getCodeHandler);
		getcodeJob.startJob();
	}

	private void initView() {
		tvbtn_submit.setText("");
		tv_homeTitle.setText("更换手机号码");
		tv_service.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opening the terms also ticks the checkbox, so viewing them counts as agreeing.
				cb_server.setChecked(true);
				Intent intent = new Intent();
				intent.putExtra("factoryurl", "/pig/web/main/sf.htm");
				intent.putExtra("factoryname", "服务条款");
				intent.setClass(getActivity(), FactoryWebActivity.class);
				startActivity(intent);
			}
		});
		imgbtn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		btn_getcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The button is disabled only by the countdown, so taps made before a send
				// succeeds can start more requests.
				startgetcode();
			}
		});
		btn_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty code is rejected before the terms check; the check job receives only
				// the code text, not the phone number.
				if (et_code.getText().length() == 0 ) {
					QHToast.show(getActivity(), "请输入验证码", Toast.LENGTH_LONG, 2000);
				}else if(!cb_server.isChecked()){
					QHToast.show(getActivity(), "您还没有同意服务声明！", Toast.LENGTH_LONG, 2000);
				}else {
					checkoldJob = new CheckOldPhoneJob(getActivity(), et_code.getText().toString(), checkHandler);
					checkoldJob.startJob();
				}
			}
		});
	}
	/**
	 * Code 1 means the code was sent and starts the countdown, 2 is accepted with no action, and 0
	 * shows the server's ERRORMSG.
	 */
	private Handler getCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				time.start();
			} else if (msg.what == 2) {

			} else if (msg.what == 0) {
				String errorMsg = dataBundle.getString("ERRORMSG");
				QHToast.show(getActivity(), errorMsg, Toast.LENGTH_LONG, 2000);
			} else if (msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG, 2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2000);
			}
		}
	};
	private Handler checkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The job is closed and cleared first, whatever the result, so a later tap on next
			// creates a fresh one.
			if (checkoldJob != null) {
				checkoldJob.closeJob();
				checkoldJob = null;
			}
			Bundle data = msg.getData();
			if (msg.what == 1) {
				Intent intent = new Intent(getActivity(), NewPhoneCodeActivity.class);
				startActivity(intent);
			} else if (msg.what == 0) {
				String errorMsg = data.getString("ERRORMSG");
				QHToast.show(getActivity(), errorMsg, Toast.LENGTH_LONG, 2000);
			} else if (msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG, 2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2000);
			}
			// Re-enables resend after any check result; if the countdown is still running, its
			// next tick disables the button again and puts the seconds text back.
			btn_getcode.setText("获取验证码");
			btn_getcode.setClickable(true);
		}
	};
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the button once the 60 seconds pass, matching the state that checkHandler
			// sets.
			btn_getcode.setText("获取验证码");
			btn_getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disabling on every tick keeps the button locked for the whole countdown; for
			// example, 42500 ms left shows 42, because the integer division truncates.
			btn_getcode.setClickable(false);
			btn_getcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
}
