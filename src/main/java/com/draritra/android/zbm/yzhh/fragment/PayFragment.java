/*
 * Shows a payment screen driven by the extras of the hosting activity's intent. initView reads the
 * order total, order id and a further id, shows the total and wires the buttons; each pay tap then
 * starts a PayOrderJob with the order id.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.job.PayOrderJob;

/**
 * 
 * @ClassName: PayFragment
 * @Description: 在线支付
 * 
 */
public class PayFragment extends QHFragment {
	/* 文本 */
	private TextView tv_homeTitle;
	private TextView tv_prices;
	private RelativeLayout imgbtn_back;// 返回
	private Button btn_pay;// 支付
	/**
	 * Filled from intent extras in initView; of these only QTSORDERID is passed on to the payment
	 * job.
	 */
	private String QTSORDERTOTAL, QTSFARMQUESTIONID, QTSORDERID;
	private PayOrderJob payjob;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_pay, null);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		btn_pay = (Button) rootView.findViewById(R.id.btn_pay);
		tv_prices = (TextView) rootView.findViewById(R.id.tv_prices);
		super.fitHeader(rootView);
		initView();

		return rootView;
	}

	/* 初始化控件 */
	private void initView() {
		tv_homeTitle.setText("在线支付");
		// The extras must be put on the intent by whoever started the hosting activity, since
		// getStringExtra returns null for a missing key.
		Intent intent = getActivity().getIntent();
		QTSORDERTOTAL = intent.getStringExtra("QTSORDERTOTAL");
		QTSFARMQUESTIONID = intent.getStringExtra("QTSFARMQUESTIONID");
		QTSORDERID = intent.getStringExtra("QTSORDERID");
		tv_prices.setText(QTSORDERTOTAL);
		imgbtn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});

		btn_pay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startpayjob();
			}
		});
	}

	/**
	 * Relies on initView having read QTSORDERID first, and each call builds and starts a new job.
	 */
	public void startpayjob() {
		payjob = new PayOrderJob(getActivity(),QTSORDERID);// 支付

		payjob.startJob();
	}
}
