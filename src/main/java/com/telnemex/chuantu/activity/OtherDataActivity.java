/*
 * Shows another user's profile from the server, with their photo grid, counts and follow state,
 * and lets the viewer follow, unfollow, set a remark, open a photo, view the avatar or start a
 * private message. onCreate reads the target id from the intent and picks one of two loaders.
 * Their success handlers parse the JSON "data" into otherUserBean and call ViewSet, which fills
 * every view and registers the listeners, so nothing is clickable until a load succeeds. The
 * progress dialog, the follow type and the isRemark and resh flags are shared across the
 * asynchronous handlers, and onDestroy reads them to broadcast refresh intents to the screen that
 * opened this one. More photos load on a pull-up, using the last shown item's upload date as the
 * cursor.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.OtherUserBean;
import com.telnemex.chuantu.bean.UserDataBean.ImageList;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.mview.CircleImageView;
import com.telnemex.chuantu.mview.MGridView;
import com.telnemex.chuantu.utils.RefreshData;
import com.telnemex.chuantu.utils.StringUtil;
import com.telnemex.chuantu.utils.UserDataHandle;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Implements the click listener itself, so one onClick handles every button and layout,
 * dispatching by view id.
 */
public class OtherDataActivity extends Activity implements View.OnClickListener {

	private LinearLayout otherdata_back;
	private LinearLayout otherDataLinear;
	/**
	 * Shared progress dialog. Every path that dismisses it also sets it to null, and the follow
	 * and remark actions rebuild it when null, so a null field means no dialog is showing.
	 */
	private CustomProgress progress;
	/**
	 * Target user id from the intent. 0 means none was given and the screen closes, -1 selects the
	 * assistant-account loader, and any other value is a regular user.
	 */
	private long OtherID;
	/**
	 * Null until a load request succeeds. ViewSet, onClick, the grid click handler and the follow
	 * actions all read it, so they can only run after loading.
	 */
	private OtherUserBean otherUserBean;
	private TextView otherdata_title_name;
	private MGridView otherdata_gridview;
	/**
	 * Reused by every navigation action; it holds the last Intent built.
	 */
	private Intent intent;
	private PullToRefreshScrollView otherdata_scroll;
	private LinearLayout otherdata_attention_layout;
	private LinearLayout otherdata_fans_layout;
	private Button otherdata_attention_button;
	private GridAdapter adapter;
	private CircleImageView otherdata_headimage;
	private TextView otherdata_imageCount;
	private TextView otherdata_followCount;
	private TextView otherdata_fansCount;
	private TextView otherdata_location;
	private TextView otherdata_sex;
	private TextView otherdata_introduction;
	private TextView otherdata_remark;
	private ImageView vlogo;
	private View zj_view;
	private Button privatemessage_button;
	/**
	 * 接口
	 */
	private String followUserUrl = "http://203.0.113.10:8080/photoset/Personal/followUser";
	private String getAssistantUserInfoUrl = "http://203.0.113.10:8080/photoset/Personal/getAssistantUserInfo";
	private String cancelFollowUrl = "http://203.0.113.10:8080/photoset/Personal/cancelFollow";
	private String getOtherUserInfoUrl = "http://203.0.113.10:8080/photoset/Personal/getOtherUserInfo";
	private String pushUrl="http://203.0.113.10:8080/photoset/Push/push";
	private String updateRemarkUrl="http://203.0.113.10:8080/photoset/Personal/updateRemark";
	private String getUserPhotoSetImageUrl="http://203.0.113.10:8080/photoset/Personal/getUserPhotoSetImage";
	/**
	 * Remark-editing dialog, kept in a field so a successful remark update can close it.
	 */
	private Dialog dialog;
	private boolean isRemark;  //自身动作关注
	//从哪里
	private int from;
	//从主页过去的改变回传显示
	private boolean resh;
	/**
	 * Adjusts the cached follow count by +1 or -1 after a follow or unfollow succeeds here.
	 */
	private UserDataHandle dataHandle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.otherdata_layout);
		dataHandle = new UserDataHandle(OtherDataActivity.this);
		progress = CustomProgress.show(OtherDataActivity.this, "请稍后...",
				false, null);
        progress.show();
		// Defaults to 0 when the extra is missing, which takes the early finish branch below.
		OtherID = getIntent().getLongExtra("OtherID", 0);
		// Decides which screen onDestroy notifies: 1 sends the attention-list refresh, 0 the
		// main-page refresh.
		from=getIntent().getIntExtra("from", 0);
		// Must run before the id check, because the -1 and regular branches already use
		// otherDataLinear.
		FindView();
		if (OtherID == 0) {
			Toast.makeText(OtherDataActivity.this, "没有获取到ID", 2000).show();
			this.finish();
		} else if (OtherID == -1) {
			// otherDataLinear stays hidden for the assistant account, which matches ViewSet
			// skipping the counts, location, sex and introduction when the id is -1.
			otherDataLinear.setVisibility(View.INVISIBLE);
			getAssistantUserInfo();
		} else {
			otherDataLinear.setVisibility(View.VISIBLE);
			getOtherUserInfo(OtherID);
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Closes the dialog while the window still exists, in case the screen is left before a
		// request finishes.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
		// The from == 1 checks come first. An unfollow (follow type 0) or a remark change both
		// send the attention-list refresh, while from == 0 only sends when a follow or unfollow
		// succeeded here. Example: opened from the attention list and then unfollowed, the
		// broadcast carries FollowType 0 and this userId.
		if(from==1&&otherUserBean!=null&&otherUserBean.getFollowType()==0){
			//需要为关注页刷新数据
			sendAttentionRefresh(this);
		}else if(from==1&&isRemark){
			//需要为关注页刷新数据（备注）
			sendAttentionRefresh(this);
		}else if(from==0&&resh){
			//需要为主页刷新数据（关注）
			processCustomMessage(this);
		}
		super.onDestroy();
	}
	
	private void processCustomMessage(Context context) {
		// Sends a broadcast with no extras; the receiver on the main page decides what to reload.
		Intent mIntent = new Intent(MainActivity.ACTION_INTENT_MEREFRESH);
		context.sendBroadcast(mIntent);
	}
	
	/**
	 * Carries the current follow type and user id. The shown title is added as "remark" only when
	 * a remark or unfollow succeeded here. Because the title falls back to the nickname, an empty
	 * remark arrives as the nickname.
	 */
	private void sendAttentionRefresh(Context context){
		Intent mIntent=new Intent(AttentionActivity.ACTION_INTENT_REFRESH);
		mIntent.putExtra("FollowType", otherUserBean.getFollowType());
		mIntent.putExtra("userId", OtherID);
		if(isRemark){
			mIntent.putExtra("remark", otherdata_title_name.getText().toString());
		}
		sendBroadcast(mIntent);
	}

	/**
	 * Called only from the two loader success handlers, after otherUserBean is set, so every
	 * listener registered here can assume the bean exists.
	 */
	private void ViewSet() {
		otherdata_headimage.setOnClickListener(this);
		otherdata_remark.setOnClickListener(this);
		otherdata_back.setOnClickListener(this);
		otherdata_attention_layout.setOnClickListener(this);
		otherdata_fans_layout.setOnClickListener(this);
		otherdata_attention_button.setOnClickListener(this);
		otherdata_gridview.setHaveScrollbar(false);
		otherdata_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Position indexes the same list the adapter shows, because the adapter
						// holds that list and appends later pages to it, so photos loaded on
						// pull-up also open correctly.
						intent = new Intent(OtherDataActivity.this,
								HomepagerDetailedActivity.class);
						intent.putExtra("photoSetId", otherUserBean
								.getImageList().get(position).getId());
						intent.putExtra("imageurl", otherUserBean
								.getImageList().get(position).getImageUrl());
						startActivity(intent);
					}
				});
		// The adapter keeps this list reference and appends to it in place, so otherUserBean's
		// image list grows along with the grid.
		adapter = new GridAdapter(otherUserBean.getImageList());
		otherdata_gridview.setAdapter(adapter);
		Picasso.with(OtherDataActivity.this)
				.load(otherUserBean.getHeadImageUrl()).resize(150, 150)
				.centerCrop().error(R.drawable.default_headimage)
				.placeholder(R.drawable.default_headimage)
				.into(otherdata_headimage);

		// A non-empty remark takes priority over the nickname in the title. The private-message
		// action uses the same rule.
		if (otherUserBean.getRemark() != null
				&& !otherUserBean.getRemark().equals("")) {
			otherdata_title_name.setText(otherUserBean.getRemark());
		} else {
			otherdata_title_name.setText(otherUserBean.getNickName());
		}

		// The assistant account (-1) leaves the counts and the personal details unset.
		if (OtherID != -1) {
			otherdata_imageCount.setText(otherUserBean.getImageCount() + "");
			otherdata_followCount.setText(otherUserBean.getFollowCount() + "");
			otherdata_fansCount.setText(otherUserBean.getFansCount() + "");
			otherdata_location.setText(otherUserBean.getLocation());
			otherdata_introduction.setText(otherUserBean.getIntroduction());
			// Sex code 1 shows the male label; any other value shows the female label.
			otherdata_sex.setText(otherUserBean.getSex() == 1 ? "男" : "女");
		}
		//是自己的话 
		if (OtherID == Long.parseLong(ACache.get(OtherDataActivity.this)
				.getAsString(MD5.md5("userId")))) {
			otherdata_attention_button.setText("编辑个人资料");
			otherdata_remark.setVisibility(View.GONE);
			privatemessage_button.setVisibility(View.GONE);
			zj_view.setVisibility(View.GONE);
		} else {
			// Follow types 0 and 3 count as not followed and get the green follow button. Every
			// other type shows unfollow in grey. Example: type 2, which a successful follow sets
			// here, shows unfollow.
			if (otherUserBean.getFollowType() == 0
					|| otherUserBean.getFollowType() == 3) {
				otherdata_attention_button.setText("关注");
				otherdata_attention_button
						.setBackgroundResource(R.drawable.buton_shape_bgreen);
			} else {
				otherdata_attention_button.setText("取消关注");
				otherdata_attention_button
						.setBackgroundResource(R.drawable.button_grey_shape);
			}
		}
		// Loading is finished here, so the dialog opened in onCreate is closed.
		if (progress != null&&progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
		// The remark link is visible only when the follow type is 1, or when it is 2 for another
		// regular user. Example: type 2 on your own id stays invisible; type 2 for user 42 becomes
		// visible.
		if (otherUserBean.getFollowType() != 1&&(otherUserBean.getFollowType() != 2||
				OtherID == Long.parseLong(ACache.get(OtherDataActivity.this)
				.getAsString(MD5.md5("userId")))||OtherID==-1)) {
			otherdata_remark.setVisibility(View.INVISIBLE);
		} else {
			otherdata_remark.setVisibility(View.VISIBLE);
		}
		// The assistant account always hides the remark link and shows vlogo; every other id hides
		// vlogo.
		if(OtherID==-1){
			otherdata_remark.setVisibility(View.INVISIBLE);
			vlogo.setVisibility(View.VISIBLE);
		}else{
			vlogo.setVisibility(View.INVISIBLE);
		}
		//设置刷新
		otherdata_scroll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Only pull-from-end is enabled, so the pull-down callback is left empty.
		otherdata_scroll
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
					}
					
					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
						// With fewer than 30 items, or none, no request is sent. The refresh is
						// still completed through FinishRefresh, which posts onRefreshComplete to
						// the UI thread after this callback returns rather than calling it inside
						// the callback.
						if (adapter == null || adapter.getCount() < 30 || adapter.getData().size()==0) {
							new FinishRefresh().execute();
							return;
						}
						// Uses the last shown item's upload date as the cursor. Example: with 30
						// items the request carries item 29's date, and the results are appended
						// to the grid.
						getUserPhotoSetImage(adapter.getData().get(adapter.getCount()-1).getUploadDate());
					}
				});
		privatemessage_button.setOnClickListener(this);
	}

	private void FindView() {
		otherdata_back = (LinearLayout) findViewById(R.id.otherdata_back);
		otherDataLinear = (LinearLayout) findViewById(R.id.otherDataLinear);
		otherdata_title_name = (TextView) findViewById(R.id.otherdata_title_name);
		otherdata_gridview = (MGridView) findViewById(R.id.otherdata_gridview);
		otherdata_scroll = (PullToRefreshScrollView) findViewById(R.id.otherdata_scroll);
		otherdata_attention_layout = (LinearLayout) findViewById(R.id.otherdata_attention_layout);
		otherdata_fans_layout = (LinearLayout) findViewById(R.id.otherdata_fans_layout);
		otherdata_attention_button = (Button) findViewById(R.id.otherdata_attention_button);
		otherdata_headimage = (CircleImageView) findViewById(R.id.otherdata_headimage);
		otherdata_imageCount = (TextView) findViewById(R.id.otherdata_imageCount);
		otherdata_followCount = (TextView) findViewById(R.id.otherdata_followCount);
		otherdata_fansCount = (TextView) findViewById(R.id.otherdata_fansCount);
		otherdata_location = (TextView) findViewById(R.id.otherdata_location);
		otherdata_sex = (TextView) findViewById(R.id.otherdata_sex);
		otherdata_introduction = (TextView) findViewById(R.id.otherdata_introduction);
		otherdata_remark = (TextView) findViewById(R.id.otherdata_remark);
		vlogo=(ImageView) findViewById(R.id.vlogo);
		zj_view=findViewById(R.id.zj_view);
		privatemessage_button = (Button) findViewById(R.id.privatemessage_button);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.otherdata_back:
			OtherDataActivity.this.finish();
			break;
		case R.id.otherdata_remark:
			// The dialog starts with the current title, which is either the remark or the
			// nickname.
			showDialog();
			break;
		case R.id.otherdata_headimage:
			intent = new Intent(OtherDataActivity.this, SeeHeadImageActivity.class);
			intent.putExtra("image", otherUserBean.getHeadImageUrl());
			startActivity(intent);
			break;
		case R.id.otherdata_attention_layout:
			intent = new Intent(OtherDataActivity.this,
					OtherFansActivity.class);
			intent.putExtra("otherUserId", OtherID);
			// The same OtherFansActivity serves both lists: type 1 for the follows layout, type 2
			// for the fans layout below.
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.otherdata_fans_layout:
			intent = new Intent(OtherDataActivity.this,
					OtherFansActivity.class);
			intent.putExtra("otherUserId", OtherID);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.otherdata_attention_button:
			//是自己的话 
			if (OtherID == Long.parseLong(ACache.get(OtherDataActivity.this)
					.getAsString(MD5.md5("userId")))) {
				intent = new Intent(OtherDataActivity.this, MeDataActivity.class);
				startActivity(intent);
			} else {
				// The load step dismissed the dialog and set it to null, so it is rebuilt here
				// before the request.
				if (progress == null) {
					progress = CustomProgress.show(OtherDataActivity.this,
							"请稍等...", false, null);
				}
				progress.show();
				// Uses the same rule as the button label: types 0 or 3 send a follow carrying the
				// nickname and avatar, and every other type sends an unfollow.
				if (otherUserBean.getFollowType() == 0
						|| otherUserBean.getFollowType() == 3) {
					followUser(otherUserBean.getNickName(),
							otherUserBean.getHeadImageUrl());
				} else {
					cancelFollow();
				}
			}
			break;
		case R.id.privatemessage_button:
			intent = new Intent(OtherDataActivity.this, PrivateMessageDetailedActivity.class);
			intent.putExtra("OtherID", OtherID);
			intent.putExtra("otherHead", otherUserBean.getHeadImageUrl());
			// Same remark-over-nickname rule as the title, so the chat screen shows the name the
			// viewer sees here.
			String name=""; 
			if(otherUserBean.getRemark()!=null&&!otherUserBean.getRemark().equals("")){
				name=otherUserBean.getRemark();
			}else{
				name=otherUserBean.getNickName();
			}
			intent.putExtra("from", 1);
			intent.putExtra("nikeName", name);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Sends the new remark with the cached session string and both user ids. The remark is
	 * converted through StringUtil.getUTF8 for the request, while the raw string is stored locally
	 * on success. Only success closes the dialog; failures leave it open so the user can retry.
	 */
	private void updateRemark(final String str){
		StringUtil stringUtil=new StringUtil();
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(OtherDataActivity.this).getAsString(
				MD5.md5("randomStr")));
		params.put("followUserId", OtherID);
		params.put("userId",
				ACache.get(OtherDataActivity.this).getAsString(MD5.md5("userId")));
		params.put("remark", stringUtil.getUTF8(str));
		HttpUtil.post(updateRemarkUrl, params, new JsonHttpResponseHandler() {
			// Both failure overloads, for a JSON error body and for a plain-text one, behave the
			// same: a network toast and the dialog closed.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(OtherDataActivity.this, "请求失败，请查看网络",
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
				Toast.makeText(OtherDataActivity.this, "请求失败，请查看网络",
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
				// A false "status" means the server refused; its "message" is shown and the edit
				// dialog stays open.
				if (response.optBoolean("status")) {
					//自身改变
					isRemark=true;
					// isRemark makes onDestroy add the new title as the remark when it notifies
					// the attention list.
					otherUserBean.setRemark(str);
					// An empty remark falls back to the nickname, the same rule ViewSet uses.
					otherdata_title_name.setText(str.equals("") ? otherUserBean.getNickName() : str);
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
					if(dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
						dialog=null;
					}
				} else {
					Toast.makeText(OtherDataActivity.this,
							response.optString("message"), 2000)
							.show();
					if (progress != null&&progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}
			}
		});
	}
	private void showDialog() {
			// A new full-screen dialog is built on each tap and stored in the dialog field,
			// replacing any earlier one.
			dialog = new Dialog(this, R.style.MyDialog);
			View view = View.inflate(OtherDataActivity.this,
					R.layout.mdialog_layout, null);
			TextView dialog_confirm = (TextView) view.findViewById(R.id.dialog_confirm);
			TextView dialog_cancel = (TextView) view.findViewById(R.id.dialog_cancel);
			final EditText dialog_sendtext = (EditText) view.findViewById(R.id.dialog_sendtext);
			dialog_sendtext.setText(otherdata_title_name.getText().toString());
			// Puts the cursor after the prefilled text.
			dialog_sendtext.setSelection(dialog_sendtext.length());
			dialog_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String editstr = dialog_sendtext.getText().toString();
					// Only the length is checked: up to 20 characters inclusive is accepted. An
					// empty string is also sent, which clears the remark, and the title then shows
					// the nickname.
					if ((editstr.length()<=20)) {
						//开始提交
						if (progress == null) {
							progress = CustomProgress.show(
									OtherDataActivity.this, "请稍后...", false, null);
						}
						progress.show();
						updateRemark(editstr);
					} else {
						Toast.makeText(OtherDataActivity.this, "输入的备注不能超过20个字符，请重新输入",
								2000).show();
					}
				}
			});
			dialog_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancel only dismisses; the field keeps the dialog until the next showDialog
					// or a successful update.
					dialog.dismiss();
				}
			});
			dialog.setContentView(view);
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
			dialog.show();
	}	
	
	/**
	 * Unfollow request for OtherID. Success updates the local state and caches in place; failure
	 * only toasts and closes the dialog.
	 */
	private void cancelFollow() {
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(OtherDataActivity.this).getAsString(
				MD5.md5("randomStr")));
		params.put("followUserId", OtherID);
		params.put("userId",
				ACache.get(OtherDataActivity.this).getAsString(MD5.md5("userId")));
		HttpUtil.post(cancelFollowUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(OtherDataActivity.this, "请求失败，请查看网络",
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
				Toast.makeText(OtherDataActivity.this, "请求失败，请查看网络",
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
					//主页改变
					resh=true;
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
					//自身改变
					isRemark =true;
					// Resets to follow type 0 and clears the remark locally, since a remark only
					// applies to a followed user. The title goes back to the nickname, and with
					// isRemark set a caller with from 1 gets a refresh.
					otherUserBean.setFollowType((short) 0);
					otherUserBean.setRemark("");
					otherdata_title_name.setText(otherUserBean.getNickName());
					otherdata_attention_button.setText("关注");
					otherdata_attention_button
							.setBackgroundResource(R.drawable.buton_shape_bgreen);
					//更新数据
					dataHandle.saveAttentionCountToCache(-1);
					// Runs after the cached follow count was lowered by one, so the own-profile
					// display picks up the new count.
					RefreshData.refreshMeShowData(OtherDataActivity.this);
					// The remark link is removed because the user is no longer followed.
					otherdata_remark.setVisibility(View.GONE);
						
				} else {
					Toast.makeText(OtherDataActivity.this.getApplicationContext(),
							"取消关注失败", 2000).show();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}
			}
		});
	}

	/**
	 * Follow request carrying the target's nickname and avatar and an empty remark. On success it
	 * updates the local state, the counts and the main page, then sends a push notification.
	 */
	private void followUser(String nickName, String headImageUrl) {
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(OtherDataActivity.this).getAsString(
				MD5.md5("randomStr")));
		params.put("followUserId", OtherID);
		params.put("userId",
				ACache.get(OtherDataActivity.this).getAsString(MD5.md5("userId")));
		params.put("nickName", nickName);
		params.put("headImageUrl", headImageUrl);
		params.put("remark", "");
		HttpUtil.post(followUserUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(OtherDataActivity.this, "请求失败，请查看网络",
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
				Toast.makeText(OtherDataActivity.this, "请求失败，请查看网络",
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
					//主页改变
					resh=true;
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
					//自身改变
					otherUserBean.setFollowType((short) 2);
					// The local follow type is now 2, which the button and remark rules treat as
					// followed.
					otherdata_attention_button.setText("取消关注");
					otherdata_attention_button
							.setBackgroundResource(R.drawable.button_grey_shape);
					//保留页面改变
					dataHandle.saveAttentionCountToCache(1);
					// The assistant account never shows the remark link, even after a follow.
					if(OtherID!=-1){
						otherdata_remark.setVisibility(View.VISIBLE);
					}
					// Unlike unfollow, the main page is notified right away, and again in
					// onDestroy when from is 0, because resh is set.
					processCustomMessage(OtherDataActivity.this);
					RefreshData.refreshMeShowData(OtherDataActivity.this);
					// Notifies the followed user with push type 1; every optional field is sent as
					// null.
					push(OtherID, null, 1, null, null, null, null, null);
				} else {
					Toast.makeText(OtherDataActivity.this.getApplicationContext(),
							"关注失败", 2000).show();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}
			}
		});
	}

	/**
	 * Loads a regular user's profile. followUserId and otherUserId both carry the same id. Any
	 * failure or a false status closes the screen, because nothing here works without
	 * otherUserBean.
	 */
	private void getOtherUserInfo(long otherUserId) {
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(OtherDataActivity.this).getAsString(
				MD5.md5("randomStr")));
		params.put("followUserId", OtherID);
		params.put("userId",
				ACache.get(OtherDataActivity.this).getAsString(MD5.md5("userId")));
		params.put("otherUserId", otherUserId);
		HttpUtil.get(getOtherUserInfoUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(OtherDataActivity.this, "请求失败，请查看网络",
						2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
				OtherDataActivity.this.finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(OtherDataActivity.this, "请求失败，请查看网络",
						2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
				OtherDataActivity.this.finish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// On success the "data" object is parsed into the bean, and ViewSet then binds it
				// and dismisses the progress dialog.
				if (response.optBoolean("status")) {
					otherUserBean = JSON.parseObject(response.optString("data"),
							OtherUserBean.class);
					ViewSet();
				} else {
					Toast.makeText(OtherDataActivity.this, response.optString("message"), 2000).show();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
					OtherDataActivity.this.finish();
				}
			}
		});
	}

	/**
	 * Sends a push-notification request. Null arguments are passed to RequestParams as given.
	 * Failures only toast; there is no retry, and no state here depends on the result.
	 */
	private void push(long receiveUserId, String affectedUserIdStr, int type,
			String photoSetId, String imageId, String imageKey,
			String commentId, String commentContent) {
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(OtherDataActivity.this).getAsString(
				MD5.md5("randomStr")));
		params.put("userId",
				ACache.get(OtherDataActivity.this).getAsString(MD5.md5("userId")));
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
				Toast.makeText(OtherDataActivity.this, "请求失败，请查看网络",
						2000).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A successful push is only logged; nothing in the UI changes.
				if (response.optBoolean("status")) {
					Log.i("点赞推送", "成功");
				} else {
					Toast.makeText(OtherDataActivity.this,
							response.optString("message"), 2000)
							.show();
				}
			}
		});
	}
	
	/**
	 * Requests the target user's next photos keyed by the given upload date. Every outcome calls
	 * onRefreshComplete so the pull-up indicator stops.
	 */
	private void getUserPhotoSetImage(long uploadDate){
		RequestParams params = new RequestParams();
		params.put("uploadDate", uploadDate);
		params.put("randomStr", ACache.get(OtherDataActivity.this).getAsString(
				MD5.md5("randomStr")));
		params.put("userId",
				ACache.get(OtherDataActivity.this).getAsString(MD5.md5("userId")));
		params.put("otherUserId", OtherID);
		HttpUtil.get(getUserPhotoSetImageUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(OtherDataActivity.this, "请求失败，请查看网络",
						2000).show();
				otherdata_scroll.onRefreshComplete();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if(response.optBoolean("status")){
					// Parsed into the same ImageList type the grid already holds, so the items can
					// be appended directly.
					List<ImageList> newImageList=JSON.parseArray(response.optString("data"), ImageList.class);
					// A null or empty result leaves the grid unchanged and tells the user there is
					// no more data.
					if(newImageList!=null&&newImageList.size()!=0){
						adapter.addData(newImageList);
					}else{
						Toast.makeText(OtherDataActivity.this, "已经没有更多数据", 2000).show();
					}
					otherdata_scroll.onRefreshComplete();
				}else{
					Toast.makeText(OtherDataActivity.this, response.optString("message"), 2000).show();
					otherdata_scroll.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * Loads the assistant account using only the session fields, with no target id. Its failure
	 * handling and success path match getOtherUserInfo: any error closes the screen, and success
	 * goes to ViewSet.
	 */
	private void getAssistantUserInfo() {
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(OtherDataActivity.this).getAsString(
				MD5.md5("randomStr")));
		params.put("userId",
				ACache.get(OtherDataActivity.this).getAsString(MD5.md5("userId")));
		HttpUtil.get(getAssistantUserInfoUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(OtherDataActivity.this, "请求失败，请查看网络",
								2000).show();
						if (progress != null && progress.isShowing()) {
							progress.dismiss();
							progress = null;
						}
						OtherDataActivity.this.finish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Toast.makeText(OtherDataActivity.this, "请求失败，请查看网络",
								2000).show();
						if (progress != null && progress.isShowing()) {
							progress.dismiss();
							progress = null;
						}
						OtherDataActivity.this.finish();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response.optBoolean("status")) {
							otherUserBean = JSON.parseObject(
									response.optString("data"),
									OtherUserBean.class);
							ViewSet();
						} else {
							Toast.makeText(OtherDataActivity.this,
									response.optString("message"),
									2000).show();
							if (progress != null && progress.isShowing()) {
								progress.dismiss();
								progress = null;
							}
							OtherDataActivity.this.finish();
						}
					}
				});
	}

	/**
	 * Grid adapter backed directly by the bean's image list. Pages loaded later are appended to
	 * that same list, so grid positions always match otherUserBean's list.
	 */
	private class GridAdapter extends BaseAdapter {
		/**
		 * Square cells one third of the screen width after 6 pixels are taken off. Example: a 1080
		 * px wide screen gives (1080 - 6) / 3 = 358 px.
		 */
		private AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				(getResources().getDisplayMetrics().widthPixels - 6) / 3,
				(getResources().getDisplayMetrics().widthPixels - 6) / 3);
		private List<ImageList> data;

		public GridAdapter(List<ImageList> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			// Assumes the bean's image list is non-null, since the count is read straight from it.
			return data.size();
		}

		public List<ImageList> getData() {
			return data;
		}

		/**
		 * Appends in place to the shared list, then redraws the grid.
		 */
		public void addData(List<ImageList> add) {
			data.addAll(add);
			this.notifyDataSetChanged(); 
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than an item; the click handler reads the bean's list
			// directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder vHolder;
			// Inflates and tags a holder only for new views; recycled views reuse the holder to
			// skip findViewById.
			if (view == null) {
				view = View.inflate(OtherDataActivity.this,
						R.layout.me_grid_item_layout, null);
				vHolder = new ViewHolder();
				vHolder.image = (ImageView) view
						.findViewById(R.id.me_grid_item_image);
				view.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) view.getTag();
			}
			// Applied on every call so inflated and recycled views both get the square cell size.
			view.setLayoutParams(param);
			Picasso.with(OtherDataActivity.this)
					.load(data.get(position).getImageUrl()).resize(200, 200)
					.centerCrop().error(R.drawable.default_image)
					.placeholder(R.drawable.default_image).into(vHolder.image);
			return view;
		}

		private class ViewHolder {
			private ImageView image;
		}

	}
	
	
	/** 完成刷新 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		/**
		 * Does no work; the task exists only so onPostExecute runs afterwards on the UI thread.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			return null;
		}

		/**
		 * Ends the pull-up refresh when no request was sent, because there were too few items to
		 * page.
		 */
		@Override
		protected void onPostExecute(Void result) {

			otherdata_scroll.onRefreshComplete();
		}
	}
	
}
