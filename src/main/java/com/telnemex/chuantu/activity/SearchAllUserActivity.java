/*
 * Lists users who match a keyword from the launching Intent, each with a round avatar and a
 * nickname, and opens OtherDataActivity with the tapped user's id. onCreate shows a progress
 * dialog and sends the first request with an empty lastUserId before it finds the views. The
 * response callback runs later on the main thread, by which time listview is set. On success the
 * data array is parsed into SearchBean.SearchUserBean objects and a new UserAdapter replaces the
 * list's adapter. Paging is keyed by the last user's id rather than a page number, and
 * UserAdapter.AddData can append further results.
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
import com.telnemex.chuantu.bean.SearchBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.mview.CircleImageView;
import com.telnemex.chuantu.utils.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 显示搜索到的所有用户的Activity
 */
public class SearchAllUserActivity extends Activity implements View.OnClickListener{
	private LinearLayout alluser_back;
	private ListView listview;
	private UserAdapter adapter;
	private String keyword;
	/**
	 * Users from the latest successful response; the adapter shares this list.
	 */
	private List<SearchBean.SearchUserBean> data;
	private String getNextPageSearchedUserUrl = "http://203.0.113.1:8080/photoset/Discovery/getNextPageSearchedUser";
	/**
	 * Created in onCreate and nulled after any callback dismisses it.
	 */
	private CustomProgress progress=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchalluser_layout);
		keyword=getIntent().getStringExtra("keyword");
		if(progress==null){
			progress = CustomProgress.show(this, "请稍后...", false, null);
		}
		progress.show();
		// An empty lastUserId asks for the first batch; the call returns at once, so FindView and
		// SetView below still run before the reply uses listview.
		getNextPageSearchedUser(keyword,"");//从服务器获取与keyword相关的用户
		FindView();//初始化控件
		SetView();//设置控件
	}
	/**
	 * 设置控件
	 */
	private void SetView() {
		alluser_back.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent intent=new Intent(SearchAllUserActivity.this,OtherDataActivity.class);
				// The getId() of the bean at the tapped position becomes the "OtherID" extra.
				intent.putExtra("OtherID", adapter.getData().get(position).getId());
				startActivity(intent);
			}
		});
	}
	/**
	 * 初始化控件
	 */
	private void FindView() {
		alluser_back=(LinearLayout) findViewById(R.id.alluser_back);
		listview=(ListView) findViewById(R.id.listview);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alluser_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 从服务器获取某一页的用户
	 * @param keyword
	 * @param lastUserId
	 */
	private void getNextPageSearchedUser(String keyword,String lastUserId) {
		StringUtil stringUtil=new StringUtil();
		RequestParams params=new RequestParams();
		params.put("randomStr", ACache.get(this).getAsString(MD5.md5("randomStr")));
		// Long.parseLong throws if the cached userId is absent or not numeric, so no request is
		// made then.
		params.put("userId", Long.parseLong(ACache.get(this).getAsString(MD5.md5("userId"))));
		params.put("keyword", stringUtil.getUTF8(keyword));
		// Paging cursor: the id of the last user already shown, or empty for the first batch.
		params.put("lastUserId",lastUserId);
		HttpUtil.get(getNextPageSearchedUserUrl, params, new JsonHttpResponseHandler(){

			// Fires when the request fails with a JSON error body: it shows a network toast and
			// closes the dialog.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(SearchAllUserActivity.this, "请求失败，请查看网络", 2000).show();
				if(progress!=null&&progress.isShowing()){
					progress.dismiss();
					progress=null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A missing status reads as false through optBoolean and shows the server's
				// message instead.
				if(response.optBoolean("status")){
					// fastjson maps each object in the data array onto a SearchUserBean; the new
					// adapter shares this list.
					data=JSON.parseArray(response.optString("data"), SearchBean.SearchUserBean.class);
					adapter=new UserAdapter(SearchAllUserActivity.this, data);	
					listview.setAdapter(adapter);//为listview设置adapter适配器
				}else{
					Toast.makeText(SearchAllUserActivity.this, response.optString("message"), 2000).show();
				}
				if(progress!=null&&progress.isShowing()){
					progress.dismiss();
					progress=null;
				}
			}
		});
	}


	/**
	 * Shows avatar and nickname per SearchUserBean; it keeps the caller's list, so AddData also
	 * grows the activity's data field.
	 */
	private class UserAdapter extends BaseAdapter{
		private List<SearchBean.SearchUserBean> data;
		private Context context;
		public UserAdapter(Context context,List<SearchBean.SearchUserBean> data){
			this.data=data;
			this.context=context;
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
		private class ViewHolder{
			private TextView name;	
			private CircleImageView headimage;

		}		
		/**
		 * 递增添加数据
		 * @param data
		 */
		public void AddData(List<SearchBean.SearchUserBean> data){
			// Appends in place and notifies the ListView so the new rows appear below the current
			// ones; e.g. 20 shown plus 10 added gives getCount() of 30.
			this.data.addAll(data);
			notifyDataSetChanged();
		}
		public List<SearchBean.SearchUserBean> getData(){
			return data;
		}
		@Override	
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// Avatars are decoded at 80x80 pixels and center-cropped to fill that square.
			int width=80;
			int height=80;
			// Same recycling pattern: inflate and tag a holder once, then reuse it from the tag.
			if(convertView==null){
				holder=new ViewHolder();
				convertView=View.inflate(SearchAllUserActivity.this, R.layout.found_useritem_layout, null);
				holder.name=(TextView) convertView.findViewById(R.id.name);
				holder.headimage=(CircleImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			//使用加载图片工具异步加载网络图片
			Picasso
			.with(context)
			.load(data.get(position).getHeadImageUrl())
			.resize(width, height)	
			.centerCrop()
			.error(R.drawable.default_headimage)
			.placeholder(R.drawable.default_headimage)
			.into(holder.headimage);
			// Picasso shows the default head image while loading and on failure; a load is bound
			// to its ImageView, so a recycled row switches to the new user's avatar.
			holder.name.setText(data.get(position).getNickName());
			return convertView;
		}
	}

}
