/*
 * Runs single jobs against the backend and checks the Message each one delivers to a Handler on
 * the main looper: what is 1 with the reply data on success, 0 with ERRORMSG on refusal, and 504
 * when no server answers. The backend is started before each test, the handler copies every
 * message into answers, and answer() drains that list oldest first.
 */
package com.draritra.android.zbm.yzhh.job;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.draritra.android.zbm.yzhh.util.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

import static com.draritra.android.zbm.yzhh.TestSupport.startBackend;
import static com.draritra.android.zbm.yzhh.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

/** A job builds its request with StringUtil, posts it with HttpClientPart and answers through its Handler. */
@RunWith(RobolectricTestRunner.class)
public class JobChainTest {
	Activity activity;
	/**
	 * Filled by handleMessage on the main looper in arrival order and drained by answer().
	 */
	final List<Message> answers = new ArrayList<Message>();
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A copy is kept because the looper recycles the original message once handleMessage
			// returns, which clears its what and data.
			answers.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() throws Exception {
		startBackend();
		// A bare activity is enough as the job's context.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	Message answer() throws Exception {
		// Jobs reply asynchronously, so this waits for at least one message and then takes the
		// oldest.
		waitUntil(() -> !answers.isEmpty());
		return answers.remove(0);
	}

	@Test
	public void successCarriesTheReplyData() throws Exception {
		// DATA arrives as a JSON string; the first area of its DATALIST is checked.
		new AreaFetchJob(activity, "000000", 0, handler).startJob();
		Message m = answer();
		assertEquals(1, m.what);
		Map data = StringUtil.jsonToMapService(m.getData().getString("DATA"));
		assertEquals("山东省", ((Map) ((List) data.get("DATALIST")).get(0)).get("QTSAREANAME"));
	}

	@Test
	public void refusalCarriesTheServersMessage() throws Exception {
		// A five-digit phone number is refused, and the server's own message comes back as
		// ERRORMSG.
		new GetCodeJob(activity, "12345", handler).startJob();
		Message m = answer();
		assertEquals(0, m.what);
		assertEquals("手机号码不正确", m.getData().getString("ERRORMSG"));
	}

	@Test
	public void noServerGives504() throws Exception {
		// The backend is stopped here and started again in finally, so later tests find it running
		// even if the assertion fails.
		Backend.stop();
		try {
			new GetCodeJob(activity, "13800000001", handler).startJob();
			assertEquals(504, answer().what);
		} finally {
			startBackend();
		}
	}
}
