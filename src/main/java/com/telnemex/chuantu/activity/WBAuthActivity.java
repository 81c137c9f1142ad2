/*
 * Builds the Weibo friends screen. It pages through FriendshipsAPI.chainFollowers for the stored
 * token's uid, 200 entries per call, and collects ids and screen names until a page comes back
 * empty. It then de-duplicates the list and posts it as JSON to the contacts endpoint, and shows
 * the returned accounts in a list with a follow button. Following posts to the server, bumps the
 * cached follow count, broadcasts it over EventBus and sends a push. The screen can also share a
 * text-and-logo post to Weibo, or unbind the Weibo id and clear the stored token.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.EventBusBean;
import com.telnemex.chuantu.bean.LoginBean;
import com.telnemex.chuantu.bean.RContactListBean;
import com.telnemex.chuantu.bean.SubmitWeiboBean;
import com.telnemex.chuantu.bean.UserDataBean;
import com.telnemex.chuantu.bean.WeiboFriendsBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.mview.CircleImageView;
import com.telnemex.chuantu.mview.MListView;
import com.telnemex.chuantu.weibo.AccessTokenKeeper;
import com.telnemex.chuantu.weibo.FriendshipsAPI;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Paging results arrive through the RequestListener methods, and share results come back through
 * onNewIntent into the IWeiboHandler.Response method onResponse.
 */
public class WBAuthActivity extends Activity implements View.OnClickListener, RequestListener, IWeiboHandler.Response
{
	private LinearLayout wbauth_back;
	private LinearLayout wbauth_register_layout;
	private LinearLayout relieve;// 解绑微博
	private LinearLayout wbauth_null_layout;
	private View wbauth_registerlistbottm;
	private MListView wbauth_registerlist;
	private RegisterAdapter adapter;
	private Button wbauth_button;
	private UserDataBean userbean;
	private ACache aCache;
	// 微博分享api接口
	private IWeiboShareAPI iWeiboShareAPI;

	/**
	 * Shared by the unbind and follow actions and created lazily. Every completion path dismisses
	 * it and sets it to null, so the next action creates a fresh dialog.
	 */
	private CustomProgress progress;

	/**
	 * Read in onCreate before the first page request, because every page request needs its uid. A
	 * failed unbind replaces it with an empty token.
	 */
	private Oauth2AccessToken mAccessToken;

	// 查看该用户关注的用户列表
	private FriendshipsAPI api;
	/**
	 * Starts at the int default of 0, so the first request asks for page 0. Each non-empty page
	 * increments it before the next request, giving pages 0, 1, 2 and so on.
	 */
	private int page;
	/**
	 * Grows across all pages, because onComplete only ever appends to it.
	 */
	private List<SubmitWeiboBean> submitWeiboBean;
	/**
	 * Set by the runnable and read by handler message 2, which serialises it to JSON.
	 */
	private List<SubmitWeiboBean> newBeans;
	/**
	 * Set only when an empty page arrives. It gates the runnable, so the list is de-duplicated
	 * only after paging has finished.
	 */
	private boolean run;

	/**
	 * Holds the server's reply and is the adapter's backing list.
	 */
	private List<RContactListBean> rContactListBean;

