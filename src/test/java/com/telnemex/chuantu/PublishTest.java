/*
 * Drives the publishing screens under Robolectric, from the picker through crop to the send and
 * add screens, plus the visibility, invite and long-picture screens. Each test signs users up,
 * opens an activity with the intent its real starter would build, and taps views by id. It then
 * checks the next started intent, the toasts, the dialogs, or what the server returns through
 * call. The helpers at the end carry the repeated steps: open builds and sets up an activity, crop
 * runs the crop screen through its apply button, and media and photo write PNG bytes where the
 * screens read pictures. Bimp.tempSelectBitmap is static and shared by every screen, so device
 * empties it before each test.
 */
package com.telnemex.chuantu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telnemex.chuantu.activity.CropPic_Activity;
import com.telnemex.chuantu.activity.HomepagerDeleteActivity;
import com.telnemex.chuantu.activity.HomepagerDetailedActivity;
import com.telnemex.chuantu.activity.InviteFriendsActivity;
import com.telnemex.chuantu.activity.MainActivity;
import com.telnemex.chuantu.activity.ManyPersonalSendPicActivity;
import com.telnemex.chuantu.activity.ManyPersonalPicActivity;
import com.telnemex.chuantu.activity.PersonalPicActivity;
import com.telnemex.chuantu.activity.PersonalSendPicActivity;
import com.telnemex.chuantu.activity.PhotoSelectorActivity;
import com.telnemex.chuantu.activity.SeeSinglePicActivity;
import com.telnemex.chuantu.activity.PicJurisdictionActivity;
import com.telnemex.chuantu.activity.SendPhotoActivity;
import com.telnemex.chuantu.activity.ShareLongPicActivity;
import com.telnemex.chuantu.bean.InviteFriendsBean;
import com.telnemex.chuantu.bean.PagerBean;
import com.telnemex.chuantu.fragment.InviteAttentionFragment;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.utils.PicFileUtil;
import com.telnemex.chuantu.utils.map.sort.Bimp;
import com.telnemex.chuantu.utils.map.sort.ImageItem;

/** Area 4: publishing (picker, crop, group sets, adding to a set, visibility and invites, location, long picture). */
public class PublishTest extends AppTest {

	@Before
	public void device() {
		// Every test starts with the card mounted, because some of them unmount it partway through
		// to reach the "check the SD card" toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		// The selection is static, so photos chosen in an earlier test would otherwise still count
		// as selected here. withPhoto and the crop screen both add to it.
		Bimp.tempSelectBitmap.clear();
	}

