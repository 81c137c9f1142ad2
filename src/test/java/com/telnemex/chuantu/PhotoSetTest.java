/*
 * Checks comments and @mentions, topic pages, reporting, deleting photos or a whole set, and
 * sharing a set's link, looking at both the screens and the server's data. Each test seeds users
 * and sets through user, follow, publish and direct API calls, and signs in with PW. It then
 * reaches each screen by tapping and passing the started intent to open, which builds and sets up
 * that activity. Feed assertions read the NewHomepagerAdapter of the MainActivity that stays alive
 * through the test. This shows whether changes made on later screens reach the feed without
 * reloading it. photoSet asks the server what the app's signed-in user sees, for comparison with
 * the UI.
 */
package com.telnemex.chuantu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnemex.chuantu.activity.AtUserActivity;
import com.telnemex.chuantu.activity.HomepagerCommentsActivity;
import com.telnemex.chuantu.activity.HomepagerDeleteActivity;
import com.telnemex.chuantu.activity.HomepagerDetailedActivity;
import com.telnemex.chuantu.activity.HomepagerItemDetailadActivity;
import com.telnemex.chuantu.activity.MainActivity;
import com.telnemex.chuantu.activity.TopicActivity;
import com.telnemex.chuantu.adapter.NewHomepagerAdapter;
import com.telnemex.chuantu.bean.PagerBean;
import com.telnemex.chuantu.bean.UserDataBean;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;

/** Area 3, second half: comments and @mentions, topics, reporting, deleting photos and sets, sharing a set's link. */
public class PhotoSetTest extends AppTest {

	/**
	 * The password of every account these tests create, and the one logIn uses.
	 */
	private static final String PW = "pw123456";
	/** The set as the server gives it to the user signed in in the app. */
	private static JSONObject photoSet(long setId) throws Exception {
		// The cached userId and randomStr are MD5-keyed, so the query runs as the user signed in
		// in the app.
		ACache cache = ACache.get(RuntimeEnvironment.getApplication());
		return call("Homepage/getOnePhotoSet", "userId", cache.getAsString(MD5.md5("userId")), "randomStr",
				cache.getAsString(MD5.md5("randomStr")), "photoSetId", "" + setId);
	}

