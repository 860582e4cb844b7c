/*
 * Shows one factory's home page: its name, phone, logo and board image above a two-column grid of
 * its on-shelf products, with tabs to sort the list. onCreateView binds the views, then initView
 * reads the factory id from the activity's intent and wires the listeners, and only then does
 * startGetCommodityJob send the first request, because the request needs that id. The all tab
 * resets the sort code ORDER and reloads. The sales and price tabs open a popup whose two rows set
 * ORDER and the matching direction flag before reloading. Each reply reaches cmtListHandler, which
 * rebuilds the shared product list, the header, the images, the adapter and the grid.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.adapter.FirmsCommodityAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.job.ImageDownLoadJob;
import com.draritra.android.zbm.yzhh.job.OnshelfListJob;
import com.draritra.android.zbm.yzhh.refresh.GoodsMessage;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 厂家主页，展示厂家信息及其上架商品
 */
public class FirmsHomePagerFragment extends QHFragment {

    private TextView tvbtn_submit, tv_homeTitle, tv_name, tv_phone, tv_sales, tv_price, tv_all;
    private ImageView img_board, img_logo, image_sales, image_price, image_all;
    private LinearLayout layout_sales, layout_price, layout_all;
    private RelativeLayout btn_back, relay_phone;
    private RecyclerView mRecyclerView;
    /**
     * Holds only the latest list job. Each request replaces it, and nothing here cancels the
     * earlier job.
     */
    private OnshelfListJob cmtJob;
    /**
     * Every request gets a new Handler stored here. Comparing a handler with this field tells
     * whether its reply belongs to the newest request.
     */
    private Handler currentCmtHandler;
    /**
     * Each setLogo call that has to download replaces this, so with two downloads (logo and board)
     * only the last one stays referenced.
     */
    private ImageDownLoadJob imgdownloadJob;
    private int salesflag = 0;//sales状态 0：降序1：升序
    private int priceflag = 0;//price状态 0：降序1：升序
    /**
     * Starts at 1, the unsorted order the all tab restores. The values 11, 12, 21 and 22 are set
     * only by the popup rows in showpopwindow.
     */
    private int ORDER = 1;//11:按照销量降序，12：按照销量升序,21:按照价格降序，22：按照价格升序
    private FirmsCommodityAdapter fcdyAdapter;
    /**
     * The same list object is handed to every new adapter. cmtListHandler clears and refills it in
     * place, so the adapter sees the new items without getting a new list.
     */
    private List<GoodsMessage> onshelfMessages;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * Read from the activity intent in initView. If the extra is absent it is null and goes to the
     * job as it is.
     */
    private String QTSFACTORYID;

