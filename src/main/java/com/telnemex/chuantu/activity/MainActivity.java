/*
 * Main screen shown after sign-in. On start it checks the credentials in ACache and logs in again
 * in two steps: it fetches a server salt, then posts the cached password hash combined with that
 * salt. Only after that does it build the four tab fragments in one container and fetch the unread
 * counts. It also acts as the in-app hub: a broadcast receiver applies edits made on other screens
 * (deletes, comments, praise, added images) to the matching list adapters and writes the home list
 * back to ACache. The static progress dialog is shared, and whichever path ends first dismisses
 * it: the 10-second timeout, a network callback, or onDestroy.
 */
package com.telnemex.chuantu.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.adapter.NewHomepagerAdapter;
import com.telnemex.chuantu.bean.ContactListBean;
import com.telnemex.chuantu.bean.GetuiBean;
import com.telnemex.chuantu.bean.LoginBean;
import com.telnemex.chuantu.bean.MessageContentBean;
import com.telnemex.chuantu.bean.PagerBean;
import com.telnemex.chuantu.bean.PushInfoBean;
import com.telnemex.chuantu.bean.SubmitWeiboBean;
import com.telnemex.chuantu.bean.UserDataBean;
import com.telnemex.chuantu.fragment.FoundFragment;
import com.telnemex.chuantu.fragment.HomepagerFragment;
import com.telnemex.chuantu.fragment.MeFragment;
import com.telnemex.chuantu.fragment.MessageFragment;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.mview.BadgeView;
import com.telnemex.chuantu.receiverutil.BroadcastReceiverUtil;
import com.telnemex.chuantu.utils.ContactListData;
import com.telnemex.chuantu.utils.DataCleanManager;
import com.telnemex.chuantu.utils.PicFileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements Runnable so the activity itself can be posted as the loading-dialog timeout, and
 * AMapLocationListener to receive a single location fix.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener,Runnable,AMapLocationListener{
	// 主页四个底部Tab
	private RelativeLayout homepager_button, found_button, release_button,
			message_button, me_button;
	// 底部Tab图片
	private ImageView homepager_image, found_image, release_image,
			message_image, me_image;
	// 底部Tab文字
	private TextView home_text, found_text, message_text, me_text;
	//弹框
	private Dialog dialog;
	//跳转类
	private Intent intent;
	// 由于切换fragment的类型 1，主页 2，发现 3，消息 4，我的 0，默认
	private int fragmentType;
	// 首次进入加载dialog
	public static CustomProgress progress;
	// 用于广播的消息接收
	private MessageReceiver mMessageReceiver;
	// 用于广播的
	public static String ACTION_INTENT_RECEIVER = "com.telnemex.chuantu.messageReceiver";
	/**
	 * Every action string here must also be added in registerMessageReceiver; otherwise
	 * MessageReceiver never sees broadcasts sent with it.
	 */
	public static String ACTION_INTENT_LOGOUT = "com.telnemex.chuantu.logoutReceiver";
	public static String ACTION_INTENT_SENDPHOTO = "com.telnemex.chuantu.sendPhotoReceiver";
	public static String ACTION_INTENT_REFRESH = "com.telnemex.chuantu.refresh";
	public static String ACTION_INTENT_MEREFRESH = "com.telnemex.chuantu.meaaarefresh";
	public static String ACTION_INTENT_DELETEITEMIMAGE = "com.telnemex.chuantu.deleteitemimage";
	public static String ACTION_INTENT_ADDCOMMENTITEM = "com.telnemex.chuantu.addcomment";
	public static String ACTION_INTENT_COMMENTNULL = "com.telnemex.chuantu.commentnull";
	public static String ACTION_INTENT_PRAISE = "com.telnemex.chuantu.praise";
	public static String ACTION_INTENT_DETAILEADDIMAGE = "com.telnemex.chuantu.detaildaddimage";
	public static String ACTION_INTENT_DELETEITEM = "com.telnemex.chuantu.deleteitem";
	// 消息个数提示
	public Button homepager_prompt;
	/**
	 * Plain dot on the message tab, used for pushes with displayType 1; message_prompt_count below
	 * shows the numeric total instead.
	 */
	private Button message_prompt;
	private Button me_prompt;
	private TextView me_prompt_count;
	private TextView message_prompt_count;
	/**
	 * Last response parsed by getPushInfo; it is the source of the counts and the homepage flag.
	 */
	private PushInfoBean pushInfoBean;
	/**
	 * Static so other classes can read it; it is added to messageCount to give the number on the
	 * message tab.
	 */
	public static int noticeCount;
	public static boolean homepage;
	/**
	 * Unread private messages. Pushes with noticeType 10 increase it, and the
	 * refreshprivatemessagecount broadcast lowers it.
	 */
	private int messageCount;
	/**
	 * Always recomputed as noticeCount + messageCount before display; for example 3 notices and 2
	 * messages show "5".
	 */
	private int MessageTotal;
	private LoginBean loginBean;
	private MessageContentBean contentBean;
	// 从哪个Activity跳转过来的
	private int from;
	/**
	 * Salt returned by getRandomString. It is cached under MD5("randomStr") and sent with later
	 * requests such as getPushInfo.
	 */
	private String randomString;
	/**
	 * Set to null by stopLocation, so later stop calls do nothing.
	 */
	private LocationManagerProxy aMapLocManager;
	/**
	 * Set by the SENDPHOTO broadcast and cleared in onResume after the home tab is brought
	 * forward.
	 */
	private boolean isSendPhoto;
	// 当前fragment
	private Fragment mContent;
	/**
	 * The four tab fragments are created in initFragment, which runs only from finishLogin; before
	 * login completes they are null, and several receiver branches check for that.
	 */
	private HomepagerFragment homepagerFragment;
	private FoundFragment foundFragment;
	private MessageFragment messageFragment;
	private MeFragment meFragment;
	// fragment管理者
	private FragmentManager fragmentManager;
	/**
	 * Reused for each change. A transaction can be committed only once, so switchContent starts a
	 * new one every time.
	 */
	private FragmentTransaction fragmentTransaction;
	private ConnectivityManager mConnectivityManager;
	private NetworkInfo netInfo;
	/**
	 * Static snapshot taken once in onCreate. finishLogin reads it to decide whether to fetch push
	 * counts.
	 */
	public static boolean isNetInfo;
	/**
	 * Most recent push payload; getHomepagePrompt reads it.
	 */
	private GetuiBean bean;
	/**
	 * Push client id. It comes from the receiver bundle or from PushManager after the salt
	 * request, and is sent to the server by login and updateClientId.
	 */
	private String clientId;
	/**
	 * True once the server is known to hold the current clientId; while it is false, each push
	 * broadcast triggers updateClientId.
	 */
	private boolean finishClientId;
	private BadgeView homeagerBadge;
	private BadgeView messageBadge;
	private BadgeView foundBadge;
	private BadgeView meBadge;
	/**
	 * First-run guide overlay. Handler message 5 shows it once, and guidebutton hides it.
	 */
	private RelativeLayout guidelayout;
	private View guidebutton;
	//选图类
	private PicFileUtil fileUtil;
	private NewHomepagerAdapter adapter;
	/**
	 * Which list asked to add an image: 1 home, 2 nearby, 3 hottest, 4 newest, as set by
	 * judgeAddImageFromFragment; it is passed on as addImageType.
	 */
	private int addImageFromFragment;
	private List<ContactListBean> contactListBean;
	private ContactListData contactListData;
	private Bitmap bitmap;
	private Uri uri;
	/**
	 * Chooses between sending a new photo (true) and adding an image to an existing item (false),
	 * both in handler message 1 and in the camera result.
	 */
	private boolean sendPhotoType;
	/**
	 * Request code for camera results handled in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 1;
	private String autoFollowUrl = "http://203.0.113.10:8080/photoset/Push/autoFollow";
	/**
	 * Request code for gallery results; their Uri or Bitmap is forwarded through handler message
	 * 1.
	 */
	public static final int REQUEST_CODE_LOCAL = 2;//发送本地图片
	// 推送所用的url
	private String getPushInfoUrl = "http://203.0.113.10:8080/photoset/Push/getPushInfo";
	private String getRandomStringUrl = "http://203.0.113.10:8080/photoset/Login/getRandomString";
	private String loginUrl = "http://203.0.113.10:8080/photoset/Login/login";
	private String updateClientIdUrl = "http://203.0.113.10:8080/photoset/Login/updateClientId";
	//点击事件
		@Override
		public void onClick(View v) {
			// Dispatches on view id. Tab buttons swap fragments and restyle the bar; release
			// options open the matching picker activity.
			switch (v.getId()) {
			case R.id.release_personal_pics://发送个人单张图片
				// The dialog is dismissed and its reference dropped before leaving, so a later
				// check for null finds nothing stale.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				intent = new Intent(this, PersonalPicActivity.class);
				startActivity(intent);
				break;
			case R.id.release_manypersonal_pics://发送个人多张图片
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				intent = new Intent(this, ManyPersonalPicActivity.class);
				startActivity(intent);
				break;
			case R.id.release_cancel:
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case R.id.homepager_button:// 首页按钮
				// The fragmentType guard skips work when the tapped tab is already current. The
				// order of switchContent and TabViewSet differs between tabs, but both finish
				// before the click returns.
				if (fragmentType != 1) {
					switchContent(homepagerFragment);
					TabViewSet(1);
				}
				break;
			case R.id.found_button:// 发现按钮
				if (fragmentType != 2) {
					TabViewSet(2);
					switchContent(foundFragment);

				}
				break;
			case R.id.release_button:// 发布按钮
				// selectorFrom 1 tells the picker it was opened from the release button.
				intent = new Intent(this, PhotoSelectorActivity.class);
				intent.putExtra("selectorFrom", 1);
				startActivity(intent);
				break;
			case R.id.message_button:// 消息按钮
				if (fragmentType != 3) {
					TabViewSet(3);
					switchContent(messageFragment);
				}
				break;
			case R.id.me_button:// 我的按钮
				if (fragmentType != 4) {
					TabViewSet(4);
					switchContent(meFragment);
				}
				break;
			case R.id.guidebutton:
				// Only guidebutton closes the overlay. The overlay's own clicks reach onClick, but
				// no case matches its id, so they are swallowed.
				guidelayout.setVisibility(View.GONE);
				break;
			default:
				break;
	
			}
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// The push SDK is initialised with the application context before anything else so
			// that payload broadcasts can start arriving.
			PushManager.getInstance().initialize(this.getApplicationContext());
			super.onCreate(savedInstanceState);
			// Registered before login begins so that pushes and refresh broadcasts arriving during
			// login are handled; onDestroy unregisters it.
			registerMessageReceiver();
		    try {
		         // Only logs the cache size; a failure in the measurement is caught and logged, so
		         // startup continues.
		         Log.i("缓存大小  \t========================", DataCleanManager.getTotalCacheSize(this));
            } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("方法不对", "true");
           }
		    // clientId is a new field here and so still null, which means finishClientId always
		    // starts false; getRandomString sets it again later.
		    if(clientId != null){
		    	finishClientId = true;
		    }else{
		    	finishClientId = false;
		    }
			// The result is also stored in the static field, so other classes see the state at
			// launch.
			isNetInfo = HttpUtil.isNetworkConnected(MainActivity.this);
			setContentView(R.layout.main_layout);
			// The overlay registers the click listener mainly so it consumes taps and keeps them
			// from reaching the views beneath.
			guidelayout = (RelativeLayout) findViewById(R.id.guidelayout);
			guidelayout.setOnClickListener(this);
			guidebutton = findViewById(R.id.guidebutton);
			guidebutton.setOnClickListener(this);
			
			isSendPhoto = false;
			// Requests network-based fixes at most every 5000 ms or 10 m with GPS turned off. The
			// first non-null fix stops updates, and onPause stops them as well.
			aMapLocManager = LocationManagerProxy.getInstance(this);
			aMapLocManager.requestLocationData(
					"lbs", 5000, 10, this);
			aMapLocManager.setGpsEnable(false);

			// from selects the start path: 0 (the default) and 1 do a full login, 2 skips the
			// network login, and any other value takes none of these branches.
			from = getIntent().getIntExtra("from", 0);
			// Non-cancelable loading dialog, also dismissed by the run() timeout posted on the
			// next line.
			progress = CustomProgress.show(MainActivity.this, "登录中", false,
					null);
			progress.show();
			// Posts this activity's run() to dismiss the dialog after 10 seconds if no network
			// callback has done so already.
			handler.postDelayed(this, 10000);
			//是否已经注册并登陆过
			if (ACache.get(this).getAsString(MD5.md5("mobile")) == null
					|| ACache.get(this).getAsString(MD5.md5("password")) == null) {
				// Without both a cached mobile and password there is nothing to log in with, so
				// control goes to the login screen and this activity finishes.
				intent = new Intent(MainActivity.this,
						RegisteredAndLoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				// Message 5 decides whether to show the first-run guide; it is handled after
				// onCreate returns.
				handler.sendEmptyMessage(5);
				// 判断是否有网络
				if (isNetInfo) {
					// With from 0 or 1 the app asks for a fresh salt and logs in again; with from
					// 2 it goes straight to finishLogin and reuses the earlier session.
					if (from == 0) {
						fragmentType = 1;
						getRandomString(ACache.get(this).getAsString(
								MD5.md5("mobile")));
					} else if (from == 2) {
						fragmentType = 1;
						finishLogin();
					} else if (from == 1) {
						fragmentType = 1;
						getRandomString(ACache.get(this).getAsString(
								MD5.md5("mobile")));
					}
				} else {
					// Offline: the dialog is closed at once and the tabs are built from cached
					// data; finishLogin skips getPushInfo because isNetInfo is false.
					Log.i("没有网络", "true");
					//网络不好 去掉进入动画
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
					finishLogin();
				}
			}
		}
		/**
		 * Main-thread handler. Message 1 opens the crop screen with an image, message 2 opens it
		 * without one, and message 5 runs the guide check.
		 */
		private Handler handler  = new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what){
	             case 1:
	                 //发送原图,跳入剪切界面
                   if(sendPhotoType){
                    intent = new Intent(MainActivity.this,CropPic_Activity.class);
                    Bundle bundle = new Bundle();
                    intent.putExtra("send", true);
                    if(uri == null){
                        bundle.putParcelable("bitmap", bitmap);
                    }else{
                        intent.putExtra("uri", uri);
                    }
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                   }else{
                       //给从主页过来加图片，跳入剪切界面
                       judgeAddImageFromFragment();
                       intent = new Intent(MainActivity.this,CropPic_Activity.class);
                       Bundle bundle = new Bundle();
                       intent.putExtra("from", 3);
                       // Without a Uri the Bitmap from the intent extras goes in the bundle; with
                       // one, the Uri goes on the intent. The same adapter fields are sent either
                       // way.
                       if(uri == null){
                           bundle.putParcelable("bitmap", bitmap);
                           bundle.putLong("addPhotoId", adapter.getAddPhotoId());
                           bundle.putLong("CreateUserId", adapter.getData().get(adapter.getAddPosition()).getCreateUserId());
                           bundle.putInt("addPhotosType", adapter.getAddType());
                           bundle.putInt("maxMiId", adapter.getmaxMiId());
                           bundle.putString("pictop", adapter.getToppic());
                           bundle.putSerializable("ShowData",(Serializable)adapter.getShowAdapter());
                       }else{
                           bundle.putLong("addPhotoId", adapter.getAddPhotoId());
                           bundle.putLong("CreateUserId", adapter.getData().get(adapter.getAddPosition()).getCreateUserId());
                           bundle.putInt("addPhotosType", adapter.getAddType());
                           bundle.putInt("maxMiId", adapter.getmaxMiId());
                           bundle.putSerializable("ShowData",(Serializable)adapter.getShowAdapter());
                           bundle.putString("pictop", adapter.getToppic());
                           
                           intent.putExtra("uri", uri);
                       }
                       bundle.putInt("addImageType", addImageFromFragment);
                       bundle.putInt("addPosition", adapter.getAddPosition());
                       intent.putExtra("bundle", bundle);
                       startActivity(intent);
                   }
                    
                    break;
                // Opens the crop screen with from 10 and no image, carrying only the add target
                // taken from the flagged adapter.
                case 2:
                    judgeAddImageFromFragment();
                    intent = new Intent(MainActivity.this,CropPic_Activity.class);
                    Bundle bundles = new Bundle();
                    bundles.putLong("addPhotoId", adapter.getAddPhotoId());
                    bundles.putLong("CreateUserId", adapter.getData().get(adapter.getAddPosition()).getCreateUserId());
                    bundles.putInt("addPhotosType", adapter.getAddType());
                    bundles.putInt("maxMiId", adapter.getmaxMiId());
                    bundles.putInt("addPosition", adapter.getAddPosition());
                    bundles.putInt("addImageType", addImageFromFragment);
                    bundles.putSerializable("ShowData",(Serializable)adapter.getShowAdapter());
                    intent.putExtra("bundle", bundles);
                    intent.putExtra("from", 10);
                    startActivity(intent);
                    
                break;
                case 5:
                    // An empty default means the first launch shows the guide; setGuide then
                    // stores "guide" at once, so every later launch hides it.
                    String guide = getSharedPreferences("guide",MODE_PRIVATE).getString("isGuide","");
                    if(guide.equals("guide")){
                        guidelayout.setVisibility(View.GONE);
                    }else{
                        guidelayout.setVisibility(View.VISIBLE);
                        setGuide();
                    }
                    break;
                default:
                    break;
                }
            }
        };
    /**
     * commit() writes synchronously, so the flag is on disk before the guide can be dismissed.
     */
    private void setGuide(){
        SharedPreferences mySharedPreferences= getSharedPreferences("guide",MODE_PRIVATE); 
        SharedPreferences.Editor editor =mySharedPreferences.edit();
        editor.putString("isGuide", "guide");
        editor.commit();
    }
		/**
		 * Checks home, nearby, hottest and newest in that order. The first adapter whose add-image
		 * flag is set becomes adapter; its flag is cleared so the request is used only once, and
		 * addImageFromFragment records the source. If none is flagged, both fields keep their
		 * earlier values.
		 */
		private void judgeAddImageFromFragment(){
		    if(homepagerFragment != null && homepagerFragment.adapter != null &&homepagerFragment.adapter.getIsAddImageType()){
		        adapter = homepagerFragment.adapter;
		        homepagerFragment.adapter.setIsAddImageType(false);
		        addImageFromFragment = 1;
		    }else if(foundFragment != null &&foundFragment.getNearbyPagerFragmentAdapter() != null && foundFragment.getNearbyPagerFragmentAdapter().getIsAddImageType()){
		        adapter = foundFragment.getNearbyPagerFragmentAdapter();
                foundFragment.getNearbyPagerFragmentAdapter().setIsAddImageType(false);
                addImageFromFragment = 2;
		    }else if(foundFragment != null &&foundFragment.getHotestPagerFragmentAdapter() != null && foundFragment.getHotestPagerFragmentAdapter().getIsAddImageType()){
		        adapter = foundFragment.getHotestPagerFragmentAdapter();
                foundFragment.getHotestPagerFragmentAdapter().setIsAddImageType(false);
                addImageFromFragment = 3;
		    }else if(foundFragment != null &&foundFragment.getNewestPagerFragmentAdapter() != null && foundFragment.getNewestPagerFragmentAdapter().getIsAddImageType()){
		        adapter = foundFragment.getNewestPagerFragmentAdapter();
                foundFragment.getNewestPagerFragmentAdapter().setIsAddImageType(false);
                addImageFromFragment = 4;
		    }
		}
		// 成功后要做的事
		private void finishLogin() {
			// Post-login setup: fetch counts when online, create the fragments, attach them, then
			// find the bottom-bar views and wire their listeners. The tab buttons work only after
			// this has run.
			if (isNetInfo) {
				getPushInfo();
			}
			// 初始化Fragment
			initFragment();
			// The me and message fragments are added hidden and home is added visible. Found is
			// not added here; switchContent adds it the first time its tab is chosen.
			fragmentManager = getSupportFragmentManager();
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.main_frament, meFragment);
			fragmentTransaction.hide(meFragment);
			fragmentTransaction.add(R.id.main_frament, messageFragment);
			fragmentTransaction.hide(messageFragment);
			//homeFragment
			fragmentTransaction.add(R.id.main_frament, homepagerFragment);
			// commit() is asynchronous, but later show/hide transactions are queued after it, so
			// their order is kept.
			fragmentTransaction.commit();
			// mContent must always be the visible fragment, because switchContent hides it before
			// showing the next one.
			mContent = homepagerFragment;

			// 找到各种ID
			FindView();
			// 设置各种ID属性
			ViewSet();

			
		}
		// 设置View监听增加效果
		private void ViewSet() {
			// 底部导航的点击事件
			homepager_button.setOnClickListener(this);
			found_button.setOnClickListener(this);
			release_button.setOnClickListener(this);
			message_button.setOnClickListener(this);
			me_button.setOnClickListener(this);
		}
		@Override
		protected void onResume() {
			super.onResume();
			// 判断是不是从发送图片回来的
			if (isSendPhoto) {
				// Returning from a photo send shows the home tab. This needs fragmentManager,
				// which exists only after finishLogin.
				switchContent(homepagerFragment);
				TabViewSet(1);
				isSendPhoto = false;
			}
		}
		// 找到各种ID
			private void FindView() {
				// 四个底部Tab
				homepager_button = (RelativeLayout) findViewById(R.id.homepager_button);
				// Must run after setContentView; every bottom-bar field used by TabViewSet and the
				// receiver is filled here.
				found_button = (RelativeLayout) findViewById(R.id.found_button);
				release_button = (RelativeLayout) findViewById(R.id.release_button);
				message_button = (RelativeLayout) findViewById(R.id.message_button);
				me_button = (RelativeLayout) findViewById(R.id.me_button);
				// 四个Tab图片
				homepager_image = (ImageView) findViewById(R.id.homepager_image);
				found_image = (ImageView) findViewById(R.id.found_image);
				release_image = (ImageView) findViewById(R.id.release_image);
				message_image = (ImageView) findViewById(R.id.message_image);
				me_image = (ImageView) findViewById(R.id.me_image);
				// 提示消息
				homepager_prompt = (Button) findViewById(R.id.homepager_prompt);
				message_prompt = (Button) findViewById(R.id.message_prompt);
				me_prompt = (Button) findViewById(R.id.me_prompt);
				me_prompt_count = (TextView) findViewById(R.id.me_prompt_count);
				message_prompt_count = (TextView) findViewById(R.id.message_prompt_count);
				// 四个Tab文字
				home_text = (TextView) findViewById(R.id.home_text);
				found_text = (TextView) findViewById(R.id.found_text);
				message_text = (TextView) findViewById(R.id.message_text);
				me_text = (TextView) findViewById(R.id.me_text);
	
			}
	
			// 提供消息Fragment 提示的私信条数
			public boolean isMessageTabCountShow() {
				// isShown() is true only when the view and all its ancestors are visible, so a
				// hidden parent also yields false.
				return message_prompt_count.isShown();
			}
	
			/**
			 * Used by the message fragment to read the current unread private-message count.
			 */
			public int getPrivateMessageCount() {
				return messageCount;
			}
	
			@Override
			protected void onDestroy() {
				// Pairs with registerMessageReceiver in onCreate. The static dialog is dismissed
				// and cleared so it does not keep this destroyed activity's dialog.
				unregisterReceiver(mMessageReceiver);
				super.onDestroy();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}
	
			// *****************实现抽出来的Fragment***********************//
			private void initFragment() {
				// Creates new instances on each call; finishLogin then adds three of them.
				homepagerFragment = new HomepagerFragment();
				foundFragment = new FoundFragment();
				messageFragment = new MessageFragment();
				meFragment = new MeFragment();
			}
	
			// ***********为了不重复创建fragment，采用显示和隐藏fragment的方法****************//
			@Override
			protected void onSaveInstanceState(Bundle outState) {
			}
	
			/**
			 * Shows a tab by hiding the current fragment rather than replacing it, so each
			 * fragment keeps its state. For example, the first switch from home to found hides
			 * home and adds found; a later switch back hides found and shows home. Choosing the
			 * fragment already shown does nothing.
			 */
			public void switchContent(Fragment to) {
				if (mContent != to) {
					fragmentTransaction = fragmentManager.beginTransaction();
					if (!to.isAdded()) { // 先判断是否被add过
						fragmentTransaction.hide(mContent).add(R.id.main_frament, to)
								.commit(); // 隐藏当前的fragment，add下一个到Activity中
					} else {
						fragmentTransaction.hide(mContent).show(to).commit(); // 隐藏当前的fragment，显示下一个
					}
					mContent = to;
				}
			}
	
			// 做底部导航Tab的设置
			private void TabViewSet(int type) {
				// Resets all four icons and labels to the inactive style, then highlights the
				// chosen one and records it in fragmentType. A type outside 1–4 leaves every tab
				// inactive and fragmentType unchanged.
				homepager_image.setImageResource(R.drawable.homepage_false);
				found_image.setImageResource(R.drawable.found_false);
				message_image.setImageResource(R.drawable.notice_false);
				me_image.setImageResource(R.drawable.me_false);
				home_text.setTextColor(getResources().getColor(R.color.text_t));
				found_text.setTextColor(getResources().getColor(R.color.text_t));
				message_text.setTextColor(getResources().getColor(R.color.text_t));
				me_text.setTextColor(getResources().getColor(R.color.text_t));
				switch (type) {
				case 1:
					homepager_image.setImageResource(R.drawable.homepage_true);
					home_text.setTextColor(getResources()
							.getColor(R.color.text_blue));
					fragmentType = 1;
					break;
				case 2:
					found_image.setImageResource(R.drawable.found_true);
					found_text.setTextColor(getResources().getColor(R.color.text_blue));
					fragmentType = 2;
					break;
				case 3:
					message_image.setImageResource(R.drawable.notice_true);
					message_text.setTextColor(getResources().getColor(R.color.text_blue));
					fragmentType = 3;
					break;
				case 4:
					me_image.setImageResource(R.drawable.me_true);
					me_text.setTextColor(getResources().getColor(R.color.text_blue));
					fragmentType = 4;
					break;
			}
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled or failed results are ignored, so no crop screen opens.
		if (resultCode == RESULT_OK) {
		    
			switch (requestCode) {
			// Camera result: the crop screen opens with from 10. For an add-to-item request it
			// also gets the flagged adapter's target fields.
			case TAKE_PICTURE:// 启动相机
			    intent = new Intent(MainActivity.this,CropPic_Activity.class);
			    intent.putExtra("from", 10);
			    if(sendPhotoType){
			        intent.putExtra("send", 1);
			    }else{
			        judgeAddImageFromFragment();
	                Bundle bundles = new Bundle();
	                bundles.putLong("addPhotoId", adapter.getAddPhotoId());
	                bundles.putLong("CreateUserId", adapter.getData().get(adapter.getAddPosition()).getCreateUserId());
	                bundles.putInt("addPhotosType", adapter.getAddType());
	                bundles.putInt("maxMiId", adapter.getmaxMiId());
	                bundles.putInt("addPosition", adapter.getAddPosition());
	                bundles.putInt("addImageType", addImageFromFragment);
	                bundles.putSerializable("ShowData",(Serializable)adapter.getShowAdapter());
	                bundles.putString("pictop", adapter.getToppic());
	                intent.putExtra("bundle", bundles);
			    }
                startActivity(intent);
				
				break;
			// Gallery result. If there is no Uri, the image is read from the "data" Bitmap extra;
			// handler message 1 then builds the crop intent from uri or bitmap.
			case REQUEST_CODE_LOCAL:// 发送本地图片
			    uri = data.getData();
                if(uri == null ){
                    bitmap = (Bitmap) data.getExtras().get("data");
                }
                handler.sendEmptyMessage(1);
				break;
			}
		}
	}

		// 定义广播，用于消息接收做为app内部消息传递作用
		public class MessageReceiver extends BroadcastReceiver {
			/**
			 * Handles every action registered in registerMessageReceiver; most branches act on
			 * fragments and adapters that exist only after finishLogin.
			 */
			@Override
			public void onReceive(Context context, Intent intent) {
				// Some actions, PRAISE for example, send plain extras rather than a bundle; those
				// branches read the intent directly.
				Bundle bundle = intent.getBundleExtra("bundle");
				// Push pass-through: each delivery also carries clientid, and while the server
				// copy is not confirmed the new id is posted with updateClientId.
				if (intent.getAction().equals(ACTION_INTENT_RECEIVER)) {
					// 获取透传
					String data = bundle.getString("data");
					clientId = bundle.getString("clientid");
					if(!finishClientId){
						updateClientId();
					}
					if (data != null) {
						// The literal "logout" payload means the account signed in elsewhere; the
						// user is sent to the login screen and this activity finishes.
						if (data.equals("logout")) {
							Toast.makeText(MainActivity.this, "您的账号在别处登录了...",
									2000).show();
							MainActivity.this.intent = new Intent(MainActivity.this,
									RegisteredAndLoginActivity.class);
							startActivity(MainActivity.this.intent);
							finish();
						} else {
							// The payload is JSON whose messageContent field is itself a JSON
							// string, so it is parsed twice.
							bean = com.alibaba.fastjson.JSON.parseObject(data,
									GetuiBean.class);
							contentBean = com.alibaba.fastjson.JSON.parseObject(
									bean.getMessageContent(),
									MessageContentBean.class);
							if (bean.getSystem() != null) {
								// System 1 with displayType 1 is a system notice; it only turns on
								// the home tab dot.
								if (bean.getSystem().shortValue() == 1
										&& bean.getDisplayType() == 1) {// 系统消息
									if (!homepager_prompt.isShown()) {
										homepager_prompt.setVisibility(View.VISIBLE);
									}
								} else if (bean.getSystem().shortValue() == 3) {// 私信消息
									if (bean.getDisplayType() == 1) {
										message_prompt.setVisibility(View.VISIBLE);
									} else if (bean.getDisplayType() == 2) {
										message_prompt_count
												.setVisibility(View.VISIBLE);
										if(bean.getNoticeType().shortValue() == 10){
											messageCount++;
										}else{
											noticeCount++;
										}
										MessageTotal = noticeCount+messageCount;
										message_prompt_count.setText(MessageTotal+"");
										messageFragment.setPrivateMessageCount(messageCount);
										Bundle privateMessageBundle = new Bundle();
										privateMessageBundle.putLong("otherUserId", contentBean.getOtherUserId());
										privateMessageBundle.putString("content", contentBean.getContent());
										privateMessageBundle.putBoolean("isCount", true);
										BroadcastReceiverUtil.refreshPrivateMessageListTopCount(MainActivity.this, privateMessageBundle);
									} else if (bean.getDisplayType() == -2) {
										ACache aCache = ACache.get(MainActivity.this,
												MD5.md5("MeData"));
										UserDataBean userbean = (UserDataBean) aCache
												.getAsObject(MD5.md5("UserInfo"));
										userbean.setFansCount(userbean.getFansCount() + 1);
										aCache.put(MD5.md5("UserInfo"), userbean);
									}
								} else if (bean.getSystem().shortValue() == 4) {
									// System 4: -1 takes one follower off the cached count, 2 with
									// noticeType 1 shows the me-tab count, and -3 reports a banned
									// account and returns to login.
									if (bean.getDisplayType() == -1) {
										ACache aCache = ACache.get(MainActivity.this,
												MD5.md5("MeData"));
										UserDataBean userbean = (UserDataBean) aCache
												.getAsObject(MD5.md5("UserInfo"));
										userbean.setFansCount(userbean.getFansCount() - 1);
										aCache.put(MD5.md5("UserInfo"), userbean);
									} else if (bean.getDisplayType() == 2) {
										if(bean.getNoticeType().shortValue() == 1){
											me_prompt_count.setVisibility(View.VISIBLE);
										}
									} else if (bean.getDisplayType() == -3) {
										Toast.makeText(MainActivity.this, "你已被封号...",
												2000).show();
										MainActivity.this.intent = new Intent(MainActivity.this,
												RegisteredAndLoginActivity.class);
										startActivity(MainActivity.this.intent);
										finish();
									}
								}
							}
						}
					}
				} else if (intent.getAction().equals(ACTION_INTENT_LOGOUT)) {
					// Logs out only if the cached credentials have already been cleared; otherwise
					// the broadcast is ignored.
					if (ACache.get(MainActivity.this).getAsString(MD5.md5("mobile")) == null
							|| ACache.get(MainActivity.this).getAsString(MD5.md5("password")) == null) {
						MainActivity.this.intent = new Intent(MainActivity.this,
								RegisteredAndLoginActivity.class);
						startActivity(MainActivity.this.intent);
						finish();
					}
				} else if (intent.getAction().equals(ACTION_INTENT_SENDPHOTO)) {
					// Marks a completed send so onResume switches to the home tab, and reloads
					// both the home and me lists.
					isSendPhoto = true;
					if (homepagerFragment != null) {
						homepagerFragment.refreshData();
					}
					if (meFragment != null) {
						meFragment.refreshData();
					}
				} else if (intent.getAction().equals(ACTION_INTENT_REFRESH)) {// 刷新首页
					homepagerFragment.refreshAdapter();
				} else if (intent.getAction().equals(ACTION_INTENT_MEREFRESH)) {// 刷新我的页面
					if (meFragment != null) {
						meFragment.refreshData();
					}
				} else if (intent.getAction().equals(
						ACTION_INTENT_DELETEITEMIMAGE)) {// 删除item中的image
					@SuppressWarnings("unchecked")
                    List<PagerBean.ImageListBean> deletedata = (List<PagerBean.ImageListBean>) intent
							.getBundleExtra("bundle").getSerializable("data");
					long photoId = intent.getBundleExtra("bundle").getLong(
							"photoId");
					int from = intent.getBundleExtra("bundle").getInt("from");

					if (from == 1 || from == 0) {
					    if(homepagerFragment != null && homepagerFragment.adapter != null){
					        boolean is = false;
	                        for (int i = 0; i < homepagerFragment.adapter.getData().size(); i++) {
	                            if (photoId == homepagerFragment.adapter.getData()
	                                    .get(i).getId()) {
	                                is = true;
	                            }
	                        }
	                        if(is){
	                            homepagerFragment.adapter.deleteItemData(photoId,deletedata);
	                            saveCacheHomeData();
	                        }
							// For the home list the me screen is refreshed and the list cached
							// even when no item matched.
							meFragment.refreshData();
							ACache aCache = ACache.get(MainActivity.this,
									MD5.md5("HomePager"));
							aCache.put(MD5.md5("HomeData"),
									(Serializable) homepagerFragment.adapter.getData());
					    }
					} else if (from == 2) {
						NewHomepagerAdapter adapter = foundFragment
								.getNearbyPagerFragmentAdapter();
						boolean is = false;
						for (int i = 0; i < adapter.getData().size(); i++) {
							if (photoId == adapter.getData().get(i).getId()) {
								is = true;
							}
						}
						if (is) {
							adapter.deleteItemData(photoId,deletedata);
						}
					} else if (from == 3) {
						NewHomepagerAdapter adapter = foundFragment
								.getHotestPagerFragmentAdapter();
						boolean is = false;
						for (int i = 0; i < adapter.getData().size(); i++) {
							if (photoId == adapter.getData().get(i).getId()) {
								is = true;
							}
						}
						if (is) {
							adapter.deleteItemData(photoId,deletedata);
						}
					} else if (from == 4) {
						NewHomepagerAdapter adapter = foundFragment
								.getNewestPagerFragmentAdapter();
						boolean is = false;
						for (int i = 0; i < adapter.getData().size(); i++) {
							if (photoId == adapter.getData().get(i).getId()) {
								is = true;
							}
						}
						if (is) {
							adapter.deleteItemData(photoId,deletedata);
						}
					}
				} else if (intent.getAction().equals(
						ACTION_INTENT_ADDCOMMENTITEM)) {// 添加评论item
					int type = intent.getBundleExtra("bundle").getInt("type");
					if (type == 1) {
					    if(homepagerFragment != null && homepagerFragment.adapter != null){
					        List<PagerBean.CommentListBean> commentData = (List<PagerBean.CommentListBean>) intent
                                .getBundleExtra("bundle").getSerializable("data");
                        int addOrdelete = intent.getBundleExtra("bundle").getInt(
                                "addOrdelete");
                        homepagerFragment.adapter.changeComment(
                                homepagerFragment.adapter.getCommentCount(), commentData,
                                addOrdelete);

						ACache aCache = ACache.get(MainActivity.this,
								MD5.md5("HomePager"));
						aCache.put(MD5.md5("HomeData"),
								(Serializable) homepagerFragment.adapter.getData());
					    }
					} else if (type == 2) {
						// The found-tab adapter is fetched before the null checks, so
						// foundFragment must already exist for this line to run.
						NewHomepagerAdapter adapter = foundFragment
								.getNearbyPagerFragmentAdapter();
						if (foundFragment != null
								&& foundFragment.nearbyPagerFragment != null&& adapter != null) {
							int addOrdelete = intent.getBundleExtra("bundle")
									.getInt("addOrdelete");
							List<PagerBean.CommentListBean> commentData = (List<PagerBean.CommentListBean>) intent
									.getBundleExtra("bundle").getSerializable(
											"data");
							adapter.changeComment(adapter
									.getCommentCount(), commentData,
									addOrdelete);
						}
					} else if (type == 3) {
						NewHomepagerAdapter adapter = foundFragment
								.getHotestPagerFragmentAdapter();
						if (foundFragment != null
								&& foundFragment.hotestPagerFragment != null&& adapter != null) {
							int addOrdelete = intent.getBundleExtra("bundle")
									.getInt("addOrdelete");
							List<PagerBean.CommentListBean> commentData = (List<PagerBean.CommentListBean>) intent
									.getBundleExtra("bundle").getSerializable(
											"data");
							adapter.changeComment(adapter
									.getCommentCount(), commentData,
									addOrdelete);
						}
					} else if (type == 4) {
						NewHomepagerAdapter adapter = foundFragment
								.getNewestPagerFragmentAdapter();
						if (foundFragment != null
								&& foundFragment.newestPagerFragment != null&& adapter != null) {
							int addOrdelete = intent.getBundleExtra("bundle")
									.getInt("addOrdelete");
							List<PagerBean.CommentListBean> commentData = (List<PagerBean.CommentListBean>) intent
									.getBundleExtra("bundle").getSerializable(
											"data");
							adapter.changeComment(adapter
									.getCommentCount(), commentData,
									addOrdelete);
						}
					} else if (type == 5) {
					    if(homepagerFragment != null && homepagerFragment.adapter != null){
					        int addOrdelete = intent.getBundleExtra("bundle")
                                    .getInt("addOrdelete");
                            List<PagerBean.CommentListBean> commentData = (List<PagerBean.CommentListBean>) intent
                                    .getBundleExtra("bundle").getSerializable(
                                            "data");
                            // Type 5 applies the change to every home item whose id equals
                            // photoId, not only the first one.
                            long photoSetId = intent.getBundleExtra("bundle").getLong("photoId");
                            for (int i = 0; i < homepagerFragment.adapter.getData().size(); i++) {
                                if (photoSetId == homepagerFragment.adapter.getData()
                                        .get(i).getId()) {
                                    homepagerFragment.adapter
                                            .changeComment(i, commentData, addOrdelete);
                                }
                            }
                            ACache aCache = ACache.get(MainActivity.this,
                                    MD5.md5("HomePager"));
                            aCache.put(MD5.md5("HomeData"),
                                    (Serializable) homepagerFragment.adapter.getData());
					    }
					}
				} else if (intent.getAction().equals(ACTION_INTENT_PRAISE)) {// 点赞
					// Praise data comes as plain intent extras with 0/false defaults. Types 1 and
					// 5 update the home list and cache it; types 2–4 update one found list without
					// caching.
					long photoId = intent.getLongExtra("photoId", 0);
					long imageId = intent.getLongExtra("imageId", 0);
					boolean praise = intent.getBooleanExtra("praise", false);
					int type = intent.getIntExtra("type", 0);
					if ((type == 1||type == 5) && homepagerFragment != null && homepagerFragment.adapter != null) {
						homepagerFragment.adapter.setPraise(photoId, imageId,
								praise);
						ACache aCache = ACache.get(MainActivity.this, MD5.md5("HomePager"));
						aCache.put(MD5.md5("HomeData"),
								(Serializable) homepagerFragment.adapter.getData());
					} else if (type == 2) {
						foundFragment.getNearbyPagerFragmentAdapter().setPraise(
								photoId, imageId, praise);
					} else if (type == 3) {
						foundFragment.getHotestPagerFragmentAdapter()
								.setPraise(photoId, imageId, praise);
					} else if (type == 4) {
						foundFragment.getNewestPagerFragmentAdapter()
								.setPraise(photoId, imageId, praise);
					}
				} else if (intent.getAction().equals(ACTION_INTENT_DETAILEADDIMAGE)) {// 添加加图片
					// Adds the image bean to every item in the chosen list whose id matches
					// photoId; the me screen is refreshed whatever the type.
					long photoSetId = intent.getBundleExtra("bundle").getLong("photoId");
					PagerBean.ImageListBean bean = (PagerBean.ImageListBean) intent.getBundleExtra("bundle").getSerializable("data");
					int type = intent.getBundleExtra("bundle").getInt("type");
					if ((type == 1||type == 5) && homepagerFragment != null && homepagerFragment.adapter != null) {
						for (int i = 0; i < homepagerFragment.adapter.getData()
								.size(); i++) {
							if (photoSetId == homepagerFragment.adapter.getData()
									.get(i).getId()) {
								homepagerFragment.adapter.addItemData(i,bean);
							}
						}
						ACache aCache = ACache.get(MainActivity.this,
								MD5.md5("HomePager"));
						aCache.put(MD5.md5("HomeData"),
								(Serializable) homepagerFragment.adapter.getData());
						
					} else if (type == 2) {
						for (int i = 0; i < foundFragment
								.getNearbyPagerFragmentAdapter().getData().size(); i++) {
							if (photoSetId == foundFragment
									.getNearbyPagerFragmentAdapter().getData()
									.get(i).getId()) {
								foundFragment.getNearbyPagerFragmentAdapter().addItemData(i,bean);
							}
						}
					}  else if (type == 3) {
						for (int i = 0; i < foundFragment
								.getHotestPagerFragmentAdapter().getData().size(); i++) {
							if (photoSetId == foundFragment
									.getHotestPagerFragmentAdapter().getData()
									.get(i).getId()) {
								foundFragment.getHotestPagerFragmentAdapter().addItemData(i,bean);
							}
						}
					} else if (type == 4) {
						for (int i = 0; i < foundFragment
								.getNewestPagerFragmentAdapter().getData().size(); i++) {
							if (photoSetId == foundFragment
									.getNewestPagerFragmentAdapter().getData()
									.get(i).getId()) {
								foundFragment.getNewestPagerFragmentAdapter().addItemData(i,bean);
							}
						}
					}
						if (meFragment != null) {
							meFragment.refreshData();
						}
				} else if(intent.getAction().equals(ACTION_INTENT_DELETEITEM)){
					// The null checks sit in the loop condition, so a missing fragment or adapter
					// ends the loop at once. The break after the first removal avoids reading
					// positions that the removal has shifted.
					long id = intent.getBundleExtra("bundle").getLong("photoId");
					for(int i = 0;homepagerFragment != null && homepagerFragment.adapter != null && i < homepagerFragment.adapter.getData().size(); i++){
						if(id == homepagerFragment.adapter.getData().get(i).getId()){
							homepagerFragment.adapter.removeItems(i);
							break;
						}
					}
					if (meFragment != null) {
						meFragment.refreshData();
					}
				} else if(intent.getAction().equals(ACTION_INTENT_COMMENTNULL)) {//评论为空
					// Clears comments by passing an empty list. Types 1–4 use the adapter's
					// getCommentCount position; type 5 finds the item by photoId and calls
					// changeComment instead.
					int type = intent.getBundleExtra("bundle").getInt("type");
					if (type == 1) {
					    if(homepagerFragment != null && homepagerFragment.adapter != null){
					        List<PagerBean.CommentListBean> commentData = new ArrayList<PagerBean.CommentListBean>();
                            homepagerFragment.adapter.chageNullComment(
                                homepagerFragment.adapter.getCommentCount(), commentData);
					    }
                        // Writes the home list to the cache outside the null check on the fragment
                        // and adapter.
                        ACache aCache = ACache.get(MainActivity.this,
                                MD5.md5("HomePager"));
                        aCache.put(MD5.md5("HomeData"),
                                (Serializable) homepagerFragment.adapter.getData());
					} else if (type == 2) {
						NewHomepagerAdapter adapter = foundFragment
								.getNearbyPagerFragmentAdapter();
						if (foundFragment != null
								&& foundFragment.nearbyPagerFragment != null&& adapter != null) {
							List<PagerBean.CommentListBean> commentData = new ArrayList<PagerBean.CommentListBean>();
							adapter.chageNullComment(adapter
									.getCommentCount(), commentData);
						}
					} else if (type == 3) {
						NewHomepagerAdapter adapter = foundFragment
								.getHotestPagerFragmentAdapter();
						if (foundFragment != null
								&& foundFragment.hotestPagerFragment != null&& adapter != null) {
							List<PagerBean.CommentListBean> commentData = new ArrayList<PagerBean.CommentListBean>();
							adapter.chageNullComment(adapter
									.getCommentCount(), commentData);
						}
					} else if (type == 4) {
						NewHomepagerAdapter adapter = foundFragment
								.getNewestPagerFragmentAdapter();
						if (foundFragment != null
								&& foundFragment.newestPagerFragment != null && adapter != null) {
							List<PagerBean.CommentListBean> commentData = new ArrayList<PagerBean.CommentListBean>();
							adapter.chageNullComment(adapter
									.getCommentCount(), commentData);
						}
					} else if(type == 5){
					    if(homepagerFragment != null && homepagerFragment.adapter != null){
					        int addOrdelete = intent.getBundleExtra("bundle")
                                    .getInt("addOrdelete");
                            List<PagerBean.CommentListBean> commentData = new ArrayList<PagerBean.CommentListBean>();
                            long photoSetId = intent.getBundleExtra("bundle").getLong("photoId");
                            for (int i = 0; i < homepagerFragment.adapter.getData().size(); i++) {
                                if (photoSetId == homepagerFragment.adapter.getData()
                                        .get(i).getId()) {
                                    homepagerFragment.adapter
                                            .changeComment(i, commentData, addOrdelete);
                                }
                            }
                            ACache aCache = ACache.get(MainActivity.this,
                                    MD5.md5("HomePager"));
                            aCache.put(MD5.md5("HomeData"),
                                    (Serializable) homepagerFragment.adapter.getData());
					    }
					}
				} else if (intent.getAction().equals("com.telnemex.chuantu.refreshprivatemessagecount")) {
					// Subtracts messages the user has read. For example, 5 messages and 3 notices
					// minus 2 read gives messageCount 3 and a badge of "6". The badge is hidden
					// once the total reaches zero or below.
					int reCount = bundle.getInt("count");
					messageCount -= reCount;
					messageFragment.setPrivateMessageCount(messageCount);
					MessageTotal = noticeCount+messageCount;
					message_prompt_count.setText(MessageTotal+"");
					if (MessageTotal <= 0) {
						message_prompt_count.setVisibility(View.INVISIBLE);
					}
				} else if (intent.getAction().equals("com.telnemex.chuantu.otherattentionactivitytomainactivity")) {
					// Fetches the counts from the server again instead of adjusting them locally.
					getPushInfo();//获取私信，系统推送的条数
				}
		}
	}
	
	/**
	 * Reads the last parsed push, so it needs at least one payload broadcast; true only for system
	 * 1 with displayType 1.
	 */
	public boolean getHomepagePrompt() {
		if (bean.getSystem().shortValue() == 1
				&& bean.getDisplayType() == 1) {// 系统消息
			return true;
		}
		return false;
	}
	
	/**
	 * Stores the home adapter's data under MD5("HomeData") in the MD5("HomePager") cache, the same
	 * key the receiver branches write.
	 */
	public void saveCacheHomeData(){
		ACache.get(this,MD5.md5("HomePager")).put(MD5.md5("HomeData"),(Serializable) homepagerFragment.adapter.getData());
	}
	
	/**
	 * Calls the me fragment's refreshLData, which is a different method from the refreshData used
	 * elsewhere.
	 */
	public void meRefreshData(){
		if(meFragment!=null){
			meFragment.refreshLData();
		}
	}

	/**
	 * Reloads the home and me lists, skipping any fragment not created yet.
	 */
	public void refreshHomeData(){
		if(homepagerFragment != null){
			homepagerFragment.refreshData();
		}
		if(meFragment!=null){
			meFragment.refreshData();
		}
	}

	// 注册广播
	public void registerMessageReceiver() {
		// Builds one filter for all in-app actions. Registering a new receiver overwrites
		// mMessageReceiver, so this should run once per activity.
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_INTENT_RECEIVER);
		filter.addAction(ACTION_INTENT_LOGOUT);
		filter.addAction(ACTION_INTENT_SENDPHOTO);
		filter.addAction(ACTION_INTENT_REFRESH);
		filter.addAction(ACTION_INTENT_MEREFRESH);
		filter.addAction(ACTION_INTENT_DELETEITEMIMAGE);
		filter.addAction(ACTION_INTENT_ADDCOMMENTITEM);
		filter.addAction(ACTION_INTENT_PRAISE);
		filter.addAction(ACTION_INTENT_DETAILEADDIMAGE);
		filter.addAction(ACTION_INTENT_COMMENTNULL);
		filter.addAction("com.telnemex.chuantu.refreshprivatemessagecount");
		filter.addAction("com.telnemex.chuantu.otherattentionactivitytomainactivity");
		filter.addAction(ACTION_INTENT_DELETEITEM);
		registerReceiver(mMessageReceiver, filter);
	}

	// 获取推送信息
	private void getPushInfo() {
		// Sends the randomStr and userId saved by getRandomString and login, so it needs a
		// completed login or an earlier cached session.
		RequestParams params = new RequestParams();
		params.put("randomStr",
				ACache.get(MainActivity.this).getAsString(MD5.md5("randomStr")));
		params.put("userId",
				ACache.get(MainActivity.this).getAsString(MD5.md5("userId")));
		HttpUtil.get(getPushInfoUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// On failure the dialog is still closed so the user is not left behind it.
				Toast.makeText(MainActivity.this, "请求失败，请查看网络",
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
				// On success the counts, the home dot and the message badge are set from the
				// response; an account marked invalid is sent back to login. The dialog closes in
				// both outcomes.
				if (response.optBoolean("status")) {

					pushInfoBean = com.alibaba.fastjson.JSON.parseObject(
							response.optString("data"), PushInfoBean.class);
					noticeCount = pushInfoBean.getNoticeCount();
					messageCount = pushInfoBean.getMessageCount();
					MessageTotal = noticeCount+messageCount;
					Log.i("noticeCountaaaaaaaaaa", noticeCount + "");
					Log.i("messageCountaaaaaaaaaaaaaaaaaaa",
							"" + messageCount);

					homepage = pushInfoBean.getHomepage();
					if(homepage){
							homepager_prompt.setVisibility(View.VISIBLE);
					}
					// A zero total hides the badge but still passes messageCount to the message
					// fragment, so its own count goes back to zero.
					if (MessageTotal == 0) {
						message_prompt_count.setVisibility(View.INVISIBLE);
						messageFragment.setPrivateMessageCount(messageCount);
					} else {
						message_prompt_count.setVisibility(View.VISIBLE);
						message_prompt_count.setText(MessageTotal+"");
						messageFragment.setPrivateMessageCount(messageCount);
					}
					if (!pushInfoBean.getIsValid()) {
						Toast.makeText(MainActivity.this, "你已被封号...",
								2000).show();
						intent = new Intent(MainActivity.this,
								RegisteredAndLoginActivity.class);
						startActivity(intent);
						finish();
					}
					if(progress != null&&progress.isShowing()){
		        		progress.dismiss();
						progress = null;
		        	}
				} else {
					Toast.makeText(getApplicationContext(),
							response.optString("message"), 2000)
							.show();
					if(progress != null&&progress.isShowing()){
		        		progress.dismiss();
						progress = null;
		        	}
				}
			}
		});
	}

	// 获取随机数
	private void getRandomString(final String mobile) {
		// First login step: fetches a salt for this mobile number. Any failure or false status
		// returns the user to the login screen.
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		HttpUtil.get(getRandomStringUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(MainActivity.this, "请求失败，请查看网络",
						2000).show();
				intent = new Intent(MainActivity.this,
						RegisteredAndLoginActivity.class);
				startActivity(intent);
				finish();
				if(progress != null&&progress.isShowing()){
	        		progress.dismiss();
					progress = null;
	        	}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status")) {

					// The salt is cached for later requests. The push client id is read now so
					// login can register this device, and finishClientId records whether one was
					// available.
					randomString = response.optString("data");
					ACache.get(MainActivity.this).put(
							MD5.md5("randomStr"), randomString + "");
					clientId = PushManager.getInstance()
							.getClientid(MainActivity.this);
					if(clientId != null){
						finishClientId = true;
					}else{
						finishClientId = false;
					}
					login(mobile, ACache.get(MainActivity.this)
							.getAsString(MD5.md5("password")), randomString,
							clientId);
				} else {
					Toast.makeText(MainActivity.this,
							response.optString("message"), 2000)
							.show();
					intent = new Intent(MainActivity.this,
							RegisteredAndLoginActivity.class);
					startActivity(intent);
					finish();
					if(progress != null&&progress.isShowing()){
		        		progress.dismiss();
						progress = null;
		        	}
				}
			}
		});
	}

	/** password: 缓存的 MD5(密码) */
	private void login(final String mobile, final String password,
			String randomString, String clientId) {
		// Second login step. The server receives MD5 of the cached hash followed by the salt; for
		// cached hash h and salt r, that is MD5(h + r).
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("password", MD5.md5(password + randomString));
		params.put("clientId", clientId);
		// mobileOS stays empty when the push SDK has no client id yet, so the server gets no
		// device type to pair with an empty id.
		String mobileOS = "";
		if(clientId != null && !"".equals(clientId)){
			mobileOS = "androidOS";
		}
		params.put("mobileOS",mobileOS);
		HttpUtil.post(loginUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(MainActivity.this, "请求失败，请查看网络",
						2000).show();
				intent = new Intent(MainActivity.this,
						RegisteredAndLoginActivity.class);
				startActivity(intent);
				finish();
				if(progress != null&&progress.isShowing()){
	        		progress.dismiss();
					progress = null;
	        	}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status")) {
					// The user id, base info and extended info are cached before finishLogin,
					// because getPushInfo and the fragments read them from ACache.
					loginBean = com.alibaba.fastjson.JSON.parseObject(response.optString("data"), LoginBean.class);
					ACache.get(MainActivity.this).put(MD5.md5("userId"), loginBean.getBaseInfo().getId()+"");
					ACache.get(MainActivity.this).put(MD5.md5("BaseInfo"), loginBean.getBaseInfo());
					ACache.get(MainActivity.this).put(MD5.md5("ExtInfo"), loginBean.getExtInfo());
					finishLogin();
				} else {
					Toast.makeText(MainActivity.this,
							response.optString("message"), 2000)
							.show();
					intent = new Intent(MainActivity.this,
							RegisteredAndLoginActivity.class);
					startActivity(intent);
					finish();
					if(progress != null&&progress.isShowing()){
		        		progress.dismiss();
						progress = null;
		        	}
				}
			}
		});
}
	 // 更新设备clientId
	private void updateClientId(){
		// Sends the current clientId with the cached user id; success sets finishClientId so later
		// pushes skip this request.
		RequestParams params = new RequestParams();
		params.put("userId",
				ACache.get(MainActivity.this).getAsString(MD5.md5("userId")));
		params.put("clientId", clientId);
		params.put("mobileOS", "androidOS");
		HttpUtil.post(updateClientIdUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(MainActivity.this, "请求失败，请查看网络",
						2000).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status")) {
						finishClientId = true;
				} else {
					Toast.makeText(MainActivity.this,
							response.optString("message"), 2000)
							.show();
				}
			}
		});
	}

		// 超时后关闭加载框
		@Override
		public void run() {
			// Timeout posted from onCreate. If a request has already closed the dialog, progress
			// is null and nothing happens.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
				progress = null;
			}
		}

		// 定位
		@Override
		public void onLocationChanged(Location location) {
		}

		/**
		 * The platform LocationListener callbacks are empty; fixes are handled in the AMapLocation
		 * overload below.
		 */
		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			// The first non-null fix is logged, and updates stop right away, so only one fix is
			// used.
			if (aMapLocation != null) {
				Double geoLat = aMapLocation.getLatitude();
				Double geoLng = aMapLocation.getLongitude();
				String str = ("定位成功:(" + geoLng + "," + geoLat + ")");
				Log.e("定位", str);
				stopLocation();
			}
		}

		/**
		 * Safe to call more than once: the manager is released once and the field set to null.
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
			// Location stops whenever the activity leaves the foreground; onResume does not
			// restart it.
			stopLocation();
		}
		// 自动关注
		private void autoFollow(List<ContactListBean> mobileStr,
				String delMobileStr, List<SubmitWeiboBean> weiboStr,
				String delWeiboStr) {
			// Posts the cached randomStr and userId; success is only logged, and a false status
			// shows the server message.
			RequestParams params = new RequestParams();
			params.put("randomStr", ACache.get(MainActivity.this).getAsString(
					MD5.md5("randomStr")));
			params.put("userId", ACache.get(MainActivity.this).getAsString(
					MD5.md5("userId")));
			HttpUtil.post(autoFollowUrl, params, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					Toast.makeText(MainActivity.this, "请求失败，请查看网络",
							2000).show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if (response.optBoolean("status")) {
						Log.i("自动关注", "成功");
					} else {
						Toast.makeText(MainActivity.this,
								response.optString("message"),
								2000).show();
					}
				}
			});
		}


		
		//监听屏幕触摸
		public interface MyOnTouchListener {
			/**
			 * Screen-wide touch hook for fragments or views; the boolean each listener returns is
			 * ignored.
			 */
			public boolean dispatchTouchEvent(MotionEvent ev);
		}
		/**
		 * Registration does not check for duplicates: a listener added twice is called twice, and
		 * each unregister removes one occurrence.
		 */
		private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MainActivity.MyOnTouchListener>(
				10);
		public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
			onTouchListeners.add(myOnTouchListener);
		}
		public void unregisterMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
			onTouchListeners.remove(myOnTouchListener);
		}
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			// Every listener sees each event before normal dispatch. None can consume it, since
			// dispatch always continues to the superclass.
			for (MyOnTouchListener listener : onTouchListeners) {
				listener.dispatchTouchEvent(ev);
			}
			return super.dispatchTouchEvent(ev);
		}
	}
