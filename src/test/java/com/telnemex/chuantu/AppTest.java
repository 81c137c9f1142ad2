package com.telnemex.chuantu;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.igexin.sdk.PushConsts;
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
		server = Server.start(0);
		System.setProperty("chuantu.server", "http://127.0.0.1:" + server.port());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				settle();
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** The app's request pool, counting each request from the moment it is handed over until its answer is posted. */
	private static class CountingPool extends ThreadPoolExecutor {
		final AtomicInteger pending = new AtomicInteger();

		CountingPool() {
			super(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		}

		@Override
		public void execute(final Runnable request) {
			pending.incrementAndGet();
			super.execute(() -> {
				try {
					request.run();
				} finally {
					pending.decrementAndGet();
				}
			});
		}
	}

	private static AsyncHttpClient client() throws Exception {
		Field client = HttpUtil.class.getDeclaredField("client");
		client.setAccessible(true);
		return (AsyncHttpClient) client.get(null);
	}

	@Before
	public void countRequests() throws Exception {
		if (!(client().getThreadPool() instanceof CountingPool)) {
			client().setThreadPool(new CountingPool());
		}
	}

	/** Lets the app's requests still in flight, or handed over and not yet running, finish and their answers be handled on the main looper. */
	private static void settle() throws Exception {
		AtomicInteger pending = ((CountingPool) client().getThreadPool()).pending;
		long end = System.currentTimeMillis() + 30000;
		do {
			while (pending.get() > 0 && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while (pending.get() > 0 && System.currentTimeMillis() < end);
	}

	/** The next activity that the given one started (waits for it). */
	protected static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Sends a Getui pass-through message the way the push service hands it to the app's receiver. */
	protected static void push(MainActivity main, String payload) throws Exception {
		Intent intent = new Intent("com.igexin.sdk.action.chuantu");
		intent.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA);
		intent.putExtra("payload", payload.getBytes("UTF-8"));
		main.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls the server directly (form POST), as a second user or to make input. */
	protected static JSONObject call(String path, String... keysAndValues) throws Exception {
		StringBuilder form = new StringBuilder();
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
		InputStream in = c.getInputStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String body = s.hasNext() ? s.next() : "";
		in.close();
		return new JSONObject(body);
	}

	/** Makes an account through the server's sign-up calls; returns its user id. */
	protected static long signUp(String mobile, String password, String nickName) throws Exception {
		call("Register/getSMSCode", "mobile", mobile, "registered", "false");
		call("Register/validateCode", "mobile", mobile, "code", server.lastSmsCode(mobile));
		JSONObject r = call("Register/register", "mobile", mobile, "password", MD5.md5(password), "nickName", nickName, "sex", "1");
		return r.getJSONObject("data").getLong("userId");
	}

	/** Logs in on the server directly, as the app does; returns {userId, randomStr} for calls made as that user. */
	protected static String[] session(String mobile, String password) throws Exception {
		String randomStr = call("Login/getRandomString", "mobile", mobile).getString("data");
		JSONObject r = call("Login/login", "mobile", mobile, "password", MD5.md5(MD5.md5(password) + randomStr));
		return new String[] { r.getJSONObject("data").getJSONObject("baseInfo").getLong("id") + "", randomStr };
	}

	/** A small photo, as the tests upload it. */
	protected static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	/** A user made and signed in on the server (not in the app): {userId, randomStr}; password pw123456. */
	protected static String[] user(String mobile, String nick) throws Exception {
		signUp(mobile, "pw123456", nick);
		return session(mobile, "pw123456");
	}

	/** "who" follows "whom" on the server. */
	protected static void follow(String[] who, String[] whom) throws Exception {
		call("Personal/followUser", "userId", who[0], "randomStr", who[1], "followUserId", whom[0], "nickName", "", "headImageUrl", "",
				"remark", "", "followChannel", "");
	}

	/** Multipart POST as the app sends it: text in the query, one file part per photo. */
	protected static JSONObject upload(String path, String[] u, String query, int files) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("chuantu.server") + "/photoset/" + path + "?userId=" + u[0]
				+ "&randomStr=" + u[1] + "&" + query).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		OutputStream out = c.getOutputStream();
		for (int i = 0; i < files; i++) {
			out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"data" + i + "\"; filename=\"p" + i
					+ ".png\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			out.write(PNG);
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write("--XyZ--\r\n".getBytes("UTF-8"));
		out.close();
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/** Publishes a set (type 1 one person, 2 many), one photo per caption, as the app's multipart call does; returns its id. */
	protected static long publish(String[] u, int type, int addAuthority, String label, String... descs) throws Exception {
		JSONArray d = new JSONArray();
		for (String s : descs) {
			d.put(new JSONObject().put("imageDesc", s));
		}
		String set = new JSONObject().put("photoSetType", type).put("addAuthority", addAuthority).put("label", label).toString();
		return upload("Publish/publish", u, "photoSetStr=" + URLEncoder.encode(set, "UTF-8") + "&imageDescStr="
				+ URLEncoder.encode(d.toString(), "UTF-8") + "&invitedUserIdStr=&uploadLocation=&longitude=&latitude=", descs.length)
				.getJSONObject("data").getLong("photoSetId");
	}

	/** Logs in through the app's LoginActivity; returns the MainActivity it opens, set up, with its first requests answered. */
	protected static MainActivity logIn(String mobile, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_phonenumber)).setText(mobile);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_loginbutton).performClick();
		Intent main = nextStarted(login);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, main).setup();
		settle();
		return c.get();
	}
}
