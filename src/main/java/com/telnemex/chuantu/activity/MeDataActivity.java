/*
 * Shows the signed-in user's profile (nickname, sex, location, introduction, head image) from
 * UserDataHandle and lets each field be edited. Each field is edited through a child activity, a
 * dialog or the photo selector. Every edit is written both to its TextView and to userbean; on
 * save the request body is built from the TextViews, while userbean is what gets cached after a
 * successful save. The static list Bimp.tempSelectBitmap is shared state: the HEAD broadcast shows
 * its first bitmap and saves it under the name "MeDataActivity", and a non-empty list at save time
 * sends the request that uploads that file. The receiver is registered in onCreate and must be
 * unregistered in onDestroy.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.SubmitMeDataBean;
import com.telnemex.chuantu.bean.UserDataBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.ChangeAddressDialog;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.mview.CircleImageView;
import com.telnemex.chuantu.utils.BitmapUtil;
import com.telnemex.chuantu.utils.PicFileUtil;
import com.telnemex.chuantu.utils.StringUtil;
import com.telnemex.chuantu.utils.UserDataHandle;
import com.telnemex.chuantu.utils.map.sort.Bimp;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @description 个人信息Activity
 */
public class MeDataActivity extends Activity implements View.OnClickListener {

	/**
	 * Used with form parameters in the request body; the with-image endpoint below instead gets
	 * its parameters appended as a query string.
	 */
	private String updateUserBaseInfoWithoutImageUrl = "http://203.0.113.10:8080/photoset/Personal/updateUserBaseInfoWithoutImage";
	private String updateUserBaseInfoUrl = "http://203.0.113.10:8080/photoset/Personal/updateUserBaseInfo";

