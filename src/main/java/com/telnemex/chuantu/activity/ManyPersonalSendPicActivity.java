/*
 * Publishes the first picture from the shared Bimp.tempSelectBitmap list, either as a new post or
 * into an existing multi-person album. onCreate shows that bitmap, starts AMap location updates,
 * and posts a runnable that compresses it to a fixed file on external storage; both upload paths
 * send that file as the "data" part. When from is 0, tapping send serialises photoSetStrBean and
 * imageDescStr to JSON and calls publish; on success the handler opens MainActivity after two
 * seconds. When from is 3, the chain is canAdd, then addImage, then push, and a successful push
 * broadcasts the new ImageListBean and finishes. A single progress dialog is shared by every
 * request and is dismissed and set to null whenever a request ends.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.AddImageBean;
import com.telnemex.chuantu.bean.AddImageReturnBean;
import com.telnemex.chuantu.bean.ImageDescStrBean;
import com.telnemex.chuantu.bean.LoginBean;
import com.telnemex.chuantu.bean.LoginBean.ExtInfoBean;
import com.telnemex.chuantu.bean.PagerBean;
import com.telnemex.chuantu.bean.PagerBean.ImageListBean;
import com.telnemex.chuantu.bean.PhotoSetStrBean;
import com.telnemex.chuantu.bean.UserDataBean;
import com.telnemex.chuantu.fragment.MeFragment;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.utils.BitmapUtil;
import com.telnemex.chuantu.utils.StringUtil;
import com.telnemex.chuantu.utils.map.sort.Bimp;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 多人/个人相册发布图片页面
 */
