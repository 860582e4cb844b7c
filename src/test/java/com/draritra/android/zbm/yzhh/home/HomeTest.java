/*
 * Drives the main screen, its drawer menu, the message centre, the community pages and the disease
 * library under Robolectric, with each test signing in its own phone number. Data is seeded
 * through the service API with call and through admin HTTP routes with post and approve. Web pages
 * are checked both by the URL the WebView last loaded and by fetching the same path over HTTP. A
 * tap on a link inside a page is simulated by calling the WebViewClient's shouldOverrideUrlLoading
 * directly, and the screen the app starts is then opened with follow. Toasts show only once a test
 * has brought a screen forward, since noScreenOnTop runs first.
 */
package com.draritra.android.zbm.yzhh.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.draritra.android.zbm.yzhh.MainActivity;
import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.activity.ChatActivity;
import com.draritra.android.zbm.yzhh.activity.CommentsCCActivity;
import com.draritra.android.zbm.yzhh.activity.CommentsOneActivity;
import com.draritra.android.zbm.yzhh.activity.DiseaseOneLibActivity;
import com.draritra.android.zbm.yzhh.activity.DrHomePagerActivity;
import com.draritra.android.zbm.yzhh.activity.DrRecommendActivity;
import com.draritra.android.zbm.yzhh.activity.FactoryWebActivity;
import com.draritra.android.zbm.yzhh.activity.FeedBackActivity;
import com.draritra.android.zbm.yzhh.activity.FindVetsActivity;
import com.draritra.android.zbm.yzhh.activity.InfoCenterActivity;
import com.draritra.android.zbm.yzhh.activity.InfoContentActivity;
import com.draritra.android.zbm.yzhh.activity.IntegralActivity;
import com.draritra.android.zbm.yzhh.activity.MyConcernActivity;
import com.draritra.android.zbm.yzhh.activity.MyExclusiveActivity;
import com.draritra.android.zbm.yzhh.activity.QuickAskActivity;
import com.draritra.android.zbm.yzhh.activity.SetActivity;
import com.draritra.android.zbm.yzhh.activity.UserCenterActivity;
import com.draritra.android.zbm.yzhh.activity.VeterinaryDrugActivity;
import com.draritra.android.zbm.yzhh.db.DAO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Base64;

import backend.Backend;
import backend.HomeService;

import static com.draritra.android.zbm.yzhh.TestSupport.LI;
import static com.draritra.android.zbm.yzhh.TestSupport.PNG;
import static com.draritra.android.zbm.yzhh.TestSupport.ZHANG;
import static com.draritra.android.zbm.yzhh.TestSupport.call;
import static com.draritra.android.zbm.yzhh.TestSupport.dragUp;
import static com.draritra.android.zbm.yzhh.TestSupport.follow;
import static com.draritra.android.zbm.yzhh.TestSupport.foreground;
import static com.draritra.android.zbm.yzhh.TestSupport.http;
import static com.draritra.android.zbm.yzhh.TestSupport.launch;
import static com.draritra.android.zbm.yzhh.TestSupport.signIn;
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

