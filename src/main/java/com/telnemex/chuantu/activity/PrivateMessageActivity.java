/*
 * Shows the user's private-message conversations as a pull-to-refresh list that is paged by
 * creation time. Each page is fetched from a web service with the id and random string stored in
 * ACache. Pulling down reloads the first page into a new adapter, and pulling up asks for the page
 * after the last loaded item's createDate and appends it. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, changes rows in place when other screens report a new
 * message or read messages. Updated rows move to the top. Tapping a row opens the conversation
 * detail.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.fragment.PrivateMessageBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.mview.CircleImageView;
import com.telnemex.chuantu.utils.TimeUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class PrivateMessageActivity extends Activity implements View.OnClickListener {
	private LinearLayout privatemessage_back;
	private PullToRefreshListView privatemessage_list;
	private MAdapter adapter;
	/**
	 * Holds only the most recently received page. After a first load it is the adapter's own list,
	 * but after an append it is just the new page.
	 */
	private List<PrivateMessageBean> data;
	private CustomProgress progress;
	private String getOnePagePrivateMessageUrl="http://203.0.113.10:8080/photoset/Notice/getOnePagePrivateMessage";//分页获取私信列表
	private RefreshReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any request starts, so refresh broadcasts that arrive during loading
		// reach the receiver; they are ignored until an adapter exists.
		registerMessageReceiver();
		setContentView(R.layout.privatemessage_layout);
		// Only the first load shows this dialog; a response dismisses it and sets it to null, so
		// later refreshes skip it.
		progress=CustomProgress.show(PrivateMessageActivity.this, "请稍等...", false, null);
		progress.show();
		FindView();
		ViewSet();
	}

	private void ViewSet() {
		privatemessage_back.setOnClickListener(this);
		// A null createDate asks for the first page, and false replaces rather than appends.
		getOnePagePrivateMessage(null,false);
		privatemessage_list.setMode(PullToRefreshBase.Mode.BOTH);
		privatemessage_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
				getOnePagePrivateMessage(null,false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> arg0) {
				// Paging continues from the createDate of the last row, so the next page starts
				// after what is already shown.
				List<PrivateMessageBean> oldData=adapter!=null?adapter.getData():null;
				if(oldData!=null&&oldData.size()!=0){
					Long createDate=oldData.get(oldData.size()-1).getCreateDate();
					getOnePagePrivateMessage(createDate,true);
				}else {
					Toast.makeText(PrivateMessageActivity.this, "没有数据了...", 2000).show();
					privatemessage_list.onRefreshComplete();
				}
			}
		});
		privatemessage_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent(PrivateMessageActivity.this,PrivateMessageDetailedActivity.class);
				// The pull-to-refresh list counts its header row as position 0, so arg2 is shifted
				// down by one; a tap reporting 1 opens data item 0.
				intent.putExtra("MessageId", adapter.getData().get(arg2-1).getMessageId());
				intent.putExtra("otherHead", adapter.getData().get(arg2-1).getHeadImageUrl());
				intent.putExtra("OtherID", adapter.getData().get(arg2-1).getOtherUserId());
				String name;
				// A non-empty remark is used as the display name ahead of the nickname, the same
				// rule getView uses.
				if(adapter.getData().get(arg2-1).getRemark()!=null&&!adapter.getData().get(arg2-1).getRemark().equals("")){
					name=adapter.getData().get(arg2-1).getRemark();
				}else {
					name=adapter.getData().get(arg2-1).getNickName();
				}
				intent.putExtra("nikeName", name);
				intent.putExtra("count", adapter.getData().get(arg2-1).getUnreadCount());
				startActivity(intent);
			}
		});
	}

	private void FindView() {
		privatemessage_back=(LinearLayout)findViewById(R.id.privatemessage_back);
		privatemessage_list=(PullToRefreshListView)findViewById(R.id.privatemessage_list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.privatemessage_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 分页获取消息列表数据
	 */
	private void getOnePagePrivateMessage(Long createDate,final boolean isAdd) {
		RequestParams params=new RequestParams();
		// Both values are read from ACache under MD5-hashed keys; Long.parseLong throws if no user
		// id is stored.
		params.put("randomStr", ACache.get(PrivateMessageActivity.this).getAsString(MD5.md5("randomStr")));
		params.put("userId", Long.parseLong(ACache.get(PrivateMessageActivity.this).getAsString(MD5.md5("userId"))));
		params.put("createDate", createDate);
		HttpUtil.get(getOnePagePrivateMessageUrl, params, new JsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(PrivateMessageActivity.this, "请求失败，请查看网络", 2000).show();
				if (progress != null && progress.isShowing()){
					progress.dismiss();
					progress=null;
				}
				privatemessage_list.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(PrivateMessageActivity.this, "请求失败，请查看网络", 2000).show();
				if (progress != null && progress.isShowing()){
					progress.dismiss();
					progress=null;
				}
				privatemessage_list.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("获取私信", response+"");
				// A false status shows the server's message, and the list is left unchanged.
				if (response.optBoolean("status")) {
					data=JSON.parseArray(response.optString("data"), PrivateMessageBean.class);
					if(data!=null&&data.size()!=0){
						// Appending needs an existing adapter; pull-up only calls with isAdd true
						// when the adapter already has rows.
						if(isAdd){
							//压入适配器
							adapter.addData(data);
						}else {
							adapter=new MAdapter(PrivateMessageActivity.this, data);
							privatemessage_list.setAdapter(adapter);
						}
					}else{
						// An empty page leaves the current adapter, so an empty reload keeps the
						// old rows on screen.
						Toast.makeText(PrivateMessageActivity.this, "暂无数据...", 2000).show();
					}
				}else {
					Toast.makeText(PrivateMessageActivity.this, response.optString("message"), 2000).show();
				}
				// Every outcome ends the refresh animation, and the first one also closes the
				// loading dialog.
				if (progress != null && progress.isShowing()){
					progress.dismiss();
					progress=null;
				}
				privatemessage_list.onRefreshComplete();
			}

		});
	}

	/**
	 * Matches a broadcast to one row, by message id or by the other user's id, and changes it
	 * through the adapter. A broadcast that matches no row changes nothing.
	 */
	public class RefreshReceiver extends BroadcastReceiver {    

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle=intent.getBundleExtra("bundle");
			if(adapter==null){
				return;
			}
			if(intent.getAction().equals("com.telnemex.chuantu.privatemessagerefresh")){
				// This action sends the key "messageID", while the unread-count action sends
				// "messageId".
				long messageID=bundle.getLong("messageID");
				String newContent=bundle.getString("content");
				long time=bundle.getLong("time");
				for(int i=0;i<adapter.getData().size();i++){
					if(messageID==adapter.getData().get(i).getMessageId()){
						// The break is needed because setNewContentData moves the row to index 0,
						// which shifts the indexes this loop walks over.
						adapter.setNewContentData(i, newContent, time);
						break;
					}
				}
			}else if(intent.getAction().equals("com.telnemex.chuantu.refreshprivatemessagelistcount")){
				long messageId=bundle.getLong("messageId");
				for(int i=0;i<adapter.getData().size();i++){
					if(messageId==adapter.getData().get(i).getMessageId()){
						adapter.setUnreadCount(i);
						break;
					}
				}
			}else if(intent.getAction().equals("com.telnemex.chuantu.refreshprivatemessagelisttopcount")){
				long otherId=bundle.getLong("otherUserId");
				boolean isCount=bundle.getBoolean("isCount");
				for(int i=0;i<adapter.getData().size();i++){
					// Rows are matched by the other user rather than by message id; the first
					// matching row is updated and moved to the top.
					if(otherId==adapter.getData().get(i).getOtherUserId()){
						String content=bundle.getString("content");
						adapter.setItemData(i, otherId, content, isCount);
						break;
					}
				}
			}
		}
	}

	/**
	 * List adapter over conversation rows. Each update changes a row, and may move it, inside the
	 * shared list and then redraws.
	 */
	private class MAdapter extends BaseAdapter{
		private List<PrivateMessageBean> data;
		private Context context;
		private MAdapter(Context context,List<PrivateMessageBean> data) {
			this.context=context;
			this.data=data;
		}
		@Override
		public int getCount() {
			return data!=null?data.size():0;
		}
		public void addData(List<PrivateMessageBean> addData) {
			data.addAll(addData);
			notifyDataSetChanged();
		}
		/**
		 * Moves the updated row to the top; for a row at index 2, rows 0 and 1 shift to 1 and 2,
		 * and the row becomes 0.
		 */
		public void setNewContentData(int position,String newContent,long time) {
			data.get(position).setContent(newContent);
			data.get(position).setCreateDate(time);
			PrivateMessageBean bean=data.get(position);
			data.remove(position);
			data.add(0,bean);
			notifyDataSetChanged();
		}
		public void setUnreadCount(int position) {
			// A null unread count is drawn the same as 0, so clearing it hides the badge.
			data.get(position).setUnreadCount(null);
			notifyDataSetChanged();
		}
		@Override
		public Object getItem(int arg0) {
			return arg0;
		}
		
		/**
		 * Sets the time to now, and when isCount is set it raises the unread count, treating null
		 * as 0; null becomes 1 and 3 becomes 4.
		 */
		public void setItemData(int position,long otherId, String content,boolean isCount) {
			data.get(position).setOtherUserId(otherId);
			data.get(position).setContent(content);
			data.get(position).setCreateDate(System.currentTimeMillis());
			if(isCount){
				int count=0;
				if(data.get(position).getUnreadCount()!=null){
					count=data.get(position).getUnreadCount();
				}
				data.get(position).setUnreadCount(count+1);
			}
			PrivateMessageBean bean=data.get(position);
			data.remove(position);
			data.add(0,bean);
			notifyDataSetChanged();
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		public List<PrivateMessageBean> getData() {
			return data;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder vh;
			if(convertView==null){
				vh=new ViewHolder();
				convertView=View.inflate(context, R.layout.privatemessage_item_layout, null);
				vh.image=(CircleImageView)convertView.findViewById(R.id.image);
				vh.vlogo=(ImageView)convertView.findViewById(R.id.vlogo);
				vh.name=(TextView)convertView.findViewById(R.id.name);
				vh.time=(TextView)convertView.findViewById(R.id.time);
				vh.context=(TextView)convertView.findViewById(R.id.context);
				vh.count=(TextView)convertView.findViewById(R.id.privatemessageitem_count);
				convertView.setTag(vh);
			}else {
				vh=(ViewHolder)convertView.getTag();
			}
			Picasso.with(context)
			.load(data.get(position).getHeadImageUrl())
			.resize(80, 80)
			.error(R.drawable.default_headimage)
			.placeholder(R.drawable.default_headimage)
			.into(vh.image);
			// An other-user id of -1 shows the vlogo badge on that row.
			if(data.get(position).getOtherUserId()==-1){
				vh.vlogo.setVisibility(View.VISIBLE);
			}else {
				vh.vlogo.setVisibility(View.INVISIBLE);
			}
			if(data.get(position).getRemark()!=null&&!data.get(position).getRemark().equals("")){
				vh.name.setText(data.get(position).getRemark());
			}else {
				vh.name.setText(data.get(position).getNickName());
			}
			vh.context.setText(data.get(position).getContent());
			vh.time.setText(TimeUtil.getStrTime(data.get(position).getCreateDate()));
			// The unread badge shows only for a count above zero, so both null and 0 hide it.
			if(data.get(position).getUnreadCount()==null||data.get(position).getUnreadCount()==0){
				vh.count.setVisibility(View.INVISIBLE);
			}else {
				vh.count.setVisibility(View.VISIBLE);
				vh.count.setText(data.get(position).getUnreadCount()+"");
			}
			return convertView;
		}

		private class ViewHolder{
			CircleImageView image;
			ImageView vlogo;
			TextView name;
			TextView time;
			TextView context;
			TextView count;
		}
	}
	
	private void registerMessageReceiver() {
        receiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telnemex.chuantu.privatemessagerefresh");
        filter.addAction("com.telnemex.chuantu.refreshprivatemessagelistcount");
        filter.addAction("com.telnemex.chuantu.refreshprivatemessagelisttopcount");
        // On API 33 and above the receiver is registered as not exported, so only broadcasts from
        // this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }
	
	@Override    
	protected void onDestroy() {        
		// Pairs with the registration in onCreate, so no receiver is left registered after the
		// activity is gone.
		unregisterReceiver(receiver);        
		super.onDestroy();
	}

}
