/*
 * Runs a shop home screen: the refresh listener starts three background jobs (daily specials,
 * factory ranking, banner image list), and each job reports back through its own Handler, which
 * rebuilds an adapter-backed list or the image flipper. Category images and the search box open
 * other activities, carrying their values as intent extras. Tapping add-to-cart or buy-now on a
 * special opens a bottom popup with a quantity stepper; confirming either starts an add-cart job
 * or passes a one-item order list to the payment screen. Banner bitmaps load strictly one at a
 * time, in order: initImage and initFlipper call each other until flipperbitmap holds one bitmap
 * per URL, and only then are the flipper and its markers rebuilt.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.ChooseShelfActivity;
import com.draritra.android.zbm.yzhh.activity.FactoryWebActivity;
import com.draritra.android.zbm.yzhh.activity.FirmsHomePageActivity;
import com.draritra.android.zbm.yzhh.activity.OnlinePayActivity;
import com.draritra.android.zbm.yzhh.activity.ShelfDetailsActivity;
import com.draritra.android.zbm.yzhh.activity.VeterinaryDrugActivity;
import com.draritra.android.zbm.yzhh.adapter.DailySpecialAdapter;
import com.draritra.android.zbm.yzhh.adapter.FactoryRankAdapter;
import com.draritra.android.zbm.yzhh.base.ImageBrowsingViewFlipper;
import com.draritra.android.zbm.yzhh.base.ImageBrowsingViewFlipper.FlipperOnclicklistener;
import com.draritra.android.zbm.yzhh.base.ImageBrowsingViewFlipper.FlipperOntouchlistener;
import com.draritra.android.zbm.yzhh.base.ImageBrowsingViewFlipper.IImageBrowsingMark;
import com.draritra.android.zbm.yzhh.base.MarkView;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.job.AddCartJob;
import com.draritra.android.zbm.yzhh.job.FetchImageListJob;
import com.draritra.android.zbm.yzhh.job.GetDailySpecialJob;
import com.draritra.android.zbm.yzhh.job.GetFactoryRankJob;
import com.draritra.android.zbm.yzhh.job.GetProductImageJob;
import com.draritra.android.zbm.yzhh.refresh.FactoryMessage;
import com.draritra.android.zbm.yzhh.refresh.GoodsMessage;
import com.draritra.android.zbm.yzhh.refresh.OrderDetailsMessage;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each job field is set by its start method and set back to null by its reset method, which the
 * matching Handler calls first, whatever result code arrives.
 */
public class HomeMessageCenterFragment extends QHFragment {

