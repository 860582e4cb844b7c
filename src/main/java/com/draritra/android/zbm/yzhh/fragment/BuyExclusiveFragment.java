/*
 * Lets the user pick a 1-, 3-, 6- or 12-month term for an exclusive advisor, shows the resulting
 * end date and total price, and places a paid order. onCreateView reads the service id and unit
 * price from the host activity's intent and starts GetVIPDateJob. Only when getvipdateHandler gets
 * a success result does initView attach the click listeners, because getDate needs the returned
 * start date. The pay button starts BuyExclusiveJob with the selected term. buyexclusiveHandler
 * then passes the returned payment fields to WXPayActivity, or shows a toast for each error code.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.WXPayActivity;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.BuyExclusiveJob;
import com.draritra.android.zbm.yzhh.job.GetVIPDateJob;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class BuyExclusiveFragment extends QHFragment {
	private TextView tv_homeTitle;
	private RelativeLayout btn_back; // 返回
	private TextView tv_month_1,tv_month_3,tv_month_6,tv_month_12;//1个月，3个月，6个月，12个月
	private TextView tv_endtime;//到期时间
	private TextView tv_price;//价格
	private Button btn_pay;//支付按钮
	private String QTSVETID;
	/**
	 * Unit price per month; it stays zero when the intent carries no PRICE, so every total then
	 * reads "0".
	 */
	private BigDecimal PRICE = new BigDecimal(0);
	/**
	 * MONTHS and TOTALPRICE are set only by the term listeners; the default 12-month click in
	 * initView fills them before the pay button has a listener.
	 */
	private String MONTHS;
	private String TOTALPRICE;
	/**
	 * Shared by getDate, which resets its time on each call, so month additions never pile up
	 * across clicks.
	 */
	private Calendar cal = Calendar.getInstance();
	private BuyExclusiveJob buyexclusivejob;
	private GetVIPDateJob getvipdatejob;
	/**
	 * Start date string from the server; getDate parses it as epoch milliseconds.
	 */
	private String vipdate;
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_buyexclusive, null);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		btn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		tv_month_1 = (TextView) rootView.findViewById(R.id.tv_month_1);
		tv_month_3 = (TextView) rootView.findViewById(R.id.tv_month_3);
		tv_month_6 = (TextView) rootView.findViewById(R.id.tv_month_6);
		tv_month_12 =(TextView) rootView.findViewById(R.id.tv_month_12);
		tv_endtime = (TextView) rootView.findViewById(R.id.tv_endtime);
		tv_price = (TextView) rootView.findViewById(R.id.tv_price);
		
		btn_pay = (Button) rootView.findViewById(R.id.btn_pay);
		
		Intent intent = getActivity().getIntent();
		QTSVETID = intent.getStringExtra("QTSVETID");
		// Only a non-empty PRICE is parsed; a value that is not a decimal number makes the
		// BigDecimal constructor throw.
		if(!"".equals(StringUtil.notNullNoTrim(intent.getStringExtra("PRICE")))){
			this.PRICE = new BigDecimal(intent.getStringExtra("PRICE"));
		}
		// The views are found but get no listeners here; initView runs from getvipdateHandler
		// after the start date arrives, so if that job does not succeed the term and pay buttons
		// do nothing.
		startgetvipdatejob();
		return rootView;
	}
	
	@SuppressLint("NewApi")
	private void initView() {
		tv_homeTitle.setText("购买专属顾问");
		btn_back.setOnClickListener(new View.OnClickListener() {
			// 返回按钮
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});

		// Each term listener selects its own view, clears the other three, and recomputes the end
		// date, the shown price and the MONTHS/TOTALPRICE pair sent with the order.
		tv_month_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(true);
				tv_month_3.setSelected(false);
				tv_month_6.setSelected(false);
				tv_month_12.setSelected(false);
				tv_endtime.setText(getDate(1));
				tv_price.setText(PRICE.multiply(new BigDecimal(1)).toString());
				MONTHS = "1";
				TOTALPRICE = PRICE.multiply(new BigDecimal(1)).toString();
			}
		});
		
		tv_month_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(true);
				tv_month_1.setSelected(false);
				tv_month_6.setSelected(false);
				tv_month_12.setSelected(false);
				tv_endtime.setText(getDate(3));
				// Example: a PRICE of 19.9 times 3 gives 59.7, keeping the unit price's one
				// decimal place.
				tv_price.setText(PRICE.multiply(new BigDecimal(3)).toString());
				MONTHS = "3";
				TOTALPRICE = PRICE.multiply(new BigDecimal(3)).toString();
			}
		});
		
		tv_month_6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(true);
				tv_month_3.setSelected(false);
				tv_month_1.setSelected(false);
				tv_month_12.setSelected(false);
				tv_endtime.setText(getDate(6));
				tv_price.setText(PRICE.multiply(new BigDecimal(6)).toString());
				MONTHS = "6";
				TOTALPRICE = PRICE.multiply(new BigDecimal(6)).toString();
			}
		});
		
		tv_month_12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setSelected(true);
				tv_month_3.setSelected(false);
				tv_month_6.setSelected(false);
				tv_month_1.setSelected(false);
				tv_endtime.setText(getDate(12));
				tv_price.setText(PRICE.multiply(new BigDecimal(12)).toString());
				MONTHS = "12";
				TOTALPRICE = PRICE.multiply(new BigDecimal(12)).toString();
			}
		});
		// Runs the 12-month listener so a term is selected and MONTHS and TOTALPRICE are set
		// before any payment.
		tv_month_12.callOnClick();
		
		btn_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startbuyexclusivejob();
			}
		});
	}

	private Handler buyexclusiveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clearing the job first lets the pay button start a new order after any outcome,
			// success or error.
			resetbuyexclusiveJob();
			// The result can arrive after the fragment has left its activity, and the toasts and
			// startActivity below need one.
			if (getActivity() == null) {
				return;
			}
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {// 成功
				// The response fields are copied into the intent extras that WXPayActivity
				// receives; the server key mchid is passed on as partnerid.
				Map DATA = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
				String timestamp = StringUtil.notNullNoTrim(DATA.get("timestamp"));
				String prepay_id = StringUtil.notNullNoTrim(DATA.get("prepay_id"));
				String packagevalue = StringUtil.notNullNoTrim(DATA.get("package"));
				String nonceStr = StringUtil.notNullNoTrim(DATA.get("nonceStr"));
				String serialNum = StringUtil.notNullNoTrim(DATA.get("serialNum"));
				String paySign = StringUtil.notNullNoTrim(DATA.get("paySign"));
				String trade_type = StringUtil.notNullNoTrim(DATA.get("trade_type"));
				String appid = StringUtil.notNullNoTrim(DATA.get("appid"));
				String partnerid = StringUtil.notNullNoTrim(DATA.get("mchid"));
				
				Intent i = new Intent();
				i.setClass(getContext(), WXPayActivity.class);
				i.putExtra("appid", appid);
				i.putExtra("partnerid", partnerid);//商家号
				i.putExtra("timestamp", timestamp);
				i.putExtra("prepay_id", prepay_id);
				i.putExtra("packagevalue", packagevalue);
				i.putExtra("nonceStr", nonceStr);
				i.putExtra("serialNum", serialNum);
				i.putExtra("paySign", paySign);
				i.putExtra("trade_type", trade_type);
				getActivity().startActivity(i);
			} else if (msg.what == 0) { // API_参数错误
				// Under code 0, an ERRORMSG of exactly OK is taken to mean the order was already
				// paid, and it is shown with a different toast style.
				if("OK".equals(dataBundle.getString("ERRORMSG"))){
					QHToast.show(getActivity(), "此订单已支付，请勿重复支付！",3,2000);
				}else{
					QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"),1,2000);
				}
			} else if (msg.what == 504) {// 504_没有网络
				QHToast.show(getActivity(), "没有网络连接！",1,2000);
			} else if (msg.what == 500) {// 500_网络超时
				QHToast.show(getActivity(), "网络超时，请稍后重试！",1,2000);
			} else if (msg.what == 502) {// 502_未知错误
				QHToast.show(getActivity(), "请稍后重试！",1,2000);
			}
		}
	};
	
	private Handler getvipdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			resetgetvipdateJob();
			if (getActivity() == null) {
				return;
			}
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {// 成功
				Map DATA = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
				// initView runs once per successful fetch; onCreateView starts only one date job,
				// so the listeners are attached once.
				vipdate = StringUtil.notNullNoTrim(DATA.get("QTDBEGINDATE"));
				initView();
			} else if (msg.what == 0) { // API_参数错误
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"),1,2000);
			} else if (msg.what == 504) {// 504_没有网络
				QHToast.show(getActivity(), "没有网络连接！",1,2000);
			} else if (msg.what == 500) {// 500_网络超时
				QHToast.show(getActivity(), "网络超时，请稍后重试！",1,2000);
			} else if (msg.what == 502) {// 502_未知错误
				QHToast.show(getActivity(), "请稍后重试！",1,2000);
			}
		}
	};
	
	/** 日期推算 */
    public String getDate(int month) {
    	// vipdate must be epoch milliseconds written as decimal digits, or Long.parseLong throws.
    	// Calendar.add clamps the day, so a start on the 31st plus one month lands on the last day
    	// of a shorter month.
    	cal.setTime(new java.util.Date(Long.parseLong(vipdate)));
    	cal.add(Calendar.MONTH,month);
    	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(cal.getTime());
    }

	public void startbuyexclusivejob() {
		// A tap while the previous order is still being placed does nothing.
		if (buyexclusivejob != null) {
			return;
		}
		buyexclusivejob = new BuyExclusiveJob(getActivity(),QTSVETID,MONTHS,PRICE.toString(),TOTALPRICE,buyexclusiveHandler);
		buyexclusivejob.startJob();
	}

	/**
	 * Called at the top of buyexclusiveHandler, so buyexclusivejob is non-null exactly while an
	 * order request is outstanding.
	 */
	private void resetbuyexclusiveJob() {
		if (buyexclusivejob != null) {
			buyexclusivejob.closeJob();
			buyexclusivejob = null;
		}
	}
	
	public void startgetvipdatejob() {
		Log.i("devtag", QTSVETID);
		// Started once from onCreateView; the handler clears getvipdatejob when the result comes
		// back.
		getvipdatejob = new GetVIPDateJob(getActivity(),getvipdateHandler,QTSVETID);
		getvipdatejob.startJob();
	}

	private void resetgetvipdateJob() {
		if (getvipdatejob != null) {
			getvipdatejob.closeJob();
			getvipdatejob = null;
		}
	}
	
}