	private LinearLayout medata_back, medata_headlayout, medata_introduction,
			medata_nickname, medata_address, medata_save, medata_sexclick;
	private TextView medata_nickname_text, medata_introduction_text,
			medata_addresstexto, medata_sex;
	private CircleImageView medata_headimage;
	private Intent intent;
	/**
	 * Broadcast action the receiver reacts to by showing and saving the selected head image.
	 */
	public static String HEAD = "com.telnemex.head";
	/**
	 * Request codes must stay distinct for the switch in onActivityResult: TAKE_PICTURE 1,
	 * INTRODUCTION 2, SHEAR 0X1+0X2 = 3, REQUEST_CODE_LOCAL 4, NICKNAME 0X4+0X1 = 5, CROPPIC_DATA
	 * 1003; TAKE_PICTURE doubles as the Handler message code.
	 */
	private final static int TAKE_PICTURE = 0X1;
	private final static int CROPPIC_DATA = 1003;
	private final static int INTRODUCTION = 0X2;
	private final static int SHEAR = 0X1 + 0X2;
	public static final int REQUEST_CODE_LOCAL = 0x4;
	private final static int NICKNAME = 0X4 + 0X1;
	private PicFileUtil fileUtil;
	/**
	 * Index into the sex dialog's choices, 0 or 1, read when the confirm button is pressed.
	 */
	private int sexType;
	private CustomProgress progress;
	private ACache aCache;
	private UserDataHandle dataHandle;
	private SubmitMeDataBean submitMeDataBean;
	private UserDataBean userbean;
	/**
	 * Gallery result URI; null means the picker returned a bitmap in extras instead, kept in
	 * bitmap2.
	 */
	private Uri uri;
	private boolean headImageType;// false:编辑头像 true:截取头像
	private Bundle bundle;
	private Bitmap bitmap, bitmap2;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(HEAD);
		registerReceiver(broadcastReceiver, intentFilter);
		headImageType = false;
		fileUtil = new PicFileUtil(this);
		progress = CustomProgress.show(this, "请稍等...", false, null);
		// Screen-specific cache keyed by the MD5 of "MeData"; a successful save without an image
		// stores userbean here under MD5("UserInfo").
		aCache = ACache.get(this, MD5.md5("MeData"));
		setContentView(R.layout.medata_layout);
		dataHandle = new UserDataHandle(this);
		// May be null; ViewSet only fills the views when it is not.
		userbean = dataHandle.getUserData();
		// FindView must run before ViewSet, which uses the fields it assigns.
		FindView();
		ViewSet();
	}

	private void ViewSet() {
		medata_back.setOnClickListener(this);
		medata_nickname.setOnClickListener(this);
		medata_introduction.setOnClickListener(this);
		medata_headlayout.setOnClickListener(this);
		medata_address.setOnClickListener(this);
		medata_save.setOnClickListener(this);
		medata_sexclick.setOnClickListener(this);

		if (userbean != null) {
			medata_nickname_text.setText(userbean.getNickName());
			// Sex code 1 shows the first label and any other value shows the second; save maps
			// them back to 1 and 2.
			medata_sex.setText(userbean.getSex() == 1 ? "男" : "女");
			medata_addresstexto.setText(userbean.getLocation() == null ? ""
					: userbean.getLocation());
			medata_introduction_text.setText(userbean.getIntroduction() == null ? ""
					: userbean.getIntroduction());
			// Loads the head image cropped to 80x80, showing the default drawable while loading
			// and on error.
			Picasso.with(this)
					.load(userbean.getHeadImageUrl())
					.centerCrop()
					.resize(80, 80)
					.error(R.drawable.default_headimage)
					.placeholder(R.drawable.default_headimage)
					.into(medata_headimage);
		}
	}

	private void FindView() {
		medata_back = (LinearLayout) findViewById(R.id.medata_back);
		medata_headlayout = (LinearLayout) findViewById(R.id.medata_headlayout);
		medata_introduction = (LinearLayout) findViewById(R.id.medata_introduction);
		medata_nickname = (LinearLayout) findViewById(R.id.medata_nickname);
		medata_nickname_text = (TextView) findViewById(R.id.medata_nickname_text);
		medata_introduction_text = (TextView) findViewById(R.id.medata_introduction_text);
		medata_address = (LinearLayout) findViewById(R.id.medata_address);
		medata_addresstexto = (TextView) findViewById(R.id.medata_addresstexto);
		medata_save = (LinearLayout) findViewById(R.id.medata_save);
		medata_sex = (TextView) findViewById(R.id.medata_sex);
		medata_headimage = (CircleImageView) findViewById(R.id.medata_headimage);
		medata_sexclick = (LinearLayout) findViewById(R.id.medata_sexclick);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.medata_back:
			finish();
			break;
		case R.id.medata_headlayout:
			// Emptying the shared list first means only a picture chosen from this tap counts as a
			// new head image at save time.
			Bimp.tempSelectBitmap.clear();
			intent = new Intent(this, PhotoSelectorActivity.class);
			intent.putExtra("selectorFrom", 3);
			startActivity(intent);
			break;
		case R.id.medata_introduction:
			intent = new Intent(this, MeDataIntroductionActivity.class);
			// The current text is handed over as the starting value; the edited text comes back
			// under "data".
			intent.putExtra("introduction", medata_introduction_text.getText()
					.toString());
			startActivityForResult(intent, INTRODUCTION);
			break;
		case R.id.medata_nickname:
			intent = new Intent(this, MeDataNickNameActivity.class);
			intent.putExtra("nickName", medata_nickname_text.getText()
					.toString());
			startActivityForResult(intent, NICKNAME);
			break;
		case R.id.medata_address:
			// 选择地址
			final ChangeAddressDialog mChangeAddressDialog = new ChangeAddressDialog(
					this);
			// Pre-fills the dialog with the currently shown location.
			mChangeAddressDialog.setAddress(medata_addresstexto.getText()
					.toString(), "");
			mChangeAddressDialog.show();
			mChangeAddressDialog
					.setAddresskListener(new ChangeAddressDialog.OnAddressCListener() {

						@Override
						public void onClick(String province, String city) {
							// Province and city are joined with one space, e.g. "P" and "C" give
							// "P C"; userbean is updated too so the cached copy matches after
							// saving.
							medata_addresstexto.setText(province + " " + city);
							userbean.setLocation(province + " " + city);
						}
					});
			break;
		case R.id.medata_save:
			// An earlier failed request dismisses and nulls the progress dialog, so it is
			// recreated here.
			if (progress == null) {
				progress = CustomProgress
						.show(this, "请稍等...", false, null);
			}
			progress.show();
			// Values come from the TextViews, so a sex choice tapped in the dialog without
			// confirming is still submitted.
			submitMeDataBean = new SubmitMeDataBean();
			submitMeDataBean.setNickName(medata_nickname_text.getText()
					.toString());
			submitMeDataBean
					.setSex(medata_sex.getText().toString().equals("男") ? 1 : 2);
			submitMeDataBean.setLocation(medata_addresstexto.getText()
					.toString());
			submitMeDataBean.setIntroduction(medata_introduction_text.getText()
					.toString());
			// A non-empty selection list means a new head image was picked, so the upload variant
			// is used.
			if (Bimp.tempSelectBitmap.size() != 0) {
				// Splits the current head URL on the mapped image base URL and sends the part
				// after it as oldKey, e.g. base + "/a.png" gives "/a.png".
				String userImage[] = userbean.getHeadImageUrl().split(
						HttpUtil.mapUrl("http://203.0.113.10:8080/img"));
				updateUserBaseInfo(JSON.toJSONString(submitMeDataBean),
						userImage[1]);
			} else {
				updateUserBaseInfoWithoutImage(JSON
						.toJSONString(submitMeDataBean));
			}
			// The refresh broadcast goes out right after the request is started, before any server
			// reply arrives.
			refreshMeShowData(this);
			break;
		case R.id.medata_sexclick:
			sexDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog here also covers a successful plain save, which finishes without
		// dismissing it.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
		// Clears the shared static list so the next visit starts with no selected image.
		Bimp.tempSelectBitmap.clear();
		// Pairs with registerReceiver in onCreate.
		this.unregisterReceiver(broadcastReceiver);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed child results change nothing.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
		case CROPPIC_DATA:
			// After cropping, the first entry of the shared selection list is shown as the head
			// image.
			if (Bimp.tempSelectBitmap.get(0).getBitmap() != null) {
				medata_headimage.setImageBitmap(Bimp.tempSelectBitmap.get(0)
						.getBitmap());
			}
			break;
		case NICKNAME:
			medata_nickname_text.setText(data.getStringExtra("data"));
			userbean.setNickName(data.getStringExtra("data"));
			break;
		case SHEAR:
			// SHEAR only records that the head image was cropped.
			headImageType = true;
			break;
		case INTRODUCTION:
			// A missing introduction is stored and shown as an empty string.
			if (data.getStringExtra("data") == null) {
				medata_introduction_text.setText("");
				userbean.setIntroduction("");
			} else {
				medata_introduction_text.setText(data.getStringExtra("data"));
				userbean.setIntroduction(data.getStringExtra("data"));
			}
			break;
		case TAKE_PICTURE:
			// A camera result goes straight to the crop screen with "from" set to 13.
			intent = new Intent(MeDataActivity.this, CropPic_Activity.class);
			intent.putExtra("from", 13);
			startActivityForResult(intent, CROPPIC_DATA);
			break;
		case REQUEST_CODE_LOCAL:
			uri = data.getData();
			// Without a URI the picked image arrives as a bitmap under the "data" extra.
			if (uri == null) {// use bitmap
				Bundle bundle = data.getExtras();
				bitmap2 = (Bitmap) bundle.get("data");
			}
			// Cropping is started through the handler, which chooses between uri and bitmap2.
			handler.sendEmptyMessage(TAKE_PICTURE);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 执行修改用户基本资料---------------没有图片
	 */
	private void updateUserBaseInfoWithoutImage(String valueStr) {
		RequestParams requestParams = new RequestParams();
		// Session values come from the app-wide cache under MD5-hashed keys "randomStr" and
		// "userId".
		requestParams.put("randomStr", ACache.get(this).getAsString(
				MD5.md5("randomStr")));
		requestParams.put("userId",
				ACache.get(this).getAsString(MD5.md5("userId")));
		requestParams.put("valueStr", valueStr);
		HttpUtil.post(updateUserBaseInfoWithoutImageUrl, requestParams,
				new JsonHttpResponseHandler() {
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(MeDataActivity.this, "请求失败，请查看网络",
								2000).show();
						// Nulling progress makes the next save create a fresh dialog.
						if (progress != null && progress.isShowing()) {
							progress.dismiss();
							progress = null;
						}
					};

					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Toast.makeText(MeDataActivity.this, "请求失败，请查看网络",
								2000).show();
						if (progress != null && progress.isShowing()) {
							progress.dismiss();
							progress = null;
						}
					};

					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						// On status true the edited userbean is cached and the screen closes;
						// otherwise the server's message is shown and the user can retry.
						if (response.optBoolean("status")) {
							aCache.put(MD5.md5("UserInfo"), userbean);
							finish();
						} else {
							Toast.makeText(MeDataActivity.this,
									response.optString("message"), 2000).show();
							if (progress != null && progress.isShowing()) {
								progress.dismiss();
								progress = null;
							}
						}
					};
				});
	}

	public void selectPicFromLocal() {
		Intent intent;
		// Below API 19 a generic image GET_CONTENT picker is used; otherwise the media store image
		// picker; both report under REQUEST_CODE_LOCAL.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the HEAD action is handled; it assumes the selection list already holds the
			// chosen image.
			if (action.equals(HEAD)) {
				if (Bimp.tempSelectBitmap.get(0).getBitmap() != null) {
					medata_headimage.setImageBitmap(Bimp.tempSelectBitmap.get(0)
							.getBitmap());
					try {
						// Saved under the name "MeDataActivity", the same name the upload's file
						// path and the post-success delete use.
						BitmapUtil.saveMyBitmap("MeDataActivity", Bimp.tempSelectBitmap.get(0)
							.getBitmap());
						Log.e("保存照片", "成功");
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("保存照片", "失败");
					}
				}
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Passes the picked image to the crop screen either as the "uri" extra or as a
			// Parcelable "bitmap" inside a "bundle" extra.
			case TAKE_PICTURE:
				intent = new Intent(MeDataActivity.this, CropPic_Activity.class);
				if (uri == null) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("bitmap", bitmap2);
					intent.putExtra("bundle", bundle);
				} else {
					intent.putExtra("uri", uri);
				}
				MeDataActivity.this.startActivityForResult(intent,
						CROPPIC_DATA);
				break;
			}
		}
	};

	private void sexDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final String[] sex = new String[] { "男", "女" };
		// Preselects index 0 when the stored sex code is 1, else index 1.
		sexType = userbean.getSex() == 1 ? 0 : 1;
		builder.setSingleChoiceItems(sex, userbean.getSex() == 1 ? 0 : 1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The label changes as soon as an item is tapped; userbean changes only
						// when the confirm button is pressed.
						medata_sex.setText(sex[which]);
						sexType = which;
					}
				});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The chosen label maps back to code 1 for the first choice and 2 otherwise.
				userbean.setSex(sex[sexType].equals("男") ? 1 : 2);
			}
		});
		builder.show();
	}

	/**
	 * 执行修改用户基本资料-------------包含图片
	 */
	private void updateUserBaseInfo(String valueStr, String oldKey) {
		StringUtil stringUtil = new StringUtil();
		String randomStr = ACache.get(this).getAsString(MD5.md5("randomStr"));
		String userId = ACache.get(this).getAsString(MD5.md5("userId"));
		// All parameters travel in the query string; valueStr goes through StringUtil.getUTF8
		// first and oldKey is appended unchanged.
		String url = updateUserBaseInfoUrl + "?" + "randomStr=" + randomStr
				+ "&" + "userId=" + userId + "&" + "valueStr="
				+ stringUtil.getUTF8(valueStr) + "&" + "oldKey=" + oldKey;

		RequestParams params = new RequestParams();
		File file = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "MeDataActivity" + ".png");
		try {
			// If the file is missing the error is only logged and the request is still sent
			// without it.
			params.put("data", file);
		} catch (FileNotFoundException e1) {
			Log.e("错误", "文件不存在");
			e1.printStackTrace();
		}

		HttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(MeDataActivity.this, "请求失败，请查看网络", 2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(MeDataActivity.this, "请求失败，请查看网络", 2000).show();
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
					// The server's "data" is the new head image URL; it is cached via dataHandle
					// and returned to the caller as the "headImage" extra with RESULT_OK.
					String data = response.optString("data");
					userbean.setHeadImageUrl(data);
					dataHandle.saveUserDataToCache(userbean);
					// The saved head image file is deleted once the upload succeeds.
					BitmapUtil.deleteMyBitmap(MeDataActivity.this,
							"MeDataActivity");
					intent = new Intent();
					intent.putExtra("headImage", data);
					setResult(RESULT_OK, intent);
					finish();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				} else {
					Toast.makeText(MeDataActivity.this,
							response.optString("message"), 2000).show();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}
			}
		});
	}
	private void refreshMeShowData(Context mContext) {
		// Broadcasts MainActivity's refresh action so that screen can reload the profile.
		Intent mIntent = new Intent(MainActivity.ACTION_INTENT_MEREFRESH);
		mContext.sendBroadcast(mIntent);
	}

}
