package com.telnemex.chuantu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnemex.chuantu.activity.FindFriendActivity;
import com.telnemex.chuantu.activity.FoundFoundActivity;
import com.telnemex.chuantu.activity.MainActivity;
import com.telnemex.chuantu.activity.PhoneAddressActivity;
import com.telnemex.chuantu.activity.SearchAllTopicActivity;
import com.telnemex.chuantu.activity.SearchAllUserActivity;
import com.telnemex.chuantu.activity.WBAuthActivity;
import com.telnemex.chuantu.bean.LoginBean;
import com.telnemex.chuantu.fragment.FoundFragment;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mview.MViewPager;
import com.telnemex.chuantu.mview.TopIndicator;
import com.telnemex.chuantu.weibo.AccessTokenKeeper;

/** Area 5: the Discover pages, search, and finding friends. */
public class DiscoverTest extends AppTest {

	/**
	 * Every location set in these tests uses LAT, so distances vary only with longitude offsets
	 * from LON.
	 */
	static final double LON = 116.397, LAT = 39.908;
	/**
	 * One password for every account here, so follows and unbindMyWeibo can log in again later.
	 */
	static final String PW = "secret1";
	/**
	 * hotSet is the first set published, the one whose photo gets three praises; lastSet is the
	 * eleventh. The paging tests check order against them.
	 */
	static long hotSet, lastSet;

	/**
	 * 阿猫一号 publishes 11 sets at LON + i*0.001 (the first four with topics 旅行, 旅途, 旅馆, 旅人); 阿猫二号..四号 praise
	 * the first; 阿猫二号 and 三号 are bound to the stand-in Weibo friends 1900000001 and 1900000002.
	 */
	@BeforeClass
	public static void makeSets() throws Exception {
		// Sets are published with the id and randomStr of one session; each set i lies at LON +
		// i*0.001, so set 10 is at LON + 0.010.
		long uid = signUp("13900000001", PW, "阿猫一号");
		String rs = session("13900000001", PW)[1];
		String[] labels = { "旅行", "旅途", "旅馆", "旅人" };
		long first = 0;
		for (int i = 0; i < 11; i++) {
			// Set i gets labels[i] only for i < 4, so exactly four topics share the character 旅.
			JSONObject d = publish(uid, rs, i < 4 ? labels[i] : null, LON + i * 0.001);
			lastSet = d.getLong("photoSetId");
			if (i == 0) {
				// Praise targets an image, not a set, so the first set's first image id is kept
				// apart from its set id.
				first = d.getJSONArray("imageInfo").getJSONObject(0).getLong("id");
				hotSet = lastSet;
			}
		}
		// The accounts for i = 2 to 4 use mobiles ending in 2 to 4, and their nicknames take the
		// i-th character of 一二三四, so i = 3 gives 阿猫三号.
		for (int i = 2; i <= 4; i++) {
			String[] s = session("1390000000" + i, PW, "阿猫" + "一二三四".charAt(i - 1) + "号");
			call("Homepage/praiseImage", "randomStr", s[1], "userId", s[0], "imageId", "" + first);
			// Only i = 2 and 3 bind a Weibo id, "190000000" + (i - 1), so the ids end in 1 and 2
			// and the fourth account has none.
			if (i < 4) {
				call("Personal/bandWeiboId", "randomStr", s[1], "userId", s[0], "weiboId", "190000000" + (i - 1));
			}
		}
	}

	/** Signs a user up and logs in on the server; {userId, randomStr}. */
	static String[] session(String mobile, String password, String nick) throws Exception {
		signUp(mobile, password, nick);
		return session(mobile, password);
	}

