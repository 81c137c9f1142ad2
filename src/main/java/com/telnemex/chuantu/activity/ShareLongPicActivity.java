/*
 * Shows a list of shared photos, each with an optional #topic# header, a description and a
 * nickname, and turns the whole scrolled content into one tall bitmap. That bitmap is either saved
 * to a file or written to external storage and handed to QQ or WeChat. The image list and topic
 * come from the "bundle" extra and feed mAdapter, which fills the MListView inside the ScrollView.
 * Every export path does the same capture: sum the ScrollView's child heights, paint those
 * children white, then draw the ScrollView into a bitmap of that size. The save path ends through
 * the handler, which broadcasts and finishes the screen 1.5 s later.
 */
package com.telnemex.chuantu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.PagerBean;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.mview.MListView;
import com.telnemex.chuantu.utils.BitmapUtil;
import com.telnemex.chuantu.utils.Util;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.List;

public class ShareLongPicActivity extends Activity implements View.OnClickListener {
	private LinearLayout back, savelayout;
	private TextView share;
	/**
	 * Image entries read from the intent in onCreate; mAdapter keeps a reference to this same
	 * list.
	 */
	private List<PagerBean.ImageListBean> data;
	private MListView gridview;
	private mAdapter adapter;
	private String topic;
	private boolean shareDialog;
	private ScrollView scroll;
	private CustomProgress progress;
	private Dialog dialog;
	private IWeiboShareAPI iWeiboShareAPI;
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	private Oauth2AccessToken mAccessToken;
	private IWeiboShareAPI mWeiboShareAPI;
	private IWXAPI WXapi;
	/**
	 * Set by regToWX: WXboolean means WeChat is installed and WXbooleans means it supports the
	 * API; a send proceeds only when both are true.
	 */
	private boolean WXboolean, WXbooleans;
	private Tencent mTencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharelongpic_layout);
		// The save path reuses this dialog and only creates a new one if the field is null.
		progress = CustomProgress.show(this, "请稍后...", false, null);
		// The "bundle" extra must be present; topic may be null, which the log prints as "null"
		// and mAdapter treats as no topic.
		topic = getIntent().getBundleExtra("bundle").getString("topic");
		Log.i("topic =========", topic + "");
		// The list arrives as a Serializable and is cast unchecked; it must be present because
		// mAdapter calls data.size().
		data = (List<PagerBean.ImageListBean>) getIntent().getBundleExtra("bundle").getSerializable("data");
		FindView();
		SetView();
		shareDialog = false;
	}

	private void SetView() {
		share.setOnClickListener(this);

		back.setOnClickListener(this);
		savelayout.setOnClickListener(this);
		adapter = new mAdapter(data, topic);
		gridview.setAdapter(adapter);

	}

	private void FindView() {
		back = (LinearLayout) findViewById(R.id.share_back);
		share = (TextView) findViewById(R.id.share_share);
		gridview = (MListView) findViewById(R.id.share_gridview);
		scroll = (ScrollView) findViewById(R.id.scroll);
		savelayout = (LinearLayout) findViewById(R.id.savelayout);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.share_back:
			finish();
			break;
		case R.id.share_share:
			if (!shareDialog) {
				showReleaseDialog();
			}
			break;
		case R.id.savelayout:

			if (progress == null) {
				progress = CustomProgress.show(this, "请稍后...", false, null);
			}
			progress.show();
			saveLongBitmap();

			// The handler gets message 1 after 1500 ms, then broadcasts and finishes the activity;
			// the result of the save is not consulted.
			handler.sendEmptyMessageDelayed(1, 1500);

			break;

		default:
			break;
		}

	}

	// 将长图保存在本地
	private void saveLongBitmap() {
		// Height is the sum of every ScrollView child's height, so the capture covers the full
		// scrolled content rather than only the visible window; e.g. one 3000 px tall child in a
		// 720 px wide ScrollView gives a 720 × 3000 bitmap.
		int h = 0;
		for (int i = 0; i < scroll.getChildCount(); i++) {
			h += scroll.getChildAt(i).getHeight();
			// Children get an opaque white background first, so areas with no background don't
			// come out transparent in the captured image.
			scroll.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
		}
		int w = scroll.getWidth();
		Bitmap bmp = convertViewToBitmap(scroll, w, h);
		BitmapUtil.saveBmpToFile(bmp, 4024, ShareLongPicActivity.this, progress);
	}

	@SuppressLint("NewApi")
	public Bitmap convertViewToBitmap(View view, int bitmapWidth, int bitmapHeight) {
		// ARGB_4444 uses 2 bytes per pixel, half of ARGB_8888, so the 720 × 3000 example needs
		// about 4.3 MB; each colour channel keeps only 4 bits.
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
		// Drawing the view onto a Canvas over this bitmap paints its children at their laid-out
		// positions; anything beyond the given width or height is clipped.
		view.draw(new Canvas(bitmap));

		return bitmap;
	}

	private void showReleaseDialog() {
		// A new share sheet and new listeners are built on every call, pinned to the bottom-left
		// of the window with zero offset.
		dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		View view = View.inflate(this, R.layout.longsharedialog_layout, null);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;// 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		dialogWindow.setAttributes(lp);

		dialog.show();

		LinearLayout cancel = (LinearLayout) view.findViewById(R.id.cancel);
		LinearLayout shaer_weixinfans = (LinearLayout) view.findViewById(R.id.shaer_weixinfans);
		LinearLayout shaer_weixin = (LinearLayout) view.findViewById(R.id.shaer_weixin);

		LinearLayout shaer_qq = (LinearLayout) view.findViewById(R.id.shaer_qq);

		shaer_qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				regToQQ();
				int h = 0;
				final Bundle params = new Bundle();
				params.putInt("req_type", 5);
				for (int i = 0; i < scroll.getChildCount(); i++) {
					h += scroll.getChildAt(i).getHeight();
					scroll.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
				}
				int w = scroll.getWidth();
				Bitmap bmp = convertViewToBitmap(scroll, w, h);

				// The QQ and WeChat paths write the same WXsendPNG.png at the external storage
				// root, so each share overwrites the previous file; QQ reads it back by its local
				// path.
				File file = new File(Environment.getExternalStorageDirectory() + File.separator + "WXsendPNG.png");
				BitmapUtil.compressBmpToFile(bmp, file, 950);

				params.putString("imageLocalUrl", file.getPath());
				params.putInt("cflag", 0);
				// regToQQ at the top of this handler makes sure mTencent is set before doShareToQQ
				// posts the share.
				doShareToQQ(params);

			}
		});

		shaer_weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				regToWX();
				// regToWX runs on every tap; if WeChat is missing or too old it has already shown
				// a toast and nothing is sent.
				if (WXboolean && WXbooleans)
					sendBitmap(false);
			}
		});
		// Same as the WeChat button but passes true, which sendBitmap maps to the timeline scene
		// instead of a chat session.
		shaer_weixinfans.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				regToWX();
				if (WXboolean && WXbooleans)
					sendBitmap(true);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();

			}
		});

	}

	private void regToWX() {
		// A fresh IWXAPI is created on each call and kept in WXapi for sendBitmap; registerApp is
		// reached only when both checks pass.
		WXapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		if (!WXapi.isWXAppInstalled()) {
			WXboolean = false;
			Toast.makeText(this, "请先安装微信应用", Toast.LENGTH_SHORT).show();
		} else {
			WXboolean = true;
			if (!WXapi.isWXAppSupportAPI()) {
				WXbooleans = false;
				Toast.makeText(this, "请先更新微信应用", Toast.LENGTH_SHORT).show();
			} else {
				WXbooleans = true;
				WXapi.registerApp("YOUR_WX_APP_ID");
			}
		}
	}

	/**
	 * The flag b picks the destination: true posts to the WeChat timeline and false to a chat
	 * session.
	 */
	private void sendBitmap(boolean b) {

		int h = 0;
		for (int i = 0; i < scroll.getChildCount(); i++) {
			h += scroll.getChildAt(i).getHeight();
			scroll.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
		}
		int w = scroll.getWidth();
		Bitmap bmp = convertViewToBitmap(scroll, w, h);

		File file = new File(Environment.getExternalStorageDirectory() + File.separator + "WXsendPNG.png");

		// file.exists() below is the only check on the write; if the file is missing the user sees
		// a toast and the dialog stays open.
		BitmapUtil.compressBmpToFile(bmp, file, 2048);
		if (!file.exists()) {
			Toast.makeText(this, "没有找到照片", Toast.LENGTH_LONG).show();

		} else {
			WXImageObject imgObj = new WXImageObject();
			imgObj.setImagePath(file.getPath());
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;

			// 设置缩略图
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 10 decodes a reduced copy to save memory; it is then stretched to a
			// fixed 50 × 150 thumbnail whatever the image's aspect ratio.
			options.inSampleSize = 10;

			Bitmap thumbBmp = Bitmap
					.createScaledBitmap(BitmapFactory.decodeFile(file.getPath(), options), 50, 150, true);

			// Once the file exists the full-size capture is no longer needed, so its pixel memory
			// is released here.
			bmp.recycle();
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = b ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			WXapi.sendReq(req);
			dialog.dismiss();
		}

	}

	/**
	 * A null type yields the bare millisecond timestamp; any other type is prefixed to it, e.g.
	 * "img" followed by the current millis.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Binds each image entry to share_item_layout: the shared topic header on every row, the image
	 * at a square screen-width size, its description and the poster's nickname.
	 */
	private class mAdapter extends BaseAdapter {
		private List<PagerBean.ImageListBean> data;
		private RelativeLayout.LayoutParams params;
		private String topic;

		public mAdapter(List<PagerBean.ImageListBean> data, String topic) {
			this.data = data;
			this.topic = topic;

			// One LayoutParams shared by every row, with width and height both equal to the screen
			// width in pixels, e.g. 1080 × 1080 on a 1080 px wide display.
			params = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources()
					.getDisplayMetrics().widthPixels);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		}

		@Override
		public int getCount() {

			return data.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position rather than the entry; code that needs the bean must index data
			// itself.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(ShareLongPicActivity.this, R.layout.share_item_layout, null);
				vh.toPic = (TextView) convertView.findViewById(R.id.share_topic);
				vh.showImage = (ImageView) convertView.findViewById(R.id.share_image);
				vh.imageDesc = (TextView) convertView.findViewById(R.id.imageDesc);
				vh.nikeName = (TextView) convertView.findViewById(R.id.nikeName);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			if (topic != null && !topic.equals("")) {
				vh.toPic.setVisibility(View.VISIBLE);
				vh.toPic.setText("#" + topic + "#");
			} else {
				// INVISIBLE keeps the header's space, so rows have the same layout whether or not
				// a topic exists.
				vh.toPic.setVisibility(View.INVISIBLE);
			}

			Picasso.with(ShareLongPicActivity.this).load(data.get(position).getImageUrl())
					.error(R.drawable.default_image).placeholder(R.drawable.default_image).into(vh.showImage);
			vh.showImage.setLayoutParams(params);

			if (data.get(position).getImageDesc() != null && !data.get(position).getImageDesc().equals("")) {
				vh.imageDesc.setText(data.get(position).getImageDesc());
			} else {
				// A null or empty description falls back to a fixed default caption.
				vh.imageDesc.setText("分享照片");
			}

			vh.nikeName.setText(data.get(position).getNickName());

			return convertView;
		}

		private class ViewHolder {
			TextView toPic, imageDesc, nikeName;
			ImageView showImage;
		}

	}

	private Handler handler = new Handler() {
		// Message 1 comes only from the save path; it broadcasts the com.telnemex.longpic action
		// and then closes this screen.
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				Intent intent = new Intent();
				intent.setAction("com.telnemex.longpic");
				sendBroadcast(intent);
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * All callbacks are empty, so QQ share results are ignored.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
		}
	};

	private void regToQQ() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

	}

	private void doShareToQQ(final Bundle params) {
		// The share call is posted to the main thread through the SDK's handler; the null check
		// skips it if regToQQ has not run.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQQ(ShareLongPicActivity.this, params, qqShareListener);
				}
			}
		});
	}

	private void getWBAuth() {
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "all");
		// 创建SSO接口实例
		mSsoHandler = new SsoHandler(this, mAuthInfo);

	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj(Bitmap b) {
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(b);

		return imageObject;
	}
}