/** Main screen, left menu, message centre, community and disease library, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Base of every page the app loads in a WebView; http() is given the same paths without the
	 * host part.
	 */
	static final String WEB = "http://127.0.0.1:10083/pig/web/";
	@Test
	public void homePageShowsProfileUnreadCountAndBanners() throws Exception {
		String token = signIn("13900050001", "123456");
		// Saves a farm name and a Base64 head picture, so the home header and the menu have a name
		// and an image to load.
		call("farmService_saveFarm", new JSONObject().put("QTSFARMNAME", "王大牛").put("QTSHEAD", Base64.getEncoder().encodeToString(PNG)), token);
		// Two unread messages, one of type "1" and one of type "2", make the home badge read "2".
		post("13900050001", "1", "本周猪价", "猪价小幅回升");
		post("13900050001", "2", "系统维护", "今晚系统维护");
		MainActivity main = launch(MainActivity.class, new Intent());
		ImageView menuHead = main.findViewById(R.id.imgbtn_userhead);
		// The placeholder's constant state; once the menu head's state differs from it, a
		// downloaded picture has replaced the placeholder.
		Drawable.ConstantState placeholder = main.getResources().getDrawable(R.drawable.head, null).getConstantState();

		waitUntil(() -> "王大牛".equals(text(main, R.id.tv_home_name)));
		// The points value is shown with a trailing space.
		assertEquals("0 ", text(main, R.id.tv_home_integral));
		assertEquals("2", text(main, R.id.msg_tip_info));
		assertEquals(View.VISIBLE, main.findViewById(R.id.msg_tip_info).getVisibility());
		waitUntil(() -> menuHead.getDrawable().getConstantState() != placeholder);
		String head = Backend.users.get(Backend.tokens.get(token)).getString("QTSHEAD");
		// The head picture is cached under the file name stored in QTSHEAD.
		assertTrue(new File(DAO.getProjectCacheImageDir(), head).length() > 0);
		waitUntil(() -> ((ViewGroup) main.findViewById(R.id.flipper)).getChildCount() == 2);
	}

	@Test
	public void bannerShortcutsAndLeftMenuOpenTheirScreens() throws Exception {
		signIn("13900050002", "123456");
		MainActivity main = launch(MainActivity.class, new Intent());
		View flipper = main.findViewById(R.id.flipper);
		waitUntil(() -> ((ViewGroup) flipper).getChildCount() == 2);
		// The banner is opened by touch events dispatched on the flipper.
		tapOn(flipper);
		Intent banner = shadowOf(main).getNextStartedActivity();
		assertEquals("春季猪病防控要点", banner.getStringExtra("factoryname"));
		Activity page = launch(FactoryWebActivity.class, banner);
		assertEquals(WEB + "cms/banner.htm?id=1", shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		// The same page fetched over HTTP must contain the banner's title.
		assertTrue(http("/pig/web/cms/banner.htm?id=1", null).contains("春季猪病防控要点"));

		// The quick-ask shortcut starts a type "1" question.
		assertEquals("1", opens(main, R.id.quickQskBtn, QuickAskActivity.class).getStringExtra("QTNQUESTIONTYPE"));
		opens(main, R.id.findDocBtn, FindVetsActivity.class);
		opens(main, R.id.docGroomBtn, DrRecommendActivity.class);
		Intent drugs = opens(main, R.id.img_veterinary_drug, VeterinaryDrugActivity.class);
		assertEquals("1", drugs.getStringExtra("reclassifyid"));
		assertEquals("兽药", drugs.getStringExtra("titlename"));
		// The disease-library button switches the main screen in place: the title changes and its
		// WebView loads the library index, and no screen is started.
		main.findViewById(R.id.selfDocBtn).performClick();
		assertEquals("疾病库", text(main, R.id.homeTitle));
		assertEquals(WEB + "delib/index.htm", shadowOf((WebView) main.findViewById(R.id.webView1)).getLastLoadedUrl());

		main.findViewById(R.id.img_home_head).performClick();
		DrawerLayout drawer = main.findViewById(R.id.id_drawerLayout);
		// the drawer slides open on draw passes, which Robolectric does not make by itself
		for (int i = 0; i < 20 && !drawer.isDrawerOpen(Gravity.LEFT); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		// With the drawer open, each menu item must start its own screen.
		opens(main, R.id.relay_menu_usercenter, UserCenterActivity.class);
		opens(main, R.id.relay_menu_integral, IntegralActivity.class);
		opens(main, R.id.relay_menu_concern, MyConcernActivity.class);
		opens(main, R.id.relay_menu_exclusive, MyExclusiveActivity.class);
		opens(main, R.id.relay_menu_feedback, FeedBackActivity.class);
		opens(main, R.id.relay_menu_set, SetActivity.class);
	}

	@Test
	public void readingAMessageMarksItReadAndTheBadgesDrop() throws Exception {
		String token = signIn("13900050003", "123456");
		post("13900050003", "1", "防疫通知", "请按时免疫");
		post("13900050003", "2", "版本更新", "新版本已发布");
		// Built with a controller rather than with launch, so that pause and resume can be driven
		// later.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		MainActivity main = home.get();
		waitUntil(() -> "2".equals(text(main, R.id.msg_tip_info)));
		main.findViewById(R.id.relay_msgbtn).performClick();
		Activity centre = follow(main);
		assertTrue(centre instanceof InfoCenterActivity);
		// The centre opens on the tab of type "1" messages; the system badge shows "1" for the
		// unread type "2" message.
		waitUntil(() -> texts(centre).contains("防疫通知") && "1".equals(text(centre, R.id.msg_tip_sys)));
		assertFalse(texts(centre).contains("版本更新"));

		// The system tab lists only type "2" messages, and the unread marker shows beside the
		// unread one.
		centre.findViewById(R.id.relay_info_sys).performClick();
		waitUntil(() -> texts(centre).contains("版本更新"));
		assertFalse(texts(centre).contains("防疫通知"));
		assertEquals(View.VISIBLE, centre.findViewById(R.id.image_noread).getVisibility());
		tap(centre, "版本更新");
		Activity message = follow(centre);
		assertTrue(message instanceof InfoContentActivity);
		assertEquals("新版本已发布", text(message, R.id.tv_info_content));
		// Opening the message marks it read on the server, so the unread count the service gives
		// under SYSTEM drops to "0"; it is polled since the update runs in the background.
		waitUntil(() -> "0".equals(call("userInformationService_countUnread", new JSONObject(), token).getJSONObject("DATA").getString("SYSTEM")));

		// Pausing and resuming the main screen makes it count the unread messages again: one type
		// "1" message is still unread.
		home.pause().resume();
		waitUntil(() -> "1".equals(text(main, R.id.msg_tip_info)));
	}

	@Test
	public void backFromAMessageReadAfterLoadingMoreTheListStartsFromTheNewest() throws Exception {
		signIn("13900050010", "123456");
		for (int i = 1; i <= 13; i++) {
			post("13900050010", "1", "通知" + i, "内容" + i);
		}
		ActivityController<InfoCenterActivity> centre = Robolectric.buildActivity(InfoCenterActivity.class, new Intent()).setup();
		RecyclerView list = (RecyclerView) centre.get().findViewById(R.id.recycler_info);
		// The adapter holds one item more than the messages loaded: 11 for the first 10, 14 once
		// all 13 are in.
		waitUntil(() -> list.getAdapter().getItemCount() == 11);
		dragUp(list);
		waitUntil(() -> list.getAdapter().getItemCount() == 14);
		// The second drag reaches past the last message, and the list shows that there are no
		// more.
		dragUp(list);
		// the empty last page has come: a reply still on its way would be taken for the first page after the restart
		waitUntil(() -> texts(list).contains("—— 没有更多了 ——"));
		tap(centre.get(), "通知1");
		assertTrue(shadowOf(centre.get()).getNextStartedActivity().getComponent().getClassName().endsWith("InfoContentActivity"));

		// Going away and coming back must reset the list to its first page: newest first, the 10
		// messages run from 通知13 down to 通知4, which gives 11 items.
		centre.pause().stop().restart().resume();
		waitUntil(() -> list.getAdapter().getItemCount() == 11 && texts(list).contains("通知4"));
	}

	@Test
	public void theMessageCentreRecreatedByTheSystemListsItsMessagesAgain() throws Exception {
		signIn("13900050012", "123456");
		post("13900050012", "1", "防疫通知", "请按时免疫");
		// recreate right after setup runs the create path again with saved state, and the messages
		// must be loaded again, not left empty.
		ActivityController<InfoCenterActivity> centre = Robolectric.buildActivity(InfoCenterActivity.class, new Intent()).setup().recreate();
		waitUntil(() -> texts(centre.get()).contains("防疫通知"));
	}

	@Test
	public void communityHomeChannelsArticlesAndCommentPages() throws Exception {
		String token = signIn("13900050004", "123456");
		call("cmsService_addComment", new JSONObject().put("QTSCHANNELCONTENTID", "ar02").put("QTSCONTENTCOMMENTTEXT", "产房要保温")
				.put("QTSCONTENTCOMMENTPID", ""), token);
		// The comment counts on the channel page only after it is approved.
		approve("产房要保温");
		MainActivity main = launch(MainActivity.class, new Intent());
		// tabItem4 switches the main screen to the community WebView.
		main.findViewById(R.id.tabItem4).performClick();
		WebView web = main.findViewById(R.id.webview_column);
		assertEquals(WEB + "cms/index.htm", shadowOf(web).getLastLoadedUrl());
		waitUntil(() -> texts(main).contains("养殖技术"));
		tap(main, "养殖技术");
		assertEquals(WEB + "cms/tech.htm", shadowOf(web).getLastLoadedUrl());
		String channel = http("/pig/web/cms/tech.htm", null);
		// The channel page links the article and its comment thread, with a count of 1 for the one
		// approved comment, and leaves out 本周生猪价格.
		assertTrue(channel.contains("<a href=\"article.htm?id=ar02\">母猪产前产后的饲养管理</a>") && channel.contains("cc.xhtml?id=ar02\">评论(1)"));
		assertFalse(channel.contains("本周生猪价格"));

		// Asks the WebView's client to follow an article link; the app opens it in a screen of its
		// own.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, WEB + "cms/article.htm?id=ar02");
		Activity article = follow(main);
		assertTrue(article instanceof CommentsOneActivity);
		assertEquals(WEB + "cms/article.htm?id=ar02", shadowOf((WebView) article.findViewById(R.id.webView1)).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, WEB + "cms/cc.xhtml?id=ar02");
		Activity thread = follow(main);
		assertTrue(thread instanceof CommentsCCActivity);
		assertEquals(WEB + "cms/cc.xhtml?id=ar02", shadowOf((WebView) thread.findViewById(R.id.webView1)).getLastLoadedUrl());
		assertTrue(http("/pig/web/cms/cc.xhtml?id=ar02", null).contains("产房要保温"));
	}

	@Test
	public void commentReplyAndReportOnAnArticle() throws Exception {
		String token = signIn("13900050005", "123456");
		call("farmService_saveFarm", new JSONObject().put("QTSFARMNAME", "李老汉"), token);
		// COL_UTL carries the URL of the article page.
		Activity article = launch(CommentsOneActivity.class, new Intent().putExtra("COL_UTL", WEB + "cms/article.htm?id=ar03"));
		// The article is brought to the top of the task so its toasts are shown.
		foreground(article);
		EditText box = article.findViewById(R.id.commentET);
		box.setText("断奶前后别换料");
		article.findViewById(R.id.btn_comment_send).performClick();
		// A new comment awaits review: the box is cleared, and the page shows the comment only
		// once it has been approved.
		waitToast("评论已提交！请等待审核。");
		assertEquals("", box.getText().toString());
		assertFalse(http("/pig/web/cms/article.htm?id=ar03", null).contains("断奶前后别换料"));
		String first = approve("断奶前后别换料");
		// An approved comment shows with the farm name and a reply link of the form
		// reply.toapp?id=<comment id>.
		assertTrue(http("/pig/web/cms/article.htm?id=ar03", null).contains("<b>李老汉</b>：断奶前后别换料 <a href=\"reply.toapp?id=" + first + "\">回复</a>"));

		WebView web = article.findViewById(R.id.webView1);
		// Following the reply link makes the next comment a reply, so its QTSCONTENTCOMMENTPID is
		// the first comment's id.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, WEB + "cms/reply.toapp?id=" + first);
		box.setText("同意");
		article.findViewById(R.id.btn_comment_send).performClick();
		waitUntil(() -> box.getText().length() == 0);
		assertEquals(first, comment("同意").getString("QTSCONTENTCOMMENTPID"));

		// tip.toapp opens a dialog of report reasons, and item 0 is logged as the reason 广告.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, WEB + "cms/tip.toapp?id=" + first);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitToast("感谢你的举报。");
		// The newest entry in tipLogs is the report just made.
		JSONObject tip = HomeService.tipLogs.get(HomeService.tipLogs.size() - 1);
		assertEquals(first, tip.getString("QTSCONTENTCOMMENTID"));
		assertEquals("广告", tip.getString("QTSTIPLOGCONTENT"));
	}

	@Test
	public void diseaseLibraryOpensADiseaseAndBackWalksItsPages() throws Exception {
		signIn("13900050006", "123456");
		MainActivity main = launch(MainActivity.class, new Intent());
		main.findViewById(R.id.tabItem5).performClick();
		WebView lib = main.findViewById(R.id.webView1);
		assertEquals(WEB + "delib/index.htm", shadowOf(lib).getLastLoadedUrl());
		// A touch down near the top of the page must leave pull-to-refresh enabled.
		lib.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertTrue("at the top of the page, pulling down refreshes it", ((View) main.findViewById(R.id.refresh_diseaselib)).isEnabled());
		assertTrue(http("/pig/web/delib/index.htm", null).contains("<a href=\"disease.htm?id=d01\">猪瘟</a>"));
		// Following a disease link opens it in a DiseaseOneLibActivity.
		shadowOf(lib).getWebViewClient().shouldOverrideUrlLoading(lib, WEB + "delib/disease.htm?id=d01");
		Activity one = follow(main);
		assertTrue(one instanceof DiseaseOneLibActivity);
		WebView web = one.findViewById(R.id.webView1);
		assertEquals(WEB + "delib/disease.htm?id=d01", shadowOf(web).getLastLoadedUrl());
		assertTrue(http("/pig/web/delib/disease.htm?id=d01", null).contains("<a href=\"disease.htm?id=d02\">猪伪狂犬病</a>"));

		// The shadow WebView keeps no history of its own, so entries are pushed by hand: with two
		// entries, back calls goBack once and keeps the screen, and goBack leaves one entry, so
		// the next back finishes the screen.
		shadowOf(web).pushEntryToHistory(WEB + "delib/disease.htm?id=d01");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, WEB + "delib/disease.htm?id=d02");
		assertEquals(WEB + "delib/disease.htm?id=d02", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(WEB + "delib/disease.htm?id=d02");
		one.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(one.isFinishing());
		one.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(one.isFinishing());
	}

	@Test
	public void afterTheScreenIsRecreatedBackStillWalksTheArticleAndDiseasePages() throws Exception {
		signIn("13900050011", "123456");
		// One intent carries both the article extra and the disease extra, so it serves both
		// screens in the loop.
		Intent page = new Intent().putExtra("COL_UTL", WEB + "cms/article.htm?id=ar03").putExtra("DOL_UTL", WEB + "delib/disease.htm?id=d01");
		for (Class<? extends Activity> screen : new Class[] { CommentsOneActivity.class, DiseaseOneLibActivity.class }) {
			// setup followed by recreate gives a screen built again from saved state.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, page).setup().recreate();
			Activity one = controller.get();
			WebView web = one.findViewById(R.id.webView1);
			// After recreation the WebView must still take part in back: with two history entries,
			// back goes back once instead of finishing.
			shadowOf(web).pushEntryToHistory(WEB + "cms/article.htm?id=ar01");
			shadowOf(web).pushEntryToHistory(WEB + "cms/article.htm?id=ar03");
			one.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(1, shadowOf(web).getGoBackInvocations());
			assertFalse(one.isFinishing());
		}
	}

	@Test
	public void aPastConsultationReopensFromTheHomeHistory() throws Exception {
		String token = signIn("13900050007", "123456");
		// A quick question accepted by one vet and a phone call logged with another both appear in
		// the home history.
		String asked = call("farmQuestionService_addQuestion", new JSONObject().put("QTNQUESTIONTYPE", "1").put("QTSQUESTIONTITILE", "母猪不吃食")
				.put("QTSQUESTIONCONTENT", "三天了"), token).getJSONObject("DATA").getString("QTSFARMQUESTIONID");
		http("/stub/vet/accept?question=" + asked + "&vet=" + ZHANG, "");
		call("farmQuestionService_addQuestion", new JSONObject().put("QTNQUESTIONTYPE", "3").put("QTSVETID", LI), token);
		MainActivity main = launch(MainActivity.class, new Intent());
		waitUntil(() -> texts(main).contains("张明远") && texts(main).contains("李秀兰"));
		assertTrue(texts(main).contains("郑州市金水区"));

		// Tapping the accepted consultation starts its chat with that vet, and tapping the phone
		// entry starts that vet's page.
		tap(main, "张明远");
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(asked, chat.getStringExtra("QTSFARMQUESTIONID"));
		assertEquals(ZHANG, chat.getStringExtra("QTSCHATTO"));
		tap(main, "李秀兰");
		Intent vet = shadowOf(main).getNextStartedActivity();
		assertEquals(DrHomePagerActivity.class.getName(), vet.getComponent().getClassName());
		assertEquals(LI, vet.getStringExtra("drid"));
	}

	@Test
	public void backTwiceOnTheMainScreenLeavesTheApp() throws Exception {
		signIn("13900050008", "123456");
		MainActivity main = launch(MainActivity.class, new Intent());
		foreground(main);
		// The first back only shows a toast and starts nothing; a second back starts the
		// launcher's home intent.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出猪保姆养殖户版", toast());
		assertNull(shadowOf(main).getNextStartedActivity());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	/** The platform posts a message to one farmer (admin door). */
	static void post(String phone, String type, String title, String content) throws Exception {
		// Title and content are URL-encoded as UTF-8, while phone and type are passed as they are.
		http("/stub/message?phone=" + phone + "&type=" + type + "&title=" + URLEncoder.encode(title, "UTF-8") + "&content="
				+ URLEncoder.encode(content, "UTF-8"), "");
	}

	/** The platform's reviewer approves the comment with this text (admin door); answers its id. */
	static String approve(String text) throws Exception {
		String id = comment(text).getString("QTSCONTENTCOMMENTID");
		http("/stub/comment/approve?id=" + id, "");
		return id;
	}

	static JSONObject comment(String text) throws Exception {
		// Reads HomeService.comments while holding the Backend class monitor, and answers null
		// when no comment has this text, which makes approve throw NullPointerException.
		synchronized (Backend.class) {
			for (JSONObject c : HomeService.comments) {
				if (c.getString("QTSCONTENTCOMMENTTEXT").equals(text)) {
					return c;
				}
			}
		}
		return null;
	}

	/** Clicks the view and answers the intent it started, which must open the screen. */
	static Intent opens(Activity a, int id, Class<?> screen) {
		a.findViewById(id).performClick();
		// getNextStartedActivity answers null when the click started nothing, and then this throws
		// NullPointerException.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	static void tapOn(View v) {
		// A down and an up event 50 ms apart at the same point near the view's top-left corner,
		// timed from the current uptime clock.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** QHToast shows only for the activity on top of the running task; before a test, no screen of ours is on top. */
	@Before
	public void noScreenOnTop() {
		foreground("android.app.Activity");
	}
}
