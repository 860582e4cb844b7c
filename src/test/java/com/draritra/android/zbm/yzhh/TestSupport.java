package com.draritra.android.zbm.yzhh;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.draritra.android.zbm.yzhh.db.DAO;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in once, signs a user in through it, launches screens as the app does and waits for
 * the app's jobs while idling the main looper; reads and taps what the screens show.
 */
public final class TestSupport {
	/** The stand-in's vets 张明远, 李秀兰 and 赵丽. */
	public static final String ZHANG = "a1b2c3d4e5f60718293a4b5c6d7e8f01", LI = "a1b2c3d4e5f60718293a4b5c6d7e8f02",
			ZHAO = "a1b2c3d4e5f60718293a4b5c6d7e8f04";
	/** A small picture. */
	public static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mPwmnATK2IYWhIAWn5swegNZ4kAAAAASUVORK5CYII=");

	private TestSupport() {
	}

	public static void startBackend() throws Exception {
		// signIn calls this again after a test's setUp already has, so these tests rely on
		// Backend.start() answering true when this process already runs the backend.
		assertTrue("port " + Backend.PORT + " is taken", Backend.start());
	}

	/** Idles the main looper until the condition holds, for at most 15 s. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The 15000 ms deadline is fixed once; each round idles the looper, checks the condition,
		// then sleeps 20 ms. A condition that becomes true after about 100 ms therefore passes in
		// about six rounds.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs main-thread work that job threads have posted, such as reply callbacks that
			// update views, before the condition looks at them.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is checked only after a failed check, so a condition met in the last
			// round still passes. The 20 ms sleep gives background threads time to move on.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Calls a service of the backend stand-in as the app would and answers the reply's RESP node. */
	public static JSONObject call(String service, JSONObject data, String token) throws Exception {
		// The envelope is {"REQU":{"SERVICE":…,"TOKEN":…,"DATA":…}}; before login the token is "",
		// as signIn's calls show.
		String body = new JSONObject().put("REQU", new JSONObject().put("SERVICE", service).put("TOKEN", token).put("DATA", data))
				.toString();
		// A reply without a RESP object throws JSONException, which fails the calling test.
		return new JSONObject(http("/pig/app/service", body)).getJSONObject("RESP");
	}

	/** A GET or (with a body) POST to the backend stand-in, such as its admin door /stub/...; answers the body. */
	public static String http(String path, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.PORT + path).openConnection();
		// A null body makes a GET. Any body, even "", sets doOutput, which turns the request into
		// a POST; the /stub/points calls in AccountTest pass "" for this.
		if (body != null) {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		// HttpURLConnection throws here when the status is an HTTP error, so a refused request
		// fails the test rather than returning an error page.
		InputStream in = conn.getInputStream();
		// The \A delimiter makes the whole stream one token. An empty body has no token, hence the
		// "" fallback.
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String text = s.hasNext() ? s.next() : "";
		in.close();
		return text;
	}

	/** Registers the phone with the backend (if new), logs in, and stores the token where the app keeps it. */
	public static String signIn(String phone, String password) throws Exception {
		startBackend();
		// An empty LOGINTYPE is the phone-and-password login. The same object serves both login
		// calls below.
		JSONObject login = new JSONObject().put("QTSPHONE", phone).put("QTSPASSWORD", password).put("LOGINTYPE", "");
		// Any RESULT other than "1" leads to registration. Callers must therefore reuse one
		// password per phone: a known phone with a different password also lands here, and the
		// register assert fails.
		if (!"1".equals(call("farmService_login", login, "").getString("RESULT"))) {
			call("farmService_sendVerifyCode", new JSONObject().put("QTSPHONE", phone), "");
			// Backend keeps the last code sent to each phone and answers it as {"CODE":…}, so no
			// SMS is read.
			String code = new JSONObject(http("/stub/sms?phone=" + phone, null)).getString("CODE");
			// Every account made here gets area 370102; AccountTest's user-centre test expects the
			// area name this id registers.
			JSONObject reg = new JSONObject().put("QTSPHONE", phone).put("QTSPASSWORD", password).put("QTSVERIFYCODE", code)
					.put("QTSAREAID", "370102");
			assertEquals("1", call("farmService_register", reg, "").getString("RESULT"));
		}
		// A second login is made even after registering, because the token comes only from a
		// successful login's DATA.QTSLASTLOGIN.
		String token = call("farmService_login", login, "").getJSONObject("DATA").getString("QTSLASTLOGIN");
		// Stored under the "TOKEN" key. The tests log out by writing "" there, and a later screen
		// reads it through DAO.readSP.
		DAO.writeSP(RuntimeEnvironment.getApplication(), "TOKEN", token);
		return token;
	}

