/*
 * Drives the app's launch, sign-in and main tab shell under Robolectric against a backend it can
 * also call directly. Each test builds an activity and then either advances the paused main looper
 * or polls a condition. It then checks the next started activity, the visible fragment or the
 * message badge. Accounts are made with signUp and logIn, and server state is set up or checked
 * through call(...) with a userId and randomStr pair. Each test signs up its own mobile numbers.
 * The last test reads the server's push line from System.out, so it only works while that server
 * runs in the test's own JVM.
 */
package com.telnemex.chuantu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.telnemex.chuantu.activity.LoadActivity;
import com.telnemex.chuantu.activity.MainActivity;
import com.telnemex.chuantu.activity.RegisteredAndLoginActivity;
import com.telnemex.chuantu.fragment.FoundFragment;
import com.telnemex.chuantu.fragment.HomepagerFragment;
import com.telnemex.chuantu.fragment.MeFragment;
import com.telnemex.chuantu.fragment.MessageFragment;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.igexin.sdk.PushManager;

/** Area 1: the start, sign-in and the main shell. */
public class StartTest extends AppTest {

	@Test
	public void splashStartsMainAfterTwoSeconds() throws Exception {
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		// During setup the launch of MainActivity is only posted with a delay, so nothing has been
		// started yet.
		assertEquals(null, shadowOf(load).getNextStartedActivity());
		// idleFor runs every task due within 2000 ms on the paused main looper. A shorter step
		// would leave the next intent null, and the line after this would throw.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(load).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(true, load.isFinishing());
	}

	@Test
	public void withoutCachedAccountMainSendsToRegisteredAndLogin() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no account cached in ACache, MainActivity redirects during setup and finishes
		// itself, so no looper idling is needed.
		Intent next = nextStarted(main);
		assertEquals(RegisteredAndLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(true, main.isFinishing());
	}

	@Test
	public void cachedAccountSignsInAgainAndShowsHome() throws Exception {
		signUp("13900000001", "pw1111", "小红");
		MainActivity first = logIn("13900000001", "pw1111");
		// The session string is cached under the MD5 of "randomStr". Keeping the first one lets
		// the test prove that a new sign-in happened.
		String oldRandom = ACache.get(first).getAsString(MD5.md5("randomStr"));
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The second MainActivity signs in again in the background, so one idle is not enough. The
		// test polls until some fragment is visible.
		waitUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return visible(main) != null;
			}
		});
		assertEquals(HomepagerFragment.class, visible(main).getClass());
		String newRandom = ACache.get(main).getAsString(MD5.md5("randomStr"));
		// Every Login/getRandomString call makes a fresh salt that becomes the session, so an
		// unchanged value would mean no new login took place.
		assertEquals(false, newRandom.equals(oldRandom));
		// the new session is the one the server answers for
		assertEquals(true, call("Push/getPushInfo", "userId", ACache.get(main).getAsString(MD5.md5("userId")), "randomStr", newRandom).getBoolean("status"));
	}

	@Test
	public void guideShowsOnceAndTabsSwitch() throws Exception {
		signUp("13900000002", "pw2222", "小刚");
		MainActivity main = logIn("13900000002", "pw2222");
		View guide = main.findViewById(R.id.guidelayout);
		// The guide overlay shows on an account's first sign-in.
		assertEquals(View.VISIBLE, guide.getVisibility());
		main.findViewById(R.id.guidebutton).performClick();
		assertEquals(View.GONE, guide.getVisibility());

		main.findViewById(R.id.found_button).performClick();
		// Tab clicks commit fragment transactions that run later on the main looper. Idling
		// applies them before visible() is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FoundFragment.class, visible(main).getClass());
		main.findViewById(R.id.message_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MessageFragment.class, visible(main).getClass());
		main.findViewById(R.id.me_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MeFragment.class, visible(main).getClass());
		main.findViewById(R.id.homepager_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HomepagerFragment.class, visible(main).getClass());

		MainActivity again = logIn("13900000002", "pw2222");
		// A second login with the same account skips the guide. Whatever records that it was seen
		// outlives the first MainActivity.
		assertEquals(View.GONE, again.findViewById(R.id.guidelayout).getVisibility());
	}

	@Test
	public void unreadMessagesShowOnTheMessageTab() throws Exception {
		long me = signUp("13900000003", "pw3333", "甲");
		signUp("13900000004", "pw4444", "乙");
		String[] other = session("13900000004", "pw4444");
		// Both messages go to one conversation and raise its unread count for the receiver to 2.
		// Push/getPushInfo reports that count as messageCount.
		call("Notice/sendMessage", "userId", other[0], "randomStr", other[1], "receiveUserId", me + "", "content", "hello");
		call("Notice/sendMessage", "userId", other[0], "randomStr", other[1], "receiveUserId", me + "", "content", "again");
		final MainActivity main = logIn("13900000003", "pw3333");
		final TextView count = (TextView) main.findViewById(R.id.message_prompt_count);
		// The badge is filled from a background request, so the test waits until it turns visible.
		waitUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return count.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("2", count.getText().toString());
	}

	@Test
	public void pushPayloadsReachMain() throws Exception {
		signUp("13900000005", "pw5555", "丙");
		MainActivity main = logIn("13900000005", "pw5555");
		TextView count = (TextView) main.findViewById(R.id.message_prompt_count);
		// a private message pushed through Getui raises the message count
		push(main, "{\"system\":3,\"displayType\":2,\"noticeType\":10,\"messageContent\":\"{\\\"content\\\":\\\"hi\\\",\\\"otherUserId\\\":7}\"}");
		assertEquals("1", count.getText().toString());
		// logged in elsewhere: back to the sign-in screen
		push(main, "logout");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(RegisteredAndLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(true, main.isFinishing());
	}

	@Test
	public void noticePushPrintedByTheServerRaisesTheMessageCount() throws Exception {
		long me = signUp("13900000006", "pw6666", "丁");
		String[] fan = user("13900000007", "戊");
		MainActivity main = logIn("13900000006", "pw6666");
		// the Getui message that the server prints for a new fan's notice
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The PrintStream autoflushes and uses UTF-8, so the payload's Chinese text survives the
		// byte round trip. The finally block restores stdout even if the call fails.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			// Type 1 makes the server add a follow notice for the receiver. It prints a Getui line
			// only when that receiver has a client id and receiveNotice is on.
			call("Push/push", "userId", fan[0], "randomStr", fan[1], "receiveUserId", me + "", "type", "1");
		} finally {
			System.setOut(out);
		}
		String line = printed.toString("UTF-8").trim();
		// signed in through LoginActivity, the app has handed the server the client id the push service gave it
		assertTrue(line, line.startsWith("[Getui] -> " + PushManager.getInstance().getClientid(main) + ": "));
		// Cutting after the first ": " leaves only the JSON built by addNotice, for example
		// {"system":3,"displayType":2,"noticeType":1,...}.
		push(main, line.substring(line.indexOf(": ") + 2));
		TextView count = (TextView) main.findViewById(R.id.message_prompt_count);
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals("1", count.getText().toString());
	}

	/**
	 * Returns the first fragment, in manager order, that is currently visible. It returns null
	 * while none is shown, which is what the polling callers wait on.
	 */
	private static Fragment visible(MainActivity main) {
		java.util.List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
		for (int i = 0; fragments != null && i < fragments.size(); i++) {
			Fragment f = fragments.get(i);
			if (f != null && f.isVisible()) {
				return f;
			}
		}
		return null;
	}
}
