/*
 * Lists the users who praised one image in a photo set and opens a tapped user's profile. onCreate
 * reads the photoSetId and imageId extras; if either is missing it shows a toast, otherwise
 * getPraise sends them with cached session values. The success handler parses a PraiseBean list
 * and binds it to the pull-to-refresh list. The response handler uses the list view that FindView
 * assigns later in onCreate, so it depends on the callback arriving after onCreate returns. The
 * progress dialog is shared by onCreate, the handlers and onDestroy, and is nulled whenever one of
 * them dismisses it.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.PraiseBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.mview.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

//主页-点赞部分
public class HomepagerApproveActivity extends Activity implements View.OnClickListener{
	//声明返回按钮、PullToRefreshListView
	private LinearLayout homepagerapprove_back;
	/**
	 * This list puts a header row before the adapter's rows, which is why the click handler
	 * subtracts one from the position.
	 */
	private PullToRefreshListView homepagerapprove_listview;
	
	private Intent intent;//各种跳转的意图
	
	/**
	 * Both come from intent extras with a default of 0, so 0 means the extra was absent.
	 */
	private long photoSetId,imageId;//图片集ID
	
	private String getPraiseUrl="http://203.0.113.1:8080/photoset/Homepage/getPraise";//获取点赞
	/**
	 * Parsed response; the adapter keeps this same list.
	 */
	private List<PraiseBean> praiseBean;
	private MAdapter adapter;
	private CustomProgress progress;//加载框
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepagerapprove_layout);
		photoSetId=getIntent().getLongExtra("photoSetId", 0);
		imageId=getIntent().getLongExtra("imageId", 0);
        progress=CustomProgress.show(this, "请稍后...", false, null);
        // The dialog is showing before the ID check, so the missing-ID branch must dismiss it at
        // once.
        progress.show();
		// If either ID is 0, no request is sent and the list stays without an adapter.
		if(photoSetId==0 || imageId==0){
			Toast.makeText(getApplicationContext(), "没有相片集ID", 2000).show();
			// Not set to null here, but onDestroy's isShowing check skips a dismissed dialog.
			progress.dismiss();
		}else {
			getPraise(photoSetId,imageId);
		}
		FindView();
		ViewSet();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog left open by a request that is still pending; the handlers null-check
		// the field in case this ran first.
		if(progress!=null && progress.isShowing()){
			progress.dismiss();
			progress=null;
		}
	}
	private void ViewSet() {
		homepagerapprove_back.setOnClickListener(this);
		homepagerapprove_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent=new Intent(HomepagerApproveActivity.this,OtherDataActivity.class);
				// Subtracts the header row: a tap on the first user arrives as position 1 and
				// reads index 0.
				intent.putExtra("OtherID", adapter.getData().get(position-1).getUserId());
				startActivity(intent);
			}
		});
	}
	private void FindView() {
		homepagerapprove_back=(LinearLayout) findViewById(R.id.homepagerapprove_back);
		homepagerapprove_listview=(PullToRefreshListView) findViewById(R.id.homepagerapprove_listview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homepagerapprove_back:
			finish();
			break;
		default:
			break;
		}
	}
	private void getPraise(long photoSetId, long imageId) {
		RequestParams params=new RequestParams();
		params.put("randomStr", ACache.get(HomepagerApproveActivity.this).getAsString(MD5.md5("randomStr")));
		// The userId is sent as the cached string, not parsed to a number.
		params.put("userId", ACache.get(HomepagerApproveActivity.this).getAsString(MD5.md5("userId")));
		params.put("photoSetId", photoSetId);
		params.put("imageId", imageId);
		HttpUtil.get(getPraiseUrl, params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(HomepagerApproveActivity.this, "请求失败，请查看网络", 2000).show();
				if(progress!=null && progress.isShowing()){
					progress.dismiss();
					progress=null;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(HomepagerApproveActivity.this, "请求失败，请查看网络", 2000).show();
				if(progress!=null && progress.isShowing()){
					progress.dismiss();
					progress=null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if(response.optBoolean("status")){//成功
					praiseBean=JSON.parseArray(response.optString("data"), PraiseBean.class);
					// An empty array shows "no data" and creates no adapter.
					if(praiseBean.size()!=0){
						adapter=new MAdapter(praiseBean,HomepagerApproveActivity.this);
						homepagerapprove_listview.setAdapter(adapter);
					}else {
						Toast.makeText(HomepagerApproveActivity.this, "暂无数据", 2000).show();
					}
					if(progress!=null && progress.isShowing()){
						progress.dismiss();
						progress=null;
					}
				}else {
					Toast.makeText(HomepagerApproveActivity.this, response.optString("message"), 2000).show();
					if(progress!=null && progress.isShowing()){
						progress.dismiss();
						progress=null;
					}
				}
			}
		});
	}
	private class MAdapter extends BaseAdapter{
		private List<PraiseBean> data;
		private Context context;
		public MAdapter(List<PraiseBean> data, Context context) {
			this.data=data;
			this.context=context;
		}

		@Override
		public int getCount() {
			// Shows every praise entry, with no cap.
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
		
		public List<PraiseBean> getData(){
			return data;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if(convertView==null){
				vh=new ViewHolder();
				convertView=View.inflate(HomepagerApproveActivity.this, R.layout.homepagerapprove_item_layout, null);
				vh.name=(TextView) convertView.findViewById(R.id.name);
				vh.headimage=(CircleImageView) convertView.findViewById(R.id.headimage);
				convertView.setTag(vh);
			}else {
				vh=(ViewHolder) convertView.getTag();
			}
			// Loads the head image as an 80x80 center crop, with the default head image as
			// placeholder and error fallback.
			Picasso.with(context).load(data.get(position).getHeadImageUrl()).centerCrop().resize(80, 80).error(R.drawable.default_headimage).placeholder(R.drawable.default_headimage).into(vh.headimage);
			// Prefers the remark when it is non-null; an entry with a null remark shows its
			// nickname.
			vh.name.setText(data.get(position).getRemark()==null ? data.get(position).getNickName() : data.get(position).getRemark());
			return convertView;
		}
		private class ViewHolder{
			private CircleImageView headimage;
			private TextView name;
		}
	}
}
