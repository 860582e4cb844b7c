/*
 * Shows one order's details. initView reads the farmer's info and the order and question IDs from
 * the hosting activity's intent. startgetorderdetailsjob sends the order ID to a
 * GetOrderDetailsJob, and the reply comes back through messageHandler. On success the handler
 * fills the farmer and vet views, loads the vet avatar from the image cache or downloads it, and
 * rebuilds the list behind the RecyclerView adapter. It also stores the vet fields that the
 * evaluate button forwards to VetEvaluateActivity, so they stay null until a successful reply
 * arrives.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.MainActivity;
import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.VetEvaluateActivity;
import com.draritra.android.zbm.yzhh.adapter.OrderDetailsAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.yzhh.job.GetOrderDetailsJob;
import com.draritra.android.zbm.yzhh.job.ImageDownLoadJob;
import com.draritra.android.zbm.yzhh.refresh.OrderDetailsMessage;
import com.draritra.android.zbm.yzhh.util.ImageTool;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailsManageFragment extends QHFragment {

	private String farmname;// 养殖户姓名
	private String farmphone;// 养殖户电话
	private String farmaddress;// 养殖家庭地址
	private String QTSORDERID;// 订单ID
	private String QTSFARMQUESTIONID;// 解答ID
	private RecyclerView recycler;// ReyclerView
	private OrderDetailsAdapter orderdetailsadapter;// 订单明细适配器
	private List<OrderDetailsMessage> orderditailsmessage;// order_recycler实体
	private GetOrderDetailsJob getorderdetailsjob;// 获取订单明细接口
	private TextView tv_farm_name;// 养殖户姓名
	private TextView tv_farm_phone;// 养殖户电话
	private TextView tv_farm_address;// 养殖户地址
	private TextView tv_order_dealername;// 交易商户名字
	private TextView tv_vet_name;// 兽医姓名
	private TextView tv_vet_title;// 兽医title
	private ImageView image_vet_head;// 兽医头像
	private ImageView image_logistical;// 物流
	private LinearLayout layout_vet;
	private Button btn_evaluate;// 评价按钮
	// 返回首页按钮
	private TextView submitBtn;
	private RelativeLayout imgbtn_back;
	private TextView tv_homeTitle;
	private String VETNAME;// 兽医姓名
	private String VETTITLE;// 兽医title
	private String VETADDRESS;// 兽医家庭地址
	private String VETHEAD;// 兽医头像ID
	private String VETID;// 兽医ID
	private TextView tvsecond2;
	private TextView tvthird2;
	private TextView tvforth2;

	/**
	 * Handles every job reply. The job is closed and the list is cleared before the result code is
	 * checked. 1 is success with a JSON string under "DATA"; 0 shows the server's ERRORMSG; 504,
	 * 500 and 502 show fixed toasts; any other code is ignored.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			resetOrderJob();
			orderditailsmessage.clear();
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				Map DATA = StringUtil.jsonToMapService(dataBundle
						.getString("DATA"));
				List glist = (List) DATA.get("QHTORDERDETAIL");
				// Kept only so the evaluate button can pass it on as QTSVETID.
				VETID=StringUtil.notNullNoTrim(DATA.get("QTSVETID"));
				tv_farm_name.setText(farmname);
				tv_farm_phone.setText(farmphone);
				tv_farm_address.setText(farmaddress);
				// An empty distributor name falls back to a fixed label in place of the name.
				if("".equals(StringUtil.notNullNoTrim(DATA.get("QTSDISTRIBUTORNAME")))){
					tv_order_dealername.setText("商城");
				}else{
				tv_order_dealername.setText(DATA.get("QTSDISTRIBUTORNAME") + "");
				}
				tv_vet_name.setText(StringUtil.notNullNoTrim(DATA.get("QTSVETNAME")));
				VETNAME=StringUtil.notNullNoTrim(DATA.get("QTSVETNAME"));
				
				// The title view and VETTITLE are only set when qualifications are present, so
				// otherwise VETTITLE stays null for the evaluate screen.
				if (!"".equals(StringUtil.notNullNoTrim(DATA.get("QTSQUALIFICATIONS")))) {
					tv_vet_title.setText(StringUtil.notNullNoTrim(DATA.get("QTSQUALIFICATIONS")));
					VETTITLE=StringUtil.notNullNoTrim(DATA.get("QTSQUALIFICATIONS"));
				}
				VETADDRESS=StringUtil.notNullNoTrim(DATA.get("QTSAREA"));
				String headid = StringUtil.notNullNoTrim(DATA.get("QTSVETHEAD"));
				VETHEAD=headid;
				// Both the literal text "null" and an empty ID count as no avatar and show the
				// default head drawable.
				if (!headid.equals("null") && !headid.equals("")) {
					String logocontent = DAO.getProjectCacheImageDir()
							+ File.separator + headid;
					File logoimagePath = new File(logocontent);
					// A cached file is used only if it exists and is non-empty. It is decoded,
					// scaled down to the ImageView's layout width and height, and then cut round;
					// a zero-length file goes to the download branch.
					if (logoimagePath.exists() && logoimagePath.length() != 0) {
						Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(logocontent,
								image_vet_head.getLayoutParams().width,
								image_vet_head.getLayoutParams().height);
						image_vet_head.setVisibility(View.VISIBLE);
						image_vet_head.setImageBitmap(ImageTool.toRoundBitmap(bitimg));
					} else {
						// Avatar not cached: a download job fetches it with the saved TOKEN and is
						// handed the target view.
						ImageDownLoadJob imgdownloadJob = new ImageDownLoadJob(
								getActivity(), headid, "FARM", DAO.readSP(
										getActivity(), "TOKEN"),
								image_vet_head, true);
						imgdownloadJob.startJob();
					}
				} else {
					image_vet_head.setImageResource(R.drawable.head);
				}
				// Each detail row map is changed in place to carry the whole order's
				// QTSDISTRIBUTORID before it is wrapped. For example, three rows give three
				// OrderDetailsMessage items that share one distributor ID.
				for (int i = 0; i < glist.size(); i++) {
					Map tempMap1 = new HashMap();
					Map tempMap = (Map) glist.get(i);
					tempMap.put("QTSDISTRIBUTORID", StringUtil.notNullNoTrim(DATA.get("QTSDISTRIBUTORID")));
					orderditailsmessage.add(new OrderDetailsMessage(tempMap));
				}
				orderdetailsadapter.notifyDataSetChanged();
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

	/**
	 * The list must exist before initrecycler, so the adapter and the handler work on the same
	 * instance. initView must run before initrecycler, because it sets QTSORDERID, which the job
	 * reads.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_order_details, null);
		tv_homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		imgbtn_back = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		layout_vet = (LinearLayout) rootView.findViewById(R.id.layout_vet);
		submitBtn = (TextView) rootView.findViewById(R.id.submitBtn);
		image_logistical = (ImageView) rootView
				.findViewById(R.id.image_logistical);
		image_vet_head = (ImageView) rootView.findViewById(R.id.image_vet_head);
		tv_farm_name = (TextView) rootView.findViewById(R.id.tv_farm_name);
		tv_farm_phone = (TextView) rootView.findViewById(R.id.tv_farm_phone);
		tv_farm_address = (TextView) rootView
				.findViewById(R.id.tv_farm_address);
		tv_order_dealername = (TextView) rootView
				.findViewById(R.id.tv_order_dealername);
		tv_vet_name = (TextView) rootView.findViewById(R.id.tv_vet_name);
		tv_vet_title = (TextView) rootView.findViewById(R.id.tv_vet_title);
		btn_evaluate = (Button) rootView.findViewById(R.id.btn_evaluate);
		tvsecond2 = (TextView) rootView.findViewById(R.id.tvsecond2);
		tvthird2 = (TextView) rootView.findViewById(R.id.tvthird2);
		tvforth2 = (TextView) rootView.findViewById(R.id.tvforth2);
		orderditailsmessage = new ArrayList<OrderDetailsMessage>();
		recycler = (RecyclerView) rootView
				.findViewById(R.id.recycler_order_details);
		super.fitHeader(rootView);
		initView();
		initrecycler();
		return rootView;
	}

	/**
	 * Copies intent extras into fields that the handler and the click listeners read later.
	 */
	private void initView() {

		Intent intent = getActivity().getIntent();
		farmname = intent.getStringExtra("FARMNAME");
		farmphone = intent.getStringExtra("FARMPHONE");
		farmaddress = intent.getStringExtra("FARMADDRESS");
		QTSORDERID = intent.getStringExtra("QTSORDERID");
		QTSFARMQUESTIONID = intent.getStringExtra("QTSFARMQUESTIONID");
		// The vet section is hidden only for an exact empty string; a missing extra (null) leaves
		// it visible.
		if("".equals(QTSFARMQUESTIONID)){
			layout_vet.setVisibility(View.GONE);
		}
		submitBtn.setText("返回首页");

		tv_homeTitle.setText("订单详情");
		// The back button is hidden but still given a finish listener, so making it visible is
		// enough to enable it.
		imgbtn_back.setVisibility(View.GONE);
		imgbtn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});

		// Starts MainActivity without finishing this activity.
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getContext(),
						MainActivity.class));
			}
		});
		// Forwards the vet fields captured by the last successful reply, together with the
		// question ID from the intent.
		btn_evaluate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("QTSFARMQUESTIONID", QTSFARMQUESTIONID);
				intent.putExtra("VETNAME", VETNAME);
				intent.putExtra("VETTITLE", VETTITLE);
				intent.putExtra("VETADDRESS", VETADDRESS);
				intent.putExtra("VETHEAD", VETHEAD);
				intent.putExtra("QTSVETID", VETID);
				intent.setClass(getContext(), VetEvaluateActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * The job starts before the adapter is assigned; the handler calls orderdetailsadapter, so
	 * that field must be set before the first reply is handled.
	 */
	private void initrecycler() {
		startgetorderdetailsjob();
		orderdetailsadapter = new OrderDetailsAdapter(getActivity(),
				orderditailsmessage);
		recycler.setHasFixedSize(true);
		recycler.setAdapter(orderdetailsadapter);
		recycler.setLayoutManager(new LinearLayoutManager(getContext(),
				LinearLayoutManager.VERTICAL, false));
	}

	/**
	 * Closing the job and dropping queued messages keeps a late reply from reaching views that are
	 * being destroyed.
	 */
	@Override
	public void onDestroyView() {
		resetOrderJob();
		messageHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	/**
	 * Each call creates a new job for the current QTSORDERID that reports to messageHandler.
	 */
	public void startgetorderdetailsjob() {
		getorderdetailsjob = new GetOrderDetailsJob(getActivity(),
				messageHandler, QTSORDERID);
		getorderdetailsjob.startJob();
	}

	/**
	 * The null check makes repeat calls harmless; it runs both at the start of each reply and in
	 * onDestroyView.
	 */
	private void resetOrderJob() {
		if (getorderdetailsjob != null) {
			getorderdetailsjob.closeJob();
			getorderdetailsjob = null;
		}
	}
}
