/*
 * Drives the farmer's consultation screens end to end under Robolectric. Each test signs in its
 * own phone number, opens screens through open or next so they are recorded in screens, fills and
 * clicks their views, then waits for the background work and checks both the UI and the rows held
 * in ConsultService and Backend.media. The vet's side is injected over HTTP with vet(), and
 * questions are seeded straight through the service with ask(), so each test drives mainly the
 * screen it is about. The shared state is the screens list and the optional sender. noScreenOnTop
 * runs before each test, and close afterwards drains posted work before it destroys the service
 * and the screens.
 */
package com.draritra.android.zbm.yzhh.consult;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.TestSupport.MediaScanner;
import com.draritra.android.zbm.yzhh.activity.ChatActivity;
import com.draritra.android.zbm.yzhh.activity.CreateVetReportActivity;
import com.draritra.android.zbm.yzhh.activity.DrHomePagerActivity;
import com.draritra.android.zbm.yzhh.activity.GoodsDetailsActivity;
import com.draritra.android.zbm.yzhh.activity.OnlineConsultListActivity;
import com.draritra.android.zbm.yzhh.activity.PhoneConsultListActivity;
import com.draritra.android.zbm.yzhh.activity.QuickAskActivity;
import com.draritra.android.zbm.yzhh.activity.QuickAskListActivity;
import com.draritra.android.zbm.yzhh.activity.ReportListActivity;
import com.draritra.android.zbm.yzhh.activity.VetEvaluateActivity;
import com.draritra.android.zbm.yzhh.base.QHPopWindow;
import com.draritra.android.zbm.yzhh.base.QHPopWindowPromptYN;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.ChatFragment;
import com.draritra.android.zbm.yzhh.fragment.ProblemDetailsFragment;
import com.draritra.android.zbm.yzhh.job.ChatHeadImageDownloadJob;
import com.draritra.android.zbm.yzhh.job.ChatReciveJob;
import com.draritra.android.zbm.yzhh.job.ChatSendJob;
import com.draritra.android.zbm.yzhh.job.ChatUnreadReciveJob;
import com.draritra.android.zbm.yzhh.job.MeidaDownloadJob;
import com.draritra.android.zbm.yzhh.refresh.ChatMessage;
import com.draritra.android.zbm.yzhh.service.ChatMessageSendService;
import com.draritra.android.zbm.yzhh.util.StringUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.ConsultService;

import static com.draritra.android.zbm.yzhh.TestSupport.LI;
import static com.draritra.android.zbm.yzhh.TestSupport.PNG;
import static com.draritra.android.zbm.yzhh.TestSupport.ZHANG;
import static com.draritra.android.zbm.yzhh.TestSupport.ZHAO;
import static com.draritra.android.zbm.yzhh.TestSupport.answered;
import static com.draritra.android.zbm.yzhh.TestSupport.call;
import static com.draritra.android.zbm.yzhh.TestSupport.foreground;
import static com.draritra.android.zbm.yzhh.TestSupport.http;
import static com.draritra.android.zbm.yzhh.TestSupport.requests;
import static com.draritra.android.zbm.yzhh.TestSupport.signIn;
import static com.draritra.android.zbm.yzhh.TestSupport.tap;
import static com.draritra.android.zbm.yzhh.TestSupport.text;
import static com.draritra.android.zbm.yzhh.TestSupport.texts;
import static com.draritra.android.zbm.yzhh.TestSupport.toast;
import static com.draritra.android.zbm.yzhh.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Consultation: quick ask, question lists, the question, chat with a vet, reports, rating, phoning a vet; the vet acts through /stub/vet/. */
@RunWith(RobolectricTestRunner.class)
public class ConsultTest {
	/**
	 * Bytes used for every voice clip in these tests: record writes them into the recorder's file
	 * and the vet's voice replies carry them, so uploads and downloads can be compared byte for
	 * byte with assertArrayEquals.
	 */
	static final byte[] AMR = "#!AMR\n\u003c\u0091\u0017\u0016\u00be\u0066\u0078".getBytes();

	/**
	 * close tears these controllers down in the order they were opened; a test that destroys one
	 * itself must remove it from this list first, as the closed-chat test does, so close does not
	 * run its lifecycle a second time.
	 */
	final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	/**
	 * Null unless the test called startSender; close destroys it only when it is set.
	 */
	ServiceController<ChatMessageSendService> sender;

