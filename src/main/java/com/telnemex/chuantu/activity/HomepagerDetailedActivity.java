/*
 * Shows one photo set fetched from the server by id: a large view of the selected image, a header
 * with the set owner, the set's topic, up to two comment rows and a horizontal thumbnail strip
 * backed by GalleryAdapter. getOnePhotoSet fills the shared fields bean, adapter and position, and
 * SetView redraws the large image and its metadata whenever position changes. Most click handlers
 * read those fields, so they assume the first load has succeeded. Other actions are praising,
 * adding photos within count limits, reporting, and sharing through ShareUtil and the Weibo and
 * Tencent SDKs. A receiver reloads the set on add and delete broadcasts, and onDestroy forwards an
 * added image to MainActivity.
 */
package com.telnemex.chuantu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.telnemex.chuantu.adapter.GalleryAdapter;
import com.telnemex.chuantu.adapter.GalleryAdapter.OnItemClickLitener;
import com.telnemex.chuantu.bean.PagerBean;
import com.telnemex.chuantu.bean.PagerBean.CommentListBean;
import com.telnemex.chuantu.bean.PagerBean.ImageListBean;
import com.telnemex.chuantu.bean.UserDataBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.mview.CircleImageView;
import com.telnemex.chuantu.mview.CirclePageIndicator;
import com.telnemex.chuantu.utils.BitmapUtil;
import com.telnemex.chuantu.utils.NameShuoMClickableSpan;
import com.telnemex.chuantu.utils.PicFileUtil;
import com.telnemex.chuantu.utils.ShareUtil;
import com.telnemex.chuantu.utils.ShuoMClickableSpan;
import com.telnemex.chuantu.utils.StringUtil;
import com.telnemex.chuantu.utils.TimeUtil;
import com.telnemex.chuantu.utils.Unit_pxRodp;
import com.telnemex.chuantu.utils.Util;
import com.telnemex.chuantu.weibo.AccessTokenKeeper;
import com.telnemex.chuantu.weibo.FriendshipsAPI;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.Target;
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

/**
 * The activity is itself the click listener only for the back button and the comment block,
 * handled in onClick. Every other control gets an anonymous listener in ViewSetOnclick.
 */
public class HomepagerDetailedActivity extends Activity implements OnClickListener {
	/**
	 * Set id read from the "photoSetId" extra. It stays 0 when the extra is missing, and then no
	 * request is made. It is also sent in the praise, report, add-photo and broadcast payloads.
	 */
	private long photoSetId;
	/**
	 * Optional image URL from the launching intent. When it equals an image URL in the loaded set,
	 * that image is selected first.
	 */
	private String imageurl;
	private CircleImageView headimage;// 用户头像
	private ImageView showimage;// 显示图片
	private TextView username;// 用户姓名
	private LinearLayout gridlayout;// 评论自定义线性布局
	private RecyclerView hlistview;// 底部图片列表
	private LinearLayout fromlayout;// 分享来源自定义线性布局
	private TextView found;// 分享来源
	private TextView time;// 分享时间
	private TextView nearby;// 详细地址
	private TextView newtext;
	private TextView imagecontext;// 照片说明
	private TextView approvecount;// 赞的数量
	private LinearLayout commentlayout;// 评论自定义线性布局
	private TextView comment;// 评论数量提示
	private TextView onecommentcontext;// 第一条评论
	private TextView twocommentcontext;// 第二条评论
	private LinearLayout praiselayout;// 赞自定义线形布局
	private ImageView praiseimage;// 赞图标
	private LinearLayout comments;// 评论自定义线性布局
	private LinearLayout more;// 分享按钮
	private LinearLayout addphoto;// 添加图片自定义线性布局
	private TextView topic;// 图片话题
	private LinearLayout back;// 返回按钮
	private ImageView vlogo;// V标志
	/**
	 * Written only when getImageCountOfTopic gets a non-zero count. A zero reply leaves the
	 * previous value in place, which is 0 at start.
	 */
	private int shareCount;// 话题图片数量
	private String shareTitle;// 分享标题
	/**
	 * The parsed photo set. It is replaced on every reload and supplies the creator id, label,
	 * image list, comments and add authority.
	 */
	private PagerBean bean;
	private LinearLayoutManager linearLayoutManager;
	/**
	 * Square layout params, screen width on both sides, built in onCreate and applied to showimage
	 * on every SetView call.
	 */
	private LinearLayout.LayoutParams params;
	/**
	 * Every request built from these endpoints carries randomStr and userId, read from ACache
	 * under MD5-hashed keys.
	 */
	private String deletePhotoSetUrl = "http://203.0.113.1:8080/photoset/Homepage/deletePhotoSet";
	private String getImageCountOfTopicUrl = "http://203.0.113.1:8080/photoset/Homepage/getImageCountOfTopic";
	private String getOnePhotoSetUrl = "http://203.0.113.1:8080/photoset/Homepage/getOnePhotoSet";
	private String cancelPraiseUrl = "http://203.0.113.1:8080/photoset/Homepage/cancelPraise";
	private String praiseImageUrl = "http://203.0.113.1:8080/photoset/Homepage/praiseImage";
	private String pushUrl = "http://203.0.113.1:8080/photoset/Push/push";
	private GalleryAdapter adapter;
	/**
	 * Index into adapter.getData() of the image in the large view. The praise, comment, "found"
	 * and share-URL handlers all read it. As a field it keeps its value across reloads.
	 */
	private int position;// 当前照片的位置
	private Unit_pxRodp pxRodp;// 像素转换类
	/**
	 * Built lazily by getWindows. It is set back to null when a popup action or a touch on its
	 * content dismisses it, so the next tap on "more" builds a new one.
	 */
	private PopupWindow window;// 选择分享或者举报的弹出框
	private CustomProgress progress;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private MReceiver mReceiver;
	public static final String ADDIMAGE = "com.telnemex.chuantu.addimage";
	public static final String DELETEIMAGE = "com.telnemex.chuantu.deleteimage";
	/**
	 * Set only by the ADDIMAGE broadcast and never reset in this class. Once true, every later
	 * reload (including one after DELETEIMAGE) selects the last image, and onDestroy broadcasts
	 * addData.
	 */
	private boolean isAddImage;
	/**
	 * One flag per comment, set to true once setTextContent has built that comment's row.
	 * setComment skips rows whose flag is already true. Each successful load appends one false per
	 * comment.
	 */
	private List<Boolean> textlist;
	private PicFileUtil fileUtil;
	private Dialog dialog;// 分享对话框
	private AdPageAdapter shareAdapter;
	private List<View> shareData;
	private IWeiboShareAPI mWeiboShareAPI;
	private Oauth2AccessToken mAccessToken;
	private FriendshipsAPI api;
	private ShareUtil shareUtil;
	private SsoHandler mSsoHandler;
	private AuthInfo mAuthInfo;
	private Bitmap bitmap;
	/**
	 * Request codes matched in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 1;// 照相机选择标识
	private static final int REQUEST_CODE_LOCAL = 2;// 从系统相册选择图片
	/**
	 * Filled by getMaId and forwarded to the crop and selector screens. When getMaId finds no
	 * matching ids it keeps its last value, which is 0 at start.
	 */
	private int maxMiId;
	/**
	 * URI returned by the gallery pick. It is null when the picker returned a bitmap in its extras
	 * instead.
	 */
	private Uri uri;
	/**
	 * Message 1 is posted by onActivityResult after a gallery pick and opens CropPic_Activity with
	 * from=3. With a null uri the picked bitmap goes into the bundle; otherwise the uri is added
	 * as a separate extra. Both paths send the set id, creator id, set type, maxMiId and the whole
	 * adapter list, so bean and adapter must already be loaded.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = new Intent(HomepagerDetailedActivity.this, CropPic_Activity.class);
				intent.putExtra("from", 3);
				if (uri == null) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("bitmap", bitmap);
					bundle.putLong("addPhotoId", bean.getId());
					bundle.putLong("CreateUserId", bean.getCreateUserId());
					bundle.putInt("addPhotosType", bean.getPhotoSetType());
					// getMaId runs just before maxMiId is read, so the value reflects the current
					// adapter list.
					getMaId();
					bundle.putInt("maxMiId", maxMiId);
					bundle.putSerializable("ShowData", (Serializable) adapter.getData());
					intent.putExtra("bundle", bundle);
				} else {
					Bundle bundle = new Bundle();
					bundle.putLong("addPhotoId", bean.getId());
					bundle.putLong("CreateUserId", bean.getCreateUserId());
					bundle.putInt("addPhotosType", bean.getPhotoSetType());
					getMaId();
					bundle.putInt("maxMiId", maxMiId);
					bundle.putSerializable("ShowData", (Serializable) adapter.getData());
					intent.putExtra("bundle", bundle);
					intent.putExtra("uri", uri);
				}
				startActivity(intent);
				break;
			}

		};
	};
	/**
	 * Written by getShareTitle: the set label, or the default share text when there is no label.
	 */
	private String Title;
	/**
	 * Collects the ids of items that belong to the current user, are not marked uploaded and have
	 * no image URL. The smallest of them goes into maxMiId; for example ids 5, 2, 9 sort to 2, 5,
	 * 9 and give 2. Integer.parseInt throws NumberFormatException for an id outside int range.
	 * Long.parseLong throws if the cached userId is missing or not numeric.
	 */
	private void getMaId() {
		List<Integer> cuond = new ArrayList<>();
		for (int i = 0; i < adapter.getData().size(); i++) {
			if (adapter.getData().get(i).getUserId() == Long.parseLong(ACache.get(HomepagerDetailedActivity.this).getAsString(MD5.md5("userId")))
					&& !adapter.getData().get(i).getUploaded() && adapter.getData().get(i).getImageUrl() == null) {
				cuond.add(Integer.parseInt(String.valueOf(adapter.getData().get(i).getId())));
			}
		}
		// An empty list would make getMaxNum read sa[0] and throw. Skipping the call leaves
		// maxMiId unchanged.
		if (cuond.size() != 0) {
			maxMiId = getMaxNum(cuond.toArray());
		}
	}
	/**
	 * Sorts the array in place by natural ordering (Integers here) and returns element 0, the
	 * smallest. The caller must pass a non-empty array of mutually comparable values.
	 */
	private int getMaxNum(Object[] sa) {
		Arrays.sort(sa);
		int minNum = (int) sa[0];
		return minNum;
	}
	/**
	 * Unregisters the receiver from onCreate. If an image arrived through ADDIMAGE while the
	 * screen was open, processCustomMessage passes it on to MainActivity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		if (isAddImage) {// 如果从新添加了数据
			processCustomMessage(this);
		}
	}

	/**
	 * The order matters. The receiver is registered first so add and delete broadcasts are caught.
	 * Views are found before ViewSetOnclick attaches listeners. ViewSetOnclick creates
	 * linearLayoutManager, which the response handler of getOnePhotoSet scrolls.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepagerdetailed_layout);
		registerMessageReceiver();
		textlist = new ArrayList<>();
		pxRodp = new Unit_pxRodp(this);
		fileUtil = new PicFileUtil(this);
		params = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().widthPixels);
		// The first response of any request dismisses this dialog and sets progress to null, so
		// later reloads show no spinner.
		progress = CustomProgress.show(this, "请稍等...", false, null);
		progress.show();
		photoSetId = getIntent().getLongExtra("photoSetId", 0);
		imageurl = getIntent().getStringExtra("imageurl");
		FindView();// 获取到控件
		ViewSetOnclick();// 控件点击事件
		if (photoSetId != 0) {
			getOnePhotoSet(photoSetId);
		}
	}

	/**
	 * Results other than RESULT_OK are ignored. TAKE_PICTURE opens the crop screen directly with
	 * from=10 and the current bitmap field. REQUEST_CODE_LOCAL stores the returned uri, falls back
	 * to the "data" extra bitmap when the uri is null, and hands off through handler message 1.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				Intent intent = new Intent(this, CropPic_Activity.class);
				Bundle bundle = new Bundle();
				bundle.putParcelable("bitmap", bitmap);
				bundle.putLong("addPhotoId", bean.getId());
				bundle.putLong("CreateUserId", bean.getCreateUserId());
				bundle.putInt("addPhotosType", bean.getPhotoSetType());
				getMaId();
				bundle.putInt("maxMiId", maxMiId);
				bundle.putSerializable("ShowData", (Serializable) adapter.getData());
				intent.putExtra("bundle", bundle);
				intent.putExtra("from", 10);
				startActivity(intent);
				break;
			case REQUEST_CODE_LOCAL:
				uri = data.getData();
				if (uri == null) {
					bitmap = (Bitmap) data.getExtras().get("data");
				}
				handler.sendEmptyMessage(1);
				break;
			}
		}
	}
	/**
	 * 显示评论列表
	 * 
	 * @param bean
	 */
	private void setComment(PagerBean bean) {
		// There are only two comment rows. An empty list hides the block. One comment hides the
		// count link and the second row. Two comments show "view all N" using getCommentCount, the
		// server's total, which can be larger than 2. A list longer than two matches neither
		// branch, so only the block's visibility changes.
		if (bean.getCommentList().size() == 0) {
			commentlayout.setVisibility(View.GONE);
		} else {
			commentlayout.setVisibility(View.VISIBLE);
			if (bean.getCommentList().size() == 1) {
				comment.setVisibility(View.GONE);
				twocommentcontext.setVisibility(View.GONE);
				// A row is built only while its flag is false, so repeated setComment calls leave
				// an already built row untouched.
				if (!textlist.get(0)) {
					setTextContent(onecommentcontext, bean.getCommentList().get(0), HomepagerDetailedActivity.this, textlist, 0);
				}
			} else if (bean.getCommentList().size() == 2) {
				comment.setVisibility(View.VISIBLE);
				comment.setText("查看所有" + bean.getCommentCount() + "条评论");
				twocommentcontext.setVisibility(View.VISIBLE);
				if (!textlist.get(0)) {
					setTextContent(onecommentcontext, bean.getCommentList().get(0), HomepagerDetailedActivity.this, textlist, 0);
				}
				if (!textlist.get(1)) {
					setTextContent(twocommentcontext, bean.getCommentList().get(1), HomepagerDetailedActivity.this, textlist, 1);
				}
			}
		}
	}

