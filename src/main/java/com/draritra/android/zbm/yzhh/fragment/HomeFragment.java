/*
 * Runs the home screen: a header plus five bottom tabs, each showing one child fragment that the
 * layout declares by id. Only one panel is visible at a time. toTab hides every panel, resets all
 * tab icons and labels to unselected, then shows and highlights the chosen one and records it in
 * lastItemNO. Tab 2 opens a popup of service lists instead of switching panels. Avatar and
 * unread-count updates arrive from HomeIndexFragment's callback. Cart counts and avatar downloads
 * run as jobs whose results come back through the two Handlers.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.MainActivity;
import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.InfoCenterActivity;
import com.draritra.android.zbm.yzhh.activity.OnlineConsultListActivity;
import com.draritra.android.zbm.yzhh.activity.OrderManageActivity;
import com.draritra.android.zbm.yzhh.activity.PhoneConsultListActivity;
import com.draritra.android.zbm.yzhh.activity.QuickAskListActivity;
import com.draritra.android.zbm.yzhh.activity.ReportListActivity;
import com.draritra.android.zbm.yzhh.activity.ShelfCartActivity;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHMsgTipButton;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.job.GetCartListJob;
import com.draritra.android.zbm.yzhh.job.HomeHeadDownLoadJob;
import com.draritra.android.zbm.yzhh.refresh.MyScorollView;
import com.draritra.android.zbm.yzhh.util.FileUtil;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.PixelUtils;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class HomeFragment extends QHFragment {

	private RelativeLayout relay_msgbtn;// 信息中心
	private RelativeLayout relay_shelfbtn;// 货架
	private QHMsgTipButton msg_tip_shelf;// 货架提示
	private QHMsgTipButton msg_tip_info;// 消息提示
	private LinearLayout head;// 头部
	/**
	 * Path in the image cache dir named after the user's head id; set in updateHeadClick before
	 * any download starts, and read again by mediaDownloadHandler when the download reports
	 * success.
	 */
	private String headcontent;
	/**
	 * Copy destination for the avatar: a cache file named after the stored TOKEN value, computed
	 * once in onCreateView.
	 */
	private String headtoken;
	private MyScorollView myScorollView;
	/**
	 * Parent callback set through setUpadataParentListener; it is dereferenced without a null
	 * check in updateHeadClick and in mediaDownloadHandler, so it must be set before those run.
	 */
	private UpdateParentListener2 updateparentListener2;
	private ImageView img_head;
	private MainActivity mainActivity;
	private HomeHeadDownLoadJob homeHeadDownLoadJob;
	private GetCartListJob getcartlistjob;
	private ImageView tabItem2IV;
	private TextView tabItem2TV;

	public HomeFragment() {

	}

	public HomeFragment(MyScorollView myScorollView) {
		this.myScorollView = myScorollView;
	}

	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	/**
	 * 生命周期以及各层接口回调事件start
	 */
	// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.home, container, false);
		super.fitHeader(rootView);

		inflater.inflate(R.layout.home_scroll, container, false);
		relay_msgbtn = (RelativeLayout) rootView.findViewById(R.id.relay_msgbtn);// 信息
		relay_shelfbtn = (RelativeLayout) rootView
				.findViewById(R.id.relay_shelfbtn);// 货架
		// Same path the default avatar is saved to in updateHeadClick, so the token-named file
		// always holds the latest avatar, whichever branch produced it.
		headtoken = DAO.getProjectCacheImageDir() + File.separator
				+ DAO.readSP(getContext(), "TOKEN");
		mainActivity = new MainActivity();

		img_head = (ImageView) rootView.findViewById(R.id.img_home_head);
		head = (LinearLayout) rootView.findViewById(R.id.btn_head_menu);

		// 头部点击暂无操作
		head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

		msg_tip_info = (QHMsgTipButton) rootView
				.findViewById(R.id.msg_tip_info);// 信息提示初始化
		msg_tip_shelf = (QHMsgTipButton) rootView
				.findViewById(R.id.msg_tip_shelf);// 货架提示初始化

		// 获取各模块的代理
		HomeIndexFragment homeIndexFragment = (HomeIndexFragment) this
				.getChildFragmentManager().findFragmentById(R.id.homeIndexFragment);
		Fragment homeOrderManageFragment = this
				.getChildFragmentManager().findFragmentById(
						R.id.homeOrderManageFragment);// 订单管理
		Fragment homeMessageCenterFragment = this
				.getChildFragmentManager().findFragmentById(
						R.id.homeMessageCenterFragment);// 商城
		CommunityFragment communityFragment = (CommunityFragment) this
				.getChildFragmentManager().findFragmentById(R.id.communityFragment);// 社区
		DiseaseLibFragment diseaseLibFragment = (DiseaseLibFragment) this
				.getChildFragmentManager().findFragmentById(R.id.diseaseLibFragment);// 疾病库

		// 注册各模块引用
		homeIndexFragment.setHomeHost(this);
		communityFragment.setHomeHost(this);
		diseaseLibFragment.setHomeHost(this);

		// 隐藏除首页外的模块
		homeOrderManageFragment.getView().setVisibility(View.GONE);
		homeMessageCenterFragment.getView().setVisibility(View.GONE);
		communityFragment.getView().setVisibility(View.GONE);
		diseaseLibFragment.getView().setVisibility(View.GONE);

		TextView homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		homeTitle.setText("工作平台");
		LinearLayout tabItem1 = (LinearLayout) rootView
				.findViewById(R.id.tabItem1);
		// Tabs 1, 3, 4 and 5 switch panels through TabItemListener; tab 2 gets its own listener
		// below that only opens the popup, so it never changes lastItemNO.
		TabItemListener tabItemListener1 = new TabItemListener(1);
		tabItem1.setOnClickListener(tabItemListener1);
		LinearLayout tabItem2 = (LinearLayout) rootView
				.findViewById(R.id.tabItem2);
		LinearLayout tabItem3 = (LinearLayout) rootView
				.findViewById(R.id.tabItem3);
		TabItemListener tabItemListener3 = new TabItemListener(3);
		tabItem3.setOnClickListener(tabItemListener3);
		LinearLayout tabItem4 = (LinearLayout) rootView
				.findViewById(R.id.tabItem4);
		TabItemListener tabItemListener4 = new TabItemListener(4);
		tabItem4.setOnClickListener(tabItemListener4);
		LinearLayout tabItem5 = (LinearLayout) rootView
				.findViewById(R.id.tabItem5);
		TabItemListener tabItemListener5 = new TabItemListener(5);
		tabItem5.setOnClickListener(tabItemListener5);

		// Must run after the header buttons and tip badges above are found, since it attaches
		// listeners to those fields.
		initView();

		tabItem2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showpopwindow();
			}
		});
		homeIndexFragment.setUpadataParentListener(new HomeIndexFragment.UpdateParentListener1() {

			@Override
			public void updateNoReadCount(Map noreadMap) {
				// Unread total is BLACKBOARD plus SYSTEM, e.g. 3 + 2 gives a badge of 5; both keys
				// must hold numeric text or parseInt throws.
				int count = Integer.parseInt(noreadMap.get("BLACKBOARD")
						.toString())
						+ Integer.parseInt(noreadMap.get("SYSTEM").toString());

				// The badge is only made visible here, never hidden, while its text is set on
				// every update, including 0.
				if (count != 0) {
					msg_tip_info.setVisibility(View.VISIBLE);
				}
				msg_tip_info.setText("" + count);
			}

			@Override
			public void updateHeadClick(Map userMap) {
				Log.i("tianzhen", "homefragment");
				// The parent gets the user map first, before any avatar work below.
				updateparentListener2.updateHeadClick(userMap);
				// Concatenating with "" turns a missing or null QTSHEAD into the text "null",
				// which the next check treats the same as an empty id.
				String headid = "" + userMap.get("QTSHEAD");
				PixelUtils.dip2px(getActivity(), 30.0F);
				String username = DAO.readSP(getContext(), "TOKEN");
				if (headid.equals("null") || "".equals(headid)) {
					String[] imgeQaStandList = getResources().getStringArray(
							R.array.IMAGE_QA_STAND);
					StringUtil.parseInt(imgeQaStandList[0], 3);
					// Save quality comes from the second entry of the IMAGE_QA_STAND array.
					int quality = StringUtil.parseInt(imgeQaStandList[1], 60);
					// With no head id, the bundled default image is shown and also written to the
					// token-named cache file, the same path as headtoken.
					File f = new File(DAO.getProjectCacheImageDir()
							+ File.separator + username);
					// 头像
					img_head.setImageResource(R.drawable.head);
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.head);

					ImageTool.saveImageToGallery(f, bitmap, quality);
				} else {

					headcontent = DAO.getProjectCacheImageDir()
							+ File.separator + headid;
					File headimagePath = new File(headcontent);

					// A cached, non-empty file for this head id is reused without downloading: it
					// is copied to the token path, decoded at the ImageView's layout size,
					// rounded, and pushed to both the menu and this header.
					if (headimagePath.exists() && headimagePath.length() != 0) {

						FileUtil.copyFile(headcontent, headtoken, true);
						int width = img_head.getLayoutParams().width;
						int height = img_head.getLayoutParams().height;
						Bitmap bitimg = ClipHeadFragment
								.decodeSampledBitmapFromFile(headcontent,
										width, height);
						updateparentListener2.updateMenuHead(ImageTool
								.toRoundBitmap(bitimg));
						img_head.setImageBitmap(ImageTool
								.toRoundBitmap(bitimg));
					} else {
						// Otherwise the head is fetched by id; mediaDownloadHandler receives the
						// outcome and, on success, reads the file at headcontent.
						homeHeadDownLoadJob = new HomeHeadDownLoadJob(
								getActivity(), headid, "FARM", DAO.readSP(
										getActivity(), "TOKEN"),
								mediaDownloadHandler);
						homeHeadDownLoadJob.startJob();
					}

				}
			}

			@Override
			public void openMenu() {
				((MainActivity) getActivity()).OpenLeftMenu(null);
			}

		});
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	private void initView() {

		// The message button starts out visible; getinfo and getcart later swap it with the cart
		// button depending on the tab.
		relay_msgbtn.setVisibility(View.VISIBLE);

		// The button and its badge share one listener, so tapping either opens the same screen.
		relay_msgbtn.setOnClickListener(infolistener);
		msg_tip_info.setOnClickListener(infolistener);

		relay_shelfbtn.setOnClickListener(shelflistener);
		msg_tip_shelf.setOnClickListener(shelflistener);

	}

	// 信息中心监听操作
	private View.OnClickListener infolistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getContext(), InfoCenterActivity.class);
			startActivity(intent);
		}
	};

	// 购物车监听操作
	private View.OnClickListener shelflistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getContext(), ShelfCartActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Each call builds a new PopupWindow. Tab 2 is highlighted while the popup is open, and the
	 * dismiss listener restores its unselected look.
	 */
	private void showpopwindow() {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
		final LinearLayout tab2 = (LinearLayout) getActivity().findViewById(
				R.id.tabItem2);
		View view = inflater.inflate(R.layout.popwindow_myservice, null);
		TextView first = (TextView) view.findViewById(R.id.first);
		TextView tv_order_manage = (TextView) view
				.findViewById(R.id.tv_order_manage);
		tabItem2IV = (ImageView) getActivity().findViewById(
				R.id.tabItem2IV);
		tabItem2TV = (TextView) getActivity().findViewById(
				R.id.tabItem2TV);
		tabItem2IV.setImageDrawable(getResources().getDrawable(
				R.drawable.home_tab2_1));
		tabItem2TV.setTextColor(getResources().getColor(
				R.drawable.FROT_COLOR));
		final PopupWindow window = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置popWindow的焦点
		window.setFocusable(true);
		// 设置popWindow的背景，这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		ColorDrawable dw = new ColorDrawable(0);
		window.setBackgroundDrawable(dw);
		// 测量弹窗宽度，使其居中显示在标签下方
		int width = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(width, height);
		int popwidth = view.getMeasuredWidth();
		// Assumes five equal-width tabs across the screen, so one tab is a fifth of the screen
		// width.
		int tab2width = getActivity().getResources().getDisplayMetrics().widthPixels / 5;

		// The x offset centres the popup under tab 2; e.g. a 1080 px screen gives a 216 px tab,
		// and a 400 px popup gives -(184 / 2) = -92 px; the popup sits 5 px below the tab.
		window.showAsDropDown(tab2, -((popwidth - tab2width) / 2), 5);
		first.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing first fires onDismiss, so tab 2's look is restored before the next
				// screen starts.
				window.dismiss();
				Intent lointent = new Intent();
				lointent.setClass(getContext(), QuickAskListActivity.class);
				startActivity(lointent);
			}
		});
		TextView reportListBtn = (TextView) view
				.findViewById(R.id.reportListBtn);
		reportListBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
				Intent lointent = new Intent();
				lointent.setClass(getContext(), ReportListActivity.class);
				startActivity(lointent);
			}
		});
		TextView onlineConsultListBtn = (TextView) view
				.findViewById(R.id.onlineConsultListBtn);
		onlineConsultListBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
				Intent lointent = new Intent();
				lointent.setClass(getContext(), OnlineConsultListActivity.class);
				startActivity(lointent);
			}
		});
		TextView phoneConsultListBtn = (TextView) view
				.findViewById(R.id.phoneConsultListBtn);
		phoneConsultListBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
				Intent lointent = new Intent();
				lointent.setClass(getContext(), PhoneConsultListActivity.class);
				startActivity(lointent);
			}
		});
		tv_order_manage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
				Intent lointent = new Intent();
				lointent.setClass(getContext(), OrderManageActivity.class);
				startActivity(lointent);
			}
		});
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs on every dismissal, whether from a menu item, the back key, or a touch
				// outside.
				tabItem2IV.setImageDrawable(getResources().getDrawable(
						R.drawable.home_tab2_0));
				tabItem2TV.setTextColor(getResources().getColor(
						R.drawable.LOGIN_UNSELECTCOLOR));
			}
		});
	}

	private class TabItemListener implements View.OnClickListener {

		/**
		 * Tab number this listener switches to; the constructor always replaces the -1.
		 */
		int myNo = -1;

		public TabItemListener(int myNo) {
			super();
			this.myNo = myNo;
		}

		@Override
		public void onClick(View v) {

			// Tapping the tab that is already current does nothing, which avoids restarting that
			// tab's jobs.
			if (lastItemNO != myNo) {
				toTab(myNo);
			}
		}
	}

	/**
	 * 切换底部标签页
	 * 
	 * @param myNo
	 */
	public void toTab(int myNo) {

		Fragment homeIndexFragment = this
				.getChildFragmentManager().findFragmentById(R.id.homeIndexFragment);
		Fragment homeOrderManageFragment = this
				.getChildFragmentManager().findFragmentById(
						R.id.homeOrderManageFragment);// 订单管理
		Fragment homeMessageCenterFragment = this
				.getChildFragmentManager().findFragmentById(
						R.id.homeMessageCenterFragment);// 商城
		CommunityFragment communityFragment = (CommunityFragment) this
				.getChildFragmentManager().findFragmentById(R.id.communityFragment);// 社区
		DiseaseLibFragment diseaseLibFragment = (DiseaseLibFragment) this
				.getChildFragmentManager().findFragmentById(R.id.diseaseLibFragment);// 疾病库

		// Plain panels are hidden through their views; disease library and community also get
		// unshowNow so they can react to being left.
		homeIndexFragment.getView().setVisibility(View.GONE);
		homeOrderManageFragment.getView().setVisibility(View.GONE);
		homeMessageCenterFragment.getView().setVisibility(View.GONE);
		communityFragment.getView().setVisibility(View.GONE);
		diseaseLibFragment.unshowNow();
		communityFragment.unshowNow();
		// All five tab icons and labels are reset to unselected before the chosen one is
		// highlighted, so only one tab ever looks active.
		ImageView tabItem1IV = (ImageView) getActivity().findViewById(
				R.id.tabItem1IV);
		tabItem1IV.setImageDrawable(getResources().getDrawable(
				R.drawable.home_tab1_0));
		TextView tabItem1TV = (TextView) getActivity().findViewById(
				R.id.tabItem1TV);
		tabItem1TV.setTextColor(getResources().getColor(
				R.drawable.LOGIN_UNSELECTCOLOR));

		ImageView tabItem2IV = (ImageView) getActivity().findViewById(
				R.id.tabItem2IV);
		tabItem2IV.setImageDrawable(getResources().getDrawable(
				R.drawable.home_tab2_0));
		TextView tabItem2TV = (TextView) getActivity().findViewById(
				R.id.tabItem2TV);
		tabItem2TV.setTextColor(getResources().getColor(
				R.drawable.LOGIN_UNSELECTCOLOR));
		ImageView tabItem3IV = (ImageView) getActivity().findViewById(
				R.id.tabItem3IV);
		tabItem3IV.setImageDrawable(getResources().getDrawable(
				R.drawable.home_tab3_0));
		TextView tabItem3TV = (TextView) getActivity().findViewById(
				R.id.tabItem3TV);
		tabItem3TV.setTextColor(getResources().getColor(
				R.drawable.LOGIN_UNSELECTCOLOR));
		ImageView tabItem4IV = (ImageView) getActivity().findViewById(
				R.id.tabItem4IV);
		tabItem4IV.setImageDrawable(getResources().getDrawable(
				R.drawable.home_tab4_0));
		TextView tabItem4TV = (TextView) getActivity().findViewById(
				R.id.tabItem4TV);
		tabItem4TV.setTextColor(getResources().getColor(
				R.drawable.LOGIN_UNSELECTCOLOR));
		ImageView tabItem5IV = (ImageView) getActivity().findViewById(
				R.id.tabItem5IV);
		tabItem5IV.setImageDrawable(getResources().getDrawable(
				R.drawable.home_tab5_0));
		TextView tabItem5TV = (TextView) getActivity().findViewById(
				R.id.tabItem5TV);

		tabItem5TV.setTextColor(getResources().getColor(
				R.drawable.LOGIN_UNSELECTCOLOR));

		TextView homeTitle = (TextView) getActivity().findViewById(
				R.id.homeTitle);

		// Each tab branch sets the title and the highlight for its tab; tabs 1, 4 and 5 show the
		// message button, and tab 3 shows the cart button.
		if (myNo == 1) { // 工作平台
			homeIndexFragment.getView().setVisibility(View.VISIBLE);
			tabItem1IV.setImageDrawable(getResources().getDrawable(
					R.drawable.home_tab1_1));
			homeTitle.setText("工作平台");
			tabItem1TV.setTextColor(getResources().getColor(
					R.drawable.FROT_COLOR));

			getinfo();

		} else if (myNo == 2) { // 我的服务
			showpopwindow();
		} else if (myNo == 3) { // 商城
			homeMessageCenterFragment.getView().setVisibility(View.VISIBLE);

			((HomeMessageCenterFragment) homeMessageCenterFragment)
					.setUpadataCartCountListener(new HomeMessageCenterFragment.UpdateCartCountListener() {

						@Override
						public void cartcountClick() {
							startcartcountjob();
						}
					});
			startcartcountjob();

			((HomeMessageCenterFragment) homeMessageCenterFragment)
					.startdailyspecialjob();// 启动每天特价

			((HomeMessageCenterFragment) homeMessageCenterFragment)
					.startfactoryjob();// 启动商城任务
			((HomeMessageCenterFragment) homeMessageCenterFragment)
					.startfetchimagejob();// 图片下载任务
			tabItem3IV.setImageDrawable(getResources().getDrawable(
					R.drawable.home_tab3_1));
			homeTitle.setText("商城");
			tabItem3TV.setTextColor(getResources().getColor(
					R.drawable.FROT_COLOR));

			getcart();
		} else if (myNo == 4) { // 社区
			communityFragment.showNow(getActivity().getString(
					R.string.HOME_LOC));
			tabItem4IV.setImageDrawable(getResources().getDrawable(
					R.drawable.home_tab4_1));
			homeTitle.setText("社区");
			tabItem4TV.setTextColor(getResources().getColor(
					R.drawable.FROT_COLOR));

			getinfo();
		} else if (myNo == 5) { // 疾病库
			diseaseLibFragment.showNow();
			tabItem5IV.setImageDrawable(getResources().getDrawable(
					R.drawable.home_tab5_1));
			homeTitle.setText("疾病库");
			tabItem5TV.setTextColor(getResources().getColor(
					R.drawable.FROT_COLOR));
			getinfo();
		}

		// Recorded even for tab 2, so a later TabItemListener tap compares against it.
		this.lastItemNO = myNo;
	}

	/**
	 * Shows the message-center button in the header and hides the cart button.
	 */
	public void getinfo() {
		relay_msgbtn.setVisibility(View.VISIBLE);
		relay_shelfbtn.setVisibility(View.GONE);
	}

	/**
	 * The reverse of getinfo: shows the cart button and hides the message-center button.
	 */
	public void getcart() {
		relay_msgbtn.setVisibility(View.GONE);
		relay_shelfbtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Starts at 1 because onCreateView leaves only the index panel visible.
	 */
	int lastItemNO = 1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Callbacks to the owner of this fragment; only updateHeadClick and updateMenuHead are called
	 * here, the latter with the rounded avatar bitmap.
	 */
	public interface UpdateParentListener2 {

		public void updateNoReadCount(Map noreadMap);

		public void updateHeadClick(Map userMap);

		public void updateMenuHead(Bitmap headBitmap);

	}

	public void setUpadataParentListener(
			UpdateParentListener2 updateparentListener2) {
		this.updateparentListener2 = updateparentListener2;
	}

	public void startcartcountjob() {
		// Replaces the field with a new job; cartcountHandler closes whatever job the field holds
		// when a result arrives.
		getcartlistjob = new GetCartListJob(getActivity(), cartcountHandler);
		getcartlistjob.startJob();
	}

	private void resetcartcountJob() {
		// Closes and drops the current cart job; does nothing if none is running.
		if (getcartlistjob != null) {
			getcartlistjob.closeJob();
			getcartlistjob = null;
		}
	}

	/**
	 * The cart job's result codes: 1 carries JSON in DATA whose DATALIST size becomes the cart
	 * badge; 0 shows the ERRORMSG toast; 504, 500 and 502 show fixed network messages; any other
	 * code is ignored.
	 */
	private Handler cartcountHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs first on every result, so the job is closed whether it succeeded or failed.
			resetcartcountJob();
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				Map dataMap = StringUtil.jsonToMapService(dataBundle
						.getString("DATA"));
				List searchLIST = (List) dataMap.get("DATALIST");
				int count = searchLIST.size();
				// As with the unread badge, the cart badge is only ever made visible here, while
				// its text is set even when the count is 0.
				if (count > 0) {
					msg_tip_shelf.setVisibility(View.VISIBLE);
				}
				msg_tip_shelf.setText(count + "");
			} else if (msg.what == 0) {
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"),
						Toast.LENGTH_LONG, 2000);
			} else if (msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG,
						2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2000);
			}
		}
	};
	/**
	 * Outcome of the avatar download started in updateHeadClick. It uses the same result codes as
	 * the cart handler, but never closes the job.
	 */
	private Handler mediaDownloadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle dataBundle = msg.getData();

			if (msg.what == 1) {
				// On success it repeats the cached-file branch: copy to the token path, decode at
				// the view's size, round, then show it and update the menu avatar.
				FileUtil.copyFile(headcontent, headtoken, true);
				int width = img_head.getLayoutParams().width;
				int height = img_head.getLayoutParams().height;
				Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(
						headcontent, width, height);
				// The view is made visible before the image is set.
				img_head.setVisibility(View.VISIBLE);

				img_head.setImageBitmap(ImageTool.toRoundBitmap(bitimg));
				updateparentListener2.updateMenuHead(ImageTool
						.toRoundBitmap(bitimg));// 更新主菜单头像

			} else if (msg.what == 0) {
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"),
						Toast.LENGTH_LONG, 2000);
			} else if (msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG,
						2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2000);
			}
		}
	};
}
