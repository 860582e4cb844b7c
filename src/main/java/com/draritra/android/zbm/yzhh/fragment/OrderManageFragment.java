/*
 * Shows an order screen with four tabs, each backed by a child list fragment built with a status
 * argument from "0" to "3" and held in a ViewPager. Tapping a tab container or swiping the pager
 * keeps the page and the tab highlighting in step. onCreateView finds the views, then initFragment
 * fills the pager, then initView sets the header and starts the count job. The job replies through
 * a Handler that writes counts into three of the tab labels. Any child fragment can ask for a
 * fresh count through its parent listener.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.fragment.OrderAllFragment.UpdateParentListener;
import com.draritra.android.zbm.yzhh.job.GetOrderCountJob;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: OrderManageFragment
 * @Description: 商品订单
 * 
 */
public class OrderManageFragment extends QHFragment implements OnClickListener,
		OnPageChangeListener {

	private TextView tvbtn_submit;// 按钮
	private TextView tv_homeTitle;// 文本
	private RelativeLayout imgbtn_back;// 返回
	/**
	 * Tab labels: tv_all is the first tab and never shows a count, while the other three are
	 * rewritten with counts by the handler.
	 */
	private TextView tvsecond2, tvthird2, tvforth2, tv_all;// 文本
	/**
	 * Tab containers in pager order; the selected one gets the front colour as its background and
	 * the rest get no_color.
	 */
	private LinearLayout ll_order1, ll_order2, ll_order3, ll_order4;
	private ViewPager orderviewpager;

	/**
	 * Backing list for the adapter, whose index equals the pager position, so the tab-to-page
	 * mapping in onClick and onPageSelected depends on this order.
	 */
	private List<Fragment> fragments;
	private FragmentPagerAdapter pagerAdapter;
	/**
	 * Replaced on every StartCountJob call.
	 */
	private GetOrderCountJob getordercountjob;

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.fragment_order_manage, null);
		tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		tv_all = (TextView) rootView.findViewById(R.id.tvfirst);
		// The first tab starts highlighted so the tabs already match page 0 before any page change
		// is reported.
		tv_all.setTextColor(Color.WHITE);
		tvsecond2 = (TextView) rootView.findViewById(R.id.tvsecond2);
		tvthird2 = (TextView) rootView.findViewById(R.id.tvthird2);
		tvforth2 = (TextView) rootView.findViewById(R.id.tvforth2);
		ll_order1 = (LinearLayout) rootView.findViewById(R.id.ll_order_1);
		ll_order2 = (LinearLayout) rootView.findViewById(R.id.ll_order2);
		ll_order3 = (LinearLayout) rootView.findViewById(R.id.ll_order3);
		ll_order4 = (LinearLayout) rootView.findViewById(R.id.ll_order4);
		ll_order1.setOnClickListener(this);
		ll_order2.setOnClickListener(this);
		ll_order3.setOnClickListener(this);
		ll_order4.setOnClickListener(this);

		ll_order1.setBackgroundColor(getResources().getColor(
				R.drawable.COLOR_FRONT));
		orderviewpager = (ViewPager) rootView.findViewById(R.id.vp_order);
		// Registered so that swipes, not only tab taps, recolour the tabs.
		orderviewpager.setOnPageChangeListener(this);

		// Must exist before initFragment, which clears and fills it.
		fragments = new ArrayList<Fragment>();
		super.fitHeader(rootView);

		initFragment();
		initView();
		return rootView;
	}

	private void initView() {
		tv_homeTitle.setText("商品订单");
		imgbtn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});

		StartCountJob();
	}

	/**
	 * Each call builds a new job bound to the same handler, and earlier jobs are not stopped, so
	 * several counts may be in flight and the last reply handled sets the labels.
	 */
	private void StartCountJob() {
		getordercountjob = new GetOrderCountJob(this.getActivity(),
				GetOrderCountHandler);
		getordercountjob.startJob();
	}

	private void initFragment() {
		// Arguments "0" to "3" line up with pager positions 0 to 3.
		OrderAllFragment orderfragment1 = new OrderAllFragment("0");
		OrderAllFragment orderfragment2 = new OrderAllFragment("1");
		OrderAllFragment orderfragment3 = new OrderAllFragment("2");
		OrderAllFragment orderfragment4 = new OrderAllFragment("3");

		// Every child gets the same callback, so an action in any page re-runs the count job and
		// refreshes the tab labels.
		orderfragment1
				.setUpadataParentListener(new UpdateParentListener() {
					@Override
					public void childrenClick() {
						StartCountJob();
					}
				});
		orderfragment2
				.setUpadataParentListener(new UpdateParentListener() {

					@Override
					public void childrenClick() {
						StartCountJob();
					}
				});
		orderfragment3
				.setUpadataParentListener(new UpdateParentListener() {
					@Override
					public void childrenClick() {
						StartCountJob();
					}
				});
		orderfragment4
				.setUpadataParentListener(new UpdateParentListener() {
					@Override
					public void childrenClick() {
						StartCountJob();
					}
				});
		// Clearing first keeps the list at exactly four entries if this runs again.
		fragments.clear();
		fragments.add(orderfragment1);
		fragments.add(orderfragment2);
		fragments.add(orderfragment3);
		fragments.add(orderfragment4);
		// Built on the activity's support fragment manager, and getItem hands back the instances
		// kept in the list.
		pagerAdapter = new FragmentPagerAdapter(getActivity()
				.getSupportFragmentManager()) {

			@Override
			public int getCount() {
				Log.i("jdoe", fragments.size() + "sizezsijdljfla");
				return fragments.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				// Positions run 0 to 3, matching the four list entries.
				return fragments.get(arg0);
			}
		};
		orderviewpager.setAdapter(pagerAdapter);
		// A limit of 3 keeps all three non-visible pages alive, so none of the four is torn down
		// and rebuilt when switching tabs.
		orderviewpager.setOffscreenPageLimit(3);
		orderviewpager.setCurrentItem(0);
	}

	/**
	 * 获取订单数量
	 */
	private Handler GetOrderCountHandler = new Handler() {
		// Dispatches on msg.what: 1 carries a JSON string under "DATA", 0 carries error text under
		// "ERRORMSG", 504, 500 and 502 show fixed messages, and 2 or any other code is ignored.
		public void handleMessage(Message msg) {
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				// 成功就更新
				Map<String, Object> DATA = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
				// All three keys must be present in the reply, since toString is called on each
				// looked-up value; for example a QTNORDERSTATUS1 of 3 gives "待付款（3）".
				tvsecond2.setText("待付款（" + DATA.get("QTNORDERSTATUS1").toString()+ "）");
				tvthird2.setText("待发货（"
						+ DATA.get("QTNORDERSTATUS2").toString() + "）");
				tvforth2.setText("待收货（"
						+ DATA.get("QTNORDERSTATUS3").toString() + "）");
			} else if (msg.what == 2) {
				// status 2 needs no action
			} else if (msg.what == 0) {
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1,
						2000);
			} else if (msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		};
	};

	@Override
	public void onClick(View arg0) {
		// Only moves the pager; moving to a different page fires onPageSelected, which does the
		// recolouring, and tapping the current tab changes nothing.
		switch (arg0.getId()) {
		case R.id.ll_order_1:

			orderviewpager.setCurrentItem(0);

			break;

		case R.id.ll_order2:
			orderviewpager.setCurrentItem(1);

			break;
		case R.id.ll_order3:
			orderviewpager.setCurrentItem(2);
			break;
		case R.id.ll_order4:
			orderviewpager.setCurrentItem(3);

			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Each case makes exactly one tab text white with the front background and sets the other
		// three to gray text and no_color; for example position 2 lights tvthird2 and ll_order3.
		switch (arg0) {
		case 0:
			tv_all.setTextColor(Color.WHITE);
			tvsecond2.setTextColor(getResources().getColor(
					R.color.textcolor_gray));
			tvthird2.setTextColor(getResources().getColor(
					R.color.textcolor_gray));
			tvforth2.setTextColor(getResources().getColor(
					R.color.textcolor_gray));
			ll_order1.setBackgroundColor(getResources().getColor(
					R.color.color_front));
			ll_order2.setBackgroundColor(getResources().getColor(
					R.color.no_color));
			ll_order3.setBackgroundColor(getResources().getColor(
					R.color.no_color));
			ll_order4.setBackgroundColor(getResources().getColor(
					R.color.no_color));
			break;
		case 1:
			tvsecond2.setTextColor(Color.WHITE);
			tv_all.setTextColor(getResources().getColor(R.color.textcolor_gray));
			tvthird2.setTextColor(getResources().getColor(
					R.color.textcolor_gray));
			tvforth2.setTextColor(getResources().getColor(
					R.color.textcolor_gray));
			ll_order2.setBackgroundColor(getResources().getColor(
					R.color.color_front));
			ll_order1.setBackgroundColor(getResources().getColor(
					R.color.no_color));
			ll_order3.setBackgroundColor(getResources().getColor(
					R.color.no_color));
			ll_order4.setBackgroundColor(getResources().getColor(
					R.color.no_color));
			break;
		case 2:
			tvthird2.setTextColor(Color.WHITE);
			tvsecond2.setTextColor(getResources().getColor(
					R.color.textcolor_gray));
			tv_all.setTextColor(getResources().getColor(R.color.textcolor_gray));
			tvforth2.setTextColor(getResources().getColor(
					R.color.textcolor_gray));
			ll_order3.setBackgroundColor(getResources().getColor(
					R.color.color_front));
			ll_order2.setBackgroundColor(getResources().getColor(
					R.color.no_color));
			ll_order1.setBackgroundColor(getResources().getColor(
					R.color.no_color));
			ll_order4.setBackgroundColor(getResources().getColor(
					R.color.no_color));
			break;
		case 3:
			tvforth2.setTextColor(Color.WHITE);
			tv_all.setTextColor(getResources().getColor(R.color.textcolor_gray));
			tvthird2.setTextColor(getResources().getColor(
					R.color.textcolor_gray));
			tvsecond2.setTextColor(getResources().getColor(
					R.color.textcolor_gray));
			ll_order4.setBackgroundColor(getResources().getColor(
					R.color.color_front));
			ll_order2.setBackgroundColor(getResources().getColor(
					R.color.no_color));
			ll_order3.setBackgroundColor(getResources().getColor(
					R.color.no_color));
			ll_order1.setBackgroundColor(getResources().getColor(
					R.color.no_color));
			break;
		default:
			break;
		}
	}
}
