/*
 * Shows one product's details screen and lets the user add it to the cart or buy it at once. On
 * each resume, the activity intent's QTSDISTRIBUTORID picks either the plain or the distributor
 * details job. Both jobs report to goodhandler, which fills the text views, loads the description
 * page into the WebView, shows a cached or downloaded shelf image and keeps the parsed row as
 * goodsmessage. A cart-list job refreshes the badge count after view creation, on each resume and
 * after a successful add. The add-to-cart and buy-now buttons open the same bottom popup; its
 * confirm action either starts an add-cart job with the chosen quantity or sends a one-item list
 * to the online payment activity.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.FirmsHomePageActivity;
import com.draritra.android.zbm.yzhh.activity.OnlinePayActivity;
import com.draritra.android.zbm.yzhh.activity.ShelfCartActivity;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHMsgTipButton;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.job.AddCartJob;
import com.draritra.android.zbm.yzhh.job.GetCartListJob;
import com.draritra.android.zbm.yzhh.job.GetDTBGoodsDetailsJob;
import com.draritra.android.zbm.yzhh.job.GetGoodsDetailsJob;
import com.draritra.android.zbm.yzhh.job.GetProductImageJob;
import com.draritra.android.zbm.yzhh.refresh.OrderDetailsMessage;
import com.draritra.android.zbm.yzhh.util.ScreenUtils;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShelfDetailsFragment extends QHFragment {
	private RelativeLayout img_btn;
	private TextView homeTitle, tv_shelf_title, tv_add_cart, tv_buy_now, tv_shelf_rename, tv_shelf_spec, tv_shelf_price, tv_shelf_sales, tv_pname, tv_shelf_element, tv_shelf_use, tv_factory,
			tv_wenhao, tv_shelf_packagespec, tv_shelf_oprice, tv_shelf_unit, tv_oprice;
	private ImageView ShelfImg, img_shelf, img_factory;
	private QHMsgTipButton msg_tip_shelf;
	private GetGoodsDetailsJob getgoodsdetailsjob;
	private GetProductImageJob getproductimagejob;
	private GetDTBGoodsDetailsJob getdtbgoodsdetailsjob;
	private AddCartJob addcartjob;
	private GetCartListJob getcartlistjob;
	/**
	 * Product id. It is first read from the intent in onCreateView, then replaced by the id in
	 * each successful details response, which is what the WebView URL and the add-cart job use.
	 */
	private String QTSPRODUCTID;
	/**
	 * Distributor id from the intent, read again on each resume; an empty or "null" value selects
	 * the plain details job.
	 */
	private String QTSDISTRIBUTORID;
	/**
	 * The popup most recently opened by showpopwindow; the add-cart success handler dismisses it.
	 */
	private PopupWindow window;
	private String havecount, QTNPRODUCTCOUNT, unit;
	private LinearLayout layout_buybutton;
	/**
	 * Built from the last successful details row; buy-now sets its count, total and points before
	 * sending it.
	 */
	private OrderDetailsMessage goodsmessage;
	/**
	 * List handed to the payment activity; it is cleared before each buy-now, so it never holds
	 * more than one entry.
	 */
	private List<OrderDetailsMessage> goodsmessagebuy;
	private WebView webView;
	/**
	 * Factory id from the last details response, passed to the firm home page when the factory
	 * image is tapped; it is null until details arrive.
	 */
	private String QTSFACTORYID;

	/**
	 * 商品详情获取数据
	 */
	private Handler goodhandler = new Handler() {
		@SuppressWarnings({ "unchecked" })
		@Override
		public void handleMessage(Message msg) {
			// Closes whichever details job is set before reading the result. A what of 1 is a
			// success payload, and 0, 504, 500 and 502 each show a toast; other codes do nothing.
			resetgoodsdetailsjob();
			Bundle dataBundle = msg.getData();
			Map<String, Map<String, Object>> map;
			if (msg.what == 1) {
				// The DATA string is JSON, and its top-level DATA entry is the product row used
				// below.
				map = (Map<String, Map<String, Object>>) StringUtil.jsonToMapService(dataBundle.getString("DATA"));
				Map<String, Object> DATA = map.get("DATA");
				// Replaces the intent's id with the server's, so later calls use the id from the
				// response.
				QTSPRODUCTID = StringUtil.notNullNoTrim(DATA.get("QTSPRODUCTID"));
				QTSFACTORYID = StringUtil.notNullNoTrim(DATA.get("QTSFACTORYID"));
				String url = "";
				try {
					// Any exception here, such as a detached fragment, is caught and leaves url
					// empty, so the WebView gets only the query part, for example
					// ?template=product&id=P1.
					url = getActivity().getString(R.string.PRODUCT_DES_LOC);
				} catch (Exception e) {
					e.printStackTrace();
				}
				webView.getSettings().setTextZoom(125);
				webView.loadUrl(url + "?template=product&id=" + QTSPRODUCTID);
				tv_factory.setText(StringUtil.notNullNoTrim(DATA.get("QTSFACTORYNAME")));
				tv_wenhao.setText(StringUtil.notNullNoTrim(DATA.get("QTSPRODUCTNO")));
				tv_shelf_title.setText(StringUtil.notNullNoTrim(DATA.get("QTSPRODUCTNAME")));
				tv_shelf_rename.setText(StringUtil.notNullNoTrim(DATA.get("QTSPRODUCTCNAME")));
				tv_shelf_spec.setText(StringUtil.notNullNoTrim(DATA.get("QTSPRODUCTSPEC")));
				tv_shelf_packagespec.setText(StringUtil.notNullNoTrim(DATA.get("QTSPRODUCTPACK")));
				String productunit = StringUtil.notNullNoTrim(DATA.get("QTSPRODUCTUNIT"));
				// Unit codes 1, 2 and 3 map to their labels; any other value is shown as received,
				// so code 4 is shown as "/4".
				if ("1".equals(productunit)) {
					productunit = "瓶";
				} else if ("2".equals(productunit)) {
					productunit = "盒";
				} else if ("3".equals(productunit)) {
					productunit = "袋";
				}
				tv_shelf_unit.setText("/" + productunit);
				// Only the exact text "0" takes the no-discount branch; any other value, including
				// empty, shows the discount price and strikes through the original.
				if ("0".equals(StringUtil.notNullNoTrim(DATA.get("QTNISDISCOUNT")))) {
					// 没有折扣价就不显示文字
					tv_shelf_price.setVisibility(View.GONE);
					tv_oprice.setVisibility(View.GONE);
					tv_shelf_oprice.setTextColor(Color.BLACK);
				} else {// 有折扣价就显示有中划线
					String point = "";
					// Points are appended only when QTNUSEPOINT is neither empty nor "0"; with 30
					// points the discount text ends in "+30积分".
					if (!"".equals(StringUtil.notNullNoTrim(DATA.get("QTNUSEPOINT"))) && !"0".equals(StringUtil.notNullNoTrim(DATA.get("QTNUSEPOINT")))) {
						point = "+" + StringUtil.notNullNoTrim(DATA.get("QTNUSEPOINT")) + "积分";
					}
					tv_shelf_price.setText(StringUtil.get2Money(DATA.get("QTNDISCOUNTPRICE")) + point);
					// setFlags replaces the paint's whole flag set with strike-through rather than
					// adding it to the existing flags.
					tv_oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					tv_shelf_oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				}
				tv_shelf_oprice.setText(StringUtil.get2Money(DATA.get("QTNPRICE")));
				// Both empty text and the literal text "null" fall back to 0 sales.
				if (!"".equals(StringUtil.notNullNoTrim(DATA.get("QTNCOUNTSOLD"))) && !"null".equals(StringUtil.notNullNoTrim(DATA.get("QTNCOUNTSOLD")))) {
					tv_shelf_sales.setText(StringUtil.notNullNoTrim(DATA.get("QTNCOUNTSOLD")));
				} else {
					tv_shelf_sales.setText("0");
				}
				tv_pname.setText(StringUtil.notNullNoTrim(DATA.get("QTSPRODUCTNAME")));
				tv_shelf_element.setText(StringUtil.notNullNoTrim(DATA.get("QTSPRODUCTELEMENT")));
				tv_shelf_use.setText(StringUtil.notNullNoTrim(DATA.get("QTSPRODUCTUSE")));
				// havecount stays null until this branch runs. The buy buttons treat unparseable
				// text as 0; the plus button parses it with Integer.parseInt, which throws on null,
				// empty or non-numeric text.
				havecount = StringUtil.notNullNoTrim(DATA.get("QTNCOUNT"));
				// 货架图片
				String url2 = StringUtil.notNullNoTrim(DATA.get("QTSPRODUCTCIMAGE"));
				String imageid = "";// 图片id
				// The cache key is the part of the path after "image/" up to the last dot, with
				// underscores and slashes removed: a/b/image/p_1/x_y.jpg gives p1xy. The index
				// check only ensures that substring's start does not pass its end.
				if (!"".equals(StringUtil.notNullNoTrim(url2)) && url2.length() > 13 && url2.lastIndexOf(".") >= url2.indexOf("image/") + 6) {
					imageid = url2.substring(url2.indexOf("image/") + 6, url2.lastIndexOf(".")).replace("_", "").replace("/", "");
				}
				// A key of "null" or empty skips the cache and just reveals the image view, which
				// onCreateView left invisible.
				if (!imageid.equals("null") && !"".equals(imageid)) {

					/** 判断本地是否存在图片 */
					String headcontent = DAO.getProjectCacheImageDir() + File.separator + imageid;
					File headimagePath = new File(headcontent);
					// 如果存在就取本地图片并显示
					if (headimagePath.exists() && headimagePath.length() != 0) {
						Log.i("devuser", "取本地图片" + headcontent);
						Bitmap bitimg;
						// Decodes at the layout size set in onCreateView: full screen width by two
						// thirds of it.
						bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(headcontent, img_shelf.getLayoutParams().width, img_shelf.getLayoutParams().height);
						img_shelf.setImageBitmap(bitimg);
						img_shelf.setVisibility(View.VISIBLE);
					} else {
						Log.i("devuser", "去下载图片了" + headcontent);
						// 不存在就下载图片
						if (getContext() == null) {
							return;
						}
						// The job receives the same cache key computed above, along with the view
						// to fill.
						getproductimagejob = new GetProductImageJob(getContext(), url2, imageid, img_shelf);
						getproductimagejob.startJob();
					}

				} else {
					// 如果图片id为空，就显示默认图片
					img_shelf.setVisibility(View.VISIBLE);
				}

				// Kept for buy-now, which adds the quantity, total and points to it.
				goodsmessage = new OrderDetailsMessage(DATA);

			} else if (msg.what == 0) {
				// Code 0 carries a server message under ERRORMSG; 504, 500 and 502 show fixed
				// network messages.
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Read again on every resume, so returning from another screen fetches the details again.
		QTSDISTRIBUTORID = getActivity().getIntent().getStringExtra("QTSDISTRIBUTORID");
		if ("".equals(StringUtil.notNullNoTrim(QTSDISTRIBUTORID)) || "null".equals(StringUtil.notNullNoTrim(QTSDISTRIBUTORID))) {
			// 如果经销商id为空，直接获取商品详情
			startgoodsdetailsjob();
		} else {
			// 否则获取经销商商品详情
			startdtbgoodsdetailsjob();
			// The buy-button layout is hidden only on the distributor path, and nothing in this
			// class shows it again.
			layout_buybutton.setVisibility(View.GONE);
		}
		// Refreshes the badge on every resume, so cart changes made on other screens are shown on
		// return.
		startcartcountjob();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_shelf_details, container, false);
		super.fitHeader(rootView);
		img_btn = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		tv_add_cart = (TextView) rootView.findViewById(R.id.tv_add_cart);
		tv_buy_now = (TextView) rootView.findViewById(R.id.tv_buy_now);
		ShelfImg = (ImageView) rootView.findViewById(R.id.ShelfImg);
		img_shelf = (ImageView) rootView.findViewById(R.id.img_shelf);
		// 默认处理
		img_shelf.setVisibility(View.INVISIBLE);
		// The image height is two thirds of the screen width: a 1080-pixel-wide screen gives a
		// 1080 by 720 view. These sizes are also the decode size for cached images.
		int mScreen1_2 = (ScreenUtils.getScreenWidth(getContext()) * 2 / 3);
		LayoutParams params = img_shelf.getLayoutParams();
		params.height = mScreen1_2;
		params.width = ScreenUtils.getScreenWidth(getContext());
		img_shelf.setLayoutParams(params);
		img_factory = (ImageView) rootView.findViewById(R.id.img_factory);
		msg_tip_shelf = (QHMsgTipButton) rootView.findViewById(R.id.msg_tip_shelf);
		tv_shelf_title = (TextView) rootView.findViewById(R.id.tv_shelf_title);
		tv_shelf_rename = (TextView) rootView.findViewById(R.id.tv_shelf_rename);
		tv_shelf_spec = (TextView) rootView.findViewById(R.id.tv_shelf_spec);
		tv_shelf_price = (TextView) rootView.findViewById(R.id.tv_shelf_price);
		tv_oprice = (TextView) rootView.findViewById(R.id.tv_oprice);
		tv_shelf_oprice = (TextView) rootView.findViewById(R.id.tv_shelf_oprice);
		tv_shelf_sales = (TextView) rootView.findViewById(R.id.tv_shelf_sales);
		tv_pname = (TextView) rootView.findViewById(R.id.tv_pname);
		tv_shelf_element = (TextView) rootView.findViewById(R.id.tv_shelf_element);
		tv_shelf_use = (TextView) rootView.findViewById(R.id.tv_shelf_use);
		tv_factory = (TextView) rootView.findViewById(R.id.tv_factory);
		tv_wenhao = (TextView) rootView.findViewById(R.id.tv_wenhao);
		tv_shelf_packagespec = (TextView) rootView.findViewById(R.id.tv_shelf_packagespec);
		tv_shelf_unit = (TextView) rootView.findViewById(R.id.tv_shelf_unit);
		layout_buybutton = (LinearLayout) rootView.findViewById(R.id.layout_buybutton);
		// Starting ids from the launching intent; onResume reads the distributor id again, and the
		// details response replaces the product id.
		QTSPRODUCTID = getActivity().getIntent().getStringExtra("QTSPRODUCTID");
		QTSDISTRIBUTORID = getActivity().getIntent().getStringExtra("QTSDISTRIBUTORID");
		// 商品详情
		webView = (WebView) rootView.findViewById(R.id.webView);
		// Created once per view, so buy-now can clear it and fill it again.
		goodsmessagebuy = new ArrayList<OrderDetailsMessage>();
		startcartcountjob();
		initView();
		return rootView;
	}

	private void initView() {
		homeTitle.setText("商品详情");
		img_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		ShelfImg.setVisibility(View.VISIBLE);
		ShelfImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getContext(), ShelfCartActivity.class);
				startActivity(intent);
			}
		});

		tv_add_cart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stock must be above 0 to open the popup. Until the details have loaded, havecount
				// is unset and counts as 0.
				if (StringUtil.parseInt(havecount, 0) > 0) {
					showpopwindow("addcart");
				} else {
					QHToast.show(getActivity(), "库存不足！", 3, 2000);
				}
			}
		});
		tv_buy_now.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtil.parseInt(havecount, 0) > 0) {
					showpopwindow("buynow");
				} else {
					QHToast.show(getActivity(), "库存不足！", 3, 2000);
				}
			}
		});
		
		img_factory.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// QTSFACTORYID is still null if this is tapped before details arrive.
				intent.putExtra("QTSFACTORYID", QTSFACTORYID);
				intent.setClass(getContext(), FirmsHomePageActivity.class);
				startActivity(intent);

			}
		});
	}

	/**
	 * 商品详情获取数据
	 */
	private void startgoodsdetailsjob() {
		// Both details jobs report to the same goodhandler, and resetgoodsdetailsjob closes
		// whichever one is set.
		getgoodsdetailsjob = new GetGoodsDetailsJob(getActivity(), QTSPRODUCTID, goodhandler);
		getgoodsdetailsjob.startJob();
	}

	/**
	 * 经销商品详情
	 */
	private void startdtbgoodsdetailsjob() {
		getdtbgoodsdetailsjob = new GetDTBGoodsDetailsJob(getActivity(), QTSPRODUCTID, QTSDISTRIBUTORID, goodhandler);
		getdtbgoodsdetailsjob.startJob();
	}

	/**
	 * 释放商品详情任务
	 */
	private void resetgoodsdetailsjob() {
		// Closing and nulling each field lets a later start begin cleanly; if neither field is
		// set, nothing happens.
		if (getgoodsdetailsjob != null) {
			getgoodsdetailsjob.closeJob();
			getgoodsdetailsjob = null;
		}
		if (getdtbgoodsdetailsjob != null) {
			getdtbgoodsdetailsjob.closeJob();
			getdtbgoodsdetailsjob = null;
		}
	}

	/**
	 * 加入购物车弹窗和立即购买窗口
	 */
	private void showpopwindow(final String type) {
		// 获取父布局，显示窗口的时候会用
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new copy of the fragment layout is inflated only to serve as the anchor for
		// showAtLocation.
		@SuppressLint("InflateParams")
		View parent = inflater.inflate(R.layout.fragment_shelf_details, null);
		View view = inflater.inflate(R.layout.popwindow_addcart, null);
		ImageView img_close = (ImageView) view.findViewById(R.id.img_close);
		TextView tv_unit = (TextView) view.findViewById(R.id.tv_danwei);
		ImageView img_sh = (ImageView) view.findViewById(R.id.img_sh);
		RelativeLayout relay_reduce = (RelativeLayout) view.findViewById(R.id.relay_reduce);
		RelativeLayout relay_plus = (RelativeLayout) view.findViewById(R.id.relay_plus);
		LinearLayout layout_confirm = (LinearLayout) view.findViewById(R.id.layout_confirm);
		final TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
		TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
		TextView tv_havecount = (TextView) view.findViewById(R.id.tv_havecount);
		// The popup unit drops the leading slash, so "/盒" becomes "盒".
		tv_unit.setText(tv_shelf_unit.getText().toString().replace("/", ""));
		// The drawing cache is on only long enough to copy the current shelf image into the popup
		// thumbnail.
		img_shelf.setDrawingCacheEnabled(true);
		img_sh.setImageBitmap(Bitmap.createBitmap(img_shelf.getDrawingCache()));
		img_shelf.setDrawingCacheEnabled(false);
		tv_havecount.setText(havecount);
		// When the discount price is visible it overrides the original price, so the popup shows
		// the price actually charged followed by the unit text.
		if (tv_shelf_oprice.getVisibility() == View.VISIBLE) {
			tv_price.setText(tv_shelf_oprice.getText() + tv_shelf_unit.getText().toString());
		}
		if (tv_shelf_price.getVisibility() == View.VISIBLE) {
			tv_price.setText(tv_shelf_price.getText() + tv_shelf_unit.getText().toString());
		}
		// The window is focusable and has a background set; its width is then forced to the full
		// display width and it is shown at the bottom centre.
		window = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0000000000);
		window.setBackgroundDrawable(dw);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		int screenwidth = getActivity().getResources().getDisplayMetrics().widthPixels;
		window.setWidth(screenwidth);
		window.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		img_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});

		relay_reduce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count never drops below 1; parsing relies on the count text staying numeric,
				// and only these buttons change it.
				int oldcount = Integer.parseInt(tv_count.getText() + "");
				if (oldcount > 1) {
					oldcount--;
					tv_count.setText(oldcount + "");
				}
			}
		});
		relay_plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count is raised first and then compared with stock: with stock 3 the count
				// stops at 3, and a fourth tap shows the low-stock toast.
				int oldcount = Integer.parseInt(tv_count.getText() + "");
				oldcount++;
				if (oldcount > Integer.parseInt(havecount)) {
					QHToast.show(getActivity(), "库存不足！", 3, 2000);
				} else {
					tv_count.setText(oldcount + "");
				}
			}
		});

		layout_confirm.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				// 购买数量
				if (type.equals("addcart")) {
					QTNPRODUCTCOUNT = "" + tv_count.getText();
					startaddcartjob();
				} else if (type.equals("buynow")) {
					// Buy-now sends a one-item list. The total is price times count, so 12.50
					// times 3 gives 37.50. Points are count times QTNUSEPOINT, which counts as 0
					// if it cannot be parsed, so 3 times 30 gives 90.
					goodsmessagebuy.clear();
					goodsmessage.setQTNPRODUCTCOUNT(Integer.parseInt(tv_count.getText() + ""));
					goodsmessage.setMap();
					// 本产品订单总金额
					goodsmessage.setQTNPRODUCTTOTAL(goodsmessage.getQTNPRICE().multiply(new BigDecimal(goodsmessage.getQTNPRODUCTCOUNT())).toString());
					// 购买商品获取积分
					goodsmessage.setQTNTOTALPOINT((goodsmessage.getQTNPRODUCTCOUNT() * StringUtil.parseInt(goodsmessage.getQTNUSEPOINT(), 0)) + "");
					goodsmessagebuy.add(goodsmessage);
					Intent intent = new Intent();
					intent.putExtra("goodsmessagebuy", (Serializable) goodsmessagebuy);
					intent.putExtra("buytype", "shop");
					intent.setClass(getContext(), OnlinePayActivity.class);
					startActivity(intent);
				}
			}
		});
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * 加入购物车任务
	 */
	private void startaddcartjob() {
		// Uses the product id from the latest details response and the quantity text stored by the
		// confirm handler.
		addcartjob = new AddCartJob(getActivity(), QTSPRODUCTID, QTNPRODUCTCOUNT, addcarthandler);
		addcartjob.startJob();
	}

	private Handler addcarthandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On success, the open popup is dismissed and a new cart-list job refreshes the badge;
			// on any other code the popup stays open.
			resetaddcartjob();
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				window.dismiss();
				startcartcountjob();
				QHToast.show(getActivity(), "添加购物车成功！", 2, 2000);
			} else if (msg.what == 0) {
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};

	/**
	 * 释放加入购物车任务
	 */
	private void resetaddcartjob() {
		// Closes the finished job and clears the field, so the next add starts a new job.
		if (addcartjob != null) {
			addcartjob.closeJob();
			addcartjob = null;
		}
	}

	/**
	 * 购物车数量任务
	 */
	public void startcartcountjob() {
		// Each call replaces getcartlistjob with a new job; cartcountHandler closes whichever job
		// the field holds when a result arrives.
		getcartlistjob = new GetCartListJob(getActivity(), cartcountHandler);
		getcartlistjob.startJob();
	}

	private Handler cartcountHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			resetcartcountJob();
			Bundle dataBundle = msg.getData();
			Map<String, List<Map<String, Object>>> splitMap;
			if (msg.what == 1) {
				// 解析购物车列表
				splitMap = (Map<String, List<Map<String, Object>>>) StringUtil.jsonToMapService(dataBundle.getString("DATA"));
				// The badge text is the number of rows in DATALIST. The badge is made visible only
				// when that number is above 0, and this handler never hides it.
				List<Map<String, Object>> searchLIST = splitMap.get("DATALIST");
				int count = searchLIST.size();
				if (count > 0) {
					msg_tip_shelf.setVisibility(View.VISIBLE);
				}
				msg_tip_shelf.setText(count + "");
			} else if (msg.what == 0) {
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接！", 1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};

	/**
	 * 释放购物车任务
	 */
	private void resetcartcountJob() {
		// When nothing is set, this does nothing; otherwise it closes the job and clears the
		// field.
		if (getcartlistjob != null) {
			getcartlistjob.closeJob();
			getcartlistjob = null;
		}
	}
}
