/*
 * Drives the app's order screens under Robolectric against a backend whose state lives in static
 * collections (Backend, OrderService, ShopService, ConsultService). The screens covered are
 * receipt addresses, placing and paying orders, vet-report orders, the order tabs and confirming
 * receipt. Each test signs in its own phone number, so the records it finds by token belong to it
 * alone. It seeds data with the static helpers near the end or with http calls to stub endpoints,
 * then clicks through the screens and checks both the visible text and the backend records.
 * Screens are followed with follow and answer, asynchronous work with waitUntil, and every toast
 * check is preceded by bringing its screen to the foreground.
 */
package com.draritra.android.zbm.yzhh.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.MainActivity;
import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.AddReceiptActivity;
import com.draritra.android.zbm.yzhh.activity.ChangeReceiptActivity;
import com.draritra.android.zbm.yzhh.activity.CreateVetReportActivity;
import com.draritra.android.zbm.yzhh.activity.GoodsDetailsActivity;
import com.draritra.android.zbm.yzhh.activity.OnlinePayActivity;
import com.draritra.android.zbm.yzhh.activity.OrderDetails1Activity;
import com.draritra.android.zbm.yzhh.activity.OrderDetailsActivity;
import com.draritra.android.zbm.yzhh.activity.OrderManageActivity;
import com.draritra.android.zbm.yzhh.activity.PayActivity;
import com.draritra.android.zbm.yzhh.activity.ReceiptAddrActivity;
import com.draritra.android.zbm.yzhh.activity.ShelfCartActivity;
import com.draritra.android.zbm.yzhh.activity.ShelfDetailsActivity;
import com.draritra.android.zbm.yzhh.activity.UserCenterActivity;
import com.draritra.android.zbm.yzhh.activity.WXPayActivity;
import com.draritra.android.zbm.yzhh.base.QHPopWindow;
import com.draritra.android.zbm.yzhh.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import backend.Backend;
import backend.ConsultService;
import backend.OrderService;
import backend.ShopService;