	/** Launches a screen with an intent, as Android would. */
	public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// its views exist and any work started on resume is already posted.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Launches the screen that the activity started last, with the intent it built. */
	public static Activity follow(Activity from) throws Exception {
		// getNextStartedActivity removes the intent it answers. Following the same activity twice
		// therefore launches its second request, and the assert fails once none are left.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", next);
		// The class comes from the intent's component, so only an explicit intent naming a class
		// can be followed.
		return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** Hands a finished picker's result back to the screen that started it, as Android does. */
	public static void answer(Activity to, Activity picker) throws Exception {
		// A picker sets its result before finishing, so once isFinishing is true the result code
		// and intent are in place.
		waitUntil(picker::isFinishing);
		// The picker was launched with the very intent the screen started, so its getIntent lets
		// receiveResult find the request code the screen used.
		shadowOf(to).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** The screen, stopped under the picker, starts again, takes the picker's result, then resumes, as Android does. */
	public static void answer(ActivityController<?> to, Activity picker) throws Exception {
		// Same order as Android: stopped under the picker, the screen restarts, gets
		// onActivityResult, and only then resumes. Anything it reloads on resume already sees the
		// result.
		to.pause().stop().restart();
		answer(to.get(), picker);
		to.resume();
	}

	/** Puts the product in the farmer's cart through the stand-in, as AddCartJob would. */
	public static void cart(String token, String product, int count) throws Exception {
		// The count is sent as a string, and RESULT "1" is the only answer accepted.
		assertEquals("1", call("shopCarService_addShopCar", new JSONObject().put("QTSPRODUCTID", product).put("QTNPRODUCTCOUNT", "" + count), token)
				.getString("RESULT"));
	}

	/** How many threads run the app's job, such as GetVetsListJob. */
	public static long running(String job) {
		// A thread counts once, however many of its frames match. The match needs the class name
		// to end in ".job.<job>", so frames of nested classes such as GetVetsListJob$1 do not
		// count.
		return Thread.getAllStackTraces().values().stream()
				.filter(frames -> Arrays.stream(frames).anyMatch(f -> f.getClassName().endsWith(".job." + job))).count();
	}

	/** Waits until the screens have taken the answers to every request of the job. */
	public static void answered(String job) throws Exception {
		// Once no thread of the job is left, one more idle runs the callbacks the last of them
		// posted to the main looper.
		waitUntil(() -> running(job) == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Unlike Runnable, run() may throw checked exceptions, so steps can call the helpers here
	 * directly.
	 */
	public interface Steps {
		void run() throws Exception;
	}

	/**
	 * Takes the steps while the backend stand-in holds every call (so they must not call it), and answers how many requests
	 * of the job they started: each waits for its answer in a thread of its own until the steps are over.
	 */
	public static long requests(String job, Steps steps) throws Exception {
		// Earlier requests of the job are drained first, so the count below covers only what the
		// steps start.
		answered(job);
		// While this monitor is held, Backend's calls wait, which is why steps must not call it.
		// An HTTP call made here would block on a server thread while this thread waits for the
		// reply, and neither would move.
		synchronized (Backend.class) {
			steps.run();
			// 300 ms lets the threads the steps started reach the point where they wait on
			// Backend.
			Thread.sleep(300);
			// The count is taken inside the lock. Once the block exits, the held calls go through,
			// so callers that need the screens updated call answered afterwards.
			return running(job);
		}
	}

	/** A finger drags the list up, slowly, as far as it goes, and lets go: a list that loads more at its end asks now. */
	public static void dragUp(View list) {
		long t = SystemClock.uptimeMillis();
		// The finger starts at the horizontal middle, on the last pixel row inside the list.
		float x = list.getWidth() / 2f, y = list.getHeight() - 1;
		// All events share the down time t. A 100 px move comes first, then a 5000 px move, far
		// past any list height, so the drag reaches the end.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y - 5000, 0));
		// The finger lifts 500 ms after the last move and at the same point, so the release
		// carries no speed and the list stops where the drag left it.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - 5000, 0));
	}

	/** QHToast shows only for the activity on top of the running task. */
	public static void foreground(Activity a) {
		// Only the class name matters, so every instance of a screen class counts as on top.
		foreground(a.getClass().getName());
	}

	public static void foreground(String screen) {
		Context app = RuntimeEnvironment.getApplication();
		// setTasks replaces the whole task list with this one task, so only the named screen
		// counts as on top. AccountTest's setUp names plain android.app.Activity so that no app
		// screen is on top until shown().
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, screen);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** The text of the latest toast, the app's QHToast or a plain one. */
	public static String toast() {
		// null when no toast has been shown in this test.
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		// QHToast puts its text in a custom view with R.id.toastText. A plain Toast has no such
		// view, so ShadowToast's text is used instead.
		View text = t.getView() == null ? null : t.getView().findViewById(R.id.toastText);
		return text == null ? ShadowToast.getTextOfLatestToast() : ((TextView) text).getText().toString();
	}

	public static void waitToast(String text) throws Exception {
		// An exact match is needed. While no toast exists, toast() answers null, which never
		// equals the text, so the wait goes on.
		waitUntil(() -> text.equals(toast()));
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The text of every TextView shown in the view, in layout order. */
	public static List<String> texts(View v) {
		// Depth-first in child order, so a parent's text comes before its children's texts.
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	static void collect(View v, List<String> out) {
		// Only the view's own visibility flag is read, but the recursion stops at any hidden
		// parent, so nothing under an invisible or gone view is collected. Empty texts are kept,
		// unlike in AppStart.collect.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** Taps the text shown on the screen: the click goes to the nearest view that listens for it. */
	public static void tap(Activity a, String text) {
		// find answers the first visible TextView whose whole text equals the argument, or null,
		// which makes the next line throw. Partial texts do not match.
		View v = find(a.getWindow().getDecorView(), text);
		// The climb moves from the text to its nearest parent with a click listener, for example
		// from a label up to its clickable row. If no view on the way listens, the climb leaves
		// the view tree and fails.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	public static View row(Activity a, String text) {
		return row(a.getWindow().getDecorView(), text);
	}

	/** The list row (a RecyclerView's child) that shows the text. */
	public static View row(View root, String text) {
		View v = find(root, text);
		// The returned view is the direct child of the first RecyclerView above the text. A text
		// outside any list climbs out of the tree and fails.
		while (!(v.getParent() instanceof RecyclerView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	static View find(View v, String text) {
		// Each view's own visibility flag decides, as in collect, so text under a hidden parent is
		// never found.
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

	/**
	 * The platform's media provider as far as starting the camera uses it: for an app targeting below 30, Android has
	 * it scan the file the shot goes to and hands the camera the content Uri it answers for that file.
	 */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Path n of this list answers to the Uri ending in n. The list is static and nothing here
		 * clears it, so numbers keep rising across calls. The first call, for example, stores its
		 * path at index 0 and answers …/media/1.
		 */
		private static final List<String> scanned = new ArrayList<String>();

		/** The file behind a content Uri this provider answered. */
		public static File file(Uri uri) {
			// The last path segment "1" is parsed and 1 subtracted, giving index 0, so only Uris
			// from call() are understood.
			return new File(scanned.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Every call is recorded the same way, whatever method it names, with arg taken as the
			// file's path.
			scanned.add(arg);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + scanned.size()));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Answering true marks the provider as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The camera start relies only on call(); the other operations find nothing and change
			// nothing.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
