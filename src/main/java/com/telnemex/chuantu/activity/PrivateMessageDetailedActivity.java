/*
 * Shows one private conversation with another user. On start it gets the conversation id: when
 * from is 1 it asks the server by otherId, otherwise it reads the id from the intent. It then
 * fetches the newest page of messages and binds it to MAdapter. Pulling down loads older pages and
 * puts them at the top, and sending posts the text, appends a local copy and fires a push request.
 * The flags isRefresh, isRefreshMain and isSend, set along the way, decide which broadcasts go out
 * on back or destroy. The activity's data list and the adapter's list are one object, so a change
 * through either shows in both.
 */
package com.telnemex.chuantu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easemob.util.DateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.PrivateMessageContentBean;
import com.telnemex.chuantu.bean.UserDataBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mview.CircleImageView;
import com.telnemex.chuantu.receiverutil.BroadcastReceiverUtil;
import com.telnemex.chuantu.utils.StringUtil;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint({ "CutPasteId", "ShowToast" })
public class PrivateMessageDetailedActivity extends Activity implements
		View.OnClickListener {
	private LinearLayout back;
	private PullToRefreshListView list;
	private EditText sendcontent_edit;
	private TextView sendcontent_sendbutton;
	private ListView listView;
	// Conversation id; stays 0 until getMessageId answers when from is 1, and is then used by
	// paging, sending and the back broadcast.
	private long MessageId;
	private MAdapter adapter;
	private String getMessageIdUrl = "http://203.0.113.10:8080/photoset/Notice/getMessageId";
	private String getOnePagePrivateMessageContentUrl = "http://203.0.113.10:8080/photoset/Notice/getOnePagePrivateMessageContent";
	private String sendMessageUrl = "http://203.0.113.10:8080/photoset/Notice/sendMessage";
	private String pushUrl = "http://203.0.113.10:8080/photoset/Push/push";
	// Avatar address of the other user, loaded for every row that this user did not send.
	private String otherHead;
	private String otherNikeName;
	// 1 makes onCreate look the conversation id up by otherId; any other value (2 by default)
	// expects MessageId in the intent, and only 2 enables the refresh broadcast on back.
	private int from;
	private long otherId;
	private UserDataBean userbean;
	private TextView privatemessagedetaile_nikename;
	// Set only after a successful send while from is 2; together with from == 2 it makes the back
	// button broadcast the latest message.
	private boolean isRefresh = false;
	private int unreadCount; // 未读数量
	private boolean isRefreshMain; // 退出时是否需要刷新主页面
	private boolean isSend; // 判断是否发送过列表中消息，返回是否要刷新上一列表
	// Kept oldest first: replaced by the first page, prepended by older pages and appended by
	// sends; MAdapter holds this same list, not a copy.
	private List<PrivateMessageContentBean> data = new ArrayList<PrivateMessageContentBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privatemessagedetaile_layout);
		// Missing extras fall back to from = 2, count = 0 and id 0.
		from = getIntent().getIntExtra("from", 2);
		otherHead = getIntent().getStringExtra("otherHead");
		otherNikeName = getIntent().getStringExtra("nikeName");
		unreadCount = getIntent().getIntExtra("count", 0);
		otherId = getIntent().getLongExtra("OtherID", 0);
		// The first page request starts here, before the views are found, so its callbacks rely on
		// list and listView being set by FindView further down.
		if (from == 1) {
			getMessageId(otherId);
		} else {
			MessageId = getIntent().getLongExtra("MessageId", 0);
			getOnePagePrivateMessageContent(MessageId, null);
		}
		userbean = (UserDataBean) ACache.get(this, MD5.md5("MeData"))
				.getAsObject(MD5.md5("UserInfo"));
		FindView();
		ViewSet();
	}

	private void FindView() {
		back = (LinearLayout) findViewById(R.id.back);

		list = (PullToRefreshListView) findViewById(R.id.list);

		sendcontent_edit = (EditText) findViewById(R.id.sendcontent_edit);

		sendcontent_sendbutton = (TextView) findViewById(R.id.sendcontent_sendbutton);

		// The plain ListView inside the pull-to-refresh wrapper; selection and header count are
		// read from it rather than from the wrapper.
		listView = list.getLV();

		privatemessagedetaile_nikename = (TextView) findViewById(R.id.privatemessagedetaile_nikename);
	}

	private void ViewSet() {
		back.setOnClickListener(this);

		sendcontent_sendbutton.setOnClickListener(this);

		privatemessagedetaile_nikename.setText(otherNikeName);

		// Pull-down pages backwards using the id of the item at index 0, the oldest message
		// loaded; pull-up does nothing.
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 没有已加载的消息时无法确定上一页位置
				if (adapter == null || adapter.getCount() == 0) {
					// Ending the refresh here closes the pull indicator, since no request will do
					// it.
					list.onRefreshComplete();
					return;
				}
				loadPagePrivateMessage(MessageId, adapter.getData().get(0)
						.getId());
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Only a conversation opened with from == 2 that had a successful send reports back:
			// the last item, which is the newest, gives the content, and the current time is sent
			// with it.
			if ((from == 2) && isRefresh) {
				Bundle bundle = new Bundle();
				bundle.putLong("messageID", MessageId);
				bundle.putString("content", adapter.getData()
						.get(adapter.getCount() - 1).getContent());
				bundle.putLong("time", System.currentTimeMillis());
				BroadcastReceiverUtil.privateMessageRefresh(this, bundle);
			}
			finish();
			break;
		case R.id.sendcontent_sendbutton:
			// The edit text is sent as typed; nothing here checks for empty input.
			sendMessage(otherId, MessageId, sendcontent_edit.getText()
					.toString());
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Set when the first page loaded with no unread count or with from == 1.
		if (isRefreshMain) {
			BroadcastReceiverUtil.otherActivityToMainActivity(this);
		}
		// Sends always append, so the last item is the latest sent message; its receiveUserId is
		// the other user, and isCount false is passed with it.
		if (isSend) {
			Bundle ListMainBundle = new Bundle();
			ListMainBundle.putLong("otherUserId", adapter.getData()
					.get(adapter.getCount() - 1).getReceiveUserId());
			ListMainBundle.putString("content", adapter.getData()
					.get(adapter.getCount() - 1).getContent());
			ListMainBundle.putBoolean("isCount", false);
			BroadcastReceiverUtil.refreshPrivateMessageListTopCount(this,
					ListMainBundle);
		}
		super.onDestroy();
	}

	// A null contentId asks for the newest page. The cached userId must be a numeric string, or
	// parseLong throws before any request is made.
	private void getOnePagePrivateMessageContent(final long messageId,
			Long contentId) {
		RequestParams params = new RequestParams();
		params.put("randomStr",
				ACache.get(this).getAsString(MD5.md5("randomStr")));
		params.put("userId",
				Long.parseLong(ACache.get(this).getAsString(MD5.md5("userId"))));
		params.put("messageId", messageId);
		params.put("contentId", contentId);
		HttpUtil.get(getOnePagePrivateMessageContentUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(PrivateMessageDetailedActivity.this,
								"请求失败，请查看网络", 2000).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response.optBoolean("status")) {
							// The list from the server replaces data outright, and a new adapter
							// is built around it.
							data = JSON.parseArray(response.optString("data"),
									PrivateMessageContentBean.class);
							// Reversing gives the order the rest of the code expects: index 0 is
							// the oldest (the paging cursor) and the last index is the newest,
							// shown at the bottom.
							Collections.reverse(data);
							adapter = new MAdapter(
									PrivateMessageDetailedActivity.this, data);
							list.setAdapter(adapter);
							listView.setSelection(listView.getCount() - 1);
							// Example: count 3 opened from the list sends both broadcasts with
							// count 3 and messageId; count 0, or from == 1, instead marks the main
							// page for a refresh on destroy.
							if ((unreadCount != 0) && (from != 1)) {
								Bundle bundle = new Bundle();
								bundle.putInt("count", unreadCount);
								bundle.putLong("messageId", messageId);
								BroadcastReceiverUtil
										.refreshPrivateMessageListCount(
												PrivateMessageDetailedActivity.this,
												bundle);// 通知消息列表刷新
								BroadcastReceiverUtil
										.refreshMainPrivateMessageCount(
												PrivateMessageDetailedActivity.this,
												bundle);
							} else { // 退出该页面需返回刷新主页面
								isRefreshMain = true;
							}
						} else {
							// A false status shows the server's message and leaves data and
							// adapter unchanged.
							Toast.makeText(PrivateMessageDetailedActivity.this,
									response.optString("message"), 2000).show();
						}
					}
				});
	}

	// Here userId goes out as the cached string, while the paging requests parse it to a long.
	private void getMessageId(Long receiveUserId) {
		RequestParams params = new RequestParams();
		params.put("randomStr",
				ACache.get(this).getAsString(MD5.md5("randomStr")));
		params.put("userId",
				ACache.get(this).getAsString(MD5.md5("userId")));
		params.put("receiveUserId", receiveUserId);
		HttpUtil.get(getMessageIdUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(PrivateMessageDetailedActivity.this,
						"请求失败，请查看网络", 2000).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status")) {
					// The first page is only requested once the id is known, so with from == 1
					// nothing is shown until this lookup succeeds.
					MessageId = response.optLong("data");
					getOnePagePrivateMessageContent(MessageId, null);
				} else {
					Toast.makeText(PrivateMessageDetailedActivity.this,
							response.optString("message"), 2000).show();
				}
			}
		});
	}

	// The request carries the text after StringUtil.getUTF8, but the local bean keeps the raw text
	// that the list then shows.
	private void sendMessage(final Long receiveUserId, Long messageId,
			final String content) {
		final StringUtil stringUtil = new StringUtil();
		RequestParams params = new RequestParams();
		params.put("randomStr",
				ACache.get(this).getAsString(MD5.md5("randomStr")));
		params.put("userId",
				ACache.get(this).getAsString(MD5.md5("userId")));
		params.put("receiveUserId", receiveUserId);
		params.put("messageId", messageId);
		params.put("receiveUserId", receiveUserId);
		params.put("content", stringUtil.getUTF8(content));
		HttpUtil.post(sendMessageUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(PrivateMessageDetailedActivity.this,
						"请求失败，请查看网络", 2000).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status")) {
					if (from == 2) {
						// Recorded only for from == 2, since only that case broadcasts on back.
						isRefresh = true;
					}
					// The local bean gets only content, time, receiver and sender; it has no
					// server id.
					PrivateMessageContentBean sendData = new PrivateMessageContentBean();
					sendData.setContent(content);
					sendData.setCreateDate(System.currentTimeMillis());
					sendData.setReceiveUserId(receiveUserId);
					sendData.setSendUserId(Long.parseLong(ACache.get(
							PrivateMessageDetailedActivity.this).getAsString(
							MD5.md5("userId"))));
					// Appending to data also changes the list that any earlier adapter holds,
					// because both share it.
					data.add(sendData);
					// The push is fired only after the server accepted the message; its result is
					// only logged.
					push(receiveUserId, content);
					adapter = new MAdapter(PrivateMessageDetailedActivity.this,
							data);
					list.setAdapter(adapter);
					sendcontent_edit.setText("");
					// Scrolls to the new last row so the sent message is visible.
					listView.setSelection(listView.getCount() - 1);
					if (!isSend) {
						isSend = true;
					}
				} else {
					Toast.makeText(PrivateMessageDetailedActivity.this,
							response.optString("message"), 2000).show();
				}
			}
		});
	}

	// Fields that do not apply are sent as empty strings; the outcome never reaches the user, and
	// a failure is passed only to the base handler.
	private void push(long receiveUserId, String commentContent) {
		final StringUtil stringUtil = new StringUtil();
		RequestParams params = new RequestParams();
		params.put("randomStr",
				ACache.get(this).getAsString(MD5.md5("randomStr")));
		params.put("userId",
				ACache.get(this).getAsString(MD5.md5("userId")));
		params.put("receiveUserId", receiveUserId);
		params.put("affectedUserIdStr", "");
		params.put("photoSetId", "");
		params.put("imageKey", "");
		params.put("imageId", "");
		params.put("commentId", "");
		params.put("type", 10);
		params.put("commentContent", stringUtil.getUTF8(commentContent));
		HttpUtil.post(pushUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status")) {
					Log.i("推送成功", "true");
				} else {
					Log.i("推送失败", "false");
				}
			}
		});
	}

	// contentId is the id of the oldest message shown; the same endpoint as the first page returns
	// the page before it.
	private void loadPagePrivateMessage(long messageId, final Long contentId) {
		Log.i("请求上一页ID", contentId + "");
		RequestParams params = new RequestParams();
		params.put("randomStr",
				ACache.get(this).getAsString(MD5.md5("randomStr")));
		params.put("userId",
				Long.parseLong(ACache.get(this).getAsString(MD5.md5("userId"))));
		params.put("messageId", messageId);
		params.put("contentId", contentId);
		HttpUtil.get(getOnePagePrivateMessageContentUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(PrivateMessageDetailedActivity.this,
								"请求失败，请查看网络", 2000).show();
						list.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response.optBoolean("status")) {
							final List<PrivateMessageContentBean> newData = JSON
									.parseArray(response.optString("data"),
											PrivateMessageContentBean.class);
							// An empty or missing page means there is nothing older to load.
							if ((newData == null) || (newData.size() == 0)) {
								Toast.makeText(
										PrivateMessageDetailedActivity.this,
										"没有数据了...", 2000).show();
							} else {
								// Example: 20 loaded and 10 new; after reversing and inserting at
								// 0 the new ones fill indices 0–9 and the old top row moves to 10.
								Collections.reverse(newData);
								data.addAll(0, newData);
								adapter.refreshData();
								// Posted so the selection runs after the list has laid out the
								// longer data; selecting header count plus 10 keeps the row that
								// was on top in view.
								listView.post(new Runnable() {
									@Override
									public void run() {
										listView.requestFocusFromTouch();
										listView.setSelection(listView
												.getHeaderViewsCount()
												+ newData.size());
									}
								});
							}
						} else {
							Toast.makeText(PrivateMessageDetailedActivity.this,
									response.optString("message"), 2000).show();
						}
						// Reached on both success branches, so the pull indicator always closes
						// after a reply.
						list.onRefreshComplete();
					}
				});
	}

	// Shows the shared message list as chat rows; getItem and getItemId both return the position.
	private class MAdapter extends BaseAdapter {
		private Context context;
		private List<PrivateMessageContentBean> data;

		public MAdapter(Context context, List<PrivateMessageContentBean> data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			// A null list reads as empty.
			return (data == null) ? 0 : data.size();
		}

		public void sendContent(PrivateMessageContentBean sendData) {
			data.add(sendData);
		}

		public void refreshData() {
			notifyDataSetChanged();
		}

		public List<PrivateMessageContentBean> getData() {
			return data;
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.privatemessagedetailed_item_layout, null);
				vh = new ViewHolder();
				vh.timestamp = (TextView) convertView
						.findViewById(R.id.timestamp);
				vh.contextLeft = (TextView) convertView
						.findViewById(R.id.contextLeft);
				vh.contextRight = (TextView) convertView
						.findViewById(R.id.contextRight);
				vh.fromuserhead = (CircleImageView) convertView
						.findViewById(R.id.from_userhead);
				vh.meuserhead = (CircleImageView) convertView
						.findViewById(R.id.me_userhead);
				vh.contextLeft_layout = (LinearLayout) convertView
						.findViewById(R.id.contextLeft_layout);
				vh.contextRight_layout = (LinearLayout) convertView
						.findViewById(R.id.contextRight_layout);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.contextLeft_layout.postInvalidate();
			vh.contextRight_layout.postInvalidate();
			// Row 0 always shows its time; any other row shows it only when
			// DateUtils.isCloseEnough says its time is not close to the row above.
			if (position == 0) {
				vh.timestamp.setText(DateUtils.getTimestampString(new Date(
						data.get(position).getCreateDate())));
				vh.timestamp.setVisibility(View.VISIBLE);
			} else {
				// 两条消息时间离得如果稍长，显示时间
				if (DateUtils.isCloseEnough(data.get(position).getCreateDate(),
						data.get(position - 1).getCreateDate())) {
					vh.timestamp.setVisibility(View.GONE);
				} else {
					vh.timestamp.setText(DateUtils.getTimestampString(new Date(
							data.get(position).getCreateDate())));
					vh.timestamp.setVisibility(View.VISIBLE);
				}
			}
			// The sender is compared with the cached userId, parsed again for each row, to pick
			// the side.
			if (data.get(position).getSendUserId() == Long
					.parseLong(ACache.get(PrivateMessageDetailedActivity.this)
							.getAsString(MD5.md5("userId")))) {
				// INVISIBLE rather than GONE keeps the hidden side's space in the layout.
				vh.contextLeft.setVisibility(View.INVISIBLE);
				vh.contextLeft_layout.setVisibility(View.INVISIBLE);
				vh.contextRight_layout.setVisibility(View.VISIBLE);
				vh.contextRight.setVisibility(View.VISIBLE);
				vh.meuserhead.setVisibility(View.VISIBLE);
				vh.fromuserhead.setVisibility(View.INVISIBLE);
				// Own messages use white text on the right; other messages use black text on the
				// left.
				vh.contextRight.setTextColor(Color.rgb(255, 255, 255));
				vh.contextRight.setText(data.get(position).getContent());
				// Own avatar comes from userbean read in onCreate, cropped to 80 by 80, with the
				// default head while loading and on error.
				Picasso.with(context).load(userbean.getHeadImageUrl()).resize(
						80, 80).centerCrop().error(R.drawable.default_headimage)
						.placeholder(R.drawable.default_headimage)
						.into(vh.meuserhead);
			} else {
				vh.contextLeft.setVisibility(View.VISIBLE);
				vh.contextLeft_layout.setVisibility(View.VISIBLE);
				vh.contextRight_layout.setVisibility(View.INVISIBLE);
				vh.contextRight.setVisibility(View.INVISIBLE);
				vh.meuserhead.setVisibility(View.INVISIBLE);
				vh.fromuserhead.setVisibility(View.VISIBLE);
				vh.contextLeft.setTextColor(Color.rgb(0, 0, 0));
				vh.contextLeft.setText(data.get(position).getContent());
				// The other user's avatar uses otherHead from the intent, with the same size and
				// fallback image.
				Picasso.with(context).load(otherHead).resize(80, 80)
						.centerCrop().error(R.drawable.default_headimage)
						.placeholder(R.drawable.default_headimage)
						.into(vh.fromuserhead);
			}
			return convertView;
		}

		/**
		 * Holds the row's looked-up views so findViewById runs only when a row is first inflated.
		 */
		private class ViewHolder {
			TextView timestamp;
			TextView contextLeft;
			TextView contextRight;
			CircleImageView fromuserhead;
			CircleImageView meuserhead;
			LinearLayout contextLeft_layout;
			LinearLayout contextRight_layout;
		}
	}

}
