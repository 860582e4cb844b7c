/*
 * Drives the account screens end to end against Backend. Each test launches real activities under
 * Robolectric, types into fields, clicks views and follows the intents they start. It then checks
 * the toasts and what Backend keeps: users, tokens, media, and AccountService.feedback. setUp
 * makes a plain Activity the top task, so QHToast stays silent until shown() brings a screen
 * forward. Each test works with a phone number of its own, so accounts made by one test do not
 * meet another's. Tencent.signInAs and WXAPIFactory.signInAs set the id the next QQ or WeChat
 * login gives. Writing "" to the stored TOKEN logs the app out while the account stays on Backend.
 * The static helpers at the end compose these steps.
 */
package com.draritra.android.zbm.yzhh.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;

import com.draritra.android.zbm.yzhh.MainActivity;
import com.draritra.android.zbm.yzhh.R;
import com.draritra.android.zbm.yzhh.TestSupport.MediaScanner;
import com.draritra.android.zbm.yzhh.activity.AboutActivity;
import com.draritra.android.zbm.yzhh.activity.ChangeGetCodeActivity;
import com.draritra.android.zbm.yzhh.activity.ChangePasswordActivity;
import com.draritra.android.zbm.yzhh.activity.ChangePhoneActivity;
import com.draritra.android.zbm.yzhh.activity.ChooseAreaActivity;
import com.draritra.android.zbm.yzhh.activity.ClipHeadActivity;
import com.draritra.android.zbm.yzhh.activity.FactoryWebActivity;
import com.draritra.android.zbm.yzhh.activity.FeedBackActivity;
import com.draritra.android.zbm.yzhh.activity.GetBackPasswordActivity;
import com.draritra.android.zbm.yzhh.activity.HelloActivity;
import com.draritra.android.zbm.yzhh.activity.IntegralActivity;
import com.draritra.android.zbm.yzhh.activity.LoginActivity;
import com.draritra.android.zbm.yzhh.activity.MessagePushActivity;
import com.draritra.android.zbm.yzhh.activity.MyHomePagerActivity;
import com.draritra.android.zbm.yzhh.activity.NewPhoneCodeActivity;
import com.draritra.android.zbm.yzhh.activity.RegistActivity;
import com.draritra.android.zbm.yzhh.activity.SetActivity;
import com.draritra.android.zbm.yzhh.activity.SetUsernameActivity;
import com.draritra.android.zbm.yzhh.activity.UserCenterActivity;
import com.draritra.android.zbm.yzhh.db.DAO;
import com.draritra.android.zbm.yzhh.fragment.SetFragment;
import com.draritra.android.zbm.yzhh.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import backend.AccountService;
import backend.Backend;

