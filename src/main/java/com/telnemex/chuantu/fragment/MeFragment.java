/*
 * Shows the signed-in user's profile screen: head image, counts, location, sex, name, introduction
 * and a grid of the user's photo sets. The screen first fills from a snapshot in ACache, then
 * getUserInfo fetches the server copy, caches it and redraws it through ShowData. Pulling up loads
 * older images, using the last item's upload date as the cursor, and appends them to the grid.
 * Counts also change from outside through EventBus events, a broadcast that triggers a re-fetch,
 * and setFansText posting to a Handler. userbean, adapter and the cached bean under MD5 of
 * "UserInfo" are the state that every path reads and rewrites.
 */
package com.telnemex.chuantu.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.telnemex.chuantu.activity.AttentionActivity;
import com.telnemex.chuantu.activity.FansActivity;
import com.telnemex.chuantu.activity.FindFriendActivity;
import com.telnemex.chuantu.activity.HomepagerDetailedActivity;
import com.telnemex.chuantu.activity.MeDataActivity;
import com.telnemex.chuantu.activity.SeeHeadImageActivity;
import com.telnemex.chuantu.activity.SetTingActivity;
import com.telnemex.chuantu.bean.EventBusBean;
import com.telnemex.chuantu.bean.UserDataBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mview.CircleImageView;
import com.telnemex.chuantu.mview.MGridView;
import com.telnemex.chuantu.utils.UserDataHandle;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MeFragment extends Fragment implements View.OnClickListener {
	private PullToRefreshScrollView me_scroll;
	private MGridView me_pic_gridview;
	private Intent intent;
	private LinearLayout me_pic_layout;
	private LinearLayout me_attention_layout;
	private LinearLayout me_fans_layout;
	private TextView me_introduction;
	/**
	 * Request code for the edit-profile screen; onActivityResult acts only when this code comes
	 * back with RESULT_OK.
	 */
	public static final int MEDATA_TYPE = 100;
	private LinearLayout me_addfriend;
	private LinearLayout me_setting;
	private TextView me_pic_count;
	private TextView me_attention_count;
	private TextView me_fans_count;
	private Button me_editdata_button;
	private CircleImageView me_headimage;
	private TextView me_location;
	private TextView me_sex;
	private TextView me_title_name;
	private UserDataBean userbean;
	private List<UserDataBean.ImageList> imageList;
	private gridAdapter adapter;
	/**
	 * Both endpoints take randomStr and userId, read from the default ACache, as query parameters;
	 * the photo endpoint also takes uploadDate.
	 */
	private String getUserInfoUrl = "http://203.0.113.10:8080/photoset/Personal/getUserInfo";
	private String getUserPhotoSetImageUrl = "http://203.0.113.10:8080/photoset/Personal/getUserPhotoSetImage";
	private ACache aCache;
	/**
	 * Hand-off value: setFansText stores it here, and the Handler reads it when message 1 runs.
	 */
	private int newFansCount;
	private UserDataHandle dataHandle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Paired with the unregister in onDestroy; while registered, both onEventMainThread
		// overloads receive posted events on the main thread.
		EventBus.getDefault().register(this);
		// This named cache holds the profile bean and the cropped head bitmaps; the login values
		// randomStr and userId are read from the default ACache instead.
		aCache = ACache.get(getActivity(), MD5.md5("MeData"));
		dataHandle = new UserDataHandle(getActivity());
		return returnView(inflater);
	}

	LruCache cache;
	/**
	 * Any broadcast with this action makes the fragment fetch the profile again from the server.
	 */
	public static String ACTION_INTENT_ADDIMAGEME = "com.telnemex.chuantu.addimageme";
	private MessageReceiver messageReceiver;

	public void registerMessageReceiver() {
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_INTENT_ADDIMAGEME);
		getActivity().registerReceiver(messageReceiver, filter);
	}

	private class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only this action, so this check passes for every delivered
			// intent.
			if (intent.getAction().equals(ACTION_INTENT_ADDIMAGEME)) {
				getUserInfo();
			}
		}
	}

	/**
	 * Becomes true only when the edit button is pressed and is never cleared, so from then on
	 * every onResume redraws from the cached bean.
	 */
	private boolean ShowType;

	@Override
	public void onResume() {
		// The cached bean may have been rewritten while MeDataActivity was open, so it is read
		// again before ShowData.
		if (ShowType) {
			userbean = (UserDataBean) aCache.getAsObject(MD5
					.md5("UserInfo"));
			ShowData();
		}
		super.onResume();
	}

	public void onEventMainThread(EventBusBean event) {
		// Values below zero leave the displayed follow count unchanged.
		if (event.getFollowCount() >= 0) {
			me_attention_count
					.setText(String.valueOf(event.getFollowCount()));
		}
	}

	/**
	 * Callers may be on any thread, so the view update is posted as message 1 to the Handler
	 * instead of touching views here.
	 */
	public void setFansText(int fensCount) {
		newFansCount = fensCount;
		handler.sendEmptyMessage(1);
	}

	/**
	 * The Handler is bound to the looper of the thread that created the fragment, so handleMessage
	 * updates views there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// A fan-count update can arrive before any profile has been loaded, so the bean is
				// read from the cache first.
				if (userbean == null) {
					userbean = (UserDataBean) ACache.get(getActivity(),
							MD5.md5("MeData")).getAsObject(
							MD5.md5("UserInfo"));
				}
				me_fans_count.setText(String.valueOf(newFansCount));
				// Keeps the bean in step with the label, then writes it back so a later cache read
				// sees the new fan count.
				userbean.setFansCount(newFansCount);
				ACache.get(getActivity(), MD5.md5("MeData")).put(
						MD5.md5("MeData"), userbean);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Only the fan count is taken from this event; the other fields of the posted bean are
	 * ignored.
	 */
	public void onEventMainThread(UserDataBean event) {
		me_fans_count.setText(String.valueOf(event.getFansCount()));
	}

	private View returnView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.me_layout, null);
		me_scroll = (PullToRefreshScrollView) view
				.findViewById(R.id.me_scroll);
		// BOTH enables both gestures: pulling down fetches the whole profile again, pulling up
		// pages older images.
		me_scroll.setMode(PullToRefreshBase.Mode.BOTH);
		registerMessageReceiver();
		me_scroll
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						getUserInfo();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Paging runs only once the grid holds at least 30 items, e.g. with 30
						// items the upload date of item 29 is sent; with 12 items no request is
						// made.
						if (adapter != null && adapter.getCount() >= 30
								&& adapter.getData().size() != 0) {
							getUserPhotoSetImage(adapter
									.getData()
									.get(adapter.getCount() - 1)
									.getUploadDate());
						} else {
							// The refresh must still be finished, and FinishRefresh does it in
							// onPostExecute, after this listener has returned.
							new FinishRefresh().execute();
						}
					}
				});
		me_pic_gridview = (MGridView) view
				.findViewById(R.id.me_pic_gridview);
		me_pic_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// position indexes adapter.getData(), the same list the grid draws, so the
						// id and URL match the tapped cell.
						intent = new Intent(getActivity(),
								HomepagerDetailedActivity.class);
						intent.putExtra(
								"photoSetId",
								adapter.getData().get(position)
										.getId());
						intent.putExtra(
								"imageurl",
								adapter.getData().get(position)
										.getImageUrl());
						startActivity(intent);
					}
				});
		me_pic_layout = (LinearLayout) view
				.findViewById(R.id.me_pic_layout);
		me_attention_layout = (LinearLayout) view
				.findViewById(R.id.me_attention_layout);
		me_fans_layout = (LinearLayout) view
				.findViewById(R.id.me_fans_layout);
		me_introduction = (TextView) view
				.findViewById(R.id.me_introduction);
		me_pic_layout.setOnClickListener(this);
		me_attention_layout.setOnClickListener(this);
		me_fans_layout.setOnClickListener(this);
		me_pic_count = (TextView) view.findViewById(R.id.me_pic_count);
		me_attention_count = (TextView) view
				.findViewById(R.id.me_attention_count);
		me_fans_count = (TextView) view
				.findViewById(R.id.me_fans_count);
		me_editdata_button = (Button) view
				.findViewById(R.id.me_editdata_button);
		me_editdata_button.setOnClickListener(this);
		me_addfriend = (LinearLayout) view
				.findViewById(R.id.me_addfriend);
		me_addfriend.setOnClickListener(this);
		me_setting = (LinearLayout) view
				.findViewById(R.id.me_setting);
		me_setting.setOnClickListener(this);
		me_headimage = (CircleImageView) view
				.findViewById(R.id.me_headimage);
		me_location = (TextView) view
				.findViewById(R.id.me_location);
		me_sex = (TextView) view.findViewById(R.id.me_sex);
		me_title_name = (TextView) view
				.findViewById(R.id.me_title_name);
		// A cached bean lets the screen show data at once; it stays null on first use, and the
		// views keep their layout defaults until the server responds.
		userbean = (UserDataBean) aCache.getAsObject(MD5
				.md5("UserInfo"));
		me_headimage.setOnClickListener(this);
		if (userbean != null) {
			ShowData();
		}
		// Runs even when a cached bean was shown, so the server copy always replaces it.
		getUserInfo();
		return view;
	}

	private void ShowData() {
		me_pic_gridview.setHaveScrollbar(false);
		// The adapter wraps the bean's own list, so later addData calls also grow userbean's image
		// list.
		imageList = userbean.getImageList();
		adapter = new gridAdapter(imageList);
		me_pic_gridview.setAdapter(adapter);
		// A head bitmap cropped earlier by CropSquareTransformation is stored under the MD5 of its
		// URL; finding it skips the Picasso download.
		if (userbean.getHeadImageUrl() != null) {
			Bitmap testBitmap = aCache.getAsBitmap(MD5.md5(userbean
					.getHeadImageUrl()));
			if (testBitmap != null) {
				me_headimage.setImageBitmap(testBitmap);
			} else {
				Picasso.with(getActivity())
						.load(userbean.getHeadImageUrl())
						.transform(
								new CropSquareTransformation(MD5
										.md5(userbean.getHeadImageUrl())))
						.centerCrop().resize(100, 100)
						.error(R.drawable.default_image)
						.placeholder(R.drawable.default_image)
						.into(me_headimage);
			}
		} else {
			me_headimage
					.setImageResource(R.drawable.default_image);
		}
		me_fans_count.setText(String.valueOf(
				userbean.getFansCount()));
		me_pic_count.setText(String.valueOf(
				userbean.getImageCount()));
		me_attention_count.setText(String.valueOf(
				userbean.getFollowCount()));
		me_location.setText(userbean.getLocation());
		// Sex code 1 picks the first label; every other value, including 0, picks the second.
		me_sex.setText(userbean.getSex() == 1 ? "男" : "女");
		me_title_name.setText(userbean.getNickName());
		me_introduction.setText(userbean.getIntroduction());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Undoes registerMessageReceiver, which runs each time returnView builds the view.
		getActivity().unregisterReceiver(messageReceiver);
	}

	private void getUserInfo() {
		RequestParams params = new RequestParams();
		// Both login values come from the default ACache; if either is absent, the parameter goes
		// out with whatever value getAsString returns.
		params.put(
				"randomStr",
				ACache.get(getActivity()).getAsString(
						MD5.md5("randomStr")));
		params.put(
				"userId",
				ACache.get(getActivity()).getAsString(
						MD5.md5("userId")));
		HttpUtil.get(getUserInfoUrl, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable,
						errorResponse);
				// The response can arrive after the fragment has been detached; with no Activity
				// there is no context for the Toast or for further work.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "请求失败，请查看网络", 2000)
						.show();
				// Ends the pull animation so the user can pull again after a failure.
				me_scroll.setScrollContainer(true);
				me_scroll.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (getActivity() == null) {
					return;
				}
				// The server signals success with a boolean status field; on false, its message
				// field is shown instead of data.
				if (response.optBoolean("status")) {
					userbean = JSON.parseObject(response.optString("data"),
							UserDataBean.class);
					dataHandle.saveUserDataToCache(userbean);
					// ShowData builds a new adapter from the fresh list, so any pages added by
					// pull-up are replaced by the server's first page.
					ShowData();
					// The request may also come from onCreateView, a broadcast or refreshLData,
					// when no pull is in progress.
					if (me_scroll.isRefreshing()) {
						me_scroll.onRefreshComplete();
					}
				} else {
					Toast.makeText(getActivity(),
							response.optString("message"), 2000)
							.show();
					me_scroll.setScrollContainer(true);
					me_scroll.onRefreshComplete();
				}
			}
		});
	}

	private void getUserPhotoSetImage(long uploadDate) {
		RequestParams params = new RequestParams();
		// The upload date of the last shown item acts as the paging cursor; the server returns the
		// images after it.
		params.put("uploadDate", uploadDate);
		params.put(
				"randomStr",
				ACache.get(getActivity()).getAsString(
						MD5.md5("randomStr")));
		params.put(
				"userId",
				ACache.get(getActivity()).getAsString(
						MD5.md5("userId")));
		HttpUtil.get(getUserPhotoSetImageUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						if (getActivity() == null) {
							return;
						}
						Toast.makeText(getActivity(), "请求失败，请查看网络",
								2000).show();
						me_scroll.onRefreshComplete();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (getActivity() == null) {
							return;
						}
						if (response.optBoolean("status")) {
							List<UserDataBean.ImageList> newImageList = JSON.parseArray(
									response.optString("data"), UserDataBean.ImageList.class);
							// An empty or missing array means no older images remain; the grid is
							// left as it is.
							if (newImageList == null
									|| newImageList.size() == 0) {
								Toast.makeText(getActivity(), "已经没有更多数据",
										2000).show();
							} else {
								// addData appends to the list shared with userbean, so
								// setImageList below sets the same list it already holds.
								adapter.addData(newImageList);
								userbean.setImageList(adapter
										.getData());
								// Writing the bean to JSON and parsing it back yields a new
								// UserDataBean instance; that copy becomes userbean and is cached
								// under UserInfo.
								String newbeanstr = JSON
										.toJSONString(userbean);
								userbean = JSON.parseObject(newbeanstr,
										UserDataBean.class);
								aCache.put(MD5.md5("UserInfo"), userbean);
							}
							// Completion is called for both the empty and the non-empty result, so
							// the pull indicator always stops.
							me_scroll.onRefreshComplete();
						} else {
							Toast.makeText(getActivity(),
									response.optString("message"),
									2000).show();
							me_scroll.onRefreshComplete();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_attention_layout:
			intent = new Intent(getActivity(),
					AttentionActivity.class);
			startActivity(intent);
			break;
		case R.id.me_fans_layout:
			intent = new Intent(getActivity(), FansActivity.class);
			startActivity(intent);
			break;
		case R.id.me_editdata_button:
			intent = new Intent(getActivity(), MeDataActivity.class);
			// Arms the onResume reload so edits saved while MeDataActivity is open show up when
			// the user returns.
			ShowType = true;
			startActivityForResult(intent, MEDATA_TYPE);
			break;
		case R.id.me_addfriend:
			intent = new Intent(getActivity(),
					FindFriendActivity.class);
			startActivity(intent);
			break;
		case R.id.me_setting:
			intent = new Intent(getActivity(),
					SetTingActivity.class);
			startActivity(intent);
			break;
		case R.id.me_headimage:
			intent = new Intent(getActivity(),
					SeeHeadImageActivity.class);
			// With no profile loaded yet, the viewer gets a null image URL.
			intent.putExtra("image", userbean == null ? null : userbean.getHeadImageUrl());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent returnedIntent) {
		// Only RESULT_OK is handled; a cancelled edit falls through and changes nothing here.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			// 从MeDataActivity中跳转到这里，更新资料
			case MEDATA_TYPE:
				// Only the head image is set here, at 250 by 250; the text fields are redrawn by
				// the onResume reload.
				if (returnedIntent.getStringExtra("headImage") != null) {
					Picasso.with(getActivity())
							.load(returnedIntent.getStringExtra("headImage"))
							.resize(250, 250).centerCrop()
							.error(R.drawable.default_headimage)
							.placeholder(R.drawable.default_headimage)
							.into(me_headimage);
				}
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Fetches from the server; refreshData below only redraws locally stored data.
	 */
	public void refreshLData(){
		getUserInfo();
	}
	
	public void refreshData(){
		// Reads the bean held by UserDataHandle with no network call; the code assumes a bean is
		// stored, since userbean is used without a null check.
		dataHandle=new UserDataHandle(getActivity());
		userbean=dataHandle.getUserData();
		Log.i("userbeanfoll", String.valueOf(userbean.getFollowCount()));
		imageList = userbean.getImageList();
		adapter = new gridAdapter(imageList);
		me_pic_gridview.setAdapter(adapter);
		if (userbean.getHeadImageUrl() != null) {
			Bitmap testBitmap = aCache.getAsBitmap(MD5.md5(userbean
					.getHeadImageUrl()));
			if (testBitmap != null) {
				me_headimage.setImageBitmap(testBitmap);
			} else {
				Picasso.with(getActivity())
						.load(userbean.getHeadImageUrl())
						.transform(
								new CropSquareTransformation(MD5
										.md5(userbean.getHeadImageUrl())))
						.centerCrop().resize(150, 150)
						.error(R.drawable.default_image)
						.placeholder(R.drawable.default_image)
						.into(me_headimage);
			}
		} else {
			me_headimage
					.setImageResource(R.drawable.default_image);
		}
		me_fans_count.setText(String.valueOf(
				userbean.getFansCount()));
		me_pic_count.setText(String.valueOf(
				userbean.getImageCount()));
		me_attention_count.setText(String.valueOf(
				userbean.getFollowCount()));
		me_location.setText(userbean.getLocation());
		me_sex.setText(userbean.getSex() == 1 ? "男" : "女");
		me_title_name.setText(userbean.getNickName());
		me_introduction.setText(userbean.getIntroduction());
	}

	private class gridAdapter extends BaseAdapter {
		private List<UserDataBean.ImageList> data;
		private AbsListView.LayoutParams param;

		public gridAdapter(List<UserDataBean.ImageList> data) {
			this.data = data;
			// Each cell is a third of the screen width after 6 px of spacing, e.g. a 1080 px
			// screen gives (1080 - 6) / 3 = 358 px squares.
			param = new AbsListView.LayoutParams(
					(getResources().getDisplayMetrics().widthPixels - 6) / 3,
					(getResources().getDisplayMetrics().widthPixels - 6) / 3);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		public List<UserDataBean.ImageList> getData() {
			return data;
		}

		public void addData(List<UserDataBean.ImageList> newdata) {
			data.addAll(newdata);
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled cells reuse their ViewHolder, so findViewById runs only when a cell is
			// first inflated.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.me_grid_item_layout, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.me_grid_item_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Set on every call, so recycled cells also keep the square size.
			convertView.setLayoutParams(param);
			Picasso.with(getActivity()).load(data.get(position).getImageUrl())
					.centerCrop().resize(250, 250)
					.error(R.drawable.default_image)
					.placeholder(R.drawable.default_image).into(holder.image);
			return convertView;
		}

		private class ViewHolder {
			private ImageView image;
		}
	}

	/**
	 * doInBackground does nothing, so the only effect is that onRefreshComplete runs on the main
	 * thread after the pull listener has returned.
	 */
	private class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			me_scroll.onRefreshComplete();
		}
	}

	public class CropSquareTransformation implements Transformation {
		/**
		 * The cache key under which the cropped bitmap is stored; ShowData and refreshData pass
		 * the MD5 of the head image URL.
		 */
		private String TableName;

		public CropSquareTransformation(String TableName) {
			this.TableName = TableName;
		}

		@Override
		public Bitmap transform(Bitmap source) {
			// Takes a square whose side is the shorter edge; e.g. a 400 by 300 source gives size
			// 300, x = (400 - 300) / 4 = 25 and y = 0.
			int size = Math.min(source.getWidth(), source.getHeight());
			int x = (source.getWidth() - size) / 4;
			int y = (source.getHeight() - size) / 4;
			Bitmap result = Bitmap.createBitmap(source, x, y, size, size);
			// Picasso requires a transformation to recycle the source when it returns a different
			// bitmap; when createBitmap returns the source itself, it must stay usable.
			if (result != source) {
				source.recycle();
			}
			// Stores the crop so the next ShowData or refreshData finds it in aCache and skips
			// loading with Picasso.
			aCache.put(TableName, result);
			return result;
		}

		@Override
		public String key() {
			// The key is the same for every instance, so Picasso does not tell apart transforms
			// built with different TableName values.
			return "square()";
		}
	}

}