	@Test
	public void quickAskWithTitleTextPhotoAndVoice() throws Exception {
		String token = signIn("13900060001", "123456");
		Activity ask = open(QuickAskActivity.class, new Intent().putExtra("QTNQUESTIONTYPE", "1"));
		assertEquals("快速提问", text(ask, R.id.homeTitle));
		// With no title, submitting is refused with a toast before anything is sent; an empty
		// content box gives a different toast on send.
		ask.findViewById(R.id.submitBtn).performClick();
		assertEquals("请填写标题", toast());
		ask.findViewById(R.id.btn_send).performClick();
		assertEquals("不允许为空", toast());

		((TextView) ask.findViewById(R.id.chatTitle)).setText("母猪发烧不吃食");
		((TextView) ask.findViewById(R.id.et_message)).setText("体温41度");
		// Send moves the typed content into the question body; the stored content gains a trailing
		// newline, as the assertion below checks.
		ask.findViewById(R.id.btn_send).performClick();
		File photo = takePhoto(ask);
		// record finds the new clip by listing this directory, so it must be the one the quick-ask
		// recorder writes to; with the wrong directory, clip stays null and the write inside
		// record throws NullPointerException.
		record(ask, DAO.getProjectTempQADirSound());
		ask.findViewById(R.id.submitBtn).performClick();
		// Submitting asks for confirmation in a QHPopWindow, and its enter button sends the
		// question.
		QHPopWindow.getenter().performClick();
		waitUntil(ask::isFinishing);
		assertEquals("您的问题已提交，请等待医生回复", toast());

		JSONObject q = questions(token).get(0);
		assertEquals("1", q.getString("QTNQUESTIONTYPE"));
		assertEquals("母猪发烧不吃食", q.getString("QTSQUESTIONTITILE"));
		assertEquals("体温41度\n", q.getString("QTSQUESTIONCONTENT"));
		assertEquals(photo.getName(), q.getString("QTSIMG1"));
		// The photo is stored under its local file name, and the voice under the id the row gives
		// in QTSVOICE1.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Backend.media.get(photo.getName()));
		assertArrayEquals(AMR, Backend.media.get(q.getString("QTSVOICE1")));
		// record holds the button for 1100 ms, and the app stores that press as "2" seconds.
		assertEquals("2", q.getString("QTSVOICE1_DT"));
		// Only one photo and one clip were added, so both second slots must be empty strings;
		// joining them checks both with one assertion.
		assertEquals("", q.getString("QTSIMG2") + q.getString("QTSVOICE2"));
	}

