package com.telnemex.chuantu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;
import com.telnemex.chuantu.activity.HomepagerApproveActivity;
import com.telnemex.chuantu.activity.HomepagerDetailedActivity;
import com.telnemex.chuantu.activity.HomepagerItemDetailadActivity;
import com.telnemex.chuantu.activity.MainActivity;
import com.telnemex.chuantu.adapter.NewHomepagerAdapter;
import com.telnemex.chuantu.bean.PagerBean;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.utils.TimeUtil;

/** Area 3, first half: the home feed, a set's detail and full-screen pages, praises. */
public class FeedTest extends AppTest {

	/**
	 * Sends the description and image type as a JSON object, URL-encoded into the imageStr form
	 * field alongside the set id.
	 */
	private static void addImage(String[] u, long setId, String desc) throws Exception {
		String q = new JSONObject().put("imageDesc", desc).put("imageType", 2).toString();
		upload("Homepage/addImage", u, "photoSetId=" + setId + "&imageStr=" + URLEncoder.encode(q, "UTF-8"), 1);
	}

	/**
	 * Asks for the set as user u and returns data.imageList, whose indexes are the photo indexes
	 * used by praised and the tests.
	 */
	private static JSONArray imagesOf(String[] u, long setId) throws Exception {
		return call("Homepage/getOnePhotoSet", "userId", u[0], "randomStr", u[1], "photoSetId", "" + setId).getJSONObject("data")
				.getJSONArray("imageList");
	}