	@Test
	public void publishButtonPicksFromGalleryOrCamera() throws Exception {
		MainActivity main = login("13810000001", "阿一");
		String a = media(main, "a.png"), b = media(main, "b.png");
		click(main, R.id.release_button);
		PhotoSelectorActivity picker = open(PhotoSelectorActivity.class, nextStarted(main));
		AdapterView<?> grid = (AdapterView<?>) picker.findViewById(R.id.gv_photos_ar);
		// The two media photos and the camera cell make three cells. Position 0 is the camera
		// cell, as the unmounted-card tap at the end shows, so positions 1 and 2 are the two
		// gallery photos.
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		Intent crop = nextStarted(picker);
		assertEquals(CropPic_Activity.class.getName(), crop.getComponent().getClassName());
		assertEquals(14, crop.getIntExtra("from", 0));
		grid.performItemClick(null, 2, 2);
		// The test does not fix the order of the gallery cells, so the two paths handed to crop
		// are compared as a set.
		assertEquals(new HashSet<String>(Arrays.asList(a, b)),
				new HashSet<String>(Arrays.asList(crop.getStringExtra("sendPicPath"), nextStarted(picker).getStringExtra("sendPicPath"))));
		// a camera shot comes back (the camera cell's capture intent can't be started here: for an app
		// targeting < 30 Android turns its file:// output into a MediaStore scan, which Robolectric's
		// fake media provider doesn't answer)
		String shot = new PicFileUtil(picker).getPath();
		// A fresh external storage may lack the directory getPath points into, so it is created
		// before the PNG is written.
		new File(shot).getParentFile().mkdirs();
		Files.write(new File(shot).toPath(), PNG);
		// A camera result arrives as request code 1 with no data intent. The picker then has to
		// read the picture from its own getPath file, as the next assertion checks.
		shadowOf(picker).callOnActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(shot, nextStarted(picker).getStringExtra("sendPicPath"));
		// with the SD card unmounted, the camera cell only asks for it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		grid.performItemClick(null, 0, 0);
		assertEquals("请检查SD卡，再重试。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(picker).getNextStartedActivity());
	}

	@Test
	public void cropWholeCameraShotGoesToTheAddScreen() throws Exception {
		// The crop screen started with from=10 is expected to take its picture from this path, so
		// the PNG is written there before the screen opens.
		File shot = new File(new PicFileUtil(RuntimeEnvironment.getApplication()).getPath());
		shot.getParentFile().mkdirs();
		Files.write(shot.toPath(), PNG);
		// as a feed card's camera add starts it
		Bundle b = addBundle(7, 70, "海边", new java.util.ArrayList<PagerBean.ImageListBean>());
		// true makes the crop helper tap the whole-image toggle before apply.
		CropPic_Activity crop = crop(new Intent().putExtra("from", 10).putExtra("bundle", b), true);
		Intent next = nextStarted(crop);
		assertEquals(ManyPersonalSendPicActivity.class.getName(), next.getComponent().getClassName());
		// The add screen gets from=3 and the values copied out of addBundle. For set 7 created by
		// user 70, that gives addPhotoId 7 and CreateUserId 70 inside the bundle.
		assertEquals(3, next.getIntExtra("from", 0));
		assertEquals(7, next.getLongExtra("addPhotoId", 0));
		assertEquals("海边", next.getStringExtra("pictop"));
		assertEquals(70, next.getBundleExtra("bundle").getLong("CreateUserId"));
		// Exactly one cropped image is now in the shared selection, which device emptied before
		// the test.
		assertEquals(1, Bimp.tempSelectBitmap.size());
		assertTrue(crop.isFinishing());
		// the whole-image view showed the shot being cropped
		assertSame(((BitmapDrawable) ((ImageView) crop.findViewById(R.id.croppic_image)).getDrawable()).getBitmap(),
				((BitmapDrawable) ((ImageView) crop.findViewById(R.id.allshow_image)).getDrawable()).getBitmap());
	}

	@Test
	public void feedCardAddAfterThePublishButtonGoesToTheAddScreen() throws Exception {
		String[] a = user("13810000016", "老张"), me = user("13810000017", "阿十七");
		// setId is kept to compare with the addPhotoId that the card's crop intent carries at the
		// end.
		long setId = publish(a, 2, 1, "公园", "湖");
		follow(me, a);
		MainActivity main = logIn("13810000017", "pw123456");
		click(main, R.id.release_button);
		// This drains the picker start from the publish button, so every later nextStarted on main
		// comes from the card.
		nextStarted(main);
		final ListView lv = ((PullToRefreshListView) main.findViewById(R.id.homepager_list)).getRefreshableView();
		// The list wraps its adapter with headers, so the count comes from the wrapped adapter.
		// Following the other user puts that user's single set in the feed as its only row.
		waitUntil(() -> lv.getAdapter() != null && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() == 1);
		// with the SD card unmounted, the card's camera choice only asks for it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv).findViewById(R.id.homepage_many_add).performClick();
		// Item 0 of the card's sheet is the camera choice; item 1, used below, is the gallery
		// choice.
		sheetItem(0);
		assertEquals("请检查SD卡，再重试。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(0, null, lv).findViewById(R.id.homepage_many_add).performClick();
		sheetItem(1);
		Intent gallery = nextStarted(main);
		// The gallery result goes back to the starting activity, with the picked file's Uri as its
		// data.
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photo("f.png")))));
		Intent crop = nextStarted(main);
		assertEquals(3, crop.getIntExtra("from", 0));
		// The crop intent's bundle carries the set id and its creator's id, so the add screen can
		// address that set.
		assertEquals(setId, crop.getBundleExtra("bundle").getLong("addPhotoId"));
		assertEquals(Long.parseLong(a[0]), crop.getBundleExtra("bundle").getLong("CreateUserId"));
	}

	@Test
	public void publishGroupSetWithTopicAndCaptions() throws Exception {
		MainActivity main = login("13810000003", "阿三");
		SendPhotoActivity send = open(SendPhotoActivity.class,
				nextStarted(crop(new Intent().putExtra("from", 14).putExtra("sendPicPath", photo("s1.png")), false)));
		type(send, R.id.sendphoto_topic, "周末爬山");
		EditText caption = (EditText) send.findViewById(R.id.sendphoto_edittext);
		// The caption box edits the photo currently shown. This text ends up on the first image,
		// and the later "山顶" on the second.
		caption.setText("山脚");
		cell(send, 1).performClick();
		// Tapping the add cell at position 1 opens a picker with selectorFrom=2.
		assertEquals(2, nextStarted(send).getIntExtra("selectorFrom", 0));
		// A crop started with from=15 adds to the send screen already open rather than starting
		// one. Idling lets the grid update before the second caption is typed.
		crop(new Intent().putExtra("from", 15).putExtra("sendPicPath", photo("s2.png")), false);
		shadowOf(Looper.getMainLooper()).idle();
		caption.setText("山顶");
		click(send, R.id.sendphoto_send);
		waitUntilFinishing(send);
		// One successful send must start MainActivity once and broadcast the new set once.
		wentHomeOnce(send);
		// mine lists the user's own sets in feed order, newest first, so index 0 is the set just
		// sent.
		JSONObject set = mine(main).getJSONObject(0);
		assertEquals("周末爬山", set.getString("label"));
		JSONArray images = set.getJSONArray("imageList");
		assertEquals(2, images.length());
		assertEquals("山脚", images.getJSONObject(0).getString("imageDesc"));
		assertEquals("山顶", images.getJSONObject(1).getString("imageDesc"));
	}

	@Test
	public void sendScreenRules() throws Exception {
		MainActivity main = login("13810000004", "阿四");
		// deleting the last of two photos leaves the first, its caption shown
		SendPhotoActivity send = open(SendPhotoActivity.class, withPhoto().putExtra("isCanAddImage", true).putExtra("ImageDesc", "第一张"));
		crop(new Intent().putExtra("from", 15).putExtra("sendPicPath", photo("r2.png")), false);
		shadowOf(Looper.getMainLooper()).idle();
		// A long press on the second photo opens the 替换/删除 sheet, where item 1 deletes.
		cell(send, 1).performLongClick();
		sheetItem(1);
		// The two items left are the first photo and the add cell.
		assertEquals(2, ((RecyclerView) send.findViewById(R.id.sendphoto_grid)).getAdapter().getItemCount());
		assertEquals("第一张", text(send, R.id.sendphoto_edittext));
		// opened with a topic only: the add cell has no 替换/删除 sheet, and sending wants a photo
		SendPhotoActivity empty = open(SendPhotoActivity.class, new Intent().putExtra("Label", "旧话题"));
		assertEquals("旧话题", text(empty, R.id.sendphoto_topic));
		// If the long press on the add cell showed any dialog, the latest dialog would change, so
		// the test compares it with the one from before.
		Dialog before = ShadowDialog.getLatestDialog();
		cell(empty, 0).performLongClick();
		assertEquals(before, ShadowDialog.getLatestDialog());
		click(empty, R.id.sendphoto_send);
		assertEquals("请选择照片...", ShadowToast.getTextOfLatestToast());
		// The refused send created no set on the server for this user.
		assertEquals(0, mine(main).length());
	}

	@Test
	public void postCarriesMyLocation() throws Exception {
		MainActivity main = login("13810000005", "阿五");
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLongitude(121.47);
		here.setLatitude(31.23);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled and given a last known fix, so the send screen has a
		// location to post.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		SendPhotoActivity send = open(SendPhotoActivity.class, withPhoto().putExtra("isCanAddImage", true));
		click(send, R.id.sendphoto_send);
		waitUntilFinishing(send);
		String[] s = session(main);
		// The query point is 0.01 degrees off in each axis, and the nearby search still returns
		// the set just sent as its first entry.
		JSONArray near = call("Discovery/getNearbyPhotoSet", "userId", s[0], "randomStr", s[1], "longitude", "121.48", "latitude", "31.24")
				.getJSONArray("data");
		assertEquals(mine(main).getJSONObject(0).getLong("id"), near.getJSONObject(0).getLong("id"));
	}

	@Test
	public void addPhotoToAFriendsSetFromItsDetailPageWithAnEmptyFeed() throws Exception {
		String[] a = user("13810000006", "老王");
		long setId = publish(a, 2, 1, "老街", "牌坊");
		// signUp returns the new user's id, which is compared later with the added image's userId.
		long me = signUp("13810000007", "pw123456", "阿七");
		MainActivity main = logIn("13810000007", "pw123456");
		// The detail page is kept as a controller so it can be paused, stopped and destroyed after
		// the add.
		ActivityController<HomepagerDetailedActivity> detail = Robolectric.buildActivity(HomepagerDetailedActivity.class,
				new Intent(main, HomepagerDetailedActivity.class).putExtra("photoSetId", setId)).setup();
		// The image strip gets its adapter only once the set has loaded, so the test waits for it
		// before tapping add.
		waitUntil(() -> ((RecyclerView) detail.get().findViewById(R.id.hlistview)).getAdapter() != null);
		click(detail.get(), R.id.addphoto);
		// The photo is stored before the picker opens, so the picker's gallery query already
		// includes it at position 1.
		media(main, "add.png");
		PhotoSelectorActivity picker = open(PhotoSelectorActivity.class, nextStarted(detail.get()));
		((AdapterView<?>) picker.findViewById(R.id.gv_photos_ar)).performItemClick(null, 1, 1);
		// The picker's next start is the crop screen, and the crop screen's next start is opened
		// as the add screen.
		ManyPersonalSendPicActivity add = open(ManyPersonalSendPicActivity.class, nextStarted(crop(nextStarted(picker), false)));
		assertEquals("添加照片", text(add, R.id.addViewTitle));
		type(add, R.id.manypersonalsendpic_edittext, "巷口");
		click(add, R.id.manypersonalsendpic_send);
		waitUntilFinishing(add);
		// leaving the detail page tells the (still empty) Home feed of the added photo
		detail.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		JSONArray images = imagesOf(a, setId);
		// The set had one image; the added one comes last and is credited to the user who added
		// it.
		assertEquals(2, images.length());
		assertEquals(me, images.getJSONObject(1).getLong("userId"));
		assertEquals("巷口", images.getJSONObject(1).getString("imageDesc"));
		JSONArray notices = call("Notice/getNotice", "userId", a[0], "randomStr", a[1], "recordId", "").getJSONArray("data");
		// The creator's newest notice after the add has noticeType 3.
		assertEquals(3, notices.getJSONObject(0).getInt("noticeType"));
	}

	@Test
	public void addRefusedOffersANewSetOnTheSameTopic() throws Exception {
		String[] a = user("13810000008", "老李");
		// The add into this set is refused, as the confirm dialog that follows shows.
		long setId = publish(a, 2, 3, "秘密花园", "门");
		MainActivity main = login("13810000009", "阿九");
		ManyPersonalSendPicActivity add = openAdd(setId, "秘密花园", a);
		type(add, R.id.manypersonalsendpic_edittext, "我也来");
		click(add, R.id.manypersonalsendpic_send);
		// Only a dialog that has a confirm button counts, so no other dialog shown during the send
		// is clicked.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		// Confirming the refusal opens a send screen prefilled with the set's topic and the
		// caption already typed.
		SendPhotoActivity send = open(SendPhotoActivity.class, nextStarted(add));
		assertEquals("秘密花园", text(send, R.id.sendphoto_topic));
		assertEquals("我也来", text(send, R.id.sendphoto_edittext));
		click(send, R.id.sendphoto_send);
		waitUntilFinishing(send);
		JSONObject set = mine(main).getJSONObject(0);
		assertEquals("秘密花园", set.getString("label"));
		assertEquals("我也来", set.getJSONArray("imageList").getJSONObject(0).getString("imageDesc"));
	}

	@Test
	public void inviteFriendsFromBothTabs() throws Exception {
		String[] cat = user("13810000010", "cat"), dog = user("13810000011", "dog"), me = user("13810000012", "me");
		// These follows give the signed-in user people to list on both the followed tab and the
		// fans tab.
		follow(dog, me);
		follow(cat, me);
		follow(me, cat);
		MainActivity main = logIn("13810000012", "pw123456");
		SendPhotoActivity send = open(SendPhotoActivity.class, withPhoto().putExtra("isCanAddImage", true));
		click(send, R.id.sendphoto_jurisdiction);
		Intent toRights = nextStarted(send);
		PicJurisdictionActivity rights = open(PicJurisdictionActivity.class, toRights);
		click(rights, R.id.picjurisdiction_invite);
		// With invite chosen and nobody picked, confirm is refused with a toast.
		click(rights, R.id.confirm);
		assertEquals("请选择邀请的朋友...", ShadowToast.getTextOfLatestToast());
		click(rights, R.id.picjurisdiction_invitefriend);
		Intent toFriends = nextStarted(rights);
		InviteFriendsActivity friends = open(InviteFriendsActivity.class, toFriends);
		final InviteAttentionFragment followed = followedTab(friends);
		final AdapterView<?> fans = (AdapterView<?>) friends.findViewById(R.id.invitefans_list);
		// Both tabs must have adapters before any tap; the followed tab's adapter is a field of
		// its fragment, not of the list view.
		waitUntil(() -> followed.adapter != null && fans.getAdapter() != null);
		((AdapterView<?>) friends.findViewById(R.id.invite_list)).performItemClick(null, 1, 0);
		click(friends, R.id.invite_friends_fansbutton);
		fans.performItemClick(null, 0, 0);
		fans.performItemClick(null, 1, 1);
		click(friends, R.id.invite_friends_attentionbutton);
		ViewGroup list = (ViewGroup) friends.findViewById(R.id.invite_list);
		// The child view built for the first followed user shows the unselected drawable after the
		// taps on both tabs.
		View cat0 = ((ExpandableListAdapter) followed.adapter).getChildView(0, 0, false, null, list);
		assertEquals(R.drawable.select_false, shadowOf(((ImageView) cat0.findViewById(R.id.image_select)).getDrawable()).getCreatedFromResId());
		click(friends, R.id.invite_friends_finishbutton);
		// The friends screen's finish result is handed to the rights screen as the answer to the
		// intent it started.
		shadowOf(rights).receiveResult(toFriends, Activity.RESULT_OK, shadowOf(friends).getResultIntent());
		click(rights, R.id.confirm);
		// The same is done one step up, so the send screen receives the rights screen's choice and
		// shows it as invite-only.
		shadowOf(send).receiveResult(toRights, Activity.RESULT_OK, shadowOf(rights).getResultIntent());
		assertEquals("仅邀请", text(send, R.id.sendphoto_jurisdictiontext));
		// reopened, the friends shown are still the ones invited
		click(send, R.id.sendphoto_jurisdiction);
		PicJurisdictionActivity again = open(PicJurisdictionActivity.class, nextStarted(send));
		click(again, R.id.confirm);
		// Reopened without a new pick, the rights screen returns only the one invited id, in
		// invitedUserIdStr.
		assertEquals(dog[0], shadowOf(again).getResultIntent().getStringExtra("invitedUserIdStr"));
		click(send, R.id.sendphoto_send);
		waitUntilFinishing(send);
		wentHomeOnce(send);
		JSONObject set = mine(main).getJSONObject(0);
		// The invitation is stored as a second image entry in the set, owned by the invited user
		// and with uploaded false.
		assertEquals(3, set.getInt("addAuthority"));
		JSONArray images = set.getJSONArray("imageList");
		assertEquals(2, images.length());
		assertEquals(dog[0], images.getJSONObject(1).getLong("userId") + "");
		assertEquals(false, images.getJSONObject(1).getBoolean("uploaded"));
	}

	@Test
	public void inviteTabsWithNobodyToPick() throws Exception {
		login("13810000018", "阿十八");
		PicJurisdictionActivity rights = open(PicJurisdictionActivity.class, new Intent().putExtra("Jurisdiction", 3));
		click(rights, R.id.picjurisdiction_invitefriend);
		// The screen is built through a controller so it can be recreated below.
		ActivityController<InviteFriendsActivity> c = Robolectric.buildActivity(InviteFriendsActivity.class,
				nextStarted(rights).setClass(RuntimeEnvironment.getApplication(), InviteFriendsActivity.class)).setup();
		// both tabs answered (their dialogs gone)
		waitUntil(() -> ShadowToast.showedToast("暂无数据") && ShadowToast.showedToast("没有数据")
				&& ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		// turned, the screen is built again with its two tabs, not four
		c.recreate();
		InviteFriendsActivity friends = c.get();
		assertEquals(2, friends.getSupportFragmentManager().getFragments().size());
		// 没有名单时按字母条
		long t = SystemClock.uptimeMillis();
		View bar = friends.findViewById(R.id.invite_list_assort);
		// A down and an up on the letter bar with both lists empty must not throw.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		click(friends, R.id.invite_friends_fansbutton);
		click(friends, R.id.invite_friends_attentionbutton);
		click(friends, R.id.invite_friends_finishbutton);
		// With nothing picked, finish returns an empty data list under Bundle.
		assertEquals(0, ((List<?>) shadowOf(friends).getResultIntent().getBundleExtra("Bundle").getSerializable("data")).size());
		// reopened with a friend invited before, who is then taken off: no one is left to invite
		InviteFriendsBean before = new InviteFriendsBean();
		before.setId(42);
		Bundle picked = new Bundle();
		picked.putSerializable("data", new ArrayList<InviteFriendsBean>(Arrays.asList(before)));
		PicJurisdictionActivity again = open(PicJurisdictionActivity.class, new Intent().putExtra("Jurisdiction", 3).putExtra("bundle", picked));
		click(again, R.id.picjurisdiction_invitefriend);
		// The empty result from the earlier friends screen replaces the one friend invited before,
		// so confirm has nobody to invite.
		shadowOf(again).receiveResult(nextStarted(again), Activity.RESULT_OK, shadowOf(friends).getResultIntent());
		click(again, R.id.confirm);
		assertEquals("请选择邀请的朋友...", ShadowToast.getTextOfLatestToast());
		// Confirm was refused, so no result was set.
		assertEquals(null, shadowOf(again).getResultIntent());
		// 两个名单都未取到就退出：失败的答复在界面关闭后到来
		CountDownLatch gate = new CountDownLatch(1);
		HttpServer late = standIn(500, "{}", gate);
		useServer(late);
		click(rights, R.id.picjurisdiction_invitefriend);
		Robolectric.buildActivity(InviteFriendsActivity.class, nextStarted(rights)).setup().pause().stop().destroy();
		// The gate opens only after the friends screen is destroyed, so its requests are answered
		// after the screen has closed.
		gate.countDown();
		// Idling lets the late failure callbacks run against the destroyed screen; the test passes
		// if nothing throws.
		idleASecond();
	}

	@Test
	public void shareChosenPhotosAsOneLongPictureAndSave() throws Exception {
		String[] a = user("13810000013", "阿十三");
		// setId and the images read back from it give the bundle the chooser screen expects.
		long setId = publish(a, 2, 1, "看海", "浪", "沙");
		Bundle b = new Bundle();
		b.putInt("type", 3);
		b.putString("topic", "看海");
		b.putLong("photoSetId", setId);
		b.putSerializable("data", (Serializable) beans(imagesOf(a, setId)));
		HomepagerDeleteActivity choose = open(HomepagerDeleteActivity.class, new Intent().putExtra("bundle", b));
		((AdapterView<?>) choose.findViewById(R.id.homepagerdelete_gridview)).performItemClick(null, 1, 1);
		// Position 1 was tapped in the grid, and its caption "沙" is what the share row shows.
		click(choose, R.id.homepagerdelete_confirm);
		ShareLongPicActivity share = open(ShareLongPicActivity.class, nextStarted(choose));
		AdapterView<?> rows = (AdapterView<?>) share.findViewById(R.id.share_gridview);
		// One picked image gives one share row.
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getChildAt(0);
		assertEquals("#看海#", ((TextView) row.findViewById(R.id.share_topic)).getText().toString());
		assertEquals("沙", ((TextView) row.findViewById(R.id.imageDesc)).getText().toString());
		// Robolectric hands receivers the ContextImpl, not the activity as Android does: the chooser's
		// own receiver can't close it here, so the test checks the broadcast it listens for
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction(HomepagerDeleteActivity.SHARETYPE)) {
				// Each receiver registered for SHARETYPE is removed, so the final broadcast is
				// only recorded and can be checked.
				choose.unregisterReceiver(w.broadcastReceiver);
			}
		}
		click(share, R.id.savelayout);
		// Saving writes the long picture into the chuantu folder of the public Pictures directory:
		// exactly one file, which decodes to a bitmap of positive height.
		File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "chuantu");
		assertEquals(1, album.list().length);
		assertTrue(BitmapFactory.decodeFile(album.listFiles()[0].getPath()).getHeight() > 0);
		// After 1.5 seconds of main-looper time the share screen has finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(share.isFinishing());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast sent has the SHARETYPE action that the chooser listens for.
		assertEquals(HomepagerDeleteActivity.SHARETYPE, sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void personalSetFromSeveralGalleryPhotos() throws Exception {
		MainActivity main = login("13810000014", "阿十四");
		media(main, "p1.png");
		media(main, "p2.png");
		media(main, "p3.png");
		PersonalPicActivity pick = open(PersonalPicActivity.class, new Intent());
		click(pick, R.id.personalpic_confirm);
		// Confirm with nothing picked is refused with a toast.
		assertEquals("请选择照片...", ShadowToast.getTextOfLatestToast());
		AdapterView<?> grid = (AdapterView<?>) pick.findViewById(R.id.personalpic_gridview);
		for (int i = 0; i < 3; i++) {
			// Tapping every cell selects all three gallery photos.
			grid.performItemClick(null, i, i);
		}
		// preview the chosen photos full screen
		click(pick, R.id.personalpic_examin);
		SeeSinglePicActivity see = open(SeeSinglePicActivity.class, nextStarted(pick));
		// The title reads current position over count: the first of 3.
		assertEquals("1 /3", text(see, R.id.seesinglepic_title_count));
		click(pick, R.id.personalpic_confirm);
		PersonalSendPicActivity send = open(PersonalSendPicActivity.class, nextStarted(pick));
		AdapterView<?> chosen = (AdapterView<?>) send.findViewById(R.id.personalsendpic_grid);
		// Selecting the second photo makes the caption box edit that photo's caption.
		chosen.performItemClick(null, 1, 1);
		type(send, R.id.personalsendpic_edittext, "二");
		// drop the first photo: its caption goes with it
		chosen.getOnItemLongClickListener().onItemLongClick(chosen, null, 0, 0);
		// The long-click listener is called directly with a null view for position 0, and sheet
		// item 1 deletes that photo.
		sheetItem(1);
		click(send, R.id.personalsendpic_send);
		waitUntilFinishing(send);
		JSONObject set = mine(main).getJSONObject(0);
		// A personal set posts with photoSetType 1, while the group set in the next test posts
		// with 2.
		assertEquals(1, set.getInt("photoSetType"));
		JSONArray images = set.getJSONArray("imageList");
		assertEquals(2, images.length());
		// Two of the three photos remain, and the caption typed for the old second photo is now on
		// the first image.
		assertEquals("二", images.getJSONObject(0).getString("imageDesc"));
	}

	@Test
	public void oneEditedPhotoAsAGroupSet() throws Exception {
		MainActivity main = login("13810000015", "阿十五");
		media(main, "m1.png");
		media(main, "m2.png");
		ManyPersonalPicActivity pick = open(ManyPersonalPicActivity.class, new Intent());
		((AdapterView<?>) pick.findViewById(R.id.manypersonalpic_gridview)).performItemClick(null, 1, 1);
		ManyPersonalSendPicActivity send = open(ManyPersonalSendPicActivity.class, nextStarted(crop(nextStarted(pick), false)));
		assertEquals("发布照片", text(send, R.id.addViewTitle));
		type(send, R.id.manypersonalsendpic_edittext, "独照");
		// sent twice while the server answers an error page: each request carries the one caption
		List<String> tried = failingServer(() -> {
			for (int n = 0; n < 2; n++) {
				// The toast is reset before each tap, so the wait sees this attempt's failure and
				// not the one before.
				ShadowToast.reset();
				click(send, R.id.manypersonalsendpic_send);
				waitUntil(() -> "请求失败，请查看网络".equals(ShadowToast.getTextOfLatestToast()));
			}
		});
		assertEquals(2, tried.size());
		for (String query : tried) {
			// imageDescStr is a JSON array with one object per image. The retry sends the same
			// single caption, not a second copy of it.
			assertEquals("[{\"imageDesc\":\"独照\"}]", param(query, "imageDescStr"));
		}
		// With the error server removed, this third send succeeds.
		click(send, R.id.manypersonalsendpic_send);
		// published, it goes home two seconds later
		waitUntil(() -> {
			// Each check advances the main looper two seconds, which reaches the delayed return
			// home.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
			return send.isFinishing();
		});
		JSONObject set = mine(main).getJSONObject(0);
		assertEquals(2, set.getInt("photoSetType"));
		assertEquals("独照", set.getJSONArray("imageList").getJSONObject(0).getString("imageDesc"));
	}

	// ---------------- helpers

	interface Steps {
		/**
		 * Lets failingServer run test steps that throw checked exceptions.
		 */
		void run() throws Exception;
	}

	/** Runs the steps with the app pointed at a server that answers every request with an HTML error page; returns the queries it got. */
	private static List<String> failingServer(Steps steps) throws Exception {
		useServer(errorPage());
		steps.run();
		useServer(null);
		// The queries are copied into a new list before being returned.
		return new ArrayList<String>(standInQueries);
	}

	/**
	 * Splits the query on & and URL-decodes the value of the first pair whose key matches.
	 * Matching on name plus "=" stops a longer key that merely starts with name, such as abc=1
	 * when looking up ab, from matching. It returns null when the key is missing.
	 */
	private static String param(String query, String name) throws Exception {
		for (String kv : query.split("&")) {
			if (kv.startsWith(name + "=")) {
				return URLDecoder.decode(kv.substring(name.length() + 1), "UTF-8");
			}
		}
		return null;
	}

	/** The send screen went home once: MainActivity started once and the Home feed told once of the new set. */
	private static void wentHomeOnce(Activity send) throws Exception {
		// loopj parses a JSON answer on a thread of its own: give the last push's answer time to arrive
		for (int n = 0; n < 10; n++) {
			// Ten rounds of a 50 ms sleep and a main-looper idle give the off-thread answer about
			// half a second to arrive.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		int home = 0, told = 0;
		// Drains every started intent and counts those aimed at MainActivity.
		for (Intent i = shadowOf(send).getNextStartedActivity(); i != null; i = shadowOf(send).getNextStartedActivity()) {
			home += MainActivity.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
		}
		// Counts every broadcast sent since the test began that carries the send-photo action.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			told += MainActivity.ACTION_INTENT_SENDPHOTO.equals(i.getAction()) ? 1 : 0;
		}
		assertEquals(1, home);
		assertEquals(1, told);
	}

	private static MainActivity login(String mobile, String nick) throws Exception {
		// Every user made this way uses the password pw123456, which other tests pass to logIn
		// directly.
		signUp(mobile, "pw123456", nick);
		return logIn(mobile, "pw123456");
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps an item of the 替换/删除 action sheet now showing. */
	private static void sheetItem(int i) {
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content)).getChildAt(i).performClick();
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		// setClass points the intent at c, so an intent taken from nextStarted opens as the class
		// the test expects. setup drives the activity to resumed.
		return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	/** The crop screen as its starter opens it; taps 应用 (after 全图 if whole) and lets the editor hand the image on. */
	private static CropPic_Activity crop(Intent i, boolean whole) {
		CropPic_Activity crop = open(CropPic_Activity.class, i);
		if (whole) {
			// The whole-image toggle is tapped first, so the test can compare the cropped view
			// with the whole-image view.
			click(crop, R.id.croppic_allshow);
		}
		click(crop, R.id.croppic_app_button);
		// One second of main-looper time lets the crop hand its image on before the caller reads
		// nextStarted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		return crop;
	}

	/** The bundle a detail screen hands the picker (and the picker the crop screen) to add to a set. */
	private static Bundle addBundle(long setId, long creator, String topic, List<PagerBean.ImageListBean> shown) {
		Bundle b = new Bundle();
		b.putLong("addPhotoId", setId);
		b.putLong("CreateUserId", creator);
		b.putInt("addPhotosType", 2);
		b.putString("pictop", topic);
		// The cast requires the list passed as shown to be Serializable.
		b.putSerializable("ShowData", (Serializable) shown);
		return b;
	}

	private static ManyPersonalSendPicActivity openAdd(long setId, String topic, String[] creator) throws Exception {
		// Runs the add path through the crop screen with from=18, carrying the set's current
		// images as ShowData. What the crop screen starts is then opened as the add screen.
		Intent i = new Intent().putExtra("from", 18).putExtra("sendPicPath", photo("add.png"))
				.putExtra("bundle", addBundle(setId, Long.parseLong(creator[0]), topic, beans(imagesOf(creator, setId))));
		return open(ManyPersonalSendPicActivity.class, nextStarted(crop(i, false)));
	}

	/** A photo put in the device's MediaStore, as the camera app would; returns its file path. */
	private static String media(Context c, String name) throws Exception {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		v.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Camera");
		// The new row's DATA column gives the file path the provider assigned, and the PNG bytes
		// are written there so the picture can be decoded.
		Uri u = c.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		android.database.Cursor k = c.getContentResolver().query(u, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		k.moveToFirst();
		File f = new File(k.getString(0));
		k.close();
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), PNG);
		return f.getPath();
	}

	private static Intent withPhoto() {
		// Seeds the shared selection with one decoded PNG and returns an empty intent, so the send
		// screen opens with one photo.
		ImageItem item = new ImageItem();
		item.setBitmap(BitmapFactory.decodeByteArray(PNG, 0, PNG.length));
		Bimp.tempSelectBitmap.add(item);
		return new Intent();
	}

	private static View cell(SendPhotoActivity send, int position) {
		// Idling first lets the RecyclerView lay out, so a holder exists at the position asked
		// for.
		shadowOf(Looper.getMainLooper()).idle();
		return ((RecyclerView) send.findViewById(R.id.sendphoto_grid)).findViewHolderForAdapterPosition(position).itemView;
	}

	private static InviteAttentionFragment followedTab(InviteFriendsActivity friends) {
		for (Fragment f : friends.getSupportFragmentManager().getFragments()) {
			if (f instanceof InviteAttentionFragment) {
				return (InviteAttentionFragment) f;
			}
		}
		// This is null when no InviteAttentionFragment is attached.
		return null;
	}

	private static void waitUntilFinishing(final Activity a) throws Exception {
		waitUntil(() -> a.isFinishing());
	}

	private static String photo(String name) throws Exception {
		// Files go to the external storage root, which device created.
		File f = new File(Environment.getExternalStorageDirectory(), name);
		Files.write(f.toPath(), PNG);
		return f.getPath();
	}

	private static String[] session(MainActivity main) {
		ACache c = ACache.get(main);
		// The session is read from ACache under the MD5 of the keys userId and randomStr.
		return new String[] { c.getAsString(MD5.md5("userId")), c.getAsString(MD5.md5("randomStr")) };
	}

	/** The signed-in user's own sets, newest first (their Home feed). */
	private static JSONArray mine(MainActivity main) throws Exception {
		String[] s = session(main);
		// The feed also holds other users' sets, so only those whose createUserId matches the
		// session user are kept, in feed order.
		JSONArray all = call("Homepage/getInitialPhotoSet", "userId", s[0], "randomStr", s[1]).getJSONArray("data"), r = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (s[0].equals(all.getJSONObject(i).getLong("createUserId") + "")) {
				r.put(all.getJSONObject(i));
			}
		}
		return r;
	}

	private static JSONArray imagesOf(String[] u, long setId) throws Exception {
		return call("Homepage/getOnePhotoSet", "userId", u[0], "randomStr", u[1], "photoSetId", "" + setId).getJSONObject("data")
				.getJSONArray("imageList");
	}

	private static List<PagerBean.ImageListBean> beans(JSONArray images) {
		// fastjson maps each image object to the bean type that the chooser and add screens
		// receive in their bundles.
		return JSON.parseArray(images.toString(), PagerBean.ImageListBean.class);
	}
}