	@Test
	public void aPhotoTakenWhileTheSystemRecreatedTheQuickAskScreenGoesWithTheQuestion() throws Exception {
		String token = signIn("13900060014", "123456");
		foreground(QuickAskActivity.class.getName());
		// Built here rather than with open so that the controller is at hand for recreate; it is
		// still added to screens so that close tears it down.
		ActivityController<QuickAskActivity> c = Robolectric.buildActivity(QuickAskActivity.class, new Intent().putExtra("QTNQUESTIONTYPE", "1")).setup();
		screens.add(c);
		((TextView) c.get().findViewById(R.id.chatTitle)).setText("母猪发烧不吃食");
		// Registers MediaScanner as the media store provider before the camera is chosen, so the
		// output uri the app builds maps to a real file.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		c.get().findViewById(R.id.imageBtn).performClick();
		// Item 1 of the image-source dialog is the camera, which is started for a result with
		// EXTRA_OUTPUT naming the file to write.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult camera = shadowOf(c.get()).getNextStartedActivityForResult();
		File shot = MediaScanner.file(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		Files.write(shot.toPath(), PNG);
		c.recreate(); // the system had the screen go while the camera was in front
		// The result reaches the new activity instance, so the photo can be attached only if the
		// output file chosen before recreation survived in the saved state.
		shadowOf(c.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
		c.get().findViewById(R.id.submitBtn).performClick();
		QHPopWindow.getenter().performClick();
		waitUntil(c.get()::isFinishing);
		JSONObject q = questions(token).get(0);
		assertEquals("母猪发烧不吃食", q.getString("QTSQUESTIONTITILE"));
		assertEquals(shot.getName(), q.getString("QTSIMG1"));
	}

	@Test
	public void askAChosenVetOnlineFromTheVetsPage() throws Exception {
		String token = signIn("13900060002", "123456");
		Activity page = open(DrHomePagerActivity.class, new Intent().putExtra("drid", LI));
		// The vet's name loads in the background, so the page is polled until it shows before its
		// button is used.
		waitUntil(() -> "李秀兰".equals(text(page, R.id.tv_drname)));
		page.findViewById(R.id.diVetBtn).performClick();
		// next opens the screen diVetBtn started, with that intent, and this makes the question an
		// online one addressed to the chosen vet.
		Activity ask = next(page);
		assertEquals("在线咨询", text(ask, R.id.homeTitle));
		((TextView) ask.findViewById(R.id.chatTitle)).setText("仔猪腹泻");
		((TextView) ask.findViewById(R.id.et_message)).setText("三天了");
		ask.findViewById(R.id.btn_send).performClick();
		ask.findViewById(R.id.submitBtn).performClick();
		QHPopWindow.getenter().performClick();
		waitUntil(ask::isFinishing);

		JSONObject q = questions(token).get(0);
		// Online consultation is type "2" and carries the chosen vet's id.
		assertEquals("2", q.getString("QTNQUESTIONTYPE"));
		assertEquals(LI, q.getString("QTSVETID"));
		Activity online = open(OnlineConsultListActivity.class, new Intent());
		waitUntil(() -> texts(online).contains("仔猪腹泻"));
		assertTrue(texts(online).containsAll(Arrays.asList("李秀兰", "未回复")));
	}

	@Test
	public void browseMyQuickOnlineAndPhoneConsultations() throws Exception {
		String token = signIn("13900060003", "123456");
		// Seeded through the service, not the screens; types 2 and 3 carry a vet id, type 1 none,
		// and the type 3 row has an empty title.
		ask(token, "1", "", "猪咳嗽气喘");
		ask(token, "1", "", "母猪产后不食");
		ask(token, "2", ZHANG, "仔猪拉稀");
		ask(token, "3", ZHAO, "");
		JSONObject old = ask(token, "1", "", "去年的咳嗽");
		// ask returns the very row object held in ConsultService.questions, so this backdates the
		// stored question by 60 × 24 × 3600 × 1000 = 5,184,000,000 ms, about two months, far
		// enough for the default time filter to hide it.
		old.put("QTDQUESTIONDATE", "" + (System.currentTimeMillis() - 60L * 24 * 3600 * 1000));

		Activity quick = open(QuickAskListActivity.class, new Intent());
		waitUntil(() -> texts(quick).contains("母猪产后不食"));
		// The default filter shows recent quick questions only: the online question and the
		// backdated one must both be absent.
		assertTrue(texts(quick).contains("猪咳嗽气喘") && !texts(quick).contains("仔猪拉稀") && !texts(quick).contains("去年的咳嗽"));
		((Spinner) quick.findViewById(R.id.timeSP)).setSelection(3);
		// After the spinner is moved to position 3, a wider time range, the two-month-old question
		// shows up.
		waitUntil(() -> texts(quick).contains("去年的咳嗽"));
		TextView search = (TextView) quick.findViewById(R.id.questionTitleET);
		search.setText("咳嗽");
		// The search is triggered through the keyboard's search action, and the list is reloaded
		// with the typed title.
		search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		waitUntil(() -> !texts(quick).contains("母猪产后不食"));
		assertTrue(texts(quick).containsAll(Arrays.asList("猪咳嗽气喘", "去年的咳嗽")));

		Activity online = open(OnlineConsultListActivity.class, new Intent());
		waitUntil(() -> texts(online).contains("仔猪拉稀"));
		assertTrue(texts(online).containsAll(Arrays.asList("张明远", "母猪产后不食")));
		Activity phone = open(PhoneConsultListActivity.class, new Intent());
		waitUntil(() -> texts(phone).contains("赵丽兽医"));
		assertTrue(texts(phone).contains("13800001004") && !texts(phone).contains("张明远兽医"));

		// Pages straight through the list service with SIZE 2; the same JSONObject is reused, and
		// each put replaces TIME and PAGE in it.
		JSONObject page = new JSONObject().put("QTNQUESTIONTYPE", "1,2,3").put("QTDQUESTIONDATE", "1").put("SIZE", "2").put("PAGE", "1");
		JSONObject first = call("farmQuestionService_listQuestion", page.put("TIME", ""), token).getJSONObject("DATA");
		// The cursor is the date of the last row on page 1, turned back into the date-time string
		// form that TIME takes.
		String cursor = StringUtil.dateFromLongToDateTimeString(first.getJSONArray("DATALIST").getJSONObject(1).getLong("QTDQUESTIONDATE"));
		JSONObject second = call("farmQuestionService_listQuestion", page.put("TIME", cursor).put("PAGE", "2"), token).getJSONObject("DATA");
		// With that cursor, page 2 must start with the third-newest question of the date range and
		// hold exactly two rows.
		assertEquals("母猪产后不食", second.getJSONArray("DATALIST").getJSONObject(0).getString("QTSQUESTIONTITILE"));
		assertEquals(2, second.getJSONArray("DATALIST").length());
	}

	@Test
	public void viewTheQuestionWithItsPhotoAndVoice() throws Exception {
		String token = signIn("13900060004", "123456");
		// The names under which the question's photo and voice are cached; the files below are
		// looked up by these ids.
		String img = "0123456789abcdef0123456789abcd01", voice = "0123456789abcdef0123456789abcd02";
		// The photo and voice go in the row as Base64 data with their ids, and the voice has a
		// 3-second duration.
		JSONObject q = ask(token, new JSONObject().put("QTNQUESTIONTYPE", "1").put("QTSQUESTIONTITILE", "后腿跛行").put("QTSQUESTIONCONTENT", "走路一瘸一拐\n")
				.put("QTSIMG1", Base64.getEncoder().encodeToString(PNG)).put("QTSIMG1_ID", img)
				.put("QTSVOICE1", Base64.getEncoder().encodeToString(AMR)).put("QTSVOICE1_ID", voice).put("QTSVOICE1_DT", 3));
		Activity chat = open(ChatActivity.class, chatIntent(q));
		waitUntil(() -> "问题:后腿跛行".equals(text(chat, R.id.qtt)));
		chat.findViewById(R.id.chatTitlePanel).performClick();
		Activity details = next(chat);
		waitUntil(() -> "后腿跛行".equals(text(details, R.id.titleTV)));
		// The stored content ends with a newline, and the details screen shows it without one.
		assertEquals("走路一瘸一拐", text(details, R.id.contentTV));
		// Both progress bars are gone once the voice and the photo downloads have finished.
		waitUntil(() -> details.findViewById(R.id.voicePB1).getVisibility() == View.GONE);
		assertEquals(View.GONE, details.findViewById(R.id.pb1).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.rl2).getVisibility());
		assertArrayEquals(PNG, Files.readAllBytes(new File(DAO.getProjectCacheImageDir(), img).toPath()));

		File clip = new File(DAO.getProjectCacheSoundDir(), voice);
		assertArrayEquals(AMR, Files.readAllBytes(clip.toPath()));
		// ShadowMediaPlayer needs media info for a data source before it can play it, so the clip
		// is registered before the speak button is pressed.
		playable(clip);
		details.findViewById(R.id.speakBtn1).performClick();
		ProblemDetailsFragment shown = (ProblemDetailsFragment) fragment(details);
		assertTrue(shown.getProblemDetailSoundPlayer().isPlaying());
		assertEquals(voice, shown.getAniAniSoundId());
	}

	@Test
	public void chatHistoryAndSendingTextPhotoAndVoice() throws Exception {
		String token = signIn("13900060005", "123456");
		JSONObject q = ask(token, "1", "", "母猪发烧");
		// The vet accepts and replies over HTTP before any screen opens, so the reply reaches the
		// chat as history.
		vet("accept", "question", id(q), "vet", LI);
		vet("reply", "question", id(q), "text", "请量一下体温");
		// The farmer's sends below are counted in the backend, which they reach through this
		// service, so it must run before they happen.
		startSender();
		Activity list = open(QuickAskListActivity.class, new Intent());
		waitUntil(() -> texts(list).contains("已回复"));
		tap(list, "母猪发烧");
		Activity chat = next(list);
		ChatFragment shown = (ChatFragment) fragment(chat);
		waitUntil(() -> texts(chat).contains("请量一下体温"));
		// Sign 1 marks the vet's messages; the vet's voice reply in a later test carries it too.
		assertEquals(1, message(shown, "请量一下体温").getSign());
		assertEquals("结束咨询", text(chat, R.id.submitBtn));
		waitUntil(() -> shown.getChatAdapter().getVethead() != null);

		((TextView) chat.findViewById(R.id.et_message)).setText("体温41度");
		chat.findViewById(R.id.btn_send).performClick();
		File photo = takePhoto(chat);
		File clip = record(chat, DAO.getProjectCacheSoundDir());
		// All three sends, text, photo and voice, must reach the backend, and the text must no
		// longer be flagged by isNetRequested.
		waitUntil(() -> sent(q).size() == 3 && !message(shown, "体温41度").isNetRequested());
		List<JSONObject> sent = sent(q);
		// sent keeps the backend's order, so the chat types follow the order of sending: 1 for
		// text, 2 for photo, 3 for voice.
		assertEquals(Arrays.asList("1", "2", "3"), Arrays.asList(sent.get(0).getString("QTNCHATTYPE"), sent.get(1).getString("QTNCHATTYPE"),
				sent.get(2).getString("QTNCHATTYPE")));
		assertEquals("体温41度", sent.get(0).getString("QTSCHATCONTENT"));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Backend.media.get(sent.get(1).getString("QTSCHATID")));
		// The photo is stored under its local file name, which also serves as the message's
		// QTSCHATID.
		assertEquals(photo.getName(), sent.get(1).getString("QTSCHATID"));
		assertArrayEquals(AMR, Backend.media.get(clip.getName()));
		// The 1100 ms press again counts as "2" seconds.
		assertEquals("2", sent.get(2).getString("QTNSOUNDTIME"));
	}

