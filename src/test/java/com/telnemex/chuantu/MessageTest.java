/*
 * Drives the app's message area end to end under Robolectric: each test builds users, notices and
 * private messages on the server through direct API calls, signs in through the UI, and then
 * checks the notice list, the conversation list or a chat screen, along with what the server holds
 * afterwards. Screens are reached by tapping and then building the next activity from the intent
 * that tap started, so any intents queued earlier must be drained first. The helpers at the bottom
 * lay a ListView out at a fixed size so its rows exist as child views. They count rows without the
 * list's header views and fake a drag gesture for pull-up loading. Waits use waitUntil with a
 * condition, so each assertion runs only after the asynchronous load has filled the adapter.
 */
package com.telnemex.chuantu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;
import com.telnemex.chuantu.activity.HomepagerDetailedActivity;
import com.telnemex.chuantu.activity.MainActivity;
import com.telnemex.chuantu.activity.OtherDataActivity;
import com.telnemex.chuantu.activity.PrivateMessageActivity;
import com.telnemex.chuantu.activity.PrivateMessageDetailedActivity;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;

/** Area 7: notices, private conversations and messages. */
public class MessageTest extends AppTest {

	@Test
	public void noticesShowNewestThenOlderAndOpenWhatTheyAreAbout() throws Exception {
		// The receiver's id and the follower c's id are both kept, so the follow notice can later
		// be checked to open c's profile.
		long me = signUp("13710000001", "pw1111", "甲");
		long c = signUp("13710000003", "pw3333", "丙");
		signUp("13710000002", "pw2222", "乙");
		String[] b = session("13710000002", "pw2222");
		// Twenty-one type-4 notices from 乙 with photoSetId 101 to 121, plus the follow notice
		// below, make 22: a first page of 20, then 2 more on one pull-up.
		for (int i = 1; i <= 21; i++) {
			call("Push/push", "userId", b[0], "randomStr", b[1], "receiveUserId", me + "", "type", "4", "photoSetId", "" + (100 + i));
		}
		String[] s = session("13710000003", "pw3333");
		// Sent last, so it is the newest notice and must sort to row 0, with 乙's notice for set
		// 121 right after it.
		call("Push/push", "userId", s[0], "randomStr", s[1], "receiveUserId", me + "", "type", "1");
		MainActivity main = logIn("13710000001", "pw1111");
		PullToRefreshListView list = messageTab(main);
		// Exactly 20 rows: the first page holds only 20 of the 22 notices.
		ListView lv = waitRows(list.getLV(), 20);
		assertEquals("丙", text(row(lv, 0), R.id.message_item_name));
		assertEquals("关注了你", text(row(lv, 0), R.id.message_item_from));
		assertEquals("赞了你", text(row(lv, 1), R.id.message_item_from));
		// The first pull-up brings the other 2 notices (22 rows). The second finds nothing more
		// and must end in the "no more data" toast.
		pullUp(list);
		waitRows(lv, 22);
		pullUp(list);
		waitUntil(toast("没有数据了"));
		// Empties the queue of started intents so nextStarted returns the one started by the tap
		// below.
		drain(main);
		row(lv, 0).findViewById(R.id.itemclicklayout).performClick();
		Intent open = nextStarted(main);
		assertEquals(OtherDataActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(c, open.getLongExtra("OtherID", 0));
		row(lv, 1).findViewById(R.id.itemclicklayout).performClick();
		open = nextStarted(main);
		assertEquals(HomepagerDetailedActivity.class.getName(), open.getComponent().getClassName());
		// Row 1 is the newest like, sent with photoSetId 100 + 21.
		assertEquals(121, open.getLongExtra("photoSetId", 0));
		// 下拉后、答复到来前离开
		CountDownLatch gate = new CountDownLatch(1);
		// standIn and leaveThenAnswer share the same latch, so the refresh's answer is tied to the
		// moment the activity is left.
		HttpServer late = standIn(500, "{}", gate);
		useServer(late);
		list.setRefreshing();
		leaveThenAnswer(main, gate);
	}

	@Test
	public void deletedNoticeLeavesListServerAndNextStartAndNextRowKeepsItsButton() throws Exception {
		long me = signUp("13710000011", "pw1111", "甲");
		signUp("13710000012", "pw2222", "乙");
		String[] b = session("13710000012", "pw2222");
		// Types 1, 2 and 3 are pushed in that order, so type 3 is newest at row 0 and type 2 moves
		// up once it is deleted.
		for (int type = 1; type <= 3; type++) {
			call("Push/push", "userId", b[0], "randomStr", b[1], "receiveUserId", me + "", "type", type + "");
		}
		MainActivity main = logIn("13710000011", "pw1111");
		ListView lv = waitRows(messageTab(main).getLV(), 3);
		assertEquals("添加了照片", text(row(lv, 0), R.id.message_item_from));
		row(lv, 0).findViewById(R.id.deletebut).performClick();
		waitRows(lv, 2);
		assertEquals("邀请你添加照片", text(row(lv, 0), R.id.message_item_from));
		// The row that moves into the deleted row's place must still show its own delete button.
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.deletebut).getVisibility());
		// The deletion must reach the server too: 2 notices remain, the newest now of type 2.
		JSONArray left = call("Notice/getNotice", "userId", me + "", "randomStr", myRandomStr()).getJSONArray("data");
		assertEquals(2, left.length());
		assertEquals(2, left.getJSONObject(0).getInt("noticeType"));
		// restarted (automatic sign-in), the app lists what is left
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> messageTab(again) != null);
		lv = waitRows(messageTab(again).getLV(), 2);
		assertEquals("邀请你添加照片", text(row(lv, 0), R.id.message_item_from));
	}

	@Test
	public void conversationsShowUnreadCountsAndMoveUpOnNewMessage() throws Exception {
		long me = signUp("13710000021", "pw1111", "甲");
		signUp("13710000022", "pw2222", "乙");
		signUp("13710000023", "pw3333", "丙");
		String[] b = session("13710000022", "pw2222");
		String[] c = session("13710000023", "pw3333");
		// 乙 sends two messages and 丙 one, so the tab total is 3, and 丙's conversation is newest
		// and listed first.
		send(b, me, "早");
		send(b, me, "在吗");
		send(c, me, "你好");
		MainActivity main = logIn("13710000021", "pw1111");
		messageTab(main);
		final TextView tabCount = (TextView) main.findViewById(R.id.privatemessage_count);
		// The tab's count badge becomes visible only once the unread info has loaded, so its text
		// is read after that.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tabCount.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("3", tabCount.getText().toString());
		ListView lv = waitRows(conversations(main).getLV(), 2);
		assertEquals("丙", text(row(lv, 0), R.id.name));
		assertEquals("你好", text(row(lv, 0), R.id.context));
		assertEquals("1", text(row(lv, 0), R.id.privatemessageitem_count));
		assertEquals("2", text(row(lv, 1), R.id.privatemessageitem_count));
		// 乙 writes again: the push moves the conversation up with one more unread
		send(b, me, "回我");
		pushMessage(main, Long.parseLong(b[0]), "回我");
		assertEquals("乙", text(row(lv, 0), R.id.name));
		assertEquals("回我", text(row(lv, 0), R.id.context));
		assertEquals("3", text(row(lv, 0), R.id.privatemessageitem_count));
		assertEquals("4", tabCount.getText().toString());
	}

	@Test
	public void messageArrivingWhileNoConversationIsListedShowsOnRefresh() throws Exception {
		long me = signUp("13710000031", "pw1111", "甲");
		signUp("13710000032", "pw2222", "乙");
		String[] b = session("13710000032", "pw2222");
		MainActivity main = logIn("13710000031", "pw1111");
		messageTab(main);
		PullToRefreshListView list = conversations(main);
		// The empty-list toast shows that the first load finished with no conversations before the
		// message exists.
		waitUntil(toast("暂无数据..."));
		send(b, me, "第一句");
		pushMessage(main, Long.parseLong(b[0]), "第一句");
		// Only the refresh is expected to bring the new conversation in, not the push alone.
		list.setRefreshing();
		ListView lv = waitRows(list.getLV(), 1);
		assertEquals("第一句", text(row(lv, 0), R.id.context));
	}

	@Test
	public void readingAConversationShowsItsMessagesAndClearsUnreadCounts() throws Exception {
		long me = signUp("13710000041", "pw1111", "甲");
		signUp("13710000042", "pw2222", "乙");
		String[] b = session("13710000042", "pw2222");
		// Twenty-two messages leave 2 older ones beyond the chat's first page of 20.
		for (int i = 1; i <= 22; i++) {
			send(b, me, "消息" + i);
		}
		MainActivity main = logIn("13710000041", "pw1111");
		messageTab(main);
		ListView convList = waitRows(conversations(main).getLV(), 1);
		assertEquals("22", text(row(convList, 0), R.id.privatemessageitem_count));
		PrivateMessageDetailedActivity chat = chat(convList, 0).get();
		assertEquals("乙", ((TextView) chat.findViewById(R.id.privatemessagedetaile_nikename)).getText().toString());
		PullToRefreshListView list = (PullToRefreshListView) chat.findViewById(R.id.list);
		ListView lv = waitRows(list.getLV(), 20);
		// Rows run oldest to newest, so the last row of the first page, row 19, holds 消息22 on the
		// received (left) side.
		assertEquals("消息22", text(row(lv, 19), R.id.contextLeft));
		assertEquals(View.VISIBLE, row(lv, 19).findViewById(R.id.contextLeft_layout).getVisibility());
		// read: the conversation's badge and the tab's count go
		assertEquals(View.INVISIBLE, row(convList, 0).findViewById(R.id.privatemessageitem_count).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.privatemessage_count).getVisibility());
		// The server's unread count for the receiver must be 0 as well.
		assertEquals(0, call("Push/getPushInfo", "userId", me + "", "randomStr", myRandomStr()).getJSONObject("data").getInt("messageCount"));
		// pull down: the older ones come in above
		list.setRefreshing();
		waitRows(lv, 22);
		// Older messages are added above, so after the pull-down row 0 is the very first message.
		assertEquals("消息1", text(row(lv, 0), R.id.contextLeft));
	}

	@Test
	public void sentMessageShowsAsMineAndReachesTheOtherUser() throws Exception {
		long me = signUp("13710000051", "pw1111", "甲");
		signUp("13710000052", "pw2222", "乙");
		signUp("13710000053", "pw3333", "丙");
		String[] b = session("13710000052", "pw2222");
		send(b, me, "在吗");
		send(session("13710000053", "pw3333"), me, "你好");
		MainActivity main = logIn("13710000051", "pw1111");
		messageTab(main);
		ListView convList = waitRows(conversations(main).getLV(), 2);
		// Index 1 is 乙's conversation, because 丙 wrote later and sits at row 0.
		ActivityController<PrivateMessageDetailedActivity> chat = chat(convList, 1);
		ListView lv = waitRows(((PullToRefreshListView) chat.get().findViewById(R.id.list)).getLV(), 1);
		// an empty message is refused
		say(chat.get(), "");
		waitUntil(toast("不能发送空消息"));
		// The & checks that the content reaches the list and the server unchanged through the
		// request.
		say(chat.get(), "在 & 好");
		waitRows(lv, 2);
		assertEquals("在 & 好", text(row(lv, 1), R.id.contextRight));
		assertEquals("", ((EditText) chat.get().findViewById(R.id.sendcontent_edit)).getText().toString());
		// From 乙's side, the conversation's latest content is the sent message, with 1 unread.
		JSONObject theirs = call("Notice/getOnePagePrivateMessage", "userId", b[0], "randomStr", b[1]).getJSONArray("data").getJSONObject(0);
		assertEquals("在 & 好", theirs.getString("content"));
		assertEquals(1, theirs.getInt("unreadCount"));
		// back in the list, the conversation is on top with my message
		chat.get().findViewById(R.id.back).performClick();
		// Takes the chat through its lifecycle to destroyed, then idles the main looper so the
		// list's posted updates run before the rows are read.
		chat.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("乙", text(row(convList, 0), R.id.name));
		assertEquals("在 & 好", text(row(convList, 0), R.id.context));
	}

	@Test
	public void firstMessageFromAProfileStartsTheConversation() throws Exception {
		signUp("13710000081", "pw1111", "甲");
		long b = signUp("13710000082", "pw2222", "乙");
		logIn("13710000081", "pw1111");
		final OtherDataActivity profile = Robolectric.buildActivity(OtherDataActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OtherDataActivity.class).putExtra("OtherID", b)).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(profile.getWindow().getDecorView(), R.id.otherdata_title_name).equals("乙");
			}
		});
		profile.findViewById(R.id.privatemessage_button).performClick();
		PrivateMessageDetailedActivity chat = Robolectric.buildActivity(PrivateMessageDetailedActivity.class, nextStarted(profile)).setup().get();
		// A new conversation shows an adapter with 0 rows; waitRows waits for the adapter, not for
		// any rows.
		ListView lv = waitRows(((PullToRefreshListView) chat.findViewById(R.id.list)).getLV(), 0);
		say(chat, "你好");
		waitRows(lv, 1);
		assertEquals("你好", text(row(lv, 0), R.id.contextRight));
		String[] s = session("13710000082", "pw2222");
		JSONObject theirs = call("Notice/getOnePagePrivateMessage", "userId", s[0], "randomStr", s[1]).getJSONArray("data").getJSONObject(0);
		// 乙's conversation list now has one started by 甲.
		assertEquals("甲", theirs.getString("nickName"));
		assertEquals("你好", theirs.getString("content"));
		assertEquals(1, theirs.getInt("unreadCount"));
	}

	@Test
	public void failedLoadsLeaveTheConversationScreensUsable() throws Exception {
		signUp("13710000091", "pw1111", "甲");
		long b = signUp("13710000092", "pw2222", "乙");
		MainActivity main = logIn("13710000091", "pw1111");
		messageTab(main);
		// an error page instead of JSON: the list's dialog goes and the failure shows
		useServer(errorPage());
		conversations(main);
		waitUntil(toast("请求失败，请查看网络"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		useServer(null);
		// a conversation the server no longer has: its page is refused, and a message sent still shows
		PrivateMessageDetailedActivity chat = Robolectric.buildActivity(PrivateMessageDetailedActivity.class,
				new Intent().putExtra("OtherID", b).putExtra("MessageId", 999999L).putExtra("nikeName", "乙")).setup().get();
		waitUntil(toast("会话不存在"));
		ListView lv = ((PullToRefreshListView) chat.findViewById(R.id.list)).getLV();
		say(chat, "你好");
		waitRows(lv, 1);
		assertEquals("你好", text(row(lv, 0), R.id.contextRight));
	}

	@Test
	public void chatShowsItsEndAfterSendEvenPastManyOlderMessages() throws Exception {
		long me = signUp("13710000061", "pw1111", "甲");
		signUp("13710000062", "pw2222", "乙");
		String[] b = session("13710000062", "pw2222");
		// One hundred fifty messages: the first page shows 20, and each pull-down adds 20.
		for (int i = 1; i <= 150; i++) {
			send(b, me, "消息" + i);
		}
		MainActivity main = logIn("13710000061", "pw1111");
		messageTab(main);
		PrivateMessageDetailedActivity chat = chat(waitRows(conversations(main).getLV(), 1), 0).get();
		PullToRefreshListView list = (PullToRefreshListView) chat.findViewById(R.id.list);
		ListView lv = waitRows(list.getLV(), 20);
		// n runs 40, 60, … 160, and the expected count is capped at 150, so the last two pulls
		// both expect 150 (140 plus the final 10, then nothing).
		for (int n = 40; n <= 160; n += 20) {
			list.setRefreshing();
			waitRows(lv, Math.min(n, 150));
		}
		say(chat, "末");
		waitRows(lv, 151);
		// After 151 rows, the newly sent message must still be scrolled into view.
		assertTrue(atEnd(lv));
	}

	@Test
	public void offlineWithoutCachedNoticesTheMessageTabStillOpens() throws Exception {
		signUp("13710000071", "pw1111", "甲");
		logIn("13710000071", "pw1111");
		// A null active network makes the app see itself offline before a fresh MainActivity is
		// built, with no notices cached.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PullToRefreshListView list = messageTab(offline);
		// The tab must open with an empty list rather than crash or finish the activity.
		assertEquals(0, rows(list.getLV()));
		assertFalse(offline.isFinishing());
		// 上拉：没有通知可接着取，刷新照常结束
		pullUp(list);
		assertFalse(list.isRefreshing());
	}

	// ------------------------------------------------------------ helpers

	private static void send(String[] from, long to, String content) throws Exception {
		// Posts a private message straight to the server as from, using its userId and randomStr,
		// with no UI involved.
		call("Notice/sendMessage", "userId", from[0], "randomStr", from[1], "receiveUserId", to + "", "content", content);
	}

	private static String myRandomStr() {
		// Reads the signed-in app user's randomStr from the cache, where keys are stored as MD5 of
		// the name.
		return ACache.get(RuntimeEnvironment.getApplication()).getAsString(MD5.md5("randomStr"));
	}

	/** The server's Getui message for a private message, handed to the app's push receiver. */
	private static void pushMessage(MainActivity main, long from, String content) throws Exception {
		// messageContent is carried as a JSON string inside the outer object, not as a nested
		// object.
		String payload = new JSONObject().put("system", 3).put("displayType", 2).put("noticeType", 10)
				.put("messageContent", new JSONObject().put("content", content).put("otherUserId", from).toString()).toString();
		push(main, payload);
	}

	private static PullToRefreshListView messageTab(MainActivity main) {
		// The tap is followed by an idle so the posted tab switch runs before the list is looked
		// up.
		main.findViewById(R.id.message_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (PullToRefreshListView) main.findViewById(R.id.message_listview);
	}

	/** Opens the conversation list from the Message tab's header row. */
	private static PullToRefreshListView conversations(MainActivity main) throws Exception {
		// Drains first so nextStarted below returns the intent from this tap on the header row,
		// which is the count badge's parent.
		drain(main);
		((View) main.findViewById(R.id.privatemessage_count).getParent()).performClick();
		PrivateMessageActivity a = Robolectric.buildActivity(PrivateMessageActivity.class, nextStarted(main)).setup().get();
		return (PullToRefreshListView) a.findViewById(R.id.privatemessage_list);
	}

	private static void drain(MainActivity main) {
		// The empty body is intended: each getNextStartedActivity call removes one intent until
		// none are left.
		while (shadowOf(main).getNextStartedActivity() != null) {
		}
	}

	/** Taps conversation i and opens the chat with the intent the list gives. */
	private static ActivityController<PrivateMessageDetailedActivity> chat(ListView convList, int i) throws Exception {
		// Item positions count header views, so the header count is added to the row index.
		convList.performItemClick(row(convList, i), i + convList.getHeaderViewsCount(), 0);
		// The list's context is the conversation activity, which started the chat. The controller
		// is returned set up so a test can drive its lifecycle later.
		return Robolectric.buildActivity(PrivateMessageDetailedActivity.class, nextStarted((PrivateMessageActivity) convList.getContext())).setup();
	}

	private static int rows(ListView lv) {
		// A list without an adapter counts as 0 rows, and header views are excluded from the
		// count.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
	}

	private static ListView waitRows(final ListView lv, final int n) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The count must match exactly, not just reach n.
				return lv.getAdapter() != null && rows(lv) == n;
			}
		});
		return lv;
	}

	private static void say(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.sendcontent_edit)).setText(text);
		chat.findViewById(R.id.sendcontent_sendbutton).performClick();
	}

	private static void layout(ListView lv, int height) {
		// Idles first so pending adapter changes apply, then measures at 480 wide by height and
		// lays out, because a ListView creates child views only in layout.
		shadowOf(Looper.getMainLooper()).idle();
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, height);
	}

	/** Item i (after the headers), laid out tall enough to show every row. */
	private static View row(ListView lv, int i) {
		layout(lv, 8000);
		// Converts an adapter position to a child index by adding headers and subtracting the
		// first visible position.
		return lv.getChildAt(i + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	/** Laid out at a phone's height, the newest message (the last row) is on screen. */
	private static boolean atEnd(ListView lv) {
		// At 800 px, only a screen's worth of rows is visible, so this is true only when the list
		// is scrolled to its last item (getCount includes headers).
		layout(lv, 800);
		return lv.getLastVisiblePosition() == lv.getCount() - 1;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so one that was replaced by a later toast is
				// not seen.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** A finger dragged up at the end of the list. */
	private static void pullUp(PullToRefreshListView list) {
		// Lays the list out first so the touch events reach a measured view. The finger goes down
		// at y 600 and moves up 200 px within 100 ms.
		row(list.getLV(), 0);
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
	}
}