	/**
	 * Returns null until the list has an adapter, so it can serve as a waitUntil condition. The
	 * pull-to-refresh list wraps the feed adapter in a HeaderViewListAdapter, so it has to be
	 * unwrapped.
	 */
	private static NewHomepagerAdapter feedOf(MainActivity main) {
		ListView lv = ((PullToRefreshListView) main.findViewById(R.id.homepager_list)).getRefreshableView();
		return lv.getAdapter() == null ? null : (NewHomepagerAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	/** Scrolls the list to its end, then drags upwards and lets go. */
	private static void pullUp(View ptr) {
		ListView lv = ((PullToRefreshListView) ptr).getRefreshableView();
		// Jumps to the last row and idles the main looper so the selection is laid out before the
		// scroll loop checks canScrollVertically.
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Capped at 20 half-screen scrolls so a list that never reports its end cannot loop
		// forever.
		for (int i = 0; i < 20 && lv.canScrollVertically(1); i++) {
			lv.scrollListBy(lv.getHeight() / 2);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Sends the gesture straight to the pull-to-refresh view: down at y 600, move to y 300 and
		// up, a 300 px upward drag.
		long t = SystemClock.uptimeMillis();
		ptr.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
		ptr.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300, 0));
		ptr.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	private static String text(Object root, int id) {
		// Takes either a View or an Activity as root; any other type fails the cast, as does an id
		// that is not a TextView.
		View v = root instanceof View ? ((View) root).findViewById(id) : ((android.app.Activity) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static Callable<Boolean> toast(final String s) {
		// Compares against the latest toast on each poll; with no toast the latest text is null
		// and the condition stays false.
		return () -> s.equals(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Linear search over the adapter's data; the index found is used directly as the adapter
	 * position. A missing set fails the test rather than returning -1.
	 */
	private static int cardOf(NewHomepagerAdapter feed, long setId) {
		for (int i = 0; i < feed.getCount(); i++) {
			if (feed.getData().get(i).getId() == setId) {
				return i;
			}
		}
		throw new AssertionError("set not in feed");
	}

	/** Opens a set's detail page as MessageFragment and the profile grids do, and waits for it to load. */
	private static HomepagerDetailedActivity detail(MainActivity main, long set) throws Exception {
		Intent i = new Intent(main, HomepagerDetailedActivity.class).putExtra("photoSetId", set);
		HomepagerDetailedActivity d = Robolectric.buildActivity(HomepagerDetailedActivity.class, i).setup().get();
		// Ends the wait on either outcome: the page finishing (a deleted set) or the thumbnail
		// strip getting its adapter.
		waitUntil(() -> d.isFinishing() || ((RecyclerView) d.findViewById(R.id.hlistview)).getAdapter() != null);
		return d;
	}

	/** Whether user "who" is among those who praised photo "image" of the set (asked as "asker"). */
	private static Callable<Boolean> praised(final String[] asker, final long setId, final int image, final String[] who, final boolean yes) {
		// Re-reads imageList on every poll to resolve the photo index to its id, then looks for
		// the user id in the JSON text. The trailing comma stops an id such as 12 from matching
		// 123.
		return () -> call("Homepage/getPraise", "userId", asker[0], "randomStr", asker[1], "photoSetId", "" + setId, "imageId",
				"" + imagesOf(asker, setId).getJSONObject(image).getLong("id")).getJSONArray("data").toString()
				.contains("\"userId\":" + who[0] + ",") == yes;
	}

	/** Whether the feed shows the first photo of the set as praised by me. */
	private static Callable<Boolean> inFeed(final NewHomepagerAdapter feed, final long setId, final boolean yes) {
		// Reads the feed's own data, not the server, and always the set's first photo.
		return () -> feed.getData().get(cardOf(feed, setId)).getImageList().get(0).getPraised() == yes;
	}

	@Test
	public void detailPageShowsTheSetAndThumbnailsSwitchThePhoto() throws Exception {
		String[] a = user("13800000301", "甲三"), b = user("13800000302", "乙三"), c = user("13800000303", "丙三");
		follow(a, b);
		long set = publish(b, 2, 1, "海边", "日出", "退潮");
		// A third photo from another user gives the set three photos, hence the card's count of 3.
		addImage(c, set, "贝壳");
		final MainActivity main = logIn("13800000301", "pw123456");
		waitUntil(() -> feedOf(main) != null);
		// 首页卡片上的缩略图
		NewHomepagerAdapter feed = feedOf(main);
		View card = feed.getView(0, null, null);
		assertEquals("3", text(card, R.id.homepage_many_hlistviewcount));
		AdapterView<?> strip = (AdapterView<?>) card.findViewById(R.id.homepage_many_hlistview);
		// Position 2 picks the third photo, the one added by the third user, and rebinding the
		// same card view shows its description and uploader.
		strip.performItemClick(null, 2, 2);
		card = feed.getView(0, card, null);
		assertEquals("贝壳", text(card, R.id.homepage_many_imagecontext));
		assertEquals("丙三", text(card, R.id.homepage_many_username));

		// 详情页
		HomepagerDetailedActivity d = detail(main, set);
		assertEquals("乙三", text(d, R.id.username));
		assertEquals("#海边#", text(d, R.id.topic));
		RecyclerView thumbs = (RecyclerView) d.findViewById(R.id.hlistview);
		assertEquals(3, thumbs.getAdapter().getItemCount());
		// The RecyclerView must be laid out before findViewHolderForAdapterPosition can return a
		// holder.
		shadowOf(Looper.getMainLooper()).idle();
		thumbs.findViewHolderForAdapterPosition(2).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("贝壳", text(d, R.id.imagecontext));
		// The name stays the set owner's even while another user's photo is shown.
		assertEquals("乙三", text(d, R.id.username));
		thumbs.findViewHolderForAdapterPosition(1).itemView.performClick();
		assertEquals("退潮", text(d, R.id.imagecontext));

		// 相片集已删除：提示并关闭
		call("Homepage/deletePhotoSet", "userId", b[0], "randomStr", b[1], "photoSetId", "" + set);
		// The deleted set makes detail return a finishing activity, followed by the deleted-album
		// toast.
		assertTrue(detail(main, set).isFinishing());
		assertEquals("该相册已被删除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void detailPageOpensOnTheFirstPhotoWhenThePageUserHasNoneLeft() throws Exception {
		String[] a = user("13800000311", "甲三一"), b = user("13800000312", "乙三一");
		follow(a, b);
		long set = publish(b, 2, 1, "", "日出", "退潮");
		MainActivity main = logIn("13800000311", "pw123456");
		// 服务器给的页面用户（甲）在集里没有照片
		JSONObject answer = call("Homepage/getOnePhotoSet", "userId", a[0], "randomStr", ACache.get(main).getAsString(MD5.md5("randomStr")),
				"photoSetId", "" + set);
		answer.getJSONObject("data").put("userId", Long.parseLong(a[0]));
		// From here the app gets this edited answer, so the page cannot select the page user's
		// photo and must fall back to the first.
		useServer(standIn(200, answer.toString(), null));
		HomepagerDetailedActivity d = detail(main, set);
		assertEquals(2, ((RecyclerView) d.findViewById(R.id.hlistview)).getAdapter().getItemCount());
		assertEquals("日出", text(d, R.id.imagecontext));
	}

	@Test
	public void fullScreenSwipesThroughTheSetAndSavesAZoomedPhoto() throws Exception {
		String[] a = user("13800000401", "甲四"), b = user("13800000402", "乙四");
		follow(a, b);
		long set = publish(b, 1, 1, "", "一", "二", "三");
		final MainActivity main = logIn("13800000401", "pw123456");
		waitUntil(() -> feedOf(main) != null);
		NewHomepagerAdapter feed = feedOf(main);
		View card = feed.getView(0, null, null);
		((AdapterView<?>) card.findViewById(R.id.homepage_people_hlistview)).performItemClick(null, 1, 1);
		feed.getView(0, card, null).findViewById(R.id.homepage_many_showimage).performClick();
		// The click starts the full-screen activity; the test rebuilds it from the started intent
		// to check its extras and content.
		Intent i = nextStarted(main);
		assertEquals(set, i.getLongExtra("photoSetId", 0));
		final HomepagerItemDetailadActivity full = Robolectric.buildActivity(HomepagerItemDetailadActivity.class, i).setup().get();
		waitUntil(() -> text(full, R.id.homepageritemdetailad_counttext).equals("2/3"));
		assertEquals("二", text(full, R.id.homepageritemdetailad_context));
		assertEquals("乙四", text(full, R.id.homepageritemdetailad_name));
		ViewPager pager = (ViewPager) full.findViewById(R.id.homepageritemdetailad_viewpager);
		// Page index 2 is shown as 3/3: counter is index + 1 over the photo count.
		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3/3", text(full, R.id.homepageritemdetailad_counttext));
		assertEquals("三", text(full, R.id.homepageritemdetailad_context));

		// 点赞后回复到来前翻了页：赞记在点的那张上
		pager.setCurrentItem(1);
		full.findViewById(R.id.homepageritemdetailad_praise).performClick();
		pager.setCurrentItem(2);
		waitUntil(praised(b, set, 1, a, true));
		waitUntil(() -> feed.getData().get(0).getImageList().get(1).getPraised());
		ImageView heart = (ImageView) full.findViewById(R.id.homepageritemdetailad_praise_image);
		pager.setCurrentItem(1);
		// The heart icon follows the page shown: filled on the praised photo, empty on the other.
		assertEquals(R.drawable.praise_true, shadowOf(heart.getDrawable()).getCreatedFromResId());
		pager.setCurrentItem(2);
		assertEquals(R.drawable.praise_false, shadowOf(heart.getDrawable()).getCreatedFromResId());

		// 点大图放大查看，长按保存到手机
		pager.getChildAt(0).findViewById(R.id.photoView).performClick();
		View zoom = ShadowDialog.getLatestDialog().findViewById(R.id.seedialog_image);
		long t = SystemClock.uptimeMillis();
		// Only a down event is sent; idling two seconds lets the long-press timeout fire, which
		// opens the sheet with the save option.
		zoom.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Dialog sheet = ShadowDialog.getLatestDialog();
		View save = null;
		// Finds the save entry by its text among the sheet's touchable views; if none matches,
		// save stays null and the click fails.
		for (View v : sheet.getWindow().getDecorView().getTouchables()) {
			if (v instanceof TextView && "保存到手机".equals(((TextView) v).getText().toString())) {
				save = v;
			}
		}
		save.performClick();
		// Saving ends with a media-scanner broadcast for the written file, so the last broadcast
		// names the file, which must not be empty.
		List<Intent> sent = shadowOf(full.getApplication()).getBroadcastIntents();
		Intent scan = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertTrue(new File(scan.getData().getPath()).length() > 0);
	}

	@Test
	public void fullScreenRefusesAFourthPhotoFromOneGuest() throws Exception {
		String[] a = user("13800000601", "甲六"), b = user("13800000602", "乙六");
		long set = publish(a, 2, 1, "", "一");
		for (int i = 1; i <= 3; i++) {
			addImage(b, set, "乙" + i);
		}
		MainActivity main = logIn("13800000602", "pw123456");
		// Type 1 opens the full-screen page directly, without the feed.
		Intent f = new Intent(main, HomepagerItemDetailadActivity.class).putExtra("photoSetId", set).putExtra("type", 1);
		final HomepagerItemDetailadActivity full = Robolectric.buildActivity(HomepagerItemDetailadActivity.class, f).setup().get();
		// One photo from the owner plus three from the guest gives four in all.
		waitUntil(() -> text(full, R.id.homepageritemdetailad_counttext).endsWith("/4"));
		// 别人的照片不抵自己的三张
		full.findViewById(R.id.homepageritemdetailad_addlayout).performClick();
		assertEquals("你不能再添加照片...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void praiseFromCardAndDetailScreensKeepsTheFeedInStep() throws Exception {
		final String[] a = user("13800000501", "甲五"), b = user("13800000502", "乙五"), c = user("13800000503", "丙五");
		follow(a, b);
		final long mine = publish(a, 1, 1, "", "我的");
		final long theirs = publish(b, 1, 1, "", "他的", "第二张");
		final MainActivity main = logIn("13800000501", "pw123456");
		waitUntil(() -> feedOf(main) != null);
		final NewHomepagerAdapter feed = feedOf(main);

		// 卡片上点赞，别人也点了赞，点"N赞"看谁赞了
		int pos = cardOf(feed, theirs);
		feed.getView(pos, null, null).findViewById(R.id.homepager_many_praise).performClick();
		waitUntil(praised(b, theirs, 0, a, true));
		// The third user praises through the API only, so the feed's local count stays 1 while the
		// praise list, loaded from the server, has two rows.
		call("Homepage/praiseImage", "userId", c[0], "randomStr", c[1], "photoSetId", "" + theirs, "imageId",
				"" + imagesOf(b, theirs).getJSONObject(0).getLong("id"));
		View card = feed.getView(pos, null, null);
		assertEquals("1赞", text(card, R.id.homepage_many_approvecount));
		card.findViewById(R.id.homepage_many_approvecount).performClick();
		final HomepagerApproveActivity who = Robolectric.buildActivity(HomepagerApproveActivity.class, nextStarted(main)).setup().get();
		final ListView list = ((PullToRefreshListView) who.findViewById(R.id.homepagerapprove_listview)).getRefreshableView();
		waitUntil(() -> list.getAdapter() != null);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(2, rows.getCount());
		// Rows come back in praise order: the viewer, then the third user.
		assertEquals("甲五", text(rows.getView(0, null, list), R.id.name));
		assertEquals("丙五", text(rows.getView(1, null, list), R.id.name));

		// 在详情页赞自己的照片：首页和缓存跟着变
		HomepagerDetailedActivity d = detail(main, mine);
		d.findViewById(R.id.praiselayout).performClick();
		waitUntil(inFeed(feed, mine, true));
		// Checked as another user to confirm the server stored the viewer's praise, not just the
		// local state.
		assertTrue(praised(b, mine, 0, a, true).call());
		assertEquals("1赞", text(d, R.id.approvecount));
		assertEquals("1赞", text(feed.getView(cardOf(feed, mine), null, null), R.id.homepage_many_approvecount));
		// The cached home data is a list of PagerBean in feed order, so the card's position
		// indexes it too.
		List<?> cached = (List<?>) ACache.get(main, MD5.md5("HomePager")).getAsObject(MD5.md5("HomeData"));
		assertTrue(((PagerBean) cached.get(cardOf(feed, mine))).getImageList().get(0).getPraised());

		// 全屏页取消赞：首页跟着变
		Intent f = new Intent(main, HomepagerItemDetailadActivity.class).putExtra("photoSetId", mine).putExtra("type", 1);
		final HomepagerItemDetailadActivity full = Robolectric.buildActivity(HomepagerItemDetailadActivity.class, f).setup().get();
		waitUntil(() -> text(full, R.id.homepageritemdetailad_counttext).equals("1/1"));
		full.findViewById(R.id.homepageritemdetailad_praise).performClick();
		waitUntil(inFeed(feed, mine, false));
		assertTrue(praised(b, mine, 0, a, false).call());
		// With no praises left the card hides its count rather than showing zero.
		assertEquals(View.INVISIBLE, feed.getView(cardOf(feed, mine), null, null).findViewById(R.id.homepage_many_approvecount).getVisibility());
		full.findViewById(R.id.homepageritemdetailad_praise).performClick();
		waitUntil(inFeed(feed, mine, true));
	}

	/** Taps the first card's praise with the app pointed at the given server, and waits until it has answered. */
	private static void praiseVia(NewHomepagerAdapter feed, String at, Callable<Boolean> answered) throws Exception {
		// Points the app at the given server through the system property; the toast reset keeps an
		// older toast from satisfying a toast condition.
		System.setProperty("chuantu.server", at);
		ShadowToast.reset();
		feed.getView(0, null, null).findViewById(R.id.homepager_many_praise).performClick();
		waitUntil(answered);
		useServer(null);
	}

	@Test
	public void aPraiseOrUnpraiseThatFailsIsUndoneOnTheCard() throws Exception {
		String[] a = user("13800000801", "甲六");
		long set = publish(a, 1, 1, "", "一张");
		final MainActivity main = logIn("13800000801", "pw123456");
		waitUntil(() -> feedOf(main) != null);
		NewHomepagerAdapter feed = feedOf(main);
		// Holds the very bean the adapter binds, so the later checks see whether a failed request
		// rolled back its praised flag and count.
		PagerBean.ImageListBean photo = feed.getData().get(0).getImageList().get(0);
		// 登录后的会话
		String[] me = { ACache.get(main).getAsString(MD5.md5("userId")), ACache.get(main).getAsString(MD5.md5("randomStr")) };
		// 两个只回 502 的服务器：一个回错误页，一个回 JSON
		String real = System.getProperty("chuantu.server"), html = url(errorPage()), json = url(standIn(502, "{\"error\":1}", null));
		Callable<Boolean> failed = toast("请求失败，请查看网络");
		View card = feed.getView(0, null, null);
		praiseVia(feed, real, praised(me, set, 0, me, true));
		// 同一个行视图重绑：赞数重新显示
		assertEquals(View.VISIBLE, feed.getView(0, card, null).findViewById(R.id.homepage_many_approvecount).getVisibility());
		// 取消赞失败（回了错误页）：仍是赞过的
		praiseVia(feed, html, failed);
		assertTrue(photo.getPraised());
		assertEquals(1, photo.getPraiseCount());
		praiseVia(feed, real, praised(me, set, 0, me, false));
		// 点赞失败（错误页、JSON）、服务器拒绝：都不算赞过，下一次点的仍是点赞
		praiseVia(feed, html, failed);
		praiseVia(feed, json, failed);
		// Deleting the set makes the real server refuse the praise, which must also leave no
		// praise behind.
		call("Homepage/deletePhotoSet", "userId", me[0], "randomStr", me[1], "photoSetId", "" + set);
		praiseVia(feed, real, toast("照片不存在"));
		assertFalse(photo.getPraised());
		assertEquals(0, photo.getPraiseCount());
	}

	/** The feed card's more menu (PopupWindow) of row n, as that row's more button opens it. */
	private static View moreMenu(NewHomepagerAdapter feed, int n) {
		// Opens the menu from a fresh row view; the latest popup window is the one that button
		// just opened.
		feed.getView(n, null, null).findViewById(R.id.homepager_many_more).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void moreMenuOffersDeleteOnlyForTheRowItWasOpenedOnAndDeletesTheWholeSet() throws Exception {
		String[] a = user("13800000701", "甲七"), b = user("13800000702", "乙七");
		follow(a, b);
		long theirs = publish(b, 1, 1, "", "他的");
		long mine = publish(a, 1, 1, "", "我的");
		final MainActivity main = logIn("13800000701", "pw123456");
		waitUntil(() -> feedOf(main) != null);
		final NewHomepagerAdapter feed = feedOf(main);
		// Published last, the viewer's set is the newest and so sits in row 0.
		assertEquals(0, cardOf(feed, mine));
		assertEquals(View.VISIBLE, moreMenu(feed, 0).findViewById(R.id.homepager_delete).getVisibility());
		// 点弹窗外关掉，再开别人那一行的
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		// The menu must be rebuilt per row: the other user's row hides delete.
		assertEquals(View.GONE, moreMenu(feed, cardOf(feed, theirs)).findViewById(R.id.homepager_delete).getVisibility());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		// 删除第一行整条：下面一行上移，显示的是它自己的照片
		moreMenu(feed, 0).findViewById(R.id.homepager_delete).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(1).performClick();
		waitUntil(() -> feed.getCount() == 1);
		// The row moving up must show its own photo, not the deleted row's.
		assertEquals("他的", text(feed.getView(0, null, null), R.id.homepage_many_imagecontext));
	}

	@Test
	public void praiseListAndDetailPageLetGoOfTheirSpinnersWithoutIdsOrOnAnErrorPage() throws Exception {
		// 没有相片集 ID：提示，加载框不留
		Robolectric.buildActivity(HomepagerApproveActivity.class, new Intent()).setup();
		assertEquals("没有相片集ID", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// 服务器回了一页 HTML 错误页
		useServer(errorPage());
		// Both ids are present, so the request is made and meets the HTML error page.
		Intent i = new Intent().putExtra("photoSetId", 1L).putExtra("imageId", 1L);
		Robolectric.buildActivity(HomepagerApproveActivity.class, i).setup();
		waitUntil(toast("请求失败，请查看网络"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
		// The same intent drives the detail page into the same error.
		Robolectric.buildActivity(HomepagerDetailedActivity.class, i).setup();
		waitUntil(toast("请求失败，请查看网络"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void feedShowsFollowedSetsAndLoadsMoreOnPullUp() throws Exception {
		String[] a = user("13800000101", "阿甲"), b = user("13800000102", "阿乙");
		follow(a, b);
		// Eleven sets, one more than the first page holds.
		for (int i = 1; i <= 11; i++) {
			publish(b, 1, 1, "", "第" + i + "组");
		}
		final MainActivity main = logIn("13800000101", "pw123456");
		waitUntil(() -> feedOf(main) != null);
		final NewHomepagerAdapter feed = feedOf(main);
		assertEquals(10, feed.getCount());
		View card = feed.getView(0, null, null);
		assertEquals("阿乙", text(card, R.id.homepage_many_username));
		// The newest set comes first.
		assertEquals("第11组", text(card, R.id.homepage_many_imagecontext));
		pullUp(main.findViewById(R.id.homepager_list));
		waitUntil(() -> feed.getCount() == 11);
		// The pull-up appends the oldest set at the end.
		assertEquals("第1组", text(feed.getView(10, null, null), R.id.homepage_many_imagecontext));
		pullUp(main.findViewById(R.id.homepager_list));
		waitUntil(toast("没有更多数据..."));

		// 没有网络时显示缓存的首页
		shadowOf(main.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, feedOf(offline).getCount());
	}

	@Test
	public void anEmptyFeedSurvivesPullUpAndPraiseElsewhere() throws Exception {
		String[] other = user("13800000202", "别人");
		final long set = publish(other, 1, 1, "", "路过");
		// This user follows nobody, so the feed is empty.
		user("13800000201", "空空");
		MainActivity main = logIn("13800000201", "pw123456");
		waitUntil(toast("暂无数据"));
		// Reset so the second wait needs a new toast from the pull-up.
		ShadowToast.reset();
		pullUp(main.findViewById(R.id.homepager_list));
		waitUntil(toast("暂无数据"));
		// 首页为空时在详情页点赞（广播到 MainActivity）
		HomepagerDetailedActivity d = detail(main, set);
		// The praise broadcast reaches a MainActivity whose feed is empty; idling delivers it, and
		// the test passes if nothing throws.
		d.findViewById(R.id.praiselayout).performClick();
		waitUntil(() -> text(d, R.id.approvecount).equals("1赞"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aFeedEmptiedByADeleteSurvivesPullUpAnEmptyAnswerAndLeaving() throws Exception {
		String[] me = user("13800000901", "删光");
		final long set = publish(me, 1, 1, "", "唯一");
		final MainActivity main = logIn("13800000901", "pw123456");
		waitUntil(() -> feedOf(main) != null && feedOf(main).getCount() == 1);
		// 详情页删掉唯一的相册：服务器删除后广播给首页
		ACache c = ACache.get(main);
		// Deletes through the API first, then sends the broadcast the detail page would send, so
		// the feed drops its only row.
		call("Homepage/deletePhotoSet", "userId", c.getAsString(MD5.md5("userId")), "randomStr", c.getAsString(MD5.md5("randomStr")),
				"photoSetId", "" + set);
		Bundle b = new Bundle();
		// The receiver reads the set id as photoId from a Bundle stored under the extra bundle.
		b.putLong("photoId", set);
		main.sendBroadcast(new Intent(MainActivity.ACTION_INTENT_DELETEITEM).putExtra("bundle", b));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, feedOf(main).getCount());
		ShadowToast.reset();
		pullUp(main.findViewById(R.id.homepager_list));
		waitUntil(toast("暂无数据"));
		CountDownLatch gate = new CountDownLatch(1);
		// noData answers 200 with status true but no data; late answers 500 and receives the
		// latch, which leaveThenAnswer is given.
		HttpServer noData = standIn(200, "{\"status\":true,\"message\":\"\"}", null), late = standIn(500, "{}", gate);
		// 服务器答成功却没有 data
		useServer(noData);
		ShadowToast.reset();
		PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.homepager_list);
		// An empty successful answer must still toast and end the refresh.
		list.setRefreshing();
		waitUntil(toast("暂无数据"));
		assertFalse(list.isRefreshing());
		// 下拉后、答复到来前离开
		useServer(late);
		// Starts a refresh that stays pending while the activity is left.
		list.setRefreshing();
		leaveThenAnswer(main, gate);
	}

	@Test
	public void timesSplitDaysAtLocalMidnight() {
		// Values in milliseconds since the epoch: day is 86400000, utcMidnight is the last UTC
		// midnight, u is the time since it.
		long day = 86400000L, now = System.currentTimeMillis(), utcMidnight = now - now % day, u = now - utcMidnight;
		TimeZone old = TimeZone.getDefault();
		// 本地午夜在现在与下一个 UTC 午夜之间：上一个 UTC 午夜前 1 毫秒仍是本地的今天
		TimeZone.setDefault(new SimpleTimeZone((int) -(u + (day - u) / 2), "T"));
		try {
			assertEquals(new SimpleDateFormat("HH:mm").format(new Date(utcMidnight - 1)), TimeUtil.getStrTime(utcMidnight - 1));
		} finally {
			TimeZone.setDefault(old);
		}
	}
}