import static com.draritra.android.zbm.yzhh.TestSupport.answer;
import static com.draritra.android.zbm.yzhh.TestSupport.answered;
import static com.draritra.android.zbm.yzhh.TestSupport.call;
import static com.draritra.android.zbm.yzhh.TestSupport.dragUp;
import static com.draritra.android.zbm.yzhh.TestSupport.follow;
import static com.draritra.android.zbm.yzhh.TestSupport.foreground;
import static com.draritra.android.zbm.yzhh.TestSupport.http;
import static com.draritra.android.zbm.yzhh.TestSupport.launch;
import static com.draritra.android.zbm.yzhh.TestSupport.signIn;
import static com.draritra.android.zbm.yzhh.TestSupport.startBackend;
import static com.draritra.android.zbm.yzhh.TestSupport.text;
import static com.draritra.android.zbm.yzhh.TestSupport.texts;
import static com.draritra.android.zbm.yzhh.TestSupport.toast;
import static com.draritra.android.zbm.yzhh.TestSupport.waitToast;
import static com.draritra.android.zbm.yzhh.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and account: first start, login (phone, QQ, WeChat), register, passwords, phone, profile, settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * One password shared by every account these tests make.
	 */
	static final String PW = "123456";

	@Before
	public void setUp() throws Exception {
		startBackend();
		// No app screen is on top until shown() is called, so toasts checked in a test come from a
		// screen the test brought forward.
		foreground("android.app.Activity");
	}

	@Test
	public void firstStartShowsTheGuideOnceThenLoginOrMain() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// Without a token, the first launch stays open on the guide instead of moving on by
		// itself.
		Activity hello = launch(HelloActivity.class, launcher);
		assertFalse(hello.isFinishing());
		hello.findViewById(R.id.btn_hello_next).performClick();
		// The guide's next button leads to login.
		assertEquals(LoginActivity.class, follow(hello).getClass());

		signIn("13900040001", PW);
		// The first launch has already recorded the guide as seen. Now that signIn has stored a
		// token, the second launch finishes at once and starts MainActivity.
		Activity again = launch(HelloActivity.class, launcher);
		assertTrue(again.isFinishing());
		assertEquals(MainActivity.class, follow(again).getClass());
	}

	@Test
	public void phoneLoginChecksFieldsAndPassword() throws Exception {
		signIn("13900040002", PW);
		// The account exists on Backend, but the app is logged out, so the login screen opens
		// empty.
		DAO.writeSP(app(), "TOKEN", "");
		Activity login = shown(launch(LoginActivity.class, new Intent()));
		login.findViewById(R.id.loginBtn).performClick();
		// The empty-field checks run inside the click before any request is made, so the toast is
		// read at once without waiting.
		assertEquals("请输入手机号码！", toast());
		type(login, R.id.QTSPHONE, "13900040002");
		login.findViewById(R.id.loginBtn).performClick();
		assertEquals("请输入密码！", toast());
		type(login, R.id.QTSPASSWORD, "654321");
		login.findViewById(R.id.loginBtn).performClick();
		// A wrong password is only known after Backend replies on a job thread, so the toast is
		// awaited.
		waitToast("密码错误");

		type(login, R.id.QTSPASSWORD, PW);
		login.findViewById(R.id.loginBtn).performClick();
		waitToast("登陆成功！");
		assertEquals(MainActivity.class, follow(login).getClass());
		// Backend.tokens maps the stored token to a key in Backend.users. This proves the new
		// token belongs to the phone just used.
		assertEquals("13900040002", Backend.users.get(Backend.tokens.get(DAO.readSP(app(), "TOKEN"))).getString("QTSPHONE"));
	}

	@Test
	public void qqLoginOfAnUnknownIdRegistersThenLogsIn() throws Exception {
		Tencent.signInAs("qq-openid-0003");
		Activity login = launch(LoginActivity.class, new Intent());
		login.findViewById(R.id.qqLoginBtn).performClick();
		// The QQ answer and the lookup that follows arrive asynchronously, so the test waits until
		// a next screen has been requested.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Activity regist = shown(follow(login));
		// TYPE 2 marks registration from a QQ login; the WeChat test expects TYPE 1.
		assertEquals(2, regist.getIntent().getIntExtra("TYPE", 0));
		register(regist, "13900040003");
		waitToast("注册成功，已登录！");
		// Registering from the QQ screen linked the open id to the new account.
		assertEquals("qq-openid-0003", user("13900040003").getString("QTSQQID"));

		// Logging out locally while keeping the QQ link, a second QQ login with the same id must
		// skip registration.
		DAO.writeSP(app(), "TOKEN", "");
		Tencent.signInAs("qq-openid-0003");
		Activity again = launch(LoginActivity.class, new Intent());
		again.findViewById(R.id.qqLoginBtn).performClick();
		waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class, follow(again).getClass());
		assertFalse(DAO.readSP(app(), "TOKEN").isEmpty());
	}

	@Test
	public void aWrongPasswordAfterAnUnknownQqIdIsRefusedNotSentToRegistration() throws Exception {
		// The phone already has an account, but the QQ id is linked to none, so the QQ login sends
		// the user to registration.
		signIn("13900040019", PW);
		DAO.writeSP(app(), "TOKEN", "");
		Tencent.signInAs("qq-openid-0019");
		Activity login = shown(launch(LoginActivity.class, new Intent()));
		login.findViewById(R.id.qqLoginBtn).performClick();
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		// follow takes RegistActivity's intent off the queue, so the null check below sees only
		// screens started after it.
		assertEquals(RegistActivity.class, follow(login).getClass());

		// Switches the login screen to phone and password fields before typing.
		login.findViewById(R.id.loginTypeIV1).performClick();
		type(login, R.id.QTSPHONE, "13900040019");
		type(login, R.id.QTSPASSWORD, "654321");
		login.findViewById(R.id.loginBtn).performClick();
		waitToast("密码错误");
		// The refused password must start no screen, neither registration nor main.
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void weChatLoginGoesThroughWXEntryActivity() throws Exception {
		WXAPIFactory.signInAs("wx-code-0004");
		Activity login = launch(LoginActivity.class, new Intent());
		login.findViewById(R.id.wxLoginBtn).performClick();
		// The login screen finishes as soon as WeChat login starts.
		assertTrue(login.isFinishing());
		Activity wx = follow(login);
		assertEquals(WXEntryActivity.class, wx.getClass());
		// WXEntryActivity hands the WeChat code to the screen it starts, which does the lookup.
		Activity back = follow(wx);
		assertEquals("wx-code-0004", back.getIntent().getStringExtra("QTSWECHATID"));
		waitUntil(() -> shadowOf(back).peekNextStartedActivity() != null);
		Intent regist = shadowOf(back).getNextStartedActivity();
		assertEquals(RegistActivity.class.getName(), regist.getComponent().getClassName());
		// TYPE 1 and ID carry the unknown WeChat id into registration.
		assertEquals(1, regist.getIntExtra("TYPE", 0));
		assertEquals("wx-code-0004", regist.getStringExtra("ID"));

		// Registration with QTSWECHATID goes straight through Backend, so the next WeChat login
		// finds a linked account.
		call("farmService_sendVerifyCode", new JSONObject().put("QTSPHONE", "13900040004"), "");
		call("farmService_register", new JSONObject().put("QTSPHONE", "13900040004").put("QTSPASSWORD", PW)
				.put("QTSVERIFYCODE", code("13900040004")).put("QTSWECHATID", "wx-code-0004").put("QTSAREAID", "370102"), "");
		WXAPIFactory.signInAs("wx-code-0004");
		Activity again = launch(LoginActivity.class, new Intent());
		again.findViewById(R.id.wxLoginBtn).performClick();
		// The inner follow is WXEntryActivity and the outer one is the screen it starts with the
		// code.
		Activity known = follow(follow(again));
		waitUntil(() -> shadowOf(known).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class, follow(known).getClass());
		assertFalse(DAO.readSP(app(), "TOKEN").isEmpty());
	}

	@Test
	public void registerWithSmsCodeAndAreaThenLogsIn() throws Exception {
		Activity login = launch(LoginActivity.class, new Intent());
		login.findViewById(R.id.tvbtn_regist).performClick();
		Activity regist = shown(follow(login));
		type(regist, R.id.et_regist_phone, "13900040005");
		regist.findViewById(R.id.btn_get_code).performClick();
		// The countdown text shows the code request was sent, so Backend now holds a code for this
		// phone.
		waitUntil(() -> text(regist, R.id.btn_get_code).endsWith("秒后重新获取"));
		type(regist, R.id.et_regist_code, code("13900040005"));
		type(regist, R.id.et_regist_pass, PW);
		type(regist, R.id.et_regist_passagain, PW);
		regist.findViewById(R.id.btn_regist).performClick();
		// Every field is filled but the agreement box is unticked, so the check fails before any
		// request.
		assertEquals("您还没有同意服务声明 ！", toast());
		// Tapping the service text both ticks the box and opens the terms screen, which terms()
		// checks.
		regist.findViewById(R.id.tv_service).performClick();
		assertTrue(((CheckBox) regist.findViewById(R.id.checkbox_agreement)).isChecked());
		terms(follow(regist), "猪保姆服务条款");
		regist.findViewById(R.id.btn_regist).performClick();
		// The area is the last field checked before the request.
		assertEquals("请选择地区！", toast());

		regist.findViewById(R.id.ll_regist_choosearea).performClick();
		Activity area = follow(regist);
		assertEquals(ChooseAreaActivity.class, area.getClass());
		// Each tap loads the next level's rows, which pick waits for.
		pick(area, "山东省", "济南市", "历下区");
		// The picker finished with its result, which answer hands back to the registration screen.
		answer(regist, area);
		assertEquals("历下区", text(regist, R.id.tv_regist_choosearea));
		regist.findViewById(R.id.btn_regist).performClick();
		waitToast("注册成功，已登录！");
		assertEquals(MainActivity.class, follow(regist).getClass());
		// The area saved on Backend is province, city and district joined together.
		assertEquals("山东省济南市历下区", user("13900040005").getString("QTSAREA"));
		assertEquals("13900040005", Backend.users.get(Backend.tokens.get(DAO.readSP(app(), "TOKEN"))).getString("QTSPHONE"));
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		signIn("13900040006", PW);
		// Logs the app out so the forgotten-password link is reached from the login screen.
		DAO.writeSP(app(), "TOKEN", "");
		Activity login = launch(LoginActivity.class, new Intent());
		login.findViewById(R.id.tv_foget).performClick();
		Activity getBack = shown(follow(login));
		assertEquals(GetBackPasswordActivity.class, getBack.getClass());
		type(getBack, R.id.et_phone, "13900040006");
		getBack.findViewById(R.id.btn_get_code).performClick();
		// The code request is asynchronous, so Backend is polled until it holds a code for the
		// phone.
		waitUntil(() -> !code("13900040006").isEmpty());
		// A code sure to differ from the real one: "111111" if the sent code is "000000",
		// otherwise "000000".
		type(getBack, R.id.et_regist_code, "000000".equals(code("13900040006")) ? "111111" : "000000");
		getBack.findViewById(R.id.btn_next).performClick();
		waitToast("验证码错误");

		type(getBack, R.id.et_regist_code, code("13900040006"));
		getBack.findViewById(R.id.btn_next).performClick();
		// After the code is accepted, the same activity shows the new-password fields, so their
		// views only exist from now on.
		waitUntil(() -> getBack.findViewById(R.id.et_new_password) != null);
		type(getBack, R.id.et_new_password, "abcdef");
		type(getBack, R.id.et_confirm_password, "abcdef");
		getBack.findViewById(R.id.btn_confirm).performClick();
		waitToast("修改成功");
		assertTrue(getBack.isFinishing());
		// Backend now refuses the old password with "0" and accepts the new one with "1".
		assertEquals("0", login("13900040006", PW));
		assertEquals("1", login("13900040006", "abcdef"));
	}

	@Test
	public void changePasswordFromSettings() throws Exception {
		signIn("13900040007", PW);
		Activity set = menu(R.id.relay_menu_set);
		set.findViewById(R.id.relay_changepassword).performClick();
		Activity change = shown(follow(set));
		assertEquals(ChangePasswordActivity.class, change.getClass());
		// A wrong old password is refused by Backend, so the toast is awaited.
		type(change, R.id.et_old_password, "000000");
		type(change, R.id.et_new_password, "abcdef");
		type(change, R.id.et_confirm_password, "abcdef");
		change.findViewById(R.id.btn_confirm).performClick();
		waitToast("原密码错误");
		type(change, R.id.et_old_password, PW);
		change.findViewById(R.id.btn_confirm).performClick();
		waitToast("您已成功修改密码");
		assertTrue(change.isFinishing());
		assertEquals("0", login("13900040007", PW));
		assertEquals("1", login("13900040007", "abcdef"));
	}

	@Test
	public void changePhoneWithCodesToTheOldAndTheNewPhone() throws Exception {
		// The token is kept to check afterwards that this very login now belongs to the new phone.
		String token = signIn("13900040008", PW);
		Activity center = profile(menu(R.id.relay_menu_usercenter), "13900040008");
		center.findViewById(R.id.relay_setphone).performClick();
		Activity phone = follow(center);
		assertEquals(ChangePhoneActivity.class, phone.getClass());
		assertEquals("13900040008", text(phone, R.id.tv_your_phonenum));
		phone.findViewById(R.id.btn_change_phone).performClick();
		// ChangeGetCodeActivity sends a code to the old phone on its own, so the code is awaited
		// without tapping anything.
		Activity old = shown(follow(phone));
		assertEquals(ChangeGetCodeActivity.class, old.getClass());
		waitUntil(() -> !code("13900040008").isEmpty());
		type(old, R.id.et_regist_code, code("13900040008"));
		((CheckBox) old.findViewById(R.id.cb_server)).setChecked(true);
		old.findViewById(R.id.btn_next).performClick();
		// The new-phone screen is only started after Backend accepts the old phone's code.
		waitUntil(() -> shadowOf(old).peekNextStartedActivity() != null);
		Activity fresh = shown(follow(old));
		assertEquals(NewPhoneCodeActivity.class, fresh.getClass());
		type(fresh, R.id.et_newphone, "13900040009");
		fresh.findViewById(R.id.btn_get_code).performClick();
		waitUntil(() -> !code("13900040009").isEmpty());
		type(fresh, R.id.et_regist_code, code("13900040009"));
		((CheckBox) fresh.findViewById(R.id.cb_service)).setChecked(true);
		fresh.findViewById(R.id.btn_next).performClick();
		waitToast("您已成功更换手机号！");
		assertEquals(MainActivity.class, follow(fresh).getClass());
		// The phone changes in place: the same token's user now carries the new number, and the
		// password still logs in.
		assertEquals("13900040009", Backend.users.get(Backend.tokens.get(token)).getString("QTSPHONE"));
		assertEquals("1", login("13900040009", PW));
	}

	@Test
	public void userCentreShowsTheProfileAndSavesNicknameSexAndArea() throws Exception {
		signIn("13900040010", PW);
		Activity center = profile(menu(R.id.relay_menu_usercenter), "13900040010");
		// signIn registers every account with area id 370102, which the centre shows by name.
		assertEquals("山东省济南市历下区", text(center, R.id.tv_setarea));
		center.findViewById(R.id.relay_setusername).performClick();
		Activity name = shown(follow(center));
		assertEquals(SetUsernameActivity.class, name.getClass());
		type(name, R.id.et_setusername, "老张猪场");
		name.findViewById(R.id.submitBtn).performClick();
		// Saving the nickname asks for confirmation in a popup window first.
		popupEnter();
		// The name screen finishes with the new name as its result, which the centre then shows.
		answer(center, name);
		assertEquals("老张猪场", text(center, R.id.tv_username));

		center.findViewById(R.id.rb_woman).performClick();
		// The sex radio button saves on Backend without a submit button, so Backend's record is
		// polled; "2" is what rb_woman stores.
		waitUntil(() -> "2".equals(user("13900040010").getString("QTNSEX")));
		center.findViewById(R.id.relay_setaddr).performClick();
		Activity area = follow(center);
		pick(area, "河南省", "郑州市", "金水区");
		answer(center, area);
		// Choosing an area saves it at once, then shows the toast.
		waitToast("保存成功");
		assertEquals("河南省郑州市金水区", text(center, R.id.tv_setarea));

		// A new UserCenterActivity reloads the profile, so all three values must come back from
		// Backend.
		Activity next = profile(launch(UserCenterActivity.class, new Intent()), "13900040010");
		assertEquals("老张猪场", text(next, R.id.tv_username));
		assertEquals("河南省郑州市金水区", text(next, R.id.tv_setarea));
		assertTrue(((RadioButton) next.findViewById(R.id.rb_woman)).isChecked());
	}

	@Test
	public void headImageFromTheCameraIsClippedUploadedAndShownFromTheServer() throws Exception {
		String token = signIn("13900040011", PW);
		Activity center = profile(menu(R.id.relay_menu_usercenter), "13900040011");
		center.findViewById(R.id.relay_sethead).performClick();
		// takePhoto picks the camera in the dialog the head tap opened and returns the file
		// written as the shot.
		File photo = takePhoto(center);
		// The camera result opens ClipHeadActivity.
		Activity clip = shown(follow(center));
		assertEquals(ClipHeadActivity.class, clip.getClass());
		clip.findViewById(R.id.submitBtn).performClick();
		answer(center, clip);
		waitToast("提交成功");
		String head = user("13900040011").getString("QTSHEAD");
		// Backend.media holds the uploaded bytes under the name saved as QTSHEAD, and they must
		// equal the shot's bytes exactly.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Backend.media.get(head));

		// MainActivity caches the head picture under a file named by the token; the wait ends once
		// that file holds the server's bytes.
		File cached = new File(DAO.getProjectCacheImageDir(), token);
		launch(MainActivity.class, new Intent());
		waitUntil(() -> cached.exists() && Arrays.equals(Files.readAllBytes(cached.toPath()), Backend.media.get(head)));
	}

	@Test
	public void bindWeChatAndQQToTheAccount() throws Exception {
		signIn("13900040012", PW);
		Activity center = profile(menu(R.id.relay_menu_usercenter), "13900040012");
		// Before binding, the hint that no WeChat is linked is shown.
		assertEquals(View.VISIBLE, center.findViewById(R.id.tip_no_weixin).getVisibility());
		center.findViewById(R.id.relay_jxs_profiles).performClick();
		// No WeChat id has been set for this attempt, and the attempt ends in a user-cancelled
		// toast.
		follow(center);
		waitToast("用户取消");
		WXAPIFactory.signInAs("wx-bind-0012");
		center.findViewById(R.id.relay_jxs_profiles).performClick();
		follow(center);
		// A set WeChat id leads to the password dialog, and binding needs the account's password.
		password(PW);
		waitToast("绑定成功！");
		waitUntil(() -> center.findViewById(R.id.tv_weixin).getVisibility() == View.VISIBLE);
		assertEquals("wx-bind-0012", user("13900040012").getString("QTSWECHATID"));

		Tencent.signInAs("qq-bind-0012");
		center.findViewById(R.id.bindQQBtn).performClick();
		// A wrong password refuses the QQ binding on Backend's reply.
		password("000000");
		waitToast("密码错误");
		Tencent.signInAs("qq-bind-0012");
		center.findViewById(R.id.bindQQBtn).performClick();
		password(PW);
		// The QQ label appears once Backend confirms the binding.
		waitUntil(() -> center.findViewById(R.id.tv_qq).getVisibility() == View.VISIBLE);
		assertEquals("qq-bind-0012", user("13900040012").getString("QTSQQID"));
	}

	@Test
	public void myHomePageShowsNamePhoneAndCounts() throws Exception {
		String token = signIn("13900040013", PW);
		// Follows the vet whose id is TestSupport.ZHANG, so the home page's follow count reads 1.
		call("followService_addFollow", new JSONObject().put("QTSVETID", "a1b2c3d4e5f60718293a4b5c6d7e8f01"), token);
		Activity center = profile(menu(R.id.relay_menu_usercenter), "13900040013");
		center.findViewById(R.id.relay_myhp).performClick();
		Activity home = shown(follow(center));
		assertEquals(MyHomePagerActivity.class, home.getClass());
		// Phone and count come from different loads, so the wait is on both.
		waitUntil(() -> "13900040013".equals(text(home, R.id.tv_my_phone)) && "1".equals(text(home, R.id.tv_my_concern)));
		assertEquals("13900040013", text(home, R.id.tv_my_name));
	}

	@Test
	public void pointsHistoryListsTheUsersPoints() throws Exception {
		signIn("13900040014", PW);
		// Adds two points records on Backend: 20 points of type 1, then 5 of type 2.
		http("/stub/points?phone=13900040014&points=20&type=1", "");
		http("/stub/points?phone=13900040014&points=5&type=2", "");
		Activity points = menu(R.id.relay_menu_integral);
		assertEquals(IntegralActivity.class, points.getClass());
		RecyclerView list = (RecyclerView) points.findViewById(R.id.recycler_integral);
		// Two records make three rows, the records being the first two.
		waitUntil(() -> rows(list).size() == 3);
		// The newer record comes first: type 2 shows as 商城订单 and type 1 as 诊治报告订单, with "+ "
		// before the points.
		assertTrue(texts(rows(list).get(0)).containsAll(Arrays.asList("商城订单", "+ 5")));
		assertTrue(texts(rows(list).get(1)).containsAll(Arrays.asList("诊治报告订单", "+ 20")));
		waitUntil(() -> "13900040014".equals(text(points, R.id.tv_farm_phone)));
	}

	@Test
	public void backOnThePointsAfterLoadingMoreTheListStartsAgainWithoutRepeats() throws Exception {
		signIn("13900040020", PW);
		// Twelve records, more than the first page holds, so more are loaded at the list's end.
		for (int i = 1; i <= 12; i++) {
			http("/stub/points?phone=13900040020&points=" + i + "&type=1", "");
		}
		ActivityController<IntegralActivity> points = Robolectric.buildActivity(IntegralActivity.class, new Intent()).setup();
		RecyclerView list = (RecyclerView) points.get().findViewById(R.id.recycler_integral);
		// As in the test above, two records gave three rows. Here 11 is ten records plus that
		// extra row, and 13 is all twelve plus it.
		waitUntil(() -> list.getAdapter().getItemCount() == 11);
		dragUp(list);
		waitUntil(() -> list.getAdapter().getItemCount() == 13);
		// The load-more request has fully answered before the screen leaves, so no late reply
		// lands after restart.
		answered("GetIntegralJob");

		// Restart and resume reload the list from the first page. 11 rather than 13 or more shows
		// the old rows were replaced, not added to.
		points.pause().stop().restart().resume();
		answered("GetIntegralJob");
		assertEquals(11, list.getAdapter().getItemCount());
	}

	@Test
	public void pushSettingsSaveTheVetReminderAndTheNewsTopic() throws Exception {
		signIn("13900040015", PW);
		Activity push = pushSettings(menu(R.id.relay_menu_set));
		Switch vet = (Switch) push.findViewById(R.id.vetPushBtn), news = (Switch) push.findViewById(R.id.newsPushBtn);
		// Both switches start on, and the news topic starts subscribed.
		assertTrue(vet.isChecked() && news.isChecked() && MiPushClient.subscribedTopics().contains("ZBM_ILL_NEWS_GROUP"));
		vet.performClick();
		// The vet switch saves to Backend, whose QTNREMIND turns "0".
		waitUntil(() -> "0".equals(user("13900040015").getString("QTNREMIND")));
		news.performClick();
		// The news switch changes the push topic locally and at once, so no wait is needed.
		assertFalse(MiPushClient.subscribedTopics().contains("ZBM_ILL_NEWS_GROUP"));

		// A new settings screen reads both settings back and shows both switches off.
		Activity again = pushSettings(launch(SetActivity.class, new Intent()));
		assertFalse(((Switch) again.findViewById(R.id.vetPushBtn)).isChecked());
		assertFalse(((Switch) again.findViewById(R.id.newsPushBtn)).isChecked());
	}

	@Test
	public void feedbackWithTextPhoneAndAnImage() throws Exception {
		signIn("13900040016", PW);
		Activity feedback = menu(R.id.relay_menu_feedback);
		assertEquals(FeedBackActivity.class, feedback.getClass());
		feedback.findViewById(R.id.btn_confirm).performClick();
		// An empty opinion is refused inside the click, before any request.
		assertEquals("请输入您的意见", toast());
		type(feedback, R.id.et_feedback, "猪舍通风不好，小猪咳嗽");
		type(feedback, R.id.et_phone, "13900040016");
		// The first image slot opens the source dialog that takePhoto answers.
		feedback.findViewById(R.id.image_add1).performClick();
		File photo = takePhoto(feedback);
		// Once a photo fills the first slot, the second slot is shown.
		assertEquals(View.VISIBLE, feedback.findViewById(R.id.image_add2).getVisibility());
		feedback.findViewById(R.id.btn_confirm).performClick();
		// Sending asks for confirmation in a popup first.
		popupEnter();
		waitToast("提交成功！感谢您的反馈！");
		assertTrue(feedback.isFinishing());
		// The newest feedback Backend received is this test's, with the photo's media name in
		// QTSFEEDBACKIMG1.
		JSONObject sent = AccountService.feedback.get(AccountService.feedback.size() - 1);
		assertEquals("猪舍通风不好，小猪咳嗽", sent.getString("QTSFEEDBACKMEMO"));
		assertEquals("13900040016", sent.getString("QTSUSERPHONE"));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Backend.media.get(sent.getString("QTSFEEDBACKIMG1")));
	}

	@Test
	public void aboutTermsAndLogOutFromSettings() throws Exception {
		signIn("13900040017", PW);
		Activity set = menu(R.id.relay_menu_set);
		set.findViewById(R.id.relay_about).performClick();
		Activity about = follow(set);
		assertEquals(AboutActivity.class, about.getClass());
		// The about screen shows the app's version name, here "1.0".
		assertEquals("1.0", text(about, R.id.tv_versionname));
		set.findViewById(R.id.relay_service).performClick();
		terms(follow(set), "养殖户服务条款");

		// Logging out clears the stored token inside the click.
		set.findViewById(R.id.btn_exit).performClick();
		assertEquals("", DAO.readSP(app(), "TOKEN"));
		Intent login = shadowOf(set).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// CLEAR_TASK makes the login screen the only one left, so back does not return to the
		// logged-in screens.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	@Test
	public void aReplyNotLoggedInClearsTheTokenAndReturnsToLogin() throws Exception {
		// Removing the token from Backend.tokens makes the app's stored token unknown, so the next
		// request is answered with Backend.NOT_LOGGED_IN.
		Backend.tokens.remove(signIn("13900040018", PW));
		Activity feedback = shown(launch(FeedBackActivity.class, new Intent()));
		type(feedback, R.id.et_feedback, "意见");
		type(feedback, R.id.et_phone, "13900040018");
		feedback.findViewById(R.id.btn_confirm).performClick();
		popupEnter();
		waitToast(Backend.NOT_LOGGED_IN);
		// That reply empties the stored token and opens the login screen.
		assertEquals("", DAO.readSP(app(), "TOKEN"));
		assertEquals(LoginActivity.class, follow(feedback).getClass());
	}

	/** The settings screen, once its profile has loaded (it shows nothing of it), opens the push settings. */
	static Activity pushSettings(Activity set) throws Exception {
		Fragment fragment = ((FragmentActivity) set).getSupportFragmentManager().findFragmentById(R.id.container);
		// A private field, read by reflection, since nothing on the screen shows that the profile
		// has loaded; a rename of clRemind makes getDeclaredField throw.
		Field loaded = SetFragment.class.getDeclaredField("clRemind");
		loaded.setAccessible(true);
		waitUntil(() -> loaded.get(fragment) != null);
		set.findViewById(R.id.relay_message).performClick();
		Activity push = shown(follow(set));
		assertEquals(MessagePushActivity.class, push.getClass());
		return push;
	}

	/** A terms screen: its title, the page it loads, and that page as the server serves it. */
	static void terms(Activity web, String title) throws Exception {
		assertEquals(FactoryWebActivity.class, web.getClass());
		assertEquals("服务条款", text(web, R.id.homeTitle));
		// The screen loads the path from its factoryurl extra, joined to the APP_PRODUCTIMAGE_LOC
		// string.
		String path = web.getIntent().getStringExtra("factoryurl");
		assertEquals(app().getString(R.string.APP_PRODUCTIMAGE_LOC) + path, shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
		// The same path fetched from Backend must carry the expected title, which tells the
		// farmer's and the service terms apart.
		assertTrue(http(path, null).contains(title));
	}

	/** Picks 拍照 in the image-source dialog; the camera writes a photo where it was asked to, and answers OK. */
	static File takePhoto(Activity screen) throws Exception {
		// Registering MediaScanner under MediaStore.AUTHORITY routes the camera start's media
		// provider call to it, so the output Uri can be turned back into a file.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		// Item 1 of the latest dialog is 拍照.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// EXTRA_OUTPUT holds the content Uri MediaScanner answered, which names the file the
		// camera must write.
		File photo = MediaScanner.file(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		BufferedImage image = new BufferedImage(240, 180, BufferedImage.TYPE_INT_RGB);
		image.getGraphics().fillRect(40, 30, 100, 80);
		// A 240×180 JPEG with a filled rectangle is written where the camera was told to write.
		ImageIO.write(image, "jpg", photo);
		// RESULT_OK with no data intent, since the shot is already at the output file.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		return photo;
	}

	/** Types the password into the bind dialog and confirms. */
	static void password(String password) throws Exception {
		// A one-element array lets the lambda keep the dialog it found.
		AlertDialog[] dialog = new AlertDialog[1];
		// Waits for the newest dialog to be showing, so a dialog dismissed by an earlier call is
		// not reused.
		waitUntil(() -> (dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && dialog[0].isShowing());
		((EditText) shadowOf(dialog[0]).getView()).setText(password);
		dialog[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Dismissing it here means getLatestAlertDialog answers a dialog that is no longer
		// showing, so the next password() waits for a new one.
		dialog[0].dismiss();
	}

	static void popupEnter() {
		// Confirms through tvbtn_enter in the newest popup window the app showed.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvbtn_enter).performClick();
	}

	/** The rows a list shows, laid out. */
	static List<View> rows(RecyclerView list) {
		// Measure and layout are forced at 1000×2000 so the RecyclerView creates views for its
		// items. Only rows that fit that height are returned.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 2000);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}

	static Activity register(Activity regist, String phone) throws Exception {
		type(regist, R.id.et_regist_phone, phone);
		regist.findViewById(R.id.btn_get_code).performClick();
		waitUntil(() -> !code(phone).isEmpty());
		type(regist, R.id.et_regist_code, code(phone));
		type(regist, R.id.et_regist_pass, PW);
		type(regist, R.id.et_regist_passagain, PW);
		((CheckBox) regist.findViewById(R.id.checkbox_agreement)).setChecked(true);
		// The same extras the area picker hands back: code, district name and full area.
		Intent area = new Intent().putExtra("AREACODE", "410105").putExtra("AREA", "金水区").putExtra("ALLAREA", "河南省郑州市金水区");
		regist.findViewById(R.id.ll_regist_choosearea).performClick();
		// The picker's intent is taken off the queue unlaunched, and its result is delivered
		// straight away with result code 100.
		shadowOf(regist).receiveResult(shadowOf(regist).getNextStartedActivity(), 100, area);
		regist.findViewById(R.id.btn_regist).performClick();
		return regist;
	}

	/** The main screen's left menu item, followed to the screen it opens. */
	static Activity menu(int item) throws Exception {
		// A new MainActivity each time, so the menu is in its initial state.
		Activity main = launch(MainActivity.class, new Intent());
		main.findViewById(item).performClick();
		return shown(follow(main));
	}

	/** The user centre once its profile has loaded. */
	static Activity profile(Activity center, String phone) throws Exception {
		// The phone in tv_setphone shows that the profile has loaded.
		waitUntil(() -> phone.equals(text(center, R.id.tv_setphone)));
		return center;
	}

	/** Taps the area picker's rows by name, one level after the other. */
	static void pick(Activity area, String... names) throws Exception {
		RecyclerView list = (RecyclerView) area.findViewById(R.id.recycler_arealist);
		for (String name : names) {
			// Each tap loads the next level, so every name is waited for after the previous tap.
			waitUntil(() -> row(list, name) != null);
			row(list, name).performClick();
		}
	}

	/**
	 * Searches the laid-out rows' texts, unlike TestSupport.row, which climbs from a text to its
	 * row.
	 */
	static View row(RecyclerView list, String name) {
		for (View row : rows(list)) {
			if (texts(row).contains(name)) {
				return row;
			}
		}
		return null;
	}

	static String code(String phone) throws Exception {
		// Tests poll for a non-empty value, so Backend answers an empty CODE while no code has
		// been sent to the phone.
		return new JSONObject(http("/stub/sms?phone=" + phone, null)).getString("CODE");
	}

	static String login(String phone, String password) throws Exception {
		// RESULT is "1" when Backend accepts the phone and password, and "0" when it refuses them.
		return call("farmService_login", new JSONObject().put("QTSPHONE", phone).put("QTSPASSWORD", password).put("LOGINTYPE", ""), "")
				.getString("RESULT");
	}

	static JSONObject user(String phone) throws Exception {
		// Users are found by phone by walking every record on Backend; an unknown phone fails the
		// test.
		for (JSONObject u : Backend.users.values()) {
			if (phone.equals(u.getString("QTSPHONE"))) {
				return u;
			}
		}
		throw new AssertionError("no user " + phone);
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** QHToast shows only for the activity on top of the running task. */
	static Activity shown(Activity a) {
		// Brings the screen forward so its QHToast messages show and toast() can read them.
		foreground(a);
		return a;
	}
}
