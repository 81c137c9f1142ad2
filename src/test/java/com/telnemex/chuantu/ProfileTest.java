/*
 * Drives the app's profile screens under Robolectric against the server reached through AppTest's
 * helpers. Users are signed up and given photos, follows and profile fields by direct server
 * calls. The app is then logged in, and its screens are opened, tapped and checked against both
 * the views and the server's own answers. Screens are chained by taking the intent the current
 * activity started and building the target from it, so extras and results pass as the app sends
 * them. The static helpers at the top are shared by every test, and none of them holds state of
 * its own.
 */
package com.telnemex.chuantu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.sun.net.httpserver.HttpServer;
import com.telnemex.chuantu.activity.AttentionActivity;
import com.telnemex.chuantu.activity.CropPic_Activity;
import com.telnemex.chuantu.activity.FansActivity;
import com.telnemex.chuantu.activity.MainActivity;
import com.telnemex.chuantu.activity.MeDataActivity;
import com.telnemex.chuantu.activity.MeDataIntroductionActivity;
import com.telnemex.chuantu.activity.MeDataNickNameActivity;
import com.telnemex.chuantu.activity.OtherDataActivity;
import com.telnemex.chuantu.activity.OtherFansActivity;
import com.telnemex.chuantu.activity.SeeHeadImageActivity;
import com.telnemex.chuantu.bean.UserDataBean;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.utils.UserDataHandle;
import com.telnemex.chuantu.utils.map.sort.Bimp;

/** Area 6: the Me tab, profiles, follows, remarks, follow and fan lists. */
public class ProfileTest extends AppTest {

	/**
	 * Signs the number in again with the password every test uses and returns the second element
	 * of the session, the randomStr that direct server calls need. Tests that call this after the
	 * app has logged in expect the app's own requests to be refused afterwards.
	 */
	static String rs(String mobile) throws Exception {
		return session(mobile, "pw1234")[1];
	}

	static void follow(long me, String rs, long other) throws Exception {
		// The follow is made on the server with an empty remark and channel, so the app only
		// learns of it when it next loads data.
		call("Personal/followUser", "userId", "" + me, "randomStr", rs, "followUserId", "" + other, "remark", "", "followChannel", "");
	}

	/** Publishes a personal set of one photo, multipart as the app does. */
	static void publish(long me, String rs) throws Exception {
		// The set description is form-encoded as UTF-8 into the query, and the publish answer must
		// carry status true or the calling test fails here.
		String q = "photoSetStr=" + URLEncoder.encode("{\"photoSetType\":1,\"addAuthority\":1}", "UTF-8");
		assertTrue(upload("Publish/publish", new String[] { "" + me, rs }, q, 1).getBoolean("status"));
		Thread.sleep(3);
	}

	/** Calls the server as the user logged in to the app. */
	static JSONObject appCall(String path, String... kv) throws Exception {
		ACache c = ACache.get(RuntimeEnvironment.getApplication());
		// Four slots go in front of the caller's pairs, so kv keeps its key, value order: kv
		// {"otherUserId","7"} becomes userId, id, randomStr, token, otherUserId, 7.
		String[] all = new String[kv.length + 4];
		System.arraycopy(kv, 0, all, 4, kv.length);
		all[0] = "userId";
		// The app caches its login under MD5 hashes of the key names, so these reads return the
		// very session the app is using.
		all[1] = c.getAsString(MD5.md5("userId"));
		all[2] = "randomStr";
		all[3] = c.getAsString(MD5.md5("randomStr"));
		// Only the data object of the answer is returned, so the caller reads fields directly.
		return call(path, all).getJSONObject("data");
	}

