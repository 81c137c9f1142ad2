/*
 * Shows the signed-in user's followers in a list and lets the user follow any of them back.
 * onCreate reads cached session data, shows a progress dialog and calls getUserFans. That response
 * fills fansBean and installs an MAdapter over that same list. Tapping a row opens
 * OtherDataActivity for that follower, and tapping its follow button calls followUser. On success
 * followUser marks matching entries as mutual, updates cached counts, broadcasts a refresh and
 * then calls push to notify the followed user. The progress field is shared by every request: each
 * handler dismisses it and sets it to null, and the row click recreates it when null.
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
import com.telnemex.chuantu.bean.FansBean;
import com.telnemex.chuantu.bean.UserDataBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.mview.CircleImageView;
import com.telnemex.chuantu.utils.RefreshData;
import com.telnemex.chuantu.utils.UserDataHandle;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FansActivity extends Activity implements View.OnClickListener {
    private Intent intent;
	private LinearLayout fans_back;
	private ListView fans_listview;
	private ACache aCache;
	/**
	 * Filled by getUserFans and handed to the adapter by reference, so followUser's in-place
	 * change of followType is what the redrawn rows show.
	 */
	private List<FansBean> fansBean;
	private String getUserFansUrl="http://203.0.113.10:8080/photoset/Personal/getUserFans";
	private MAdapter adapter;
	private UserDataBean userbean;
	private CustomProgress progress;
	private String pushUrl="http://203.0.113.10:8080/photoset/Push/push";
	private UserDataHandle dataHandle;
	private String followUserUrl="http://203.0.113.10:8080/photoset/Personal/followUser";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.fans_layout);
    	aCache=ACache.get(this, MD5.md5("MeData"));
    	userbean = (UserDataBean) aCache.getAsObject(MD5.md5("UserInfo"));
    	// Shown before the first request so it covers the wait; both branches of getUserFans's
    	// handlers dismiss it.
    	progress=CustomProgress.show(this, "请稍等...", true, null);
    	progress.show();
    	FindView();
    	ViewSet();
    	// The initial load passes an empty recordId.
    	getUserFans("");
    }
	private void ViewSet() {
		fans_back.setOnClickListener(this);
		fans_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    intent=new Intent(FansActivity.this, OtherDataActivity.class);
			    // The id is read from the adapter's list at the tapped position and travels under
			    // the extra key OtherID.
			    intent.putExtra("OtherID",adapter.getShowData().get(position).getId());
				startActivity(intent);
			}
		});
	}
	private void FindView() {
		fans_back=(LinearLayout) findViewById(R.id.fans_back);
		fans_listview=(ListView) findViewById(R.id.fans_listview);
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.fans_back:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving the window it is attached to if the
		// activity closes mid-request.
		if(progress!=null&&progress.isShowing()){
			progress.dismiss();
			progress=null;
		}
	}
	/**
	 * Keeps the list it is given rather than a copy, so changes made to fansBean appear after
	 * notifyDataSetChanged.
	 */
	private class MAdapter extends BaseAdapter{
		private List<FansBean> data;
		public MAdapter(List<FansBean> data){
			this.data=data;
		}
		@Override
		public int getCount() {
			// An adapter is only built when the parsed list is non-empty, so data is never null
			// here.
			return data.size();
		}
		public List<FansBean> getShowData(){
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

		@Override
		public View getView(final  int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Rows are recycled: a row is inflated and its children cached in a ViewHolder tag
			// once, then reused. That is why every visibility below is set in both branches;
			// otherwise a reused row would keep the previous follower's state.
			if(convertView==null){
				convertView=View.inflate(FansActivity.this, R.layout.fans_item_layout, null);
				vh=new ViewHolder();
				vh.fans_item_image=(CircleImageView) convertView.findViewById(R.id.fans_item_image);
				vh.fans_item_name=(TextView) convertView.findViewById(R.id.fans_item_name);
				vh.fans_noregister=(LinearLayout) convertView.findViewById(R.id.fans_noregister);
				vh.fans_mutualnoregister=(LinearLayout) convertView.findViewById(R.id.fans_mutualnoregister);
				vh.vlogo=(ImageView) convertView.findViewById(R.id.vlogo);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder) convertView.getTag();
			}
			// The vlogo badge is shown only for entries whose id is -1.
			if(data.get(position).getId()==-1){
				vh.vlogo.setVisibility(View.VISIBLE);
			}else{
				vh.vlogo.setVisibility(View.INVISIBLE);
			}
			Picasso.with(FansActivity.this).load(data.get(position).getHeadImageUrl()).resize(80, 80).centerCrop().error(R.drawable.default_image).into(vh.fans_item_image);
			vh.fans_item_name.setText(data.get(position).getNickName());
			// follow type 2: already following each other
			if(data.get(position).getFollowType().shortValue()==2){
				vh.fans_noregister.setVisibility(View.INVISIBLE);
				vh.fans_mutualnoregister.setVisibility(View.VISIBLE);
			}else{
				vh.fans_noregister.setVisibility(View.VISIBLE);
				vh.fans_mutualnoregister.setVisibility(View.INVISIBLE);
			}
			// Captured so the follow request's callbacks can flip this row's buttons directly when
			// the response arrives.
			final LinearLayout mutualnoregister=vh.fans_mutualnoregister;
			final LinearLayout noregister=vh.fans_noregister;
			vh.fans_noregister.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog is nulled after every dismiss, so once the first load has ended a
					// fresh one is created here for each follow tap.
					if(progress==null){
						progress=CustomProgress.show(FansActivity.this, "请稍等...", true, null);
					}
					progress.show();
					// Remark and follow channel are sent as empty strings.
					followUser(data.get(position).getId(), data.get(position).getNickName(),data.get(position).getHeadImageUrl(),"","",mutualnoregister,noregister);
				}
			});
			return convertView;
		}
		
	    private class ViewHolder{
	    	private CircleImageView fans_item_image;
		    private TextView fans_item_name;
		    private LinearLayout fans_noregister,fans_mutualnoregister;
		    private ImageView vlogo;
	    }
	}
	private void getUserFans(String recordId){
		// randomStr and userId come from the default ACache keyed by MD5 of their names, unlike
		// the user record in onCreate, which comes from the cache named by MD5 of MeData.
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(this).getAsString(
				MD5.md5("randomStr")));
		params.put("userId", ACache.get(this).getAsString(
				MD5.md5("userId")));
		params.put("recordId", recordId);
		HttpUtil.get(getUserFansUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(FansActivity.this,
								"请求失败，请查看网络", 2000).show();
						if(progress!=null&&progress.isShowing()){
							progress.dismiss();
							progress=null;
						}
					}
					 @Override  
				     public void onSuccess(int statusCode, Header[] headers, JSONObject response) {  
				         super.onSuccess(statusCode, headers, response);  
				         // The body's status flag decides success; an HTTP success whose status is
				         // false shows the server's message instead.
				         if(response.optBoolean("status")){
				        	 // fastjson parses the data field as an array of FansBean; a null or
				        	 // empty result only shows a toast and installs no adapter.
				        	 fansBean=JSON.parseArray(response.optString("data"), FansBean.class);
				        	 if(fansBean==null||fansBean.size()==0){
				        		 Toast.makeText(FansActivity.this, "没有数据", 2000).show();
				        	 }else{
				        		 adapter=new MAdapter(fansBean);
								 fans_listview.setAdapter(adapter);
				        	 }
				        	 if(progress!=null&&progress.isShowing()){
									progress.dismiss();
									progress=null;
								}
				         }else{
				        	 Toast.makeText(FansActivity.this, response.optString("message"), 2000).show();
				             if(progress!=null&&progress.isShowing()){
									progress.dismiss();
									progress=null;
								}
				         }
				     }  
				});
	}
	private void followUser(long followUserId,String nickName,String headImageUrl,String remark,String followChannel,final LinearLayout mutualnoregister,final LinearLayout noregister){

		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(this).getAsString(
				MD5.md5("randomStr")));
		params.put("userId", ACache.get(this).getAsString(
				MD5.md5("userId")));
		params.put("followUserId", followUserId);
		params.put("nickName", nickName);
		params.put("headImageUrl", headImageUrl);
		params.put("remark", remark);
		params.put("followChannel", followChannel);
		HttpUtil.post(followUserUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(FansActivity.this,
								"请求失败，请查看网络", 2000).show();
						// On network failure the row goes back to showing the follow button.
						mutualnoregister.setVisibility(View.INVISIBLE);
						noregister.setVisibility(View.VISIBLE);
						if(progress!=null&&progress.isShowing()){
							progress.dismiss();
								progress=null;
						}
					}
					 @Override  
				     public void onSuccess(int statusCode, Header[] headers, JSONObject response) {  
				         super.onSuccess(statusCode, headers, response);  
				         if(response.optBoolean("status")){
				        	 // Flips the captured row at once, before the data-driven redraw below
				        	 // settles every visible row.
				        	 mutualnoregister.setVisibility(View.VISIBLE);
							 noregister.setVisibility(View.INVISIBLE);
							 // Every entry with the followed id gets type 2, so duplicates in the
							 // list are all marked mutual.
							 for (FansBean f : fansBean) if (f.getId() == followUserId) f.setFollowType((short) 2);
							 // 等待期间这一行可能已被别的粉丝复用，按数据重画
							 adapter.notifyDataSetChanged();
				        	 // The cache update, refresh and broadcast run only on success, so a
				        	 // failed follow leaves the stored counts unchanged.
				        	 dataHandle=new UserDataHandle(FansActivity.this);
	  						  dataHandle.saveAttentionCountToCache(1);
	  						  RefreshData.refreshMeShowData(FansActivity.this);
	  						processCustomMessage(FansActivity.this);
				        	 if(progress!=null&&progress.isShowing()){
									progress.dismiss();
									progress=null;
								}
				        	 // Sent after the dialog is dismissed, so the user does not wait on
				        	 // it: type 1, the followed user as receiver, every other field empty.
				        	 push(followUserId,"",1,"","","","","");
				         }else{
				        	 Toast.makeText(FansActivity.this, response.optString("message"), 2000).show();
				        	 // A server-side refusal also restores the follow button, matching the
				        	 // network-failure path.
				        	 mutualnoregister.setVisibility(View.INVISIBLE);
							 noregister.setVisibility(View.VISIBLE);
				             if(progress!=null&&progress.isShowing()){
									progress.dismiss();
									progress=null;
								}
				         }
				     }  
				});
	
	}
	/**
	 * Shares the session parameters with the other requests but never touches the progress dialog,
	 * so it can finish after the follow flow has ended.
	 */
	private void push(long receiveUserId,String affectedUserIdStr,int type,String photoSetId,String imageId,String imageKey,String commentId,String commentContent){
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(this).getAsString(
				MD5.md5("randomStr")));
		params.put("userId", ACache.get(this).getAsString(
				MD5.md5("userId")));
		params.put("receiveUserId", receiveUserId);
		params.put("affectedUserIdStr", affectedUserIdStr);
		params.put("type", type);
		params.put("photoSetId", photoSetId);
		params.put("imageId", imageId);
		params.put("imageKey", imageKey);
		params.put("commentId", commentId);
		params.put("commentContent", commentContent);
		HttpUtil.post(pushUrl, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// A failed notification only shows a toast; the follow already succeeded
						// and the row stays mutual.
						Toast.makeText(FansActivity.this,
								"请求失败，请查看网络", 2000).show();
					}
					 @Override  
				     public void onSuccess(int statusCode, Header[] headers, JSONObject response) {  
				         super.onSuccess(statusCode, headers, response);  
				         if(response.optBoolean("status")){
				        	 // A successful notification is only logged; nothing on screen
				        	 // changes.
				        	 Log.i("点赞推送", "成功");
				         }else{
				        	 Toast.makeText(FansActivity.this, response.optString("message"), 2000).show();
				         }
				     }  
				});
		
	}
	// asks the main screen to refresh the "me" page
	private void processCustomMessage(Context context) {
		// The broadcast is sent through the activity passed in, using the action constant that
		// MainActivity defines.
		Intent mIntent = new Intent(MainActivity.ACTION_INTENT_MEREFRESH);
		context.sendBroadcast(mIntent);
    }
}