	@Test
	public void backBeforeTheQuestionHasLoadedAsksBeforeLeaving() throws Exception {
		String token = signIn("13900060013", "123456");
		JSONObject q = ask(token, "1", "", "母猪咳嗽");
		// The block runs while the chat's ChatReciveJob request is still pending, so the question
		// has not loaded when back is pressed; answered afterwards lets that request finish.
		requests("ChatReciveJob", () -> {
			Activity chat = open(ChatActivity.class, chatIntent(q));
			// The back button and the hardware back key must each show a confirmation popup
			// instead of closing; the first popup is dismissed so that the second check sees a new
			// showing.
			chat.findViewById(R.id.backBtn).performClick();
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
			chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
			assertFalse(chat.isFinishing());
		});
		answered("ChatReciveJob");
	}

	@Test
	public void chatJobsWhoseThreadsRunAfterTheChatHasClosedDoNotStopTheApp() throws Exception {
		String token = signIn("13900060015", "123456");
		JSONObject q = ask(token, "1", "", "母猪咳嗽");
		Activity chat = open(ChatActivity.class, chatIntent(q));
		ChatFragment shown = (ChatFragment) fragment(chat);
		waitUntil(() -> "问题:母猪咳嗽".equals(text(chat, R.id.qtt)));
		// The chat is destroyed here and its controller dropped from screens, so close does not
		// destroy it again.
		screens.remove(screens.size() - 1).pause().stop().destroy();
		// each as its thread does, started before the chat closed
		String media = "0123456789abcdef0123456789abcd03";
		// Each job runs on the test thread against the already-destroyed fragment, as its thread
		// would when it finishes late; the test passes only if none of them throws.
		new ChatHeadImageDownloadJob(shown, media, LI).run();
		new MeidaDownloadJob(shown, media, "FARM", token, 1).run();
		new ChatReciveJob(shown, id(q), "").run();
		ChatUnreadReciveJob.listUnread(shown, id(q), "");
		Map<String, String> text = new HashMap<String, String>();
		text.put("QTNCHATTYPE", "1");
		// doSend is called with null for every argument except the text message, which carries
		// only its type.
		new ChatSendJob(shown, null, text, null).doSend();
		// Runs what the jobs posted to the main thread, where a callback on the dead fragment
		// would fail.
		waitUntil(() -> true);
	}

