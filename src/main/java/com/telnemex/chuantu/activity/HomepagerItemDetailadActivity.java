/*
 * Displays one photo set from the server as a swipeable square pager, with per-image uploader,
 * time, caption and like state, and offers liking, comments, adding photos, reporting or deleting,
 * and sharing to WeChat, QQ, Qzone and Weibo. onCreate reads the set id and start index from the
 * intent and calls getOnePhotoSet; its success callback parses a PagerBean into bean, filters the
 * shown images into newShowData, builds one page view per image and fills the header through
 * ViewShowData. bean, newShowData and position are shared state that every handler reads, and
 * position must always index newShowData. The page listener, the add/delete broadcast receiver and
 * the handler keep that state in step. Likes, deletions and additions are reported back to other
 * screens through broadcasts.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.PagerBean;
import com.telnemex.chuantu.bean.PartakeBean;
import com.telnemex.chuantu.bean.UserDataBean;
import com.telnemex.chuantu.fragment.MeFragment;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.ActionSheetDialog;
import com.telnemex.chuantu.mdialog.ActionSheetDialog.OnSheetItemClickListener;
import com.telnemex.chuantu.mdialog.ActionSheetDialog.SheetItemColor;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.mview.BounceBackViewPager;
import com.telnemex.chuantu.mview.CircleImageView;
import com.telnemex.chuantu.mview.CirclePageIndicator;
import com.telnemex.chuantu.utils.BitmapUtil;
import com.telnemex.chuantu.utils.PicFileUtil;
import com.telnemex.chuantu.utils.ShareUtil;
import com.telnemex.chuantu.utils.StringUtil;
import com.telnemex.chuantu.utils.TimeUtil;
import com.telnemex.chuantu.utils.Unit_pxRodp;
import com.telnemex.chuantu.utils.Util;
import com.telnemex.chuantu.utils.map.sort.PhotoViewAttacher;
import com.telnemex.chuantu.utils.map.sort.PhotoViewAttacher.OnPhotoTapListener;
import com.telnemex.chuantu.utils.map.sort.PhotoViewAttacher.OnViewTapListener;
import com.telnemex.chuantu.weibo.AccessTokenKeeper;
import com.telnemex.chuantu.weibo.FriendshipsAPI;
import com.tencent.open.utils.ThreadManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONObject;

public class HomepagerItemDetailadActivity extends Activity implements
		OnClickListener,IWXAPIEventHandler{
	private LinearLayout homepageritemdetailad_back;
	private BounceBackViewPager homepageritemdetailad_viewpager;
	private LinearLayout homepageritemdetailad_praise, homepageritemdetailad_comments,homepageritemdetailad_addlayout;
	private ImageView homepageritemdetailad_praise_image,vlogo;
	private TextView homepageritemdetailad_counttext, homepageritemdetailad_name,
			homepageritemdetailad_time, homepageritemdetailad_context,topictext;
	private CircleImageView homepageritemdetailad_headimage;
	private MPagerAdapter adapter;
	/**
	 * Photo set id from the intent extra, 0 when the extra is missing; every server call and
	 * outgoing broadcast in this class uses it.
	 */
	private long photoSetId;
	private PicFileUtil fileUtil;
	private CustomProgress progress;
	/**
	 * Index into newShowData of the page being shown. The page listener, the broadcast receiver
	 * and the share link URLs all use it, so it must stay below newShowData.size().
	 */
	private int position = 0;
	/**
	 * Filled by getMaId just before it is put into a bundle. It keeps its previous value, 0 at
	 * first, when getMaId finds no matching entries.
	 */
	private int maxMiId;
	private Dialog dialog;
	/**
	 * Set only by the add-image broadcast. onDestroy reads it to decide whether to report the
	 * addition.
	 */
	private boolean isAddImage;
	/**
	 * Caller-supplied screen type, 0 by default. It is forwarded in broadcasts and to the comments
	 * screen, and 5 makes onDestroy show a toast instead of broadcasting.
	 */
	private int type;
	/**
	 * Square layout params, screen width by screen width, for the pager. getOnePhotoSet also uses
	 * their height to place the topic label over the bottom of the image.
	 */
	private LinearLayout.LayoutParams params;
	/**
	 * Null until the first getOnePhotoSet succeeds, so any click handler that reads it needs that
	 * fetch to have completed.
	 */
	private PagerBean bean;
	private List<View> showData;
	private List<View> pagerdata;
	private List<PartakeBean> addPicData;
	/**
	 * Last image received through the add-image broadcast; processCustomMessage sends it back out
	 * when the activity is destroyed.
	 */
	private PagerBean.ImageListBean addData;
	/**
	 * Filtered copy of bean's image list, holding only uploaded images with a URL. Pager pages,
	 * the counter text and position all use this list's indices, not the indices of bean's own
	 * list.
	 */
	private List<PagerBean.ImageListBean> newShowData;
	private boolean titleShowType;
	private LinearLayout homepager_share;//分享按钮
	private PopupWindow window;
	//QQ好友分享
	private Tencent mTencent;
	//微信好友分享
	private IWXAPI WXapi;
	/**
	 * Set by regToWX: WXboolean records that WeChat is installed, WXbooleans that its API is
	 * supported. A WeChat send happens only when both are true.
	 */
	private boolean WXboolean,WXbooleans;
	//账号授权认证
	private Oauth2AccessToken mAccessToken;
	private SsoHandler mSsoHandler;
	private AuthInfo mAuthInfo;
	private RelativeLayout.LayoutParams layoutParams;
	private Intent intent;
	private IWeiboShareAPI iWeiboShareAPI;
	private IWeiboShareAPI mWeiboShareAPI;
	private FriendshipsAPI api;
	private ShareUtil shareUtil;
	private Uri uri;
	private Bitmap bitmap;
	private AdPageAdapter shareAdapter;
	/**
	 * Updated only when the topic count from the server is non-zero, so a zero count keeps
	 * whatever value was last stored, 0 at first.
	 */
	private int shareCount;
	private String shareTitle;
	private RelativeLayout sendbitmap_layout;
	
	private List<View> shareData;
	/**
	 * Broadcast action the receiver handles for deleted images; the bundle extra "deleteData"
	 * carries the removed items.
	 */
	public static final String DELETE = "com.telnemex.chuantu.itemdeleteimage";//操作数据改变
	/**
	 * Request code for the gallery pick. It shares the value 2 with the handler's rebuild message,
	 * but request codes and message codes are separate spaces.
	 */
	public static final int REQUEST_CODE_LOCAL = 2;//本地图片请求码
	private Unit_pxRodp pxRodp;
	private MyAdapter shareGridAdapter;
	/**
	 * Recomputed each time getShareWindow runs. It is true when a user other than the set's
	 * creator has an uploaded image in the set; onClick then shifts the popup a further 60 px
	 * left.
	 */
	private boolean showD;
	private int showWidth;
	/**
	 * Used both as an activity request code and as a handler message code that starts the crop
	 * screen.
	 */
	private static final int TAKE_PICTURE = 1;
	private static float MIN_SCALE = 0.85f;
	private static float MIN_ALPHA = 0.5f;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private MReceiver mReceiver;
	
	//url
	private String getImageCountOfTopicUrl = "http://203.0.113.10:8080/photoset/Homepage/getImageCountOfTopic";
	private String deletePhotoSetUrl = "http://203.0.113.10:8080/photoset/Homepage/deletePhotoSet";
	private String getOnePhotoSetUrl = "http://203.0.113.10:8080/photoset/Homepage/getOnePhotoSet";
	private String cancelPraiseUrl = "http://203.0.113.10:8080/photoset/Homepage/cancelPraise";
	private String praiseImageUrl = "http://203.0.113.10:8080/photoset/Homepage/praiseImage";
	private String pushUrl = "http://203.0.113.10:8080/photoset/Push/push";
	private Bitmap saveBitmap;
	/**
	 * Registers the receiver first so that add/delete broadcasts are not missed. setContentView
	 * must run before FindView. getOnePhotoSet is asynchronous, and its success callback, which
	 * uses the views, is expected to arrive on the main thread after FindView and SetView have
	 * run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册广播接收器
		registerMessageReceiver();
		pxRodp = new Unit_pxRodp(HomepagerItemDetailadActivity.this);
		params = new LinearLayout.LayoutParams(
				getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().widthPixels);
		fileUtil = new PicFileUtil(this);
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleShowType= true;
		// Intent extras default to 0 when absent: type 0, photoSetId 0 and position 0, which is
		// the first page.
		type = getIntent().getIntExtra("type", 0);
		setContentView(R.layout.homepageritemdetailad_layout);
		//按相片集id查询
		photoSetId = getIntent().getLongExtra("photoSetId", 0);
		position = getIntent().getIntExtra("position", 0);
		getOnePhotoSet(photoSetId);
		FindView();
		SetView();
	}
	
	/**
	 * Only when an add-image broadcast arrived during this screen's life: with type 5 a toast is
	 * shown, otherwise processCustomMessage tells the main screen about the added image.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		if (isAddImage) {
			if(type == 5){
				Toast.makeText(getApplicationContext(), "详情更新", 2000).show();
			}else{
				processCustomMessage(HomepagerItemDetailadActivity.this);
			}
		}
	}
	
	/**
	 * Converts a drawable into a bitmap for saving. A BitmapDrawable gives its own getBitmap
	 * result. A NinePatchDrawable is drawn into a new bitmap of its intrinsic size, ARGB_8888
	 * unless it is opaque and RGB_565 when it is. Any other drawable type yields null.
	 */
	private Bitmap drawable2Bitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            bitmap = bitmapDrawable.getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            Bitmap bitmap2 = Bitmap
                    .createBitmap(
                            drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(),
                            drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                    : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap2);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            return bitmap2;
        }
        return bitmap;
    }
	
	/**
	 * Opens a full-screen dialog with a zoomable copy of the image. Tapping either the view or the
	 * photo dismisses the dialog and sets the dialog field to null, which lets the page click
	 * handlers in setShowData open it again.
	 */
	private void showDialog(String imageUrl) {
				dialog = new Dialog(this, R.style.SeeDialogStyless);
				View view = View.inflate(this, R.layout.seedialog_layout, null);
				final ImageView photoView = (ImageView) view.findViewById(R.id.seedialog_image);
				photoView.setDrawingCacheEnabled(true);
				Picasso.with(this).load(imageUrl)
				.placeholder(R.drawable.default_image)
				.error(R.drawable.default_image).into(photoView);
				PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
				attacher.setOnViewTapListener(new OnViewTapListener() {
	
					@Override
					public void onViewTap(View view, float x, float y) {
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
							dialog = null;
						}
					}
				});
				
				// A long press offers saving to the phone: the shown drawable is converted,
				// written through BitmapUtil.saveBitmap, and a media-scanner broadcast on the
				// resulting file URI lets the gallery index the new file.
				attacher.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						new ActionSheetDialog(HomepagerItemDetailadActivity.this)
						.builder().setCancelable(false)
						.setCanceledOnTouchOutside(false)
						.addSheetItem("保存到手机", null, new OnSheetItemClickListener() {
							
							@Override
							public void onClick(int which) {
								saveBitmap = drawable2Bitmap(photoView.getDrawable());
								Uri  uri = Uri.parse("file://" + BitmapUtil.saveBitmap(saveBitmap, HomepagerItemDetailadActivity.this));
								sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));
								}
						}).show();
						return true;
					}
				});
				
				attacher.setOnPhotoTapListener(new OnPhotoTapListener() {
	
					@Override
					public void onPhotoTap(View view, float x, float y) {
						if(dialog != null && dialog.isShowing()){
							dialog.dismiss();
							dialog = null;
						}
					}
				});
				
				dialog.setContentView(view);
				WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
				lp.height = WindowManager.LayoutParams.MATCH_PARENT;
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				dialog.getWindow().setAttributes(lp);
				dialog.getWindow().setGravity(Gravity.CENTER);
				dialog.show();
	}
	/**
	 * Wires every clickable header view to this activity's onClick and makes the caption scroll.
	 * The pager gets the square params so that each page is exactly as tall as the screen is wide.
	 */
	private void SetView() {
		homepageritemdetailad_back.setOnClickListener(this);
		homepageritemdetailad_praise.setOnClickListener(this);
		homepageritemdetailad_comments.setOnClickListener(this);
		homepageritemdetailad_headimage.setOnClickListener(this);
		homepageritemdetailad_addlayout.setOnClickListener(this);
		homepager_share.setOnClickListener(this);
		homepageritemdetailad_context.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		homepageritemdetailad_viewpager.setLayoutParams(params);
		homepageritemdetailad_viewpager
				.setOnPageChangeListener(new OnPageChangeListener() {

					// Keeps the header in step with the pager: it stores the new index in position
					// and reloads counter, caption, time, avatar, badge, name and like icon from
					// newShowData. For example, selecting page 2 of 5 images shows "3/5".
					@Override
					public void onPageSelected(int arg0) {
						position = arg0;
						homepageritemdetailad_counttext.setText((arg0 + 1) + "/"
								+ newShowData.size());
						// Empty or null descriptions fall back to the fixed share caption, the
						// same rule ViewShowData uses.
						if (newShowData.get(arg0).getImageDesc() != null
								&& !newShowData.get(arg0).getImageDesc().equals("")) {
							homepageritemdetailad_context.setText(newShowData
									.get(arg0).getImageDesc());
						}else {
							homepageritemdetailad_context.setText("分享照片");
						}
						homepageritemdetailad_time.setText(TimeUtil
								.getStrTime(newShowData.get(arg0).getUploadDate()));
						Picasso.with(HomepagerItemDetailadActivity.this)
								.load(newShowData.get(arg0).getHeadImageUrl())
								.centerInside()
								.resize(80, 80)
								.error(R.drawable.default_image)
								.placeholder(R.drawable.default_image)
								.into(homepageritemdetailad_headimage);
						// A userId of -1 shows the vlogo badge, the same rule ViewShowData
						// applies.
						if (newShowData.get(arg0).getUserId() == -1) {
							vlogo.setVisibility(View.VISIBLE);
						} else {
							vlogo.setVisibility(View.INVISIBLE);
						}
						if (newShowData.get(arg0).getRemark() != null
								&& !newShowData.get(arg0).getRemark().equals("")) {
							homepageritemdetailad_name.setText(newShowData
									.get(arg0).getRemark());
						} else {
							homepageritemdetailad_name.setText(newShowData
									.get(arg0).getNickName());
						}
						// position was set to arg0 above, so this reads the same entry as the
						// lines before it.
						if(newShowData.get(position).getPraised()){
							//已点赞
							homepageritemdetailad_praise_image
							.setImageResource(R.drawable.praise_true);
						}else{
							//未点赞
							homepageritemdetailad_praise_image
							.setImageResource(R.drawable.praise_false);
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
	}

	/**
	 * Binds the layout's views to fields; it must run after setContentView and before SetView
	 * dereferences them.
	 */
	private void FindView() {
		homepageritemdetailad_back = (LinearLayout) findViewById(R.id.homepageritemdetailad_back);
		homepageritemdetailad_viewpager = (BounceBackViewPager) findViewById(R.id.homepageritemdetailad_viewpager);
		homepageritemdetailad_praise = (LinearLayout) findViewById(R.id.homepageritemdetailad_praise);
		homepageritemdetailad_addlayout = (LinearLayout) findViewById(R.id.homepageritemdetailad_addlayout);
		homepageritemdetailad_praise_image = (ImageView) findViewById(R.id.homepageritemdetailad_praise_image);
		homepageritemdetailad_comments = (LinearLayout) findViewById(R.id.homepageritemdetailad_comments);
		homepageritemdetailad_counttext = (TextView) findViewById(R.id.homepageritemdetailad_counttext);
		homepageritemdetailad_name = (TextView) findViewById(R.id.homepageritemdetailad_name);
		homepageritemdetailad_time = (TextView) findViewById(R.id.homepageritemdetailad_time);
		homepageritemdetailad_headimage = (CircleImageView) findViewById(R.id.homepageritemdetailad_headimage);
		homepageritemdetailad_context = (TextView) findViewById(R.id.homepageritemdetailad_context);
		homepager_share = (LinearLayout) findViewById(R.id.homepager_share);
		sendbitmap_layout = (RelativeLayout) findViewById(R.id.sendbitmap_layout);
		topictext = (TextView) findViewById(R.id.topictext);
		vlogo = (ImageView) findViewById(R.id.vlogo);

	}

	/**
	 * Dispatches header clicks. Most branches index newShowData with position or read bean, so
	 * they rely on getOnePhotoSet having already succeeded.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homepager_share:
			//分享
			getWindowInstance();
			if(showD){
				// The x offset moves the popup left by the button's own width, plus 60 px when the
				// delete entry is shown; the y offset is -85 passed through pxRodp.
				window.showAsDropDown(homepager_share, -homepager_share.getWidth() - 60, pxRodp.pxRodp(-85));
			}else{
				window.showAsDropDown(homepager_share, -homepager_share.getWidth(), pxRodp.pxRodp(-85));
			}
			break;
		case R.id.homepageritemdetailad_headimage:
			intent = new Intent(HomepagerItemDetailadActivity.this, OtherDataActivity.class);
			// Opens the profile of whoever uploaded the current image, not the set's creator.
			intent.putExtra("OtherID", newShowData.get(position).getUserId());
			startActivity(intent);
			break;
		case R.id.homepageritemdetailad_back:
			finish();
			break;
		case R.id.homepageritemdetailad_praise:
			//如果已点赞
			if(newShowData.get(position).getPraised()){
				cancelPraise(newShowData.get(position).getId(),homepageritemdetailad_praise_image,position);
			}else{
				homepageritemdetailad_praise_image
				.setImageResource(R.drawable.praise_true);
				ImageAnimation(homepageritemdetailad_praise_image);
				praiseImage(photoSetId,newShowData.get(position).getId(),homepageritemdetailad_praise_image,position);
			}
			break;
		case R.id.homepageritemdetailad_comments:
			intent = new Intent(HomepagerItemDetailadActivity.this, HomepagerCommentsActivity.class);
			// The comments screen receives the creator id, a participant list from getAddPicData
			// and the first shown image's URL as its cover.
			Bundle bundle = new Bundle();
			bundle.putLong("receiveUserId", bean.getCreateUserId());
			bundle.putSerializable("addData",(Serializable)getAddPicData());
			bundle.putString("imageUrl", newShowData.get(0).getImageUrl());
			bundle.putInt("type", type);
			bundle.putLong("photoSetId", bean.getId());
			intent.putExtra("bundle", bundle);
			intent.putExtra("showEdit", true);
			startActivity(intent);
			break;
		case R.id.homepageritemdetailad_addlayout:
			//是否可以添加
			if(getIsAddImage() == 3){
				Toast.makeText(this, "你不能再添加照片...", 2000).show();
			}else{
				intent = new Intent(HomepagerItemDetailadActivity.this, PhotoSelectorActivity.class);
				Bundle bundles = new Bundle();
				intent.putExtra("selectorFrom", 5);
				bundles.putLong("addPhotoId",photoSetId);
				bundles.putLong("CreateUserId",bean.getCreateUserId());
				bundles.putInt("addPhotosType",bean.getPhotoSetType());
				// getMaId must run before maxMiId is read, because it is the step that refreshes
				// the field.
				getMaId();
				bundles.putInt("maxMiId",maxMiId);
				bundles.putSerializable("ShowData",(Serializable)newShowData);
				bundles.putString("pictop", bean.getLabel());
				intent.putExtra("bundle", bundles);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Bottom-sheet share dialog for the current picture. Every target captures sendbitmap_layout
	 * as it is currently drawn, so that layout must already be measured.
	 */
	private void showReleaseDialog() {
		final Dialog dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		View view = View.inflate(this, R.layout.sharedialog_layout, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("分享此照片");
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		dialogWindow.setAttributes(lp);
		dialog.show();
		
		LinearLayout cancel = (LinearLayout) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		LinearLayout shaer_weixinfans = (LinearLayout) view.findViewById(R.id.shaer_weixinfans);
		shaer_weixinfans.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				regToWX();
				// This button shares to the WeChat timeline (true); the next one shares to a
				// single chat (false). Both first re-run regToWX so the two flags reflect the
				// current install.
				if(WXboolean && WXbooleans){
					sendBitmap(true);
				}
			}
		});

		LinearLayout shaer_weixin = (LinearLayout) view.findViewById(R.id.shaer_weixin);
		shaer_weixin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				regToWX();
				if(WXboolean && WXbooleans){
					sendBitmap(false);
				}
			}
		});
		
		LinearLayout shaer_qq = (LinearLayout) view.findViewById(R.id.shaer_qq);
		shaer_qq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				regToQQ();
				Bundle params = new Bundle();
				params.putInt("req_type", 5);
				// The QQ share points imageLocalUrl at the same WXsendPNG.png path that sendBitmap
				// and sendMultiMessage write to.
				int width = sendbitmap_layout.getWidth();
        		int height = sendbitmap_layout.getHeight();
				Bitmap bitmap = convertViewToBitmap(sendbitmap_layout,width, height);
				params.putString("imageLocalUrl",new File(Environment.getExternalStorageDirectory() +File.separator+"WXsendPNG.png").getPath());
				params.putInt("cflag", 0x00);
				doShareToQQ(params);
			}
		});
		
		LinearLayout shaer_weibo = (LinearLayout) view.findViewById(R.id.shaer_weibo);
		shaer_weibo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//微博
				sendMultiMessage();
			}
		});
	}
	
	/**
	 * Draws sendbitmap_layout at its current size, compresses it into WXsendPNG.png on external
	 * storage, and returns with a toast if the file does not exist afterwards. Otherwise it sends
	 * the in-memory bitmap to Weibo as an image. Bitmap.createBitmap rejects a zero width or
	 * height, so the layout must have been laid out first.
	 */
	private void sendMultiMessage() {
		int width = sendbitmap_layout.getWidth();
        		int height = sendbitmap_layout.getHeight();
        		Bitmap bmp = convertViewToBitmap(sendbitmap_layout,width, height);
        		File file = new File(Environment.getExternalStorageDirectory() +File.separator+"WXsendPNG.png");
        		BitmapUtil.compressBmpToFile(bmp, file,150);
        		if (!file.exists()) {
        			Toast.makeText(this, "没有找到照片", Toast.LENGTH_LONG).show();
        			return;
        		}
        		iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        		iWeiboShareAPI.registerApp();
        		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();	//初始化微博的分享消息
        		ImageObject imageObject = new ImageObject();  
        		imageObject.setImageObject(bmp);
        		weiboMessage.imageObject = imageObject;

        		//初始化从第三方到微博的消息请求
        		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        		//用transaction唯一标识一个请求
        		request.transaction = String.valueOf(System.currentTimeMillis());
        		request.multiMessage = weiboMessage;

        		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "all");
        		// With no saved token, an empty string is sent. A successful authorization inside
        		// the Weibo flow returns a bundle that onComplete parses and stores through
        		// AccessTokenKeeper.
        		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
        		String token = "";
        		if (accessToken != null) {
        			token = accessToken.getToken();
        		}
        		iWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
        			
        			@Override
        			public void onWeiboException(WeiboException arg0) {
        			}
        			
        			@Override
        			public void onComplete(Bundle bundle) {
        				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
        				AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
        			}
        			
        			@Override
        			public void onCancel() {
        			}
        		});
		
	}
	
	/**
	 * Fills the header for one index and then moves the pager there. setCurrentItem comes last so
	 * that the header is already filled when the page appears. Unlike the page listener, it skips
	 * the time text when the upload date is null, and it shows the add-photo entry only when
	 * bean's status is true.
	 */
	private void ViewShowData(int position) {
		homepageritemdetailad_addlayout.setVisibility(bean.getStatus() ? View.VISIBLE : View.INVISIBLE);
		Picasso.with(this).load(newShowData.get(position).getHeadImageUrl())
		.centerCrop().resize(80, 80)
				.error(R.drawable.default_headimage)
				.into(homepageritemdetailad_headimage);
		if (newShowData.get(position).getUserId() == -1) {
			vlogo.setVisibility(View.VISIBLE);
		} else {
			vlogo.setVisibility(View.INVISIBLE);
		}
		homepageritemdetailad_counttext.setText((position + 1) + "/" + newShowData.size());
		if (newShowData.get(position).getRemark() != null
				&& !newShowData.get(position).getRemark().equals("")) {
			homepageritemdetailad_name.setText(newShowData.get(position)
					.getRemark());
		} else {
			homepageritemdetailad_name.setText(newShowData.get(position)
					.getNickName());
		}
		if (newShowData.get(position).getUploadDate() != null) {
			homepageritemdetailad_time.setText(TimeUtil.getStrTime(newShowData
					.get(position).getUploadDate()));
		}
		if (newShowData.get(position).getImageDesc() != null
				&& !newShowData.get(position).getImageDesc().equals("")) {
			homepageritemdetailad_context.setText(newShowData.get(position)
					.getImageDesc());
		} else {
			homepageritemdetailad_context.setText("分享照片");
		}
		homepageritemdetailad_context.getPaint().setFakeBoldText(true);
		homepageritemdetailad_praise_image
				.setImageResource(newShowData.get(position).getPraised() ? R.drawable.praise_true
						: R.drawable.praise_false);
		// When the pager already shows this item, onPageSelected may not fire, which is why the
		// header is filled here directly.
		homepageritemdetailad_viewpager.setCurrentItem(position);
	}
	
	/**
	 * Builds a 300 ms set that fades the icon to transparent while scaling it 2.5 times around its
	 * centre. setAnimation only attaches it, so it plays on the next draw, and clearAnimation at
	 * the end restores the icon's normal look.
	 */
	private void ImageAnimation(final ImageView image) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.5f, 1.0f,
				2.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		AnimationSet animationset = new AnimationSet(true);
		animationset.addAnimation(alphaAnimation);
		animationset.addAnimation(scaleAnimation);
		animationset.setDuration(300);
		animationset.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				image.clearAnimation();
			}
		});
		image.setAnimation(animationset);

	}
	
	/**
	 * Fetches one photo set by id, sending the session's randomStr and userId read from ACache
	 * under their md5 keys. It runs at start-up and again after each add-image broadcast, and
	 * every success replaces bean, newShowData and the whole pager adapter.
	 */
	private void getOnePhotoSet(long photoSetId){
		RequestParams params = new RequestParams();
		params.put("randomStr",
				ACache.get(HomepagerItemDetailadActivity.this).getAsString(
						MD5.md5("randomStr")));
		params.put("userId",
				ACache.get(HomepagerItemDetailadActivity.this).getAsString(
						MD5.md5("userId")));
		params.put("photoSetId", photoSetId);
		HttpUtil.get(getOnePhotoSetUrl, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(
								HomepagerItemDetailadActivity.this,
								"请求失败，请查看网络",
								2000).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// A reply whose status is false shows the server's message and leaves bean
						// and the pager untouched.
						if (response.optBoolean("status")) {
							bean = JSON.parseObject(response.optString("data"), PagerBean.class);
							// setShowData also rebuilds newShowData, so ViewShowData(position)
							// afterwards uses the filtered indices; position must already be below
							// the new size.
							adapter = new MPagerAdapter(setShowData(bean));
							homepageritemdetailad_viewpager.setAdapter(adapter);
							ViewShowData(position);
							if(bean.getLabel() != null && !bean.getLabel().equals("")){
								topictext.setText("#"+bean.getLabel()+"#");
							}else{
								topictext.setVisibility(View.INVISIBLE);
							}
							layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
							// Pushes the topic label down to the bottom of the square image, for
							// example 1080 - 60 - pxRodp(5) for a 1080 px wide screen and a 60 px
							// tall label. getHeight returns 0 if the label has not been laid out
							// yet.
							layoutParams.setMargins(0, HomepagerItemDetailadActivity.this.params.height - topictext.getHeight() - pxRodp.pxRodp(5), 0, 0);
							topictext.setLayoutParams(layoutParams);
						} else {
							Toast.makeText(
									HomepagerItemDetailadActivity.this,
									response.optString("message"),
									2000).show();
						}
					}

				});
	}
	/**
	 * Rebuilds newShowData from bean, keeping only entries that are non-null, marked uploaded and
	 * have a non-empty URL. For example, [uploaded A, pending B, uploaded C] becomes [A, C], so C
	 * moves from index 2 to index 1.
	 */
	private void settingData(PagerBean bean){
		newShowData = new ArrayList<PagerBean.ImageListBean>();
		for (int i = 0; i < bean.getImageList().size(); i++) {
			if(bean.getImageList().get(i) != null && bean.getImageList().get(i).getUploaded() && bean.getImageList().get(i).getImageUrl() != null
					&& !bean.getImageList().get(i).getImageUrl().equals("")){
					newShowData.add(bean.getImageList().get(i));
			}
		}
	}

	/**
	 * Runs settingData and then inflates one page per remaining image, loading it at full size. A
	 * page click opens the zoom dialog only when none is showing, so a quick double tap cannot
	 * stack two dialogs.
	 */
	private List<View> setShowData(PagerBean bean) {
		showData = new ArrayList<View>();
		settingData(bean);
		for (int i = 0; i < newShowData.size(); i++) {
			View view = View.inflate(this,
					R.layout.homepageritemdetailad_pageritem_layout, null);
			final String url = newShowData.get(i).getImageUrl();
			ImageView photoView = (ImageView) view.findViewById(R.id.photoView);
			Picasso.with(this)
					.load(url)
					.placeholder(R.drawable.default_image)
					.error(R.drawable.default_image)
					.into(photoView);
			photoView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if(dialog == null || !dialog.isShowing()){
						showDialog(url);
					}
				}
			});
			showData.add(view);
		}
		return showData;
	}
	/**
	 * Builds pages from the list as it stands after deletions, without refiltering bean, and loads
	 * each image resized to 500 by 500. The handler's rebuild message calls it after the receiver
	 * has pruned newShowData.
	 */
	private List<View> deleteShowData(List<PagerBean.ImageListBean> newShowData) {
		showData = new ArrayList<View>();
		for (int i = 0; i < newShowData.size(); i++) {
			View view = View.inflate(this,
					R.layout.homepageritemdetailad_pageritem_layout, null);
			final String url = newShowData.get(i).getImageUrl();
			ImageView photoView = (ImageView) view.findViewById(R.id.photoView);
			Picasso.with(this)
					.load(url)
					.resize(500,500)
					.placeholder(R.drawable.default_image)
					.error(R.drawable.default_image)
					.into(photoView);
			photoView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if(dialog == null || !dialog.isShowing()){
						showDialog(url);
					}
				}
			});
			showData.add(view);
		}
		return showData;
	}
	// 微信分享api
	private void regToWX() {
		// Creates the WeChat API object and sets both flags. registerApp is called only when
		// WeChat is installed and its API is supported; otherwise a toast explains which step
		// failed.
		WXapi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		if (!WXapi.isWXAppInstalled()) {
			WXboolean = false;
			Toast.makeText(this, "请先安装微信应用", Toast.LENGTH_SHORT).show();
		}else{
			WXboolean = true;
			// 检测是否是支持发布朋友圈
			if (!WXapi.isWXAppSupportAPI()) {
				WXbooleans= false;
				Toast.makeText(this, "请先更新微信应用", Toast.LENGTH_SHORT).show();
			}else{
				WXbooleans = true;
				WXapi.registerApp("YOUR_WEIXIN_APP_ID");
			}
		}
	}
	
	/**
	 * Snapshots sendbitmap_layout, compresses it into WXsendPNG.png and sends that file path as a
	 * WeChat image. The thumbnail is decoded back from the written file and scaled to 100 by 150,
	 * which is why the original bitmap can be recycled before the send.
	 */
	private void sendBitmap(boolean isTimelineCb) {
		int width = sendbitmap_layout.getWidth();
        		int height = sendbitmap_layout.getHeight();
        		Bitmap bmp = convertViewToBitmap(sendbitmap_layout,width, height);
        		File file = new File(Environment.getExternalStorageDirectory() +File.separator+"WXsendPNG.png");
        		BitmapUtil.compressBmpToFile(bmp, file,150);
        		if (!file.exists()) {
        			Toast.makeText(this, "没有找到照片", Toast.LENGTH_LONG).show();
        			return;
        		}
        		WXImageObject imgObj = new WXImageObject();
        		imgObj.setImagePath(file.getPath());
        		
        		WXMediaMessage msg = new WXMediaMessage();
        		msg.mediaObject = imgObj;
        		
        		Bitmap thumbBmp = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(file.getPath()),100, 150, true);
        		bmp.recycle();
        		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
        		
        		SendMessageToWX.Req req = new SendMessageToWX.Req();
        		req.transaction = buildTransaction("img");
        		req.message = msg;
        		// true sends to the timeline scene and false to a single chat.
        		req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        		WXapi.sendReq(req);
		
		
	}

	/**
	 * 将指定的view转成bitmap对象
	 */
	public Bitmap convertViewToBitmap(View view, int bitmapWidth, int bitmapHeight) {
         // The bitmap has exactly the requested size, and anything the view draws outside that
         // area is clipped.
         Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
         view.draw(new Canvas(bitmap));

         return bitmap;
	}
	
	/**
	 * Tags a WeChat request with a prefix plus the current millisecond time, for example "img"
	 * followed by the clock value, so that a reply can be matched to its request.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	
	/**
	 * Incoming WeChat requests are ignored; only replies to this screen's sends are handled, in
	 * onResp.
	 */
	@Override
	public void onReq(BaseReq arg0) {
		
	}

	/**
	 * Turns a WeChat reply code into a toast: success, cancelled, denied, or a general message for
	 * any other code.
	 */
	@Override
	public void onResp(BaseResp resp) {
		String result;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "发送成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "发送取消";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "发送被拒绝";
			break;
		default:
			result = "发送返回";
			break;
		}
		
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * The QQ share is posted to the SDK's main-thread handler. Nothing happens if regToQQ has not
	 * yet created mTencent.
	 */
	private void doShareToQQ(final Bundle params) {
		// QQ分享要在主线程做
		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				if (null != mTencent) {
					mTencent.shareToQQ(HomepagerItemDetailadActivity.this, params, qqShareListener);
				}
			}
		});
	}
	/**
	 * QQ share results are ignored in every case.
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

	
	/**
	 * Builds one PartakeBean per entry in bean's full image list, including pending ones. Users
	 * who appear several times are kept once per image and are not merged.
	 */
	public List<PartakeBean> getAddPicData(){
		addPicData = new ArrayList<PartakeBean>();
		for (int i = 0; i < bean.getImageList().size(); i++) {
			PartakeBean data = new PartakeBean();
			data.setHeadImage(bean.getImageList().get(i).getHeadImageUrl());
			data.setName(bean.getImageList().get(i).getNickName());
			data.setUserId(bean.getImageList().get(i).getUserId());
			addPicData.add(data);
		}
		return addPicData;
	}
	
	/**
	 * Recreated on each QQ tap. doShareToQQ skips sharing while this field is still null.
	 */
	private void regToQQ() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
	}
	
	/**
	 * Sends the unlike request for one image. On success the icon turns off, the entry's praised
	 * flag is cleared and a praise broadcast with false goes out. On a network failure or a false
	 * status the icon is set back to liked.
	 */
	private void cancelPraise(final long imageId,final ImageView image,final int selsetCurrent){
		RequestParams params = new RequestParams();
		params.put("randomStr",
				ACache.get(HomepagerItemDetailadActivity.this).getAsString(
						MD5.md5("randomStr")));
		params.put("userId",
				ACache.get(HomepagerItemDetailadActivity.this).getAsString(
						MD5.md5("userId")));
		params.put("imageId", imageId);
		HttpUtil.post(cancelPraiseUrl, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(
								HomepagerItemDetailadActivity.this,
								"请求失败，请查看网络",
								2000).show();
						image.setImageResource(R.drawable.praise_true);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response.optBoolean("status")) {
							Log.i("取消点赞", "true");
							image.setImageResource(R.drawable.praise_false);
							newShowData.get(selsetCurrent).setPraised(false);
							processPraiseMessage(HomepagerItemDetailadActivity.this,photoSetId,imageId,false,type);
						} else {
							Toast.makeText(
									HomepagerItemDetailadActivity.this,
									response.optString("message"),
									2000).show();
							image.setImageResource(R.drawable.praise_true);
						}
					}

				});
	}
	
	
	/**
	 * Sends the like request. The icon was already switched by onClick, so a failure or false
	 * status sets it back to unliked. On success the entry is marked praised and a praise
	 * broadcast with true goes out.
	 */
	private void praiseImage(final long photoSetId,final long imageId,final ImageView image,final int positions){
		RequestParams params = new RequestParams();
		params.put("randomStr",
				ACache.get(HomepagerItemDetailadActivity.this).getAsString(
						MD5.md5("randomStr")));
		params.put("userId",
				ACache.get(HomepagerItemDetailadActivity.this).getAsString(
						MD5.md5("userId")));
		params.put("photoSetId",photoSetId);
		params.put("imageId", imageId);
		HttpUtil.post(praiseImageUrl, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(
								HomepagerItemDetailadActivity.this,
								"请求失败，请查看网络",
								2000).show();
						image.setImageResource(R.drawable.praise_false);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response.optBoolean("status")) {
							newShowData.get(positions).setPraised(true);
							processPraiseMessage(HomepagerItemDetailadActivity.this,photoSetId,imageId,true,type);
							//如果创建者不是自己
							if (bean.getCreateUserId() != Long.parseLong(ACache.get(
									HomepagerItemDetailadActivity.this).getAsString(
									MD5.md5("userId")))) {
								String imageurl = newShowData.get(positions).getImageUrl();
								String image1 = HttpUtil.mapUrl("http://203.0.113.10:8080/img");
								// The image key is the part of the URL after the mapped image
								// prefix. For example, prefix P and URL P + "k.jpg" split into
								// ["", "k.jpg"], giving "k.jpg". String.split treats the prefix as
								// a regular expression.
								String[]  imageKey = imageurl.split(image1);
								push(newShowData.get(positions).getUserId(), "", 4, photoSetId, imageId, imageKey[1], "", "");
								newShowData.get(positions).setPraised(true);
							}
						} else {
							Toast.makeText(
									HomepagerItemDetailadActivity.this,
									response.optString("message"),
									2000).show();
							image.setImageResource(R.drawable.praise_false);
						}
					}

				});
	
	}
	
	//消息推送
	private void push(long receiveUserId,String affectedUserIdStr,int type,long photoSetId,
			long imageId,String imageKey,String commentId,String commentContent){
		// Posts a notification request with the session credentials and the given fields. Success
		// is only logged, and failure shows a network toast; the caller's state does not depend on
		// the outcome.
		RequestParams params = new RequestParams();
		params.put("randomStr",
				ACache.get(HomepagerItemDetailadActivity.this).getAsString(
						MD5.md5("randomStr")));
		params.put("userId",
				ACache.get(HomepagerItemDetailadActivity.this).getAsString(
						MD5.md5("userId")));
		params.put("receiveUserId", receiveUserId);
		params.put("affectedUserIdStr", affectedUserIdStr);
		params.put("type", type);
		params.put("photoSetId", photoSetId);
		params.put("imageId", imageId);
		params.put("imageKey", imageKey);
		params.put("commentId", commentId);
		params.put("commentContent", commentContent);
		HttpUtil.post(pushUrl, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(
								HomepagerItemDetailadActivity.this,
								"请求失败，请查看网络",
								2000).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response.optBoolean("status")) {
							Log.i("点赞推送", "成功");
						} else {
							Toast.makeText(
									HomepagerItemDetailadActivity.this,
									response.optString("message"),
									2000).show();
						}
					}

				});
	
	}
	
	
	/**
	 * Tells MainActivity's receiver about the added image, sending the last added bean, the set id
	 * and type inside a "bundle" extra.
	 */
	private void processCustomMessage(Context context) {
		Intent mIntent = new Intent(MainActivity.ACTION_INTENT_DETAILEADDIMAGE);
		Bundle bundle = new Bundle();
		bundle.putSerializable("data",addData);
		bundle.putLong("photoId", photoSetId);
		bundle.putInt("type", type);
		mIntent.putExtra("bundle", bundle);
		context.sendBroadcast(mIntent);
	}
	
	/**
	 * Tells the home list to drop this photo set after a successful whole-set delete.
	 */
	private void processDeleteCustomMessage() {
		Intent mIntent = new Intent(MainActivity.ACTION_INTENT_DELETEITEM);
		Bundle bundle = new Bundle();
		bundle.putLong("photoId", photoSetId);
		mIntent.putExtra("bundle", bundle);
		sendBroadcast(mIntent);
	}
	
	/**
	 * Tells MeFragment to refresh after the set has been deleted.
	 */
	private void processDeleteCustomMeMessage() {
		Intent mIntent = new Intent(MeFragment.ACTION_INTENT_ADDIMAGEME);
		sendBroadcast(mIntent);
	}
	
	/**
	 * Broadcasts a like or unlike as flat extras (photoId, imageId, praise, type) so that list
	 * screens can update their icons without fetching again.
	 */
	private void processPraiseMessage(Context context,long photoId,long imageId,boolean praise,int type) {
		Intent mIntent = new Intent(MainActivity.ACTION_INTENT_PRAISE);
		mIntent.putExtra("photoId", photoId);
		mIntent.putExtra("imageId", imageId);
		mIntent.putExtra("praise", praise);
		mIntent.putExtra("type", type);
		context.sendBroadcast(mIntent);
	}
	
	
	
	/**
	 * 从本地选择照片
	 */
	public void selectPicFromLocal() {
		Intent intent;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(
					Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	/**
	 * Ignores every result that is not RESULT_OK. A gallery pick stores either its URI or, when
	 * the URI is null, the "data" bitmap in the extras, and then lets the handler start the crop
	 * screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// This branch sends the bitmap field as it stands to the crop screen with from = 10.
			case TAKE_PICTURE:
				Intent intent = new Intent(this, CropPic_Activity.class);
				Bundle bundles = new Bundle();
				bundles.putParcelable("bitmap", bitmap);
				bundles.putLong("addPhotoId",bean.getId());
				bundles.putLong("CreateUserId",bean.getCreateUserId());
				bundles.putInt("addPhotosType",bean.getPhotoSetType());
				getMaId();
				bundles.putInt("maxMiId",maxMiId);
				bundles.putSerializable("ShowData",(Serializable)newShowData);
				intent.putExtra("bundle", bundles);
				intent.putExtra("from", 10);
				startActivity(intent);
				break;
			case REQUEST_CODE_LOCAL:
				// The uri field keeps its value between picks, and the handler branches on it.
				uri = data.getData();
				if (uri != null) {
				} else { // 系统会在 data 中存储一个 Bitmap ，可以直接从中获取拍摄的照片的 Bitmap
					Bundle extras = data.getExtras();
					bitmap = (Bitmap) extras.get("data");
				}
				handler.sendEmptyMessage(TAKE_PICTURE);
				break;
			default:
				break;
			}

		}
	}
	
	private int getMaxNum(Object[] objects){
		Arrays.sort(objects);
		return objects.length != 0 ?  (int)objects[0] : 0;
	}
	
	/**
	 * Gathers ids of the current user's entries in newShowData that are not uploaded and have no
	 * URL, and updates maxMiId only when at least one is found. Ids are narrowed from long to int
	 * through their string form, so Integer.parseInt throws for values beyond the int range.
	 */
	private void getMaId(){
		List<Integer> cuond = new ArrayList<Integer>();
		for (int i = 0; i < newShowData.size(); i++) {
			if(newShowData.get(i).getUserId() == Long.parseLong(ACache.get(HomepagerItemDetailadActivity.this).getAsString(MD5.md5("userId")))
					&& newShowData.get(i).getUploaded() == false && newShowData.get(i).getImageUrl() == null){
				cuond.add(Integer.parseInt(newShowData.get(i).getId()+""));
			}
		}
		if(cuond.size() != 0){
			maxMiId = getMaxNum(cuond.toArray());
		}
	}
	
	/**
	 * Main-thread handler. Message TAKE_PICTURE opens the crop screen with from = 3, passing the
	 * picked URI when present and otherwise the bitmap. Message 2 rebuilds the pager from the
	 * pruned newShowData after a delete broadcast.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TAKE_PICTURE:
				Intent intent = new Intent(HomepagerItemDetailadActivity.this, CropPic_Activity.class);
				intent.putExtra("from", 3);

				if (uri != null) {
					Bundle bundles = new Bundle();
					bundles.putLong("addPhotoId",bean.getId());
					bundles.putLong("CreateUserId",bean.getCreateUserId());
					bundles.putInt("addPhotosType",bean.getPhotoSetType());
					getMaId();
					bundles.putInt("maxMiId",maxMiId);
					bundles.putSerializable("ShowData",(Serializable)newShowData);
					intent.putExtra("bundle", bundles);
					intent.putExtra("uri", uri);
				} else {
					Bundle bundles = new Bundle();
					bundles.putParcelable("bitmap", bitmap);
					bundles.putLong("addPhotoId",bean.getId());
					bundles.putLong("CreateUserId",bean.getCreateUserId());
					bundles.putInt("addPhotosType",bean.getPhotoSetType());
					getMaId();
					bundles.putInt("maxMiId",maxMiId);
					bundles.putSerializable("ShowData",(Serializable)newShowData);
					intent.putExtra("bundle", bundles);
				}

				startActivity(intent);
				break;
			// A brand-new adapter replaces the old one, so every page view is rebuilt, and
			// ViewShowData then restores the index the receiver chose.
			case 2:
				adapter = new MPagerAdapter(deleteShowData(newShowData));
				Log.e("newShowData", newShowData.size()+"");
					homepageritemdetailad_viewpager.setAdapter(adapter);
					ViewShowData(position);
				break;
			default:
				break;
			}

		};
	};
	
	
	/**
	 * 获取是否可以添加照片，返回3时不能再添加
	 * @return
	 */
	private int getIsAddImage(){
		int addCound = 0;
		List<PagerBean.ImageListBean> newBean = new ArrayList<PagerBean.ImageListBean>();
		for (int i = 0; i < bean.getImageList().size(); i++) {
			if(bean.getImageList().get(i).getUserId() == Long.parseLong(ACache.get(HomepagerItemDetailadActivity.this).getAsString(MD5.md5("userId")))  && bean.getImageList().get(i).getUploaded() == false){
				newBean.add(bean.getImageList().get(i));
			}else if ((bean.getImageList().get(i).getUserId() == Long.parseLong(ACache.get(HomepagerItemDetailadActivity.this).getAsString(MD5.md5("userId")))  && 
					bean.getImageList().get(i).getUploaded() == true) && bean.getImageList().get(i).getImageUrl()!=null) {
				if(addCound != 3){
					addCound ++;
				}
			}
		}
		if(newBean.size() == 0){
			if(addCound >= 3){
				return 3;
			}else{
				return 2;
			}
		}else{
			return 1;
		}
	} 
	
	private int getAddImageType(){
		int idCount = 0;
		for (int i = 0; i < bean.getImageList().size(); i++) {
			if(Long.parseLong(ACache.get(HomepagerItemDetailadActivity.this).getAsString(MD5.md5("userId"))) == bean.getImageList().get(i).getUserId() && 
					(bean.getImageList().get(i).getImageUrl() == null || bean.getImageList().get(i).getImageUrl().equals(""))){
				idCount ++;
			}
		}
		return  idCount != 0 ? 1 : 2;
	}

	/**
	 * 注册添加、删除照片的广播接收器
	 */
	public void registerMessageReceiver() {
		mReceiver = new MReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telnemex.chuantu.addimage");
		filter.addAction(DELETE);
		registerReceiver(mReceiver, filter);
	}
	
	
	/**
	 * Pager adapter over views built in advance. The data list is never changed after
	 * construction; any change in content is handled by creating a new adapter, not by calling
	 * notifyDataSetChanged.
	 */
	private class MPagerAdapter extends PagerAdapter {

		private List<View> data;

		public MPagerAdapter(List<View> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(data.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page object is its own View, so isViewFromObject can compare by identity.
			container.addView(data.get(position), 0);
			return data.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	};

	
	
	/**
	 * Applies changes made on other screens to this set's state.
	 */
	private class MReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// For an added image, position is set to the old count, the index just past the
			// previous last entry, and the set is fetched again so that the pager rebuilds with
			// the addition.
			if (intent.getAction().equals("com.telnemex.chuantu.addimage")) {
				 addData = (PagerBean.ImageListBean) intent.getBundleExtra("bundle").get("data");
				position = newShowData.size();
				isAddImage = true;
				getOnePhotoSet(photoSetId);
				
			}else if(intent.getAction().equals(DELETE)){
				List<PagerBean.ImageListBean> deleteList = (List<PagerBean.ImageListBean>) intent.getBundleExtra("bundle").get("deleteData");
				// The delete branch requires position to index an existing entry, because the
				// current image's id is read first.
				PagerBean.ImageListBean positionBean = newShowData.get(position);
				Log.e("positionBean =======",positionBean.getId()+"");
				boolean positionIsD = false;
				PagerBean.ImageListBean deleteBean = null;
				List<PagerBean.ImageListBean> newDelete = new ArrayList<PagerBean.ImageListBean>();
				for (int i = 0; i < deleteList.size(); i++) {
					if(positionBean.getId() == deleteList.get(i).getId()){
						positionIsD = true;
					}
				}
				//position的数据没被删除
					if(!positionIsD){
						for (int i = 0; i < deleteList.size(); i++) {
							//查找被删除的bean
							for (int j = 0; j < newShowData.size(); j++) {
								if(deleteList.get(i).getId() == newShowData.get(j).getId()){
									newDelete.add(newShowData.get(j));
								}
							}
						}
						newShowData.removeAll(newDelete);
						for (int i = 0; i < newShowData.size(); i++) {
							if(positionBean.getId() == newShowData
									.get(i).getId()){
								position = i;
							}
						}
					}else{
						// Each pass first takes the entry as a candidate and then clears it if it
						// appears in deleteList; the loop condition stops at the first survivor.
						// The scan goes forward from position, and then backward if nothing was
						// found.
						for (int i = position; i < newShowData.size() && deleteBean == null; i++) {
							deleteBean = newShowData.get(i);
							for (int k = 0; k < deleteList.size(); k++) {
								if(newShowData.get(i).getId() == deleteList.get(k).getId()){
									deleteBean = null;
									break;
								}
							}
						}
						// For example, ids [10, 11, 12, 13] at position 1 with 11 and 12 deleted:
						// the forward scan reaches 13, the list becomes [10, 13] and position
						// becomes 1.
						for (int i = position - 1; i >= 0 && deleteBean == null; i--) {
							deleteBean = newShowData.get(i);
							for (int k = 0; k < deleteList.size(); k++) {
								if(newShowData.get(i).getId() == deleteList.get(k).getId()){
									deleteBean = null;
									break;
								}
							}
						}
						//查找被删除的bean
						for (int c = 0; c < deleteList.size(); c++) {
							for (int j = 0; j < newShowData.size(); j++) {
								if(deleteList.get(c).getId() == newShowData.get(j).getId()){
									newDelete.add(newShowData.get(j));
								}
							}
						}
						//把原来的删除
						newShowData.removeAll(newDelete);
						for (int i = 0; i < newShowData.size(); i++) {
							if(deleteBean.getId() == newShowData
									.get(i).getId()){
								position = i;
								break;
							}
						}
					}
				// The rebuild is left to the handler's message 2, which recreates the pager from
				// the pruned list.
				handler.sendEmptyMessage(2);
			}
		}
	
	}
	
	/**
	 * Creates the popup only once. Later calls dismiss it but keep the reference, and the caller
	 * then shows it again.
	 */
	private void getWindowInstance() {
		if (window != null) {
			window.dismiss();
		} else {
			getShareWindow();
		}
	}

	/**
	 * Builds the share/report/delete popup. The delete entry is always shown to the set's creator;
	 * other users see it only when they have an uploaded image with a URL in the set, and showD
	 * records that result for the popup offset.
	 */
	private void getShareWindow() {
			showD = false;;
			View c_popupWindow = View.inflate(HomepagerItemDetailadActivity.this,
					R.layout.homepageritemshare_window_layout, null);
			final TextView shareurl = (TextView) c_popupWindow
					.findViewById(R.id.shareurl);
			TextView longpic = (TextView) c_popupWindow.findViewById(R.id.longpic);
			TextView report = (TextView) c_popupWindow.findViewById(R.id.report);
			TextView delete = (TextView) c_popupWindow.findViewById(R.id.delete);
			View deleteview = c_popupWindow.findViewById(R.id.deleteview);
			showWidth = deleteview.getWidth();
			
			if(bean.getCreateUserId() != Long.parseLong(ACache.get(HomepagerItemDetailadActivity.this).getAsString(MD5.md5("userId")))){
				for (int i = 0; i < newShowData.size(); i++) {
					if(newShowData.get(i).getUserId() == Long.parseLong(ACache.get(HomepagerItemDetailadActivity.this).getAsString(MD5.md5("userId"))) 
							&& newShowData.get(i).getUploaded() == true && newShowData.get(i).getImageUrl() != null){
						showD = true;
					}
				}
				if(showD){
					delete.setVisibility(View.VISIBLE);
				}else{
					delete.setVisibility(View.GONE);
					deleteview.setVisibility(View.GONE);
				}
			}else{
				delete.setVisibility(View.VISIBLE);
			}
			// Report opens HomepagerDeleteActivity with type 2 and every shown image, then closes
			// the popup and clears window so that the next share click builds a new one.
			report.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HomepagerItemDetailadActivity.this, HomepagerDeleteActivity.class);
					Bundle deletebundle = new Bundle();
					deletebundle.putLong("photoSetId", bean.getId());
					deletebundle.putInt("type", 2);
					deletebundle.putSerializable("data", (Serializable)newShowData);
					intent.putExtra("bundle", deletebundle);
					startActivity(intent);
					if(window.isShowing()){
						window.dismiss();
						window = null;
					}
				}
			});
			
			delete.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(window.isShowing()){
						window.dismiss();
						window = null;
					}
					// A user who is not the creator goes straight to the delete screen with only
					// their own images, using type 1 and deletetype 3. The creator instead picks
					// between deleting photos and deleting the whole set.
					if (bean.getCreateUserId() != Long.parseLong(ACache.get(HomepagerItemDetailadActivity.this).getAsString(MD5.md5("userId")))) {
						List<PagerBean.ImageListBean> newData = new ArrayList<PagerBean.ImageListBean>();
								for (int i = 0; i < newShowData.size(); i++) {
									if(newShowData.get(i).getUserId() == Long.parseLong(ACache.get(HomepagerItemDetailadActivity.this).getAsString(MD5.md5("userId")))){
										newData.add(newShowData.get(i));
									}
								}
						Intent intent = new Intent(HomepagerItemDetailadActivity.this, HomepagerDeleteActivity.class);
						Bundle deletebundle = new Bundle();
						deletebundle.putLong("photoSetId", bean.getId());
						if (bean.getCreateUserId() == Long.parseLong(ACache.get(
								HomepagerItemDetailadActivity.this).getAsString(
								MD5.md5("userId")))) {
							deletebundle.putBoolean("isCreateUser", true);
						}else{
							deletebundle.putBoolean("isCreateUser", false);
						}
						deletebundle.putInt("type", 1);
						deletebundle.putInt("deletetype", 3);
						deletebundle.putSerializable("data",(Serializable)newData);
						deletebundle.putInt("from", 0);
						intent.putExtra("bundle", deletebundle);
						startActivity(intent);
					}else{
					new ActionSheetDialog(HomepagerItemDetailadActivity.this)
					.builder()
					.setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.addSheetItem("删除照片", null, new OnSheetItemClickListener() {
						
						@Override
						public void onClick(int which) {
							List<PagerBean.ImageListBean> newData = new ArrayList<PagerBean.ImageListBean>();
							for (int i = 0; i < newShowData.size(); i++) {
								if(newShowData.get(i).getUserId() == Long.parseLong(ACache.get(HomepagerItemDetailadActivity.this).getAsString(MD5.md5("userId")))){
									newData.add(newShowData.get(i));
								}
							}
							Intent intent = new Intent(HomepagerItemDetailadActivity.this, HomepagerDeleteActivity.class);
							Bundle deletebundle = new Bundle();
							deletebundle.putLong("photoSetId", bean.getId());
							if (bean.getCreateUserId() == Long.parseLong(ACache.get(
									HomepagerItemDetailadActivity.this).getAsString(
									MD5.md5("userId")))) {
								deletebundle.putBoolean("isCreateUser", true);
							}else{
								deletebundle.putBoolean("isCreateUser", false);
							}
							deletebundle.putInt("type", 1);
							deletebundle.putInt("deletePosition", position);
							deletebundle.putSerializable("data",(Serializable)newData);
							deletebundle.putInt("deletetype", 3);
							deletebundle.putInt("from", 0);
							intent.putExtra("bundle", deletebundle);
							startActivity(intent);
						}
					})
					.addSheetItem("删除整条",
							SheetItemColor.Red, new OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									// The progress dialog is created on first use and is dismissed
									// and nulled in every outcome of deletePhotoSet.
									if(progress == null){
										progress= CustomProgress.show(HomepagerItemDetailadActivity.this, "请稍后...",
												false, null);
										}
									progress.show();
									deletePhotoSet(bean.getId(),position);
								}
							}).show();
					}

				}
			});
			shareurl.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The link share opens only when addAuthority is 1; otherwise a toast says the
					// set is restricted. The popup closes in both cases.
					if(bean.getAddAuthority() == 1){
						showReleaseUrlDialog();
					}else{
						Toast.makeText(HomepagerItemDetailadActivity.this, "此相片集权限已限定", 2000).show();
					}
					if(window.isShowing()){
						window.dismiss();
						window = null;
					}
				}
			});

			longpic.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The long-picture entry opens HomepagerDeleteActivity with type 3, the topic
					// label and all shown images.
					Intent intent = new Intent(HomepagerItemDetailadActivity.this, HomepagerDeleteActivity.class);
					Bundle deletebundle = new Bundle();
					deletebundle.putLong("photoSetId", bean.getId());
					deletebundle.putInt("type", 3);
					deletebundle.putString("topic", bean.getLabel());
					deletebundle.putSerializable("data", (Serializable)newShowData);
					intent.putExtra("bundle", deletebundle);
					startActivity(intent);
					if(window.isShowing()){
						window.dismiss();
						window = null;
					}
				}
			});

			ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 0);
			TranslateAnimation animation2 = new TranslateAnimation(0, 0, -20, 0);
			AnimationSet animationset = new AnimationSet(true);
			animationset.addAnimation(animation);
			animationset.addAnimation(animation2);
			window = new PopupWindow(c_popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Outside-touchable and focusable, so a tap outside closes it.
			window.setOutsideTouchable(true);
			window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);// 显示输入法
			window.setFocusable(true);
			// 设置PopupWindow显示和隐藏时的过渡动画效果
			window.setAnimationStyle(R.style.WindowAnimation);
			// Any touch on the popup's own content dismisses it and clears window. Returning false
			// lets the touched entry still receive its click.
			c_popupWindow.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (window != null && window.isShowing()) {
						window.dismiss();
						window = null;
					}
					return false;
				}
			});

	}

	/**
	 * Builds the single grid page of four share targets: WeChat chat, WeChat timeline, QQ and
	 * Qzone, at indices 0 to 3. With a topic label the participant count is first fetched through
	 * getImageCountOfTopic with type codes 4, 5, 3 and 2; without one, the size of newShowData is
	 * used.
	 */
	private List<View> getPageData() {
		List<View> pageData = new ArrayList<View>();
		GridView gridView;
		gridView = new GridView(this);
		gridView.setSelector(new ColorDrawable(0));
		gridView.setNumColumns(4);
		List<Map<String, Object>> gridlist = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("image", R.drawable.share_weixin);
		map.put("text", "微信好友");
		gridlist.add(map);
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("image", R.drawable.share_weixinfans);
		map1.put("text", "微信朋友圈");
		gridlist.add(map1);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("image", R.drawable.share_qq);
		map2.put("text", "QQ");
		gridlist.add(map2);
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("image", R.drawable.share_qqz);
		map3.put("text", "QQ空间");
		gridlist.add(map3);
		MyAdapter myAdapter = new MyAdapter(gridlist);
		gridView.setAdapter(myAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				//分享主题
                String title;
                if(bean.getLabel() != null && !bean.getLabel().equals("")){
                	title = bean.getLabel();
                }else{
                	title ="分享照片";
                }
                String LABEL = bean.getLabel();
                
				if (index == 0) {
					// The link dialog is closed before sharing so that the SDK's screen is not
					// placed under it.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					//有话题时先获取图片集数量再分享到微信好友
					if(bean.getLabel() != null && !bean.getLabel().equals("")){
					getImageCountOfTopic(bean.getId(),LABEL,title,4);
					}else{
					//默认的图片集
					weixinShare(title,newShowData.size());
					}
				} else if (index == 1) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					if(bean.getLabel() != null && !bean.getLabel().equals("")){
						getImageCountOfTopic(bean.getId(),LABEL,title,5);
					}else{
						weixinfansShare(title,newShowData.size());
					}
				} else if (index == 2) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					if(bean.getLabel() != null && !bean.getLabel().equals("")){
						getImageCountOfTopic(bean.getId(),LABEL,title,3);
					}else{
					//调用分享方法，分享QQ好友类型，默认的图片集
					qqShare(title,newShowData.size());
					}
				} else if (index == 3) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					if(bean.getLabel() != null && !bean.getLabel().equals("")){
						getImageCountOfTopic(bean.getId(),LABEL,title,2);
					}else{
					//调用分享方法，分享QQ空间类型，默认的图片集
					qzoneShare(title,newShowData.size());
					}
				}
			}
		});
		gridView.setSelector(new ColorDrawable(0));
		MyAdapter myAdapter1 = new MyAdapter(gridlist);
		gridView.setAdapter(myAdapter1);
		pageData.add(gridView);
		return pageData;
	}
	
	/**
	 * Grid adapter over maps whose "image" key holds a drawable resource id as an Integer and
	 * whose "text" key holds the label.
	 */
	private class MyAdapter extends BaseAdapter{
		
		List<Map<String, Object>> listgrid;
		
		private MyAdapter(List<Map<String, Object>> listgrid) {
			this.listgrid = listgrid;
		}
		
		@Override
		public int getCount() {
			return listgrid.size();
		}

		@Override
		public Object getItem(int position) {
			return listgrid.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView with a ViewHolder so that findViewById runs once for each inflated
		 * cell.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh ;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.sharedialog_item_layout, null);
				vh.image = (ImageView) convertView.findViewById(R.id.shareImage);
				vh.text = (TextView) convertView.findViewById(R.id.shareText);
				
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.image.setImageResource((Integer)listgrid.get(position).get("image"));
			vh.text.setText(listgrid.get(position).get("text").toString());
			return convertView;
		}
		
		private class ViewHolder{
			ImageView image;
			TextView text;
		}
		
	}
	/**
	 * Bottom-aligned, full-width share sheet holding a pager of share grids with a page indicator.
	 * It is stored in the dialog field so that the grid's click handler can dismiss it.
	 */
	private void showReleaseUrlDialog() {
		dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		View view = View.inflate(this, R.layout.newshare_dialog_layout, null);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
		dialogWindow.setAttributes(lp);
		dialog.show();
		
		LinearLayout cancel = (LinearLayout) view.findViewById(R.id.cancel);
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		//页指示器
		CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		
		shareData = getPageData();
		shareAdapter = new AdPageAdapter(shareData);
		pager.setAdapter(shareAdapter);
		indicator.setFillColor(Color.rgb(90, 97, 111));
		indicator.setStrokeColor(Color.rgb(160, 167, 181));
		indicator.setViewPager(pager);
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Pager adapter for the share sheet. It uses the older View-based overloads, which cast the
	 * container to ViewPager.
	 */
	private final class AdPageAdapter extends PagerAdapter {
		
		private List<View> views = null;
		public AdPageAdapter(List<View> views){
			this.views = views;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));

		}

		public int getCount() {
			return views.size();
		}

		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
	
	//初始化微博验证相关的东西
	private void getWBAuth(){
		// Prepares the Weibo auth info and SSO handler for weiboShare.
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "all");
		mSsoHandler = new SsoHandler(this, mAuthInfo);
	}
	
	//微博分享网页、文字和图片
	private void sendMultiMessages(Bitmap mBitmap,String title,String url,int count) {
		// Sends a webpage, a text and an image object in one Weibo message built from the loaded
		// picture, title, link and participant count. Token handling is the same as in
		// sendMultiMessage.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();	//初始化微博的分享消息
		//1、网页消息
		weiboMessage.mediaObject = getWebpageObj(title,mBitmap,url,count);

		//2、文字消息
		weiboMessage.textObject = getTextObj(count);
		
		//3、初始化图片消息
		weiboMessage.imageObject = getImageObj(mBitmap);
		

		//4、初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		//用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html", "all");
		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(getApplicationContext());
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(this, request, authInfo, token,
				new WeiboAuthListener() {

					@Override
					public void onWeiboException(WeiboException arg0) {
					}

					@Override
					public void onComplete(Bundle bundle) {
						Oauth2AccessToken newToken = Oauth2AccessToken
								.parseAccessToken(bundle);
						AccessTokenKeeper.writeAccessToken(
								getApplicationContext(), newToken);
					}

					@Override
					public void onCancel() {
					}
				});
	}
	
	// 多信息生成微博文字对象
	private TextObject getTextObj(int count) {
		// Counts above 60 are shown as count * 3 plus a random 0 to 2; for example 61 becomes 183,
		// 184 or 185, while 60 stays 60.
		if(count > 60){
			int extra = new Random().nextInt(3);
			count = count *3 +extra ;
		}
		TextObject textObject = new TextObject();
		textObject.text = "已有"+count+"位参与者";
		return textObject;
	}
	
	// 多信息生成微博网页对象
	private WebpageObject getWebpageObj(String title, Bitmap bitmap,String url,int count) {
		// The same count rule as getTextObj applies, so the two texts can differ by the random
		// part. The thumbnail is the bitmap scaled to 64 by 64, and the identify field is a new
		// GUID on each call.
		if(count > 60){
			int extra = new Random().nextInt(3);
			count = count *3 +extra ;
		}
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = "已有"+count+"位参与者";
		// 设置缩略图
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 64, 64, true);
		mediaObject.thumbData = Util.bmpToByteArray(thumbBmp, true);
		mediaObject.setThumbImage(thumbBmp);
		mediaObject.actionUrl = url;
		mediaObject.defaultText = "已有"+count+"位参与者";
		return mediaObject;
	}
	
	// 多信息生成微博图片对象
	private ImageObject getImageObj(Bitmap bit) {
		// Wraps the full loaded bitmap as the image part of the Weibo message.
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bit);
		return imageObject;
	}
	
	/**
	 * Deletes the whole photo set on the server. Both failure overloads, for JSON and for
	 * plain-text error bodies, close the progress dialog. On success the home list and MeFragment
	 * are notified and the screen finishes.
	 */
	private void deletePhotoSet(long photoSetId,final int positions){
		RequestParams params = new RequestParams();
		params.put("randomStr",
				ACache.get(HomepagerItemDetailadActivity.this).getAsString(
						MD5.md5("randomStr")));
		params.put("userId",
				ACache.get(HomepagerItemDetailadActivity.this).getAsString(
						MD5.md5("userId")));
		params.put("photoSetId", photoSetId);
		HttpUtil.post(deletePhotoSetUrl, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(
								HomepagerItemDetailadActivity.this,
								"请求失败，请查看网络",
								2000).show();
						if(progress  != null && progress.isShowing()){
							progress.dismiss();
							progress =null;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						Toast.makeText(
								HomepagerItemDetailadActivity.this,
								"请求失败，请查看网络",
								2000).show();
						if(progress  != null && progress.isShowing()){
							progress.dismiss();
							progress =null;
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response.optBoolean("status")) {
							if(progress  != null && progress.isShowing()){
								progress.dismiss();
								progress =null;
							}
							//首页通知处理
								processDeleteCustomMessage();
								//我
								processDeleteCustomMeMessage();
								finish();
						} else {
							Toast.makeText(
									HomepagerItemDetailadActivity.this,
									response.optString("message"),
									2000).show();
							Log.i("删除相片集", "失败");
							if(progress  != null && progress.isShowing()){
								progress.dismiss();
								progress =null;
							}
						}
					}

				});
	}
	
	/**
	 * Fetches how many items a topic has, sending the label through StringUtil.getUTF8 when it is
	 * non-empty. It then starts the share chosen by type: 1 Weibo, 2 Qzone, 3 QQ, 4 WeChat chat, 5
	 * WeChat timeline.
	 */
	private void getImageCountOfTopic(long photoSetId,String label,final String topic,final int type){
		RequestParams params = new RequestParams();
		params.put("randomStr",
				ACache.get(HomepagerItemDetailadActivity.this).getAsString(
						MD5.md5("randomStr")));
		params.put("userId",
				ACache.get(HomepagerItemDetailadActivity.this).getAsString(
						MD5.md5("userId")));
		params.put("photoSetId", photoSetId);
		StringUtil stringUtil = new StringUtil();
		if(label != null && !label.equals("")){
			params.put("topic",stringUtil.getUTF8(label));
		}
		HttpUtil.get(getImageCountOfTopicUrl, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(
								HomepagerItemDetailadActivity.this,
								"请求失败，请查看网络",
								2000).show();
						if(progress  != null && progress.isShowing()){
							progress.dismiss();
							progress =null;
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response.optBoolean("status")) {
							if(response.optString("data") == null){
								Toast.makeText(HomepagerItemDetailadActivity.this, "没有此相片集", 2000).show();
							}else{
								int data = response.optInt("data");
								Log.i("分享链接数量=====", data+"");
								// A count of 0 switches to the fixed share caption and leaves
								// shareCount as it was; any other count uses the topic as the
								// title and stores the count.
								if(data == 0){
									shareTitle = "分享照片";
								}else{
									shareTitle = topic;
									shareCount = data;
								}
								if(type == 1){
									weiboShare(shareTitle,shareCount);
								}else if(type == 2){
									qzoneShare(shareTitle,shareCount);
								}else if(type == 3){
									qqShare(shareTitle,shareCount);
								}else if (type == 4) {
									weixinShare(shareTitle,shareCount);
								}else if (type == 5) {
									weixinfansShare(shareTitle,shareCount);
								}
							}
							if(progress  != null && progress.isShowing()){
								progress.dismiss();
								progress =null;
							}
						} else {
							Toast.makeText(
									HomepagerItemDetailadActivity.this,
									response.optString("message"),
									2000).show();
							if(progress  != null && progress.isShowing()){
								progress.dismiss();
								progress =null;
							}
						}
					}

				});
		}
		/**
		 * Shares a link to the timeline. The URL carries the set id and the current position, and
		 * the thumbnail is the current user's cached head image. The user must be cached in ACache
		 * under the "MeData" keys, otherwise userbean is null.
		 */
		private void weixinfansShare(String title,int count){
			//初始化微信
			if(shareUtil == null){
				shareUtil = new ShareUtil(this);
			}
			shareUtil.regToWX();
			if(shareUtil.getWXboolean() && shareUtil.getWXbooleans()){
				String url = "http://linkpic.example/album/"+bean.getId()+"?index="+position;
				UserDataBean userbean = (UserDataBean) ACache.get(this, MD5.md5("MeData")).getAsObject(MD5.md5("UserInfo"));
				ACache aCache = ACache.get(this, MD5.md5("MeData"));
				Bitmap testBitmap = aCache.getAsBitmap(MD5.md5(userbean.getHeadImageUrl()));
				shareUtil.regWXTextOrUrl(true, title, url, testBitmap,count);
			}
		}
		/**
		 * Same as weixinfansShare, but sends to a single chat (false) instead of the timeline.
		 */
		private void weixinShare(String title,int count){
		  //初始化微信
			if(shareUtil == null){
				shareUtil = new ShareUtil(this);
			}
			shareUtil.regToWX();
			if(shareUtil.getWXboolean() && shareUtil.getWXbooleans()){
				String url = "http://linkpic.example/album/"+bean.getId()+"?index="+position;
				UserDataBean userbean = (UserDataBean) ACache.get(this, MD5.md5("MeData")).getAsObject(MD5.md5("UserInfo"));
				ACache aCache = ACache.get(this, MD5.md5("MeData"));
				Bitmap testBitmap = aCache.getAsBitmap(MD5.md5(userbean.getHeadImageUrl()));
				shareUtil.regWXTextOrUrl(false, title, url, testBitmap,count);
			}
		}
		/**
		 * Applies the same count rule as getTextObj before sending, then shares a link to a QQ
		 * friend with the user's head image URL as the picture; the result listener ignores every
		 * outcome.
		 */
		private void qqShare(String title,int count){
			if(count > 60){
				int extra = new Random().nextInt(3);
				count = count *3 +extra ;
			}
			//初始化QQ
			if(shareUtil == null){
				shareUtil = new ShareUtil(this);
			}
			shareUtil.regToQQ();
			String url = "http://linkpic.example/album/"+bean.getId()+"?index="+position;
			UserDataBean userbean = (UserDataBean) ACache.get(this, MD5.md5("MeData")).getAsObject(MD5.md5("UserInfo"));
			shareUtil.toQQfans(title, "已有"+count+"位参与者", url, userbean.getHeadImageUrl(), new IUiListener() {
				
				@Override
				public void onError(UiError arg0) {
					
				}
				
				@Override
				public void onComplete(Object arg0) {
					
				}
				
				@Override
				public void onCancel() {
					
				}
			});
		}
		/**
		 * Applies the same count rule, writes the cached head image to a file named shareqzone and
		 * shares the link to Qzone with that file's path. The file is deleted only when the share
		 * completes; an IOException while saving is printed and the share still goes ahead.
		 */
		private void qzoneShare(String title,int count){
			if(count > 60){
				int extra = new Random().nextInt(3);
				count = count *3 +extra ;
			}
			//初始化QQ
			if(shareUtil == null){
				shareUtil = new ShareUtil(this);
			}
			shareUtil.regToQQ();
			String url = "http://linkpic.example/album/"+bean.getId()+"?index="+position;
			UserDataBean userbean = (UserDataBean) ACache.get(this, MD5.md5("MeData")).getAsObject(MD5.md5("UserInfo"));
			ACache aCache = ACache.get(this, MD5.md5("MeData"));
			try {
				BitmapUtil.saveMyBitmap("shareqzone", aCache.getAsBitmap(MD5.md5(userbean.getHeadImageUrl())));
			} catch (IOException e) {
				e.printStackTrace();
			}
			Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", title);
			params.putString("summary",  "已有"+count+"位参与者");
			params.putString("targetUrl", url);
			ArrayList<String> imageUrls = new ArrayList<String>();
			imageUrls.add(Environment.getExternalStorageDirectory() +File.separator+"shareqzone.png");
			params.putStringArrayList("imageUrl", imageUrls);
			params.putInt("cflag", 0x01);
			Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
			mTencent.shareToQzone(HomepagerItemDetailadActivity.this, params, new IUiListener() {
				
				@Override
				public void onError(UiError arg0) {
					
				}
				
				@Override
				public void onComplete(Object arg0) {
					BitmapUtil.deleteMyBitmap(HomepagerItemDetailadActivity.this, "shareqzone");
				}
				
				@Override
				public void onCancel() {
					
				}
			});
		}
		/**
		 * Reads the saved Weibo token, prepares the auth and share APIs, then loads the current
		 * image through a Picasso Target and sends the multi-part message only once the bitmap
		 * arrives; a failed load sends nothing.
		 */
		private void weiboShare(final String title,final int count){
			mAccessToken = AccessTokenKeeper
					.readAccessToken(getApplicationContext());

			api = new FriendshipsAPI(this, "YOUR_WEIBO_APP_KEY", mAccessToken);

			getWBAuth();
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
					"YOUR_WEIBO_APP_KEY");
			mWeiboShareAPI.registerApp();
			
			final String url = "http://linkpic.example/album/"+bean.getId()+"?index="+position;
			UserDataBean userbean = (UserDataBean) ACache
					.get(this, MD5.md5("MeData"))
					.getAsObject(MD5.md5("UserInfo"));
			ACache aCache = ACache
					.get(this, MD5.md5("MeData"));

			Target target = new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap,
						Picasso.LoadedFrom arg1) {
					sendMultiMessages(bitmap, title, url,count);
						}


				@Override
				public void onBitmapFailed(Drawable arg0) {
					
				}
				@Override
				public void onPrepareLoad(Drawable arg0) {
					
				}
					
			};
			Picasso.with(this)
					.load(newShowData.get(position).getImageUrl())
					.into(target);
		}

}
