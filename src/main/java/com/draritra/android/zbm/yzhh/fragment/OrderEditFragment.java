/*
 * Edits the cart. GetCartListJob loads the cart into goodsmessage, which ShelfEditAdapter shows,
 * and the IDs of checked items are kept in cartidlist. A single item is deleted from a confirm
 * dialog. The batch delete area either empties the whole cart with CleanCartJob when the
 * select-all box is checked, or starts one DeleteCartJob per selected ID. Each of the three
 * handlers first closes its own job; a successful delete or clean clears the selection, unchecks
 * select-all and reloads the list.
 */
package com.draritra.android.zbm.yzhh.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.adapter.ShelfEditAdapter;
import com.draritra.android.zbm.yzhh.base.QHFragment;
import com.draritra.android.zbm.yzhh.base.QHPopWindow;
import com.draritra.android.zbm.yzhh.base.QHToast;
import com.draritra.android.zbm.yzhh.job.CleanCartJob;
import com.draritra.android.zbm.yzhh.job.DeleteCartJob;
import com.draritra.android.zbm.yzhh.job.GetCartListJob;
import com.draritra.android.zbm.yzhh.refresh.OrderDetailsMessage;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderEditFragment extends QHFragment {
	private RecyclerView recycler;// ReyclerView
	private ShelfEditAdapter shelfeditadapter;// shelf_recycler适配器
	/**
	 * Only holds the item most recently built while the list was rebuilt.
	 */
	private OrderDetailsMessage orderdetailsmessage;// order_recycler实体
	private CheckBox ckb;
	private GetCartListJob getcartlistjob;// 购物车列表
	private DeleteCartJob deletecartjob;// 删除购物车某一项
	private CleanCartJob cleancartjob;// 清空购物车
	private List<OrderDetailsMessage> goodsmessage;// 购物车实体
	private LinearLayout layout_delete;// 批量删除
	private TextView homeTitle;// 标题
	private RelativeLayout img_btn;// 返回
	/**
	 * IDs of the checked cart items, in the order they were checked; only the adapter's check
	 * callback adds to it.
	 */
	private List<String> cartidlist;

	/**
	 * The item list is cleared before the code is checked; on code 1 it is rebuilt from the
	 * DATALIST array and the adapter is refreshed.
	 */
	private Handler getcartlisthandler = new Handler() {
		public void handleMessage(Message msg) {
			resetgetcartlistjob();
			goodsmessage.clear();
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				Map DATA = StringUtil.jsonToMapService(dataBundle
						.getString("DATA"));
				List searchLIST = (List) DATA.get("DATALIST");
				for (int i = 0; i < searchLIST.size(); i++) {
					Map tempMap = (Map) searchLIST.get(i);
					orderdetailsmessage = new OrderDetailsMessage(tempMap);
					goodsmessage.add(orderdetailsmessage);
				}
				shelfeditadapter.notifyDataSetChanged();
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
	 * Every successful single delete reloads the list. In a batch, each selected ID gets its own
	 * job and reply, so three IDs can cause three reloads.
	 */
	private Handler deletecarthandler = new Handler() {
		public void handleMessage(Message msg) {
			resetdeletecartjob();
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				cartidlist.clear();
				ckb.setChecked(false);
				startgetcartlistjob();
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
	 * Same reply handling as deletecarthandler, but for emptying the whole cart.
	 */
	private Handler cleancarthandler = new Handler() {
		public void handleMessage(Message msg) {
			resetcleancartjob();
			Bundle dataBundle = msg.getData();
			if (msg.what == 1) {
				cartidlist.clear();
				ckb.setChecked(false);
				startgetcartlistjob();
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
	 * Both lists are created before the load starts and before the adapter is built, so the
	 * handler and the adapter share them. The load is started before initadapter; the handler's
	 * call on shelfeditadapter relies on the reply arriving after that assignment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_order_edit,
				container, false);
		super.fitHeader(rootView);
		img_btn = (RelativeLayout) rootView.findViewById(R.id.backBtn);
		layout_delete = (LinearLayout) rootView
				.findViewById(R.id.layout_delete);
		homeTitle = (TextView) rootView.findViewById(R.id.homeTitle);
		recycler = (RecyclerView) rootView.findViewById(R.id.recycler_shelf);
		ckb = (CheckBox) rootView.findViewById(R.id.checkBox2);
		goodsmessage = new ArrayList<OrderDetailsMessage>();
		cartidlist = new ArrayList<String>();
		startgetcartlistjob();
		initadapter();
		initrecycler();
		initView();
		return rootView;
	}

	private void initView() {

		homeTitle.setText("商品详单");
		img_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// Batch delete needs at least one selected ID; otherwise it shows a hint toast. After
		// confirmation, a checked select-all box clears the whole cart, and otherwise each
		// selected ID is deleted separately.
		layout_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cartidlist.size() > 0) {
					QHPopWindow.initPopuptWindow("确定删除？", getActivity(),
							new QHPopWindow.EnterOnclickListener() {
								
								@Override
								public void enteronclick() {
									if (ckb.isChecked()) {
										startcleancartjob();
									} else {
										for (int i = 0; i < cartidlist.size(); i++) {
											startdeletecartjob((cartidlist.get(i)).toString());
										}
									}
									// The selection is cleared as soon as the jobs are started,
									// before any reply arrives; the IDs have already been handed
									// to the jobs.
									cartidlist.clear();
								}
							});
				} else {
					QHToast.show(getActivity(), "请选中要删除的商品！", 3,
							2000);
				}
			}
		});
		// Copies the select-all state onto every item's flag and redraws the list; cartidlist is
		// not touched here.
		ckb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox ck = (CheckBox) v;
				for (int gi = 0; gi < goodsmessage.size(); gi++) {
					OrderDetailsMessage goods = goodsmessage.get(gi);
					goods.setIschecked(ck.isChecked());
				}
				shelfeditadapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * The check callback adds or removes one ID. List.remove drops only the first match, and
	 * select-all is checked exactly when the selected count equals the item count. For example,
	 * with 3 items, checking all 3 gives 3 == 3 and the box is checked; unchecking one gives 2 !=
	 * 3 and it is unchecked.
	 */
	public void initadapter() {
		shelfeditadapter = new ShelfEditAdapter(getContext(), goodsmessage);
		shelfeditadapter.setshelfcheckclick(new ShelfEditAdapter.ShelfCheckClick() {

			@Override
			public void onclickcheckshlef(boolean flag, int position,String QTSSHOPCARID) {
				if (flag) {
					cartidlist.add(QTSSHOPCARID);
				} else {
					cartidlist.remove(QTSSHOPCARID);
				}
				if (cartidlist.size() == goodsmessage.size()) {
					ckb.setChecked(true);
				} else {
					ckb.setChecked(false);
				}
			}
		});
		// The single-item dialog puts the confirm label on its negative button, which starts the
		// delete, and the cancel label on its positive button, which only dismisses. Touching
		// outside the dialog does not close it.
		shelfeditadapter.setshelfclick(new ShelfEditAdapter.ShelfAdapterClick() {

			@Override
			public void onclickshlef(View view, int position,final String QTSSHOPCARID) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage("确定删除？");
				builder.setTitle("提示");
				builder.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								startdeletecartjob(QTSSHOPCARID);
							}
						});
				builder.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.setCanceledOnTouchOutside(false);
				alertDialog.show();
			}
		});
	}

	public void initrecycler() {
		recycler.setHasFixedSize(true);
		recycler.setAdapter(shelfeditadapter);
		recycler.setLayoutManager(new LinearLayoutManager(getContext(),
				LinearLayoutManager.VERTICAL, false));
	}

	/**
	 * Creates a new load job each time; the field points to the latest one.
	 */
	private void startgetcartlistjob() {
		getcartlistjob = new GetCartListJob(getActivity(), getcartlisthandler);
		getcartlistjob.startJob();
	}

	/**
	 * The null check lets every handler call this without knowing whether a job is still held.
	 */
	private void resetgetcartlistjob() {
		if (getcartlistjob != null) {
			getcartlistjob.closeJob();
			getcartlistjob = null;
		}
	}

	/**
	 * During a batch, each call replaces the field, so it points only to the most recently started
	 * delete job.
	 */
	private void startdeletecartjob(String cartid) {
		deletecartjob = new DeleteCartJob(getActivity(), deletecarthandler,
				cartid);
		deletecartjob.startJob();
	}

	private void resetdeletecartjob() {
		if (deletecartjob != null) {
			deletecartjob.closeJob();
			deletecartjob = null;
		}
	}

	private void startcleancartjob() {
		cleancartjob = new CleanCartJob(getActivity(), cleancarthandler);
		cleancartjob.startJob();
	}

	private void resetcleancartjob() {
		if (cleancartjob != null) {
			cleancartjob.closeJob();
			cleancartjob = null;
		}
	}
}