	// 申请获取服务器上的通讯录数据
	private String getUserContactsUrl = "http://203.0.113.10:8080/photoset/Personal/getUserContacts";
	// 推送
	private String pushUrl = "http://203.0.113.10:8080/photoset/Push/push";
	// 绑定解除绑定微博id
	private String bandWeiboIdUrl = "http://203.0.113.10:8080/photoset/Personal/bandWeiboId";
	// 关注用户
	private String followUserUrl = "http://203.0.113.10:8080/photoset/Personal/followUser";

	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The runnable is posted through the handler, so the de-duplication and the follow-up
			// message both run on the handler's thread.
			if (run)
			{
				newBeans = removeDuplicateWithOrder(submitWeiboBean);
				handler.sendEmptyMessage(2);
			}
		}
	};

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Message 1 requests the next page, message 2 sends the de-duplicated list with no
			// deletions, and message 3 opens the share flow.
			switch (msg.what)
			{
				case 1:
					page++;
					// This is reached only after a page that contained users, so paging continues
					// until the service returns an empty page.
					api.chainFollowers(Long.valueOf(mAccessToken.getUid()), 200, page, WBAuthActivity.this);
					break;
				case 2:
					getUserContacts(JSON.toJSONString(newBeans), null);
					break;
				case 3:
					sendMultiMessage();
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wbauth_layout);
		submitWeiboBean = new ArrayList<SubmitWeiboBean>();// 我的微博关注人列表
		// The user bean loaded here is the object that followUser later updates and writes back
		// under the same key.
		aCache = ACache.get(this, MD5.md5("MeData"));
		userbean = (UserDataBean) aCache.getAsObject(MD5.md5("UserInfo"));
		mAccessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
		// 界面重建后分享结果也可能经 onNewIntent 回来，此时还没有点过分享
		iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// The first page request goes out before the views are looked up. The list widgets are
		// only touched once the contacts reply arrives in getUserContacts.
		getWBfensData();
		FindView();
		ViewSet();
	}

	private void getWBfensData()
	{
		api = new FriendshipsAPI(this, "YOUR_WEIBO_APP_KEY", mAccessToken);
		api.chainFollowers(Long.valueOf(mAccessToken.getUid()), 200, page, this);
	}

	private void ViewSet()
	{
		wbauth_back.setOnClickListener(this);
		wbauth_button.setOnClickListener(this);
		relieve.setOnClickListener(this);
	}

	private void FindView()
	{
		wbauth_back = (LinearLayout) findViewById(R.id.wbauth_back);
		wbauth_register_layout = (LinearLayout) findViewById(R.id.wbauth_register_layout);
		wbauth_registerlist = (MListView) findViewById(R.id.wbauth_registerlist);
		wbauth_button = (Button) findViewById(R.id.wbauth_button);
		wbauth_registerlistbottm = findViewById(R.id.wbauth_registerlistbottm);
		wbauth_null_layout = (LinearLayout) findViewById(R.id.wbauth_null_layout);// 没有联系人
		relieve = (LinearLayout) findViewById(R.id.relieve);// 解除微博
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.wbauth_back:
				finish();
				break;
			// Unbinding sends an empty weiboId. The dialog stays up until bandWeiboId's callback
			// dismisses it.
			case R.id.relieve:
				if (progress == null)
				{
					progress = CustomProgress.show(this, "请稍等...", false, null);
				}
				progress.show();
				bandWeiboId("");
				break;
			case R.id.wbauth_button:
				// The share is started through handler message 3 rather than called directly, so
				// it runs when the handler processes the message.
				handler.sendEmptyMessage(3);
				break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// Hands the returned intent to the share API, which dispatches the result to onResponse.
		// It relies on the instance created in onCreate when no share has been started yet.
		iWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	private void sendMultiMessage()
	{

		// 1. 初始化微博的分享SDK
		iWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// A new API instance is created and registered on every share, replacing the one made in
		// onCreate.
		iWeiboShareAPI.registerApp();

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息

		// 2. 初始化从第三方到微博的消息请求
		if (true)
		{
			TextObject textObject = new TextObject();
			textObject.text = "我正在使用“串串”APP,朋友们也加入一起玩吧！";
			weiboMessage.textObject = textObject;
		}

		if (true)
		{
			// 初始化 ImageObject
			ImageObject imageObject = new ImageObject();
			// The logo is decoded from the raw resource stream into a Bitmap and attached as the
			// post's image.
			InputStream is = getResources().openRawResource(R.drawable.logof);
			Bitmap mBitmap = BitmapFactory.decodeStream(is);
			imageObject.setImageObject(mBitmap);
			weiboMessage.imageObject = imageObject;
		}
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "all");

		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
		// If no token is stored, an empty string is passed, and sendRequest receives no existing
		// authorisation.
		String token = "";
		if (accessToken != null)
		{
			token = accessToken.getToken();
		}
		iWeiboShareAPI.sendRequest(WBAuthActivity.this, request, authInfo, token, new WeiboAuthListener()
		{

			@Override
			public void onWeiboException(WeiboException arg0)
			{

			}

			@Override
			public void onComplete(Bundle bundle)
			{
				// A token produced by authorisation during sharing is stored, so later reads of
				// AccessTokenKeeper return it.
				Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
			}

			@Override
			public void onCancel()
			{

			}
		});
	}

	// 去除重复
	private List<SubmitWeiboBean> removeDuplicateWithOrder(List<SubmitWeiboBean> list)

	{

		// This works in two passes. First, a HashSet drops beans that are equal under
		// SubmitWeiboBean's equals/hashCode and keeps the first occurrence in order. Second, a
		// nested scan removes later beans whose getWeiboId values compare equal under ==. Example:
		// beans A(id 5), B(id 7), C(id 5) that are not equal objects all survive the first pass,
		// and the second pass removes C, returning [A, B].
		Set<SubmitWeiboBean> set = new HashSet<SubmitWeiboBean>();

		List<SubmitWeiboBean> newList = new ArrayList<SubmitWeiboBean>();

		for (Iterator<SubmitWeiboBean> iter = list.iterator(); iter.hasNext();)
		{

			SubmitWeiboBean element = iter.next();

			if (set.add(element))

				newList.add(element);

		}
		for (int i = 0; i < newList.size(); i++)
		{

			for (int j = i + 1; j < newList.size(); j++)
			{

				if ((newList.get(i).getWeiboId()) == (newList.get(j).getWeiboId()))

				{

					// Example for the step back: with ids [5, 5, 5] and i = 0, j = 1 matches and
					// the third entry shifts into index 1. j drops to 0, the loop raises it back
					// to 1, and the third entry is compared and removed too. Without the step
					// back, j would become 2 and the list would end as [5, 5].
					newList.remove(j);
					// 删除后下一个元素移到当前位置,需要重新检查
					j--;

				}

			}

		}

		return newList;
	}

	@Override
	public void onComplete(String response)
	{
		// Each user on a non-empty page is copied into a SubmitWeiboBean with its id and screen
		// name, and then message 1 asks for the next page. An empty page ends paging.
		WeiboFriendsBean user = JSON.parseObject(response, WeiboFriendsBean.class);
		// 首先获取已关注数据,如果已经没有更多数据了则开始发送数据给服务器
		if (user.getUsers().size() != 0)
		{
			for (int i = 0; i < user.getUsers().size(); i++)
			{
				SubmitWeiboBean bean = new SubmitWeiboBean();
				bean.setWeiboId(user.getUsers().get(i).getId());
				bean.setWeiboNickName(user.getUsers().get(i).getScreen_name());
				submitWeiboBean.add(bean);
			}
			handler.sendEmptyMessage(1);
		} else
		{
			// The flag is set before posting, so the runnable's check passes on this final run.
			run = true;
			handler.post(runnable);
		}
	}

	@Override
	public void onWeiboException(WeiboException arg0)
	{
		// Failures are only logged. Paging stops there, and no contacts request is sent.
		Log.i("提示", arg0.getLocalizedMessage());
	}

	// 访问网络的通讯录接口
	private void getUserContacts(String comments, String delComments)
	{
		RequestParams params = new RequestParams();
		Log.i("提交的数据", comments + "");
		params.put("randomStr", ACache.get(this).getAsString(MD5.md5("randomStr")));
		// This request parses the cached userId into a long, whereas followUser and push send the
		// cached string unchanged.
		params.put("userId", Long.parseLong(ACache.get(this).getAsString(MD5.md5("userId"))));
		// Sent as false for this list built from Weibo data.
		params.put("isMobile", false);
		params.put("contactsStr", comments);
		params.put("delContactsStr", delComments);
		HttpUtil.post(getUserContactsUrl, params, new JsonHttpResponseHandler()
		{
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(WBAuthActivity.this, "请求失败，请查看网络", 2000).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				// Only a true status is parsed. An empty data array shows the empty-state layout,
				// and anything else builds a new adapter and shows the list footer.
				if (response.optBoolean("status"))
				{
					Log.i("获取微博返回的数据", response.optString("data"));
					rContactListBean = JSON.parseArray(response.optString("data"), RContactListBean.class);
					if (rContactListBean.size() == 0)// 如果这次获取通讯录数据为空
					{
						wbauth_null_layout.setVisibility(View.VISIBLE);
					} else
					{
						// INVISIBLE rather than GONE, so the empty-state layout keeps its place in
						// the layout.
						wbauth_null_layout.setVisibility(View.INVISIBLE);
						adapter = new RegisterAdapter(rContactListBean, WBAuthActivity.this);
						wbauth_registerlist.setAdapter(adapter);
						wbauth_registerlistbottm.setVisibility(View.VISIBLE);
					}
				} else
				{
					Toast.makeText(WBAuthActivity.this, response.optString("message"), 2000).show();
				}
			}
		});
	}

	@Override
	public void onResponse(BaseResponse baseResp)
	{
		// Only OK, cancel and fail get a toast. Any other code is ignored.
		switch (baseResp.errCode)
		{
			case WBConstants.ErrorCode.ERR_OK:
				Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
				break;
			case WBConstants.ErrorCode.ERR_CANCEL:
				Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
				break;
			case WBConstants.ErrorCode.ERR_FAIL:
				Toast.makeText(this, "分享失败" + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
				break;
		}
	}

	/**
	 * Each row shows the avatar, nickname and Weibo contact name, plus a follow button that calls
	 * followUser for that row's account.
	 */
	private class RegisterAdapter extends BaseAdapter implements View.OnClickListener
	{

		private List<RContactListBean> data;
		private Context context;

		public RegisterAdapter(List<RContactListBean> data, Context context)
		{
			this.data = data;
			this.context = context;
		}

		@Override
		public int getCount()
		{
			return data.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the index rather than the bean. Callers should read data directly.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder vh = null;
			// The holder is stored in the tag on first inflation, so recycled rows skip the
			// findViewById lookups.
			if (convertView == null)
			{
				convertView = View.inflate(WBAuthActivity.this, R.layout.phoneaddress_registerlist_item_layout, null);
				vh = new ViewHolder();
				vh.image = (CircleImageView) convertView.findViewById(R.id.phoneaddress_register_item_image);
				vh.name = (TextView) convertView.findViewById(R.id.phoneaddress_register_item_name);
				vh.from = (TextView) convertView.findViewById(R.id.phoneaddress_register_item_from);
				vh.noregister = (TextView) convertView.findViewById(R.id.phoneaddress_register_item_noregisterbutton);
				vh.register = (TextView) convertView.findViewById(R.id.phoneaddress_register_item_registerbutton);
				convertView.setTag(vh);
			} else
			{
				vh = (ViewHolder) convertView.getTag();
			}
			Picasso.with(context).load(data.get(position).getHeadImageUrl()).centerCrop().resize(80, 80).error(R.drawable.default_image)
					.placeholder(R.drawable.default_image).into(vh.image);
			vh.name.setText(data.get(position).getNickName());
			vh.from.setText("微博好友:" + data.get(position).getContactName());
			// Every bind resets the row to the unfollowed state, so a recycled view never carries
			// another row's buttons.
			vh.noregister.setVisibility(View.VISIBLE);
			vh.register.setVisibility(View.INVISIBLE);
			// Final copies are captured by the click listener, so the follow callback changes only
			// this row's two buttons.
			final TextView noregister = vh.noregister;
			final TextView register = vh.register;
			vh.noregister.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (progress == null)
					{
						progress = CustomProgress.show(context, "请稍等...", false, null);
					}
					progress.show();

					// The follow channel is sent as 2. The followed-state view is passed as the
					// first TextView argument, which is the one shown on success.
					followUser(data.get(position).getUserId(), data.get(position).getNickName(), data.get(position).getHeadImageUrl(), data.get(position)
							.getContactName(), 2, register, noregister);

				}
			});
			return convertView;
		}

		@Override
		public void onClick(View v)
		{
			// Swaps the clicked follow button for the followed button found in the same parent
			// view.
			switch (v.getId())
			{
				case R.id.phoneaddress_register_item_noregisterbutton:
					v.setVisibility(View.INVISIBLE);
					((View) v.getParent()).findViewById(R.id.phoneaddress_register_item_registerbutton).setVisibility(View.VISIBLE);
					break;
			}
		}

		private class ViewHolder
		{
			private CircleImageView image;
			private TextView name;
			private TextView from;
			private TextView noregister;// 关注
			private TextView register;// 已关注
		}
	}

	/**
	 * Every failure path, whether a network error or a false status, restores the follow button
	 * and releases the dialog. Only a true status marks the row as followed.
	 */
	private void followUser(long followUserId, String nickName, String headImageUrl, String remark, final int followChannel, final TextView mutualnoregister,
			final TextView noregister)
	{
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(this).getAsString(MD5.md5("randomStr")));
		params.put("userId", ACache.get(this).getAsString(MD5.md5("userId")));
		params.put("followUserId", followUserId);
		params.put("nickName", nickName);
		params.put("headImageUrl", headImageUrl);
		params.put("remark", remark);
		params.put("followChannel", followChannel);
		HttpUtil.post(followUserUrl, params, new JsonHttpResponseHandler()
		{
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(WBAuthActivity.this, "请求失败，请查看网络", 2000).show();
				mutualnoregister.setVisibility(View.INVISIBLE);
				noregister.setVisibility(View.VISIBLE);
				if (progress != null && progress.isShowing())
				{
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(WBAuthActivity.this, "请求失败，请查看网络", 2000).show();
				mutualnoregister.setVisibility(View.INVISIBLE);
				noregister.setVisibility(View.VISIBLE);
				if (progress != null && progress.isShowing())
				{
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status"))
				{
					//刷新个人信息
					mutualnoregister.setVisibility(View.VISIBLE);
					noregister.setVisibility(View.INVISIBLE);

					// The count is incremented in the cached bean and written back under the
					// UserInfo key, so later cache reads see it. The EventBus post lets live
					// subscribers update at once.
					userbean.setFollowCount(userbean.getFollowCount() + 1);
					EventBusBean eventBusBean = new EventBusBean();
					eventBusBean.setFollowCount(userbean.getFollowCount());
					EventBus.getDefault().post(eventBusBean);
					aCache.put(MD5.md5("UserInfo"), userbean);
					// The dialog is released before the push request starts, so the push does not
					// hold the screen.
					if (progress != null && progress.isShowing())
					{
						progress.dismiss();
						progress = null;
					}
					//推送
					push(followUserId, "", 1, "", "", "", "", "");
				} else
				{
					Toast.makeText(WBAuthActivity.this, response.optString("message"), 2000).show();
					mutualnoregister.setVisibility(View.INVISIBLE);
					noregister.setVisibility(View.VISIBLE);
					if (progress != null && progress.isShowing())
					{
						progress.dismiss();
						progress = null;
					}
				}
			}
		});
	}

	/**
	 * Sends a notification request to the receiving user. The result is only toasted on a false
	 * status or logged on success, and nothing else depends on it.
	 */
	private void push(long receiveUserId, String affectedUserIdStr, int type, String photoSetId, String imageId, String imageKey, String commentId,
			String commentContent)
	{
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
		HttpUtil.post(pushUrl, params, new JsonHttpResponseHandler()
		{
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(WBAuthActivity.this, "请求失败，请查看网络", 2000).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status"))
				{
					Log.i("点赞推送", "成功");
				} else
				{
					Toast.makeText(WBAuthActivity.this, response.optString("message"), 2000).show();
				}
			}
		});
	}

	/**
	 * The onClick handler passes an empty weiboId here to unbind. A success clears the stored
	 * token, sets weiboId to null in the cached BaseInfo and closes the screen.
	 */
	private void bandWeiboId(String weiboId)
	{
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(this).getAsString(MD5.md5("randomStr")));
		params.put("userId", Long.parseLong(ACache.get(this).getAsString(MD5.md5("userId"))));
		params.put("weiboId", weiboId);
		HttpUtil.post(bandWeiboIdUrl, params, new JsonHttpResponseHandler()
		{
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(WBAuthActivity.this, "请求失败，请查看网络", 2000).show();
				if (progress != null && progress.isShowing())
				{
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(WBAuthActivity.this, "请求失败，请查看网络", 2000).show();
				if (progress != null && progress.isShowing())
				{
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status"))
				{
					//清除授权文件
					AccessTokenKeeper.clear(getApplicationContext());
					//清除微博id
					LoginBean.BaseInfoBean bean = (LoginBean.BaseInfoBean) ACache.get(WBAuthActivity.this).getAsObject(MD5.md5("BaseInfo"));
					bean.setWeiboId(null);
					ACache.get(WBAuthActivity.this).put(MD5.md5("BaseInfo"), bean);
					// finish only schedules the close, so the dialog dismissal below still runs in
					// this callback.
					WBAuthActivity.this.finish();
					if (progress != null && progress.isShowing())
					{
						progress.dismiss();
						progress = null;
					}
				} else
				{
					Toast.makeText(WBAuthActivity.this, response.optString("message"), 2000).show();
					// When the server refuses, the in-memory token is replaced with an empty one,
					// while the stored token is left in place.
					mAccessToken = new Oauth2AccessToken();
					if (progress != null && progress.isShowing())
					{
						progress.dismiss();
						progress = null;
					}
				}
			}
		});
	}
}
