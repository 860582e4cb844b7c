package com.draritra.android.zbm.yzhh.vets;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.MainActivity;
import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.BuyExclusiveActivity;
import com.draritra.android.zbm.yzhh.activity.BuyExclusiveHistoryActivity;
import com.draritra.android.zbm.yzhh.activity.ChooseAreaActivity;
import com.draritra.android.zbm.yzhh.activity.DrHomePagerActivity;
import com.draritra.android.zbm.yzhh.activity.DrRecommendActivity;
import com.draritra.android.zbm.yzhh.activity.EvaluateListActivity;
import com.draritra.android.zbm.yzhh.activity.FindVetsActivity;
import com.draritra.android.zbm.yzhh.activity.MyConcernActivity;
import com.draritra.android.zbm.yzhh.activity.MyExclusiveActivity;
import com.draritra.android.zbm.yzhh.activity.VetRecommendActivity;
import com.draritra.android.zbm.yzhh.activity.WXPayActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import backend.VetService;

import static com.draritra.android.zbm.yzhh.TestSupport.call;
import static com.draritra.android.zbm.yzhh.TestSupport.follow;
import static com.draritra.android.zbm.yzhh.TestSupport.launch;
import static com.draritra.android.zbm.yzhh.TestSupport.signIn;
import static com.draritra.android.zbm.yzhh.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Vets: find, recommended, a vet's page, follow, comments, exclusive (VIP) vets, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VetsTest {
	static final String ZHANG = "a1b2c3d4e5f60718293a4b5c6d7e8f01", LI = "a1b2c3d4e5f60718293a4b5c6d7e8f02",
			WANG = "a1b2c3d4e5f60718293a4b5c6d7e8f03", ZHAO = "a1b2c3d4e5f60718293a4b5c6d7e8f04";

	@Test
	public void findVetsBySearchAreaSpecialtyAndSort() throws Exception {
		signIn("13900070001", "123456");
		Activity find = launch(FindVetsActivity.class, new Intent());
		waitUntil(() -> texts(find).contains("赵丽"));

		((TextView) find.findViewById(R.id.chatTitle)).setText("王");
		find.findViewById(R.id.image_search).performClick();
		waitUntil(() -> !texts(find).contains("赵丽"));
		assertTrue(texts(find).contains("王建国") && !texts(find).contains("张明远") && !texts(find).contains("李秀兰"));
		((TextView) find.findViewById(R.id.chatTitle)).setText("");
		find.findViewById(R.id.image_search).performClick();
		waitUntil(() -> texts(find).contains("赵丽"));

		find.findViewById(R.id.layout_location).performClick();
		Activity area = follow(find);
		assertEquals("1", area.getIntent().getStringExtra("hasall"));
		for (String place : new String[] { "河南省", "郑州市", "金水区" }) {
			waitUntil(() -> texts(area).contains(place));
			tap(area, place);
		}
		answer(find, area);
		waitUntil(() -> !texts(find).contains("赵丽"));
		assertTrue(texts(find).contains("李秀兰") && texts(find).contains("金水区"));

		find.findViewById(R.id.layout_special).performClick();
		Activity special = follow(find);
		waitUntil(() -> texts(special).contains("猪病诊治"));
		tap(special, "猪病诊治");
		answer(find, special);
		waitUntil(() -> find.findViewById(R.id.layoutNoFindVets).getVisibility() == View.VISIBLE);
		assertTrue(!texts(find).contains("李秀兰"));

	}

	@Test
	public void findVetsSortedByRating() throws Exception {
		String token = signIn("13900070010", "123456");
		Activity find = launch(FindVetsActivity.class, new Intent());
		waitUntil(() -> texts(find).contains("赵丽"));
		find.findViewById(R.id.layout_comprehensive).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.relay_good).performClick();
		assertEquals(((TextView) popup.findViewById(R.id.tv_good)).getText(), ((TextView) find.findViewById(R.id.tv_comprehensive)).getText());

		JSONArray rows = call("vetService_fetchVetList", new JSONObject().put("PAGE", "1").put("SIZE", "10").put("ORDER", "2"), token)
				.getJSONObject("DATA").getJSONArray("DATALIST");
		List<String> byScore = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++) {
			byScore.add(rows.getJSONObject(i).getString("QTSVETNAME"));
			assertTrue(i == 0 || Double.parseDouble(rows.getJSONObject(i - 1).getString("QTNSCORE")) >= Double
					.parseDouble(rows.getJSONObject(i).getString("QTNSCORE")));
		}
		waitUntil(() -> {
			List<String> shown = new ArrayList<String>(texts(find));
			shown.retainAll(byScore);
			return shown.equals(byScore);
		});
	}

	@Test
	public void recommendedVetsOpenTheVetsPage() throws Exception {
		signIn("13900070002", "123456");
		Activity list = launch(DrRecommendActivity.class, new Intent());
		waitUntil(() -> texts(list).contains("王建国"));
		List<String> shown = texts(list);
		assertTrue(shown.indexOf("张明远") < shown.indexOf("李秀兰") && shown.indexOf("李秀兰") < shown.indexOf("王建国"));
		assertTrue(!shown.contains("赵丽"));
		tap(list, "李秀兰");
		assertEquals(LI, shadowOf(list).getNextStartedActivity().getStringExtra("drid"));
	}

	@Test
	public void vetsPageAndFullIntroduction() throws Exception {
		signIn("13900070003", "123456");
		Activity page = launch(DrHomePagerActivity.class, new Intent().putExtra("drid", LI));
		waitUntil(() -> "李秀兰".equals(text(page, R.id.tv_drname)));
		assertEquals("高级兽医师", text(page, R.id.tv_homepage_drjob));
		assertEquals("50.00", text(page, R.id.tv_vipprice));
		assertEquals("4.85", text(page, R.id.tv_recommendleavel));
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_gao).getVisibility());
		waitUntil(() -> page.findViewById(R.id.ll_concern_no).getVisibility() == View.VISIBLE);

		page.findViewById(R.id.relay_recommend).performClick();
		Activity intro = follow(page);
		waitUntil(() -> "博士".equals(text(intro, R.id.tv_educate)));
		assertTrue(text(intro, R.id.tv_content).startsWith("河南农业大学"));
		assertTrue(texts(intro).contains("营养饲料"));
	}

	@Test
	public void followAndUnfollowShowInTheFollowedList() throws Exception {
		String token = signIn("13900070004", "123456");
		Activity page = launch(DrHomePagerActivity.class, new Intent().putExtra("drid", WANG));
		waitUntil(() -> page.findViewById(R.id.ll_concern_no).getVisibility() == View.VISIBLE);
		page.findViewById(R.id.ll_concern_no).performClick();
		waitUntil(() -> page.findViewById(R.id.ll_concern_yes).getVisibility() == View.VISIBLE);
		assertEquals("1", call("followService_isFollow", new JSONObject().put("QTSVETID", WANG), token).getString("RESULT"));

		ActivityController<MyConcernActivity> concern = Robolectric.buildActivity(MyConcernActivity.class, new Intent()).setup();
		waitUntil(() -> texts(concern.get()).contains("王建国"));
		tap(concern.get(), "王建国");
		Activity again = follow(concern.get());
		waitUntil(() -> again.findViewById(R.id.ll_concern_yes).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.ll_concern_yes).performClick();
		waitUntil(() -> again.findViewById(R.id.ll_concern_no).getVisibility() == View.VISIBLE);

		concern.pause().resume();
		waitUntil(() -> concern.get().findViewById(R.id.tv_tip_noconcern).getVisibility() == View.VISIBLE);
		assertTrue(!texts(concern.get()).contains("王建国"));
	}

	@Test
	public void buyingAnExclusiveVetStaysUnpaidWhenWeChatPayIsNotCompleted() throws Exception {
		String token = signIn("13900070006", "123456");
		Activity buy = openBuyScreen();
		buy.findViewById(R.id.tv_month_3).performClick();
		assertEquals("60.00", text(buy, R.id.tv_price));
		buy.findViewById(R.id.btn_pay).performClick();
		waitUntil(() -> shadowOf(buy).peekNextStartedActivity() != null);
		Activity entry = pay(follow(buy));

		JSONObject purchase = purchaseOf(token);
		assertEquals("3", purchase.getString("QTNBUYTIME"));
		assertEquals("60.00", purchase.getString("QTNTOTAL"));
		assertTrue(entry.isFinishing());
		assertEquals("0", call("vetVIPService_isVetVIP", new JSONObject().put("QTSVETID", ZHAO), token).getString("RESULT"));
		assertEquals(0, call("vetVIPService_fetchVetVIPList", new JSONObject().put("PAGE", "").put("SIZE", ""), token)
				.getJSONObject("DATA").getJSONArray("DATALIST").length());
	}

	@Test
	public void aPaidAnswerFromWeChatAloneDoesNotMakeTheServerCountThePurchasePaid() throws Exception {
		String token = signIn("13900070007", "123456");
		Activity buy = openBuyScreen();
		WXAPIFactory.payAnswer(0);
		buy.findViewById(R.id.btn_pay).performClick();
		waitUntil(() -> shadowOf(buy).peekNextStartedActivity() != null);
		Activity entry = pay(follow(buy));
		waitUntil(() -> entry.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
		assertEquals("你的交易支付因网络原因暂时无法反馈结果，请稍候刷新查看本次支付的结果！", toast());
		assertEquals("0", call("vetVIPService_isVetVIP", new JSONObject().put("QTSVETID", purchaseOf(token).getString("QTSSERIALNUM")), token)
				.getString("RESULT"));
	}

	@Test
	public void aVetWithoutAPriceCannotBeBought() throws Exception {
		signIn("13900070008", "123456");
		Activity page = launch(DrHomePagerActivity.class, new Intent().putExtra("drid", WANG));
		waitUntil(() -> "王建国".equals(text(page, R.id.tv_drname)));
		foreground(page);
		page.findViewById(R.id.layout_buyexclusive).performClick();
		assertEquals("医师未设置专属收费，暂时不能购买！", toast());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void myExclusiveVetsRecommendedVipVetsAndPurchaseHistory() throws Exception {
		signIn("13900070009", "123456");
		Activity mine = launch(MyExclusiveActivity.class, new Intent());
		waitUntil(() -> texts(mine).contains("赵丽"));
		List<String> shown = texts(mine);
		assertTrue(shown.indexOf("李秀兰") < shown.indexOf("张明远") && shown.indexOf("张明远") < shown.indexOf("赵丽"));
		assertTrue(!shown.contains("王建国"));
		waitUntil(() -> mine.findViewById(R.id.layout_noexclusive).getVisibility() == View.VISIBLE);

		mine.findViewById(R.id.tv_order_edit).performClick();
		Activity history = follow(mine);
		assertTrue(history instanceof BuyExclusiveHistoryActivity);
		waitUntil(() -> history.findViewById(R.id.layout_nodata).getVisibility() == View.VISIBLE);
	}

	/** From the vet page of 赵丽 (20.00 a month) to the purchase screen, 12 months preselected. */
	Activity openBuyScreen() throws Exception {
		Activity page = launch(DrHomePagerActivity.class, new Intent().putExtra("drid", ZHAO));
		waitUntil(() -> "20.00".equals(text(page, R.id.tv_vipprice)));
		page.findViewById(R.id.layout_buyexclusive).performClick();
		Activity buy = follow(page);
		assertTrue(buy instanceof BuyExclusiveActivity);
		waitUntil(() -> "240.00".equals(text(buy, R.id.tv_price)));
		return buy;
	}

	/** WXPayActivity hands the PayReq to WeChat (the stand-in), which answers the app's WXPayEntryActivity. */
	Activity pay(Activity wxpay) throws Exception {
		assertTrue(wxpay instanceof WXPayActivity);
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		foreground(answer.getComponent().getClassName());
		return launch(Class.forName(answer.getComponent().getClassName()).asSubclass(Activity.class), answer);
	}

	/** The farmer's latest VIP purchase in the stand-in's state. */
	static JSONObject purchaseOf(String token) throws Exception {
		for (JSONObject p : VetService.purchases) {
			if (p.getString("QTSFARMID").equals(Backend.tokens.get(token))) {
				return p;
			}
		}
		throw new AssertionError("no purchase");
	}

	/** Hands a finished picker's result back to the screen that started it, as Android does. */
	static void answer(Activity to, Activity picker) throws Exception {
		waitUntil(picker::isFinishing);
		shadowOf(to).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** QHToast shows only for the activity on top of the running task; before a test, no screen of ours is on top. */
	@Before
	public void noScreenOnTop() {
		foreground("android.app.Activity");
	}

	static void foreground(Activity a) {
		foreground(a.getClass().getName());
	}

	static void foreground(String screen) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), screen);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastText)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text of every TextView shown on the screen, in layout order. */
	static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Taps the text shown on the screen: the click goes to the nearest view that listens for it. */
	static void tap(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
