/*
 * Shows photo sets found by searching the keyword passed in the intent, and opens a photo set's
 * detail screen when a row is tapped. onCreate shows a progress dialog, wires the views, then
 * sends one GET request. The request carries the cached randomStr and userId, type 2, the
 * converted keyword and an empty lastPhotoSetId. When a response's status is true, its data array
 * is parsed into photoSetBean and given to MAdapter. Every outcome, including both failure
 * overloads, dismisses the progress dialog and sets it to null.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.PhotoSetBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.mview.CircleImageView;
import com.telnemex.chuantu.utils.StringUtil;
import com.telnemex.chuantu.utils.TimeUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class TopicActivity extends Activity implements View.OnClickListener {
	private LinearLayout topic_back;
	private ListView topiclist;
	private String getOnePageSearchedPhotoSetUrl = "http://203.0.113.10:8080/photoset/Discovery/getOnePageSearchedPhotoSet";
	/**
	 * Filled only by a successful response; rows, and therefore item clicks, exist only after
	 * that.
	 */
	private List<PhotoSetBean> photoSetBean;
	private MAdapter adapter;
	private CustomProgress progress;
	private String keyword;
	private TextView topic_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_layout);
		keyword = getIntent().getStringExtra("keyword");
		// In a fresh onCreate progress is always null, so a new dialog is created here.
		if (progress == null) {
			progress = CustomProgress.show(this, "请稍后...", false, null);
		}
		progress.show();
		FindView();
		SetView();
		getOnePageSearchedPhotoSet(keyword);

	}

	private void SetView() {
		topic_back.setOnClickListener(this);
		topic_title.setText(keyword);
		topiclist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(TopicActivity.this, HomepagerDetailedActivity.class);
				// Position indexes photoSetBean directly because MAdapter wraps that same list, so
				// rows and beans line up.
				intent.putExtra("photoSetId", photoSetBean.get(position).getId());
				intent.putExtra("imageurl", photoSetBean.get(position).getImageUrl());
				startActivity(intent);
			}
		});
	}

	private void FindView() {
		topic_back = (LinearLayout) findViewById(R.id.topic_back);
		topiclist = (ListView) findViewById(R.id.topiclist);
		topic_title = (TextView) findViewById(R.id.topic_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topic_back:
			finish();
			break;

		default:
			break;
		}
	}

	private void getOnePageSearchedPhotoSet(String keyword) {

		StringUtil stringUtil = new StringUtil();
		RequestParams params = new RequestParams();
		// The cached credentials are stored under the MD5 of their names, so lookups must hash the
		// key the same way.
		params.put("randomStr", ACache.get(this).getAsString(MD5.md5("randomStr")));
		params.put("userId", ACache.get(this).getAsString(MD5.md5("userId")));
		params.put("type", 2);
		params.put("keyword", stringUtil.getUTF8(keyword));
		Log.i("keyword", keyword);
		// An empty lastPhotoSetId asks for the first page; nothing here requests later pages.
		params.put("lastPhotoSetId", "");

		HttpUtil.get(getOnePageSearchedPhotoSetUrl, params, new JsonHttpResponseHandler() {
			// The two failure overloads cover an error body parsed as JSON and one that is not;
			// both show the same network toast and clear the progress dialog.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

				super.onFailure(statusCode, headers, throwable, errorResponse);

				Toast.makeText(TopicActivity.this, "请求失败，请查看网络", 2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				super.onFailure(statusCode, headers, responseString, throwable);

				Toast.makeText(TopicActivity.this, "请求失败，请查看网络", 2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A false or missing status counts as a refusal, and the response's message field
				// is shown instead.
				if (response.optBoolean("status")) {
					Log.i("data", response.optString("data"));
					photoSetBean = JSON.parseArray(response.optString("data"), PhotoSetBean.class);
					// A null or empty list leaves the ListView without an adapter and only shows a
					// no-data toast.
					if (photoSetBean != null && photoSetBean.size() != 0) {
						adapter = new MAdapter(TopicActivity.this, photoSetBean);
						topiclist.setAdapter(adapter);
					} else {
						Toast.makeText(TopicActivity.this, "暂无数据", 2000).show();
					}
					// The isShowing check avoids dismissing a dialog that is already closed;
					// nulling it marks that no progress dialog is active.
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				} else {
					Toast.makeText(TopicActivity.this, response.optString("message"), 2000).show();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}
			}

		});

	}

	/**
	 * Binds each PhotoSetBean to message_list_item_layout: the avatar, the photo-set cover, the
	 * formatted creation time and a display name.
	 */
	private class MAdapter extends BaseAdapter {
		private List<PhotoSetBean> data;
		private Context context;

		public MAdapter(Context context, List<PhotoSetBean> photoSetBean) {
			this.data = photoSetBean;
			this.context = context;
		}

		@Override
		public int getCount() {
			return data.size();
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
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(context, R.layout.message_list_item_layout, null);
				vh.headimage = (CircleImageView) convertView.findViewById(R.id.message_item_image);
				vh.name = (TextView) convertView.findViewById(R.id.message_item_name);
				vh.text = (TextView) convertView.findViewById(R.id.message_item_from);
				vh.image = (ImageView) convertView.findViewById(R.id.message_photosetImage);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Avatars are fetched at 80 × 80 and covers at 150 × 150, both center-cropped to fill;
			// default images show while loading and on error.
			Picasso.with(context).load(data.get(position).getHeadImageUrl()).resize(80, 80).centerCrop().centerCrop()
					.placeholder(R.drawable.default_headimage).error(R.drawable.default_headimage).into(vh.headimage);

			Picasso.with(context).load(data.get(position).getImageUrl()).resize(150, 150).centerCrop().centerCrop()
					.placeholder(R.drawable.default_image).error(R.drawable.default_image).into(vh.image);

			vh.text.setText(TimeUtil.getStrTime(data.get(position).getCreateDate()));

			// A non-empty remark takes priority over the nickname as the row's name.
			if (data.get(position).getRemark() != null && !data.get(position).getRemark().equals("")) {
				vh.name.setText(data.get(position).getRemark());
			} else {
				vh.name.setText(data.get(position).getNickName());
			}

			return convertView;
		}

		private class ViewHolder {
			private TextView name, text;
			private CircleImageView headimage;
			private ImageView image;
		}

	}

}
