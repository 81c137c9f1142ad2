/*
 * Shared harness for Robolectric job tests. A backend Server is started once per class on a free
 * port, and its address is published through the chuantu.server system property, which direct
 * calls read each time they run and which useServer swaps for an in-process standIn server that
 * returns a fixed answer, optionally held at a latch. Before each test HttpUtil's AsyncHttpClient
 * gets a CountingPool, so waitUntil, idleASecond and settle can tell when every request handed to
 * that pool has run and the main looper has handled what it posted. The call, upload, signUp,
 * session, user, follow and publish helpers POST under /photoset/ to whichever server is current.
 */
package com.telnemex.chuantu;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.igexin.sdk.PushConsts;
import com.sun.net.httpserver.HttpServer;
import com.loopj.android.http.AsyncHttpClient;
import com.telnemex.chuantu.activity.LoginActivity;
import com.telnemex.chuantu.activity.MainActivity;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.MD5;

import backend.Server;

/**
 * Base of the job tests: the replacement server runs in-process and HttpUtil is pointed at it
 * (system property chuantu.server); the app's HTTP answers arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static Server server;

	@BeforeClass
	public static void startServer() {
		// Port 0 lets the system pick a free port, so the real port is only known from
		// server.port() afterwards.
		server = Server.start(0);
		System.setProperty("chuantu.server", "http://127.0.0.1:" + server.port());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Stand-in backends of the running test; stopped after it, and the app pointed back at the replacement server. */
	private static final List<HttpServer> standIns = new ArrayList<HttpServer>();

	/** The raw query of each request that a stand-in backend answered. */
	protected static final List<String> standInQueries = Collections.synchronizedList(new ArrayList<String>());

	/** A stand-in backend on this machine: every request gets the same answer, once the gate (if given) is open. */
	protected static HttpServer standIn(final int code, final String body, final CountDownLatch gate) throws Exception {
		// Port 0 picks any free port, which url() reads back; a backlog of 0 leaves the queue
		// length to the system default.
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		s.createContext("/", x -> {
			// The request body is read to its end before anything is answered, so a multipart
			// upload is fully consumed first.
			InputStream in = x.getRequestBody();
			while (in.read() != -1) {
			}
			// The query is recorded before the gate, so a test can see that a request arrived
			// while its answer is still held back; getRawQuery gives null when the URI has none.
			standInQueries.add(x.getRequestURI().getRawQuery());
			try {
				if (gate != null) {
					// The wait lasts at most 30 seconds, and a timeout or an interrupt still
					// answers, so a latch that is never opened only slows the test.
					gate.await(30, TimeUnit.SECONDS);
				}
			} catch (InterruptedException e) {
			}
			byte[] b = body.getBytes("UTF-8");
			// The length is the UTF-8 byte count, not the character count; for a body with Chinese
			// text the two differ.
			x.sendResponseHeaders(code, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		s.setExecutor(Executors.newCachedThreadPool());
		s.start();
		// Registered so that stopStandIns stops it after the test.
		standIns.add(s);
		return s;
	}

	/** A stand-in backend that answers every request with an HTML error page instead of JSON. */
	protected static HttpServer errorPage() throws Exception {
		return standIn(502, "<html>502 Bad Gateway</html>", null);
	}

	/** The address of a stand-in backend. */
	protected static String url(HttpServer s) {
		return "http://127.0.0.1:" + s.getAddress().getPort();
	}

	/** Points the app at a stand-in backend, or with null back at the replacement server. */
	protected static void useServer(HttpServer s) {
		// Read by call and upload on every request, so switching takes effect at once for both
		// direct calls and the app.
		System.setProperty("chuantu.server", s == null ? "http://127.0.0.1:" + server.port() : url(s));
	}

	@After
	public void stopStandIns() {
		// The property is reset before the servers stop, so the next test never starts pointed at
		// a dead port.
		useServer(null);
		for (HttpServer s : standIns) {
			// A delay of 0 stops at once, without waiting for exchanges still held at a gate.
			s.stop(0);
		}
		standIns.clear();
		standInQueries.clear();
	}

	/** Runs the main looper for a second: a JSON answer is parsed off the main thread and handled after. */
	protected static void idleASecond() throws Exception {
		// The deadline is fixed here, outside the lambda, so the condition compares against one
		// moment; waitUntil then ends with settle, so requests still pending after the second are
		// drained too.
		final long end = System.currentTimeMillis() + 1000;
		waitUntil(() -> System.currentTimeMillis() > end);
	}

	/** Closes the screen while a stand-in's answer waits at the gate, then lets the answer arrive. */
	protected static void leaveThenAnswer(Activity screen, CountDownLatch gate) throws Exception {
		// Pause, stop and destroy follow the lifecycle order; only after the screen is destroyed
		// does countDown release the held answer, and the idle lets its callback run against the
		// dead screen.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(screen);
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(screen);
		gate.countDown();
		idleASecond();
	}

	/** Runs the main looper until the condition holds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// A 30-second ceiling, after which the test fails with an AssertionError instead of
		// hanging.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling first runs callbacks already posted, so a condition that depends on a handled
			// answer can become true in this same pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				// Even once the condition holds, requests that its handling started are let
				// finish, so the next step of the test does not race them.
				settle();
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The short sleep gives the pool's worker threads and the server time to make progress
			// between polls.
			Thread.sleep(20);
		}
	}

	/** The app's request pool, counting each request from the moment it is handed over until its answer is posted. */
	private static class CountingPool extends ThreadPoolExecutor {
		/**
		 * Raised on the caller's thread inside execute, so a request counts from the moment it is
		 * handed over, before any worker picks it up.
		 */
		final AtomicInteger pending = new AtomicInteger();

		CountingPool() {
			// Zero core threads, no upper bound and a SynchronousQueue hand each request straight
			// to an idle or new thread; nothing queues behind a request held at a gate, and idle
			// threads end after 60 seconds.
			super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		}

		@Override
		public void execute(final Runnable request) {
			pending.incrementAndGet();
			super.execute(() -> {
				try {
					request.run();
				} finally {
					// In finally, so a request that throws still lowers the count; otherwise
					// settle would wait out its full 30 seconds.
					pending.decrementAndGet();
				}
			});
		}
	}

	private static AsyncHttpClient client() throws Exception {
		// Reflection reaches HttpUtil's private field, and get(null) works only because it is
		// static, so one client and its pool serve every test.
		Field client = HttpUtil.class.getDeclaredField("client");
		client.setAccessible(true);
		return (AsyncHttpClient) client.get(null);
	}

	@Before
	public void countRequests() throws Exception {
		// The static client keeps its pool across tests, so the CountingPool is installed only
		// once; a fresh one each test would leave earlier requests uncounted.
		if (!(client().getThreadPool() instanceof CountingPool)) {
			client().setThreadPool(new CountingPool());
		}
	}

	/** Lets the app's requests still in flight, or handed over and not yet running, finish and their answers be handled on the main looper. */
	private static void settle() throws Exception {
		// The cast holds only after countRequests has installed the pool, so settle may only be
		// used from inside a test.
		AtomicInteger pending = ((CountingPool) client().getThreadPool()).pending;
		long end = System.currentTimeMillis() + 30000;
		// Waiting and idling repeat because handling one answer can start new requests; for
		// example a login answer may post two more, and pending goes from 0 back to 2 during the
		// idle. The whole loop shares one 30-second deadline and returns quietly when it passes.
		do {
			while (pending.get() > 0 && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while (pending.get() > 0 && System.currentTimeMillis() < end);
	}

	/** The next activity that the given one started (waits for it). */
	protected static Intent nextStarted(final Activity activity) throws Exception {
		// A one-element array carries the result out of the anonymous class, which can only
		// capture effectively final locals.
		final Intent[] started = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity removes the intent it returns, so each started activity
				// is seen once, and a later call waits for the next one.
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Sends a Getui pass-through message the way the push service hands it to the app's receiver. */
	protected static void push(MainActivity main, String payload) throws Exception {
		Intent intent = new Intent("com.igexin.sdk.action.chuantu");
		// The extras follow the Getui SDK's constants, so the receiver takes this as a
		// pass-through message whose payload is the UTF-8 bytes.
		intent.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA);
		intent.putExtra("payload", payload.getBytes("UTF-8"));
		main.sendBroadcast(intent);
		// Robolectric queues the broadcast on the main looper, and this idle delivers it before
		// push returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls the server directly (form POST), as a second user or to make input. */
	protected static JSONObject call(String path, String... keysAndValues) throws Exception {
		StringBuilder form = new StringBuilder();
		// Arguments come in key/value pairs, and an odd count throws
		// ArrayIndexOutOfBoundsException. Only values are URL-encoded, so ("code", "1 2") becomes
		// code=1+2.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("chuantu.server") + "/photoset/" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		// HttpURLConnection throws an IOException here for an error status such as 502, so call
		// cannot read an HTML error page.
		InputStream in = c.getInputStream();
		// The \A delimiter makes the whole stream one token; an empty body becomes "" and then
		// fails in the JSONObject constructor.
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String body = s.hasNext() ? s.next() : "";
		in.close();
		return new JSONObject(body);
	}

	/** Makes an account through the server's sign-up calls; returns its user id. */
	protected static long signUp(String mobile, String password, String nickName) throws Exception {
		call("Register/getSMSCode", "mobile", mobile, "registered", "false");
		// The code is read back from the server's record of the SMS sent by the step above, so the
		// order of these calls matters.
		call("Register/validateCode", "mobile", mobile, "code", server.lastSmsCode(mobile));
		// Registration sends the password hashed once with MD5; session's login hash builds on the
		// same value.
		JSONObject r = call("Register/register", "mobile", mobile, "password", MD5.md5(password), "nickName", nickName, "sex", "1");
		return r.getJSONObject("data").getLong("userId");
	}

	/** Logs in on the server directly, as the app does; returns {userId, randomStr} for calls made as that user. */
	protected static String[] session(String mobile, String password) throws Exception {
		String randomStr = call("Login/getRandomString", "mobile", mobile).getString("data");
		// The login hash is md5(md5(password) + randomStr), so getRandomString must come first;
		// the same randomStr then serves as the session token of later calls.
		JSONObject r = call("Login/login", "mobile", mobile, "password", MD5.md5(MD5.md5(password) + randomStr));
		// The id is returned as a String so the pair can go straight into call's varargs.
		return new String[] { r.getJSONObject("data").getJSONObject("baseInfo").getLong("id") + "", randomStr };
	}

	/** A small photo, as the tests upload it. */
	protected static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	/** A user made and signed in on the server (not in the app): {userId, randomStr}; password pw123456. */
	protected static String[] user(String mobile, String nick) throws Exception {
		// Every user made here shares one fixed password, which session needs again to log in.
		signUp(mobile, "pw123456", nick);
		return session(mobile, "pw123456");
	}

	/** "who" follows "whom" on the server. */
	protected static void follow(String[] who, String[] whom) throws Exception {
		// The optional fields are sent as empty strings rather than left out.
		call("Personal/followUser", "userId", who[0], "randomStr", who[1], "followUserId", whom[0], "nickName", "", "headImageUrl", "",
				"remark", "", "followChannel", "");
	}

	/** Multipart POST as the app sends it: text in the query, one file part per photo. */
	protected static JSONObject upload(String path, String[] u, String query, int files) throws Exception {
		// Text parameters travel in the URL, not in the body, so the caller's query must already
		// be URL-encoded.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("chuantu.server") + "/photoset/" + path + "?userId=" + u[0]
				+ "&randomStr=" + u[1] + "&" + query).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		OutputStream out = c.getOutputStream();
		for (int i = 0; i < files; i++) {
			// Parts are named data0, data1 and so on, in caption order, under the fixed boundary
			// XyZ.
			out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"data" + i + "\"; filename=\"p" + i
					+ ".png\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			out.write(PNG);
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing delimiter adds the trailing -- so the server knows no part follows.
		out.write("--XyZ--\r\n".getBytes("UTF-8"));
		out.close();
		// Unlike call, an empty body makes next() throw NoSuchElementException.
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/** Publishes a set (type 1 one person, 2 many), one photo per caption, as the app's multipart call does; returns its id. */
	protected static long publish(String[] u, int type, int addAuthority, String label, String... descs) throws Exception {
		JSONArray d = new JSONArray();
		for (String s : descs) {
			d.put(new JSONObject().put("imageDesc", s));
		}
		// The set's own fields travel as one JSON string in photoSetStr, and the captions as a
		// JSON array of {imageDesc} objects.
		String set = new JSONObject().put("photoSetType", type).put("addAuthority", addAuthority).put("label", label).toString();
		// The file count equals the number of captions, and the invitees and location are sent
		// empty.
		return upload("Publish/publish", u, "photoSetStr=" + URLEncoder.encode(set, "UTF-8") + "&imageDescStr="
				+ URLEncoder.encode(d.toString(), "UTF-8") + "&invitedUserIdStr=&uploadLocation=&longitude=&latitude=", descs.length)
				.getJSONObject("data").getLong("photoSetId");
	}

	/** Logs in through the app's LoginActivity; returns the MainActivity it opens, set up, with its first requests answered. */
	protected static MainActivity logIn(String mobile, String password) throws Exception {
		// setup drives the login screen through create, start and resume before the fields are
		// filled in.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_phonenumber)).setText(mobile);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_loginbutton).performClick();
		// Waits for the login answer, which makes the login screen start MainActivity; the
		// captured intent then builds it.
		Intent main = nextStarted(login);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, main).setup();
		// Settling after setup answers MainActivity's first requests before the test looks at it.
		settle();
		return c.get();
	}
}