	@Test
	public void theVetsPictureAndVoiceArriveAndPlay() throws Exception {
		String token = signIn("13900060006", "123456");
		JSONObject q = ask(token, "1", "", "仔猪咳嗽");
		vet("accept", "question", id(q), "vet", LI);
		Activity chat = open(ChatActivity.class, chatIntent(q));
		ChatFragment shown = (ChatFragment) fragment(chat);
		waitUntil(() -> "问题:仔猪咳嗽".equals(text(chat, R.id.qtt)));
		// The reply route answers the new chat row as JSON, and its QTSCHATID is the file name of
		// the media in the app's cache.
		String picture = new JSONObject(vet("reply", "question", id(q), "type", "2", "data", Base64.getEncoder().encodeToString(PNG))).getString("QTSCHATID");
		String voice = new JSONObject(vet("reply", "question", id(q), "type", "3", "seconds", "4", "data", Base64.getEncoder().encodeToString(AMR)))
				.getString("QTSCHATID");
		File clip = new File(DAO.getProjectCacheSoundDir(), voice);
		// The voice file turning non-empty shows the reply was received and downloaded; the
		// picture is checked after that without a wait of its own.
		waitUntil(() -> clip.length() > 0);
		assertArrayEquals(PNG, Files.readAllBytes(new File(DAO.getProjectCacheImageDir(), picture).toPath()));
		assertEquals(1, shown.getChatAdapter().findChatMessage(voice).getSign());

		playable(clip);
		int at = shown.getChatAdapter().findPos(voice);
		// findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
		// the voice message must be on screen by now.
		shown.getmRecyclerView().findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.speakBtn).performClick();
		assertTrue(shown.getQhSoundPlayer().isPlaying());
		assertEquals(voice, shown.getAniAniSoundId());
	}

	@Test
	public void askForAReportThenDeclareTheProblemSolved() throws Exception {
		String token = signIn("13900060007", "123456");
		JSONObject q = ask(token, "1", "", "母猪流产");
		vet("accept", "question", id(q), "vet", LI);
		startSender();
		Activity chat = open(ChatActivity.class, chatIntent(q));
		// The end button is clicked only once it has both the 结束咨询 label and visibility.
		waitUntil(() -> "结束咨询".equals(text(chat, R.id.submitBtn)) && chat.findViewById(R.id.submitBtn).getVisibility() == View.VISIBLE);
		chat.findViewById(R.id.submitBtn).performClick();
		// q is the backend's own row, so the status it reaches after the confirmation can be
		// polled straight from it; status "2" and the hidden toolbar show the consultation has
		// ended.
		QHPopWindowPromptYN.getenter().performClick();
		waitUntil(() -> "2".equals(q.getString("QTNQUESTIONSTATUS")) && chat.findViewById(R.id.chatToolBar).getVisibility() == View.GONE);

		// The vet files a report, and its JSON carries the QTSDGREPORTID that reportOf looks up.
		JSONObject report = new JSONObject(vet("report", "question", id(q), "info", "细小病毒感染", "goods", "p01*2"));
		waitUntil(() -> chat.findViewById(R.id.sloveNowPanel).getVisibility() == View.VISIBLE);
		assertEquals("查看报告", text(chat, R.id.submitBtn));
		// Declaring the problem solved, once confirmed, moves the question to status "10" and the
		// report to "2".
		chat.findViewById(R.id.slovedNowTV).performClick();
		QHPopWindow.getenter().performClick();
		waitUntil(() -> "10".equals(q.getString("QTNQUESTIONSTATUS")));
		assertEquals("2", reportOf(report).getString("QTNDGREPORTSTATUS"));
		// The report request and the solved notice both appear in the chat as messages.
		assertTrue(texts(chat).containsAll(Arrays.asList("请求开诊治报告", "问题已解决")));
	}

	@Test
	public void theProblemUnsolvedOnTheReportVoidsItAndReturnsToTheChat() throws Exception {
		String token = signIn("13900060008", "123456");
		JSONObject q = ask(token, "2", LI, "猪皮肤发红");
		JSONObject report = new JSONObject(vet("report", "question", id(q), "info", "猪丹毒"));
		// The report screen is opened directly, with the extras it reads for the report, the
		// question and the vet.
		Activity shown = open(CreateVetReportActivity.class, new Intent().putExtra("QTSDGREPORTID", report.getString("QTSDGREPORTID"))
				.putExtra("QTSFARMQUESTIONID", id(q)).putExtra("QTSVETID", LI).putExtra("QTNDGREPORTTYPE", "1"));
		waitUntil(() -> "猪丹毒".equals(text(shown, R.id.reportTitle)));
		// Marking the report unsolved finishes this screen and starts a chat with the same vet
		// through QTSCHATTO.
		shown.findViewById(R.id.unsloveReportBtn).performClick();
		QHPopWindow.getenter().performClick();
		waitUntil(shown::isFinishing);
		assertEquals("咨询未解决提交成功！", toast());
		Intent chat = shadowOf(shown).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(LI, chat.getStringExtra("QTSCHATTO"));
		// The question returns to status "1" and the report becomes "3".
		assertEquals("1", q.getString("QTNQUESTIONSTATUS"));
		assertEquals("3", reportOf(report).getString("QTNDGREPORTSTATUS"));
	}

	@Test
	public void readMyReportsAndGoOnToBuyThePrescribedGoods() throws Exception {
		String token = signIn("13900060009", "123456");
		JSONObject q = ask(token, "2", LI, "保育猪呼吸困难");
		String report = new JSONObject(vet("report", "question", id(q), "info", "猪肺疫", "memo", "体温升高，呼吸困难", "advice", "隔离病猪，饮水给药",
				"goods", "p01*2,p04*1", "distributor", "d01")).getString("QTSDGREPORTID");
		Activity list = open(ReportListActivity.class, new Intent());
		waitUntil(() -> texts(list).contains("李秀兰"));
		assertTrue(texts(list).containsAll(Arrays.asList("在线咨询", "未评价")));
		((Spinner) list.findViewById(R.id.consultWaySp)).setSelection(2);
		waitUntil(() -> !texts(list).contains("李秀兰"));
		((Spinner) list.findViewById(R.id.consultWaySp)).setSelection(1);
		waitUntil(() -> texts(list).contains("李秀兰"));

		tap(list, "李秀兰");
		Activity shown = next(list);
		waitUntil(() -> "猪肺疫".equals(text(shown, R.id.reportTitle)));
		assertEquals("体温升高，呼吸困难", text(shown, R.id.reportDesc));
		assertEquals("隔离病猪，饮水给药", text(shown, R.id.reportTell));
		// Each product name in the prescription is followed by a comma, including the last one.
		assertEquals("阿莫西林,阿苯达唑,", text(shown, R.id.reportPrescription));
		assertEquals("咨询:保育猪呼吸困难", text(shown, R.id.reportSrcTV));
		assertEquals("历下惠农兽药经销部 0531-86661234", text(shown, R.id.jxsDescTV));
		shown.findViewById(R.id.selectGoodsBtn).performClick();
		Intent buy = shadowOf(shown).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity.class.getName(), buy.getComponent().getClassName());
		// The report id is handed to the goods screen in the extra QTSORDERID.
		assertEquals(report, buy.getStringExtra("QTSORDERID"));
	}

	@Test
	public void rateTheVetAfterTheReport() throws Exception {
		String token = signIn("13900060010", "123456");
		JSONObject q = ask(token, "2", ZHANG, "种猪精液品质差");
		vet("report", "question", id(q), "info", "饲养管理不当");
		Activity list = open(ReportListActivity.class, new Intent());
		waitUntil(() -> texts(list).contains("未评价"));
		// Tapping the 未评价 status on a report row opens the rating screen for that report's vet.
		tap(list, "未评价");
		Activity rate = next(list);
		assertTrue(rate instanceof VetEvaluateActivity);
		assertEquals("张明远", text(rate, R.id.tv_vet_name));
		((RatingBar) rate.findViewById(R.id.ratingBar_service)).setRating(4f);
		((RatingBar) rate.findViewById(R.id.ratingBar_major)).setRating(5f);
		((TextView) rate.findViewById(R.id.et_evaluate)).setText("回复及时，建议有效");
		rate.findViewById(R.id.btn_confirm).performClick();
		// A popup window appearing is the sign that the rating was accepted.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);

		// Reads the vet's comments back through the service, one page of two rows; ratings come
		// back as strings, and the farmer's phone number is attached.
		JSONObject comment = call("farmQuestionService_fetchCommentList", new JSONObject().put("QTSVETID", ZHANG).put("PAGE", "1").put("SIZE", "2"), token)
				.getJSONObject("DATA").getJSONArray("DATALIST").getJSONObject(0);
		assertEquals("4", comment.getString("QTNSERVICE"));
		assertEquals("5", comment.getString("QTNPROFESSIONAL"));
		assertEquals("回复及时，建议有效", comment.getString("QTSCOMMENTCONTENT"));
		assertEquals("13900060010", comment.getString("QTSPHONE"));
		Activity again = open(ReportListActivity.class, new Intent());
		// A reopened report list shows the report as rated.
		waitUntil(() -> texts(again).contains("已评价"));
	}

	@Test
	public void phoneAVetLogsTheCallAndOpensTheDialer() throws Exception {
		String token = signIn("13900060011", "123456");
		Activity page = open(DrHomePagerActivity.class, new Intent().putExtra("drid", ZHAO));
		waitUntil(() -> "赵丽".equals(text(page, R.id.tv_drname)));
		// One press opens the dialer with the vet's number and logs a type "3" question for that
		// vet in the background.
		page.findViewById(R.id.addCallVetBtn).performClick();
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800001004", dial.getDataString());
		// The log is written in the background, so the questions are polled until one appears.
		waitUntil(() -> !questions(token).isEmpty());
		JSONObject call = questions(token).get(0);
		assertEquals("3", call.getString("QTNQUESTIONTYPE"));
		assertEquals(ZHAO, call.getString("QTSVETID"));
	}

	@Test
	public void aReportTheServerRefusesShowsItsMessage() throws Exception {
		signIn("13900060012", "123456");
		open(CreateVetReportActivity.class, new Intent().putExtra("QTSDGREPORTID", "00000000000000000000000000000000")
				.putExtra("QTSFARMQUESTIONID", "").putExtra("QTSVETID", LI).putExtra("QTNDGREPORTTYPE", "1"));
		// Waits for any toast, then checks that it is the message the server sent in refusing the
		// report.
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("诊治报告不存在", toast());
	}

	/** QHToast shows only for the activity on top of the running task; before a test, no screen of ours is on top. */
	@Before
	public void noScreenOnTop() {
		foreground("android.app.Activity");
	}

	/** Closes the screens and the send service, so their polling threads end. */
	@After
	public void close() throws Exception {
		if (sender != null) {
			sender.destroy();
		}
		waitUntil(() -> true); // what the jobs posted runs while the screens still stand
		// Each controller is closed on its own; a RuntimeException is printed instead of thrown,
		// so the remaining screens still close and the test's own result stands.
		for (ActivityController<?> c : screens) {
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/** Launches a screen as Android would, on top of the task. */
	<T extends Activity> T open(Class<T> screen, Intent intent) {
		// The screen is marked top of the task before setup, so the QHToast messages it shows
		// while starting are not dropped.
		foreground(screen.getName());
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		screens.add(c);
		return c.get();
	}

	/** Launches the screen that the activity started last, with the intent it built. */
	Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity answers null when nothing was started, in which case this throws
		// NullPointerException.
		return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Starts the chat send service that QHApp asked for when it was created. */
	void startSender() {
		// Takes the oldest service start still queued on the application; the assertion fails if
		// it is not the chat send service.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ChatMessageSendService.class.getName(), intent.getComponent().getClassName());
		// startCommand is given no flags and start id 1.
		sender = Robolectric.buildService(ChatMessageSendService.class, intent).create().startCommand(0, 1);
	}

	/** The camera answers a shot: the picture is written where the app asked for it. */
	static File takePhoto(Activity a) throws Exception {
		// Registering the provider here lets MediaScanner.file map the output uri the app chose to
		// a file on disk.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		a.findViewById(R.id.imageBtn).performClick();
		// Item 1 of the image-source dialog is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File shot = MediaScanner.file(out);
		Files.write(shot.toPath(), PNG);
		// The OK result is delivered only after the picture is on disk, as a real camera would
		// return it.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		return shot;
	}

	/** Holds the speak button for a second; the clip the recorder writes is put in its file meanwhile. */
	static File record(Activity a, String dir) throws Exception {
		// Switches input to voice mode so that the speak button is present.
		a.findViewById(R.id.voiceBtn).performClick();
		View speak = a.findViewById(R.id.speakArea).findViewById(R.id.speakBtn);
		// Snapshot of the directory before the press; the name that is new after ACTION_DOWN is
		// the file the recorder opened. If there are several, the last in listing order wins; if
		// there are none, clip stays null.
		List<String> before = Arrays.asList(new File(dir).list());
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		File clip = null;
		for (File f : new File(dir).listFiles()) {
			if (!before.contains(f.getName())) {
				clip = f;
			}
		}
		// The clip bytes are written while the button is still held, so the file already holds
		// them when release ends the recording.
		Files.write(clip.toPath(), AMR);
		// The thread sleeps 1100 ms and the up event carries the same 1100 ms event time, so the
		// press is longer than one second by either clock.
		Thread.sleep(1100);
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 0, 0, 0));
		return clip;
	}

	/** The media player knows the clip as a sound 3 s long. */
	static void playable(File clip) {
		// A duration of 3000 ms with a preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	static Fragment fragment(Activity a) {
		// Each of these screens places its fragment in R.id.container.
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.container);
	}

	static ChatMessage message(ChatFragment chat, String content) {
		// Answers the first message with exactly this content; any other content ends in an
		// AssertionError that names it.
		for (ChatMessage m : chat.getChatAdapter().getChatmessageList()) {
			if (content.equals(m.getContent())) {
				return m;
			}
		}
		throw new AssertionError("no message " + content);
	}

	static Intent chatIntent(JSONObject q) throws Exception {
		// QTSCHATTO is read from the question row at the time of the call, so it holds whatever
		// vet id the row has then.
		return new Intent().putExtra("QTSFARMQUESTIONID", id(q)).putExtra("QTSCHATTO", q.getString("QTSVETID"));
	}

	/** Asks a question through the service, as QuickAskJob or AddCallLogJob would; answers it from the stand-in's state. */
	static JSONObject ask(String token, String type, String vet, String title) throws Exception {
		return ask(token, new JSONObject().put("QTNQUESTIONTYPE", type).put("QTSVETID", vet).put("QTSQUESTIONTITILE", title).put("QTSQUESTIONCONTENT", ""));
	}

	static JSONObject ask(String token, JSONObject data) throws Exception {
		// Fails with the whole response as the message unless RESULT is "1"; the new question is
		// then the newest of the farmer's rows.
		JSONObject resp = call("farmQuestionService_addQuestion", data, token);
		assertEquals(resp.toString(), "1", resp.getString("RESULT"));
		return questions(token).get(0);
	}

	static String id(JSONObject q) throws Exception {
		return q.getString("QTSFARMQUESTIONID");
	}

	/** The farmer's questions in the stand-in, newest first. */
	static List<JSONObject> questions(String token) throws Exception {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		// Iterates over a copy of the list, so rows that the app's background jobs add during the
		// loop cannot break it.
		for (JSONObject q : new ArrayList<JSONObject>(ConsultService.questions)) {
			// Backend.tokens maps the sign-in token to the id that the farmer's rows carry in
			// QTSFARMID.
			if (q.getString("QTSFARMID").equals(Backend.tokens.get(token))) {
				mine.add(q);
			}
		}
		return mine;
	}

	/** The farmer's messages on a question in the stand-in, oldest first. */
	static List<JSONObject> sent(JSONObject q) throws Exception {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject m : new ArrayList<JSONObject>(ConsultService.chats)) {
			// Only rows with QTNCHATORDER "2" are kept, the farmer's side of the chat.
			if (m.getString("QTSFARMQUESTIONID").equals(id(q)) && "2".equals(m.getString("QTNCHATORDER"))) {
				mine.add(m);
			}
		}
		return mine;
	}

	static JSONObject reportOf(JSONObject report) throws Exception {
		for (JSONObject r : ConsultService.reports) {
			if (r.getString("QTSDGREPORTID").equals(report.getString("QTSDGREPORTID"))) {
				return r;
			}
		}
		throw new AssertionError("no report");
	}

	/** What the vet does, through the admin door /stub/vet/...; answers its JSON. */
	static String vet(String action, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		// params alternate name and value; values are URL-encoded as UTF-8 and names are not. For
		// example vet("accept", "question", id, "vet", LI) posts question=<id>&vet=<LI> to
		// /stub/vet/accept. An odd count of params throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		return http("/stub/vet/" + action, form.toString());
	}
}