	private static NewHomepagerAdapter feedOf(final MainActivity main) throws Exception {
		final ListView lv = ((PullToRefreshListView) main.findViewById(R.id.homepager_list)).getRefreshableView();
		waitUntil(() -> lv.getAdapter() != null);
		// The feed list wraps its adapter because of header views, so the wrapped adapter is
		// unwrapped to reach the feed's data.
		return (NewHomepagerAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static Callable<Boolean> shows(final Activity root, final int id, final String s) {
		// Matches on contains, so partial text such as "/" in a counter is enough.
		return () -> text(root, id).contains(s);
	}

	private static Callable<Boolean> toast(final String s) {
		return () -> s.equals(ShadowToast.getTextOfLatestToast());
	}

	/** Opens a set's detail page as a feed card, a notice or a profile grid does, and waits for it. */
	private static HomepagerDetailedActivity detail(long setId) throws Exception {
		final HomepagerDetailedActivity d = open(HomepagerDetailedActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HomepagerDetailedActivity.class).putExtra("photoSetId", setId));
		// A non-empty username shows the set's data has loaded.
		waitUntil(() -> text(d, R.id.username).length() > 0);
		return d;
	}

	/** The detail page's photo tap opens the full-screen pager (type 5). */
	private static HomepagerItemDetailadActivity fullScreen(HomepagerDetailedActivity d) throws Exception {
		d.findViewById(R.id.showimage).performClick();
		HomepagerItemDetailadActivity f = open(HomepagerItemDetailadActivity.class, nextStarted(d));
		// The counter shows a form like "1/4" once the pager has its images, so "/" marks it
		// ready.
		waitUntil(shows(f, R.id.homepageritemdetailad_counttext, "/"));
		return f;
	}

	/** The full-screen page's "more" button and the popup item with the given id. */
	private static void more(HomepagerItemDetailadActivity f, int item) {
		f.findViewById(R.id.homepager_share).performClick();
		// The popup is found as the application's latest popup window, and the given item is
		// tapped inside it.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	/** Taps the n-th item (from 0) of the latest ActionSheetDialog. */
	private static void sheetItem(int n) {
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(n).performClick();
	}

	private static void tap(AdapterView<?> list, int position) {
		// The clicked view is built fresh with getView, so no layout is needed, and the item id
		// passed equals the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Waits until the list shows n rows (any number when n < 0). */
	private static ListView rows(Activity a, int id, final int n) throws Exception {
		final ListView list = (ListView) a.findViewById(id);
		// Here the count is the adapter's own count, headers included; n < 0 waits only for an
		// adapter.
		waitUntil(() -> list.getAdapter() != null && (n < 0 || list.getAdapter().getCount() == n));
		return list;
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	// ---------------------------------------------------------------- J3.8 comments

	@Test
	public void commentWithMentionFromTheFullScreenPageGoesToServerListAndItsFeedCard() throws Exception {
		String[] a = user("13900000101", "阿甲"), b = user("13900000102", "阿乙");
		follow(b, a);
		// Published before "三", so this set is older and shows as feed card 1, which is why index
		// 1 is tapped and checked.
		long set = publish(a, 2, 1, "", "一", "二");
		publish(a, 2, 1, "", "三");
		MainActivity main = logIn("13900000102", PW);
		final NewHomepagerAdapter feed = feedOf(main);
		feed.getView(1, null, null).findViewById(R.id.homepage_many_showimage).performClick();
		HomepagerItemDetailadActivity f = open(HomepagerItemDetailadActivity.class, nextStarted(main));
		waitUntil(shows(f, R.id.homepageritemdetailad_counttext, "/"));
		f.findViewById(R.id.homepageritemdetailad_comments).performClick();
		HomepagerCommentsActivity cm = open(HomepagerCommentsActivity.class, nextStarted(f));
		final ListView list = rows(cm, R.id.homepagercomments_listview, -1);
		EditText edit = (EditText) cm.findViewById(R.id.homepagercomments_edit);
		edit.setText("你好");
		// Appending "@" starts the user picker, whose intent is read next.
		edit.append("@");
		Intent pick = nextStarted(cm);
		AtUserActivity at = open(AtUserActivity.class, pick);
		ListView people = (ListView) at.findViewById(R.id.atuser_list);
		assertEquals(1, people.getAdapter().getCount());
		tap(people, 0);
		// Robolectric does not return results between activities, so the picker's result is handed
		// to the comment screen by hand.
		shadowOf(cm).receiveResult(pick, shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
		// The picked user is inserted as @name followed by U+2005, which marks where the mention
		// ends.
		assertEquals("你好@阿甲\u2005", edit.getText().toString());
		edit.append("看看");
		cm.findViewById(R.id.sendbutton).performClick();
		rows(cm, R.id.homepagercomments_listview, 1);
		// The list shows the name form with an extra U+2005 after each mention.
		assertEquals("阿乙:你好@阿甲\u2005\u2005看看", text(list.getAdapter().getView(0, null, list), R.id.commentitem));
		JSONObject c = call("Homepage/getComment", "userId", a[0], "randomStr", a[1], "photoSetId", "" + set).getJSONArray("data")
				.getJSONObject(0);
		// The server stores the mention as @userId plus U+2005, not the name, and lists that user
		// in atUserList.
		assertEquals("你好@" + a[0] + "\u2005看看", c.getString("content"));
		assertEquals(a[0], c.getJSONArray("atUserList").getJSONObject(0).getString("userId"));
		// Only the commented set's card (index 1) gains a comment; card 0 stays at 0.
		waitUntil(() -> feed.getData().get(1).getCommentCount() == 1);
		assertEquals("你好@" + a[0] + "\u2005看看", feed.getData().get(1).getCommentList().get(0).getContent());
		assertEquals(0, feed.getData().get(0).getCommentCount());
	}

	@Test
	public void everyMentionShowsAsANameInTheListAndTheDetailPreview() throws Exception {
		String[] a = user("13900000201", "阿甲"), b = user("13900000202", "阿乙"), c = user("13900000203", "阿丙");
		long set = publish(a, 2, 1, "", "一");
		// Two mentions in one comment, with both ids in atUserIds.
		call("Homepage/addComment", "userId", b[0], "randomStr", b[1], "photoSetId", "" + set, "content",
				"@" + a[0] + "\u2005@" + c[0] + "\u2005你们好", "atUserIds", a[0] + "," + c[0]);
		call("Homepage/addComment", "userId", c[0], "randomStr", c[1], "photoSetId", "" + set, "content", "a@b.c @" + a[0] + "\u2005",
				"atUserIds", a[0]);
		logIn("13900000201", PW);
		HomepagerDetailedActivity d = detail(set);
		// The detail page previews the first comment with every mention shown by name.
		assertEquals("阿乙:@阿甲\u2005\u2005@阿丙\u2005\u2005你们好", text(d, R.id.onecommentcontext));
		d.findViewById(R.id.commentlayout).performClick();
		HomepagerCommentsActivity cm = open(HomepagerCommentsActivity.class, nextStarted(d));
		ListView list = rows(cm, R.id.homepagercomments_listview, 2);
		assertEquals("阿乙:@阿甲\u2005\u2005@阿丙\u2005\u2005你们好", text(list.getAdapter().getView(0, null, list), R.id.commentitem));
		assertEquals("阿丙:a@b.c @阿甲\u2005", text(list.getAdapter().getView(1, null, list), R.id.commentitem));
	}

	@Test
	public void fromTheFeedCardAnEmptyCommentIsRefusedAndDeletingTheOnlyCommentEmptiesTheCard() throws Exception {
		String[] a = user("13900000301", "阿甲"), b = user("13900000302", "阿乙");
		follow(b, a);
		long set = publish(a, 2, 1, "", "一");
		call("Homepage/addComment", "userId", b[0], "randomStr", b[1], "photoSetId", "" + set, "content", "好看");
		MainActivity main = logIn("13900000302", PW);
		final NewHomepagerAdapter feed = feedOf(main);
		assertEquals("查看所有1条评论", text(feed.getView(0, null, null), R.id.homepage_many_comment));
		feed.getView(0, null, null).findViewById(R.id.homepager_many_comments).performClick();
		HomepagerCommentsActivity cm = open(HomepagerCommentsActivity.class, nextStarted(main));
		final ListView list = rows(cm, R.id.homepagercomments_listview, 1);
		((EditText) cm.findViewById(R.id.homepagercomments_edit)).setText("  ");
		cm.findViewById(R.id.sendbutton).performClick();
		waitUntil(toast("评论内容不能为空"));
		// Tapping the only comment opens an action sheet whose first item deletes it.
		tap(list, 0);
		sheetItem(0);
		waitUntil(() -> feed.getData().get(0).getCommentCount() == 0);
		assertEquals(0, list.getAdapter().getCount());
		// With no comments left, the card hides its whole comment area.
		assertEquals(View.GONE, feed.getView(0, null, null).findViewById(R.id.homepager_many_commentlayout).getVisibility());
		assertEquals(0, call("Homepage/getComment", "userId", a[0], "randomStr", a[1], "photoSetId", "" + set).getJSONArray("data").length());
	}

	// ---------------------------------------------------------------- J3.10 topic

	@Test
	public void topicListsTheSetsUnderItsLabel() throws Exception {
		String[] a = user("13900000401", "阿甲");
		user("13900000402", "阿乙");
		// Two sets under one topic and one under another, so the topic page must list exactly 2.
		long first = publish(a, 2, 1, "潮汐", "一");
		long second = publish(a, 2, 1, "潮汐", "二");
		publish(a, 2, 1, "山里", "三");
		logIn("13900000402", PW);
		HomepagerDetailedActivity d = detail(first);
		assertEquals("#潮汐#", text(d, R.id.topic));
		d.findViewById(R.id.topic).performClick();
		TopicActivity t = open(TopicActivity.class, nextStarted(d));
		assertEquals("潮汐", text(t, R.id.topic_title));
		final ListView list = rows(t, R.id.topiclist, -1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("阿甲", text(list.getAdapter().getView(0, null, list), R.id.message_item_name));
		tap(list, 0);
		// The topic list is newest first, so its row 0 opens the second set.
		assertEquals(second, nextStarted(t).getLongExtra("photoSetId", 0));
		// an error page instead of JSON: the dialog goes and the failure shows
		useServer(errorPage());
		// The topic page opened directly from a keyword extra, now against the error page.
		open(TopicActivity.class, new Intent().putExtra("keyword", "潮汐"));
		waitUntil(toast("请求失败，请查看网络"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// ---------------------------------------------------------------- J3.11 report

	@Test
	public void reportChosenPhotos() throws Exception {
		String[] a = user("13900000501", "阿甲");
		user("13900000502", "阿乙");
		long set = publish(a, 2, 1, "", "一", "二");
		logIn("13900000502", PW);
		HomepagerItemDetailadActivity f = fullScreen(detail(set));
		more(f, R.id.report);
		HomepagerDeleteActivity r = open(HomepagerDeleteActivity.class, nextStarted(f));
		assertEquals("举报", text(r, R.id.homepagerdelete_title));
		// Selects the second photo only.
		tap((GridView) r.findViewById(R.id.homepagerdelete_gridview), 1);
		r.findViewById(R.id.homepagerdelete_confirm).performClick();
		waitUntil(toast("举报成功"));
		assertTrue(r.isFinishing());
		// 列表中间有个未上传的空位：后面的照片照样显示
		List<PagerBean.ImageListBean> images = JSON.parseArray(photoSet(set).getJSONObject("data").getJSONArray("imageList").toString(),
				PagerBean.ImageListBean.class);
		PagerBean.ImageListBean slot = new PagerBean.ImageListBean();
		slot.setUploaded(false);
		images.add(1, slot);
		// The bundle carries photoSetId, type 2 and the list under "data", the keys the screen is
		// given through its "bundle" extra.
		Bundle b = new Bundle();
		b.putLong("photoSetId", set);
		b.putInt("type", 2);
		b.putSerializable("data", (Serializable) images);
		HomepagerDeleteActivity r2 = open(HomepagerDeleteActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HomepagerDeleteActivity.class).putExtra("bundle", b));
		GridView grid = (GridView) r2.findViewById(R.id.homepagerdelete_gridview);
		assertEquals(3, grid.getAdapter().getCount());
		// The empty slot's cell is hidden, while the photo after it still shows.
		assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).getVisibility());
		assertEquals(View.VISIBLE, grid.getAdapter().getView(2, null, grid).getVisibility());
	}

	// ---------------------------------------------------------------- J3.12 delete photos

	@Test
	public void creatorDeletesTheShownPhotoAndTheNextOneIsShown() throws Exception {
		String[] a = user("13900000601", "阿甲");
		long set = publish(a, 2, 1, "", "一", "二", "三", "四");
		MainActivity main = logIn("13900000601", PW);
		final NewHomepagerAdapter feed = feedOf(main);
		final HomepagerItemDetailadActivity f = fullScreen(detail(set));
		((ViewPager) f.findViewById(R.id.homepageritemdetailad_viewpager)).setCurrentItem(0);
		assertEquals("1/4", text(f, R.id.homepageritemdetailad_counttext));
		more(f, R.id.delete);
		// Action sheet item 0 leads to choosing photos, while item 1 (used when deleting a set)
		// deletes the whole set.
		sheetItem(0);
		HomepagerDeleteActivity del = open(HomepagerDeleteActivity.class, nextStarted(f));
		GridView grid = (GridView) del.findViewById(R.id.homepagerdelete_gridview);
		tap(grid, 0);
		ImageView box = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.homepagerdelete_checkbox);
		// The tapped cell's checkbox must show the checked drawable.
		assertEquals(R.drawable.btn_radio_on, shadowOf(box.getDrawable()).getCreatedFromResId());
		del.findViewById(R.id.homepagerdelete_confirm).performClick();
		waitUntil(() -> del.isFinishing());
		// With the first photo gone, the next one ("二") is shown as 1 of 3.
		waitUntil(shows(f, R.id.homepageritemdetailad_counttext, "1/3"));
		assertEquals("二", text(f, R.id.homepageritemdetailad_context));
		assertEquals(3, photoSet(set).getJSONObject("data").getJSONArray("imageList").length());
		waitUntil(() -> feed.getData().get(0).getImageList().size() == 3);
		// 看着最后一张时删去它和前一张：显示再前面没删的那张
		((ViewPager) f.findViewById(R.id.homepageritemdetailad_viewpager)).setCurrentItem(2);
		assertEquals("3/3", text(f, R.id.homepageritemdetailad_counttext));
		more(f, R.id.delete);
		sheetItem(0);
		HomepagerDeleteActivity two = open(HomepagerDeleteActivity.class, nextStarted(f));
		GridView twoGrid = (GridView) two.findViewById(R.id.homepagerdelete_gridview);
		tap(twoGrid, 1);
		tap(twoGrid, 2);
		two.findViewById(R.id.homepagerdelete_confirm).performClick();
		waitUntil(() -> two.isFinishing());
		waitUntil(shows(f, R.id.homepageritemdetailad_counttext, "1/1"));
		assertEquals("二", text(f, R.id.homepageritemdetailad_context));
	}

	@Test
	public void deleteScreenRefusesNoPhotoAndAllOfTheCreatorsPhotos() throws Exception {
		String[] a = user("13900000701", "阿甲");
		long set = publish(a, 2, 1, "", "一", "二");
		logIn("13900000701", PW);
		HomepagerItemDetailadActivity f = fullScreen(detail(set));
		more(f, R.id.delete);
		sheetItem(0);
		HomepagerDeleteActivity del = open(HomepagerDeleteActivity.class, nextStarted(f));
		GridView grid = (GridView) del.findViewById(R.id.homepagerdelete_gridview);
		// Confirming with nothing selected is refused.
		del.findViewById(R.id.homepagerdelete_confirm).performClick();
		waitUntil(toast("请选择要删除相片..."));
		tap(grid, 0);
		tap(grid, 1);
		// Selecting both photos would leave the creator with none, so that is refused too and the
		// screen stays open.
		del.findViewById(R.id.homepagerdelete_confirm).performClick();
		waitUntil(toast("相片集创建者最少保留一张相片..."));
		assertFalse(del.isFinishing());
		assertEquals(2, photoSet(set).getJSONObject("data").getJSONArray("imageList").length());
	}

	// ---------------------------------------------------------------- J3.13 delete a set

	@Test
	public void creatorDeletesTheWholeSet() throws Exception {
		String[] a = user("13900000801", "阿甲");
		long set = publish(a, 2, 1, "", "一", "二");
		// A second set keeps the feed non-empty, so deleting the first leaves exactly 1 card.
		publish(a, 2, 1, "", "三");
		MainActivity main = logIn("13900000801", PW);
		final NewHomepagerAdapter feed = feedOf(main);
		assertEquals(2, feed.getCount());
		HomepagerItemDetailadActivity f = fullScreen(detail(set));
		more(f, R.id.delete);
		sheetItem(1);
		waitUntil(() -> f.isFinishing());
		// The server's status for the deleted set must come back false.
		assertFalse(photoSet(set).getBoolean("status"));
		waitUntil(() -> feed.getCount() == 1);
	}

	// ---------------------------------------------------------------- J3.14 share

	@Test
	public void shareTheSetLinkToWeChatAndQQ() throws Exception {
		String[] a = user("13900000901", "阿甲");
		user("13900000902", "阿乙");
		long set = publish(a, 2, 1, "海边", "一", "二");
		final MainActivity main = logIn("13900000902", PW);
		// Waits until the signed-in user's profile and head-image bitmap are cached before sharing
		// starts.
		waitUntil(() -> {
			UserDataBean me = (UserDataBean) ACache.get(main, MD5.md5("MeData")).getAsObject(MD5.md5("UserInfo"));
			return me != null && ACache.get(main, MD5.md5("MeData")).getAsBitmap(MD5.md5(me.getHeadImageUrl())) != null;
		});
		HomepagerItemDetailadActivity f = fullScreen(detail(set));
		for (int item = 0; item < 4; item++) {
			// Resets toasts on each round so an earlier success toast cannot satisfy the next
			// wait.
			ShadowToast.reset();
			more(f, R.id.shareurl);
			shadowOf(Looper.getMainLooper()).idle();
			ViewPager sheet = (ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.pager);
			GridView icons = (GridView) sheet.getChildAt(0);
			tap(icons, item);
			// Only the first two share icons are expected to end in the "sent successfully" toast.
			if (item < 2) {
				waitUntil(toast("发送成功"));
			}
		}
		// Runs any work left on the main looper before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
