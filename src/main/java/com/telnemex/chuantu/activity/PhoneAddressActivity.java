/*
 * Lists the phone's contacts in two groups: those the server reports as registered users, each
 * with a follow button, and the rest, each with an SMS invite button. On creation, the last
 * contact list saved in ACache is compared with a fresh read of the device contacts. The cache is
 * rewritten and the full contact list is posted to the server. The server's reply fills the
 * registered list. Matching phone numbers are then removed from newCheCheContact, and what remains
 * fills the unregistered list. Tapping follow posts a follow request, swaps the row's buttons by
 * result, updates cached counts, sends a push and broadcasts to MainActivity.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.bean.ContactListBean;
import com.telnemex.chuantu.bean.RContactListBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mview.CircleImageView;
import com.telnemex.chuantu.mview.MListView;
import com.telnemex.chuantu.utils.ContactListData;
import com.telnemex.chuantu.utils.RefreshData;
import com.telnemex.chuantu.utils.UserDataHandle;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class PhoneAddressActivity extends Activity implements View.OnClickListener{
	
	private LinearLayout phoneaddress_back;
	private TextView phoneaddress_title;
	private MListView phoneaddress_registerlist,phoneaddress_noregisterlist;
	private LinearLayout phoneaddress_register_layout,phoneaddress_noregister_layout;
	
	/**
	 * Registered contacts from the last server reply; replaced on every successful contacts
	 * request.
	 */
	private List<RContactListBean> registerBean ;
	List<ContactListBean> contactAddBean; // 要新增的联系人列表
	List<ContactListBean> contactDeleteBean;  // 要删除的联系人列表

	private String pushUrl = "http://203.0.113.1:8080/photoset/Push/push";
	private String getUserContactsUrl = "http://203.0.113.1:8080/photoset/Personal/getUserContacts";
	/**
	 * Contacts as last saved in the cache; getFinishData removes the matched entries from it, so
	 * afterwards it holds only deleted contacts.
	 */
	private List<ContactListBean> cheCheContact;
	/**
	 * Current device contacts; after a server reply it shrinks to the unregistered ones and is
	 * shared with the unregistered adapter.
	 */
	private List<ContactListBean> newCheCheContact;
	private ACache aCache;
	/**
	 * Starts false in every new instance and is set only in the no-cache branch.
	 */
	private boolean contaionCache = false;
	private noRegisterAdapter noRegisterListAdapter;
	private String followUserUrl = "http://203.0.113.1:8080/photoset/Personal/followUser";
	private UserDataHandle dataHandle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phoneaddress_layout);
		// A cache opened under a hashed name; the keys inside it are hashed as well, so reads and
		// writes must use the same MD5 of the key.
		aCache = ACache.get(this, MD5.md5("contact"));
		// Views are found before any request starts, so the asynchronous callbacks can use them.
		FindView();
		getCacheContactData();
		ViewSet();
	}
	
	private void getCacheContactData(){
		ContactListData contactListData = new  ContactListData(this);
		// A missing or empty cached list falls into the first branch through the null-or-empty
		// check below.
		cheCheContact = JSON.parseArray(aCache.getAsString(MD5.md5("phoneContact")),ContactListBean.class);
		if(cheCheContact == null || cheCheContact.size() == 0){
			cheCheContact = contactListData.getContactData();
			aCache.put(MD5.md5("phoneContact"),JSON.toJSONString(cheCheContact));
			// On the first call newCheCheContact is still null, so it becomes a separate list
			// holding the same beans. Later removals from it leave cheCheContact intact.
			if(newCheCheContact == null || newCheCheContact.size() == 0){
				newCheCheContact = new ArrayList<ContactListBean>();
				for(int i = 0;i<cheCheContact.size();i++){
					newCheCheContact.add(cheCheContact.get(i));
				}
			}
			// No cache yet: the whole device list is sent, with no deletion string.
			getUserContacts(JSON.toJSONString(cheCheContact),null,true);
			contaionCache = true;	
		}else if(!contaionCache){
			newCheCheContact = contactListData.getContactData();
			getFinishData();
		}
	}
	
	private void ViewSet() {
		phoneaddress_back.setOnClickListener(this);
		phoneaddress_title.setText("手机通讯录");
	}
	
	/**
	 * Example: cached [A,B] and fresh [B,C] give sameBeans [cached B]. That leaves delete [A] and,
	 * if the fresh B equals the cached B, add [C]. Matching is by contact name, but the removal
	 * relies on ContactListBean equality.
	 */
	private void getFinishData(){
		contactAddBean = new ArrayList<ContactListBean>();
		contactDeleteBean = new ArrayList<ContactListBean>();
		List<ContactListBean> newnewCheCheContact = new ArrayList<ContactListBean>();
		List<ContactListBean> sameBeans = new ArrayList<ContactListBean>();

		// A cached entry is added once for each fresh entry with the same name, so duplicates may
		// appear in sameBeans; removeAll drops every equal element either way.
		for(int i = 0;i<cheCheContact.size();i++){
			for(int j = 0;j<newCheCheContact.size();j++){
				if(cheCheContact.get(i).getContactName().equals(newCheCheContact.get(j).getContactName())){
					sameBeans.add(cheCheContact.get(i));
				}
			}
		}
		// newnewCheCheContact is a copy so the removal below does not shrink newCheCheContact,
		// which must stay complete for the cache and the request.
		for(int i = 0;i<newCheCheContact.size();i++){
			newnewCheCheContact.add(newCheCheContact.get(i));
		}
			cheCheContact.removeAll(sameBeans);
			newnewCheCheContact.removeAll(sameBeans);
			contactDeleteBean.addAll(cheCheContact);
			contactAddBean.addAll(newnewCheCheContact);
		String delContact = null;
		if(contactDeleteBean.size() != 0){
			for(int l =0;l<contactDeleteBean.size();l++){
				if(l == 0){
					delContact = contactDeleteBean.get(l).getContactPhoneNumber()+"";
				}else{
					delContact +="," + contactDeleteBean.get(l).getContactPhoneNumber();
				}
			}
		}
		// The cache and the request both get the full fresh list, not just the differences.
		aCache.put(MD5.md5("phoneContact"),JSON.toJSONString(newCheCheContact));
		getUserContacts(JSON.toJSONString(newCheCheContact),null,true);
	}
	
	
	private void FindView(){
		phoneaddress_back = (LinearLayout) findViewById(R.id.phoneaddress_back);
		phoneaddress_registerlist = (MListView) findViewById(R.id.phoneaddress_registerlist);
		phoneaddress_noregisterlist = (MListView) findViewById(R.id.phoneaddress_noregisterlist);
		phoneaddress_title = (TextView) findViewById(R.id.phoneaddress_title);
		phoneaddress_register_layout = (LinearLayout) findViewById(R.id.phoneaddress_register_layout);
		phoneaddress_noregister_layout = (LinearLayout) findViewById(R.id.phoneaddress_noregister_layout);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.phoneaddress_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Posts the contact JSON with the session values from the default ACache. Everything below
	 * runs in the response callback.
	 */
	private void getUserContacts(String contactsStr,String delstr,boolean isNew){
		RequestParams params = new RequestParams();
		// randomStr and userId are read from the default ACache, not from the contact cache opened
		// in onCreate.
		params.put("randomStr", ACache.get(PhoneAddressActivity.this).getAsString(MD5.md5("randomStr")));
        params.put("userId", ACache.get(PhoneAddressActivity.this).getAsString(MD5.md5("userId")));  
        params.put("contactsStr", contactsStr);	
        params.put("delContactsStr", delstr);
        params.put("isMobile", isNew);
		
		HttpUtil.post(getUserContactsUrl, params,
				new JsonHttpResponseHandler(){
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Toast.makeText(PhoneAddressActivity.this, "请求失败，请查看网络", 2000).show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// When status is false, nothing is drawn and both lists keep their
						// previous state.
						if(response.optBoolean("status")){
							registerBean = JSON.parseArray(response.optString("data"),RContactListBean.class);
							// An empty result hides the whole registered section rather than
							// showing an empty list.
							if(registerBean.size()==0){
								phoneaddress_register_layout.setVisibility(View.GONE);
							}else{
								phoneaddress_register_layout.setVisibility(View.VISIBLE);
								phoneaddress_registerlist.setAdapter(new registerAdapter(registerBean,PhoneAddressActivity.this));
							}
							
							// 已注册的联系人不再出现在未注册列表中
							List<ContactListBean> removeSame = new ArrayList<ContactListBean>();
							for(int i = 0 ; i < registerBean.size();i++){
								for(int j = 0 ; j<newCheCheContact.size();j++){
									// Numbers are compared as longs, so formatting that parses to
									// the same value matches. For example, "013800" and "13800"
									// both become 13800.
									if(Long.parseLong(registerBean.get(i).getContactNumber()) == Long.parseLong(newCheCheContact.get(j).getContactPhoneNumber())){
										removeSame.add(newCheCheContact.get(j));
									}
								}
							}
							if(removeSame!=null){
								newCheCheContact.removeAll(removeSame);
							}
							// The adapter holds newCheCheContact itself, so any later change to
							// that list is what the list shows after the next data refresh.
							noRegisterListAdapter = new noRegisterAdapter(newCheCheContact);
							phoneaddress_noregisterlist.setAdapter(noRegisterListAdapter);
						}
					}
				});
	}
	
	/**
	 * Rows show a registered contact's avatar, nickname and phone-book name, plus a pair of follow
	 * and followed views.
	 */
	private class registerAdapter extends BaseAdapter implements View.OnClickListener{
		
		private List<RContactListBean> data;
		private Context context;
		
		public registerAdapter(List<RContactListBean> data, Context context) {
			this.data = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position rather than the bean; rows read the data list directly.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			ViewHolder vh;
			// Recycled rows reuse their ViewHolder, so findViewById runs only when a row is first
			// inflated.
			if(arg1 == null){
				arg1 = View.inflate(PhoneAddressActivity.this, R.layout.phoneaddress_registerlist_item_layout, null);
				vh = new ViewHolder();
				vh.image = (CircleImageView) arg1.findViewById(R.id.phoneaddress_register_item_image);
				vh.name = (TextView) arg1.findViewById(R.id.phoneaddress_register_item_name);
				vh.from = (TextView) arg1.findViewById(R.id.phoneaddress_register_item_from);
				vh.noregister = (TextView) arg1.findViewById(R.id.phoneaddress_register_item_noregisterbutton);
				vh.register = (TextView) arg1.findViewById(R.id.phoneaddress_register_item_registerbutton);
				arg1.setTag(vh);
			}else{
				vh = (ViewHolder) arg1.getTag();
			}
			// Avatar is center-cropped to 80 by 80, and the default image is used both while
			// loading and when loading fails.
			Picasso.with(context).load(data.get(position).getHeadImageUrl()).centerCrop().resize(80, 80).error(R.drawable.default_image).placeholder(R.drawable.default_image).into(vh.image);
			vh.name.setText(data.get(position).getNickName());
			vh.from.setText("手机联系人:" + data.get(position).getContactName());
			// Every bind resets the row to the follow state, because a recycled view may still
			// show a previous row's state.
			vh.noregister.setVisibility(View.VISIBLE);
			vh.register.setVisibility(View.INVISIBLE);
			// Final copies let the click listener hand these two views to followUser, whose
			// callback swaps them.
			final TextView t = vh.register;
			final TextView n = vh.noregister;
			vh.noregister.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					followUser(data.get(position).getUserId(), data.get(position).getNickName(), data.get(position).getHeadImageUrl(),
							data.get(position).getContactName(), t, n);
					
					// The broadcast is sent straight after the request starts, without waiting for
					// the follow result.
					processCustomMessage(PhoneAddressActivity.this);
				}
			});
			return arg1;
		}

		private class ViewHolder{
			private CircleImageView image;
			private TextView name,from;
			private TextView noregister,register;
		}

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			default:
				break;
			}
		}
	}
	
	
	
	/**
	 * tx1 is shown and tx2 hidden only after a successful reply; on a network failure or a false
	 * status the follow button stays visible.
	 */
	private void followUser(final long followUserId , String nickName , String headImageUrl,
			String remark ,final TextView tx1,final TextView tx2){
		RequestParams params = new RequestParams();
        params.put("randomStr", ACache.get(PhoneAddressActivity.this).getAsString(MD5.md5("randomStr")));
        params.put("userId", ACache.get(PhoneAddressActivity.this).getAsString(MD5.md5("userId")));
        params.put("followUserId", followUserId);
        params.put("nickName", nickName);
        params.put("headImageUrl", headImageUrl);
        params.put("remark", remark);
        // The follow channel is always 1 for follows made from this screen.
        params.put("followChannel", 1);
        
        HttpUtil.post(followUserUrl, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(PhoneAddressActivity.this, "请求失败，请查看网络", 2000).show();
                        tx1.setVisibility(View.INVISIBLE);
                        tx2.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (response.optBoolean("status")) {
                            tx1.setVisibility(View.VISIBLE);
                			tx2.setVisibility(View.INVISIBLE);
                			
                			// The helper is created on each success and kept in the field; the
                			// cached count is saved through it with the value 1 before the
                			// displayed data is refreshed.
                			dataHandle = new UserDataHandle(PhoneAddressActivity.this);
            				dataHandle.saveAttentionCountToCache(1);
            				RefreshData.refreshMeShowData(PhoneAddressActivity.this); 
            				
            				// A push of type 1 is sent to the followed user, with every other
            				// field null.
            				push(followUserId,null,1,null,null,null,null,null);
            	
                        } else {
                            Toast.makeText(PhoneAddressActivity.this, response.optString("message"), 2000).show();
                            tx1.setVisibility(View.INVISIBLE);
                			tx2.setVisibility(View.VISIBLE);
                        }
                    }
                });
	}
	
	/**
	 * Posts a notification request with the session values. A failure or a false status only shows
	 * a toast; success is just logged.
	 */
	private void push(long receiveUserId , String affectedUserIdStr , int type , String photoSetId ,
			String imageId ,String imageKey,String commentId,String commentContent){
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(PhoneAddressActivity.this).getAsString(MD5.md5("randomStr")));
        params.put("userId", ACache.get(PhoneAddressActivity.this).getAsString(MD5.md5("userId")));
        params.put("receiveUserId", receiveUserId);
        params.put("affectedUserIdStr", affectedUserIdStr);
        params.put("type", type);
        params.put("photoSetId",photoSetId);
        params.put("imageId", imageId);
        params.put("imageKey", imageKey);
        params.put("commentId", commentId);
        params.put("commentContent", commentContent);
        
        HttpUtil.post(pushUrl, params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Toast.makeText(PhoneAddressActivity.this, "请求失败，请查看网络", 2000).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (response.optBoolean("status")) {
                        	Log.i("点赞推送", "成功");
                        } else {
                            Toast.makeText(PhoneAddressActivity.this, response.optString("message"), 2000).show();
                        }
                    }
                });
	}
	
	
	 /**
	  * Broadcasts MainActivity.ACTION_INTENT_SENDPHOTO with no extras to whichever receiver is
	  * registered for it.
	  */
	 private void processCustomMessage(Context context) {
	        Intent mIntent = new Intent(MainActivity.ACTION_INTENT_SENDPHOTO);
	        context.sendBroadcast(mIntent);
	    }
	
	/**
	 * Rows show an unregistered contact's name and an invite button.
	 */
	private class noRegisterAdapter extends BaseAdapter{
		
		private List<ContactListBean> data;
		
		public noRegisterAdapter(List<ContactListBean> data){
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}
		
		/**
		 * Exposes the same list instance the adapter draws from.
		 */
		public List<ContactListBean> getShowData(){
			return data;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			ViewHolder vh;
			if(arg1 == null){
				vh = new ViewHolder();
				arg1 = View.inflate(PhoneAddressActivity.this, R.layout.phoneaddress_noregisterlist_item_layout, null);
				vh.name = (TextView) arg1.findViewById(R.id.phoneaddress_noregister_item_name);
				vh.invite = (TextView) arg1.findViewById(R.id.phoneaddress_noregister_item_invitebutton);
				arg1.setTag(vh);
			}else{
				vh = (ViewHolder) arg1.getTag();
			}
			vh.name.setText(data.get(position).getContactName());
			// A new listener is attached on every bind so the captured position matches the row
			// currently shown.
			vh.invite.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// An ACTION_VIEW intent with the SMS MIME type opens the system messaging
					// screen with the number and text already filled in.
					Intent mIntent = new Intent(Intent.ACTION_VIEW);
					         //要发送的手机号
					         mIntent.putExtra("address", data.get(position).getContactPhoneNumber()+"");
					         //短信的内容
					         mIntent.putExtra("sms_body", "我正在使用“串串”APP，你也加入吧！");
					         //短信应用程序的格式
					         mIntent.setType("vnd.android-dir/mms-sms");
					         //打开这个系统的短信界面
					         startActivity(mIntent);
				}
			});
			return arg1;
		}
		
		private class ViewHolder{
			private TextView name;
			private TextView invite;
		}
	}

}