	private RecyclerView recycler, recycler_factory;
	private ImageView img_veterinary_drug, img_instrument, img_divice;
	private ImageBrowsingViewFlipper flipper;
	private ImageView imgbtn_additem_search;
	private EditText et_additem_search;
	private SwipeRefreshLayout refresh_shelf_commodity;
	private ScrollView scrollview;
	private DailySpecialAdapter dailyspecialadapter;// 今日优惠Adapter
	private FactoryRankAdapter factoryrankadapter;// 厂商排行Adapter
	private GetDailySpecialJob dailyspecialjob;
	private GetFactoryRankJob factoryrankjob;
	private AddCartJob addcartjob;
	private FetchImageListJob fetchimagelistjob;
	private MarkView markView;
	private PopupWindow window;// popupwindow
	/**
	 * Built from the raw searchLIST map at the tapped position; the buy-now confirm changes its
	 * count, totals and map before sending it.
	 */
	private OrderDetailsMessage goodsmessage;// 选中商品的信息
	private List<OrderDetailsMessage> goodsmessagebuy;// 立即购买OrderDetailsMessage
	private List<GoodsMessage> goodsmessagelist;// 今日优惠list
	private List<FactoryMessage> factorymessage;// 厂商排行list
	private List<Bitmap> flipperbitmap;// 屏展示图片集合
	/**
	 * Holds the popup's count text at add-cart confirm; AddCartJob receives it together with
	 * QTSPRODUCTID, which is set each time the popup opens.
	 */
	private String QTSPRODUCTCOUNT;//购买数量
	private String QTSPRODUCTID;//商品ID
	/**
	 * Parallel arrays filled by setfetchimage with the same index order as flipperbitmap, so a
	 * flipper click position selects the matching URL and title.
	 */
	private String[] contenturl, bitmapurl,title;
	private UpdateCartCountListener updatecartcountListener;
	/**
	 * Raw DATALIST from the latest successful daily-special result; adapter positions index it
	 * directly, which works because goodsmessagelist is built from it entry by entry in the same
	 * order.
	 */
	private List searchLIST;//data
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the host's cart count is refreshed after returning from other
		// screens; the listener is only present once setUpadataCartCountListener has been called.
		if (updatecartcountListener != null) {
			updatecartcountListener.cartcountClick();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.home_msgcenter, container, false);
		recycler = (RecyclerView) rootView.findViewById(R.id.recycler);
		recycler_factory = (RecyclerView) rootView.findViewById(R.id.recycler_factory);
		img_veterinary_drug = (ImageView) rootView.findViewById(R.id.img_veterinary_drug);
		img_instrument = (ImageView) rootView.findViewById(R.id.img_instrument);
		img_divice = (ImageView) rootView.findViewById(R.id.img_divice);
		imgbtn_additem_search = (ImageView) rootView.findViewById(R.id.imgbtn_additem_search);
		et_additem_search = (EditText) rootView.findViewById(R.id.et_additem_search);
		refresh_shelf_commodity = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_shelf_commodity);
		flipper = (ImageBrowsingViewFlipper) rootView.findViewById(R.id.flipper);
		markView = (MarkView) rootView.findViewById(R.id.markview);
		scrollview = (ScrollView) rootView.findViewById(R.id.scrollview);
		// The lists are created before initAdapter because the adapters are built on these exact
		// objects; the Handlers clear and refill them in place, so the adapters keep seeing the
		// current data.
		goodsmessagebuy = new ArrayList<OrderDetailsMessage>();
		goodsmessagelist = new ArrayList<GoodsMessage>();
		factorymessage = new ArrayList<FactoryMessage>();
		flipperbitmap = new ArrayList<Bitmap>();
		// initAdapter must run before initrecycler, since initrecycler attaches the adapters it
		// creates.
		initRefesh();// 初始化刷新
		initView();// 初始化控件
		initAdapter();// 初始化Adapter
		initrecycler();// 初始化recycler
		return rootView;
	}

	/**
	 * 初始化刷新
	 */
	private void initRefesh() {
		// Each start method turns the shared spinner on and each Handler turns it off, so the
		// spinner stops at the first of the three results to arrive. initrecycler also reattaches
		// both adapters with new layout managers.
		refresh_shelf_commodity.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				startdailyspecialjob();// 今日优惠
				startfactoryjob();// 厂商排行
				startfetchimagejob();//头条Image
				initrecycler();//初始化recycler
			}
		});
		refresh_shelf_commodity.setColorSchemeColors(getResources().getColor(R.drawable.FROT_COLOR));// 设置刷新进度圈的颜色
		// The spinner's end offset is 24dp converted to pixels; on a screen with density 2.0 that
		// is 48px.
		refresh_shelf_commodity.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// The three category images share one click listener and differ only by their tag map,
		// which must hold the keys "reclassifyid" and "titlename".
		Map temMap = new HashMap();
		Map temMap1 = new HashMap();
		Map temMap2 = new HashMap();

		temMap.put("reclassifyid", getString(R.string.str_veterinary));
		temMap.put("titlename", "兽药");
		img_veterinary_drug.setTag(temMap);
		img_veterinary_drug.setOnClickListener(onclicklistener);

		temMap1.put("reclassifyid", getString(R.string.str_instrument));
		temMap1.put("titlename", "仪器");
		img_instrument.setTag(temMap1);
		img_instrument.setOnClickListener(onclicklistener);

		temMap2.put("reclassifyid", getString(R.string.str_divice));
		temMap2.put("titlename", "设备");
		img_divice.setTag(temMap2);
		img_divice.setOnClickListener(onclicklistener);

		imgbtn_additem_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getContext(), ChooseShelfActivity.class);
				intent.putExtra("QTSPRODUCTCNAME", et_additem_search.getText().toString());
				startActivity(intent);
			}
		});
		
		// Enter starts the same search as the button, passing the box text as QTSPRODUCTCNAME;
		// returning false leaves the key to the EditText's normal handling.
		et_additem_search.setOnKeyListener(new OnKeyListener(){
			@Override
			public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
				
				if(arg1==KeyEvent.KEYCODE_ENTER){
					Intent intent = new Intent();
					intent.setClass(getContext(), ChooseShelfActivity.class);
					intent.putExtra("QTSPRODUCTCNAME", et_additem_search.getText().toString());
					startActivity(intent);
				}
				return false;
			}});
		
	}

	/**
	 * 初始化Adapter
	 */
	private void initAdapter() {
		dailyspecialadapter = new DailySpecialAdapter(getContext(), goodsmessagelist);
		// 今日优惠 加入购物车 和 立即购买监听
		dailyspecialadapter.setBuyCartListener(new DailySpecialAdapter.BuyCartListener() {

			@Override
			public void buycartClick(String type, String price, int positon, String unit, Bitmap bitmap) {
				// The adapter position indexes searchLIST rather than goodsmessagelist; the two
				// line up only while both come from the same daily-special result.
				goodsmessage = new OrderDetailsMessage((Map) searchLIST.get(positon));
				QTSPRODUCTID=goodsmessage.getQTSPRODUCTID();
				showpopwindow(type, price, unit, bitmap);
			}
		});
		//今日优惠 详情
		dailyspecialadapter.setDetailsListener(new DailySpecialAdapter.DetailsListener() {
			@Override
			public void detailsClick(String QTSPRODUCTID) {
				Intent intent = new Intent();
				intent.putExtra("QTSPRODUCTID", QTSPRODUCTID);
				intent.setClass(getContext(), ShelfDetailsActivity.class);
				startActivity(intent);
			}
		});

		factoryrankadapter = new FactoryRankAdapter(getActivity(), getContext(), factorymessage);
		// The adapter is a Runnable and gets its own thread here, one per created view.
		new Thread(factoryrankadapter).start();
		// 厂商排行榜 详情
		factoryrankadapter.setFactoryListener(new FactoryRankAdapter.FactoryListener() {
			@Override
			public void factoryClick(String factoryurl,String factoryname) {
			}

			@Override
			public void factoryweb(String factorid) {
				//商家详情
				Intent intent = new Intent();
				intent.putExtra("QTSFACTORYID", factorid);
				intent.setClass(getContext(), FirmsHomePageActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化RecyclerView
	 */
	public void initrecycler() {
		// Called at view creation and on every refresh: specials show in a two-column vertical
		// staggered grid, factories in a three-column grid.
		recycler.setHasFixedSize(true);
		recycler.setAdapter(dailyspecialadapter);
		recycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

		recycler_factory.setHasFixedSize(true);
		recycler_factory.setAdapter(factoryrankadapter);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
		recycler_factory.setLayoutManager(gridLayoutManager);
	}

	/**
	 * As a field initializer this listener exists before onCreateView runs, so initView can attach
	 * it. Both tag values are turned into strings with toString and sent as extras.
	 */
	private OnClickListener onclicklistener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();// *类型—筛选
			@SuppressWarnings("unchecked")
			Map<String, Object> paramsMap = (Map<String, Object>) v.getTag();
			intent.putExtra("reclassifyid", paramsMap.get("reclassifyid").toString());
			intent.putExtra("titlename", paramsMap.get("titlename").toString());
			intent.setClass(getContext(), VeterinaryDrugActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * 设置接口回调，更新购物车数量
	 * 
	 * @param updatecartcountListener
	 */
	public void setUpadataCartCountListener(UpdateCartCountListener updatecartcountListener) {
		this.updatecartcountListener = updatecartcountListener;
	}

	/**
	 * 更新购物车数量接口
	 */
	public interface UpdateCartCountListener {
		void cartcountClick();
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that builds the fragment. On
	 * code 1 the host is told to update the cart count and the popup is closed; codes 0, 504, 500
	 * and 502 each show a toast, and any other code only resets the job.
	 */
	private Handler addcarthandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			resetaddcartjob();
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				updatecartcountListener.cartcountClick();
				window.dismiss();
				QHToast.show(getActivity(), "添加购物车成功！", 2, 2000);
			} else if (msg.what == 0) {
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接cart！", 1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};

	private Handler dailyspecialHandler = new Handler() {

		public void handleMessage(Message msg) {
			refresh_shelf_commodity.setRefreshing(false);
			resetdailyspecialJob();
			// Cleared for every result code, and the adapter is notified of the clear right away.
			goodsmessagelist.clear();
			dailyspecialadapter.notifyDataSetChanged();
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				// Each entry becomes one GoodsMessage; missing text fields become the result of
				// notNullNoTrim and missing numbers become 0.
				Map DATA = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
				searchLIST = (List) DATA.get("DATALIST");
				for (int i = 0; i < searchLIST.size(); i++) {
					Map searchMap = (Map) searchLIST.get(i);
					String id=StringUtil.notNullNoTrim(searchMap.get("QTSPRODUCTID"));
					String title = StringUtil.notNullNoTrim(searchMap.get("QTSPRODUCTNAME"));
					String cname = StringUtil.notNullNoTrim(searchMap.get("QTSPRODUCTCNAME"));
					String spec = StringUtil.notNullNoTrim(searchMap.get("QTSPRODUCTSPEC"));
					int sales = StringUtil.parseInt(searchMap.get("QTNCOUNTSOLD"), 0);
					// The price goes through float and then its string form, so "12.5" becomes
					// 12.5f, then "12.5", then BigDecimal 12.5; a missing value gives "0.0".
					BigDecimal price = new BigDecimal("" +StringUtil.parseFloat(searchMap.get("QTNDISCOUNTPRICE"), 0));
					BigDecimal oprice = new BigDecimal("" +StringUtil.parseFloat(searchMap.get("QTNPRICE"), 0));
					int points = StringUtil.parseInt(searchMap.get("QTNUSEPOINT"), 0);

					GoodsMessage goodsmessage = new GoodsMessage();
					goodsmessage.setQTSPRODUCTID(id);
					goodsmessage.setTitle(title);
					goodsmessage.setQTSPRODUCTCNAME(cname);
					goodsmessage.setQTSPRODUCTSPEC(spec);
					goodsmessage.setPrice(price);
					goodsmessage.setOprice(oprice);
					goodsmessage.setSales(sales);
					goodsmessage.setQTSPRODUCTIMAGE(StringUtil.notNullNoTrim(searchMap.get("QTSPRODUCTIMAGE")));
					goodsmessage.setPoints("" + points);

					goodsmessagelist.add(goodsmessage);
				}
				dailyspecialadapter.notifyDataSetChanged();

			} else if (msg.what == 0) {
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接dayli！", 1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};

	/**
	 * Same pattern as the specials Handler. Its local searchLIST shadows the field, so factory
	 * results never change the positions used by the buy callback.
	 */
	private Handler factoryhandler = new Handler() {
		public void handleMessage(Message msg) {
			refresh_shelf_commodity.setRefreshing(false);
			resetfactoryjob();
			factorymessage.clear();
			factoryrankadapter.notifyDataSetChanged();
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				Map DATA = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
				// Each entry supplies id, name, logo, website and sign for one FactoryMessage,
				// added in server order.
				List searchLIST = (List) DATA.get("DATALIST");
				for (int i = 0; i < searchLIST.size(); i++) {
					Map searchMap = (Map) searchLIST.get(i);
					String QTSFACTORYID = StringUtil.notNullNoTrim(searchMap.get("QTSFACTORYID"));
					String QTSFACTORYNAME = StringUtil.notNullNoTrim(searchMap.get("QTSFACTORYNAME"));
					String QTSFACTORYLOGO = StringUtil.notNullNoTrim(searchMap.get("QTSFACTORYLOGO"));
					String QTSFACTORYWEBSITE = StringUtil.notNullNoTrim(searchMap.get("QTSFACTORYWEBSITE"));
					String QTSFACTORYSIGN = StringUtil.notNullNoTrim(searchMap.get("QTSFACTORYSIGN"));
					factorymessage.add(new FactoryMessage(QTSFACTORYID, QTSFACTORYNAME, QTSFACTORYLOGO, QTSFACTORYWEBSITE, QTSFACTORYSIGN));
				}

				factoryrankadapter.notifyDataSetChanged();
			} else if (msg.what == 0) {
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接factory！", 1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};

	/**
	 * fetchhandler
	 */
	private Handler fetchimagehandler = new Handler() {
		// It does not clear the banner state itself; setfetchimage clears flipperbitmap before the
		// load chain starts.
		public void handleMessage(Message msg) {
			refresh_shelf_commodity.setRefreshing(false);
			resetfetchimagejob();
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				List DATALIST = null;
				Map DATA = StringUtil.jsonToMapService(dataBundle.getString("DATA"));
				DATALIST = (List) DATA.get("DATALIST");
				setfetchimage(DATALIST);

			} else if (msg.what == 0) {
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == 504) {
				QHToast.show(getActivity(), "没有网络连接factory！", 1, 2000);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == 502) {
				QHToast.show(getActivity(), "请稍后重试！", 1, 2000);
			}
		}
	};

	/**
	 * 下载图片 Handler
	 */
	private Handler mediaDownloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				// The downloaded file is named by mediaId in the project image cache, the same
				// path that initImage checks before it starts a download.
				String content = DAO.getProjectCacheImageDir() + File.separator + dataBundle.getString("mediaId");
				// The file is decoded with sampling sized to the flipper's layout width and
				// height, and the chain then continues through initFlipper. On code 0 only a toast
				// appears, so the remaining images are not loaded and the flipper is not rebuilt
				// in that round.
				Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(content, flipper.getLayoutParams().width, flipper.getLayoutParams().height);// 压缩图片

				initFlipper(bitimg);

			} else if (msg.what == 0) {
				QHToast.show(getActivity(), dataBundle.getString("ERRORMSG"), 1, 2000);
			}
		}
	};

	/**
	 * popwindow加入购物车 和 立即购买
	 */
	private void showpopwindow(String type, String price, String unit, Bitmap bitmap) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh inflate of the home layout serves only as the anchor view for showAtLocation.
		View parent = inflater.inflate(R.layout.home_msgcenter, null);
		View view = inflater.inflate(R.layout.popwindow_addcart, null);
		ImageView img_close = (ImageView) view.findViewById(R.id.img_close);
		ImageView img_sh = (ImageView) view.findViewById(R.id.img_sh);
		TextView tv_unit = (TextView) view.findViewById(R.id.tv_danwei);// 单位
		RelativeLayout relay_reduce = (RelativeLayout) view.findViewById(R.id.relay_reduce);// 减（）
		RelativeLayout relay_plus = (RelativeLayout) view.findViewById(R.id.relay_plus);// 加（）
		LinearLayout layout_confirm = (LinearLayout) view.findViewById(R.id.layout_confirm);// 确认
		final TextView tv_count = (TextView) view.findViewById(R.id.tv_count);// 数量
		final TextView tv_price = (TextView) view.findViewById(R.id.tv_price);// 价格

		img_sh.setImageBitmap(bitmap);// 设置图片
		tv_unit.setText(unit);
		tv_price.setText(price);

		// The window is created wrapping its content, then widened to the full screen width; being
		// focusable lets it take input, and the transparent background keeps the popup's own
		// layout visible.
		window = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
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
				// Decrement keeps the count at 1 or more: 3 becomes 2, 1 stays 1. The increment
				// below has no upper bound.
				int oldcount = Integer.parseInt("" + tv_count.getText());
				if (oldcount > 1) {
					oldcount -= 1;
					tv_count.setText(oldcount + "");
				}
			}
		});
		relay_plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int oldcount = Integer.parseInt("" + tv_count.getText());
				oldcount += 1;
				tv_count.setText(oldcount + "");
			}
		});
		layout_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only "addcart" and "buynow" do anything; any other type leaves the confirm
				// button inert.
				if (type.equals("addcart")) {
					// The popup stays open here; addcarthandler closes it only on a successful
					// result.
					QTSPRODUCTCOUNT=""+tv_count.getText();
					startaddcartjob();
				} else if (type.equals("buynow")) {
					// Clearing first makes the list hold just this one item, even if buy-now was
					// confirmed before.
					goodsmessagebuy.clear();
					goodsmessage.setQTNPRODUCTCOUNT(Integer.parseInt("" + tv_count.getText()));
					goodsmessage.setMap();
					// Total points are per-unit points times the count: 5 points with a count of 3
					// gives "15".
					goodsmessage.setQTNTOTALPOINT("" + ((StringUtil.parseInt(goodsmessage.getQTNUSEPOINT(), 0)) * (Integer.parseInt("" + tv_count.getText()))));
					// The line total uses QTNPRICE when it is present and falls back to QTNOPRICE,
					// multiplied by the count: 12.50 × 3 gives "37.50".
					if (!"".equals(StringUtil.notNullNoTrim(goodsmessage.getQTNPRICE()))) {
						goodsmessage.setQTNPRODUCTTOTAL(goodsmessage.getQTNPRICE().multiply(new BigDecimal(goodsmessage.getQTNPRODUCTCOUNT())).toString());
					} else {
						goodsmessage.setQTNPRODUCTTOTAL(goodsmessage.getQTNOPRICE().multiply(new BigDecimal(goodsmessage.getQTNPRODUCTCOUNT())).toString());
					}
					Map temMap = goodsmessage.getOrderdetailsMap();
					// The count is also written into the order-details map as an Integer under
					// QTNPRODUCTCOUNT, so the map carries it to the payment screen.
					temMap.put("QTNPRODUCTCOUNT", Integer.parseInt("" + tv_count.getText()));
					goodsmessage.setOrderdetailsMap(temMap);
					goodsmessagebuy.add(goodsmessage);
					Intent intent = new Intent();
					// The list is sent as a Serializable extra with buytype "shop".
					intent.putExtra("goodsmessagebuy", (Serializable) goodsmessagebuy);
					intent.putExtra("buytype", "shop");
					intent.setClass(getContext(), OnlinePayActivity.class);
					startActivity(intent);
				}
			}
		});

		window.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
			}
		});

	}

	/**
	 * 开启添加购物车
	 */
	public void startaddcartjob() {
		// Each call builds a new job from the QTSPRODUCTID and QTSPRODUCTCOUNT fields set by the
		// popup.
		addcartjob = new AddCartJob(getActivity(), QTSPRODUCTID, QTSPRODUCTCOUNT, addcarthandler);
		addcartjob.startJob();
	}

	/**
	 * 重置添加购物车
	 */
	private void resetaddcartjob() {
		if (addcartjob != null) {
			// Closing and clearing the reference means the next start always creates a fresh job.
			addcartjob.closeJob();
			addcartjob = null;
		}
	}

	/**
	 * 开启今日优惠
	 */
	public void startdailyspecialjob() {
		// This and the other two start methods all switch on the one shared refresh spinner.
		refresh_shelf_commodity.setRefreshing(true);
		dailyspecialjob = new GetDailySpecialJob(getActivity(), dailyspecialHandler);
		dailyspecialjob.startJob();
	}

	private void resetdailyspecialJob() {
		if (dailyspecialjob != null) {
			dailyspecialjob.closeJob();
			dailyspecialjob = null;
		}
	}

	/**
	 * 开启厂商排行榜
	 */
	public void startfactoryjob() {
		refresh_shelf_commodity.setRefreshing(true);
		factoryrankjob = new GetFactoryRankJob(getActivity(), factoryhandler);
		factoryrankjob.startJob();
	}

	private void resetfactoryjob() {
		if (factoryrankjob != null) {
			factoryrankjob.closeJob();
			factoryrankjob = null;
		}
	}

	/**
	 * 开启Flipper
	 */
	public void startfetchimagejob() {
		refresh_shelf_commodity.setRefreshing(true);
		fetchimagelistjob = new FetchImageListJob(getActivity(), fetchimagehandler, "SHOP");
		fetchimagelistjob.startJob();
	}

	/**
	 * 重置Flipper job
	 */
	private void resetfetchimagejob() {
		if (fetchimagelistjob != null) {
			fetchimagelistjob.closeJob();
			fetchimagelistjob = null;
		}
	}

	/**
	 * 处理图片和文件等信息
	 * 
	 * @param DATALIST
	 */
	public void setfetchimage(List DATALIST) {
		// The arrays are sized to the new list, and flipperbitmap is cleared so bitmaps are
		// collected again from index 0. An empty list starts no loading, and the flipper keeps its
		// old images.
		contenturl = new String[DATALIST.size()];
		bitmapurl = new String[DATALIST.size()];
		title=new String[DATALIST.size()];
		for (int i = 0; i < DATALIST.size(); i++) {
			Map tempMap = (Map) DATALIST.get(i);
			contenturl[i] = StringUtil.notNullNoTrim(tempMap.get("QTSURL"));
			bitmapurl[i] = StringUtil.notNullNoTrim(tempMap.get("QTSCONTENTIMAGE"));
			title[i] =StringUtil.notNullNoTrim(tempMap.get("QTSCONTENTTITLE"));
		}
		flipperbitmap.clear();// 清除操作
		if (bitmapurl.length != 0) {
			initImage(0);// 获取图片
		}
	}

	/**
	 * 初始化 屏展示Image
	 */
	public void initImage(int positon) {
		// mediaId is the URL text between "image/" and the last dot, with "_" and "/" removed:
		// ".../image/ab_c/12.jpg" gives "abc12". If the guard fails, mediaId stays empty.
		String mediaId = "";
		String url = bitmapurl[positon];
		if (!"".equals(StringUtil.notNullNoTrim(url)) && 13 < url.length() && url.lastIndexOf(".") >= url.indexOf("image/") + 6) {
			mediaId = url.substring(url.indexOf("image/") + 6, url.lastIndexOf(".")).replace("_", "").replace("/", "");
		}
		// There are three sources. A non-empty cached file is read straight away; a missing file
		// is downloaded, with the result arriving in mediaDownloadHandler; with no usable mediaId,
		// including the literal "null", the bundled flipper1 drawable is used.
		if (!mediaId.equals("null") && !"".equals(mediaId)) {
			String headcontent = DAO.getProjectCacheImageDir() + File.separator + mediaId;
			File headimagePath = new File(headcontent);
			if (headimagePath.exists() && headimagePath.length() != 0) {
				Bitmap bitimg = ImageTool.compressImageAuto(headcontent);
				initFlipper(bitimg);
			} else {
				GetProductImageJob getproductimagejob = new GetProductImageJob(getContext(), url, mediaId, mediaDownloadHandler);
				getproductimagejob.startJob();
			}
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.flipper1);
			initFlipper(bitmap);
		}
	}

	/**
	 * 初始化flipper（可记载轮播）
	 */
	public void initFlipper(Bitmap bitmap) {
		// The next index to load equals the number of bitmaps collected so far. With 3 URLs, the
		// sizes 1 and 2 load indexes 1 and 2, and size 3 builds the flipper. For cached or bundled
		// images this recursion runs synchronously.
		flipperbitmap.add(bitmap);
		if (flipperbitmap.size() < bitmapurl.length) {
			initImage(flipperbitmap.size());
		} else {
			// Old flipper and marker views are removed before the full set of bitmaps is
			// installed, so a refresh replaces the banner instead of adding to it.
			flipper.removeAllViews();
			markView.removeAllViews();
			flipper.setImgsDraw(flipperbitmap);

			flipper.setFlipperOnclickListener(new FlipperOnclicklistener() {
				public void onFlipperClick(int position) {
					Intent intent = new Intent();
					intent.putExtra("factoryurl", contenturl[position]);
					intent.putExtra("factoryname", title[position]);
					intent.setClass(getActivity(), FactoryWebActivity.class);
					startActivity(intent);
				}
			});

			flipper.setFlipperOntouchlistener(new FlipperOntouchlistener() {
				@Override
				public void onFlipperTouchu(boolean falg) {
					// The flipper's flag is passed to the ScrollView, so while it is true the
					// scroll view does not take over the swipe.
					scrollview.requestDisallowInterceptTouchEvent(falg);
				}
			});
			// One marker is created per bitmap, and the first one is selected to match the first
			// image.
			markView.setMarkCount(flipperbitmap.size());
			markView.setMark(0);
			flipper.setInAnimation(getContext(), R.anim.right_in);
			flipper.setOutAnimation(getContext(), R.anim.left_out);
			flipper.setAutoStart(true);
			// Flipping starts only if auto start is on and the flipper is not already flipping, so
			// a rebuild does not restart a running flipper.
			if (flipper.isAutoStart() && !flipper.isFlipping()) {
				flipper.startFlipping();
			}
			// Gives the flipper access to this fragment's markView so it can move the selected
			// marker as the images change.
			flipper.setmImgBrowsingMark(new IImageBrowsingMark() {

				public MarkView getMarkView() {
					return markView;
				}
			});
		}
	}
}
