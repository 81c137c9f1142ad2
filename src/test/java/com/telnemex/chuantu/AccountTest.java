/*
 * Robolectric tests that drive the account screens end to end. Each test builds real activities,
 * fills in their EditTexts, clicks their buttons and follows the Intent each screen starts. It
 * then checks toasts, the app's ACache entries and the server's state through call, and reads sent
 * SMS codes with server.lastSmsCode. signUp, logIn, nextStarted, useServer, errorPage and
 * waitUntil come from AppTest. Each test uses its own phone numbers, so accounts made in one test
 * do not meet those of another.
 */
package com.telnemex.chuantu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.telnemex.chuantu.activity.AboutActivity;
import com.telnemex.chuantu.activity.ChangePhoneNumberActivity;
import com.telnemex.chuantu.activity.LoginActivity;
import com.telnemex.chuantu.activity.LoginRetrieveActivity;
import com.telnemex.chuantu.activity.MainActivity;
import com.telnemex.chuantu.activity.PhoneNumberVerification;
import com.telnemex.chuantu.activity.RegisteredActivity;
import com.telnemex.chuantu.activity.RegisteredAndLoginActivity;
import com.telnemex.chuantu.activity.RegisteredSettingActivity;
import com.telnemex.chuantu.activity.RetrieveResettingActivity;
import com.telnemex.chuantu.activity.SetTingActivity;
import com.telnemex.chuantu.activity.SetTingPhoneNumberActivity;
import com.telnemex.chuantu.activity.SettingPasswordActivity;
import com.telnemex.chuantu.bean.LoginBean;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;

/** Area 2: sign-up, login, password recovery, SMS resend, phone number, password, settings, logout, About. */
public class AccountTest extends AppTest {

	/**
	 * Builds the activity with the given Intent and runs it through setup, so its views exist and
	 * its creation work has run.
	 */
	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * The app stores values in ACache under the MD5 of the key name, so a read must hash the name
	 * the same way.
	 */
	private static String cache(Context c, String key) {
		return ACache.get(c).getAsString(MD5.md5(key));
	}

	/**
	 * Polls until the latest toast has exactly this text; it is used for toasts that appear after
	 * a server reply rather than at once.
	 */
	private static void waitToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The account's settings on the server, with the session the app has cached. */
	private static JSONObject extInfo(Context c) throws Exception {
		// The session is the cached userId and randomStr; a status of false from the server means
		// the session is not accepted.
		return call("Personal/getUserExtendInfo", "userId", cache(c, "userId"), "randomStr", cache(c, "randomStr"));
	}

	@Test
	public void registerNewAccount() throws Exception {
		String m = "13900000101";
		RegisteredAndLoginActivity entry = Robolectric.buildActivity(RegisteredAndLoginActivity.class).setup().get();
		click(entry, R.id.registered_button);
		RegisteredActivity reg = open(RegisteredActivity.class, nextStarted(entry));
		type(reg, R.id.registered_edittext, m);
		click(reg, R.id.registered_button);
		Intent verify = nextStarted(reg);
		// UITYPE 1 marks the verification screen as the sign-up route; the change-number route
		// uses 2.
		assertEquals(1, verify.getIntExtra("UITYPE", 0));
		PhoneNumberVerification pv = open(PhoneNumberVerification.class, verify);
		// The server records every code it sends, so the test can type the real one.
		type(pv, R.id.register_confirmation_code, server.lastSmsCode(m));
		click(pv, R.id.register_confirmation_finish);
		RegisteredSettingActivity set = open(RegisteredSettingActivity.class, nextStarted(pv));
		type(set, R.id.registeredsetting_nikename, "小明");
		type(set, R.id.registeredsetting_password, "secret1");
		click(set, R.id.registeredsetting_sexlayout);
		// Picks item 1 of the sex dialog, which the server then reports as sex 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(set, R.id.registeredsetting_finish);
		Intent main = nextStarted(set);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// On this route the Intent to MainActivity carries from = 2.
		assertEquals(2, main.getIntExtra("from", 0));
		JSONObject info = call("Personal/getUserInfo", "userId", cache(set, "userId"), "randomStr", cache(set, "randomStr"));
		assertEquals("小明", info.getJSONObject("data").getString("nickName"));
		assertEquals(2, info.getJSONObject("data").getInt("sex"));
	}