	/** Publish/publish as the app sends it: text parameters in the query, one photo as the multipart body. */
	static JSONObject publish(long uid, String rs, String label, double lon) throws Exception {
		// With a null label the key is left out of the JSON rather than sent as null.
		String set = "{\"addAuthority\":1," + (label == null ? "" : "\"label\":\"" + label + "\",") + "\"photoSetType\":1,\"visibleAuthority\":1}";
		String q = "photoSetStr=" + URLEncoder.encode(set, "UTF-8") + "&imageDescStr="
				+ URLEncoder.encode("[{\"imageDesc\":\"分享照片\"}]", "UTF-8") + "&invitedUserIdStr=&uploadLocation=&longitude=" + lon + "&latitude=" + LAT;
		JSONObject r = upload("Publish/publish", new String[] { "" + uid, rs }, q, 1);
		// The response is the message, so a failed publish shows the server's answer.
		assertTrue(r.toString(), r.getBoolean("status"));
		return r.getJSONObject("data");
	}

	static MainActivity logInNew(String mobile, String nick) throws Exception {
		signUp(mobile, PW, nick);
		return logIn(mobile, PW);
	}

	/** Taps the Discover tab of a logged-in MainActivity. */
	static FoundFragment openDiscover(MainActivity main) throws Exception {
		main.findViewById(R.id.found_button).performClick();
		// The idle lets the tab's fragment transaction commit before the fragments are searched.
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof FoundFragment) {
				return (FoundFragment) f;
			}
		}
		throw new AssertionError("no FoundFragment");
	}

	static PullToRefreshListView list(Fragment page) {
		// Every Discover page inflates this same list id, so the page's own view picks which list
		// is meant.
		return (PullToRefreshListView) page.getView().findViewById(R.id.nearbytab_listview);
	}

	/** Waits until a Discover page shows n cards (its list's one header row left out). */
	static void waitForCards(Fragment page, int n) throws Exception {
		waitUntil(() -> {
			ListAdapter a = list(page).getRefreshableView().getAdapter();
			// The adapter counts the header row, so ten cards means a count of 11; a missing
			// adapter counts as not loaded.
			return a != null && a.getCount() - 1 == n;
		});
	}

	/** Pulls the list up past its end (the pull-to-refresh listener's pull-up). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void pullUp(PullToRefreshListView v) throws Exception {
		// The gesture itself is not simulated: the private listener field is read and its pull-up
		// handler called directly, which throws ClassCastException unless the page set an
		// OnRefreshListener2.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) f.get(v)).onPullUpToRefresh(v);
	}

	static void toastIs(String text) throws Exception {
		// The latest toast of the whole run is compared, so a matching toast left from an earlier
		// step passes at once; tests call ShadowToast.reset before a repeat.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static ListView loaded(android.app.Activity a, int id) throws Exception {
		ListView lv = (ListView) a.findViewById(id);
		// The list counts as loaded once any adapter is set, even an empty one.
		waitUntil(() -> lv.getAdapter() != null);
		return lv;
	}

	/** Row i of a list, as its adapter draws it, and a text in it. */
	static View row(ListView lv, int i) {
		// A null convertView makes the adapter inflate a fresh row, and the index is an adapter
		// position, headers included.
		return lv.getAdapter().getView(i, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void setLocation(Context c, double lon) {
		LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLongitude(lon);
		l.setLatitude(LAT);
		l.setTime(System.currentTimeMillis());
		// The provider is enabled and its last known fix set, so the app's location request finds
		// a position without waiting for updates.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
	}

	@Test
	public void switchDiscoverPages() throws Exception {
		FoundFragment found = openDiscover(logInNew("13900000011", "看客"));
		MViewPager pager = (MViewPager) found.getView().findViewById(R.id.found_pager);
		TopIndicator indicator = (TopIndicator) found.getView().findViewById(R.id.found_topindicator);
		int blue = found.getResources().getColor(R.color.text_blue);
		assertEquals(0, pager.getCurrentItem());
		// Tapping indicator child 2 moves the pager straight to page 2, the newest sets.
		indicator.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		// The first page holds 10 of the 11 seeded sets; the eleventh only comes with a pull-up.
		waitForCards(found.newestPagerFragment, 10);
		pager.setCurrentItem(1);
		// Moving the pager in code must also move the highlight, so child 1 turns text_blue and
		// child 2 loses it.
		assertEquals(blue, ((TextView) indicator.getChildAt(1)).getCurrentTextColor());
		assertTrue(blue != ((TextView) indicator.getChildAt(2)).getCurrentTextColor());
	}

	@Test
	public void nearbySetsAfterSwitchingLocationOn() throws Exception {
		String[] s = session("13900000012", PW, "附近的人");
		// Location is switched off on the server before login, so the nearby page opens with its
		// prompt layout showing.
		call("Personal/updateUserExtendInfo", "randomStr", s[1], "userId", s[0], "key", "locationService", "value", "0");
		MainActivity main = logIn("13900000012", PW);
		// LON + 0.0045 lies between sets 4 and 5. At this latitude 0.0005 degrees of longitude is
		// about 42.7 m, which the app shows as 42m.
		setLocation(main, LON + 0.0045);
		Fragment nearby = openDiscover(main).nearbyPagerFragment;
		View showlayout = nearby.getView().findViewById(R.id.showlayout);
		assertEquals(View.VISIBLE, showlayout.getVisibility());
		// A refresh while location is off only shows the toast.
		list(nearby).setRefreshing();
		toastIs("请打开定位设置...");
		// The page's button turns location on, which loads the first ten nearby cards and hides
		// the prompt.
		nearby.getView().findViewById(R.id.nearbypager_button).performClick();
		waitForCards(nearby, 10);
		assertEquals(View.GONE, showlayout.getVisibility());
		// 最近的相册在 0.0005 经度外，约 42.7m
		ListView lv = list(nearby).getRefreshableView();
		// Position 1 is the nearest card, because position 0 is the header.
		assertEquals("42m", text(row(lv, 1), R.id.homepager_nearby));
		pullUp(list(nearby));
		waitForCards(nearby, 11);
		// 服务器答成功却没有 data：下拉、上拉都照常结束
		HttpServer noData = standIn(200, "{\"status\":true,\"message\":\"\"}", null);
		useServer(noData);
		// Reset so the 暂无数据 check cannot be satisfied by an older toast.
		ShadowToast.reset();
		list(nearby).setRefreshing();
		toastIs("暂无数据");
		// A success answer without data must still end the pull-down refresh.
		assertTrue(!list(nearby).isRefreshing());
		pullUp(list(nearby));
		// After a pull-up with no data, the eleven cards already shown stay.
		idleASecond();
		waitForCards(nearby, 11);
		useServer(null);
		// A fresh session on the real server confirms that the button saved locationService as
		// true.
		s = session("13900000012", PW);
		assertTrue(call("Personal/getUserExtendInfo", "randomStr", s[1], "userId", s[0]).getJSONObject("data").getBoolean("locationService"));
	}

	@Test
	public void nearbyOfflineShowsTheCachedSets() throws Exception {
		MainActivity main = logInNew("13900000018", "离线");
		setLocation(main, LON);
		waitForCards(openDiscover(main).nearbyPagerFragment, 10);
		// A null active network makes the app see no connection, so the MainActivity built next
		// has to take the nearby cards from what the first visit cached.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		Fragment nearby = openDiscover(offline).nearbyPagerFragment;
		waitForCards(nearby, 10);
		// 没有网络时下拉：定位到后仍是缓存，刷新结束
		list(nearby).setRefreshing();
		// The offline refresh must end by itself, and the cached ten cards must still be there
		// afterwards.
		waitUntil(() -> !list(nearby).isRefreshing());
		waitForCards(nearby, 10);
	}

	@Test
	public void hottestSetsWithPaging() throws Exception {
		MainActivity main = logInNew("13900000013", "爱热闹");
		FoundFragment found = openDiscover(main);
		waitForCards(found.hotestPagerFragment, 10);
		// Hottest ranks the thrice-praised first set at the top.
		assertEquals(hotSet, (long) found.getHotestPagerFragmentAdapter().getData().get(0).getId());
		pullUp(list(found.hotestPagerFragment));
		waitForCards(found.hotestPagerFragment, 11);
		// A third page is asked for after all 11 sets are shown, which gives the end-of-data toast
		// and leaves the count unchanged.
		pullUp(list(found.hotestPagerFragment));
		toastIs("没有数据了...");
		waitForCards(found.hotestPagerFragment, 11);
		String noData = "{\"status\":true,\"message\":\"\"}";
		CountDownLatch gate = new CountDownLatch(1);
		// now answers at once; late holds every answer until gate opens, which leaveThenAnswer
		// does only after main is destroyed.
		HttpServer now = standIn(200, noData, null), late = standIn(200, noData, gate);
		// 服务器答成功却没有 data
		useServer(now);
		// The success-without-data answer on refresh must show 暂无数据.
		list(found.hotestPagerFragment).setRefreshing();
		toastIs("暂无数据");
		// 上拉后、答复到来前离开
		useServer(late);
		// The pull-up's request waits at the gate while MainActivity is destroyed; the test passes
		// as long as handling the late answer throws nothing.
		pullUp(list(found.hotestPagerFragment));
		leaveThenAnswer(main, gate);
	}

	@Test
	public void newestSetsWithPaging() throws Exception {
		FoundFragment found = openDiscover(logInNew("13900000014", "爱新鲜"));
		((MViewPager) found.getView().findViewById(R.id.found_pager)).setCurrentItem(2);
		// Page 2 lists sets newest first, so the first card is the eleventh set published.
		waitForCards(found.newestPagerFragment, 10);
		assertEquals(lastSet, (long) found.getNewestPagerFragmentAdapter().getData().get(0).getId());
		pullUp(list(found.newestPagerFragment));
		waitForCards(found.newestPagerFragment, 11);
		// The card at index 10, brought in by the pull-up, is the oldest, the first set published.
		assertEquals(hotSet, (long) found.getNewestPagerFragmentAdapter().getData().get(10).getId());
	}

	@Test
	public void searchUsersAndTopics() throws Exception {
		logInNew("13900000015", "找找看");
		FoundFoundActivity a = Robolectric.buildActivity(FoundFoundActivity.class).setup().get();
		EditText edit = (EditText) a.findViewById(R.id.foundfound_edit);
		// Searching with an empty field only shows a toast and sends no request.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入搜索的关键字", ShadowToast.getTextOfLatestToast());
		edit.setText("阿猫");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search screen lists 3 matching users, while the see-all screen below lists all 4
		// accounts named 阿猫.
		assertEquals(3, loaded(a, R.id.userlistview).getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.userlayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.topiclayout).getVisibility());
		edit.setText("旅");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView topics = loaded(a, R.id.topiclistview);
		// Three topics are shown here and four in seeAllTopicsMatchingASearch, in reverse
		// publishing order: 旅人 (set 3) first, 旅行 (set 0) last.
		assertEquals(3, topics.getAdapter().getCount());
		assertEquals("#旅人#", text(row(topics, 0), R.id.text));
		assertEquals(View.GONE, a.findViewById(R.id.userlayout).getVisibility());
		// Tapping the topic section opens the see-all screen with the same keyword.
		a.findViewById(R.id.topiclayout).performClick();
		Intent all = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchAllTopicActivity.class.getName(), all.getComponent().getClassName());
		assertEquals("旅", all.getStringExtra("keyword"));
	}

	@Test
	public void seeAllUsersMatchingASearch() throws Exception {
		logInNew("13900000016", "找人");
		SearchAllUserActivity a = Robolectric.buildActivity(SearchAllUserActivity.class, new Intent().putExtra("keyword", "阿猫")).setup().get();
		ListView lv = loaded(a, R.id.listview);
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("阿猫四号", text(row(lv, 3), R.id.name));
	}

	@Test
	public void seeAllTopicsMatchingASearch() throws Exception {
		logInNew("13900000017", "找话题");
		SearchAllTopicActivity a = Robolectric.buildActivity(SearchAllTopicActivity.class, new Intent().putExtra("keyword", "旅")).setup().get();
		ListView lv = loaded(a, R.id.listview);
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("旅行", text(row(lv, 3), R.id.text));
	}

	/** FindFriendActivity from the add-friend button of a tab of a logged-in MainActivity. */
	static FindFriendActivity findFriends(MainActivity main, int tab, int button) throws Exception {
		main.findViewById(tab).performClick();
		main.findViewById(button).performClick();
		// Waits for the button's activity start, checks its class, and then builds the hub from
		// that intent.
		Intent i = nextStarted(main);
		assertEquals(FindFriendActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(FindFriendActivity.class, i).setup().get();
	}

	@Test
	public void openFindFriendsFromHomeAndMe() throws Exception {
		MainActivity main = logInNew("13900000019", "交朋友");
		// The home tab's button only has to open the hub; the one from the Me tab is used for the
		// rest of the test.
		findFriends(main, R.id.homepager_button, R.id.homepager_addfriend);
		FindFriendActivity hub = findFriends(main, R.id.me_button, R.id.me_addfriend);
		hub.findViewById(R.id.findfriend_phoneaddress).performClick();
		assertEquals(PhoneAddressActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
		hub.findViewById(R.id.findfriend_weibo).performClick();
		assertEquals(WBAuthActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
	}

	/** The device's phone contacts: two users of the app, one not, a landline, and my own number. */
	public static class Contacts extends ContentProvider {
		/**
		 * Set before the provider is registered, so the fifth row carries the logged-in user's own
		 * number.
		 */
		static String me;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// MatrixCursor ignores the projection, selection and sort, so every query returns all
			// five rows.
			MatrixCursor c = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID });
			// Numbers come with dashes and spaces. The expectations in the tests show the app
			// matching 小王 and 小李 to seeded accounts, listing 老张 as not registered, and leaving out
			// the landline and the user's own number.
			c.addRow(new Object[] { "小王", "139-0000-0002", 1 });
			c.addRow(new Object[] { "老张", "137 0000 0099", 2 });
			c.addRow(new Object[] { "座机", "010-12345678", 3 });
			c.addRow(new Object[] { "小李", "13900000003", 4 });
			c.addRow(new Object[] { "我", me, 5 });
			return c;
		}

		/**
		 * Only query is used; the other abstract methods of ContentProvider just give empty
		 * answers.
		 */
		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** A new user, logged in with his Me data loaded (as when he opens the hub from Me). */
	static MainActivity meLoaded(String mobile) throws Exception {
		// The nickname takes the mobile from index 9 onward, so 13900000020 becomes 好友20.
		MainActivity main = logInNew(mobile, "好友" + mobile.substring(9));
		// Cache names and keys are MD5 hashes of plain names, so this waits until the Me screen's
		// user info has been written.
		waitUntil(() -> ACache.get(main, MD5.md5("MeData")).getAsObject(MD5.md5("UserInfo")) != null);
		return main;
	}

	static PhoneAddressActivity phoneContacts(String mobile) throws Exception {
		Contacts.me = mobile;
		// Registering under the contacts authority routes the app's ContactsContract queries to
		// Contacts.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		meLoaded(mobile);
		return Robolectric.buildActivity(PhoneAddressActivity.class).setup().get();
	}

	/** WBAuthActivity reached through the hub's Weibo entry (authorising and binding the Weibo account). */
	static ActivityController<WBAuthActivity> weiboFriends(String mobile) throws Exception {
		FindFriendActivity hub = findFriends(meLoaded(mobile), R.id.me_button, R.id.me_addfriend);
		hub.findViewById(R.id.findfriend_weibo).performClick();
		ActivityController<WBAuthActivity> c = Robolectric.buildActivity(WBAuthActivity.class, nextStarted(hub)).setup();
		// The screen counts as ready once the list of registered Weibo friends has an adapter.
		loaded(c.get(), R.id.wbauth_registerlist);
		return c;
	}

	/** Taps "关注" on a row and waits for it to say "已关注". */
	static void follow(View row) throws Exception {
		row.findViewById(R.id.phoneaddress_register_item_noregisterbutton).performClick();
		View done = row.findViewById(R.id.phoneaddress_register_item_registerbutton);
		// The follow button's answer shows the second button; this waits for that visibility
		// change.
		waitUntil(() -> done.getVisibility() == View.VISIBLE);
	}

	/** The user's follow list as the server has it (a new session: the app's own calls end here). */
	static String follows(String mobile) throws Exception {
		String[] s = session(mobile, PW);
		return call("Personal/getFollowUser", "randomStr", s[1], "userId", s[0]).getJSONObject("data").toString();
	}

	@Test
	public void followAPhoneContact() throws Exception {
		// Of the five contacts, two go to registered, one to others, and the landline and the
		// user's own number to neither.
		PhoneAddressActivity a = phoneContacts("13900000020");
		ListView registered = loaded(a, R.id.phoneaddress_registerlist);
		ListView others = loaded(a, R.id.phoneaddress_noregisterlist);
		assertEquals(2, registered.getAdapter().getCount());
		assertEquals(1, others.getAdapter().getCount());
		assertEquals("老张", text(row(others, 0), R.id.phoneaddress_noregister_item_name));
		View row = row(registered, 0);
		// Registered rows show where the contact came from, followed by the contact's name.
		assertEquals("手机联系人:小王", text(row, R.id.phoneaddress_register_item_from));
		follow(row);
		// reopened, the contact followed is still among the registered ones
		PhoneAddressActivity again = Robolectric.buildActivity(PhoneAddressActivity.class).setup().get();
		// A reopened screen still sorts the followed contact among the registered ones.
		assertEquals(2, loaded(again, R.id.phoneaddress_registerlist).getAdapter().getCount());
		assertEquals(1, loaded(again, R.id.phoneaddress_noregisterlist).getAdapter().getCount());
		// my number and the contacts read gone from the cache (cleared), the contacts are read again
		new java.io.File(a.getCacheDir(), "ACache/" + MD5.md5("mobile")).delete();
		new java.io.File(a.getCacheDir(), MD5.md5("contact") + "/" + MD5.md5("phoneContact")).delete();
		PhoneAddressActivity cleared = Robolectric.buildActivity(PhoneAddressActivity.class).setup().get();
		assertEquals(2, loaded(cleared, R.id.phoneaddress_registerlist).getAdapter().getCount());
		String f = follows("13900000020");
		// A follow from the phone book carries the contact's name as remark and followChannel 1;
		// 小李 was never followed.
		assertTrue(f, f.contains("\"remark\":\"小王\"") && f.contains("\"followChannel\":1") && !f.contains("小李"));
	}

	@Test
	public void followAWeiboFriend() throws Exception {
		ListView lv = (ListView) weiboFriends("13900000021").get().findViewById(R.id.wbauth_registerlist);
		// Of the two seeded accounts that bound Weibo ids, row 1 is 阿猫三号; its from-line shows a
		// Weibo name, not the nickname.
		assertEquals(2, lv.getAdapter().getCount());
		View row = row(lv, 1);
		assertEquals("微博好友:旅行的鱼", text(row, R.id.phoneaddress_register_item_from));
		follow(row);
		String f = follows("13900000021");
		// A Weibo follow records followChannel 2, and only the tapped friend is followed.
		assertTrue(f, f.contains("阿猫三号") && f.contains("\"followChannel\":2") && !f.contains("阿猫二号"));
	}

	@Test
	public void inviteFriendsBySmsAndByWeibo() throws Exception {
		PhoneAddressActivity phone = phoneContacts("13900000022");
		// Inviting 老张 starts the SMS app with the number's spaces removed.
		row(loaded(phone, R.id.phoneaddress_noregisterlist), 0).findViewById(R.id.phoneaddress_noregister_item_invitebutton).performClick();
		Intent sms = shadowOf(phone).getNextStartedActivity();
		assertEquals("13700000099", sms.getStringExtra("address"));
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		ActivityController<WBAuthActivity> weibo = weiboFriends("13900000023");
		// Sharing starts an activity whose intent comes back through newIntent, as on return from
		// Weibo.
		weibo.get().findViewById(R.id.wbauth_button).performClick();
		weibo.newIntent(nextStarted(weibo.get()));
		toastIs("分享成功");
		// rebuilt while the user is in Weibo, the screen still takes the share's result
		weibo.get().findViewById(R.id.wbauth_button).performClick();
		// The screen is recreated between starting the share and its result, and the new instance
		// must still show the success toast.
		Intent result = nextStarted(weibo.get());
		weibo.recreate();
		ShadowToast.reset();
		weibo.newIntent(result);
		toastIs("分享成功");
	}

	/** After each step the request's dialog is gone and the failure is shown. */
	static void failedAndDialogGone() throws Exception {
		toastIs("请求失败，请查看网络");
		// The dialog must be closed even though the body could not be parsed as JSON; the reset
		// then lets the next failure show the same toast again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
	}

	@Test
	public void anErrorPageInsteadOfJsonClosesTheDialog() throws Exception {
		WBAuthActivity weibo = weiboFriends("13900000025").get();
		// Every request from here on, including WBAuth's already open screen, gets the 502 HTML
		// page.
		useServer(errorPage());
		FoundFoundActivity search = Robolectric.buildActivity(FoundFoundActivity.class).setup().get();
		EditText edit = (EditText) search.findViewById(R.id.foundfound_edit);
		edit.setText("阿猫");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		failedAndDialogGone();
		// Building the see-all topic screen sends its search at once, so no click is needed to
		// make it fail.
		Robolectric.buildActivity(SearchAllTopicActivity.class, new Intent().putExtra("keyword", "旅")).setup();
		failedAndDialogGone();
		// A follow from a Weibo row fails the same way.
		row((ListView) weibo.findViewById(R.id.wbauth_registerlist), 0).findViewById(R.id.phoneaddress_register_item_noregisterbutton).performClick();
		failedAndDialogGone();
		// Unbinding Weibo fails the same way, and the screen stays open.
		weibo.findViewById(R.id.relieve).performClick();
		failedAndDialogGone();
	}

	@Test
	public void unbindMyWeibo() throws Exception {
		WBAuthActivity a = weiboFriends("13900000024").get();
		// The Weibo step in weiboFriends leaves a bound id in the cached base info.
		assertEquals("1900000000", ((LoginBean.BaseInfoBean) ACache.get(a).getAsObject(MD5.md5("BaseInfo"))).getWeiboId());
		a.findViewById(R.id.relieve).performClick();
		// A successful unbind closes the screen; the cached id and the stored access token are
		// then cleared.
		waitUntil(a::isFinishing);
		assertEquals(null, ((LoginBean.BaseInfoBean) ACache.get(a).getAsObject(MD5.md5("BaseInfo"))).getWeiboId());
		assertEquals("", AccessTokenKeeper.readAccessToken(a).getToken());
		// A fresh login on the server confirms that the binding is gone there too, not only in the
		// app's cache.
		String salt = call("Login/getRandomString", "mobile", "13900000024").getString("data");
		JSONObject login = call("Login/login", "mobile", "13900000024", "password", MD5.md5(MD5.md5(PW) + salt));
		assertTrue(login.toString(), login.getJSONObject("data").getJSONObject("baseInfo").isNull("weiboId"));
	}
}