	/** Sets up the next screen of class c that a started. */
	static <T extends Activity> T open(Activity a, Class<T> c) throws Exception {
		Intent i;
		// Each pass takes the next started intent, and intents for other classes are skipped, so
		// earlier or unrelated starts do not break the match.
		do {
			i = nextStarted(a);
		} while (!i.getComponent().getClassName().equals(c.getName()));
		// setup takes the activity through create, start and resume with the intent the app built,
		// so its extras are exactly what the app sent.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static String text(Activity a, int id) {
		// The view must be a TextView, or the cast fails.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String join(View root, int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids) {
			// The bar goes only between values, so three labels a, b, c give "a|b|c" with no
			// leading bar; every join assertion compares against that form.
			s.append(s.length() == 0 ? "" : "|").append(((TextView) root.findViewById(id)).getText());
		}
		return s.toString();
	}

	static void waitText(final Activity a, final int id, final String s) throws Exception {
		// Used where the label is filled in by a server answer that arrives after the screen is
		// set up.
		waitUntil(() -> s.equals(text(a, id)));
	}

	static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant, x is the view's horizontal centre and
		// meta state is 0; a gesture is built from separate DOWN, MOVE and UP calls.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2, y, 0));
	}

	/** Logs in and opens the Me tab once it shows the profile. */
	static MainActivity meTab(String mobile, String nick) throws Exception {
		MainActivity main = logIn(mobile, "pw1234");
		main.findViewById(R.id.me_button).performClick();
		// The title shows the nickname only after the tab's first load has finished, so callers
		// check loaded data.
		waitText(main, R.id.me_title_name, nick);
		return main;
	}

	/** The user leaves a screen and comes back to the main one. */
	static void backTo(MainActivity main) {
		// Pause then resume, as when a pushed screen finishes; idling the main looper then runs
		// whatever the resume posted before the caller asserts.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static OtherDataActivity profile(long id) throws Exception {
		// The id goes in as a long extra named OtherID; a screen built without it finishes at
		// once, as the own-profile test checks.
		final OtherDataActivity o = Robolectric.buildActivity(OtherDataActivity.class, new Intent().putExtra("OtherID", id)).setup().get();
		// A non-empty title is taken as the sign that the profile answer has been shown.
		waitUntil(() -> text(o, R.id.otherdata_title_name).length() > 0);
		return o;
	}

	@Test
	public void meTabShowsProfileAndLoadsMorePhotos() throws Exception {
		long a = signUp("13800006101", "pw1234", "阿明");
		String ra = rs("13800006101");
		// 31 photos is one more than the first page: the grid starts with 30, and the pull-up must
		// fetch exactly the one left.
		for (int i = 0; i < 31; i++) {
			publish(a, ra);
		}
		// One fan and no follows give fans 1 and attention 0, and with no sex set the tab shows 男.
		follow(signUp("13800006102", "pw1234", "小白"), rs("13800006102"), a);
		final MainActivity me = meTab("13800006101", "阿明");
		assertEquals("31|1|0|男", join(me.getWindow().getDecorView(), R.id.me_pic_count, R.id.me_fans_count, R.id.me_attention_count, R.id.me_sex));
		final GridView grid = (GridView) me.findViewById(R.id.me_pic_gridview);
		assertEquals(30, grid.getAdapter().getCount());
		// pull up at the end: the next page comes
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) me.findViewById(R.id.me_scroll);
		// Scrolling 1 << 20 px puts the view at its bottom whatever the content height, which is
		// where a pull-up counts.
		scroll.getRefreshableView().scrollTo(0, 1 << 20);
		// DOWN at 400 and MOVE to 100 drag 300 px upward, which starts the pull-up refresh once UP
		// releases it.
		touch(scroll, MotionEvent.ACTION_DOWN, 400);
		touch(scroll, MotionEvent.ACTION_MOVE, 100);
		touch(scroll, MotionEvent.ACTION_UP, 100);
		waitUntil(() -> grid.getAdapter().getCount() == 31);
		// 别处登录后，本机的请求被拒：上拉、下拉的刷新都照常结束
		rs("13800006101");
		// Cleared so the wait below cannot match a toast left over from earlier.
		ShadowToast.reset();
		scroll.getRefreshableView().scrollTo(0, 1 << 20);
		touch(scroll, MotionEvent.ACTION_DOWN, 400);
		touch(scroll, MotionEvent.ACTION_MOVE, 100);
		touch(scroll, MotionEvent.ACTION_UP, 100);
		waitUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// Even when the answer is a refusal, the refresh must end rather than stay spinning.
		assertFalse(scroll.isRefreshing());
		ShadowToast.reset();
		// Back at the top, a drag from 100 down to 400 is the pull-down refresh, which must fail
		// the same way.
		scroll.getRefreshableView().scrollTo(0, 0);
		touch(scroll, MotionEvent.ACTION_DOWN, 100);
		touch(scroll, MotionEvent.ACTION_MOVE, 400);
		touch(scroll, MotionEvent.ACTION_UP, 400);
		waitUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(scroll.isRefreshing());
	}

	@Test
	public void headImageOpensFullScreen() throws Exception {
		signUp("13800006201", "pw1234", "头像");
		MainActivity main = meTab("13800006201", "头像");
		main.findViewById(R.id.me_headimage).performClick();
		SeeHeadImageActivity see = open(main, SeeHeadImageActivity.class);
		// The viewer receives the server's headImageUrl as its image extra.
		assertEquals(appCall("Personal/getUserInfo").getString("headImageUrl"), see.getIntent().getStringExtra("image"));
		// a tap on the photo closes it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View photo = see.findViewById(R.id.seeheadimage);
		touch(photo, MotionEvent.ACTION_DOWN, photo.getHeight() / 2);
		touch(photo, MotionEvent.ACTION_UP, photo.getHeight() / 2);
		// The finish is only checked after 400 ms of main-looper time has been idled following the
		// tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(see.isFinishing());
		// Built with no image extra, the viewer shows the 没有照片 toast instead of a picture.
		Robolectric.buildActivity(SeeHeadImageActivity.class, new Intent()).setup();
		assertEquals("没有照片", ShadowToast.getTextOfLatestToast());
		// 资料还没取到（登录已在别处失效）、也没有缓存时点头像
		ACache.get(main, MD5.md5("MeData")).clear();
		rs("13800006201");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("from", 2)).setup();
		waitUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		c.get().findViewById(R.id.me_headimage).performClick();
		assertNull(open(c.get(), SeeHeadImageActivity.class).getIntent().getStringExtra("image"));
		// 下拉后、答复到来前离开
		CountDownLatch gate = new CountDownLatch(1);
		// The gate holds this server's reply, so the refresh is still in flight when the activity
		// is torn down below.
		HttpServer late = standIn(500, "{}", gate);
		useServer(late);
		((PullToRefreshScrollView) c.get().findViewById(R.id.me_scroll)).setRefreshing();
		c.pause().stop().destroy();
		// Releasing the reply only after destroy, then idling, delivers the late answer to a dead
		// screen; the test passes if nothing throws.
		gate.countDown();
		idleASecond();
	}

	@Test
	public void editProfileDetails() throws Exception {
		signUp("13800006301", "pw1234", "老王");
		MainActivity main = meTab("13800006301", "老王");
		main.findViewById(R.id.me_editdata_button).performClick();
		MeDataActivity md = open(main, MeDataActivity.class);
		md.findViewById(R.id.medata_nickname).performClick();
		// Peeked, not taken, so open can still consume it, and this intent is what receiveResult
		// needs to route the nickname back to md.
		Intent ni = shadowOf(md).peekNextStartedActivity();
		MeDataNickNameActivity nick = open(md, MeDataNickNameActivity.class);
		EditText e = (EditText) nick.findViewById(R.id.medatanickname_edittext);
		assertEquals("老王", e.getText().toString());
		// An empty nickname is refused with a toast, and the screen gives no result.
		e.setText("");
		nick.findViewById(R.id.medatanickname_save).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		e.setText("王老五");
		nick.findViewById(R.id.medatanickname_save).performClick();
		// Robolectric does not hand results back by itself, so the nickname screen's result intent
		// is delivered to md by hand.
		shadowOf(md).receiveResult(ni, Activity.RESULT_OK, shadowOf(nick).getResultIntent());
		md.findViewById(R.id.medata_introduction).performClick();
		Intent ii = shadowOf(md).peekNextStartedActivity();
		MeDataIntroductionActivity intro = open(md, MeDataIntroductionActivity.class);
		((EditText) intro.findViewById(R.id.medataintroduction_edit)).setText("爱拍照");
		intro.findViewById(R.id.medataintroduction_save).performClick();
		shadowOf(md).receiveResult(ii, Activity.RESULT_OK, shadowOf(intro).getResultIntent());
		md.findViewById(R.id.medata_sexclick).performClick();
		// Item 1 of the sex dialog is stored as sex 2 and shown as 女, as the checks below show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		md.findViewById(R.id.medata_address).performClick();
		// The address picker is confirmed with its initial choice, so the expected location is
		// read back from the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_myinfo_sure).performClick();
		String place = text(md, R.id.medata_addresstexto);
		md.findViewById(R.id.medata_save).performClick();
		// md finishes only once the save has gone through, so the server can be read right after.
		waitUntil(md::isFinishing);
		JSONObject u = appCall("Personal/getUserInfo");
		// All four fields go into one string, so a mismatch shows them together.
		assertEquals("王老五|爱拍照|2|" + place, u.getString("nickName") + "|" + u.getString("introduction") + "|" + u.getInt("sex") + "|" + u.getString("location"));
		// Back on the tab, the new values must show without logging in again.
		backTo(main);
		assertEquals("王老五|女|爱拍照", join(main.getWindow().getDecorView(), R.id.me_title_name, R.id.me_sex, R.id.me_introduction));
	}

	@Test
	public void userDataHandleSavesWhereItIsRead() {
		Context app = RuntimeEnvironment.getApplication();
		UserDataBean bean = new UserDataBean();
		bean.setNickName("老王");
		// The bean starts at 2 follows; adding 1 through a handle built on it must be read as 3 by
		// a handle built without a bean, so both constructors use the same cache.
		bean.setFollowCount(2);
		// a handle made on a bean: the count it updates is read back
		new UserDataHandle(app, bean).saveAttentionCountToCache(1);
		assertEquals(3, new UserDataHandle(app).getUserAttentionCount());
		// a changed bean set on a handle, then saved
		UserDataHandle h = new UserDataHandle(app);
		// The bean is taken from one handle, changed, set back and saved; a new handle must then
		// read the new nickname.
		UserDataBean changed = h.getUserData();
		changed.setNickName("王老五");
		h.setUserData(changed);
		h.saveUserDataToCache();
		assertEquals("王老五", new UserDataHandle(app).getNikeName());
	}

	@Test
	public void confirmingSexWithoutChoosingKeepsIt() throws Exception {
		long a = signUp("13800006351", "pw1234", "小丽");
		// Sex is set to 2 on the server before login, so the tab starts with 女.
		call("Personal/updateUserBaseInfoWithoutImage", "userId", "" + a, "randomStr", rs("13800006351"), "valueStr", "{\"sex\":2}");
		MainActivity main = meTab("13800006351", "小丽");
		main.findViewById(R.id.me_editdata_button).performClick();
		MeDataActivity md = open(main, MeDataActivity.class);
		md.findViewById(R.id.medata_sexclick).performClick();
		// Confirming with nothing picked must keep the current value, so 女 survives the save.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		md.findViewById(R.id.medata_save).performClick();
		waitUntil(md::isFinishing);
		backTo(main);
		assertEquals("女", text(main, R.id.me_sex));
	}

	@Test
	public void failedSaveLetsGoOfTheScreen() throws Exception {
		signUp("13800006361", "pw1234", "小张");
		MainActivity main = meTab("13800006361", "小张");
		main.findViewById(R.id.me_editdata_button).performClick();
		MeDataActivity md = open(main, MeDataActivity.class);
		rs("13800006361"); // signed in on another phone: the server refuses the app's session
		// Save is pressed while the server refuses the app's session.
		md.findViewById(R.id.medata_save).performClick();
		waitUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog must be dismissed, and md must stay open.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertTrue(!md.isFinishing());
	}

	@Test
	public void changeHeadImage() throws Exception {
		signUp("13800006401", "pw1234", "换头");
		MainActivity main = meTab("13800006401", "换头");
		String old = appCall("Personal/getUserInfo").getString("headImageUrl");
		main.findViewById(R.id.me_editdata_button).performClick();
		MeDataActivity md = open(main, MeDataActivity.class);
		md.findViewById(R.id.medata_headlayout).performClick();
		// Tapping the head area starts the picker with selectorFrom 3.
		assertEquals(3, nextStarted(md).getIntExtra("selectorFrom", 0));
		// the picker hands the chosen file to the crop screen, route 16
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		FileOutputStream out = new FileOutputStream(f);
		out.write(PNG);
		out.close();
		CropPic_Activity crop = Robolectric.buildActivity(CropPic_Activity.class,
				new Intent().putExtra("from", 16).putExtra("sendPicPath", f.getPath())).setup().get();
		crop.findViewById(R.id.croppic_app_button).performClick();
		// Save is pressed only after this idle, so the cropped picture is in place for md.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		md.findViewById(R.id.medata_save).performClick();
		waitUntil(md::isFinishing);
		// md returns the new head URL in its result, which must match the server and differ from
		// the old one.
		String head = shadowOf(md).getResultIntent().getStringExtra("headImage");
		assertEquals(head, appCall("Personal/getUserInfo").getString("headImageUrl"));
		assertTrue(!head.equals(old));
		Bimp.tempSelectBitmap.clear(); // as MeDataActivity.onDestroy does
	}

	@Test
	public void otherProfileShowsDataAndOwnProfileOffersEdit() throws Exception {
		long a = signUp("13800006501", "pw1234", "看客");
		long b = signUp("13800006502", "pw1234", "小红");
		String rb = rs("13800006502");
		// Two photos plus a location and introduction set on the server give the counts and fields
		// checked below.
		publish(b, rb);
		publish(b, rb);
		call("Personal/updateUserBaseInfoWithoutImage", "userId", "" + b, "randomStr", rb, "valueStr", "{\"location\":\"广东 深圳\",\"introduction\":\"你好\"}");
		meTab("13800006501", "看客");
		OtherDataActivity o = profile(b);
		// The button reads 关注 because the viewer does not follow this user.
		assertEquals("小红|2|0|0|广东 深圳|男|你好|关注", join(o.getWindow().getDecorView(), R.id.otherdata_title_name, R.id.otherdata_imageCount,
				R.id.otherdata_followCount, R.id.otherdata_fansCount, R.id.otherdata_location, R.id.otherdata_sex, R.id.otherdata_introduction,
				R.id.otherdata_attention_button));
		assertEquals(2, ((GridView) o.findViewById(R.id.otherdata_gridview)).getAdapter().getCount());
		// On one's own id the follow button becomes an edit button, and it opens MeDataActivity.
		OtherDataActivity own = profile(a);
		assertEquals("编辑个人资料", text(own, R.id.otherdata_attention_button));
		own.findViewById(R.id.otherdata_attention_button).performClick();
		open(own, MeDataActivity.class);
		assertTrue(Robolectric.buildActivity(OtherDataActivity.class, new Intent()).setup().get().isFinishing()); // no id
	}

	@Test
	public void profileThatFailsToLoadCloses() throws Exception {
		long b = signUp("13800006503", "pw1234", "小蓝");
		// From here every request is answered with an error page instead of JSON.
		useServer(errorPage());
		// the assistant (-1) and a user: an error page instead of JSON
		for (long id : new long[] { -1, b }) {
			OtherDataActivity o = Robolectric.buildActivity(OtherDataActivity.class, new Intent().putExtra("OtherID", id)).setup().get();
			// Each load must close the screen and dismiss its loading dialog.
			waitUntil(o::isFinishing);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		useServer(null);
		// the assistant refused (not signed in)
		OtherDataActivity o = Robolectric.buildActivity(OtherDataActivity.class, new Intent().putExtra("OtherID", -1L)).setup().get();
		waitUntil(o::isFinishing);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void followAndUnfollowFromProfile() throws Exception {
		signUp("13800006601", "pw1234", "粉丝甲");
		long b = signUp("13800006602", "pw1234", "偶像");
		String rb = rs("13800006602");
		MainActivity main = meTab("13800006601", "粉丝甲");
		OtherDataActivity o = profile(b);
		// After the follow the button flips, the server reports followType 1 and the followed user
		// has one fan.
		o.findViewById(R.id.otherdata_attention_button).performClick();
		waitText(o, R.id.otherdata_attention_button, "取消关注");
		assertEquals(1, appCall("Personal/getOtherUserInfo", "otherUserId", "" + b).getInt("followType"));
		assertEquals(1, call("Personal/getUserFans", "userId", "" + b, "randomStr", rb).getJSONArray("data").length());
		// The Me tab's follow count updates while it stays behind, without backTo.
		waitText(main, R.id.me_attention_count, "1");
		o.findViewById(R.id.otherdata_attention_button).performClick();
		waitText(o, R.id.otherdata_attention_button, "关注");
		// Unfollowing restores the button and empties the fan list, and the tab count returns to
		// 0.
		assertEquals(0, call("Personal/getUserFans", "userId", "" + b, "randomStr", rb).getJSONArray("data").length());
		waitText(main, R.id.me_attention_count, "0");
	}

	/** Sets a remark through the profile's dialog. */
	static void remark(OtherDataActivity o, String s) {
		// The latest dialog is the one this click just opened, so the text goes into the remark
		// dialog.
		o.findViewById(R.id.otherdata_remark).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dialog_sendtext)).setText(s);
		d.findViewById(R.id.dialog_confirm).performClick();
	}

	@Test
	public void remarkRefilesPersonInFollowList() throws Exception {
		long a = signUp("13800006701", "pw1234", "我");
		long b = signUp("13800006702", "pw1234", "Bob");
		follow(a, rs("13800006701"), b);
		MainActivity main = meTab("13800006701", "我");
		main.findViewById(R.id.me_attention_layout).performClick();
		AttentionActivity list = open(main, AttentionActivity.class);
		final ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.attention_listview);
		// The list loads from the server, so its adapter is only there after the answer.
		waitUntil(() -> lv.getExpandableListAdapter() != null);
		assertEquals("B", lv.getExpandableListAdapter().getGroup(0));
		// Flat position 1 is the first child under group B, and the profile it starts carries from
		// 1.
		lv.performItemClick(null, 1, 0);
		Intent pi = nextStarted(list);
		assertEquals(1, pi.getIntExtra("from", 0));
		// names[k-1] is the title before the remark and names[k] after: pass 1 goes Bob to 赵六, and
		// pass 2 clears the remark and goes back to Bob.
		String[] names = { "Bob", "赵六", "Bob" };
		for (int k = 1; k < 3; k++) {
			// Each pass reuses the same intent, like opening the person again from the list.
			ActivityController<OtherDataActivity> c = Robolectric.buildActivity(OtherDataActivity.class, pi).setup();
			OtherDataActivity o = c.get();
			waitText(o, R.id.otherdata_title_name, names[k - 1]);
			// Twenty-one characters, one over the limit, are refused with a toast and no change.
			remark(o, "一二三四五六七八九十一二三四五六七八九十一");
			assertEquals("输入的备注不能超过20个字符，请重新输入", ShadowToast.getTextOfLatestToast());
			// "赵六", then an empty remark, which clears it
			remark(o, k == 1 ? "赵六" : "");
			waitText(o, R.id.otherdata_title_name, names[k]);
			// The private-message screen gets the name as now shown, remark included.
			o.findViewById(R.id.privatemessage_button).performClick();
			assertEquals(names[k], nextStarted(o).getStringExtra("nikeName"));
			// Destroying the profile and idling lets the list refile the person: under Z after the
			// remark, back under B once it is cleared.
			c.pause().stop().destroy();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(k == 1 ? "Z" : "B", lv.getExpandableListAdapter().getGroup(0));
		}
		// Once cleared, the server keeps no remark at all.
		assertTrue(appCall("Personal/getOtherUserInfo", "otherUserId", "" + b).isNull("remark"));
	}

	@Test
	public void followListGroupsByLetterAndJumps() throws Exception {
		long a = signUp("13800006801", "pw1234", "主人");
		String ra = rs("13800006801");
		// Mobiles 13800006810 to 13800006813 are made from the prefix plus i.
		String[] names = { "Amy", "Bob", "陈", "9号" };
		for (int i = 0; i < names.length; i++) {
			follow(a, ra, signUp("1380000681" + i, "pw1234", names[i]));
		}
		MainActivity main = meTab("13800006801", "主人");
		main.findViewById(R.id.me_attention_layout).performClick();
		AttentionActivity list = open(main, AttentionActivity.class);
		final ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.attention_listview);
		waitUntil(() -> lv.getExpandableListAdapter() != null);
		ExpandableListAdapter ad = lv.getExpandableListAdapter();
		// Latin names file by first letter, 陈 lands under C, and a name starting with a digit goes
		// under #.
		assertEquals("ABC#", "" + ad.getGroup(0) + ad.getGroup(1) + ad.getGroup(2) + ad.getGroup(3));
		// Child 0 of group 2 is the 陈 row, with its follow source shown beside the name.
		assertEquals("陈|串串关注", join(ad.getChildView(2, 0, false, null, lv), R.id.name, R.id.from));
		// a touch at the bottom of the letter bar: "#" pops up and the list jumps to its group
		View bar = list.findViewById(R.id.attention_assortview);
		// max(1, height - 1) keeps y inside the bar even if its height is 0 or 1.
		touch(bar, MotionEvent.ACTION_DOWN, Math.max(1, bar.getHeight() - 1));
		assertEquals("#", ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.assort_center)).getText());
		// With every group expanded, flat positions run A 0, Amy 1, B 2, Bob 3, C 4, 陈 5, # 6, so
		// the jump selects 6.
		assertEquals(6, lv.getSelectedItemPosition());
		touch(bar, MotionEvent.ACTION_UP, 1);
		// nobody followed: "暂无数据", and the letter bar does nothing
		signUp("13800006802", "pw1234", "独行");
		main = meTab("13800006802", "独行");
		main.findViewById(R.id.me_attention_layout).performClick();
		list = open(main, AttentionActivity.class);
		waitUntil(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
		// A touch on the bar over an empty list must not throw.
		touch(list.findViewById(R.id.attention_assortview), MotionEvent.ACTION_DOWN, 1);
	}

	@Test
	public void fansListFollowsBack() throws Exception {
		long a = signUp("13800006901", "pw1234", "明星");
		long b = signUp("13800006902", "pw1234", "路人");
		long c = signUp("13800006903", "pw1234", "好友");
		// b and c follow a, and a follows c back, so a has two fans, of whom only c is mutual.
		follow(b, rs("13800006902"), a);
		follow(c, rs("13800006903"), a);
		follow(a, rs("13800006901"), c);
		MainActivity main = meTab("13800006901", "明星");
		main.findViewById(R.id.me_fans_layout).performClick();
		FansActivity fans = open(main, FansActivity.class);
		final ListView lv = (ListView) fans.findViewById(R.id.fans_listview);
		waitUntil(() -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		View mutual = lv.getAdapter().getView(0, null, lv);
		assertEquals("好友", ((TextView) mutual.findViewById(R.id.fans_item_name)).getText().toString());
		assertEquals(View.VISIBLE, mutual.findViewById(R.id.fans_mutualnoregister).getVisibility());
		// Following b from its row must flip that row to the mutual marker.
		final View row = lv.getAdapter().getView(1, null, lv);
		row.findViewById(R.id.fans_noregister).performClick();
		waitUntil(() -> row.findViewById(R.id.fans_mutualnoregister).getVisibility() == View.VISIBLE);
		// followType 2 is mutual here, against 1 for a one-way follow.
		assertEquals(2, appCall("Personal/getOtherUserInfo", "otherUserId", "" + b).getInt("followType"));
		// the row built again (after scrolling) still says mutual
		assertEquals(View.VISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.fans_mutualnoregister).getVisibility());
		// A click on the row opens b's profile through the OtherID extra.
		lv.performItemClick(row, 1, 1);
		assertEquals(b, nextStarted(fans).getLongExtra("OtherID", 0));
	}

	/** Lays the list out one row high, showing the row at position. */
	static View onlyRow(ListView lv, int position) {
		// The selection is set before measuring, so after a 480 by 40 layout the one row that
		// fits, child 0, is the one at position.
		lv.setSelection(position);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 40);
		return lv.getChildAt(0);
	}

	/** Taps follow on a row and scrolls to the end and back one before the answer (the tapped row is reused); the row shown for position 8 once answered. */
	static View followThenScroll(final ListView lv, int position) throws Exception {
		waitUntil(() -> lv.getAdapter() != null);
		// Follow is tapped, then the list is laid out at 9 and back at 8 before the answer, so the
		// tapped view is rebound to other fans while the request is pending.
		onlyRow(lv, position).findViewById(R.id.fans_noregister).performClick();
		onlyRow(lv, 9);
		onlyRow(lv, 8);
		// The hidden dialog is taken as the sign that the answer has been handled.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Child indexes count from the first visible row, so position 8 is found by subtracting
		// it.
		return lv.getChildAt(8 - lv.getFirstVisiblePosition());
	}

	@Test
	public void fansRowReusedWhileAFollowIsPendingShowsItsOwnFan() throws Exception {
		// Ten fans, mobiles 13800006920 to 13800006929, none followed back, so every row starts
		// with its follow button.
		long a = signUp("13800006911", "pw1234", "歌手");
		for (int i = 0; i < 10; i++) {
			follow(signUp("1380000692" + i, "pw1234", "歌迷" + i), rs("1380000692" + i), a);
		}
		MainActivity main = meTab("13800006911", "歌手");
		main.findViewById(R.id.me_fans_layout).performClick();
		FansActivity fans = open(main, FansActivity.class);
		View shown = followThenScroll((ListView) fans.findViewById(R.id.fans_listview), 0);
		// The fan at 8 was never followed, so its button must still show: the answer has to update
		// its own fan, not whoever the reused view shows now.
		assertEquals(View.VISIBLE, shown.findViewById(R.id.fans_noregister).getVisibility());
		// the same on a fans page opened from a profile (here my own)
		OtherFansActivity other = Robolectric.buildActivity(OtherFansActivity.class, new Intent().putExtra("otherUserId", a).putExtra("type", 2)).setup().get();
		shown = followThenScroll((ListView) other.findViewById(R.id.otherfans_listview), 1);
		assertEquals(View.VISIBLE, shown.findViewById(R.id.fans_noregister).getVisibility());
	}

	@Test
	public void otherUsersFollowsAndFans() throws Exception {
		long a = signUp("13800007001", "pw1234", "访客");
		long b = signUp("13800007002", "pw1234", "博主");
		long c = signUp("13800007003", "pw1234", "老友");
		long d = signUp("13800007004", "pw1234", "新人");
		// b follows c and d, and the viewer a follows only c.
		String rb = rs("13800007002");
		follow(b, rb, c);
		follow(b, rb, d);
		follow(a, rs("13800007001"), c);
		meTab("13800007001", "访客");
		OtherDataActivity o = profile(b);
		// Both layouts open OtherFansActivity, which is told apart by its title.
		o.findViewById(R.id.otherdata_fans_layout).performClick();
		assertEquals("粉丝", text(open(o, OtherFansActivity.class), R.id.title));
		o.findViewById(R.id.otherdata_attention_layout).performClick();
		OtherFansActivity f = open(o, OtherFansActivity.class);
		assertEquals("关注", text(f, R.id.title));
		final ListView lv = (ListView) f.findViewById(R.id.otherfans_listview);
		waitUntil(() -> lv.getAdapter() != null);
		// Row 1 is c, whom the viewer already follows, so it shows the following marker from the
		// start.
		assertEquals(View.VISIBLE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.fans_noregistertrue).getVisibility()); // 老友
		final View row = lv.getAdapter().getView(0, null, lv);
		// Following d from row 0 flips the row to following, and the server reports a one-way
		// followType 1.
		row.findViewById(R.id.fans_noregister).performClick();
		waitUntil(() -> row.findViewById(R.id.fans_noregistertrue).getVisibility() == View.VISIBLE);
		assertEquals(1, appCall("Personal/getOtherUserInfo", "otherUserId", "" + d).getInt("followType"));
		// the row built again still says following
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.fans_noregistertrue).getVisibility());
	}
}
