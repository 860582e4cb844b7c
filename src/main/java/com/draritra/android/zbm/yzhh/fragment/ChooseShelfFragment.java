/*
 * Shows a pull-to-refresh, paged list of goods for one category, with tabs to sort by all, sales
 * or price, and a search box that can be prefilled from the launching Intent. Creating the view, a
 * refresh, a sort pick, a search and a scroll to the bottom each set PAGE, ORDER or
 * QTSPRODUCTCNAME and then call startgetgoodsjob. That method closes the previous GetGoodsListJob
 * and starts a new one with a fresh Handler. Only the newest handler passes its reply on to
 * shelfHandler, which rebuilds or extends goodsmessage, sets the adapter's no-more state and shows
 * toasts for errors. PAGE is shared between request and reply, so the reply side reads it to
 * choose between replacing and appending, and rolls it back when a later page fails.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.ShelfDetailsActivity;
import com.draritra.android.zbm.yzhh.adapter.ShelfAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.GetGoodsListJob;
import com.draritra.android.zbm.yzhh.refresh.GoodsMessage;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseShelfFragment extends QHFragment {

	//排序方式 1 全部,11/21 从大到小,12/22 从小到大
	private  int ORDER = 1 ;
	/**
	 * Page size sent with each request; the "fewer than 10 results" check in shelfHandler assumes
	 * this value.
	 */
	private  int SIZE = 10;
	/**
	 * 1-based page of the next or pending request; every refresh, sort and search resets it to 1,
	 * scroll-to-bottom raises it, and a failed later page lowers it again.
	 */
	private  int PAGE = 1;
	//搜索名称
	private  String QTSPRODUCTCNAME = "" ;
	//销量标志
	private int salesflag = 0 ;
	//价格标志
	private int priceflag = 0;
	private SwipeRefreshLayout refresh_shelf;
	private RecyclerView recycler_shelf;
	private List<GoodsMessage> goodsmessage;
	private ShelfAdapter shelfAdapter;
	/**
	 * The in-flight job, or null once its reply has been handled or it has been replaced.
	 */
	private GetGoodsListJob getgoodslistjob;
	/**
	 * Handler of the latest request; it is compared by identity so that replies from superseded
	 * jobs are dropped.
	 */
	private Handler currentGoodsHandler;

	private LinearLayout layout_sales,layout_price,layout_all;
	private ImageView image_sales,image_price,image_all,image_search;
	private EditText chatTitle;
	private TextView tv_sales,tv_price,tv_all,homeTitle,tv_tip_nodata;
	private RelativeLayout  img_btn;
	/**
	 * Category id from the Intent's thirdreclassifyid extra, sent unchanged with every request.
	 */
	private String reclassify;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_choose_shelves, container, false);
		super.fitHeader(rootView);
		//获取传值
		Intent intent = getActivity().getIntent();
		reclassify = intent.getStringExtra("thirdreclassifyid");
		String searchname = intent.getStringExtra("QTSPRODUCTCNAME");
		img_btn =  (RelativeLayout) rootView.findViewById(R.id.backBtn);
		layout_sales = (LinearLayout)rootView.findViewById(R.id.layout_sales);
		layout_price = (LinearLayout) rootView.findViewById(R.id.layout_price);
		layout_all = (LinearLayout) rootView.findViewById(R.id.layout_all);
		tv_all = (TextView)rootView.findViewById(R.id.tv_all);
		tv_sales = (TextView)rootView.findViewById(R.id.tv_sales);
		tv_price = (TextView)rootView.findViewById(R.id.tv_price);
		tv_tip_nodata = (TextView)rootView.findViewById(R.id.tv_tip_nodata);

		image_all = (ImageView)rootView.findViewById(R.id.image_all);
		image_sales = (ImageView)rootView.findViewById(R.id.image_sales);
		image_price= (ImageView)rootView.findViewById(R.id.image_price);
		homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);

		refresh_shelf= (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_shelf);
		recycler_shelf = (RecyclerView) rootView.findViewById(R.id.recycler_shelf);
		image_search = (ImageView) rootView.findViewById(R.id.image_search);
		chatTitle = (EditText) rootView.findViewById(R.id.chatTitle);
		// Prefills the box and the filter only when the incoming name is non-empty, so the first
		// request already filters by it.
		if(!"".equals(StringUtil.notNullNoTrim(searchname))){
			chatTitle.setText(searchname);
			QTSPRODUCTCNAME = searchname;
		}
		// Replaced by a vertical LinearLayoutManager in initrecycler, so the list ends up
		// single-column.
		recycler_shelf.setLayoutManager(new StaggeredGridLayoutManager( 2, StaggeredGridLayoutManager.VERTICAL));
		goodsmessage = new ArrayList<GoodsMessage>();
		// The first request uses PAGE 1, ORDER 1 and any prefilled name.
		startgetgoodsjob();
		initrefresh();
		initadapter();
		initrecycler();
		recycler_shelf.setOnScrollListener(new RecyclerView.OnScrollListener() {
			boolean isSlidingToLast = false;
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// The cast relies on initrecycler having installed a LinearLayoutManager; a
				// StaggeredGridLayoutManager here would throw ClassCastException.
				LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {
					// 获取最后一个完全显示的ItemPosition
					int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
					// Loads the next page only when scrolling stops with the last item fully
					// visible and the last movement was downward; e.g. with 20 items and PAGE 2,
					// position 19 fully shown after a downward fling requests PAGE 3.
					int totalItemCount = manager.getItemCount();

					// 判断是否滚动到底部，并且是向下滚动
					if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
						//加载更多功能的代码
						PAGE ++;	
						resetGoodsListJob();
						startgetgoodsjob();
						// Cleared so that another idle event without new downward scrolling does
						// not request a further page.
						isSlidingToLast = false;
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
				manager.findLastCompletelyVisibleItemPosition();
				if (dy > 0) {
					//大于0表示，正在向下滚动
					isSlidingToLast = true;
				} else {
					//小于等于0 表示停止或向上滚动
					isSlidingToLast = false;
				}
			}
		});
		initView();
		return rootView;
	}
	/**
	 * Each tab click repaints all three tabs, so exactly one is highlighted at a time.
	 */
	private void initView() {
		homeTitle.setText("选择商品");
		img_btn .setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		final Drawable img_white= getActivity().getResources().getDrawable(R.drawable.down_mark_white);
		final Drawable img_gray = getActivity().getResources().getDrawable(R.drawable.down_mark);
		final Drawable backgroundfrot = getActivity().getResources().getDrawable(R.drawable.FROT_COLOR);
		final Drawable backgroundwhite = getActivity().getResources().getDrawable(R.drawable.COLOR_WHITE);
		final int white    = getActivity().getResources().getColor(R.drawable.COLOR_WHITE);
		final int gray = getActivity().getResources().getColor(R.color.hint_foreground_material_light);
		layout_all.setOnClickListener(new OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				// Choosing All resets both flags, so the next sales or price popup preselects
				// big-to-small.
				salesflag =0 ;
				priceflag =0 ;
				//全部
				layout_all.setBackgroundDrawable(backgroundfrot);
				tv_all.setTextColor(white);
				image_all.setImageDrawable(img_white);
				//销量
				layout_sales.setBackgroundDrawable(backgroundwhite);
				tv_sales.setTextColor(gray);
				image_sales.setImageDrawable(img_gray);
				//价格
				layout_price.setBackgroundDrawable(backgroundwhite);
				tv_price.setTextColor(gray);
				image_price.setImageDrawable(img_gray);
				ORDER =1;
				PAGE = 1 ;
				startgetgoodsjob();
			}
		});


		// The sales and price tabs only highlight and open the popup. ORDER and the list change
		// only when a row is picked, so dismissing the popup keeps the previous sort while this
		// tab stays highlighted.
		layout_sales.setOnClickListener(new OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				//全部
				layout_all.setBackgroundDrawable(backgroundwhite);
				tv_all.setTextColor(gray);
				image_all.setImageDrawable(img_gray);
				//销量
				layout_sales.setBackgroundDrawable(backgroundfrot);
				tv_sales.setTextColor(white);
				image_sales.setImageDrawable(img_white);
				//价格
				layout_price.setBackgroundDrawable(backgroundwhite);
				tv_price.setTextColor(gray);
				image_price.setImageDrawable(img_gray);
				//显示popwindow
				showpopwindow("sales");
			}
		});
		layout_price.setOnClickListener(new OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				//全部
				layout_all.setBackgroundDrawable(backgroundwhite);
				tv_all.setTextColor(gray);
				image_all.setImageDrawable(img_gray);
				//销量
				layout_sales.setBackgroundDrawable(backgroundwhite);
				tv_sales.setTextColor(gray);
				image_sales.setImageDrawable(img_gray);
				//价格
				layout_price.setBackgroundDrawable(backgroundfrot);
				tv_price.setTextColor(white);
				image_price.setImageDrawable(img_white);
				//显示popwindow
				showpopwindow("price");
			}
		});

		image_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PAGE = 1 ;
				// The text is taken as typed, without trimming; an empty box searches with an
				// empty name.
				QTSPRODUCTCNAME = chatTitle.getText().toString();
				startgetgoodsjob();
			}
		});
		//搜索软键盘enter监听事件
		chatTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action is consumed; other actions return false so
				// default handling goes on.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager inputMethodManager = (InputMethodManager) chatTitle.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(getActivity()
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					PAGE = 1 ;
					QTSPRODUCTCNAME = chatTitle.getText().toString();
					startgetgoodsjob();
					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * Opens a full-width big-to-small / small-to-big picker under layout_select; when a row is
	 * picked, any type other than "sales" takes the price branch.
	 */
	private void showpopwindow(final String type) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
		// Looked up in the activity's view tree, not in this fragment's rootView.
		final LinearLayout layout_select = (LinearLayout) getActivity().findViewById(R.id.layout_select);
		View view = inflater.inflate(R.layout.popwindow_bigsmall, null);
		final RelativeLayout relay_bigsmall = (RelativeLayout) view.findViewById(R.id.relay_bigsmall);
		final  RelativeLayout relay_smallbig = (RelativeLayout) view.findViewById(R.id.relay_smallbig);
		final RadioButton radiobtn_bigsmall = (RadioButton) view.
				findViewById(R.id.radiobtn_bigsmall);
		final RadioButton radiobtn_smallbig = (RadioButton) view.
				findViewById(R.id.radiobtn_smallbig);
		TextView tvBigsmall = (TextView) view.findViewById(R.id.tv_bigsmall);
		TextView tvSmallbig = (TextView) view.findViewById(R.id.tv_smallbig);
		// Preselection mirrors the last pick for this type: flag 0 means big-to-small, 1 means
		// small-to-big.
		if(("sales".equals(type) && salesflag == 0 ) || ("price".equals(type) && priceflag == 0 )){
			radiobtn_bigsmall.setChecked(true);
			radiobtn_smallbig.setChecked(false);
		}
		if (("sales".equals(type) && salesflag == 1 ) || ( "price".equals(type) && priceflag == 1)){
			radiobtn_bigsmall.setChecked(false);
			radiobtn_smallbig.setChecked(true);
		}

		final PopupWindow window = new PopupWindow(view,
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		// A fully transparent ColorDrawable gives the focusable window a background without
		// tinting it.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		window.setBackgroundDrawable(dw);
		int screenwidth = getActivity().getResources().getDisplayMetrics().widthPixels;
		window.setWidth(screenwidth);

		window.showAsDropDown(layout_select);
		// These listeners are attached after the preselection, so setting the initial check sends
		// no request. Checking a radio forwards to its row's click handler through callOnClick;
		// unchecking is ignored.
		radiobtn_bigsmall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					relay_bigsmall.callOnClick();
				}
			}
		});
		radiobtn_smallbig.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					relay_smallbig.callOnClick();
				}
			}
		});
		relay_bigsmall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//单选按钮:由大到小
				radiobtn_smallbig.setChecked(false);
				if("sales".equals(type)){
					// Big-to-small codes are 11 for sales and 21 for price; e.g. price tab then
					// this row sends ORDER 21 and sets priceflag to 0.
					ORDER = 11 ;
					salesflag = 0 ;
				}else {
					ORDER = 21 ;
					priceflag = 0 ;
				}
				window.dismiss();
				PAGE = 1 ;
				startgetgoodsjob();
			}
		});
		relay_smallbig.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//单选按钮:由小到大
				radiobtn_bigsmall.setChecked(false);
				if("sales".equals(type)){
					// Small-to-big codes are 12 for sales and 22 for price; flag 1 makes the next
					// popup of this type preselect this row.
					ORDER = 12 ;
					salesflag = 1 ;
				}else {
					ORDER = 22 ;
					priceflag = 1 ;
				}
				window.dismiss();
				PAGE = 1 ;
				startgetgoodsjob();
			}
		});

		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	/**
	 * Pull-down reloads page 1 with the current sort and search text.
	 */
	public void initrefresh(){
		refresh_shelf.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				PAGE =1 ;
				startgetgoodsjob();
			}
		});
		// The spinner uses FROT_COLOR, and the offset below ends at 24dp converted to pixels, e.g.
		// 48px at density 2.0.
		refresh_shelf.setColorSchemeColors(getResources().getColor(R.drawable.FROT_COLOR));
		//设置下拉刷新进度圈的偏移位置
		refresh_shelf.setProgressViewOffset(false,0, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
						.getDisplayMetrics()));

	}
	public void initadapter(){
		// The adapter holds the same goodsmessage list that shelfHandler clears and fills, so
		// notifyDataSetChanged is enough to show changes.
		shelfAdapter = new ShelfAdapter(getActivity(), goodsmessage);
		shelfAdapter.setshelfclick(new ShelfAdapter.ShelfAdapterClick() {
			@Override
			public void onclickshlef(View view, int position, String QTSPRODUCTID) {
				Intent intent  = new Intent();
				// The details screen receives only the product id, as QTSPRODUCTID.
				intent.putExtra("QTSPRODUCTID", QTSPRODUCTID);
				intent.setClass(getContext(), ShelfDetailsActivity.class);
				startActivity(intent);
			}
		});
	}

	public void initrecycler(){
		recycler_shelf.setHasFixedSize(true);
		recycler_shelf.setAdapter(shelfAdapter);
		new Thread(shelfAdapter).start();
		// Overrides the grid set in onCreateView; the scroll listener's LinearLayoutManager cast
		// depends on this.
		recycler_shelf.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
	}

	public void startgetgoodsjob(){
		// The spinner shows for every request, including load-more; shelfHandler hides it.
		refresh_shelf.setRefreshing(true);
		resetGoodsListJob();
		// Only the handler of the latest request passes its response on.
		currentGoodsHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Identity check: once a newer request replaces currentGoodsHandler, this
				// handler's late reply is dropped, e.g. a sort reply arriving after a new search
				// cannot overwrite the search results.
				if (this == currentGoodsHandler) {
					shelfHandler.handleMessage(msg);
				}
			}
		};
		// The values are read now, so later changes affect only the next request; shelfHandler
		// reads PAGE again when the reply arrives.
		getgoodslistjob = new GetGoodsListJob(getActivity(),
				PAGE, SIZE, QTSPRODUCTCNAME, reclassify, ORDER, currentGoodsHandler);
		getgoodslistjob.startJob();
	}
	/**
	 * Created with the fragment; it receives only replies forwarded from the current request's
	 * handler.
	 */
	private Handler shelfHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			refresh_shelf.setRefreshing(false);
			// Cleared on every reply and set again below only when this page shows the end of the
			// list.
			shelfAdapter.setNoMore(false);
			resetGoodsListJob();
			// PAGE is read when the response arrives. A successful page 1 (refresh, new sort or
			// new search) replaces the list, and later pages are appended.
			if(PAGE == 1 && msg.what == 1){
				goodsmessage.clear();
			}
			// A failed later page is rolled back so the next scroll-to-bottom retries it; e.g. a
			// failed PAGE 3 goes back to 2 and the next load asks for 3 again. A failed page 1
			// keeps the old list.
			if(msg.what != 1 && PAGE > 1){
				PAGE --;
			}
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				// The reply's DATA string is parsed into a map whose DATALIST holds one map per
				// product.
				Map searchdata = StringUtil.jsonToMapService(dataBundle
						.getString("DATA"));
				List searchLIST = (List<Map<String, Object>>) searchdata
						.get("DATALIST");
				for (int i = 0; i < searchLIST.size(); i++) {
					Map searchMap = (Map) searchLIST.get(i);
					// String concatenation turns a missing value into the text "null"; pack, image
					// and unit go through StringUtil.notNullNoTrim instead.
					String QTSPRODUCTID = "" + searchMap.get("QTSPRODUCTID");
					String title = "" + searchMap.get("QTSPRODUCTNAME");
					String QTSPRODUCTCNAME = "" + searchMap.get("QTSPRODUCTCNAME");
					//价格
					BigDecimal price = new BigDecimal("0.00");
					if(!"".equals(StringUtil.notNullNoTrim(searchMap.get("QTNDISCOUNTPRICE")))){
						price = new BigDecimal(""+searchMap.get("QTNDISCOUNTPRICE"));
					}else if(!"".equals(StringUtil.notNullNoTrim(searchMap.get("QTNPRICE")))){
						price = new BigDecimal("" + searchMap.get("QTNPRICE"));
					}
					String QTSPRODUCTSPEC = "" + searchMap.get("QTSPRODUCTSPEC");
					// 加入到list中
					GoodsMessage	goodmessage1= new GoodsMessage();
					goodmessage1.setQTSPRODUCTID(QTSPRODUCTID);
					goodmessage1.setQTSPRODUCTCNAME(QTSPRODUCTCNAME);
					goodmessage1.setTitle(title);
					goodmessage1.setQTSPRODUCTSPEC(QTSPRODUCTSPEC);
					goodmessage1.setPrice(price);
					goodmessage1.setQTSPRODUCTPACK(StringUtil.notNullNoTrim(searchMap.get("QTSPRODUCTPACK")));
					goodmessage1.setQTSPRODUCTIMAGE(StringUtil.notNullNoTrim(searchMap.get("QTSPRODUCTIMAGE")));
					goodmessage1.setQTSPRODUCTUNIT(StringUtil.notNullNoTrim(searchMap.get("QTSPRODUCTUNIT")));
					goodsmessage.add(goodmessage1);
				}
				shelfAdapter.notifyDataSetChanged();
				// An empty later page marks the end of the list.
				if(searchLIST.size() == 0 && PAGE > 1){
					shelfAdapter.setNoMore(true);
					shelfAdapter.notifyDataSetChanged();
				}
				// A first page shorter than SIZE also means there are no more pages; e.g. 7
				// results on page 1.
				if(searchLIST.size() < 10 && PAGE == 1){
					shelfAdapter.setNoMore(true);
				}
				// The no-data tip shows only when page 1 is empty; an empty later page keeps the
				// earlier items and hides the tip.
				if(searchLIST.size() ==0){
					if(PAGE == 1){
						tv_tip_nodata.setVisibility(View.VISIBLE);
					}else {
						tv_tip_nodata.setVisibility(View.GONE);
					}
				}else {
					tv_tip_nodata.setVisibility(View.GONE);
				}
			}else if (msg.what == 0) {
				//errormessage
				QHToast.show(getActivity(), dataBundle
						.getString("ERRORMSG"), Toast.LENGTH_LONG, 2000);
			} else if (msg.what == 504){
				//没有网络连接
				QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);
			} else if (msg.what == 500) {
				QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG, 2000);
			} else if (msg.what == 502) {
				// Codes other than 1, 0, 504, 500 and 502 show no toast, but the spinner, job
				// reset and page rollback above still happen.
				QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2000);
			}
		}
	};

	/**
	 * Closes and drops the current job. This runs on each response and before each request.
	 */
	private void resetGoodsListJob() {
		if (getgoodslistjob != null) {
			getgoodslistjob.closeJob();
			// Nulling the field makes repeated calls do nothing extra, as when load-more resets
			// the job and then startgetgoodsjob resets it again.
			getgoodslistjob = null;
		}
	}
}