	/**
	 * Broadcasts a praise change to MainActivity.ACTION_INTENT_PRAISE listeners. Both callers in
	 * this class pass type 5.
	 */
	private void processPraiseMessage(Context context, long photoId, long imageId, boolean praise,int type) {
		Intent mIntent = new Intent(MainActivity.ACTION_INTENT_PRAISE);
		mIntent.putExtra("photoId", photoId);
		mIntent.putExtra("imageId", imageId);
		mIntent.putExtra("praise", praise);
		mIntent.putExtra("type", type);
		context.sendBroadcast(mIntent);
	}
	/**
	 * 设置一切的点击事件
	 */
	private void ViewSetOnclick() {
		// Must run after FindView, because every listener here is attached to a view that FindView
		// looks up.
		back.setOnClickListener(this);
		commentlayout.setOnClickListener(this);
		// Horizontal layout manager for the thumbnail strip. It must exist before getOnePhotoSet's
		// success handler scrolls it, and onCreate calls this method before the request.
		linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		hlistview.setLayoutManager(linearLayoutManager);
		/**
		 * 点赞控件的点击事件
		 */
		praiselayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Unpraising waits for the server before changing the icon. Praising switches the
				// icon and plays ImageAnimation at once, and praiseImage reverts both if the
				// request fails.
				if (adapter.getData().get(position).getPraised()) {// 如果已被点赞，则执行取消点赞的方法
					cancelPraise(adapter.getData().get(position).getId(), praiseimage, position);
				} else {// 如果没有点赞就执行点赞的操作
					praiseimage.setImageResource(R.drawable.praise_true);
					ImageAnimation(praiseimage);
					praiseImage(photoSetId, adapter.getData().get(position).getId(), praiseimage, position);
				}
			}
		});
		/**
		 * 话题的点击事件
		 */
		topic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomepagerDetailedActivity.this, TopicActivity.class);
				intent.putExtra("keyword", bean.getLabel());
				startActivity(intent);
			}
		});
		/**
		 * 大图的点击事件
		 */
		showimage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the item detail screen with type 5 and the current position so it can
				// start at the same image.
				Intent from = new Intent(HomepagerDetailedActivity.this, HomepagerItemDetailadActivity.class);
				from.putExtra("photoSetId", bean.getId());
				from.putExtra("type", 5);
				from.putExtra("position", position);
				startActivity(from);
			}
		});
		/**
		 * 赞控件的点击事件
		 */
		approvecount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent approve = new Intent(HomepagerDetailedActivity.this, HomepagerApproveActivity.class);
				approve.putExtra("photoSetId", bean.getId());
				// Reads adapter.getSelectPosition() rather than position. SetView and the
				// thumbnail click keep the two equal.
				approve.putExtra("imageId", adapter.getData().get(adapter.getSelectPosition()).getId());
				startActivity(approve);
			}
		});
		/**
		 * 评论控件的点击事件
		 */
		comments.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only this entry passes showEdit=true. The count link and the comment block open
				// the same screen without it.
				Intent comments = new Intent(HomepagerDetailedActivity.this, HomepagerCommentsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("receiveUserId", bean.getCreateUserId());
				bundle.putSerializable("addData", (Serializable) adapter.getAddPicData());
				bundle.putString("imageUrl", adapter.getData().get(position).getImageUrl());
				bundle.putLong("photoSetId", bean.getId());
				bundle.putInt("type", 5);
				comments.putExtra("bundle",bundle);
				comments.putExtra("showEdit", true);
				startActivity(comments);
			}
		});
		/**
		 * 评论数量提示的点击事件
		 */
		comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomepagerDetailedActivity.this, HomepagerCommentsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("receiveUserId", bean.getCreateUserId());
				bundle.putSerializable("addData", (Serializable) adapter.getAddPicData());
				bundle.putString("imageUrl", adapter.getData().get(position).getImageUrl());
				bundle.putLong("photoSetId", bean.getId());
				bundle.putInt("type", 5);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
		/**
		 * 分享按钮的点击事件
		 */
		more.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View view) {
				// Makes sure the popup exists, or dismisses an existing one, before it is shown
				// below.
				getWindowInstance();
				// For a viewer who is not the set creator, ShowType becomes true when any image in
				// the list is theirs and has a URL. If it is true, or if the viewer is the
				// creator, the popup shifts left by the full width of more plus pxRodp(10).
				// Otherwise it shifts by half the width plus the same amount. The vertical offset
				// is pxRodp(-80) in every case.
				boolean ShowType = false;
				if (bean.getCreateUserId() != Long.parseLong(ACache.get(HomepagerDetailedActivity.this).getAsString(MD5.md5("userId")))) {
					for (int i = 0; i < adapter.getData().size(); i++) {
						if (adapter.getData().get(i).getUserId() == Long.parseLong(ACache.get(HomepagerDetailedActivity.this).getAsString(MD5.md5("userId")))) {
							if (adapter.getData().get(i).getImageUrl() != null) {
								ShowType = true;
							}
						}

					}
					if (ShowType) {
						window.showAsDropDown(more, -more.getWidth() - pxRodp.pxRodp(10), pxRodp.pxRodp(-80));
					} else {
						window.showAsDropDown(more, (-more.getWidth() / 2) - pxRodp.pxRodp(10), pxRodp.pxRodp(-80));
					}
				} else {
					window.showAsDropDown(more, -more.getWidth() - pxRodp.pxRodp(10), pxRodp.pxRodp(-80));
				}
			}
		});
		/**
		 * 添加图片控件的点击事件
		 */
		addphoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For non-creators, addCound counts the viewer's images that are marked uploaded.
				// Adding is allowed while the set has fewer than 60 images and the viewer has
				// fewer than 3; for example, 2 uploads in a 40-image set opens the selector. At 3
				// or more a dialog offers a new set with the same topic. With 60 or more images
				// and fewer than 3 uploads, the tap does nothing.
				if (bean.getCreateUserId() != Long.parseLong(ACache.get(HomepagerDetailedActivity.this).getAsString(MD5.md5("userId")))) {
					int addCound = 0;
					for (int i = 0; i < bean.getImageList().size(); i++) {
						if (bean.getImageList().get(i).getUserId() == Long.parseLong(ACache.get(HomepagerDetailedActivity.this).getAsString(MD5.md5("userId")))
								&& bean.getImageList().get(i).getUploaded()) {
							addCound++;
						}
					}
					if (bean.getImageList().size() < 60 && addCound < 3) {
						Intent intent = new Intent(HomepagerDetailedActivity.this, PhotoSelectorActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtra("selectorFrom", 5);
						bundle.putLong("addPhotoId", photoSetId);
						bundle.putLong("CreateUserId", bean.getCreateUserId());
						bundle.putInt("addPhotosType", bean.getPhotoSetType());
						getMaId();
						bundle.putInt("maxMiId", maxMiId);
						bundle.putSerializable("ShowData", (Serializable) adapter.getData());
						bundle.putString("pictop", bean.getLabel());
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					} else {
						if (addCound >= 3) {
							showDialog("参与者最多只能参与3次，你可以创建相同话题的新相片集", bean.getLabel());
						}
					}
				} else {// 如果是自己的相册
					// The creator is limited only by the 60-image total, not by the
					// 3-per-participant count.
					if (bean.getImageList().size() >= 60) {
						showDialog("此相片集数量已满，你可以创建相同话题的新相片集", bean.getLabel());
					} else {
						Intent intent = new Intent(HomepagerDetailedActivity.this, PhotoSelectorActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtra("selectorFrom", 5);
						bundle.putLong("addPhotoId", photoSetId);
						bundle.putLong("CreateUserId", bean.getCreateUserId());
						bundle.putInt("addPhotosType", bean.getPhotoSetType());
						getMaId();
						bundle.putInt("maxMiId", maxMiId);
						bundle.putSerializable("ShowData", (Serializable) adapter.getData());
						bundle.putString("pictop", bean.getLabel());
						intent.putExtra("bundle", bundle);
						startActivity(intent);
					}
				}
			}
		});
		/**
		 * 点击头像事件
		 */
		headimage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The avatar opens the profile of bean.getUserId(), the set owner. The "found"
				// text below opens the uploader of the current image instead.
				Intent intnet = new Intent(HomepagerDetailedActivity.this, OtherDataActivity.class);
				intnet.putExtra("OtherID", bean.getUserId());
				startActivity(intnet);
			}
		});
		/**
		 * 点击发现文字事件，进入个人主页
		 */
		found.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intnet = new Intent(HomepagerDetailedActivity.this, OtherDataActivity.class);
				intnet.putExtra("OtherID", adapter.getData().get(position).getUserId());
				startActivity(intnet);
			}
		});
	}
	/**
	 * 根据数据设置界面
	 * 
	 * @param position
	 */
	private void SetView(int position) {
		// Draws the image at position and its metadata. Two checks write fromlayout. The first
		// fills found with the creator's name when the viewer is not the uploader. The second,
		// which compares the uploader with the set owner, decides the final visibility and
		// overwrites found with the uploader's name when visible. A non-empty remark always takes
		// precedence over the nick name.
		adapter.setSelsetPosition(position);
		showimage.setLayoutParams(params);
		if (adapter.getData().get(position).getUserId() != Long.parseLong(ACache.get(this).getAsString(MD5.md5("userId")))) {
			fromlayout.setVisibility(View.VISIBLE);// 显示自定义线性布局
			for (int i = 0; i < adapter.getData().size(); i++) {
				if (bean.getCreateUserId() == adapter.getData().get(i).getUserId()) {
					if (adapter.getData().get(i).getRemark() == null || adapter.getData().get(i).getRemark().equals("")) {
						found.setText(adapter.getData().get(i).getNickName());
					} else {
						found.setText(adapter.getData().get(i).getRemark());
					}
					break;
				}
			}
		} else {
			fromlayout.setVisibility(View.INVISIBLE);// 让覆盖的布局显示
		}
		if (adapter.getData().get(position).getPraised()) {
			praiseimage.setImageResource(R.drawable.praise_true);
		} else {
			praiseimage.setImageResource(R.drawable.praise_false);
		}
		// This later check overrides the visibility set above.
		if (adapter.getData().get(position).getUserId() == bean.getUserId()) {
			fromlayout.setVisibility(View.INVISIBLE);// 让覆盖的布局显示
		} else {
			fromlayout.setVisibility(View.VISIBLE);// 让覆盖的布局显示
			if (adapter.getData().get(position).getRemark() == null || adapter.getData().get(position).getRemark().equals("")) {
				found.setText(adapter.getData().get(position).getNickName());
			} else {
				found.setText(adapter.getData().get(position).getRemark());
			}
		}
		// TimeUtil formats the upload time. Picasso shows default_image while loading and on
		// error.
		time.setText(TimeUtil.getStrTime(adapter.getData().get(position).getUploadDate()));
		Picasso.with(this).load(adapter.getData().get(position).getImageUrl()).error(R.drawable.default_image).placeholder(R.drawable.default_image).into(showimage);
		if (adapter.getData().get(position).getImageDesc() == null || adapter.getData().get(position).getImageDesc().equals("")) {
			imagecontext.setText("分享照片");
		} else {
			imagecontext.setText(adapter.getData().get(position).getImageDesc());
		}
		// A zero praise count hides the label instead of showing "0赞".
		if (adapter.getData().get(position).getPraiseCount() == 0) {
			approvecount.setVisibility(View.INVISIBLE);
		} else {
			approvecount.setVisibility(View.VISIBLE);
			approvecount.setText(adapter.getData().get(position).getPraiseCount() + "赞");
		}
	}
	/**
	 * 找到所有的控件
	 */
	private void FindView() {
		// Must run before ViewSetOnclick and before any response handler touches these views.
		headimage = (CircleImageView) findViewById(R.id.headimage);
		showimage = (ImageView) findViewById(R.id.showimage);
		username = (TextView) findViewById(R.id.username);
		gridlayout = (LinearLayout) findViewById(R.id.gridlayout);
		hlistview = (RecyclerView) findViewById(R.id.hlistview);
		fromlayout = (LinearLayout) findViewById(R.id.fromlayout);
		found = (TextView) findViewById(R.id.found);
		time = (TextView) findViewById(R.id.time);
		nearby = (TextView) findViewById(R.id.nearby);
		newtext = (TextView) findViewById(R.id.newtext);
		imagecontext = (TextView) findViewById(R.id.imagecontext);
		approvecount = (TextView) findViewById(R.id.approvecount);
		commentlayout = (LinearLayout) findViewById(R.id.commentlayout);
		comment = (TextView) findViewById(R.id.comment);
		onecommentcontext = (TextView) findViewById(R.id.onecommentcontext);
		twocommentcontext = (TextView) findViewById(R.id.twocommentcontext);
		praiselayout = (LinearLayout) findViewById(R.id.praiselayout);
		praiseimage = (ImageView) findViewById(R.id.praiseimage);
		comments = (LinearLayout) findViewById(R.id.comments);
		more = (LinearLayout) findViewById(R.id.more);
		addphoto = (LinearLayout) findViewById(R.id.addphoto);
		topic = (TextView) findViewById(R.id.topic);
		back = (LinearLayout) findViewById(R.id.back);
		vlogo = (ImageView) findViewById(R.id.vlogo);
	}

	/**
	 * Handles only back and the comment block. Any other id falls through to the default and does
	 * nothing.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.commentlayout:
			Intent comments = new Intent(HomepagerDetailedActivity.this, HomepagerCommentsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putLong("receiveUserId", bean.getCreateUserId());
			bundle.putSerializable("addData", (Serializable) adapter.getAddPicData());
			bundle.putString("imageUrl", adapter.getData().get(position).getImageUrl());
			bundle.putLong("photoSetId", bean.getId());
			bundle.putInt("type", 5);
			comments.putExtra("bundle",bundle);
			startActivity(comments);
			break;
		default:
			break;
		}
	}
	/**
	 * 获取用户参与的相片集 userId 用户ID randomStr 随机字符串 photoSetId 相片集ID
	 * 
	 * @param photoSetId
	 */
	private void getOnePhotoSet(long photoSetId) {
		// GET request for the whole set. The receiver calls it again after add and delete
		// broadcasts. Both failure overloads show a toast and dismiss the spinner.
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(this).getAsString(MD5.md5("randomStr")));
		params.put("userId", ACache.get(this).getAsString(MD5.md5("userId")));
		params.put("photoSetId", photoSetId);
		HttpUtil.get(getOnePhotoSetUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(HomepagerDetailedActivity.this, "请求失败，请查看网络", 2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(HomepagerDetailedActivity.this, "请求失败，请查看网络", 2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// When status is true, fastjson parses "data" into a PagerBean. A new
				// GalleryAdapter replaces the old one, and the header, topic, comments and
				// selection are rebuilt. When status is false the screen finishes and shows the
				// server message.
				if (response.optBoolean("status")) {
					bean = JSON.parseObject(response.optString("data"), PagerBean.class);
					for (int i = 0; i < bean.getCommentList().size(); i++) {
						textlist.add(false);
					}
					adapter = new GalleryAdapter(HomepagerDetailedActivity.this, bean);// 创建适配器
					// A thumbnail tap updates the adapter selection and position together, then
					// SetView redraws.
					adapter.setOnItemClickLitener(new OnItemClickLitener() {
						@Override
						public void onItemClick(View view, int arg2) {
							adapter.setSelsetPosition(arg2);
							position = arg2;
							SetView(position);// 设置界面
						}
					});
					hlistview.setAdapter(adapter);// 添加适配器
					linearLayoutManager.scrollToPosition(adapter.getSelectPosition());
					// The header uses the first image whose uploader is the set owner. The avatar
					// is resized to 80x80 and center-cropped. The V logo shows only when that user
					// id is -1. A remark is preferred over the nick name. If the owner has no
					// image in the list, the header keeps its previous content.
					for (int i = 0; i < bean.getImageList().size(); i++) {
						if (bean.getUserId() == bean.getImageList().get(i).getUserId()) {
							Picasso.with(HomepagerDetailedActivity.this).load(bean.getImageList().get(i).getHeadImageUrl()).resize(80, 80).centerCrop().error(R.drawable.default_headimage)
									.placeholder(R.drawable.default_headimage).into(headimage);
							if (bean.getImageList().get(i).getUserId() == -1) {
								vlogo.setVisibility(View.VISIBLE);
							} else {
								vlogo.setVisibility(View.INVISIBLE);
							}
							if (bean.getImageList().get(i).getRemark() == null || bean.getImageList().get(i).getRemark().equals("")) {
								username.setText(bean.getImageList().get(i).getNickName());
							} else {
								username.setText(bean.getImageList().get(i).getRemark());
							}
							break;
						}
					}
					/**
					 * 给照片集添加话题
					 */
					if (bean.getLabel() == null || bean.getLabel().equals("")) {
						topic.setVisibility(View.INVISIBLE);
					} else {
						topic.setText("#" + bean.getLabel() + "#");
					}
					setComment(bean);// 设置评论列表
					// Matches the URL from the intent against the list. The last matching index
					// wins.
					if (imageurl != null) {
						for (int i = 0; i < adapter.getData().size(); i++) {
							if (imageurl.equals(adapter.getData().get(i).getImageUrl())) {
								position = i;
							}
						}
					}
					// Fallback selection while position is still 0, which happens when nothing
					// matched or the match was index 0. newd holds images marked uploaded with a
					// non-empty URL. For a new set, position becomes newd.size(); for example, 3
					// such images give 3. Otherwise it becomes the last index in newd whose
					// uploader is the owner; owner images at newd indices 0 and 2 give 2.
					if (position == 0) {
						List<ImageListBean> newd = new ArrayList<>();
						for (int i = 0; i < bean.getImageList().size(); i++) {
							if (bean.getImageList().get(i).getUploaded() && bean.getImageList().get(i).getImageUrl() != null && !bean.getImageList().get(i).getImageUrl().equals("")) {
								newd.add(bean.getImageList().get(i));
							}
						}
						if (bean.getIsNew()) {
							position = newd.size();
						} else {
							for (int i = 0; i < newd.size(); i++) {
								if (bean.getUserId() == newd.get(i).getUserId()) {
									position = i;
								}
							}
						}
					}
					SetView(position);// 设置界面
					linearLayoutManager.scrollToPosition(position);
				} else {
					finish();
					Toast.makeText(HomepagerDetailedActivity.this, response.optString("message"), 2000).show();
				}
				Log.i("isAddImage", String.valueOf(isAddImage));
				// After an ADDIMAGE broadcast the reload selects the last adapter item, overriding
				// the choice made above.
				if (isAddImage) {
					position = adapter.getData().size() - 1;
					SetView(position);// 设置界面
					linearLayoutManager.scrollToPosition(position);
				}
				// The spinner is dismissed on every success path, both status true and status
				// false.
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}
		});
	}
	/**
	 * 设置评论@相应的变色，点击字体跳转
	 * 
	 * @param text
	 * @param atUserList
	 */
	private void setCommentAt(String context, TextView text, List<CommentListBean.AtUserList> atUserList) {
		String showText = "";
		int start = 0;
		for (int j = start; j < context.length(); j++) {
			if (context.indexOf("@") != -1 && context.indexOf("\u2005") != -1) {
				if (context.indexOf("@") > 0) {
					String beforeAt = context.substring(start, context.indexOf("@"));
					context = context.split(beforeAt)[1];
					showText = showText + beforeAt;
					start = -1;
				} else if (context.indexOf("@") == 0) {
					String afterAt = context.substring(context.indexOf("@") + 1, context.length());
					if (afterAt.indexOf("@") != -1 && context.indexOf("\u2005") > afterAt.indexOf("@")) {
						String mention = context.substring(0, afterAt.indexOf("@") + 1);
						String[] parts = context.split(mention);
						if (parts.length == 0) {
							context = "";
						} else {
							context = parts[1];
						}
						start = -1;
						showText = showText + mention;
					} else {
						String mention = context.substring(context.indexOf("@"), context.indexOf("\u2005") + 1);
						String[] parts = context.split(mention);
						if (parts.length == 0) {
							context = "";
						} else {
							context = parts[1];
						}
						mention = deleteStr(mention, "@");
						mention = deleteStr(mention, "\u2005");
						start = -1;
						if (mention.matches("[0-9]+")) {
							for (int i = 0; i < atUserList.size(); i++) {
								if (Long.parseLong(mention) == atUserList.get(i).getUserId()) {
									String atName = "@" + (atUserList.get(i).getRemark() == null ? atUserList.get(i).getNickName() : atUserList.get(i).getRemark()) + "\u2005";
									SpannableString spanttt = new SpannableString(atName);
									ClickableSpan clickttt = new ShuoMClickableSpan(atUserList, HomepagerDetailedActivity.this, i);
									spanttt.setSpan(clickttt, 0, atName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
									text.setText(spanttt);
									showText = showText + atName;
								}
							}
						} else {
							showText = showText + "@" + mention + "\u2005";
						}
					}
				}
			} else {
				text.setText(showText + context);
			}
		}
		text.setMovementMethod(LinkMovementMethod.getInstance());
	}
	public String deleteStr(String deleteStr, String del) {
		int location = deleteStr.indexOf(del);
		String fore_delete = deleteStr.substring(0, location);// 截取位置数前面有序列号等内容
		String after_delete = deleteStr.substring(location + 1, deleteStr.length());
		return fore_delete + after_delete;
	}
	/**
	 * If a popup already exists it is only dismissed, so the caller can show it again. Otherwise
	 * getWindows builds it.
	 */
	@SuppressWarnings("deprecation")
	private void getWindowInstance() {
		if (window != null) {
			window.dismiss();
		} else {
			getWindows();
		}
	}
	/**
	 * 转发或者举报的弹出框
	 */
	private void getWindows() {
		// Builds the share/report popup. Share opens showReleaseDialog only when getAddAuthority()
		// is 1; any other value shows a toast. Both actions dismiss the popup and clear window.
		View c_popupWindow = View.inflate(HomepagerDetailedActivity.this, R.layout.homepager_window, null);
		TextView homepager_share = (TextView) c_popupWindow.findViewById(R.id.homepager_share);
		TextView homepager_report = (TextView) c_popupWindow.findViewById(R.id.homepager_report);
		homepager_share.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				if (bean.getAddAuthority() == 1) {
					showReleaseDialog();
				} else {
					Toast.makeText(HomepagerDetailedActivity.this, "此相片集权限已限定", 2000).show();
				}
				if (window.isShowing()) {
					window.dismiss();
					window = null;
				}
			}
		});
		homepager_report.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Report opens HomepagerDeleteActivity with type 3, the topic and the full image
				// list.
				Intent intent = new Intent(HomepagerDetailedActivity.this, HomepagerDeleteActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("photoSetId", photoSetId);
				bundle.putInt("type", 3);
				bundle.putString("topic", bean.getLabel());
				bundle.putSerializable("data", (Serializable) adapter.getData());
				intent.putExtra("bundle", bundle);
				startActivity(intent);
				if (window.isShowing()) {
					window.dismiss();
					window = null;
				}
			}
		});
		ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 0);
		TranslateAnimation animation2 = new TranslateAnimation(0, 0, -20, 0);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(animation);
		animationSet.addAnimation(animation2);
		// The popup wraps its content and is focusable and outside-touchable.
		window = new PopupWindow(c_popupWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setOutsideTouchable(true);
		window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		window.setFocusable(true);
		window.setAnimationStyle(R.style.WindowAnimation);
		// Any touch on the popup's content dismisses it and clears window, so the next tap on
		// "more" builds a new one. Returning false leaves the event unconsumed.
		c_popupWindow.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (window != null) {
					if (window.isShowing()) {
						window.dismiss();
						window = null;
					}
				}
				return false;
			}
		});
	}
	/**
	 * 用户上传的照片删除相片集 userId 用户ID randomStr 随机字符串 photoSetId 相片集ID
	 * 
	 * @param photoSetId
	 */
	private void deletePhotoSet(long photoSetId) {
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(this).getAsString(MD5.md5("randomStr")));
		params.put("userId", ACache.get(this).getAsString(MD5.md5("userId")));
		params.put("photoSetId", photoSetId);
		HttpUtil.post(deletePhotoSetUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(HomepagerDetailedActivity.this, "请求失败，请查看网络", 2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status")) {
					finish();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				} else {
					Toast.makeText(HomepagerDetailedActivity.this, response.optString("message"), 2000).show();
					Log.i("删除相片集", "失败");
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}
			}
		});
	}
	/**
	 * Below API 19 this uses ACTION_GET_CONTENT filtered to images. From API 19 on it picks from
	 * MediaStore external images. The result comes back to onActivityResult as REQUEST_CODE_LOCAL.
	 */
	public void selectPicFromLocal() {
		Intent intent = null;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}
	/**
	 * Builds a comment row by appending pieces: the author's remark or nick name as a
	 * NameShuoMClickableSpan with a null id, then optionally "回复" and the reply user's name with
	 * that user's id, then ":" and the content with its mentions. Names longer than 10 characters
	 * become their first 9 characters plus "...", so a 12-character name still shows 12. Finally
	 * it marks textlist[position] true.
	 */
	public void setTextContent(final TextView text, final CommentListBean data, final Context context, final List<Boolean> textlist, final int position) {
		text.setText("");
		String NickName;
		if (data.getRemark() == null || data.getRemark().equals("")) {
			NickName = data.getNickName();
		} else {
			NickName = data.getRemark();
		}
		if (NickName.length() > 10) {
			NickName = NickName.subSequence(0, 9) + "...";
		}
		SpannableString spanttt = new SpannableString(NickName);
		ClickableSpan clickableSpan = new NameShuoMClickableSpan(context, null);
		spanttt.setSpan(clickableSpan, 0, NickName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		text.append(spanttt);
		// A reply target is shown only when getReplyUserId() is non-null and non-zero.
		if (data.getReplyUserId() != null && data.getReplyUserId() != 0) {
			String huifu = "回复";
			text.append(huifu);
			String ReplyName;
			if (data.getReplyUserRemark() == null || data.getReplyUserRemark().equals("")) {
				ReplyName = data.getReplyUserNickName();
			} else {
				ReplyName = data.getReplyUserRemark();
			}
			if (ReplyName.length() > 10) {
				ReplyName = ReplyName.subSequence(0, 9) + "...";
			}
			SpannableString respanttt = new SpannableString(ReplyName);
			ClickableSpan reclickableSpan = new NameShuoMClickableSpan(context, data.getReplyUserId());
			respanttt.setSpan(reclickableSpan, 0, ReplyName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			text.append(respanttt);
		}
		// A mention is "@", an id and a U+2005 separator. The loop consumes content from the
		// front. In the mention branches it decrements i so the net index stays the same. It ends
		// when no "@"/separator pair remains (that branch appends the rest and moves i to the end)
		// or when content shrinks to one character. A bare ":" from empty content appends nothing.
		String content = data.getContent();
		content = ":" + content;
		for (int i = 0; i < content.length() - 1; i++) {
			if (content.indexOf("@") == -1 || content.indexOf("\u2005") == -1) {
				text.append(content);
				i = (content.length() - 1);
			} else if (content.indexOf("@") > 0) {
				text.append(content.substring(0, content.indexOf("@")));
				content = content.substring(content.indexOf("@"));
				Log.e(">0", content);
				i--;
			} else if (content.indexOf("@") == 0) {
				// When there is no later "@", nextAt is placed just past the separator so the
				// mention branch below is taken.
				int nextAt = content.indexOf("@", 1);
				int mentionEnd = content.indexOf("\u2005");
				if (nextAt == -1) {
					nextAt = mentionEnd + 1;
				}
				// Example: ":hi @42" + U+2005 + "ok" first appends ":hi ". Then id 42 is looked up
				// in getAtUserList(). A match appends a clickable "@name" + U+2005 span, truncated
				// like other names. An unknown numeric id, or a non-numeric token, is appended as
				// plain text.
				if (nextAt > mentionEnd) {
					String id = content.substring(0, content.indexOf("\u2005") + 1);
					String name = null;
					id = deleteStr(id, "@");
					id = deleteStr(id, "\u2005");
					if (id.matches("[0-9]+")) {
						int atUserIndex = 0;
						for (int j = 0; j < data.getAtUserList().size(); j++) {
							if (Long.parseLong(id) == data.getAtUserList().get(j).getUserId()) {
								atUserIndex = j;
								if (data.getAtUserList().get(j).getRemark() == null || data.getAtUserList().get(j).getRemark().equals("")) {
									name = data.getAtUserList().get(j).getNickName();
								} else {
									name = data.getAtUserList().get(j).getRemark();
								}
								name = "@" + name + "\u2005";
							}
						}
						if (name == null) {
							name = "@" + id + "\u2005";
							text.append(name);
						} else {
							if (name.length() > 10) {
								name = name.subSequence(0, 9) + "...";
							}
							SpannableString spanttts = new SpannableString(name);
							ClickableSpan clickttt = new ShuoMClickableSpan(data.getAtUserList(), context, atUserIndex);
							spanttts.setSpan(clickttt, 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							text.append(spanttts);
						}
					} else {
						id = "@" + id + "\u2005";
						text.append(id);
					}
					// content now starts at the separator itself, so the next pass appends the
					// separator together with the text after it, such as "ok".
					content = content.substring(content.indexOf("\u2005"));
				} else {
					// Another "@" comes before the separator, so the text up to it is appended as
					// plain text and parsing resumes at that "@".
					int atIndex = content.indexOf("@");
					nextAt = content.indexOf("@", 1);
					mentionEnd = content.indexOf("\u2005");
					if (nextAt != -1 && nextAt < mentionEnd) {
						String fromNextAt = content.substring(nextAt);
						String beforeNextAt = content.substring(0, nextAt);
						content = fromNextAt;
						text.append(beforeNextAt);
					}
				}
				i--;
			}
		}
		text.setMovementMethod(LinkMovementMethod.getInstance());
		textlist.set(position, true);
	}
	/**
	 * 用户取消点赞照片，方法 userId 用户ID imageId 用户点赞的照片ID randomStr 随机字符串
	 * 
	 * @param imageId
	 */
	private void cancelPraise(long imageId, final ImageView image, final int selsetCurrent) {
		// POST request that leaves the icon unchanged until the response arrives. On success the
		// icon goes off, the flag is cleared, a broadcast is sent, the count drops by one and the
		// label hides below 1. On failure or status false the icon and praised flag are restored
		// to true. It works on the index captured at tap time, not the current position.
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(this).getAsString(MD5.md5("randomStr")));
		params.put("userId", ACache.get(this).getAsString(MD5.md5("userId")));
		params.put("imageId", imageId);
		HttpUtil.post(cancelPraiseUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(HomepagerDetailedActivity.this, "请求失败，请查看网络", 2000).show();
				image.setImageResource(R.drawable.praise_true);
				adapter.getData().get(selsetCurrent).setPraised(true);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status")) {
					Log.i("取消点赞", "true");
					image.setImageResource(R.drawable.praise_false);
					adapter.getData().get(selsetCurrent).setPraised(false);
					processPraiseMessage(HomepagerDetailedActivity.this, photoSetId, imageId, false, 5);
					adapter.getData().get(selsetCurrent).setPraiseCount(adapter.getData().get(selsetCurrent).getPraiseCount() - 1);
					if (adapter.getData().get(selsetCurrent).getPraiseCount() < 1) {
						approvecount.setVisibility(View.INVISIBLE);
					} else {
						approvecount.setVisibility(View.VISIBLE);
					}
					approvecount.setText(adapter.getData().get(selsetCurrent).getPraiseCount() + "赞");
				} else {
					Toast.makeText(HomepagerDetailedActivity.this, response.optString("message"), 2000).show();
					image.setImageResource(R.drawable.praise_true);
					adapter.getData().get(selsetCurrent).setPraised(true);
				}
			}
		});
	}
	/**
	 * A 300 ms set that fades to transparent while scaling to 2.5x around the view's center.
	 * onAnimationEnd clears it so the icon returns to its normal look.
	 */
	private void ImageAnimation(final ImageView image) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 2.5f, 1, 2.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(scaleAnimation);
		animationSet.setDuration(300);
		animationSet.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				image.clearAnimation();
				return;
			}
		});
		image.setAnimation(animationSet);
	}
	/**
	 * Broadcasts the image last received through ADDIMAGE, the set id and type 5 to
	 * MainActivity.ACTION_INTENT_DETAILEADDIMAGE listeners.
	 */
	private void processCustomMessage(Context context) {
		final Intent mIntent = new Intent(MainActivity.ACTION_INTENT_DETAILEADDIMAGE);
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", addData);// 用户添加的照片
		bundle.putLong("photoId", photoSetId);
		bundle.putInt("type", 5);
		mIntent.putExtra("bundle", bundle);
		context.sendBroadcast(mIntent);
	}
	/**
	 * 参与者点赞照片 userId 用户ID randomStr 随机字符串 photoSetId 相片集ID imageId 照片ID
	 * 
	 * @param photoSetId
	 * @param imageId
	 */
	private void praiseImage(final long photoSetId, final long imageId, final ImageView image, final int position) {
		// On success this sets praised, broadcasts, may send a push notification, raises the count
		// by one and shows the label. The failure paths revert the icon and flag that the click
		// handler already switched on.
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(this).getAsString(MD5.md5("randomStr")));
		params.put("userId", ACache.get(this).getAsString(MD5.md5("userId")));
		params.put("photoSetId", photoSetId);
		params.put("imageId", imageId);
		HttpUtil.post(praiseImageUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(HomepagerDetailedActivity.this, "请求失败，请查看网络", 2000).show();
				image.setImageResource(R.drawable.praise_false);
				adapter.getData().get(position).setPraised(false);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status")) {
					adapter.getData().get(position).setPraised(true);
					processPraiseMessage(HomepagerDetailedActivity.this, photoSetId, imageId, true,5);
					// A push is sent only when the viewer is neither the set creator nor the
					// uploader of the image. imageKey is the URL text after the base string from
					// HttpUtil.mapUrl. split treats that base as a regular expression, and [1] is
					// the text after its first match. The push uses type 4 with empty
					// affected-user, comment id and comment fields.
					if (bean.getCreateUserId() != Long.parseLong(ACache.get(HomepagerDetailedActivity.this).getAsString(MD5.md5("userId")))) {
						String imageurl = adapter.getData().get(position).getImageUrl();
						String image = HttpUtil.mapUrl("http://203.0.113.1:8080/img");
						String[] imageKey = imageurl.split(image);
						if (adapter.getData().get(position).getUserId() != Long.parseLong(ACache.get(HomepagerDetailedActivity.this).getAsString(MD5.md5("userId")))) {
							push(adapter.getData().get(position).getUserId(), "", 4, photoSetId, imageId, imageKey[1], "", "");
						}
					}
					adapter.getData().get(position).setPraiseCount(adapter.getData().get(position).getPraiseCount() + 1);
					approvecount.setVisibility(View.VISIBLE);
					approvecount.setText(adapter.getData().get(position).getPraiseCount() + "赞");
					adapter.getData().get(position).setPraised(true);
				} else {
					Toast.makeText(HomepagerDetailedActivity.this, response.optString("message"), 2000).show();
					image.setImageResource(R.drawable.praise_false);
					adapter.getData().get(position).setPraised(false);
				}
			}
		});
	}
	/**
	 * 点赞评论回复推送通知
	 * 
	 * @param receiveUserId
	 *            接收用户ID
	 * @param type
	 *            消息类型
	 * @param photoSetId
	 *            相片集ID
	 * @param imageId
	 *            上传的照片ID
	 * @param imageKey
	 *            图片key
	 * @param commentId
	 * @param commentContent
	 */
	private void push(long receiveUserId, String affectedUserIdStr, int type, long photoSetId, long imageId, String imageKey, String commentId, String commentContent) {
		// Notification request whose result only shows a toast on failure or status false. Nothing
		// on screen depends on it.
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(this).getAsString(MD5.md5("randomStr")));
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
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(HomepagerDetailedActivity.this, "请求失败，请查看网络", 2000).show();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status")) {
					Log.i("点赞推送", "成功");
				} else {
					Toast.makeText(HomepagerDetailedActivity.this, response.optString("message"), 2000).show();
				}
			}
		});
	}
	/**
	 * Listens for ADDIMAGE and DELETEIMAGE on the activity's own context.
	 */
	public void registerMessageReceiver() {
		mReceiver = new MReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ADDIMAGE);
		filter.addAction(DELETEIMAGE);
		registerReceiver(mReceiver, filter);
	}
	/**
	 * Image delivered by the last ADDIMAGE broadcast; processCustomMessage reads it in onDestroy.
	 */
	private PagerBean.ImageListBean addData;
	/**
	 * Both actions reload the set. ADDIMAGE first stores the image and sets isAddImage, so the
	 * reload selects the last item. It expects a "bundle" extra holding a serializable
	 * ImageListBean under "data".
	 */
	private class MReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (arg1.getAction().equals(ADDIMAGE)) {
				addData = (ImageListBean) arg1.getBundleExtra("bundle").getSerializable("data");
				isAddImage = true;
				getOnePhotoSet(photoSetId);
			} else if (arg1.getAction().equals(DELETEIMAGE)) {
				getOnePhotoSet(photoSetId);
			}
		}
	}
	/**
	 * 显示无法继续添加照片的提示对话框
	 */
	private void showDialog(String str, final String label) {
		// Full-screen dialog showing str. Confirm opens SendPhotoActivity prefilled with label so
		// the user can start a new set on the same topic; cancel only dismisses. Each call creates
		// its own local dialog and leaves the dialog field alone.
		Log.i("dialog", "显示");
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		View view = View.inflate(this, R.layout.addimagedialog_layout, null);
		TextView dialog_confirm = (TextView) view.findViewById(R.id.dialog_confirm);
		TextView dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
		TextView dialog_content = (TextView) view.findViewById(R.id.dialog_content);
		dialog_content.setText(str);
		dialog_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent intent = new Intent(HomepagerDetailedActivity.this, SendPhotoActivity.class);
				intent.putExtra("Label", label);
				startActivity(intent);
			}
		});
		dialog.setContentView(view);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
	/**
	 * 显示分享dialog
	 */
	private void showReleaseDialog() {
		// Action-sheet dialog anchored bottom-left and as wide as the screen. Its pager holds the
		// single grid page from getPageData, with indicator colors set here. The dialog is kept in
		// the field so that grid taps can dismiss it.
		getShareTitle();
		dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		View view = View.inflate(this, R.layout.newshare_dialog_layout, null);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;// 新位置X坐标
		lp.y = 0;// 新位置Y坐标
		lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
		dialogWindow.setAttributes(lp);
		dialog.show();
		LinearLayout cancel = (LinearLayout) view.findViewById(R.id.cancel);
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		shareData = getPageData();
		shareAdapter = new AdPageAdapter(shareData);
		pager.setAdapter(shareAdapter);
		indicator.setFillColor(Color.rgb(90, 97, 111));
		indicator.setStrokeColor(Color.rgb(160, 167, 181));
		indicator.setViewPager(pager);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * Pages are views built in advance. instantiateItem adds the view at index 0 and returns the
	 * view itself as the key, so isViewFromObject is an identity check.
	 */
	private final class AdPageAdapter extends PagerAdapter {
		private List<View> views = null;
		public AdPageAdapter(List<View> views) {
			this.views = views;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}
		@Override
		public int getCount() {
			return views.size();
		}
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	/**
	 * 获取分享标题
	 */
	private void getShareTitle() {
		// Title becomes the label if it is non-empty, otherwise the default share text.
		Title = null;
		if (bean.getLabel() != null && !bean.getLabel().equals("")) {
			Title = bean.getLabel();
		} else {
			Title = "分享照片";
		}
	}
	/**
	 * One GridView page with 4 columns and a transparent selector. Entries 0 to 3 are, in order,
	 * the two WX targets, QQ and Qzone, and the click handler depends on that order.
	 */
	@SuppressLint("NewApi")
	private List<View> getPageData() {
		List<View> pageData = new ArrayList<View>();
		final GridView gridView = new GridView(this);
		gridView.setSelector(new ColorDrawable(0));
		gridView.setNumColumns(4);
		List<Map<String, Object>> gridlist = new ArrayList<>();
		Map<String, Object> map = new HashMap<>();
		map.put("image", R.drawable.share_weixin);
		map.put("text", "微信好友");
		gridlist.add(map);
		Map<String, Object> map1 = new HashMap<>();
		map1.put("image", R.drawable.share_weixinfans);
		map1.put("text", "微信朋友圈");
		gridlist.add(map1);
		Map<String, Object> map3 = new HashMap<>();
		map3.put("image", R.drawable.share_qq);
		map3.put("text", "QQ");
		gridlist.add(map3);
		Map<String, Object> map4 = new HashMap<>();
		map4.put("image", R.drawable.share_qqz);
		map4.put("text", "QQ空间");
		gridlist.add(map4);
		MyAdapter myAdapter = new MyAdapter(gridlist);
		gridView.setAdapter(myAdapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				// Every entry dismisses the dialog first. Without a label it shares at once with
				// the adapter list size as the count. With a label it calls getImageCountOfTopic
				// with share type 4, 5, 3 or 2 for entries 0 to 3, and the share happens in that
				// response.
				final String title;
				if (bean.getLabel() == null || bean.getLabel().equals("")) {
					title = "分享照片";
				} else {
					title = bean.getLabel();
				}
				final String label = bean.getLabel();
				if (arg2 == 0) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					if (bean.getLabel() == null || bean.getLabel().equals("")) {
						weixinShare(title, adapter.getData().size());
					} else {
						getImageCountOfTopic(bean.getId(), label, title, 4);
					}
				} else if (arg2 == 1) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					if (bean.getLabel() == null || bean.getLabel().equals("")) {
						weixinfansShare(title, adapter.getData().size());
					} else {
						getImageCountOfTopic(bean.getId(), label, title, 5);
					}
				} else if (arg2 == 2) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					if (bean.getLabel() == null || bean.getLabel().equals("")) {
						qqShare(title, adapter.getData().size());
					} else {
						getImageCountOfTopic(bean.getId(), label, title, 3);
					}
				} else if (arg2 == 3) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					if (bean.getLabel() == null || bean.getLabel().equals("")) {
						qzoneShare(title, adapter.getData().size());
					} else {
						getImageCountOfTopic(bean.getId(), label, title, 2);
					}
				}
			}
		});
		pageData.add(gridView);
		return pageData;
	}
	/**
	 * Each map holds an "image" drawable id and a "text" label. ViewHolder caches the child
	 * lookups on recycled views.
	 */
	private class MyAdapter extends BaseAdapter {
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
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.sharedialog_item_layout, null);
				vh.image = (ImageView) convertView.findViewById(R.id.shareImage);
				vh.text = (TextView) convertView.findViewById(R.id.shareText);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.image.setImageResource((int) listgrid.get(position).get("image"));
			vh.text.setText(listgrid.get(position).get("text").toString());
			return convertView;
		}
		private class ViewHolder {
			ImageView image;
			TextView text;
		}
	}
	/**
	 * 获取话题图片数量 photoSetId 相片集ID randomStr 随机字符串 userId 用户ID topic 话题
	 */
	private void getImageCountOfTopic(long photoSetId, final String label, final String topic, final int type) {
		// GET request. The topic parameter is added, converted through StringUtil.getUTF8, only
		// when label is non-empty. type picks the target: 1 weiboShare, 2 qzoneShare, 3 qqShare, 4
		// weixinShare, 5 weixinfansShare. Any other value shares nothing.
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(this).getAsString(MD5.md5("randomStr")));
		params.put("userId", ACache.get(this).getAsString(MD5.md5("userId")));
		params.put("photoSetId", photoSetId);
		StringUtil stringUtil = new StringUtil();
		if (label != null && !label.equals("")) {
			params.put("topic", stringUtil.getUTF8(label));
		}
		HttpUtil.get(getImageCountOfTopicUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(HomepagerDetailedActivity.this, "请求失败，请查看网络", 2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status")) {
					if (response.optString("data") == null) {
						Toast.makeText(HomepagerDetailedActivity.this, "没有此相片集", 2000).show();
					} else {
						// optInt returns 0 when "data" is missing or not numeric. Zero gives the
						// default title and leaves shareCount unchanged. For example, 12 gives the
						// topic as title and a count of 12.
						int data = response.optInt("data");
						if (data == 0) {
							shareTitle = "分享照片";
						} else {
							shareTitle = topic;
							shareCount = data;
						}
						if (type == 1) {
							weiboShare(shareTitle, shareCount);
						} else if (type == 2) {
							qzoneShare(shareTitle, shareCount);
						} else if (type == 3) {
							qqShare(shareTitle, shareCount);
						} else if (type == 4) {
							weixinShare(shareTitle, shareCount);
						}else if (type == 5) {
							weixinfansShare(shareTitle, shareCount);
						}
					}
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				} else {
					Toast.makeText(HomepagerDetailedActivity.this, response.optString("message"), 2000).show();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}
			}
		});
	}
	/**
	 * Registers with ShareUtil and continues only when both getWXboolean and getWXbooleans are
	 * true. The link carries the set id and the current position as index. The thumbnail is the
	 * current user's head bitmap, cached in the ACache "MeData" store under the MD5 of its URL.
	 * This method passes true to regWXTextOrUrl; weixinShare passes false.
	 */
	private void weixinfansShare(String title, int imageCount) {
		if (shareUtil == null) {
			shareUtil = new ShareUtil(this);
		}
		shareUtil.regToWX();
		if (shareUtil.getWXboolean() && shareUtil.getWXbooleans()) {
			String url = "http://share.example/album/" + bean.getId() + "?index=" + position;
			UserDataBean userbean = (UserDataBean) ACache.get(this, MD5.md5("MeData")).getAsObject(MD5.md5("UserInfo"));
			ACache aCache = ACache.get(HomepagerDetailedActivity.this, MD5.md5("MeData"));
			Bitmap headBitmap = aCache.getAsBitmap(MD5.md5(userbean.getHeadImageUrl()));
			shareUtil.regWXTextOrUrl(true, title, url, headBitmap, imageCount);
		}
	}
	/**
	 * Same flow as weixinfansShare, but passes false as the first argument to regWXTextOrUrl.
	 */
	private void weixinShare(String title, int imageCount) {
		if (shareUtil == null) {
			shareUtil = new ShareUtil(this);
		}
		shareUtil.regToWX();
		if (shareUtil.getWXboolean() && shareUtil.getWXbooleans()) {
			String url = "http://share.example/album/" + bean.getId() + "?index=" + position;
			UserDataBean userbean = (UserDataBean) ACache.get(this, MD5.md5("MeData")).getAsObject(MD5.md5("UserInfo"));
			ACache aCache = ACache.get(HomepagerDetailedActivity.this, MD5.md5("MeData"));
			Bitmap headBitmap = aCache.getAsBitmap(MD5.md5(userbean.getHeadImageUrl()));
			shareUtil.regWXTextOrUrl(false, title, url, headBitmap, imageCount);
		}
	}
	private void qqShare(String title, int imageCount) {
		// Counts above 60 are shown as 3n plus a random 0 to 2, so 61 shows as 183, 184 or 185.
		// Counts up to 60 stay as they are. qzoneShare, getWebpageObj and getTextObj apply the
		// same rule.
		if (imageCount > 60) {
			Random random = new Random();
			int b = random.nextInt(3);
			imageCount = (3 * imageCount) + b;
		}
		if (shareUtil == null) {
			shareUtil = new ShareUtil(this);
		}
		shareUtil.regToQQ();
		String url = "http://share.example/album/" + bean.getId() + "?index=" + position;
		UserDataBean userbean = (UserDataBean) ACache.get(this, MD5.md5("MeData")).getAsObject(MD5.md5("UserInfo"));
		// The summary reads "已有N位参与者" and the image is the user's head URL. All listener callbacks
		// are empty.
		shareUtil.toQQfans(title, "已有" + imageCount + "位参与者", url, userbean.getHeadImageUrl(), new IUiListener() {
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
	 * Saves the cached head bitmap as "shareqzone" through BitmapUtil, then passes the
	 * external-storage path shareqzone.png as the image. onComplete deletes the file. A failed
	 * save is only printed, and the share still goes ahead.
	 */
	private void qzoneShare(String title, int imageCount) {
		if (imageCount > 60) {
			Random random = new Random();
			int b = random.nextInt(3);
			imageCount = (3 * imageCount) + b;
		}
		if (shareUtil == null) {
			shareUtil = new ShareUtil(this);
		}
		shareUtil.regToQQ();
		String url = "http://share.example/album/" + bean.getId() + "?index=" + position;
		UserDataBean userbean = (UserDataBean) ACache.get(this, MD5.md5("MeData")).getAsObject(MD5.md5("UserInfo"));
		ACache aCache = ACache.get(HomepagerDetailedActivity.this, MD5.md5("MeData"));
		try {
			BitmapUtil.saveMyBitmap("shareqzone", aCache.getAsBitmap(MD5.md5(userbean.getHeadImageUrl())));
		} catch (IOException e) {
			e.printStackTrace();
		}
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", "已有" + imageCount + "位参与者");
		params.putString("targetUrl", url);
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(Environment.getExternalStorageDirectory() + File.separator + "shareqzone.png"); // 此处的路径可换成本地的照片路径
		params.putStringArrayList("imageUrl", imageUrls);
		params.putInt("cflag", 1);
		Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		mTencent.shareToQzone(this, params, new IUiListener() {
			@Override
			public void onError(UiError arg0) {
			}
			@Override
			public void onComplete(Object arg0) {
				BitmapUtil.deleteMyBitmap(HomepagerDetailedActivity.this, "shareqzone");
			}
			@Override
			public void onCancel() {
			}
		});
	}
	// -----------------------新浪微博分享----------------------------
	private void weiboShare(final String title, int imageCount) {
		// Reads the stored token, builds the API and auth objects, registers the share API, then
		// loads the current image with Picasso. The message is sent from onBitmapLoaded only, so
		// nothing is sent if the load fails.
		mAccessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
		api = new FriendshipsAPI(this, "YOUR_WEIBO_APP_KEY", mAccessToken);
		getWBAuth();
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		final String url = "http://share.example/album/" + bean.getId() + "?index=" + position;
		UserDataBean asObject = (UserDataBean) ACache.get(this, MD5.md5("MeData")).getAsObject(MD5.md5("UserInfo"));
		ACache aCache = ACache.get(HomepagerDetailedActivity.this, MD5.md5("MeData"));
		Target target = new Target() {

			@Override
			public void onPrepareLoad(Drawable arg0) {

			}

			@Override
			public void onBitmapLoaded(Bitmap arg0, LoadedFrom arg1) {
				sendMultiMessage(arg0, title, url, imageCount);
			}

			@Override
			public void onBitmapFailed(Drawable arg0) {

			}
		};
		// Shares the image at position, the same image the large view shows.
		Picasso.with(HomepagerDetailedActivity.this).load(adapter.getData().get(position).getImageUrl()).into(target);
	}
	/**
	 * Creates the AuthInfo and SsoHandler kept in fields.
	 */
	private void getWBAuth() {
		mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "all");
		mSsoHandler = new SsoHandler(this, mAuthInfo);
	}
	/**
	 * Combines a web-page object, a text object and the full image into one message. The
	 * transaction id is the current time in milliseconds. The token comes from AccessTokenKeeper,
	 * or is empty when none is stored. onComplete stores the token the SDK returns.
	 */
	private void sendMultiMessage(Bitmap mBitmap, String title, String url, int imageCount) {
		// 1. 初始化微博的分享消息
		// 用户可以分享文本、图片、网页、音乐、视频中的一种
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.mediaObject = getWebpageObj(title, mBitmap, url, imageCount);
		weiboMessage.textObject = getTextObj(imageCount);
		weiboMessage.imageObject = getImageObj(mBitmap);
		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		// 3. 发送请求消息到微博，唤起微博分享界面
		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "all");
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {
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
	 * 创建多媒体（网页）消息对象。
	 * 
	 * @return 多媒体（网页）消息对象。
	 */
	private WebpageObject getWebpageObj(String title, Bitmap bitmap, String url, int imageCount) {
		// Builds the page card with a 64x64 scaled thumbnail, converted to bytes through
		// Util.bmpToByteArray and also set as the thumb image. The count inflation here and in
		// getTextObj each draw their own random number, so for 100 the two texts can read 300 and
		// 302.
		if (imageCount > 60) {
			Random random = new Random();
			int b = random.nextInt(3);
			imageCount = (3 * imageCount) + b;
		}
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = "已有" + imageCount + "位参与者";
		// 设置 Bitmap 类型的图片到网页对象里
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 64, 64, true);
		mediaObject.thumbData = Util.bmpToByteArray(thumbBmp, true);
		mediaObject.setThumbImage(thumbBmp);
		mediaObject.actionUrl = url;
		mediaObject.defaultText = "已有" + imageCount + "位参与者";
		return mediaObject;
	}
	/**
	 * Plain-text part of the message, with the same count rule as getWebpageObj.
	 */
	private TextObject getTextObj(int imageCount) {
		if (imageCount > 60) {
			Random random = new Random();
			int b = random.nextInt(3);
			imageCount = (3 * imageCount) + b;
		}
		TextObject textObject = new TextObject();
		textObject.text = "已有" + imageCount + "位参与者";
		return textObject;
	}
	/**
	 * Wraps the full loaded bitmap as the image part of the message.
	 */
	private ImageObject getImageObj(Bitmap bit) {
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bit);
		return imageObject;
	}
}
