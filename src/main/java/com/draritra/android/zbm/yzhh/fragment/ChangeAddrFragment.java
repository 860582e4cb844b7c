/*
 * Edits or deletes one saved shipping address. The fields are pre-filled from the hosting
 * activity's intent extras, and an area can be picked in ChooseAreaActivity. Save and delete run
 * only after the user confirms in a QHPopWindow. Saving checks the inputs in order and sends them,
 * with the area id and the default flag, through EditReceiptJob; deleting sends only the address
 * id through DeletReceiptJob. Both jobs report to okHandler, which closes the activity on success
 * or shows a toast for each error code.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.ChooseAreaActivity;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHPopWindow;
import com.draritra.android.zbm.yzhh.base.QHPopWindow.EnterOnclickListener;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.DeletReceiptJob;
import com.draritra.android.zbm.yzhh.job.EditReceiptJob;
import com.draritra.android.zbm.yzhh.util.ValidateUtil;

public class ChangeAddrFragment extends QHFragment{
	private RelativeLayout imgbtn_back;
	private TextView tvbtn_submit,tv_homeTitle , tv_area;	
	/**
	 * Working copy of the address: receiptid identifies the record for both jobs, and areaid is
	 * what gets sent, while the area text is only displayed.
	 */
	private String receiptid , name , phone , code , area , areaid , addr ;
	private Button btn_delet;
	private CheckBox cb_default;
	private EditText et_name,et_phone,et_postcode,et_addr;
	private LinearLayout ll_area;
	private EditReceiptJob editReceiptJob; 
	private DeletReceiptJob deletJob;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing null as the parent means the XML root's layout params are not resolved against a
		// container.
		View rootView = inflater
				.inflate(R.layout.fragment_change_receiptaddr, null);
		tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		tv_area = (TextView) rootView.findViewById(R.id.tv_receipt_area);
		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		btn_delet = (Button) rootView.findViewById(R.id.btn_delet_addr);
		ll_area = (LinearLayout) rootView.findViewById(R.id.ll_getreceiptarea);
		cb_default = (CheckBox) rootView.findViewById(R.id.cb_default);
		et_name = (EditText) rootView.findViewById(R.id.et_name);
		et_phone = (EditText) rootView.findViewById(R.id.et_phone);
		et_postcode = (EditText) rootView.findViewById(R.id.et_postcode);
		et_addr = (EditText) rootView.findViewById(R.id.et_detailaddr);
		// initdata writes into the EditText and TextView fields, so it has to run after those
		// views are looked up above.
		initdata();
		fitHeader(rootView);
		initView();
	
		return rootView;

	}
	private void initdata() {
		// Reads extras from the activity's intent, not from fragment arguments, so the fragment
		// depends on the activity being started with these keys; a missing key gives null, which
		// setText shows as empty text.
		Intent intent = getActivity().getIntent();
		receiptid = intent.getStringExtra("RECEIPTID");
		name = intent.getStringExtra("NAME");
		phone = intent.getStringExtra("PHONE");
		code = intent.getStringExtra("CODE");
		area = intent.getStringExtra("AREA");
		areaid = intent.getStringExtra("AREAID");
		addr = intent.getStringExtra("ADDR");
		et_name.setText(name);
		et_phone.setText(phone);
		et_postcode.setText(code);
		tv_area.setText(area);
		et_addr.setText(addr);
	}

	private void initView() {
		tvbtn_submit.setText("保存");
		tv_homeTitle.setText("我的收货地址");
		imgbtn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		tvbtn_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				QHPopWindow.initPopuptWindow("是否保存更改？", getActivity(), new EnterOnclickListener() {
					@Override
					public void enteronclick() {
						// The values are read when the dialog is confirmed, not when save is
						// tapped, so they include any edits made up to that moment.
						name = et_name.getText().toString();
						phone = et_phone.getText().toString();
						code = et_postcode.getText().toString();
						addr = et_addr.getText().toString();
						// The checks run in order and only the first failure is shown; for
						// example, a six-digit postcode with an empty address passes the postcode
						// check and stops at the address message.
						if (name.length() <= 0) {
							QHToast.show(getActivity(), "请输入收货人姓名", Toast.LENGTH_LONG, 2000);
						}else if(!ValidateUtil.IsPhone(phone)){
							QHToast.show(getActivity(), "手机号输入不正确", Toast.LENGTH_LONG, 2000);
						}else if(code.length() != 6){
							QHToast.show(getActivity(), "邮编输入不正确", Toast.LENGTH_LONG, 2000);
						}else if(addr.length() <= 0){
							QHToast.show(getActivity(), "请输入收货人详细地址", Toast.LENGTH_LONG, 2000);
						}else {
							String isdefault;
							// The job receives the default flag as "1" when checked and "0"
							// otherwise.
							if (cb_default.isChecked()) {
								isdefault = "1";
							}else {
								isdefault = "0";
							}
							editReceiptJob = new EditReceiptJob(getActivity(), receiptid, name, phone, code, areaid, addr, isdefault, okHandler);
							editReceiptJob.startJob();
						}
					}
				});
			}
		});
		btn_delet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				QHPopWindow.initPopuptWindow("确定删除收货地址，此操作不可逆", getActivity(), new EnterOnclickListener() {
					@Override
					public void enteronclick() {
						deletJob = new DeletReceiptJob(getActivity(), receiptid, okHandler);
						deletJob.startJob();
					}
				});

			}
		});
		ll_area.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ChooseAreaActivity.class);
				// Request code 100 is matched in onActivityResult; the result comes back to this
				// fragment because startActivityForResult is called on the fragment itself.
				startActivityForResult(intent, 100);
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			// A null intent, as when the picker is closed without a choice, leaves the current
			// area unchanged.
			if (data ==null) {
				return;
			}
			// areaid is replaced only here; otherwise save sends the id from the opening intent.
			areaid = data.getStringExtra("AREACODE");
			area = data.getStringExtra("ALLAREA");
			tv_area.setText(area);
		}
	}
	/**
	 * Shared by the save and delete jobs: msg.what carries the outcome, and for code 0 the Bundle
	 * carries ERRORMSG.
	 */
	private Handler okHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A job can answer after the fragment is detached, when getActivity returns null and
			// every branch below would fail.
			if (getActivity() == null) return;
			Bundle dataBundle = msg.getData();
			// Code 1 is success for either job and closes the screen; codes without a branch here
			// are ignored.
			if (msg.what == 1) {
				getActivity().finish();
			} else if (msg.what == 0) {
				String errorMsg = dataBundle.getString("ERRORMSG");
				QHToast.show(getActivity(), errorMsg, Toast.LENGTH_LONG, 2000);
			} else if (msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接！",
						Toast.LENGTH_LONG, 2000);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！",
						Toast.LENGTH_LONG, 2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2000);
			}
		}
	};
}