    /**
     * The steps run in a fixed order: the views are found and onshelfMessages is created first,
     * then initView sets QTSFACTORYID and the listeners, and only then does the first request go
     * out.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_firms_homepager,
                null);
        tvbtn_submit = (TextView) rootView.findViewById(R.id.submitBtn);
        tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
        btn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
        img_board = (ImageView) rootView.findViewById(R.id.img_board);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_firms_commodity);
        mSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_firms_commodity);
        mSwipeRefresh.setColorScheme(R.drawable.COLOR_FRONT);
        tv_name = (TextView) rootView.findViewById(R.id.tv_firms_name);
        img_logo = (ImageView) rootView.findViewById(R.id.img_firms_head);
        onshelfMessages = new ArrayList<GoodsMessage>();
        relay_phone = (RelativeLayout)rootView.findViewById(R.id.relay_phone);
        tv_phone = (TextView) rootView.findViewById(R.id.tv_phone);
        layout_sales = (LinearLayout) rootView.findViewById(R.id.layout_sales);
        layout_price = (LinearLayout) rootView.findViewById(R.id.layout_price);
        layout_all = (LinearLayout) rootView.findViewById(R.id.layout_all);
        tv_all = (TextView) rootView.findViewById(R.id.tv_all);
        tv_sales = (TextView) rootView.findViewById(R.id.tv_sales);
        tv_price = (TextView) rootView.findViewById(R.id.tv_price);
        image_all = (ImageView) rootView.findViewById(R.id.image_all);
        image_sales = (ImageView) rootView.findViewById(R.id.image_sales);
        image_price = (ImageView) rootView.findViewById(R.id.image_price);

        fitHeader(rootView);
        initView();
        startGetCommodityJob();
        return rootView;
    }

    /**
     * Wires the back button, pull-to-refresh and the three sort tabs. It must run before any
     * request, since it is where QTSFACTORYID is read.
     */
    private void initView() {
        //清空右上角按钮文字
        tvbtn_submit.setText("");
        //显示刷新状态
        mSwipeRefresh.setRefreshing(true);
        //点击返回关闭页面
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        // The factory id is taken from the hosting activity's intent, not from fragment arguments.
        Intent intent = getActivity().getIntent();
        QTSFACTORYID = intent.getStringExtra("QTSFACTORYID");

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads with whatever ORDER is current, so a chosen sort
                // survives a refresh.
                startGetCommodityJob();
            }
        });

        //给Drawable赋值
        final Drawable img_white = getActivity().getResources().getDrawable(R.drawable.down_mark_white);
        // These drawables and colors are loaded once and shared by all three tab listeners. The
        // active tab gets the front background with white text and icon; the other two get a white
        // background with gray text and icon.
        final Drawable img_gray = getActivity().getResources().getDrawable(R.drawable.down_mark);
        final Drawable backgroundfrot = getActivity().getResources().getDrawable(R.drawable.FROT_COLOR);
        final Drawable backgroundwhite = getActivity().getResources().getDrawable(R.drawable.COLOR_WHITE);
        final int white = getActivity().getResources().getColor(R.drawable.COLOR_WHITE);
        final int gray = getActivity().getResources().getColor(R.color.hint_foreground_material_light);

        layout_all.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                // Resetting both flags to 0 means the next sales or price popup preselects the
                // descending row.
                salesflag = 0;
                priceflag = 0;
                layout_all.setBackgroundDrawable(backgroundfrot);
                tv_all.setTextColor(white);
                image_all.setImageDrawable(img_white);

                layout_sales.setBackgroundDrawable(backgroundwhite);
                tv_sales.setTextColor(gray);
                image_sales.setImageDrawable(img_gray);

                layout_price.setBackgroundDrawable(backgroundwhite);
                tv_price.setTextColor(gray);
                image_price.setImageDrawable(img_gray);
                //默认为全部
                ORDER = 1;
                // ORDER is reset to 1 just before this, so the all tab always reloads in the
                // default order.
                startGetCommodityJob();

            }
        });

        // Only restyles the tabs and opens the popup. ORDER stays as it was and nothing reloads
        // until a row is picked, so a popup dismissed without a choice leaves the list in its
        // previous order with the sales tab highlighted.
        layout_sales.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {

                layout_all.setBackgroundDrawable(backgroundwhite);
                tv_all.setTextColor(gray);
                image_all.setImageDrawable(img_gray);

                layout_sales.setBackgroundDrawable(backgroundfrot);
                tv_sales.setTextColor(white);
                image_sales.setImageDrawable(img_white);

                layout_price.setBackgroundDrawable(backgroundwhite);
                tv_price.setTextColor(gray);
                image_price.setImageDrawable(img_gray);
                showpopwindow("sales");


            }
        });

        // Mirrors the sales tab, with the popup in price mode, which makes its rows set priceflag
        // and the 2x codes.
        layout_price.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {


                layout_all.setBackgroundDrawable(backgroundwhite);
                tv_all.setTextColor(gray);
                image_all.setImageDrawable(img_gray);

                layout_sales.setBackgroundDrawable(backgroundwhite);
                tv_sales.setTextColor(gray);
                image_sales.setImageDrawable(img_gray);

                layout_price.setBackgroundDrawable(backgroundfrot);
                tv_price.setTextColor(white);
                image_price.setImageDrawable(img_white);
                showpopwindow("price");


            }
        });

    }


    /**
     * type is "sales" or "price". It decides which flag preselects a row and which ORDER codes the
     * rows write. The popup is anchored below layout_select, which is looked up in the activity's
     * view tree, not in this fragment's root.
     */
    private void showpopwindow(final String type) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        LinearLayout layout_select = (LinearLayout) getActivity().findViewById(R.id.layout_select);
        View view = inflater.inflate(R.layout.popwindow_bigsmall, null);
        final RelativeLayout relay_bigsmall = (RelativeLayout) view.findViewById(R.id.relay_bigsmall);
        final RelativeLayout relay_smallbig = (RelativeLayout) view.findViewById(R.id.relay_smallbig);
        final RadioButton radiobtn_bigsmall = (RadioButton) view.findViewById(R.id.radiobtn_bigsmall);
        final RadioButton radiobtn_smallbig = (RadioButton) view.findViewById(R.id.radiobtn_smallbig);
        final TextView tv_bigsmall = (TextView) view.findViewById(R.id.tv_bigsmall);
        final TextView tv_smallbig = (TextView) view.findViewById(R.id.tv_smallbig);
        //设置默认的radiobutton为选中选项
        if ("sales".equals(type) && salesflag == 0
                || "price".equals(type) && priceflag == 0) {

            // A flag of 0 (descending) checks the big-to-small row. For example, after the
            // ascending sales row was picked, salesflag is 1 and the next block checks the
            // small-to-big row instead.
            radiobtn_bigsmall.setChecked(true);
            radiobtn_smallbig.setChecked(false);
        }
        if ("sales".equals(type) && salesflag == 1
                || "price".equals(type) && priceflag == 1) {
            radiobtn_bigsmall.setChecked(false);
            radiobtn_smallbig.setChecked(true);
        }


        // Created at wrap-content size, but the width is then overridden to the full screen width
        // before showing.
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获得焦点
        window.setFocusable(true);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        window.setBackgroundDrawable(dw);
        //设置popwindow的尺寸
        int screenwidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        window.setWidth(screenwidth);
        // Focusable, with a transparent background, so the popup takes touches and can be
        // dismissed by touching outside it.
        window.showAsDropDown(layout_select);

        // Checking a radio button directly forwards to its row's click handler through
        // callOnClick, so tapping the button or the row ends in the same sort logic. callOnClick
        // needs API 15, which is why NewApi is suppressed.
        radiobtn_bigsmall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("NewApi")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    relay_bigsmall.callOnClick();
                }
            }
        });
        radiobtn_smallbig.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("NewApi")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    relay_smallbig.callOnClick();
                }
            }
        });

        // Descending choice: sales gives ORDER 11 with salesflag 0, price gives ORDER 21 with
        // priceflag 0. The popup is closed before reloading.
        relay_bigsmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radiobtn_bigsmall.setChecked(true);
                radiobtn_smallbig.setChecked(false);
                if ("sales".equals(type)) {
                    ORDER = 11;
                    salesflag = 0;
                } else {
                    ORDER = 21;
                    priceflag = 0;
                }
                window.dismiss();
                startGetCommodityJob();
            }
        });
        // Ascending choice: sales gives ORDER 12 with salesflag 1, price gives ORDER 22 with
        // priceflag 1.
        relay_smallbig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radiobtn_bigsmall.setChecked(false);
                radiobtn_smallbig.setChecked(true);
                if ("sales".equals(type)) {
                    ORDER = 12;
                    salesflag = 1;
                } else {
                    ORDER = 22;
                    priceflag = 1;
                }
                window.dismiss();
                startGetCommodityJob();
            }
        });


        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });


    }

    //开始请求商品列表
    private void startGetCommodityJob() {

        mSwipeRefresh.setRefreshing(true);
        // Every call starts a new job with the current ORDER. The three empty strings leave the
        // remaining filters unset, and the result comes back through cmtListHandler.
        // Only the handler of the latest request passes its response on.
        currentCmtHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (this == currentCmtHandler) {
                    // Example: if the user picks sales and then price before the first reply
                    // arrives, the sales reply reaches its own handler, fails this check and is
                    // dropped, so the grid cannot switch back to the older order.
                    cmtListHandler.handleMessage(msg);
                }
            }
        };
        cmtJob = new OnshelfListJob(getActivity(), QTSFACTORYID, ORDER, "", "", "", currentCmtHandler);
        cmtJob.startJob();

    }

    //设置RecyclerView
    private void initRecycler() {
        // Runs after every successful reply and sets a new two-column vertical staggered layout
        // manager each time, along with the newly built adapter.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(fcdyAdapter);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(
                2, StaggeredGridLayoutManager.VERTICAL));
    }

    //设置Adapter
    private void initAdapter() {
        // Builds a new adapter over the shared list each time, rather than updating the existing
        // one.
        fcdyAdapter = new FirmsCommodityAdapter(getActivity(), onshelfMessages);
        fcdyAdapter.notifyDataSetChanged();
    }

    /**
     * 上架商品列表请求结果
     */
    private Handler cmtListHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Runs for every result code before the code is checked, so an error or network
            // failure leaves the grid empty rather than showing the previous results.
            onshelfMessages.clear();
            if (fcdyAdapter != null) {
                fcdyAdapter.notifyDataSetChanged();
            }
            // The spinner stops for any reply, including error codes this handler does not
            // recognise.
            mSwipeRefresh.setRefreshing(false);
            String QTSFACTORYLOGO;
            String QTSFACTORYSIGN;
            Bundle _msgdata = msg.getData();
            // what 1 is success with a JSON string under "DATA". 0 carries a server message under
            // "ERRORMSG", and 504, 500 and 502 only show a toast.
            if (msg.what == 1) {
                @SuppressWarnings("unchecked")
                Map<String, Object> DATA = StringUtil.jsonToMapService(_msgdata.getString("DATA"));

                // Unchecked cast, so DATALIST must be a JSON array of objects. If it is absent,
                // the loop below throws.
                List<Map<String, Object>> onshelfLIST = (List<Map<String, Object>>) DATA.get("DATALIST");


                for (int i = 0; i < onshelfLIST.size(); i++) {

                    Map<String, Object> onshelfMap = onshelfLIST.get(i);

                    // Concatenating with "" turns a missing field into the text "null" instead of
                    // a null reference.
                    String id = onshelfMap.get("QTSPRODUCTID") + "";
                    String cname = onshelfMap.get("QTSPRODUCTCNAME") + "";
                    String price = onshelfMap.get("QTNPRICE") + "";
                    String pack = onshelfMap.get("QTSPRODUCTPACK") + "";
                    String usd = onshelfMap.get("QTNUSD") + "";
                    String count = onshelfMap.get("QTNCOUNT") + "";
                    String time = onshelfMap.get("QTDONTIME") + "";
                    String pic = onshelfMap.get("QTSPRODUCTIMAGE") + "";
                    String productunit = onshelfMap.get("QTSPRODUCTUNIT") + "";

                    GoodsMessage onshelfmessage = new GoodsMessage();
                    onshelfmessage.setTitle(StringUtil.notNullNoTrim(onshelfMap.get("QTSPRODUCTNAME")));
                    onshelfmessage.setQTSPRODUCTCNAME(cname);
                    onshelfmessage.setQTSPRODUCTID(id);
                    onshelfmessage.setQTSPRODUCTIMAGE(pic);
                    // A plain decimal such as "12.50" is kept as written; a missing or
                    // non-numeric price ("null", "") becomes 0, as in the search list.
                    onshelfmessage.setOprice(new BigDecimal(price.matches("\\d+(\\.\\d+)?") ? price : "0"));
                    onshelfmessage.setTime(time);
                    // Sold count, parsed with 0 as the fallback, whereas count and the other
                    // fields above are kept as strings.
                    onshelfmessage.setSales(StringUtil.parseInt(onshelfMap.get("QTNCOUNTSOLD"), 0));
                    onshelfmessage.setDiscountprice(StringUtil.notNullNoTrim(onshelfMap.get("QTNDISCOUNTPRICE")));
                    onshelfmessage.setDiscount(StringUtil.notNullNoTrim(onshelfMap.get("QTNDISCOUNT")));
                    onshelfmessage.setQTSPRODUCTUNIT(productunit);
                    onshelfMessages.add(onshelfmessage);


                }

                // The factory's name, phone, logo and board are read from the first product row.
                // With no products the title and name keep whatever they showed before.
                if (onshelfLIST.size() > 0) {
                    Map<String, Object> oneMap = onshelfLIST.get(0);
                    QTSFACTORYLOGO = StringUtil.notNullNoTrim(oneMap.get("QTSFACTORYLOGO"));
                    QTSFACTORYSIGN = StringUtil.notNullNoTrim(oneMap.get("QTSFACTORYSIGN"));
                    String QTSFACTORYNAME = StringUtil.notNullNoTrim(oneMap.get("QTSFACTORYNAME"));
                    //联系电话
                    String QTSFACTORYPHONE = StringUtil.notNullNoTrim(oneMap.get("QTSFACTORYPHONE"));
                    tv_homeTitle.setText(QTSFACTORYNAME);
                    tv_name.setText(QTSFACTORYNAME);
                    // The phone row is only ever made visible here. A later reply with no phone
                    // leaves it showing the older number.
                    if(!"".equals(QTSFACTORYPHONE)&&!"null".equals(QTSFACTORYPHONE)){
                        tv_phone.setText("联系电话："+QTSFACTORYPHONE);
                        relay_phone.setVisibility(View.VISIBLE);
                    }
                } else {//如果没有获取到任何商品，则也显示该界面
                    // Empty ids make setLogo return without touching either image, so the earlier
                    // logo and board stay in place.
                    QTSFACTORYLOGO = "";
                    QTSFACTORYSIGN = "";
                }
                // true rounds the logo into a circle, while false shows the board bitmap as
                // decoded.
                setLogo(QTSFACTORYLOGO, img_logo, true);
                setLogo(QTSFACTORYSIGN, img_board, false);
                // The adapter is built only after the list is refilled, and the grid is then
                // attached to it.
                initAdapter();
                initRecycler();

            } else if (msg.what == 0) {

                String _errorMsg = _msgdata.getString("ERRORMSG");

                errorPick(getActivity(), _errorMsg);

            } else if (msg.what == 504) {

                QHToast.show(getActivity(), "没有网络连接！", Toast.LENGTH_LONG, 2000);
            } else if (msg.what == 500) {

                QHToast.show(getActivity(), "网络超时，请稍后重试！", Toast.LENGTH_LONG, 2000);

            } else if (msg.what == 502) {

                QHToast.show(getActivity(), "请稍后重试！", Toast.LENGTH_LONG, 2000);
            }
        }
    };

    /**
     * Does nothing for an empty id. A cached file that exists and is not empty is decoded and
     * shown at once. Otherwise an ImageDownLoadJob fetches the image with the stored TOKEN and
     * gets the view and the flag so it can fill the view itself.
     */
    public void setLogo(String imageid, ImageView imageview, boolean flag) {
        if (!imageid.equals("")) {
            String logocontent = DAO.getProjectCacheImageDir() + File.separator + imageid;
            File logoimagePath = new File(logocontent);
            //判断该图片是否已经存在
            if (logoimagePath.exists()
                    && logoimagePath.length() != 0) {

                // The bitmap is decoded with the view's layout-param width and height as the
                // target size, rather than the file's full size.
                Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(
                        logocontent, imageview.getLayoutParams().width, imageview.getLayoutParams().height);

                imageview.setVisibility(View.VISIBLE);
                if(flag){
                    imageview.setImageBitmap(ImageTool.toRoundBitmap(bitimg));
                }else {
                    imageview.setImageBitmap(bitimg);
                }
            } else {

                imgdownloadJob = new ImageDownLoadJob(getActivity(), imageid, "FARM",
                        DAO.readSP(getActivity(), "TOKEN"), imageview, flag);
                imgdownloadJob.startJob();
            }
        }
    }

}