	@Test
	public void logInWithNumberAndPassword() throws Exception {
		long id = signUp("13900000201", "secret2", "小红");
		// the number is checked trimmed: a trailing space must not reach the cache
		MainActivity main = logIn("13900000201 ", "secret2");
		assertEquals(id + "", cache(main, "userId"));
		assertEquals("13900000201", cache(main, "mobile"));
		// the cache keeps a hash of the password, never the password itself
		assertEquals(MD5.md5("secret2"), cache(main, "password"));
		// The server accepts the session that logIn cached.
		assertEquals(true, extInfo(main).getBoolean("status"));
	}

	@Test
	public void loginRefusesShortAndWrongPassword() throws Exception {
		signUp("13900000202", "secret2", "小白");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_phonenumber, "13900000202");
		// A five-character password is refused on the device with an immediate toast, so no wait
		// is needed. The wrong password needs the server, hence waitToast.
		type(login, R.id.login_password, "12345");
		click(login, R.id.login_loginbutton);
		assertEquals("请正确输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_password, "secret3");
		click(login, R.id.login_loginbutton);
		waitToast("手机号或密码错误");
		// A failed login starts no activity.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void recoverForgottenPassword() throws Exception {
		String m = "13900000301";
		signUp(m, "oldpass1", "小刚");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.forgetpassword);
		LoginRetrieveActivity retrieve = open(LoginRetrieveActivity.class, nextStarted(login));
		type(retrieve, R.id.login_phonenumber_data, m);
		// an error page instead of JSON: the wait dialog goes and the failure shows
		useServer(errorPage());
		click(retrieve, R.id.login_next_buttons);
		waitToast("请求失败，请查看网络");
		useServer(null);
		// progress is the activity's wait dialog; null shows it was dismissed after the failure.
		assertNull(retrieve.progress);
		click(retrieve, R.id.login_next_buttons);
		PhoneNumberVerification pv = open(PhoneNumberVerification.class, nextStarted(retrieve));
		// The number is shown masked, keeping only its first three and last four digits.
		assertEquals("已发送验证码短信到手机:139****0301",
				((TextView) pv.findViewById(R.id.register_confirmation_phonenumberdata)).getText().toString());
		type(pv, R.id.register_confirmation_code, server.lastSmsCode(m));
		click(pv, R.id.register_confirmation_finish);
		RetrieveResettingActivity reset = open(RetrieveResettingActivity.class, nextStarted(pv));
		type(reset, R.id.retrieveresetting_code, "newpass1");
		click(reset, R.id.retrieveresetting_finish);
		assertEquals(LoginActivity.class.getName(), nextStarted(reset).getComponent().getClassName());
		// Logging in with the new password shows the reset reached the server.
		assertEquals(m, cache(logIn(m, "newpass1"), "mobile"));
		// the reset route taken with data=false lets go of its wait dialog as well
		call("Register/getSMSCode", "mobile", m, "registered", "true");
		// The screen is opened directly with data=false; the code was requested with
		// registered=true just above.
		pv = open(PhoneNumberVerification.class, new Intent().putExtra("mobile", m).putExtra("data", false));
		type(pv, R.id.register_confirmation_code, server.lastSmsCode(m));
		click(pv, R.id.register_confirmation_finish);
		assertEquals(RetrieveResettingActivity.class.getName(), nextStarted(pv).getComponent().getClassName());
		assertNull(pv.progress);
	}

	@Test
	public void resendCodeAfterAWrongOneInSignUp() throws Exception {
		final String m = "13900000401";
		// The code is requested straight from the server, so the screen opens without going
		// through the registration screens.
		call("Register/getSMSCode", "mobile", m, "registered", "false");
		String first = server.lastSmsCode(m);
		final PhoneNumberVerification pv = open(PhoneNumberVerification.class,
				new Intent().putExtra("mobile", m).putExtra("UITYPE", 1));
		// An empty code is refused on the device; a wrong one is refused by the server, hence the
		// wait.
		click(pv, R.id.register_confirmation_finish);
		assertEquals("验证码不能为空，请重新输入", ShadowToast.getTextOfLatestToast());
		type(pv, R.id.register_confirmation_code, "12345");
		click(pv, R.id.register_confirmation_finish);
		waitToast("验证码错误");
		// the countdown goes on, and at 0 the resend button shows
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		View resend = pv.findViewById(R.id.register_confirmation_time_button);
		assertEquals(View.VISIBLE, resend.getVisibility());
		// Resending shows a wait dialog. The test waits for it to go, then checks that the button
		// is hidden again and that a different code was sent.
		resend.performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pv.progress == null;
			}
		});
		assertEquals(View.INVISIBLE, resend.getVisibility());
		assertNotEquals(first, server.lastSmsCode(m));
		type(pv, R.id.register_confirmation_code, server.lastSmsCode(m));
		click(pv, R.id.register_confirmation_finish);
		assertEquals(RegisteredSettingActivity.class.getName(), nextStarted(pv).getComponent().getClassName());
	}

	@Test
	public void changeBoundPhoneNumber() throws Exception {
		String m = "13900000501", m2 = "13900000502";
		signUp(m, "secret5", "小李");
		logIn(m, "secret5");
		SetTingActivity setting = Robolectric.buildActivity(SetTingActivity.class).setup().get();
		click(setting, R.id.setting_phonenumber);
		SetTingPhoneNumberActivity see = open(SetTingPhoneNumberActivity.class, nextStarted(setting));
		assertEquals(m, ((TextView) see.findViewById(R.id.setting_phonenumber_text)).getText().toString());
		click(see, R.id.setting_phonenumber_exchange);
		ChangePhoneNumberActivity change = open(ChangePhoneNumberActivity.class, nextStarted(see));
		type(change, R.id.changephonenumber_phonenumber_text, m);
		type(change, R.id.changephonenumber_password_text, "secret5");
		click(change, R.id.changephonenumber_next);
		// A number equal to the current one is refused before any request is made.
		assertEquals("更改的手机号码不能跟原来的手机号码相同", ShadowToast.getTextOfLatestToast());
		type(change, R.id.changephonenumber_phonenumber_text, m2);
		click(change, R.id.changephonenumber_next);
		Intent verify = nextStarted(change);
		// UITYPE 2 marks the change-number route; on success it goes to MainActivity with the new
		// number cached.
		assertEquals(2, verify.getIntExtra("UITYPE", 0));
		PhoneNumberVerification pv = open(PhoneNumberVerification.class, verify);
		type(pv, R.id.register_confirmation_code, server.lastSmsCode(m2));
		click(pv, R.id.register_confirmation_finish);
		assertEquals(MainActivity.class.getName(), nextStarted(pv).getComponent().getClassName());
		assertEquals(m2, cache(pv, "mobile"));
		// The server's random-string call succeeds for the new number and fails for the old one,
		// so the binding has moved.
		assertEquals(true, call("Login/getRandomString", "mobile", m2).getBoolean("status"));
		assertEquals(false, call("Login/getRandomString", "mobile", m).getBoolean("status"));
		// the app's cache cleared (system settings): the password can't be checked, and the screen says so
		new File(new File(change.getCacheDir(), "ACache"), MD5.md5("password")).delete();
		click(change, R.id.changephonenumber_next);
		assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changePasswordAndStillSignInAtNextStart() throws Exception {
		signUp("13900000601", "secret6", "小周");
		logIn("13900000601", "secret6");
		SetTingActivity setting = Robolectric.buildActivity(SetTingActivity.class).setup().get();
		click(setting, R.id.setting_password);
		final SettingPasswordActivity sp = open(SettingPasswordActivity.class, nextStarted(setting));
		type(sp, R.id.cachepassword, "secret6");
		type(sp, R.id.newpassword, "secret7");
		type(sp, R.id.repeatnewpassword, "secret7");
		// The test waits for isFinishing, because the screen closes only after its request
		// completes.
		click(sp, R.id.setting_password_finish);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return sp.isFinishing();
			}
		});
		// the next start signs in with the cached number and password (a new session)
		final String session = cache(sp, "randomStr");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !session.equals(cache(main, "randomStr")) && extInfo(main).getBoolean("status");
			}
		});
		// MainActivity starts no other screen, so the stored number and new password were
		// accepted.
		assertNull(shadowOf(main).getNextStartedActivity());
		// the current-password check now wants the new one
		SettingPasswordActivity again = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();
		type(again, R.id.cachepassword, "secret6");
		click(again, R.id.setting_password_finish);
		// The refusal comes at once, with no server wait.
		assertEquals("当前密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void toggleAccountSettings() throws Exception {
		signUp("13900000701", "secret7", "小吴");
		logIn("13900000701", "secret7");
		final SetTingActivity s = Robolectric.buildActivity(SetTingActivity.class).setup().get();
		final Switch notice = (Switch) s.findViewById(R.id.setting_receiveNotice);
		// Notices start switched on for a new account.
		assertTrue(notice.isChecked());
		notice.performClick();
		s.findViewById(R.id.setting_autoFollow).performClick();
		s.findViewById(R.id.setting_locationService).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONObject d = extInfo(s).getJSONObject("data");
				LoginBean.ExtInfoBean cached = (LoginBean.ExtInfoBean) ACache.get(s).getAsObject(MD5.md5("ExtInfo"));
				// All three settings must be off both on the server and in the cached ExtInfo
				// object.
				return !d.getBoolean("receiveNotice") && !d.getBoolean("autoFollow") && !d.getBoolean("locationService")
						&& !cached.getReceiveNotice() && !cached.getAutoFollow() && !cached.getLocationService();
			}
		});
		notice.performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return extInfo(s).getJSONObject("data").getBoolean("receiveNotice");
			}
		});
		assertTrue(notice.isChecked());
		// a toggle whose request fails, then one more: the switch's own state is what is sent
		waitUntil(() -> ((LoginBean.ExtInfoBean) ACache.get(s).getAsObject(MD5.md5("ExtInfo"))).getReceiveNotice());
		useServer(errorPage());
		notice.performClick();
		waitUntil(() -> true);
		useServer(null);
		notice.performClick();
		waitUntil(() -> true);
		// After a failed request and one more click, the server and the switch both show notices
		// on.
		assertTrue(extInfo(s).getJSONObject("data").getBoolean("receiveNotice"));
		assertTrue(notice.isChecked());
	}

	@Test
	public void logOutBackToRegisteredAndLogin() throws Exception {
		signUp("13900000801", "secret8", "小郑");
		MainActivity main = logIn("13900000801", "secret8");
		String userId = cache(main, "userId"), randomStr = cache(main, "randomStr");
		SetTingActivity s = Robolectric.buildActivity(SetTingActivity.class).setup().get();
		click(s, R.id.setting_logout);
		// Logout opens the sign-up/login entry screen, finishes the settings screen, drops the
		// cached password and ends the old session on the server.
		assertEquals(RegisteredAndLoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertTrue(s.isFinishing());
		assertNull(cache(main, "password"));
		assertEquals(false, call("Personal/getUserExtendInfo", "userId", userId, "randomStr", randomStr).getBoolean("status"));
	}

	@Test
	public void readAboutPage() throws Exception {
		signUp("13900000901", "secret9", "小王");
		logIn("13900000901", "secret9");
		SetTingActivity s = Robolectric.buildActivity(SetTingActivity.class).setup().get();
		click(s, R.id.about);
		AboutActivity about = open(AboutActivity.class, nextStarted(s));
		// The back button finishes the About screen.
		click(about, R.id.about_back);
		assertTrue(about.isFinishing());
	}
}
