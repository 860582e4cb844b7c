/*
 * Runs a phone-number sign-up screen: requesting an SMS code, checking the form, registering, then
 * logging in with the same credentials. Control passes through three chained background jobs, each
 * reporting to its own Handler: GetCodeJob to getCodeHandler, RegistJob to registHandler, and
 * LoginJob to mHandler2. On register success, registHandler starts the login job. The single
 * progress field holds whichever dialog is showing, the register one and then the login one. The
 * phone and pass fields keep the values the register click read, so the later login reuses them.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.MainActivity;
import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.ChooseAreaActivity;
import com.draritra.android.zbm.yzhh.activity.FactoryWebActivity;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.job.GetCodeJob;
import com.draritra.android.zbm.yzhh.job.LoginJob;
import com.draritra.android.zbm.yzhh.job.RegistJob;
import com.draritra.android.zbm.yzhh.util.UIUtil;
import com.draritra.android.zbm.yzhh.util.ValidateUtil;

public class RegistFragment extends QHFragment {

	private EditText et_phone, et_code, et_password, et_passagain;
	private Button btn_getcode, btn_regist;
	private GetCodeJob getcodejob;
	private RegistJob registJob;
	private LoginJob loginJob;
	private CheckBox cb_agreement;
	private TextView tv_service, tv_Area;
	private LinearLayout ll_Area;
	private ProgressDialog progress = null;
	private String areaCode = null;
	private String allArea;
	private int loginType;
	private String loginID;
	private TimeCount time;
	private String phone, pass, code, passagain;

	/**
	 * Dismisses the dialog and closes the register job before checking that the fragment is still
	 * attached, so neither is left behind after detaching. A what of 1 means success. A what of 0
	 * shows the server's ERRORMSG. Codes 504, 500 and 502 show fixed texts, and any other code
	 * shows nothing.
	 */
	private Handler registHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (progress != null) {
				progress.dismiss();
			}
			resetRegistJob();
			if (getActivity() == null) {
				return;
			}
			Bundle data;
			data = msg.getData();

			if (msg.what == 1) {
				DAO.writeSP(getActivity(), "TOKEN", data.getString("TOKEN"));

				progress = ProgressDialog.show(getActivity(), "请稍后,正在登陆...",
						"");
				UIUtil.optimuzeZBMPD(progress, RegistFragment.this);
				// Pressing key code 4 while logging in closes the dialog and the login job, so a
				// later result finds loginJob already null.
				progress.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == 4) {
							progress.dismiss();
							resetLoginJob();
						}
						return false;
					}
				});
				startLoginJob();
			} else if (msg.what == 0) {

				Log.i("devlog", data.toString());
				QHToast.show(getActivity(), data.getString("ERRORMSG"),
						1, 2000);
			} else if (msg.what == 504) { // 没有网络连接！
				QHToast.show(getActivity(), "没有网络连接！", 1,
						2000);
			} else if (msg.what == 500) { // 网络超时，请稍后重试！
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1,
						2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", 1,
						2000);
			}
		}
	};

	/**
	 * The 60000 ms countdown with 1000 ms ticks blocks repeat code requests for about a minute
	 * after a code is sent. TYPE, which defaults to 0, and ID come from the hosting activity's
	 * intent and decide which RegistJob argument carries the ID.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.regist, null);
		time = new TimeCount(60000, 1000);
		et_phone = (EditText) rootView.findViewById(R.id.et_regist_phone);
		et_code = (EditText) rootView.findViewById(R.id.et_regist_code);
		et_password = (EditText) rootView.findViewById(R.id.et_regist_pass);
		et_passagain = (EditText) rootView
				.findViewById(R.id.et_regist_passagain);
		tv_Area = (TextView) rootView.findViewById(R.id.tv_regist_choosearea);
		ll_Area = (LinearLayout) rootView
				.findViewById(R.id.ll_regist_choosearea);
		cb_agreement = (CheckBox) rootView.findViewById(R.id.checkbox_agreement);
		tv_service = (TextView) rootView.findViewById(R.id.tv_service);
		btn_regist = (Button) rootView.findViewById(R.id.btn_regist);
		btn_getcode = (Button) rootView.findViewById(R.id.btn_get_code);
		Intent intent = getActivity().getIntent();
		loginType = intent.getIntExtra("TYPE", 0);
		loginID = intent.getStringExtra("ID");
		btn_getcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only this button uses ValidateUtil.IsPhone. The register button checks the phone
				// by length alone.
				if (!ValidateUtil.IsPhone(et_phone.getText().toString())) {
					et_phone.setError("请输入正确的手机号！");
					et_phone.requestFocus();
				} else {
					btn_getcode.setText("正在获取");
					// The button stays disabled until getCodeHandler re-enables it.
					btn_getcode.setClickable(false);
					startgetCodeJob();
				}
			}
		});
		initView();
		return rootView;
	}

	private void initView() {
		tv_service.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opening the terms page also ticks the agreement box.
				cb_agreement.setChecked(true);
				Intent intent = new Intent();
				intent.putExtra("factoryurl", "/pig/web/main/sf.htm");
				intent.putExtra("factoryname", "服务条款");
				intent.setClass(getActivity(), FactoryWebActivity.class);
				startActivity(intent);
			}
		});
		ll_Area.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ChooseAreaActivity.class);
				// The result comes back through onActivityResult, which does not check this
				// request code.
				startActivityForResult(intent, 0x1e83);
			}
		});
		btn_regist.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks run in order, and only the first failure is shown. The Chinese-character
				// test comes before the empty test, so an empty password passes it and then fails
				// as empty. Passwords of 6 to 20 characters are accepted. For example, 5
				// characters gives "too short" and 21 gives "too long". A password must also match
				// its repeat. areaCode stays null until an area has been chosen.
				if (cb_agreement.isChecked()) {
					phone = et_phone.getText().toString();
					code = et_code.getText().toString();
					pass = et_password.getText().toString();
					passagain = et_passagain.getText().toString();
					if (phone.length() == 0) {
						QHToast.show(getActivity(), "请输入手机号码！",
								1, 3500);
					} else if (phone.length() != 11) {
						QHToast.show(getActivity(), "手机号格式不正确！",
								1, 3500);
					} else if (code.length() == 0) {
						QHToast.show(getActivity(), "请输入验证码！",
								1, 3500);
					} else if (ValidateUtil.isChineseWord(pass)) {
						QHToast.show(getActivity(), "不能输入汉字！",
								1, 3500);
					} else if (pass.length() == 0) {
						QHToast.show(getActivity(), "请输入密码！",
								1, 3500);
					} else if (passagain.length() == 0) {
						QHToast.show(getActivity(), "请再次输入密码！",
								1, 3500);
					} else if (pass.length() < 6) {
						QHToast.show(getActivity(), "密码太短！",
								1, 3500);
					} else if (pass.length() > 20) {
						QHToast.show(getActivity(), "密码太长！",
								1, 3500);
					} else if (!pass.equals(passagain)) {
						QHToast.show(getActivity(), "密码输入不一致！",
								1, 3500);
					} else if (areaCode == null) {
						QHToast.show(getActivity(), "请选择地区！",
								1, 3500);
					} else {
						progress = ProgressDialog.show(getActivity(),
								"请稍后,正在注册...", "");
						UIUtil.optimuzeZBMPD(progress, RegistFragment.this);
						progress.setOnKeyListener(new OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								if (keyCode == 4) {
									progress.dismiss();
									resetRegistJob();
								}
								return false;
							}
						});
						// loginType 0 sends two empty strings. Type 1 puts loginID in the second
						// of those two slots, and type 2 puts it in the first.
						if (loginType == 0) 
							registJob = new RegistJob(getActivity(), phone,
									pass, code, areaCode, "", "", registHandler);

						else if (loginType == 1){
							registJob = new RegistJob(getActivity(), phone,
									pass, code, areaCode, "", loginID, registHandler);
						}
						else if (loginType == 2)
						{
							registJob = new RegistJob(getActivity(), phone,
									pass, code, areaCode, loginID, "", registHandler);
						}
						registJob.startJob();
					}
				} else {
					QHToast.show(getActivity(), "您还没有同意服务声明 ！",
							1, 3500);

				}
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 sets areaCode and the shown area. Any other result leaves the
		// previous choice, or null, in place.
		if (resultCode == 100) {
			areaCode = data.getStringExtra("AREACODE");
			String area = data.getStringExtra("AREA");
			tv_Area.setText(area);
		}
	}

	/**
	 * Disables the code button while counting down and shows the whole seconds left. onFinish
	 * restores the label and enables the button again.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_getcode.setText("获取验证码");
			btn_getcode.setClickable(true);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_getcode.setClickable(false);
			// Integer division drops the remainder, so 45999 ms left shows as 45.
			btn_getcode.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

	private void startgetCodeJob() {
		Log.i("devlog", et_phone.getText().toString());
		// The phone is read from the field again here, not taken from the phone field that the
		// register click sets.
		getcodejob = new GetCodeJob(getActivity(), et_phone.getText()
				.toString(), getCodeHandler);
		getcodejob.startJob();
	}

	private Handler getCodeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (progress != null) {
				progress.dismiss();
			}
			// Closing and nulling the job before the attach check means a late reply never leaves
			// a job open.
			if (getcodejob != null) {
				getcodejob.closeJob();
				getcodejob = null;
			}
			// When detached, this returns before the button is restored at the end.
			if (getActivity() == null) {
				return;
			}
			Bundle data;
			data = msg.getData();

			if (msg.what == 1) {
				DAO.writeSP(getActivity(), "TOKEN", data.getString("TOKEN"));

				// Writes the returned TOKEN and starts the 60-second lockout.
				time.start();
			} else if (msg.what == 0) {

				QHToast.show(getActivity(), data.getString("ERRORMSG"),
						1, 2000);
			} else if (msg.what == 504) { // 没有网络连接！
				QHToast.show(getActivity(), "没有网络连接！", 1,
						2000);
			} else if (msg.what == 500) { // 网络超时，请稍后重试！
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1,
						2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", 1,
						2000);
			}
			// Runs for every attached outcome. On success, the countdown's ticks then replace this
			// label and disable the button again.
			btn_getcode.setText("获取验证码");
			btn_getcode.setClickable(true);
		}
	};

	/**
	 * Closes and clears the register job. When registJob is already null, it does nothing, so both
	 * the back key and the result handler can call it.
	 */
	private void resetRegistJob() {
		if (registJob != null) {
			registJob.closeJob();
			registJob = null;
		}
	}

	private void startLoginJob() {

		// Uses the phone and pass values saved by the register click, so the new account logs in
		// without being typed again.
		loginJob = new LoginJob(getActivity(), phone, pass, mHandler2);
		loginJob.startJob();
	}

	private void resetLoginJob() {
		if (loginJob != null) {
			loginJob.closeJob();
			loginJob = null;
		}
	}

	/**
	 * Handles the login that follows registration. On success it shows a confirmation and opens
	 * MainActivity. Failures use the same codes as registHandler.
	 */
	private Handler mHandler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (progress != null) {
				progress.dismiss();
			}
			resetLoginJob();
			if (getActivity() == null) {
				return;
			}
			Bundle data;
			data = msg.getData();

			if (msg.what == 1) {
				QHToast.show(getActivity(), "注册成功，已登录！", 2,
						2000);
				Intent intent = new Intent(getActivity(),
						MainActivity.class);
				startActivity(intent);
			} else if (msg.what == 0) {

				QHToast.show(getActivity(), data.getString("ERRORMSG"),
						1, 2000);
			} else if (msg.what == 504) { // 没有网络连接！
				QHToast.show(getActivity(), "没有网络连接！", 1,
						2000);
			} else if (msg.what == 500) { // 网络超时，请稍后重试！
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1,
						2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", 1,
						2000);
			}
		}
	};
}
