/*
 * Searches users and topics by a typed keyword and shows at most three of each, with a row per
 * kind that opens the full result list. Pressing an editor action with text shows the progress
 * dialog and calls search, which sends the keyword plus cached session values. The success handler
 * parses a SearchBean, rebuilds both adapters and sets visibility on the lists and "see all" rows.
 * Tapping a result opens a profile or topic screen, and the "see all" rows pass the raw edit text
 * on. The progress field is shared by all of these: each response dismisses and nulls it, and the
 * next search creates a new one.
 */
package com.telnemex.chuantu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.SearchBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.mview.CircleImageView;
import com.telnemex.chuantu.mview.MListView;
import com.telnemex.chuantu.utils.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

//发现-发现-搜索用户或圈子
@SuppressLint("ShowToast")
public class FoundFoundActivity extends Activity implements View.OnClickListener{
	private TextView foundfound_back;//返回按钮
	private EditText foundfound_edit;//查找关键字输入框
	/**
	 * User results; at most three rows appear because UserAdapter.getCount caps the count.
	 */
	private MListView userlistview;
	private MListView topiclistview;
	/**
	 * Clickable row that opens SearchAllUserActivity; search makes it visible only when three or
	 * more users came back.
	 */
	private LinearLayout userlayout;
	/**
	 * Same role as userlayout, but for topics, opening SearchAllTopicActivity.
	 */
	private LinearLayout topiclayout;
	private View bottomview;
	
	private Intent intent;//各种跳转的意图
	
	private String searchUrl="http://203.0.113.1:8080/photoset/Discovery/search";//搜索的接口
	private String getNextPageSearchedUserUrl="http://203.0.113.1:8080/photoset/Discovery/getNextPageSearchedUser";
	
	private String userInput="";//关键字
	private String keyword;
	
