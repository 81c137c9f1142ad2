package com.telnemex.chuantu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Looper;

import com.telnemex.chuantu.activity.LoadActivity;
import com.telnemex.chuantu.activity.MainActivity;
import com.telnemex.chuantu.activity.RegisteredAndLoginActivity;

/** Area 1: the start, sign-in and the main shell. */
public class StartTest extends AppTest {

	@Test
	public void splashStartsMainAfterTwoSeconds() throws Exception {
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
		assertEquals(null, shadowOf(load).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(load).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(true, load.isFinishing());
	}

	@Test
	public void withoutCachedAccountMainSendsToRegisteredAndLogin() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = nextStarted(main);
		assertEquals(RegisteredAndLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(true, main.isFinishing());
	}
}
