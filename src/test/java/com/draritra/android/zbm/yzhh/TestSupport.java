package com.draritra.android.zbm.yzhh;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.draritra.android.zbm.yzhh.db.DAO;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in once, signs a user in through it, launches screens as the app does and waits for
 * the app's jobs while idling the main looper.
 */
public final class TestSupport {
	private TestSupport() {
	}

	public static void startBackend() throws Exception {
		assertTrue("port " + Backend.PORT + " is taken", Backend.start());
	}

	/** Idles the main looper until the condition holds, for at most 15 s. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Calls a service of the backend stand-in as the app would and answers the reply's RESP node. */
	public static JSONObject call(String service, JSONObject data, String token) throws Exception {
		String body = new JSONObject().put("REQU", new JSONObject().put("SERVICE", service).put("TOKEN", token).put("DATA", data))
				.toString();
		return new JSONObject(http("/pig/app/service", body)).getJSONObject("RESP");
	}

	/** A GET or (with a body) POST to the backend stand-in, such as its admin door /stub/...; answers the body. */
	public static String http(String path, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.PORT + path).openConnection();
		if (body != null) {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = conn.getInputStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String text = s.hasNext() ? s.next() : "";
		in.close();
		return text;
	}

	/** Registers the phone with the backend (if new), logs in, and stores the token where the app keeps it. */
	public static String signIn(String phone, String password) throws Exception {
		startBackend();
		JSONObject login = new JSONObject().put("QTSPHONE", phone).put("QTSPASSWORD", password).put("LOGINTYPE", "");
		if (!"1".equals(call("farmService_login", login, "").getString("RESULT"))) {
			call("farmService_sendVerifyCode", new JSONObject().put("QTSPHONE", phone), "");
			String code = new JSONObject(http("/stub/sms?phone=" + phone, null)).getString("CODE");
			JSONObject reg = new JSONObject().put("QTSPHONE", phone).put("QTSPASSWORD", password).put("QTSVERIFYCODE", code)
					.put("QTSAREAID", "370102");
			assertEquals("1", call("farmService_register", reg, "").getString("RESULT"));
		}
		String token = call("farmService_login", login, "").getJSONObject("DATA").getString("QTSLASTLOGIN");
		DAO.writeSP(RuntimeEnvironment.getApplication(), "TOKEN", token);
		return token;
	}

	/** Launches a screen with an intent, as Android would. */
	public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Launches the screen that the activity started last, with the intent it built. */
	public static Activity follow(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", next);
		return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}
}
