/*
 * Robolectric tests of the vet screens against the in-process backend classes: finding vets by
 * search, area, specialty and rating, the recommended list, a vet's page with comments and
 * introduction, following, and buying an exclusive (VIP) vet through WeChat Pay. Tests seed state
 * through backend service calls (rateWang, call) and through signIn with distinct phone numbers.
 * They then drive the screens and compare what is shown with the backend data read back by call or
 * purchaseOf. shows() checks a RecyclerView row by row against an ordered name list, and pageDown
 * consumes the list's empty next page. pay() relays the intent that the WeChat side starts to the
 * app's entry activity.
 */
package com.draritra.android.zbm.yzhh.vets;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.MainActivity;
import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.BuyExclusiveActivity;
import com.draritra.android.zbm.yzhh.activity.BuyExclusiveHistoryActivity;
import com.draritra.android.zbm.yzhh.activity.DrHomePagerActivity;
import com.draritra.android.zbm.yzhh.activity.DrRecommendActivity;
import com.draritra.android.zbm.yzhh.activity.FindVetsActivity;
import com.draritra.android.zbm.yzhh.activity.MyConcernActivity;
import com.draritra.android.zbm.yzhh.activity.MyExclusiveActivity;
import com.draritra.android.zbm.yzhh.activity.WXPayActivity;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.util.StringUtil;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import backend.VetService;