import static com.draritra.android.zbm.yzhh.TestSupport.LI;
import static com.draritra.android.zbm.yzhh.TestSupport.answer;
import static com.draritra.android.zbm.yzhh.TestSupport.answered;
import static com.draritra.android.zbm.yzhh.TestSupport.call;
import static com.draritra.android.zbm.yzhh.TestSupport.cart;
import static com.draritra.android.zbm.yzhh.TestSupport.dragUp;
import static com.draritra.android.zbm.yzhh.TestSupport.follow;
import static com.draritra.android.zbm.yzhh.TestSupport.foreground;
import static com.draritra.android.zbm.yzhh.TestSupport.http;
import static com.draritra.android.zbm.yzhh.TestSupport.launch;
import static com.draritra.android.zbm.yzhh.TestSupport.row;
import static com.draritra.android.zbm.yzhh.TestSupport.signIn;
import static com.draritra.android.zbm.yzhh.TestSupport.startBackend;
import static com.draritra.android.zbm.yzhh.TestSupport.tap;
import static com.draritra.android.zbm.yzhh.TestSupport.text;
import static com.draritra.android.zbm.yzhh.TestSupport.texts;
import static com.draritra.android.zbm.yzhh.TestSupport.toast;
import static com.draritra.android.zbm.yzhh.TestSupport.waitToast;
import static com.draritra.android.zbm.yzhh.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Receipt addresses, placing and paying orders, vet-recommended orders, my orders and receipt, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class OrderTest {
	@Test
	public void addAnAddressWithTheAreaPickerAndChooseTheDefault() throws Exception {
		String token = signIn("13900090001", "123456");
		// Seeds a default address (last argument "1") and keeps its id, so the end of the test can
		// check that this same record becomes the default again.
		String old = address(token, "王大伟", "东关大街1号", "370102", "1");
		Activity center = launch(UserCenterActivity.class, new Intent());
		// Under Robolectric the click only records the started intent, so the list is built from
		// that intent with a controller that the test keeps for pausing and resuming later.
		center.findViewById(R.id.relay_setgoods_addr).performClick();
		ActivityController<ReceiptAddrActivity> list = Robolectric.buildActivity(ReceiptAddrActivity.class,
				shadowOf(center).getNextStartedActivity()).setup();
		// Area id 370102 is shown as its province, city and district names, with the street
		// appended after them.
		waitUntil(() -> texts(list.get()).contains("山东省济南市历下区东关大街1号"));

		list.get().findViewById(R.id.btn_add_addr).performClick();
		Activity add = follow(list.get());
		assertTrue(add instanceof AddReceiptActivity);
		((TextView) add.findViewById(R.id.et_name)).setText("李小红");
		((TextView) add.findViewById(R.id.et_phone)).setText("13912345678");
		((TextView) add.findViewById(R.id.et_postcode)).setText("450000");
		((TextView) add.findViewById(R.id.et_detailaddr)).setText("花园路8号");
		((CheckBox) add.findViewById(R.id.cb_default)).setChecked(true);
		// The area picker is a separate activity whose result comes back to the add screen.
		add.findViewById(R.id.ll_getreceiptarea).performClick();
		Activity area = follow(add);
		// Each level of the picker loads only after the previous tap, so the loop waits for the
		// next name to appear before tapping it: province, then city, then district.
		for (String place : new String[] { "河南省", "郑州市", "金水区" }) {
			waitUntil(() -> texts(area).contains(place));
			tap(area, place);
		}
		// answer hands the picker's result back to the add screen, which joins the three names
		// into tv_receipt_area.
		answer(add, area);
		assertEquals("河南省郑州市金水区", text(add, R.id.tv_receipt_area));
		// The add screen must be in the foreground, or the save toast checked below would not
		// show.
		foreground(add);
		add.findViewById(R.id.submitBtn).performClick();
		// Submitting first asks for confirmation in a QHPopWindow, and getenter is its confirm
		// button.
		QHPopWindow.getenter().performClick();
		waitUntil(add::isFinishing);
		assertEquals("保存地址成功！", toast());
		// The new address is this user's second, after the seeded one; the picked names map to
		// area id 410105, and making it default resets the old one's flag to "0".
		JSONObject added = addressesOf(token).get(1);
		assertEquals("李小红", added.getString("QTSADDRESSNAME"));
		assertEquals("410105", added.getString("QTSAREAID"));
		assertEquals("1", added.getString("QTSADDRESSDEFAULT"));
		assertEquals("0", addressesOf(token).get(0).getString("QTSADDRESSDEFAULT"));

		// Pausing and resuming the list makes it fetch again, so the added address appears.
		list.pause().resume();
		waitUntil(() -> texts(list.get()).contains("河南省郑州市金水区花园路8号"));
		View oldRow = row(list.get(), "王大伟");
		// Each row's radio button mirrors the record's default flag: the old row is unchecked and
		// the new one is checked.
		assertFalse(((CompoundButton) oldRow.findViewById(R.id.rb_receiptaddr)).isChecked());
		assertTrue(((CompoundButton) row(list.get(), "李小红").findViewById(R.id.rb_receiptaddr)).isChecked());
		// Clicking the old row's radio button makes it the default through the backend, and the
		// polled check then sees the flags swapped back.
		oldRow.findViewById(R.id.rb_receiptaddr).performClick();
		waitUntil(() -> "1".equals(addressesOf(token).get(0).getString("QTSADDRESSDEFAULT")));
		assertEquals(old, addressesOf(token).get(0).getString("QTSADDRESSID"));
		assertEquals("0", addressesOf(token).get(1).getString("QTSADDRESSDEFAULT"));
	}

	@Test
	public void editAnAddressThenDeleteIt() throws Exception {
		String token = signIn("13900090002", "123456");
		address(token, "王大伟", "东关大街1号", "370102", "1");
		// Opened directly this time, since only the list and its edit screen matter here.
		ActivityController<ReceiptAddrActivity> list = Robolectric.buildActivity(ReceiptAddrActivity.class, new Intent()).setup();
		waitUntil(() -> texts(list.get()).contains("王大伟"));
		// llbtn_myaddr on a row opens that address for editing.
		row(list.get(), "王大伟").findViewById(R.id.llbtn_myaddr).performClick();
		Activity edit = follow(list.get());
		assertTrue(edit instanceof ChangeReceiptActivity);
		// 250000 is the postcode that address() stores, so this shows that the edit screen is
		// filled from the record.
		assertEquals("250000", text(edit, R.id.et_postcode));
		((TextView) edit.findViewById(R.id.et_detailaddr)).setText("经十路99号");
		edit.findViewById(R.id.submitBtn).performClick();
		QHPopWindow.getenter().performClick();
		waitUntil(edit::isFinishing);
		// Only the street was changed, and the area text derived from 370102 stays as it was.
		assertEquals("经十路99号", addressesOf(token).get(0).getString("QTSADDRESSDZ"));
		assertEquals("山东省济南市历下区", addressesOf(token).get(0).getString("QTSAREA"));

		list.pause().resume();
		waitUntil(() -> texts(list.get()).contains("山东省济南市历下区经十路99号"));
		row(list.get(), "王大伟").findViewById(R.id.llbtn_myaddr).performClick();
		Activity again = follow(list.get());
		// Deleting goes through the same confirmation popup as saving.
		again.findViewById(R.id.btn_delet_addr).performClick();
		QHPopWindow.getenter().performClick();
		waitUntil(again::isFinishing);
		assertTrue(addressesOf(token).isEmpty());
	}

	@Test
	public void placeAnOrderFromTheCartSpendingPoints() throws Exception {
		String token = signIn("13900090003", "123456");
		address(token, "王大伟", "东关大街1号", "370102", "1");
		// Grants 100 points to this phone through a stub endpoint before the confirm screen reads
		// them.
		http("/stub/points", "phone=13900090003&points=100&type=1");
		// Two of p01 and one of p03 in the cart give the totals checked below.
		cart(token, "p01", 2);
		cart(token, "p03", 1);
		Activity cart = launch(ShelfCartActivity.class, new Intent());
		waitUntil(() -> texts(cart).contains("伊维菌素注射液") && texts(cart).contains("阿莫西林可溶性粉"));
		// ckb_all selects every cart line, so both products go into the order.
		cart.findViewById(R.id.ckb_all).performClick();
		cart.findViewById(R.id.layout_confirm).performClick();
		Activity confirm = follow(cart);
		assertTrue(confirm instanceof OnlinePayActivity);
		// The address and the points load separately, so both are awaited before any value is
		// read.
		waitUntil(() -> "王大伟".equals(text(confirm, R.id.tv_farm_name)) && "100".equals(text(confirm, R.id.tv_mypoints)));
		assertEquals("山东省济南市历下区东关大街1号", text(confirm, R.id.tv_farm_address));
		// Worked numbers: one p03 costs 15.00, so two p01 make 39.60 and the goods total 54.60; 10
		// points are used and shown as 1.00, and the displayed total is 54.60 + 1.00 = 55.60.
		assertEquals("54.60", text(confirm, R.id.tv_prices));
		assertEquals("10", text(confirm, R.id.tv_paypoints));
		assertEquals("1.00", text(confirm, R.id.tv_pointstoprice));
		assertEquals("55.60", text(confirm, R.id.tv_shelftotalprice));

		confirm.findViewById(R.id.tv_confirm_order).performClick();
		// Placing the order also empties the cart lines it bought, so the test waits for both the
		// next screen and the empty cart.
		waitUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null && ShopService.cartLines(user(token)).isEmpty());
		assertEquals(WXPayActivity.class.getName(), shadowOf(confirm).getNextStartedActivity().getComponent().getClassName());
		JSONObject o = ordersOf(token).get(0);
		// The stored order keeps status "2", the value the unpaid-order tests below also expect,
		// and its total is the goods' 54.60 rather than the displayed 55.60.
		assertEquals("2", o.getString("QTNORDERSTATUS"));
		assertEquals("54.60", o.getString("QTNORDERTOTAL"));
		assertEquals("10", o.getString("QTNORDERPOINT"));
		// The city name is filled from the chosen address's area.
		assertEquals("济南市", o.getString("QTSCITYNAME"));
		assertEquals(2, o.getJSONArray("QHTORDERDETAIL").length());
		// 100 points minus the 10 spent leaves 90.
		assertEquals("90", user(token).getString("QTNBLCPOINTS"));
		// A payment entry keyed by the order id is what WXPayActivity's request is answered from.
		assertTrue(OrderService.payments.containsKey(o.getString("QTSORDERID")));
	}

	@Test
	public void anOrderRefusedForStockTakesTheWaitingDialogAway() throws Exception {
		String token = signIn("13900090012", "123456");
		address(token, "王大伟", "东关大街1号", "370102", "1");
		// Two of p07 are put in the cart so that lowering its stock to 1 below makes the order
		// fail.
		cart(token, "p07", 2);
		Activity cart = launch(ShelfCartActivity.class, new Intent());
		waitUntil(() -> texts(cart).contains("不锈钢自动饮水器"));
		cart.findViewById(R.id.ckb_all).performClick();
		cart.findViewById(R.id.layout_confirm).performClick();
		Activity confirm = follow(cart);
		waitUntil(() -> "王大伟".equals(text(confirm, R.id.tv_farm_name)));
		// The confirm screen must be in the foreground for the refusal toast to show.
		foreground(confirm);
		// The stock is lowered only after the confirm screen has loaded, so the refusal comes from
		// placing the order and not from loading the cart.
		JSONObject p = ShopService.product("p07");
		String stock = p.getString("QTNCOUNT");
		p.put("QTNCOUNT", "1");
		try {
			confirm.findViewById(R.id.tv_confirm_order).performClick();
			// The waiting dialog shows as soon as the order is sent, and the check after the toast
			// expects the refusal to dismiss it.
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			waitToast("库存不足！");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Restoring the shared product record in finally keeps its stock as it was for any
			// later test, even when an assertion fails.
			p.put("QTNCOUNT", stock);
		}
	}

	@Test
	public void buyNowWithoutADefaultAddressAsksForOneAndTakesTheChosenOne() throws Exception {
		String token = signIn("13900090004", "123456");
		// The only address is not a default ("0"), so the confirm screen opens with none selected.
		address(token, "王大伟", "东关大街1号", "370102", "0");
		Activity details = launch(ShelfDetailsActivity.class, new Intent().putExtra("QTSPRODUCTID", "p03"));
		waitUntil(() -> "伊维菌素注射液".equals(text(details, R.id.tv_shelf_title)));
		details.findViewById(R.id.tv_buy_now).performClick();
		// Buy now opens a popup window, and its layout_confirm goes on to the confirm screen.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layout_confirm).performClick();
		Activity confirm = follow(details);
		// layout_selectadd becomes visible when no address is chosen.
		waitUntil(() -> confirm.findViewById(R.id.layout_selectadd).getVisibility() == View.VISIBLE);
		foreground(confirm);
		confirm.findViewById(R.id.tv_confirm_order).performClick();
		// Placing the order without an address stops at this toast, and no order is created.
		assertEquals("请选择收货地址", toast());

		confirm.findViewById(R.id.ll_order_farm).performClick();
		Activity pick = follow(confirm);
		// The list is opened with selectFlag "selectAddress", which makes it act as a picker
		// instead of a manager.
		assertEquals("selectAddress", pick.getIntent().getStringExtra("selectFlag"));
		waitUntil(() -> texts(pick).contains("王大伟"));
		row(pick, "王大伟").findViewById(R.id.rb_receiptaddr).performClick();
		// In picker mode, clicking a row's radio button sets result code 99, which the confirm
		// screen takes the chosen address from.
		assertEquals(99, shadowOf(pick).getResultCode());
		answer(confirm, pick);
		assertEquals("山东省济南市历下区东关大街1号", text(confirm, R.id.tv_farm_address));
		confirm.findViewById(R.id.tv_confirm_order).performClick();
		waitUntil(() -> !ordersOf(token).isEmpty());
		// One p03 at 15.00 gives this total.
		assertEquals("15.00", ordersOf(token).get(0).getString("QTNORDERTOTAL"));
	}

	@Test
	public void payWithWeChatUnansweredLeavesTheOrderUnpaidAndPayable() throws Exception {
		String token = signIn("13900090005", "123456");
		// order() places an unpaid order for two of p03, which is worth 30.00.
		String id = order(token, address(token, "王大伟", "东关大街1号", "370102", "1"), "p03", 2);
		Activity orders = launch(OrderManageActivity.class, new Intent());
		// The unpaid tab's label carries its count in full-width brackets, and page 1 is that tab.
		waitUntil(() -> "待付款（1）".equals(text(orders, R.id.tvsecond2)) && texts(page(orders, 1)).contains("待付款"));
		row(page(orders, 1), "待付款").findViewById(R.id.btn_order_pay).performClick();
		Activity pay = follow(orders);
		assertTrue(pay instanceof PayActivity);
		assertEquals("30.00", text(pay, R.id.tv_prices));
		pay.findViewById(R.id.btn_pay).performClick();
		waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		// weChat answers the pay request to the entry screen without a paid notice, so no payment
		// is recorded.
		Activity entry = weChat(follow(pay));
		// The payment entry for the order is removed once the entry screen has handled WeChat's
		// answer.
		waitUntil(() -> !OrderService.payments.containsKey(id));
		assertTrue(entry.isFinishing());
		// Without the paid notice, the status stays "2".
		assertEquals("2", ordersOf(token).get(0).getString("QTNORDERSTATUS"));
		// Paying the same order again is still accepted (RESULT "1"), which shows it remains
		// payable.
		assertEquals("1", call("orderService_payOrder", new JSONObject().put("QTSORDERID", id).put("ROLE", "FARM"), token).getString("RESULT"));
	}

	@Test
	public void weChatPaidWithItsPaymentNoticeShowsTheOrderPaid() throws Exception {
		String token = signIn("13900090006", "123456");
		String id = order(token, address(token, "王大伟", "东关大街1号", "370102", "1"), "p03", 1);
		Activity pay = launch(PayActivity.class, new Intent().putExtra("QTSORDERTOTAL", "15.00").putExtra("QTSFARMQUESTIONID", "")
				.putExtra("QTSORDERID", id));
		// The code WeChat answers with: 0 here, and -1 in the failed-payment test, which produces
		// the failure dialog.
		WXAPIFactory.payAnswer(0);
		pay.findViewById(R.id.btn_pay).performClick();
		waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		http("/stub/order/paid", "id=" + id); // WeChat Pay's notice to the backend
		Activity entry = weChat(follow(pay));
		waitUntil(entry::isFinishing);
		assertEquals("支付成功！", toast());
		// A successful payment goes on to the order list.
		assertEquals(OrderManageActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
		// The paid notice moved the order to status "3".
		assertEquals("3", ordersOf(token).get(0).getString("QTNORDERSTATUS"));
	}

	@Test
	public void aFailedWeChatPaymentIsShownUntilTheUserClosesIt() throws Exception {
		String token = signIn("13900090016", "123456");
		String id = order(token, address(token, "王大伟", "东关大街1号", "370102", "1"), "p03", 1);
		Activity pay = launch(PayActivity.class, new Intent().putExtra("QTSORDERTOTAL", "15.00").putExtra("QTSORDERID", id));
		WXAPIFactory.payAnswer(-1);
		pay.findViewById(R.id.btn_pay).performClick();
		waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Activity entry = weChat(follow(pay));
		waitUntil(() -> !OrderService.payments.containsKey(id));
		// The failure dialog keeps the entry screen open, and the screen finishes only after the
		// dialog is dismissed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付结果：支付失败，请稍后重试或联系管理员！", shadowOf(dialog).getMessage().toString());
		assertTrue(dialog.isShowing());
		assertFalse(entry.isFinishing());
		dialog.dismiss();
		waitUntil(entry::isFinishing);
	}

	@Test
	public void anOrderPaidMeanwhileIsNotPaidTwice() throws Exception {
		String token = signIn("13900090007", "123456");
		String id = order(token, address(token, "王大伟", "东关大街1号", "370102", "1"), "p03", 1);
		Activity pay = launch(PayActivity.class, new Intent().putExtra("QTSORDERTOTAL", "15.00").putExtra("QTSORDERID", id));
		// The order is marked paid before the button is pressed, so the pay screen's check finds
		// it already paid.
		http("/stub/order/paid", "id=" + id);
		foreground(pay);
		pay.findViewById(R.id.btn_pay).performClick();
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("此订单已支付，请勿重复支付！", toast());
		// Nothing is started, so WeChat is never asked to pay.
		assertNull(shadowOf(pay).getNextStartedActivity());
	}

	@Test
	public void confirmAVetsRecommendedOrderAndPayOnline() throws Exception {
		String token = signIn("13900090008", "123456");
		address(token, "王大伟", "东关大街1号", "370102", "1");
		// An empty distributor means the report's goods are sold by the shop itself.
		JSONObject report = report(token, "");
		Activity goods = goodsOf(report);
		waitUntil(() -> "王大伟".equals(text(goods, R.id.tv_farm_name)) && "李秀兰".equals(text(goods, R.id.tv_order_vetname)));
		// The report prescribes the same goods as the cart test, so the total is again 54.60.
		assertEquals("54.60", text(goods, R.id.tv_order_total));
		assertEquals("2", text(goods, R.id.tv_order_ctcount));
		// tv_jxs, the distributor-pays button, stays hidden without a distributor and is shown in
		// the d01 test below.
		assertEquals(View.GONE, goods.findViewById(R.id.tv_jxs).getVisibility());
		goods.findViewById(R.id.tv_pay).performClick();
		waitUntil(() -> shadowOf(goods).peekNextStartedActivity() != null);
		Activity pay = follow(goods);
		assertTrue(pay instanceof PayActivity);
		assertEquals("54.60", text(pay, R.id.tv_prices));
		// The order is read as the shared live object, so the polling below sees the backend
		// update it.
		JSONObject o = ordersOf(token).get(0);
		// Confirming moves both the order and the report to status "2" asynchronously, so the
		// check is polled.
		waitUntil(() -> "2".equals(o.getString("QTNORDERSTATUS")) && "2".equals(report.getString("QTNDGREPORTSTATUS")));
		// The report's order reuses the report id as its order id.
		assertEquals(report.getString("QTSDGREPORTID"), o.getString("QTSORDERID"));
		assertEquals("东关大街1号", o.getString("QTSADDRESSDZ"));
		// Orders from a vet report carry order type "1".
		assertEquals("1", o.getString("QTNORDERTYPE"));
	}

	@Test
	public void aVetsRecommendedOrderNotConfirmedForWantOfNetworkStaysOnItsScreen() throws Exception {
		String token = signIn("13900090015", "123456");
		address(token, "王大伟", "东关大街1号", "370102", "1");
		Activity goods = goodsOf(report(token, ""));
		waitUntil(() -> "王大伟".equals(text(goods, R.id.tv_farm_name)) && "李秀兰".equals(text(goods, R.id.tv_order_vetname)));
		foreground(goods);
		// Stopping the backend makes every request fail as without a network, and the finally
		// block restarts it so later tests have a backend.
		Backend.stop();
		try {
			goods.findViewById(R.id.tv_pay).performClick();
			waitToast("没有网络连接！");
		} finally {
			startBackend();
		}
		// After the failure the screen stays open, nothing is started, and the order keeps its
		// status "1".
		assertFalse(goods.isFinishing());
		assertNull(shadowOf(goods).getNextStartedActivity());
		assertEquals("1", ordersOf(token).get(0).getString("QTNORDERSTATUS"));
	}

	@Test
	public void aVetsRecommendedOrderTheDistributorPays() throws Exception {
		String token = signIn("13900090009", "123456");
		address(token, "王大伟", "东关大街1号", "370102", "1");
		// Distributor d01 makes tv_jxs visible, and its name is shown on the goods screen.
		JSONObject report = report(token, "d01");
		Activity goods = goodsOf(report);
		waitUntil(() -> "王大伟".equals(text(goods, R.id.tv_farm_name)) && goods.findViewById(R.id.tv_jxs).getVisibility() == View.VISIBLE);
		assertEquals("历下惠农兽药经销部", text(goods, R.id.tv_order_dealername));
		// Handing the order to the distributor opens the order summary instead of payment.
		goods.findViewById(R.id.tv_jxs).performClick();
		waitUntil(() -> shadowOf(goods).peekNextStartedActivity() != null);
		Activity summary = follow(goods);
		assertTrue(summary instanceof OrderDetailsActivity);
		waitUntil(() -> "历下惠农兽药经销部".equals(text(summary, R.id.tv_order_dealername)));
		assertEquals("李秀兰", text(summary, R.id.tv_vet_name));
		assertEquals("王大伟", text(summary, R.id.tv_farm_name));
		// The order still moves to status "2", as with online payment.
		waitUntil(() -> "2".equals(ordersOf(token).get(0).getString("QTNORDERSTATUS")));
	}

	@Test
	public void myOrdersByTabWithTheirCountsAndOneOrdersDetails() throws Exception {
		String token = signIn("13900090010", "123456");
		http("/stub/points", "phone=13900090010&points=50&type=1");
		String address = address(token, "王大伟", "东关大街1号", "370102", "1");
		// Three orders in creation order: unpaid, then paid, then shipped.
		String unpaid = order(token, address, "p03", 1), paid = order(token, address, "p06", 1), shipped = order(token, address, "p01", 2);
		http("/stub/order/paid", "id=" + paid);
		http("/stub/order/paid", "id=" + shipped);
		// The express name is URL-encoded because it goes in a query string; the number is stored
		// as given.
		http("/stub/order/ship", "id=" + shipped + "&express=" + URLEncoder.encode("顺丰速运", "UTF-8") + "&no=SF1001");
		Activity main = launch(MainActivity.class, new Intent());
		main.findViewById(R.id.tabItem2).performClick();
		// The second bottom tab opens a popup window whose tv_order_manage entry leads to the
		// order screen.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_order_manage).performClick();
		Activity orders = follow(main);
		assertTrue(orders instanceof OrderManageActivity);
		waitUntil(() -> "待付款（1）".equals(text(orders, R.id.tvsecond2)) && "待发货（1）".equals(text(orders, R.id.tvthird2))
				&& "待收货（1）".equals(text(orders, R.id.tvforth2)));
		// Each tab's page loads its own list, so all four are awaited before any is compared.
		waitUntil(() -> numbers(page(orders, 0)).size() == 3 && numbers(page(orders, 1)).size() == 1
				&& numbers(page(orders, 2)).size() == 1 && numbers(page(orders, 3)).size() == 1);
		// The all-orders page lists the newest first, the reverse of creation order.
		assertEquals(Arrays.asList(shipped, paid, unpaid), numbers(page(orders, 0)));
		assertEquals(Collections.singletonList(unpaid), numbers(page(orders, 1)));
		assertEquals(Collections.singletonList(paid), numbers(page(orders, 2)));
		assertEquals(Collections.singletonList(shipped), numbers(page(orders, 3)));

		row(page(orders, 3), "待收货").performClick();
		Activity details = follow(orders);
		assertTrue(details instanceof OrderDetails1Activity);
		waitUntil(() -> "待收货".equals(text(details, R.id.tv_orderdetail_state)));
		assertEquals("商品已发货", text(details, R.id.tv_state));
		assertEquals("山东省济南市历下区东关大街1号", text(details, R.id.tv_farm_address));
		assertEquals("顺丰速运", text(details, R.id.tv_orderdetail_express));
		assertEquals("SF1001", text(details, R.id.tv_orderdetail_orderid));
		// The shipped order is two of p01, so its total is 2 × 19.80 = 39.60, with 10 points shown
		// as deducted.
		assertEquals("- 10积分", text(details, R.id.tv_points));
		assertEquals("￥39.60", text(details, R.id.tv_orderdetail_total));
		assertEquals("猪保姆商城", text(details, R.id.tv_dtb_name));
		// A pay time appears because the paid notice set one.
		assertFalse(text(details, R.id.tv_orderdetail_paytime).isEmpty());
		assertTrue(texts(details).contains("阿莫西林可溶性粉"));
	}

	@Test
	public void confirmReceiptMovesTheOrderOutOfToReceive() throws Exception {
		String token = signIn("13900090011", "123456");
		String id = order(token, address(token, "王大伟", "东关大街1号", "370102", "1"), "p03", 1);
		http("/stub/order/paid", "id=" + id);
		http("/stub/order/ship", "id=" + id);
		Activity orders = launch(OrderManageActivity.class, new Intent());
		// ll_order4 switches to the to-receive tab, page 3.
		orders.findViewById(R.id.ll_order4).performClick();
		waitUntil(() -> "待收货（1）".equals(text(orders, R.id.tvforth2)) && numbers(page(orders, 3)).size() == 1);
		foreground(orders);
		// The confirm-receipt button asks for confirmation through the same popup as the address
		// screens.
		row(page(orders, 3), "待收货").findViewById(R.id.btn_order_confirm).performClick();
		QHPopWindow.getenter().performClick();
		// After receipt the count drops to 0 and the row leaves the page.
		waitUntil(() -> "待收货（0）".equals(text(orders, R.id.tvforth2)) && numbers(page(orders, 3)).isEmpty());
		assertEquals("收货成功！", toast());
		// A received order has status "5".
		assertEquals("5", ordersOf(token).get(0).getString("QTNORDERSTATUS"));
	}

	@Test
	public void confirmingReceiptAfterLoadingMoreListsEachOrderOnce() throws Exception {
		String token = signIn("13900090013", "123456");
		String address = address(token, "王大伟", "东关大街1号", "370102", "1");
		// Eleven orders, each paid and shipped, all land in the to-receive tab, one more than a
		// first page holds.
		for (int i = 0; i < 11; i++) {
			String id = order(token, address, "p03", 1);
			http("/stub/order/paid", "id=" + id);
			http("/stub/order/ship", "id=" + id);
		}
		Activity orders = launch(OrderManageActivity.class, new Intent());
		orders.findViewById(R.id.ll_order4).performClick();
		RecyclerView list = (RecyclerView) page(orders, 3).findViewById(R.id.recycler_order);
		// The first page lists 10 orders.
		waitUntil(() -> "待收货（11）".equals(text(orders, R.id.tvforth2)) && list.getAdapter().getItemCount() == 10 + 1); // and the footer
		// Dragging the list up loads the next page, which holds the eleventh order.
		dragUp(list);
		waitUntil(() -> list.getAdapter().getItemCount() == 11 + 1);
		foreground(orders);
		row(page(orders, 3), "待收货").findViewById(R.id.btn_order_confirm).performClick();
		QHPopWindow.getenter().performClick();
		waitUntil(() -> "待收货（10）".equals(text(orders, R.id.tvforth2)));
		// The item count is checked only after the list job has answered, so a reload that kept
		// the old pages would show more than 10 + 1 items.
		answered("GetOrderListJob");
		assertEquals(10 + 1, list.getAdapter().getItemCount());
	}

	@Test
	public void theOrderAndReportScreensRecreatedByTheSystemShowTheirContentAgain() throws Exception {
		String token = signIn("13900090014", "123456");
		order(token, address(token, "王大伟", "东关大街1号", "370102", "1"), "p03", 1);
		// A controller is kept so that the activity can be recreated as the system would.
		ActivityController<OrderManageActivity> orders = Robolectric.buildActivity(OrderManageActivity.class, new Intent()).setup();
		waitUntil(() -> numbers(page(orders.get(), 0)).size() == 1);
		orders.recreate();
		// isShown also requires the restored page to be visible again, not only filled.
		waitUntil(() -> numbers(page(orders.get(), 0)).size() == 1 && page(orders.get(), 0).isShown());

		JSONObject report = report(token, "");
		// The same extras that goodsOf passes, so the recreated screen must load the same report.
		ActivityController<CreateVetReportActivity> shown = Robolectric.buildActivity(CreateVetReportActivity.class, new Intent()
				.putExtra("QTSDGREPORTID", report.getString("QTSDGREPORTID")).putExtra("QTSFARMQUESTIONID", report.getString("QTSFARMQUESTIONID"))
				.putExtra("QTSVETID", LI).putExtra("QTNDGREPORTTYPE", "1")).setup();
		waitUntil(() -> "猪肺疫".equals(text(shown.get(), R.id.reportTitle)));
		shown.recreate();
		waitUntil(() -> "猪肺疫".equals(text(shown.get(), R.id.reportTitle)));
	}

	/** Adds a receipt address through the stand-in, as AddReceiptJob would; answers its id. */
	static String address(String token, String name, String street, String area, String isDefault) throws Exception {
		// Every seeded address gets the same phone and postcode 250000; only name, street, area
		// and the default flag vary.
		JSONObject resp = call("addressService_addAddress", new JSONObject().put("QTSADDRESSNAME", name).put("QTSADDRESSSJ", "13912345678")
				.put("QTSADDRESSPOSTCODE", "250000").put("QTSAREAID", area).put("QTSADDRESSDZ", street).put("QTSADDRESSDEFAULT", isDefault), token);
		// The whole response is the failure message, so a refusal shows its reason.
		assertEquals(resp.toString(), "1", resp.getString("RESULT"));
		return resp.getJSONObject("DATA").getString("QTSADDRESSID");
	}

	/** Places a shop order through the stand-in, as CreateOrderJob would; answers its id. */
	static String order(String token, String address, String product, int count) throws Exception {
		// The order id is made by the caller, 32 hexadecimal digits with the dashes removed, and
		// the same id is returned.
		String id = UUID.randomUUID().toString().replace("-", "");
		JSONObject data = new JSONObject().put("QHTORDER", new JSONObject().put("QTSORDERID", id).put("QTSADDRESSID", address))
				.put("QHTORDERDETAIL", new JSONArray().put(new JSONObject().put("QTSPRODUCTID", product).put("QTNPRODUCTCOUNT", count)));
		JSONObject resp = call("orderService_shopSaveOrder", data, token);
		assertEquals(resp.toString(), "1", resp.getString("RESULT"));
		return id;
	}

	/** A question to 李秀兰 and her report prescribing p01*2 and p03, sold by the given distributor (or the shop). */
	static JSONObject report(String token, String distributor) throws Exception {
		// Adds a question of type "2" to the vet, and asserts its success.
		assertEquals("1", call("farmQuestionService_addQuestion", new JSONObject().put("QTNQUESTIONTYPE", "2").put("QTSVETID", LI)
				.put("QTSQUESTIONTITILE", "保育猪咳嗽").put("QTSQUESTIONCONTENT", "").put("QTSMESSAGEID", ""), token).getString("RESULT"));
		String question = "";
		// The question's id is found by matching its farm id to the user the token maps to; if
		// there are several, the last in the list wins.
		for (JSONObject q : ConsultService.questions) {
			if (q.getString("QTSFARMID").equals(Backend.tokens.get(token))) {
				question = q.getString("QTSFARMQUESTIONID");
			}
		}
		// The stub endpoint writes the report with diagnosis text 猪肺疫 and goods p01 times 2 and
		// p03 once, and answers its id.
		String id = new JSONObject(http("/stub/vet/report", "question=" + question + "&info=" + URLEncoder.encode("猪肺疫", "UTF-8")
				+ "&goods=p01*2,p03&distributor=" + distributor)).getString("QTSDGREPORTID");
		// The live report object is returned, not a copy, so tests can watch its status change.
		for (JSONObject r : ConsultService.reports) {
			if (r.getString("QTSDGREPORTID").equals(id)) {
				return r;
			}
		}
		// Reached only when the stub's id is absent from the reports.
		throw new AssertionError("no report");
	}

	/** From the report screen (as the report list opens it) to its goods. */
	static Activity goodsOf(JSONObject report) throws Exception {
		Activity shown = launch(CreateVetReportActivity.class, new Intent().putExtra("QTSDGREPORTID", report.getString("QTSDGREPORTID"))
				.putExtra("QTSFARMQUESTIONID", report.getString("QTSFARMQUESTIONID")).putExtra("QTSVETID", LI).putExtra("QTNDGREPORTTYPE", "1"));
		// The goods button is only pressed once the report has loaded its title.
		waitUntil(() -> "猪肺疫".equals(text(shown, R.id.reportTitle)));
		shown.findViewById(R.id.selectGoodsBtn).performClick();
		Activity goods = follow(shown);
		assertTrue(goods instanceof GoodsDetailsActivity);
		return goods;
	}

	/** WXPayActivity hands the PayReq to WeChat (the stand-in), which answers the app's WXPayEntryActivity. */
	static Activity weChat(Activity wxpay) throws Exception {
		assertTrue(wxpay instanceof WXPayActivity);
		// The started intent is read from the application, where the answer to WXPayEntryActivity
		// is recorded.
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		// WXPayEntryActivity is made the foreground screen before it is launched, so its toasts
		// show.
		foreground(WXPayEntryActivity.class.getName());
		return launch(WXPayEntryActivity.class, answer);
	}

	static JSONObject user(String token) {
		// Maps the token to its user id, then that id to the user record.
		return Backend.users.get(Backend.tokens.get(token));
	}

	/**
	 * Filters the shared address list by farm id, in the list's own order, which the tests rely on
	 * for .get(0) and .get(1).
	 */
	static List<JSONObject> addressesOf(String token) throws Exception {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject a : OrderService.addresses) {
			if (a.getString("QTSFARMID").equals(Backend.tokens.get(token))) {
				mine.add(a);
			}
		}
		return mine;
	}

	static List<JSONObject> ordersOf(String token) throws Exception {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		// Filters the shared order list to this token's user, in stored order.
		for (JSONObject o : OrderService.orders) {
			if (o.getString("QTSFARMID").equals(Backend.tokens.get(token))) {
				mine.add(o);
			}
		}
		return mine;
	}

	/** The page of one tab ("0" all, "1" unpaid, "2" to ship, "3" to receive) of the order screen. */
	static View page(Activity orders, int tab) {
		// The tag is the one a FragmentPagerAdapter gives each page; a page not yet created has no
		// fragment, and getView would fail on null.
		return ((FragmentActivity) orders).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_order + ":" + tab).getView();
	}

	/** The orders a page lists, by the full id each row keeps. */
	static List<String> numbers(View page) {
		List<String> ids = new ArrayList<String>();
		RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_order);
		// Only rows currently attached to the RecyclerView are read, and the footer is skipped
		// because it has no tv_orderid.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView id = (TextView) list.getChildAt(i).findViewById(R.id.tv_orderid);
			if (id != null) {
				ids.add(id.getText().toString());
			}
		}
		return ids;
	}

	/** QHToast shows only for the activity on top of the running task; before a test, no screen of ours is on top. */
	@Before
	public void noScreenOnTop() {
		// Naming the plain Activity class puts a class that none of the app's screens use on top.
		foreground("android.app.Activity");
	}
}