	private StringUtil stringUtil;//UTF-8转换
	private TopicAdapter topicAdapter;
	private UserAdapter userAdapter;
	/**
	 * Shared by onCreate, the editor listener and the response handlers; set to null after each
	 * dismissal so the next search builds a fresh dialog.
	 */
	public CustomProgress progress;//自定义提示框，加载转圈圈
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stringUtil=new StringUtil();
		setContentView(R.layout.foundfound_layout);
		// Created here so the first search can reuse it; the null check in the editor listener
		// only matters after a response has cleared the field.
		progress=CustomProgress.show(this, "请稍等...", false, null);
		// FindView must run first, because ViewSet attaches listeners to the fields it assigns.
		FindView();
		ViewSet();
	}

	private void ViewSet() {
		foundfound_back.setOnClickListener(this);
		// Every editor action or Enter key press is handled, whatever the action id, and returning
		// true consumes it.
		foundfound_edit.setOnEditorActionListener( new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int action, KeyEvent event) {
				// Checks the raw length, so text made only of spaces still starts a search.
				if (foundfound_edit.getText().toString().length() > 0) {
					if(progress==null){
						progress = CustomProgress.show(FoundFoundActivity.this, "请稍等...", false, null);
					}
					progress.show();
					// The keyword goes through getUTF8 before sending, while the "see all" screens
					// receive the unconverted text.
					search(stringUtil.getUTF8(foundfound_edit.getText().toString()));
				} else {
					// An empty keyword sends no request and dismisses any dialog still showing.
					Toast.makeText(getApplicationContext(),"请输入搜索的关键字", 2000).show();
					if(progress!=null && progress.isShowing()){
						progress.dismiss();
						progress=null;
					}
				}
				return true;
			}
		});
		userlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				intent=new Intent(FoundFoundActivity.this, OtherDataActivity.class);
				// Positions map directly to adapter data because the list has no header and shows
				// at most three rows, so indexes 0 to 2 always exist.
				intent.putExtra("OtherID",userAdapter.getData().get(position).getId());
				startActivity(intent);
			}
		});
		topiclistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent=new Intent(FoundFoundActivity.this,TopicActivity.class);
				// The topic string itself is passed as TopicActivity's keyword.
				intent.putExtra("keyword", topicAdapter.getData().get(position));
				startActivity(intent);
			}
		});
		userlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent=new Intent(FoundFoundActivity.this,SearchAllUserActivity.class);
				// Reads the box at click time, so text edited after the last search is passed on,
				// not the searched keyword.
				intent.putExtra("keyword", foundfound_edit.getText().toString());
				startActivity(intent);
			}
		});
		topiclayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent=new Intent(FoundFoundActivity.this,SearchAllTopicActivity.class);
				intent.putExtra("keyword", foundfound_edit.getText().toString());
				startActivity(intent);
			}
		});
	}

	private void FindView() {
		foundfound_back=(TextView) findViewById(R.id.foundfound_back);
		foundfound_edit=(EditText) findViewById(R.id.foundfound_edit);
		userlistview=(MListView) findViewById(R.id.userlistview);
		topiclistview=(MListView) findViewById(R.id.topiclistview);
		userlayout=(LinearLayout) findViewById(R.id.userlayout);
		topiclayout=(LinearLayout) findViewById(R.id.topiclayout);
		bottomview=findViewById(R.id.bottomview);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.foundfound_back:
			finish();
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Needs "randomStr" and a numeric "userId" in ACache under MD5-hashed keys; Long.parseLong
	 * throws before any request is sent if userId is missing or not a number.
	 */
	private void search(String keyword){
		RequestParams params=new RequestParams();
		params.put("randomStr",ACache.get(FoundFoundActivity.this).getAsString(MD5.md5("randomStr")));
		params.put("userId", Long.parseLong(ACache.get(FoundFoundActivity.this).getAsString(MD5.md5("userId"))));
		params.put("keyword", keyword);
		HttpUtil.get(searchUrl, params, new JsonHttpResponseHandler(){

			// Both failure overloads behave the same: show a toast and close the dialog, leaving
			// the previous results on screen.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(FoundFoundActivity.this, "请求失败，请查看网络", 2000).show();
				if(progress!=null && progress.isShowing()){
					progress.dismiss();
					progress=null;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(FoundFoundActivity.this, "请求失败，请查看网络", 2000).show();
				if(progress!=null && progress.isShowing()){
					progress.dismiss();
					progress=null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// When status is false, the server's message is shown and both lists keep their
				// earlier contents.
				if(response.optBoolean("status")){
					searchBean = JSON.parseObject(response.optString("data"), SearchBean.class);
					// Visibility example: 0 topics hides the list and the row; 2 topics shows the
					// list but hides the row; 5 topics shows 3 rows plus the row.
					if(searchBean.getTopic().size()==0){
						topiclistview.setVisibility(View.GONE);
						topiclayout.setVisibility(View.GONE);
						// Set to null only while the list is hidden, so the item listener never
						// reads it.
						topicAdapter=null;
					}else {
						topiclistview.setVisibility(View.VISIBLE);
						if(searchBean.getTopic().size()>=3){
							topiclayout.setVisibility(View.VISIBLE);
						}else {
							topiclayout.setVisibility(View.GONE);
						}
						topicAdapter=new TopicAdapter(FoundFoundActivity.this,searchBean.getTopic());
						topiclistview.setAdapter(topicAdapter);
					}
					if(searchBean.getUser().size()==0){
						userlistview.setVisibility(View.GONE);
						userlayout.setVisibility(View.GONE);
						userAdapter=null;
					}else {
						userlistview.setVisibility(View.VISIBLE);
						if(searchBean.getUser().size()>=3){
							userlayout.setVisibility(View.VISIBLE);
						}else {
							userlayout.setVisibility(View.GONE);
						}
						userAdapter=new UserAdapter(FoundFoundActivity.this,searchBean.getUser());
						userlistview.setAdapter(userAdapter);
					}
				}else {
					Toast.makeText(FoundFoundActivity.this, response.optString("message"), 2000).show();
				}
				// Runs after both the status-true and status-false branches, so every answered
				// request closes the dialog.
				if(progress!=null && progress.isShowing()){
					progress.dismiss();
					progress=null;
				}
			}
			
		});
	}
	/**
	 * Holds the latest parsed response; both adapters reference its lists directly.
	 */
	private SearchBean searchBean;
	private class TopicAdapter extends BaseAdapter{
		private List<String> data;
		private Context context;
		public TopicAdapter(Context context,List<String> data){
			this.data=data;
			this.context=context;
		}
		@Override
		public int getCount() {
			// Caps rows at three: 5 entries give 3, 2 give 2, and 0 gives 0.
			return data.size()<=3 ? data.size() : 3;
		}
		public List<String> getData(){
			return data;
		} 
		@Override
		public int getViewTypeCount() {//设置listview里有几种布局
			return 2;
		}
		@Override
		public Object getItem(int position) {
			// Returns the position, not the entry; click handlers read entries through getData
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if(convertView==null){
				vh=new ViewHolder();
				convertView=View.inflate(context, R.layout.found_topicitem_layout, null);
				vh.text=(TextView) convertView.findViewById(R.id.text);
				convertView.setTag(vh);
			}else {
				vh=(ViewHolder) convertView.getTag();
			}
			// Wraps the topic in hashes on both sides, so "cat" shows as "#cat#".
			vh.text.setText("#"+data.get(position)+"#");
			return convertView;
		}
		private class ViewHolder{
			private TextView text;
		}
	}
	private class UserAdapter extends BaseAdapter{
		private List<SearchBean.SearchUserBean> data;
		private Context context;
		public UserAdapter(Context context,List<SearchBean.SearchUserBean> data){
			this.data=data;
			this.context=context;
		}
		@Override
		public int getCount() {
			return data.size()<=3 ? data.size() : 3;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {//设置listview里有几种布局
			return 2;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		public void AddData(List<SearchBean.SearchUserBean> data){
			// Appends to the list the adapter was built with, which is searchBean's list, then
			// refreshes; the display stays capped at three rows.
			this.data.addAll(data);
			this.notifyDataSetChanged();
		}
		public List<SearchBean.SearchUserBean> getData(){
			return data;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if(convertView==null){
				vh=new ViewHolder();
				convertView=View.inflate(FoundFoundActivity.this, R.layout.found_useritem_layout, null);
				vh.name=(TextView) convertView.findViewById(R.id.name);
				vh.headimage=(CircleImageView) convertView.findViewById(R.id.image);
				convertView.setTag(vh);
			}else {
				vh=(ViewHolder) convertView.getTag();
			}
			// Loads the head image as an 80x80 center crop, using the default head image both
			// while loading and on error; a recycled row gets a new request for the same view.
			Picasso.with(context).load(data.get(position).getHeadImageUrl())
					.resize(80, 80)
					.centerCrop()
					.error(R.drawable.default_headimage)
					.placeholder(R.drawable.default_headimage)
					.into(vh.headimage);
			vh.name.setText(data.get(position).getNickName());
			return convertView;
		}
		
		private class ViewHolder{
			private CircleImageView headimage;
			private TextView name;
		}
	}
}
