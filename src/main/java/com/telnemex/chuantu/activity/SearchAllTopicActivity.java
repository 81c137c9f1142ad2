/*
 * Shows the topics that match a keyword from the launching Intent and opens TopicActivity with the
 * topic tapped. onCreate reads the keyword, shows a blocking progress dialog, wires the views,
 * then requests page 1 from the server. The async JSON callback parses the data array into
 * strings, builds a new TopicAdapter and gives it to the ListView. Every callback path dismisses
 * the dialog and nulls the field, so it closes once. The item click handler reads from the
 * adapter, which exists only after a successful response.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.utils.StringUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 显示搜索到的所有话题的Activity
 */
public class SearchAllTopicActivity extends Activity implements View.OnClickListener{
	private LinearLayout alltopic_back;
	private ListView listview;
	private TopicAdapter adapter;
	/**
	 * Read once from the "keyword" extra; every request sends this value.
	 */
	private String keyword;
	/**
	 * Topic names from the latest successful response; it is the same list the adapter holds.
	 */
	private List<String> data;
	private String getOnePageSearchedTopicUrl = "http://203.0.113.1:8080/photoset/Discovery/getOnePageSearchedTopic";
	/**
	 * Created once in onCreate and set back to null by whichever response callback dismisses it.
	 */
	private CustomProgress progress=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchalltopic_layout);
		keyword=getIntent().getStringExtra("keyword");
		if(progress==null){
			progress = CustomProgress.show(this, "请稍后...", false, null);
		}
		progress.show();
		// FindView must run before SetView, which dereferences the view fields.
		FindView();//初始化控件
		SetView();//设置控件
		// The request is asynchronous, so the list stays empty until onSuccess sets an adapter.
		getOnePageSearchedTopic(keyword, 1);//从服务器获取与keyword相关的第一页话题
	}
	/**
	 * 设置控件
	 */
	private void SetView() {
		alltopic_back.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(SearchAllTopicActivity.this,TopicActivity.class);
				// The position indexes the adapter's list directly, so the tapped topic string is
				// passed on under the same "keyword" extra this screen received.
				intent.putExtra("keyword", adapter.getData().get(position));
				startActivity(intent);
			}
		});
	}
	/**
	 * 初始化控件
	 */
	private void FindView() {
		alltopic_back=(LinearLayout) findViewById(R.id.alltopic_back);
		listview=(ListView) findViewById(R.id.listview);
	}
	@Override
	public void onClick(View v) {
		// Only the back container is registered with this listener; other ids fall through to
		// default.
		switch (v.getId()) {
		case R.id.alltopic_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 从服务器获取某一页的话题
	 * @param keyword
	 * @param page
	 */
	private void getOnePageSearchedTopic(String keyword,int page) {
		StringUtil stringUtil=new StringUtil();
		RequestParams params=new RequestParams();
		// Session values come from ACache under MD5-hashed keys, the same keys
		// SearchAllUserActivity uses.
		params.put("randomStr", ACache.get(this).getAsString(MD5.md5("randomStr")));
		// Long.parseLong throws NumberFormatException if the cached userId is missing or not
		// numeric, before any request is sent.
		params.put("userId", Long.parseLong(ACache.get(this).getAsString(MD5.md5("userId"))));
		params.put("keyword", stringUtil.getUTF8(keyword));
		// Page numbers start at 1, and only page 1 is requested here.
		params.put("page", page);
		HttpUtil.get(getOnePageSearchedTopicUrl, params, new JsonHttpResponseHandler(){

			// Both failure overloads show the same toast and close the dialog; this one fires when
			// the failure carries a JSON body, the next one when it carries plain text.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(SearchAllTopicActivity.this, "请求失败，请查看网络", 2000).show();
				if(progress!=null&&progress.isShowing()){
					progress.dismiss();
					progress=null;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(SearchAllTopicActivity.this, "请求失败，请查看网络", 2000).show();
				if(progress!=null&&progress.isShowing()){
					progress.dismiss();
					progress=null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// optBoolean returns false when status is absent, so that case also shows the
				// server's message.
				if(response.optBoolean("status")){
					// The data field is read as a string and parsed by fastjson into topic names,
					// e.g. ["a","b"] gives two rows.
					data=JSON.parseArray(response.optString("data"), String.class);
					adapter=new TopicAdapter(SearchAllTopicActivity.this, data);	
					listview.setAdapter(adapter);//为listview设置adapter适配器
				}else{
					Toast.makeText(SearchAllTopicActivity.this, response.optString("message"), 2000).show();
				}
				// Runs after both branches, so the dialog closes on every reply.
				if(progress!=null&&progress.isShowing()){
					progress.dismiss();
					progress=null;
				}
			}
		});
	}


	/**
	 * One TextView row per topic string; it keeps the list it was given, not a copy.
	 */
	private class TopicAdapter extends BaseAdapter{
		private List<String> data;
		private Context context;

		public TopicAdapter(Context context,List<String> data){
			this.data=data;
			this.context=context;
		}
		@Override
		public int getCount() {
			// Row count equals the number of topics in the list.
			return data.size();
		}

		public List<String> getData(){
			return data;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		private class ViewHolder{
			private TextView text;
		}
		@Override	
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a null convertView is inflated and its TextView cached in a
			// ViewHolder tag; otherwise the holder comes back from the tag.
			ViewHolder holder=null;
			getItemViewType(position);
			if(convertView==null){
				holder=new ViewHolder();
				convertView=View.inflate(context, R.layout.found_topicitem_layout, null);
				holder.text=(TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			// Text is set on every call, so a recycled row shows this position's topic.
			holder.text.setText(data.get(position));
			return convertView;
		}
	}

}