import static com.draritra.android.zbm.yzhh.TestSupport.LI;
import static com.draritra.android.zbm.yzhh.TestSupport.ZHAO;
import static com.draritra.android.zbm.yzhh.TestSupport.answer;
import static com.draritra.android.zbm.yzhh.TestSupport.answered;
import static com.draritra.android.zbm.yzhh.TestSupport.call;
import static com.draritra.android.zbm.yzhh.TestSupport.dragUp;
import static com.draritra.android.zbm.yzhh.TestSupport.follow;
import static com.draritra.android.zbm.yzhh.TestSupport.foreground;
import static com.draritra.android.zbm.yzhh.TestSupport.http;
import static com.draritra.android.zbm.yzhh.TestSupport.launch;
import static com.draritra.android.zbm.yzhh.TestSupport.requests;
import static com.draritra.android.zbm.yzhh.TestSupport.signIn;
import static com.draritra.android.zbm.yzhh.TestSupport.tap;
import static com.draritra.android.zbm.yzhh.TestSupport.text;
import static com.draritra.android.zbm.yzhh.TestSupport.texts;
import static com.draritra.android.zbm.yzhh.TestSupport.toast;
import static com.draritra.android.zbm.yzhh.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Vets: find, recommended, a vet's page, follow, comments, exclusive (VIP) vets, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class VetsTest {
	/**
	 * The drid and QTSVETID that these tests use for 王建国.
	 */
	static final String WANG = "a1b2c3d4e5f60718293a4b5c6d7e8f03";
	/** Every vet, in the stand-in's order (综合排序). */
	static final List<String> ALL = Arrays.asList("张明远", "李秀兰", "王建国", "赵丽");

	@Test
	@Config(qualifiers = "w360dp-h480dp")
	public void findVetsBySearchAreaAndSpecialty() throws Exception {
		signIn("13900070001", "123456");
		ActivityController<FindVetsActivity> screen = Robolectric.buildActivity(FindVetsActivity.class, new Intent()).setup();
		Activity find = screen.get();
		RecyclerView list = (RecyclerView) find.findViewById(R.id.recycler_vets);
		// The first test works through the vet list: search narrows and clears it, then the area
		// and specialty pickers filter it through their results.
		waitUntil(() -> shows(list, ALL));

		((TextView) find.findViewById(R.id.chatTitle)).setText("王");
		find.findViewById(R.id.image_search).performClick();
		waitUntil(() -> shows(list, Collections.singletonList("王建国")));
		((TextView) find.findViewById(R.id.chatTitle)).setText("");
		find.findViewById(R.id.image_search).performClick();
		waitUntil(() -> shows(list, ALL));
		// Dragging to the end costs one list request for an empty next page, and that request is
		// answered here before the filters are used.
		pageDown(list);

		find.findViewById(R.id.layout_location).performClick();
		Activity area = follow(find);
		// The area picker is opened with hasall "1". Three taps choose province, city and
		// district.
		assertEquals("1", area.getIntent().getStringExtra("hasall"));
		for (String place : new String[] { "河南省", "郑州市", "金水区" }) {
			waitUntil(() -> texts(area).contains(place));
			tap(area, place);
		}
		// Handing the picker's result back to the find screen must cause exactly one vet list
		// request.
		assertEquals(1, requests("GetVetsListJob", () -> answer(screen, area)));
		waitUntil(() -> shows(list, Collections.singletonList("李秀兰")));
		assertTrue(texts(find).contains("金水区"));

		find.findViewById(R.id.layout_special).performClick();
		Activity special = follow(find);
		waitUntil(() -> texts(special).contains("猪病诊治"));
		tap(special, "猪病诊治");
		// 金水区 together with 猪病诊治 matches no vet. The adapter then holds 0 items instead of names
		// plus one, so shows() cannot be used and the no-vets layout is checked instead.
		answer(screen, special);
		waitUntil(() -> find.findViewById(R.id.layoutNoFindVets).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getAdapter().getItemCount());
	}

	@Test
	@Config(qualifiers = "w360dp-h480dp")
	public void findVetsSortedByRating() throws Exception {
		String token = signIn("13900070010", "123456");
		Activity find = launch(FindVetsActivity.class, new Intent());
		RecyclerView list = (RecyclerView) find.findViewById(R.id.recycler_vets);
		waitUntil(() -> shows(list, ALL));
		pageDown(list);
		find.findViewById(R.id.layout_comprehensive).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Choosing the rating sort must cost one list request. Its label then replaces the sort
		// title on the screen.
		assertEquals(1, requests("GetVetsListJob", () -> popup.findViewById(R.id.relay_good).performClick()));
		assertEquals(((TextView) popup.findViewById(R.id.tv_good)).getText(), ((TextView) find.findViewById(R.id.tv_comprehensive)).getText());

		// The same order is fetched straight from the service (ORDER "2"), checked to be
		// non-increasing in QTNSCORE and to differ from the default order, then expected on
		// screen.
		JSONArray rows = call("vetService_fetchVetList", new JSONObject().put("PAGE", "1").put("SIZE", "10").put("ORDER", "2"), token)
				.getJSONObject("DATA").getJSONArray("DATALIST");
		List<String> byScore = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++) {
			byScore.add(rows.getJSONObject(i).getString("QTSVETNAME"));
			assertTrue(i == 0 || Double.parseDouble(rows.getJSONObject(i - 1).getString("QTNSCORE")) >= Double
					.parseDouble(rows.getJSONObject(i).getString("QTNSCORE")));
		}
		assertNotEquals(ALL, byScore);
		waitUntil(() -> shows(list, byScore));
	}

	@Test
	public void recommendedVetsOpenTheVetsPage() throws Exception {
		signIn("13900070002", "123456");
		Activity list = launch(DrRecommendActivity.class, new Intent());
		waitUntil(() -> texts(list).contains("王建国"));
		List<String> shown = texts(list);
		// Recommended vets appear in the order 张明远, 李秀兰, 王建国, and 赵丽 is not among them.
		assertTrue(shown.indexOf("张明远") < shown.indexOf("李秀兰") && shown.indexOf("李秀兰") < shown.indexOf("王建国"));
		assertTrue(!shown.contains("赵丽"));
		waitUntil(() -> new File(DAO.getProjectCacheImageDir(), "f1e2d3c4b5a6978812233445566778a2").length() > 0);
		tap(list, "李秀兰");
		// Tapping a recommended vet starts the vet page with that vet's id as drid.
		assertEquals(LI, shadowOf(list).getNextStartedActivity().getStringExtra("drid"));
	}

	@Test
	public void vetsPageWithLatestCommentsAndFullIntroduction() throws Exception {
		// Two farmers rate 王建国. The later rating (farmer 0012, scores 5/4) is shown first with the
		// label 很满意, and the earlier one (3/3) second with the label 满意. Phone numbers are masked
		// to 139****.
		rateWang("13900070011", "母猪不发情", "3", "3", "回复很及时");
		rateWang("13900070012", "仔猪腹泻", "5", "4", "用药后好转了");
		String token = signIn("13900070003", "123456");
		Activity page = launch(DrHomePagerActivity.class, new Intent().putExtra("drid", WANG));
		waitUntil(() -> "王建国".equals(text(page, R.id.tv_drname)) && "139****0012".equals(text(page, R.id.tv_farmphone)));
		JSONObject vet = call("vetService_getVet", new JSONObject().put("QTSVETID", WANG), token).getJSONObject("DATA");
		// The page shows the vet's score formatted to two decimals, as taken from
		// vetService_getVet.
		assertEquals(String.format("%.2f", Double.parseDouble(vet.getString("QTNSCORE"))), text(page, R.id.tv_recommendleavel));
		assertEquals("兽医师", text(page, R.id.tv_homepage_drjob));
		// 王建国 has no exclusive price set, so the price field shows "-".
		assertEquals("-", text(page, R.id.tv_vipprice));
		assertEquals("很满意", text(page, R.id.tv_score));
		assertEquals("用药后好转了", text(page, R.id.tv_content));
		assertEquals("139****0011", text(page, R.id.tv_farmphone2));
		assertEquals("满意", text(page, R.id.tv_score2));
		assertEquals("回复很及时", text(page, R.id.tv_content2));

		page.findViewById(R.id.relay_recommend).performClick();
		Activity intro = follow(page);
		// The introduction screen loads the vet's education, full text and specialties.
		waitUntil(() -> "本科".equals(text(intro, R.id.tv_educate)));
		assertTrue(text(intro, R.id.tv_content).startsWith("潍坊养殖场驻场兽医"));
		assertTrue(texts(intro).contains("疫苗免疫"));
	}

	@Test
	public void allCommentsOnAVet() throws Exception {
		rateWang("13900070013", "育肥猪咳嗽", "2", "2", "还要再观察");
		signIn("13900070005", "123456");
		Activity page = launch(DrHomePagerActivity.class, new Intent().putExtra("drid", WANG));
		page.findViewById(R.id.layout_moreevaluate).performClick();
		Activity all = follow(page);
		waitUntil(() -> texts(all).contains("还要再观察"));
		List<String> shown = texts(all);
		int at = shown.indexOf("139****0013");
		// In the full comment list, the farmer's masked phone is followed within four entries by
		// the label 一般 (scores 2/2), the comment, and the question prefixed with 问题：.
		assertTrue(at >= 0 && shown.subList(at, at + 4).containsAll(Arrays.asList("一般", "还要再观察", "问题：育肥猪咳嗽")));
		assertEquals("全部评论", text(all, R.id.homeTitle));
	}

	@Test
	public void followAndUnfollowShowInTheFollowedList() throws Exception {
		String token = signIn("13900070004", "123456");
		Activity page = launch(DrHomePagerActivity.class, new Intent().putExtra("drid", WANG));
		waitUntil(() -> "王建国".equals(text(page, R.id.tv_drname)) && page.findViewById(R.id.ll_concern_no).getVisibility() == View.VISIBLE);
		page.findViewById(R.id.ll_concern_no).performClick();
		waitUntil(() -> page.findViewById(R.id.ll_concern_yes).getVisibility() == View.VISIBLE);
		// The follow is checked on the backend too, where RESULT "1" means followed.
		assertEquals("1", call("followService_isFollow", new JSONObject().put("QTSVETID", WANG), token).getString("RESULT"));

		Activity main = launch(MainActivity.class, new Intent());
		main.findViewById(R.id.relay_menu_concern).performClick();
		// The followed-vets screen is built from the intent that the main menu click started.
		ActivityController<MyConcernActivity> concern = Robolectric.buildActivity(MyConcernActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		waitUntil(() -> texts(concern.get()).contains("王建国"));
		tap(concern.get(), "王建国");
		Activity again = follow(concern.get());
		waitUntil(() -> "王建国".equals(text(again, R.id.tv_drname)) && again.findViewById(R.id.ll_concern_yes).getVisibility() == View.VISIBLE);
		again.findViewById(R.id.ll_concern_yes).performClick();
		waitUntil(() -> again.findViewById(R.id.ll_concern_no).getVisibility() == View.VISIBLE);

		// Pausing and resuming the followed-vets screen reloads it, so the unfollow made on the
		// vet page shows up as the empty tip.
		concern.pause().resume();
		waitUntil(() -> concern.get().findViewById(R.id.tv_tip_noconcern).getVisibility() == View.VISIBLE);
		assertTrue(!texts(concern.get()).contains("王建国"));
	}

	@Test
	public void buyingAnExclusiveVetStaysUnpaidWhenWeChatPayIsNotCompleted() throws Exception {
		String token = signIn("13900070006", "123456");
		Activity buy = openBuyScreen();
		buy.findViewById(R.id.tv_month_3).performClick();
		// Three months at 20.00 is 60.00.
		assertEquals("60.00", text(buy, R.id.tv_price));
		buy.findViewById(R.id.btn_pay).performClick();
		waitUntil(() -> shadowOf(buy).peekNextStartedActivity() != null);
		// The purchase is placed before WeChat opens, but with no paid notice the backend cancels
		// it, so the farmer has no exclusive vet afterwards.
		Activity entry = pay(follow(buy));

		JSONObject purchase = purchaseOf(token);
		assertEquals("3", purchase.getString("QTNBUYTIME"));
		assertEquals("60.00", purchase.getString("QTNTOTAL"));
		assertTrue(entry.isFinishing());
		waitUntil(() -> VetService.CANCELLED.equals(purchase.getString("QTNSTATE")));
		assertEquals("0", call("vetVIPService_isVetVIP", new JSONObject().put("QTSVETID", ZHAO), token).getString("RESULT"));
		assertEquals(0, call("vetVIPService_fetchVetVIPList", new JSONObject().put("PAGE", "").put("SIZE", ""), token)
				.getJSONObject("DATA").getJSONArray("DATALIST").length());
	}

	@Test
	public void payTappedTwiceThenLeftBeforeTheAnswerPlacesOnePurchaseAndOpensNothing() throws Exception {
		signIn("13900070014", "123456");
		Activity page = launch(DrHomePagerActivity.class, new Intent().putExtra("drid", ZHAO));
		waitUntil(() -> "20.00".equals(text(page, R.id.tv_vipprice)));
		page.findViewById(R.id.layout_buyexclusive).performClick();
		ActivityController<BuyExclusiveActivity> buy = Robolectric.buildActivity(BuyExclusiveActivity.class, shadowOf(page).getNextStartedActivity()).setup();
		waitUntil(() -> "240.00".equals(text(buy.get(), R.id.tv_price)));
		// Two quick taps and leaving the screen must still place only one BuyExclusiveJob. The
		// answer that arrives after destroy must start no activity.
		assertEquals(1, requests("BuyExclusiveJob", () -> {
			buy.get().findViewById(R.id.btn_pay).performClick();
			buy.get().findViewById(R.id.btn_pay).performClick();
			buy.pause().stop().destroy();
		}));
		answered("BuyExclusiveJob");
		assertNull(shadowOf(buy.get()).getNextStartedActivity());
	}

	@Test
	public void weChatPaidWithItsPaymentNoticeListsTheVetInMyExclusiveVetsAndHistory() throws Exception {
		String token = signIn("13900070007", "123456");
		Activity buy = openBuyScreen();
		// Sets WeChat to answer the pay request with code 0 before pay is tapped.
		WXAPIFactory.payAnswer(0);
		buy.findViewById(R.id.btn_pay).performClick();
		waitUntil(() -> shadowOf(buy).peekNextStartedActivity() != null);
		JSONObject purchase = purchaseOf(token);
		// The paid notice is posted for the purchase's serial number before the app gets WeChat's
		// answer, so the app can find the purchase paid.
		http("/stub/vip/paid", "id=" + purchase.getString("QTSSERIALNUM")); // WeChat Pay's notice to the backend
		Activity entry = pay(follow(buy));
		waitUntil(entry::isFinishing);
		assertEquals("支付成功！", toast());

		// After success, the entry activity leads back to the main screen.
		Activity main = follow(entry);
		assertTrue(main instanceof MainActivity);
		main.findViewById(R.id.relay_menu_exclusive).performClick();
		Activity mine = follow(main);
		assertTrue(mine instanceof MyExclusiveActivity);
		// begin and end are the purchase's stored dates, formatted as the app shows them, so the
		// list and history compare as text.
		String begin = StringUtil.dateFromLongToDateString(Long.parseLong(purchase.getString("QTDBEGINDATE")));
		String end = StringUtil.dateFromLongToDateString(Long.parseLong(purchase.getString("QTDENDDATE")));
		waitUntil(() -> texts(mine.findViewById(R.id.recycler_myexclusive)).containsAll(Arrays.asList("赵丽", end + " 到期")));
		waitUntil(() -> texts(mine.findViewById(R.id.recycler_recommend_exclusive)).contains("赵丽"));
		List<String> recommended = texts(mine.findViewById(R.id.recycler_recommend_exclusive));
		// 赵丽, once bought, still appears among recommended exclusive vets, after 李秀兰 and 张明远. 王建国,
		// who has no price, does not.
		assertTrue(recommended.indexOf("李秀兰") < recommended.indexOf("张明远") && recommended.indexOf("张明远") < recommended.indexOf("赵丽"));
		assertTrue(!recommended.contains("王建国"));

		tap(mine, "赵丽");
		Activity page = follow(mine);
		// A vet the farmer has bought shows 已购买 in place of the price.
		waitUntil(() -> "已购买".equals(text(page, R.id.tv_vipprice)));

		mine.findViewById(R.id.tv_order_edit).performClick();
		Activity history = follow(mine);
		assertTrue(history instanceof BuyExclusiveHistoryActivity);
		waitUntil(() -> texts(history).contains("赵丽"));
		// History shows the 12-month term, the paid 240.00 (12 × 20.00) and both dates.
		assertTrue(texts(history).containsAll(Arrays.asList("12个月", "￥240.00", begin, end)));
	}

	@Test
	public void aVetWithoutAPriceCannotBeBought() throws Exception {
		signIn("13900070008", "123456");
		Activity page = launch(DrHomePagerActivity.class, new Intent().putExtra("drid", WANG));
		waitUntil(() -> "王建国".equals(text(page, R.id.tv_drname)));
		foreground(page);
		page.findViewById(R.id.layout_buyexclusive).performClick();
		// Without a price the page only toasts a message and starts no purchase screen.
		assertEquals("医师未设置专属收费，暂时不能购买！", toast());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	/** The list drags to its end and loads its (empty) next page. */
	static void pageDown(RecyclerView list) throws Exception {
		// dragUp must trigger one GetVetsListJob, which answered then delivers before the test
		// goes on.
		assertEquals(1, requests("GetVetsListJob", () -> dragUp(list)));
		answered("GetVetsListJob");
	}

	/** Whether the list holds just these vets, in this order: each row it shows is the vet at its place. */
	static boolean shows(RecyclerView list, List<String> vets) {
		// Only laid-out rows are checked. A row without an adapter position fails, and a row past
		// the last name (the extra item) is not compared.
		for (int i = 0; i < list.getChildCount(); i++) {
			int at = list.getChildAdapterPosition(list.getChildAt(i));
			if (at < 0 || at < vets.size() && !vets.get(at).equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_vet_name)).getText().toString())) {
				return false;
			}
		}
		// The adapter must hold one item more than the names. With ALL, that is 5.
		return list.getAdapter().getItemCount() == vets.size() + 1;
	}

	/** A farmer asks 王建国 a question and rates the vet, through the consult services. */
	static void rateWang(String phone, String question, String service, String professional, String comment) throws Exception {
		String token = signIn(phone, "123456");
		// The question is addressed to WANG, and its returned id is what the comment call needs.
		String id = call("farmQuestionService_addQuestion", new JSONObject().put("QTNQUESTIONTYPE", "2").put("QTSVETID", WANG)
				.put("QTSQUESTIONTITILE", question).put("QTSQUESTIONCONTENT", question).put("QTSMESSAGEID", ""), token).getJSONObject("DATA")
				.getString("QTSFARMQUESTIONID");
		// A comment call that succeeds returns RESULT "1".
		assertEquals("1", call("farmQuestionService_commentQuestion", new JSONObject().put("QTSFARMQUESTIONID", id).put("QTNSERVICE", service)
				.put("QTNPROFESSIONAL", professional).put("QTSCOMMENTCONTENT", comment), token).getString("RESULT"));
	}

	/** From the vet page of 赵丽 (20.00 a month) to the purchase screen, 12 months preselected. */
	Activity openBuyScreen() throws Exception {
		Activity page = launch(DrHomePagerActivity.class, new Intent().putExtra("drid", ZHAO));
		// Waits until 赵丽's price is loaded, because the buy screen opened before that would not
		// have the price.
		waitUntil(() -> "20.00".equals(text(page, R.id.tv_vipprice)));
		page.findViewById(R.id.layout_buyexclusive).performClick();
		Activity buy = follow(page);
		assertTrue(buy instanceof BuyExclusiveActivity);
		// Twelve months at 20.00 gives the expected 240.00.
		waitUntil(() -> "240.00".equals(text(buy, R.id.tv_price)));
		return buy;
	}

	/** WXPayActivity hands the PayReq to WeChat (the stand-in), which answers the app's WXPayEntryActivity. */
	Activity pay(Activity wxpay) throws Exception {
		assertTrue(wxpay instanceof WXPayActivity);
		// The next activity started anywhere in the application is taken to be WeChat's answer to
		// the app.
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// That activity is put on top first so that its toast can show.
		foreground(answer.getComponent().getClassName());
		return launch(Class.forName(answer.getComponent().getClassName()).asSubclass(Activity.class), answer);
	}

	/** The farmer's latest VIP purchase in the stand-in's state. */
	static JSONObject purchaseOf(String token) throws Exception {
		// Returns the first purchase in the backend list that belongs to the token's farmer.
		for (JSONObject p : VetService.purchases) {
			if (p.getString("QTSFARMID").equals(Backend.tokens.get(token))) {
				return p;
			}
		}
		// A farmer with no purchase fails the test here instead of returning null.
		throw new AssertionError("no purchase");
	}

	/** QHToast shows only for the activity on top of the running task; before a test, no screen of ours is on top. */
	@Before
	public void noScreenOnTop() {
		foreground("android.app.Activity");
	}
}