public class ManyPersonalSendPicActivity extends Activity implements
		OnClickListener, AMapLocationListener {
	// 图片来源（0=发布照片、3=多人相册添加照片）
	private int from;
	// 多人/个人相册发布图片页面取消按钮
	private TextView manypersonalsendpic_cancel;
	// 多人/个人相册发布图片页面权限按钮
	private LinearLayout manypersonals_jurisdiction;
	// 多人/个人相册发布图片页面发送图片
	private ImageView manypersonalsendpic_image;
	// 图片
	private Bitmap bitmap;
	// 个人相册发布权限文字
	private TextView manypersonalsendpic_jurisdictiontext;
	// 多人/个人相册发布图片页面发布按钮
	private TextView manypersonalsendpic_send;
	// 多人/个人相册发布图片页面描述文字内容
	private EditText manypersonalsendpic_edittext;
	// 图片右下角照片为Add布局
	private View addview;
	// 图片右下角照片为Add文字
	private TextView addViewTitle;
	// 设置图片宽高的类
	private LayoutParams params;
	// 设置图片宽高的类
	private Point mPoint;
	// 是否能添加照片信息实体类
	private AddImageBean addImageBean;
	// 图片是否已压缩保存到文件
	private boolean sendBimap;
	// 权限页面的请求码
	private static final int JURISDICTION = 133;
	// 权限的类型
	private int jurisdictionType;
	// 接收邀请信息的字符串
	private String invitedUserIdStr;
	// 登录用户的扩展信息
	private LoginBean.ExtInfoBean bean;
	// 多人相册发布图片的实体类
	private PhotoSetStrBean photoSetStrBean;
	// 多人相册发布图片的实体类
	private List<ImageDescStrBean> imageDescStr;
	// 跳转的意向
	private Intent intent;
	// 网络加载进度条
	private CustomProgress progress;
	// 是否能添加照片的URL
	private String canAddUrl = "http://203.0.113.10:8080/photoset/Homepage/canAdd";
	// 发布图片的URL
	private String publishUrl = "http://203.0.113.10:8080/photoset/Publish/publish";
	// 添加照片的URL
	private String addImageUrl = "http://203.0.113.10:8080/photoset/Homepage/addImage";
	// 消息推送接口的URL
	private String pushUrl = "http://203.0.113.10:8080/photoset/Push/push";
	// 多人相册不能添加照片时弹出提示各种功能按钮的头部字符
	private String pictop;
	// 添加照片返回的数据
	private AddImageReturnBean addImageReturnBean;
	// 字符串转码的工具类
	private StringUtil stringUtil;

	/**
	 * Setup runs in a fixed order: location updates and the compress runnable start before the
	 * layout is inflated, and FindView must come before ViewSet because ViewSet attaches listeners
	 * to the views FindView looks up. The from extra is read only after ViewSet, so ViewSet cannot
	 * depend on it.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starting false lets the runnable write the file; handler message 1 sets it to true so
		// the write is not repeated.
		sendBimap = false;
		// 获得缓存
		bean = (ExtInfoBean) ACache.get(this).getAsObject(MD5.md5("ExtInfo"));
		stringUtil = new StringUtil();
		mPoint = new Point();
		// Sets both sides to a third of the screen width minus 6 px, e.g. (1080 - 6) / 3 = 358 on
		// a 1080 px wide screen.
		mPoint.set((getResources().getDisplayMetrics().widthPixels - 6 * 1) / 3,
				(getResources().getDisplayMetrics().widthPixels - 6 * 1) / 3);
		// A quarter of the screen width on each side, e.g. 1080 / 4 = 270 px.
		params = new LayoutParams((getResources().getDisplayMetrics().widthPixels / 4),
				(getResources().getDisplayMetrics().widthPixels / 4));
		// 开启定位
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// Requests "lbs" updates every 2000 ms or 10 m; onLocationChanged(AMapLocation) keeps the
		// first non-null fix and then stops updates, and onPause stops them as well.
		aMapLocManager.requestLocationUpdates("lbs",
				2000, 10, this);

		photoSetStrBean = new PhotoSetStrBean();
		// Every post published from this screen uses photo set type 2; only the add authority
		// changes, set in onClick.
		photoSetStrBean.setPhotoSetType(2);
		imageDescStr = new ArrayList<ImageDescStrBean>();

		// The handler was created on the main thread, so the compression runs there after onCreate
		// returns, not in the background.
		handler.post(runnable);

		setContentView(R.layout.manypersonalsendpic_layout);
		FindView();
		ViewSet();
		// 获得传过来的图片来源
		from = getIntent().getIntExtra("from", 0);
		// 获得传过来的照片来源类型
		addImageType = getIntent().getIntExtra("addImageType", 0);
		// 根据图片来源设置权限的布局、发布文字及添加照片按钮
		if (from == 3) {
			// The creator id arrives inside the nested "bundle" extra, and canAdd sends it as
			// createUserId.
			CreateUserId = getIntent().getBundleExtra("bundle").getLong(
					"CreateUserId");
			// 获得相册的ID
			photoSetId = getIntent().getLongExtra("addPhotoId", 0);
			// In album mode the permission row and the add view are hidden, so jurisdictionType
			// keeps its default and is not used.
			manypersonals_jurisdiction.setVisibility(View.GONE);
			addview.setVisibility(View.GONE);
			addViewTitle.setText("添加照片");
		} else {
			manypersonals_jurisdiction.setVisibility(View.VISIBLE);
			addview.setVisibility(View.VISIBLE);
			addViewTitle.setText("发布照片");
		}
		// 默认公开
		jurisdictionType = 1;
	}

	private void ViewSet() {
		manypersonalsendpic_cancel.setOnClickListener(this);
		manypersonals_jurisdiction.setOnClickListener(this);

		// 设置图片的路径
		if (Bimp.tempSelectBitmap.size() != 0) {
			// Only the first selected bitmap is shown and uploaded; any further entries in the
			// shared list are ignored here.
			bitmap = Bimp.tempSelectBitmap.get(0).getBitmap();
			if (bitmap != null) {
				manypersonalsendpic_image.setImageBitmap(bitmap);
			}
		} else {
			Toast.makeText(getApplicationContext(), "没有照片", 2000).show();
		}

		manypersonalsendpic_send.setOnClickListener(this);
	}

	private void FindView() {
		manypersonalsendpic_cancel = (TextView) findViewById(R.id.manypersonalsendpic_cancel);
		manypersonals_jurisdiction = (LinearLayout) findViewById(R.id.manypersonals_jurisdiction);
		manypersonalsendpic_image = (ImageView) findViewById(R.id.manypersonalsendpic_image);
		manypersonalsendpic_jurisdictiontext = (TextView) findViewById(R.id.manypersonalsendpic_jurisdictiontext);
		manypersonalsendpic_send = (TextView) findViewById(R.id.manypersonalsendpic_send);
		manypersonalsendpic_edittext = (EditText) findViewById(R.id.manypersonalsendpic_edittext);
		addview = findViewById(R.id.addview);
		addViewTitle = (TextView) findViewById(R.id.addViewTitle);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply changes state, so a cancelled permission screen keeps the
		// previous type and invite string.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case JURISDICTION:
				// A missing extra falls back to 1 (public). A value outside 1 to 3 is still
				// stored, but the label keeps its old text.
				jurisdictionType = data.getIntExtra("Jurisdiction", 1);
				if (jurisdictionType == 1) {
					manypersonalsendpic_jurisdictiontext.setText("公开");
				} else if (jurisdictionType == 2) {
					manypersonalsendpic_jurisdictiontext.setText("互相关注");
				} else if (jurisdictionType == 3) {
					manypersonalsendpic_jurisdictiontext.setText("仅邀请");
				}
				// May be null; onClick replaces null with an empty string before publish builds
				// its URL.
				invitedUserIdStr = data.getStringExtra("invitedUserIdStr");
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.manypersonalsendpic_cancel:
			finish();
			break;
		case R.id.manypersonalsendpic_send:
			// The dialog is created lazily. Every request path dismisses it and sets it to null,
			// so the next tap creates a new one.
			if (progress == null) {
				progress = CustomProgress.show(this, "请稍等...", false, null);
			}
			progress.show();
			if (from == 0) {
				// 发布照片
				ImageDescStrBean bean = new ImageDescStrBean();
				// Uses the value from the permission screen, which defaults to 1.
				photoSetStrBean.setAddAuthority(jurisdictionType);
				// An empty description is replaced by the fixed default text, so the server never
				// receives an empty one.
				if (!manypersonalsendpic_edittext.getText().toString()
						.equals("")
						&& !manypersonalsendpic_edittext.getText().toString()
								.equals(null)) {
					bean.setImageDesc(manypersonalsendpic_edittext.getText()
							.toString());
				} else {
					bean.setImageDesc("分享照片");
				}
				// Clearing first means repeated taps each send a one-element list instead of a
				// growing one.
				imageDescStr.clear();
				imageDescStr.add(bean);
				if (invitedUserIdStr == null) {
					invitedUserIdStr = "";
				}
				// With location on, the Double fields select the Double overload of publish;
				// otherwise empty strings select the String overload, and both overloads send an
				// empty uploadLocation.
				if (this.bean.getLocationService()) {
					publish(JSON.toJSONString(photoSetStrBean),
							JSON.toJSONString(imageDescStr), invitedUserIdStr,
							"", longitude, latitude);
				} else {
					publish(JSON.toJSONString(photoSetStrBean),
							JSON.toJSONString(imageDescStr), invitedUserIdStr,
							"", "", "");
				}
			} else if (from == 3) {
				// 是否能添加图片
				Log.i("添加照片", "true");
				// In album mode nothing is uploaded until the server confirms through canAdd that
				// the user may add a picture.
				canAdd();
			}
			break;
		case R.id.manypersonals_jurisdiction:
			// Passes the current type so the picker can preselect it; the choice comes back
			// through onActivityResult under JURISDICTION.
			intent = new Intent(ManyPersonalSendPicActivity.this,
					PicJurisdictionActivity.class);
			intent.putExtra("Jurisdiction", jurisdictionType);
			startActivityForResult(intent, JURISDICTION);
			break;
		default:
			break;
		}
	}

	/**
	 * Filled in canAdd from the launching intent's "ShowData" list; initAddData turns it into the
	 * affected-user list that push sends.
	 */
	private List<ImageListBean> addData;

	// 将集合中各元素的userId去重（保持顺序）后用逗号拼接成字符串
	private String initAddData(List<ImageListBean> addData) {
		// Returns null for an empty list. For user ids 5, 7, 5, 9 the set keeps first-occurrence
		// order and the result is "5,7,9".
		String newString = null;
		List<String> newData = new ArrayList<String>();
		for (int i = 0; i < addData.size(); i++) {
			newData.add(addData.get(i).getUserId() + "");
		}
		Set<String> set = new LinkedHashSet<String>();
		set.addAll(newData);
		newData.clear();
		newData.addAll(set);
		for (int i = 0; i < newData.size(); i++) {
			if (i == 0) {
				newString = newData.get(i);
			} else {
				newString += "," + newData.get(i);
			}
		}
		return newString;
	}

	// 照片来源类型
	private int addImageType;
	/**
	 * Id of the album's creator, read in onCreate when from is 3 and sent by canAdd.
	 */
	private long CreateUserId;
	// 相册ID
	private long photoSetId;

	// 添加图片
	private void addImage(final String imageStr, final String ImageDesc) {
		// The query string is built by hand, and only imageStr goes through getUTF8. If the
		// compressed file is missing, put throws FileNotFoundException, which is only printed, and
		// the post still goes out without the "data" part.
		String randomStr = ACache.get(this).getAsString(MD5.md5("randomStr"));
		String userId = ACache.get(this).getAsString(MD5.md5("userId"));
		String url = addImageUrl + "?" + "userId=" + userId + "&"
				+ "randomStr=" + randomStr + "&" + "imageStr="
				+ stringUtil.getUTF8(imageStr) + "&" + "photoSetId="
				+ photoSetId;
		RequestParams params = new RequestParams();
		// Same path the runnable writes and publish reads; onDestroy passes the same base name to
		// BitmapUtil.deleteMyBitmap.
		File file = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "WXsendPNG" + ".png");
		try {
			params.put("data", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The two onFailure overloads cover JSON and non-JSON error bodies; both show a toast and
		// release the progress dialog.
		HttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(ManyPersonalSendPicActivity.this, "请求失败，请查看网络",
						2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(ManyPersonalSendPicActivity.this, "请求失败，请查看网络",
						2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// On status true, a local ImageListBean is built from the server reply and the
				// cached user data, so other screens can show the picture without reloading; push
				// later broadcasts it.
				if (response.optBoolean("status")) {
					addImageReturnBean = JSON.parseObject(
							response.optString("data"),
							AddImageReturnBean.class);
					Log.i("添加照片返回的数据", response.optString("data"));
					String imageurl = addImageReturnBean.getImageUrl();
					String image = HttpUtil.mapUrl("http://203.0.113.10:8080/img");
					// split treats the mapped base as a regular expression, and imageKey[1] is the
					// text after it, which push sends as imageKey.
					String[] imageKey = imageurl.split(image);
					ImageListBean bean = new ImageListBean();
					bean.setId(addImageReturnBean.getImageId());
					Log.i("添加照片的ID", bean.getId() + "");
					bean.setPhotoSetId(photoSetId);
					// The uploader id is the cached user id parsed back to a long.
					bean.setUserId(Long.parseLong(ACache.get(
							ManyPersonalSendPicActivity.this).getAsString(
							MD5.md5("userId"))));
					UserDataBean userbean = (UserDataBean) ACache.get(
							ManyPersonalSendPicActivity.this,
							MD5.md5("MeData")).getAsObject(
							MD5.md5("UserInfo"));
					bean.setNickName(userbean.getNickName());
					bean.setHeadImageUrl(userbean.getHeadImageUrl());
					bean.setImageUrl(addImageReturnBean.getImageUrl());
					bean.setImageDesc(ImageDesc);
					// On a ParseException the upload date stays unset, and the bean is still
					// pushed and broadcast.
					DateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					try {
						Date date = format.parse(addImageReturnBean
								.getUploadDate());
						bean.setUploadDate(date.getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					bean.setUploaded(true);
					bean.setPraiseCount(0);
					bean.setPraised(false);
					// Type 3 push to the deduplicated users of the album's current pictures;
					// receiveUserId, imageId and the comment fields are empty.
					push("", initAddData(addData), 3, photoSetId, "",
							imageKey[1], "", "", bean);
					// The selection is cleared and the dialog closed as soon as push is sent, so
					// no progress is shown while its reply is pending.
					Bimp.tempSelectBitmap.clear();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				} else {
					Toast.makeText(ManyPersonalSendPicActivity.this,
							response.optString("message"), 2000).show();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}
			}
		});
	}

	// 推送
	private void push(String receiveUserId, String affectedUserIdStr,
			final int type, final long photoSetId, final String imageId,
			final String imageKey, String commentId, String commentContent, PagerBean.ImageListBean addData) {
		// Unlike publish and addImage, everything here is sent as form parameters. Only the JSON
		// failure overload is handled, with a toast; the progress dialog was already released by
		// addImage.
		RequestParams params = new RequestParams();
		params.put("randomStr",
				ACache.get(this).getAsString(MD5.md5("randomStr")));
		params.put("userId", ACache.get(this).getAsString(MD5.md5("userId")));
		params.put("receiveUserId", receiveUserId);
		params.put("affectedUserIdStr", affectedUserIdStr);
		params.put("type", type);
		params.put("photoSetId", photoSetId);
		params.put("imageId", imageId);
		params.put("imageKey", imageKey);
		params.put("commentId", commentId);
		params.put("commentContent", commentContent);
		HttpUtil.post(pushUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(ManyPersonalSendPicActivity.this, "请求失败，请查看网络",
						2000).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// On success the activity broadcasts the new picture to three receivers before
				// finishing, so each must be registered to see it.
				if (response.optBoolean("status")) {
					Log.i("点赞推送","成功");
					sendAddimageR(ManyPersonalSendPicActivity.this, addData);
					processAddImageMessage(ManyPersonalSendPicActivity.this, addData);
					processAddimageMeMessage();
					finish();
				} else {
					Toast.makeText(ManyPersonalSendPicActivity.this,
							response.optString("message"), 2000).show();
				}
			}
		});
	}

	/**
	 * 广播通知 我的界面添加照片
	 */
	private void processAddimageMeMessage() {
		// Carries no extras; MeFragment only learns that a picture was added.
		Intent mIntent = new Intent(MeFragment.ACTION_INTENT_ADDIMAGEME);
		sendBroadcast(mIntent);
	}

	// 1=图片已压缩保存，2=发布成功后跳转主页面
	private Handler handler = new Handler() {
		// Message 1 comes from the runnable once the file is written; message 2 comes from a
		// successful publish and replaces this screen with MainActivity.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				sendBimap = true;
				break;
			case 2:
				intent = new Intent(ManyPersonalSendPicActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	};
	/**
	 * Posted only once, from onCreate. The guard skips work when the file is already written or
	 * nothing was selected; in that case the file is never created, and uploads find no file.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			if (!sendBimap && Bimp.tempSelectBitmap.size() != 0) {
				File f = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "WXsendPNG" + ".png");
				BitmapUtil.compressBmpToFile(
						Bimp.tempSelectBitmap.get(0).getBitmap(), f);
				handler.sendEmptyMessage(1);
			}
		}

	};

	@Override
	protected void onDestroy() {
		// Clears the shared static selection so later screens start empty, and removes the
		// compressed file under the same base name the uploads use.
		Bimp.tempSelectBitmap.clear();
		BitmapUtil.deleteMyBitmap(this, "WXsendPNG");
		super.onDestroy();
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
	}

	// 发布图片
	private void publish(String photoSetStr, String imageDescStr,
			String invitedUserIdStr, String uploadLocation, String longitude,
			String latitude) {
		// Chosen when location sharing is off; the callers pass empty strings for the location and
		// both coordinates.
		String randomStr = ACache.get(this).getAsString(MD5.md5("randomStr"));
		String userId = ACache.get(this).getAsString(MD5.md5("userId"));
		String url = publishUrl + "?" + "userId=" + userId + "&"
				+ "randomStr=" + randomStr + "&" + "photoSetStr="
				+ stringUtil.getUTF8(photoSetStr) + "&" + "imageDescStr="
				+ stringUtil.getUTF8(imageDescStr) + "&"
				+ "invitedUserIdStr=" + invitedUserIdStr + "&"
				+ "uploadLocation=" + uploadLocation + "&" + "longitude="
				+ longitude + "&" + "latitude=" + latitude;
		RequestParams params = new RequestParams();
		File file = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "WXsendPNG" + ".png");
		try {
			params.put("data", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		HttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(ManyPersonalSendPicActivity.this, "请求失败，请查看网络",
						2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(ManyPersonalSendPicActivity.this, "请求失败，请查看网络",
						2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status")) {
					// The two-second delay keeps the progress dialog up until message 2 opens
					// MainActivity; the dialog is not dismissed on this path.
					handler.sendEmptyMessageDelayed(2, 2000);
				} else {
					Toast.makeText(ManyPersonalSendPicActivity.this,
							response.optString("message"), 2000).show();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}
			}
		});
	}

	/**
	 * Identical to the String overload except that the coordinates are concatenated through
	 * Double.toString, e.g. 116.4 becomes "116.4".
	 */
	private void publish(String photoSetStr, String imageDescStr,
			String invitedUserIdStr, String uploadLocation, Double longitude,
			Double latitude) {
		String randomStr = ACache.get(this).getAsString(MD5.md5("randomStr"));
		String userId = ACache.get(this).getAsString(MD5.md5("userId"));
		String url = publishUrl + "?" + "userId=" + userId + "&"
				+ "randomStr=" + randomStr + "&" + "photoSetStr="
				+ stringUtil.getUTF8(photoSetStr) + "&" + "imageDescStr="
				+ stringUtil.getUTF8(imageDescStr) + "&"
				+ "invitedUserIdStr=" + invitedUserIdStr + "&"
				+ "uploadLocation=" + uploadLocation + "&" + "longitude="
				+ longitude + "&" + "latitude=" + latitude;
		RequestParams params = new RequestParams();
		File file = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "WXsendPNG" + ".png");
		try {
			params.put("data", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		HttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(ManyPersonalSendPicActivity.this, "请求失败，请查看网络",
						2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(ManyPersonalSendPicActivity.this, "请求失败，请查看网络",
						2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status")) {
					handler.sendEmptyMessageDelayed(2, 2000);
				} else {
					Toast.makeText(ManyPersonalSendPicActivity.this,
							response.optString("message"), 2000).show();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}
			}
		});
	}

	/**
	 * Required by the listener interface and left empty; only the AMapLocation callback stores
	 * coordinates.
	 */
	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	// 定位管理
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Holds the last fix received; the location updates stop right after it is stored.
	 */
	private AMapLocation aMapLocation;
	// 纬度和经度
	private Double latitude, longitude;

	@Override
	public void onLocationChanged(AMapLocation arg0) {
		// A null fix is ignored and updates continue until a real one arrives.
		if (arg0 != null) {
			aMapLocation = arg0;
			longitude = arg0.getLongitude();
			latitude = arg0.getLatitude();

			Double geoLat = arg0.getLatitude();
			Double geoLng = arg0.getLongitude();
			String str = ("定位成功:(" + geoLng + "," + geoLat + ")");
			Log.e("发送的定位", "成功:" + str);
			// Stops after the first fix, so publish always sends the first coordinates received.
			stopLocation();
		}
	}

	/**
	 * 广播通知 详情页面添加照片
	 */
	private void processAddImageMessage(Context context, PagerBean.ImageListBean addData) {
		// Tells the detail page about the new picture, with its album id and the addImageType the
		// screen was opened with.
		Intent mIntent = new Intent(MainActivity.ACTION_INTENT_DETAILEADDIMAGE);
		Bundle bundle = new Bundle();
		// 添加实体类
		bundle.putSerializable("data", addData);
		// 相册ID
		bundle.putLong("photoId", photoSetId);
		// 添加照片的来源
		bundle.putInt("type", addImageType);
		mIntent.putExtra("bundle", bundle);
		context.sendBroadcast(mIntent);
	}

	/**
	 * 广播通知 添加的照片
	 * 
	 * @param context
	 */
	private void sendAddimageR(Context context, PagerBean.ImageListBean addData) {
		// The action string is local to this method, so a receiver has to register the same
		// literal to get the broadcast.
		final String ACTION_INTENT_ADDIMAGER = "com.telnemex.chuantu.addimage";
		Intent mIntent = new Intent(ACTION_INTENT_ADDIMAGER);
		Bundle bundle = new Bundle();
		// 添加实体类
		bundle.putSerializable("data", addData);
		mIntent.putExtra("bundle", bundle);
		context.sendBroadcast(mIntent);
	}

	/**
	 * Safe to repeat: after the first call the manager is null, so a later onPause call does
	 * nothing.
	 */
	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Updates are not restarted on resume, so if the screen is paused before the first fix, no
		// coordinates are ever stored.
		stopLocation();
	}

	// 是否能添加照片
	private void canAdd() {
		// A GET with form parameters. A data value of true continues to addImage, false opens the
		// dialog, and status false shows the server message.
		RequestParams params = new RequestParams();
		params.put("randomStr",
				ACache.get(this).getAsString(MD5.md5("randomStr")));
		params.put("userId", ACache.get(this).getAsString(MD5.md5("userId")));
		params.put("photoSetId", photoSetId);
		params.put("createUserId", CreateUserId);
		HttpUtil.get(canAddUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(ManyPersonalSendPicActivity.this, "请求失败，请查看网络",
						2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(ManyPersonalSendPicActivity.this, "请求失败，请查看网络",
						2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status")) {
					if (response.optBoolean("data")) {
						// The album's current pictures come from the launching intent, not from
						// the server; push later uses them to choose who to notify.
						addData = (List<ImageListBean>) getIntent()
								.getBundleExtra("bundle").getSerializable(
										"ShowData");
						addImageBean = new AddImageBean();
						// Album uploads never carry coordinates, whatever the location setting.
						addImageBean.setCoordinate(null);
						addImageBean.setImageType(getIntent().getIntExtra(
								"addPhotosType", 0));
						if (!manypersonalsendpic_edittext.getText().toString()
								.equals("")
								&& !manypersonalsendpic_edittext.getText()
										.toString().equals(null)) {
							addImageBean.setImageDesc(manypersonalsendpic_edittext
									.getText().toString());
						} else {
							addImageBean.setImageDesc("分享照片");
						}
						// For image type 1 the id comes from the int extra maxMiId, default 0,
						// converted to long through a string, e.g. 42 becomes 42L.
						if (addImageBean.getImageType() == 1) {
							addImageBean.setId(Long.parseLong(getIntent()
									.getIntExtra("maxMiId", 0) + ""));
						}
						// The description is also passed on its own so the local bean built in
						// addImage gets the same text.
						addImage(
								JSON.toJSONString(addImageBean),
								addImageBean.getImageDesc());
					} else {
						showDialog();
						if (progress != null && progress.isShowing()) {
							progress.dismiss();
							progress = null;
						}
					}
				} else {
					Toast.makeText(ManyPersonalSendPicActivity.this,
							response.optString("message"), 2000).show();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}
			}
		});
	}

	/**
	 * The dialog fills the screen. Cancel closes this activity; confirm opens SendPhotoActivity
	 * with pictop, isCanAddImage set to true and the typed description, then closes this one.
	 */
	private void showDialog() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		View view = View.inflate(this, R.layout.addimagedialog_layout, null);
		TextView dialog_confirm = (TextView) view
				.findViewById(R.id.dialog_confirm);
		TextView dialog_cancel = (TextView) view
				.findViewById(R.id.dialog_cancel);
		dialog_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				finish();
			}
		});
		dialog_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ManyPersonalSendPicActivity.this,
						SendPhotoActivity.class);
				// pictop may be absent from the intent; appending an empty string lets the log
				// line print it even when it is null.
				pictop = getIntent().getStringExtra("pictop");
				Log.i("pictop", pictop + "");
				intent.putExtra("pictop", pictop);
				intent.putExtra("isCanAddImage", true);
				intent.putExtra("ImageDesc",
						manypersonalsendpic_edittext.getText().toString());
				startActivity(intent);
				finish();
			}
		});
		dialog.setContentView(view);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		dialog.show();
	}
}
