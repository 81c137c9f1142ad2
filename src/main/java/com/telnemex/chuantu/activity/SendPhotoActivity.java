/*
 * Collects one or more photos, a caption for each photo, an optional topic and an add-permission
 * level, then uploads them together with the first coarse location fix and sends follow-up push
 * requests. The bitmaps live in SendGridViewAdapter, and strdata holds the caption at the same
 * index. The edit box always shows the caption of the adapter's selected position and is written
 * back to strdata before the selection moves or a send starts. New pictures arrive through the
 * shared Bimp.tempSelectBitmap list, either from the ADDDATA broadcast or from the SHEAR result;
 * each time only index 0 is read, and then the list is cleared. Sending writes every bitmap to a
 * numbered PNG on external storage, posts the files through publish(), then calls push() and
 * returns to MainActivity.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.adapter.SendGridViewAdapter;
import com.telnemex.chuantu.bean.ImageDescStrBean;
import com.telnemex.chuantu.bean.InviteFriendsBean;
import com.telnemex.chuantu.bean.LoginBean;
import com.telnemex.chuantu.bean.PhotoSetStrBean;
import com.telnemex.chuantu.bean.SendPhotoReturnBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.ActionSheetDialog;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.utils.BitmapUtil;
import com.telnemex.chuantu.utils.MyLayoutManager;
import com.telnemex.chuantu.utils.PicFileUtil;
import com.telnemex.chuantu.utils.StringUtil;
import com.telnemex.chuantu.utils.map.sort.Bimp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Also serves as the AMap location listener; longitude and latitude stay null until the first fix,
 * and Java string concatenation then puts the text "null" into the publish query.
 */
public class SendPhotoActivity extends Activity implements View.OnClickListener,AMapLocationListener{
	private TextView sendphoto_cancel,sendphoto_jurisdictiontext,
					 sendphoto_send;
	private RecyclerView sendphoto_grid;
	private SendGridViewAdapter adapter;
	private MyLayoutManager linearLayoutManager;
	private EditText sendphoto_edittext;

	private Intent intent;
	/**
	 * These are request codes matched in onActivityResult; TAKE_PICTURE and REQUEST_CODE_LOCAL
	 * both lead to the crop screen, which answers with SHEAR.
	 */
	private static  final int TAKE_PICTURE = 0x000001;
	private static final int JURISDICTION = 0x000085; 
	private LinearLayout sendphoto_jurisdiction;
	/**
	 * The sender of this action must first put the picture into Bimp.tempSelectBitmap, because the
	 * receiver only reads index 0 of that list.
	 */
	public static String ADDDATA="com.telnemex.adddata";
	
	private StringUtil stringUtil;
	private String publishUrl = "http://203.0.113.10:8080/photoset/Publish/publish";
	private String pushUrl = "http://203.0.113.10:8080/photoset/Push/push";
	
	
	private LoginBean.ExtInfoBean bean;
	private CustomProgress progress;
	private PhotoSetStrBean photoSetStrBean;
	private List<ImageDescStrBean> imageDescStr;
	/**
	 * Add permission for the photo set: 1 public, 2 mutual follows only, 3 invited only, following
	 * the labels set in onActivityResult; onCreate sets it to 1.
	 */
	private int addAuthority; 
	/**
	 * Caption per image, index-aligned with adapter.getData(); onCreate seeds it with one empty
	 * entry so index 0 exists before any picture is added.
	 */
	private List<String> strdata;
	private SendPhotoReturnBean bean2;
	private PicFileUtil fileUtil;
	private EditText sendphoto_topic;
	private String pictop,Label;
	private boolean isCanAddImage;
	private String addImageImageDesc;
	
	/**
	 * Set by the permission screen; it is turned from null into an empty string before publishing,
	 * and an empty value means no invite push is sent.
	 */
	private String invitedUserIdStr;
	private List<InviteFriendsBean> returnData;
	/**
	 * Set by the long-press "替换" action so that the next incoming picture overwrites slot
	 * replacePosition instead of being appended; it is reset after use.
	 */
	private boolean replace;
	private int replacePosition;
	private boolean sendPhoto;
	
	//高德地图的定位相关
	/** 定位服务 */
	private LocationManagerProxy aMapLocManager;
	/** 地理坐标系统：经度 */
	private Double longitude;
	/** 地理坐标系统：纬度 */
	private Double latitude;
	private static final int REQUEST_CODE_LOCAL = 2;
	private static final int SHEAR = 3;
	
	/**
	 * Message 1 builds the same payload as the send button but does not flush the edit box or
	 * write the PNG files, so publish() relies on files from an earlier send; empty captions are
	 * also written back into strdata here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				photoSetStrBean.setPhotoSetType(2);
				if(!sendphoto_topic.getText().toString().equals("")&&sendphoto_topic.getText().toString()!= null){
					photoSetStrBean.setLabel(sendphoto_topic.getText().toString());
				}else{
					photoSetStrBean.setLabel(null);
				}
				photoSetStrBean.setAddAuthority(addAuthority);
				short visibleAuthority = 1;
				photoSetStrBean.setVisibleAuthority(visibleAuthority);
				imageDescStr = new ArrayList<ImageDescStrBean>();
				for (int i = 0; i < strdata.size();i++) {
					ImageDescStrBean imageDescStrBean = new ImageDescStrBean();
					if(strdata.get(i) == null || strdata.get(i).equals("")){
						// An empty caption is replaced by the default text in strdata itself, not
						// only in the bean.
						strdata.set(i, "分享照片");
					}
					imageDescStrBean.setImageDesc(strdata.get(i));
					imageDescStr.add(imageDescStrBean);
				}
				// An empty string keeps the word "null" out of the query and makes the invite
				// check in onSuccess take the no-invite branch.
				if(invitedUserIdStr == null){
					invitedUserIdStr = "";
				}
				publish(JSON.toJSONString(photoSetStrBean), JSON.toJSONString(imageDescStr),
						invitedUserIdStr, "",longitude,latitude);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendphoto_layout);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ADDDATA);
		// Registered before the views are looked up; this is safe because broadcasts are delivered
		// later on the main thread, and onDestroy unregisters the receiver.
		registerReceiver(broadcastReceiver, filter);
		
		stringUtil = new StringUtil();
		bean = (LoginBean.ExtInfoBean)ACache.get(this).getAsObject(MD5.md5("ExtInfo"));
		// The dialog object is kept in progress; every response path dismisses it and sets the
		// field to null, so a later send creates a new one.
		progress = CustomProgress.show(SendPhotoActivity.this, "请稍等...",false, null);
		photoSetStrBean = new PhotoSetStrBean();
		addAuthority = 1;
		fileUtil = new PicFileUtil(SendPhotoActivity.this);
		pictop = getIntent().getStringExtra("pictop");
		// The default is the field's current value, false, so a missing extra means no picture is
		// preloaded.
		isCanAddImage = getIntent().getBooleanExtra("isCanAddImage", isCanAddImage);
		addImageImageDesc = getIntent().getStringExtra("ImageDesc");
		sendPhoto = getIntent().getBooleanExtra("sendPhoto", false);

		aMapLocManager = LocationManagerProxy.getInstance(this);
		// Network-based location is requested with a 5000 ms interval and a 10 m distance;
		// onLocationChanged stops the updates after the first non-null fix.
		aMapLocManager.requestLocationData("lbs", 5000, 10, this);
		/**
		 * 禁止使用高德的GPS
		 */
		aMapLocManager.setGpsEnable(false);
		
		
		FindView();
		List<Bitmap> data = new ArrayList<Bitmap>();
		adapter = new SendGridViewAdapter(this, data);
		linearLayoutManager = new MyLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//设置RecyclerView 水平显示
		sendphoto_grid.setLayoutManager(linearLayoutManager);
		sendphoto_grid.setAdapter(adapter);
		strdata = new ArrayList<String>();
		// This is the placeholder caption for the first image slot.
		strdata.add("");
		ViewSet();
	}
	
	private void FindView(){
		sendphoto_cancel = (TextView)findViewById(R.id.sendphoto_cancel);
		sendphoto_grid = (RecyclerView)findViewById(R.id.sendphoto_grid);
		sendphoto_send = (TextView)findViewById(R.id.sendphoto_send);
		sendphoto_edittext = (EditText)findViewById(R.id.sendphoto_edittext);
		sendphoto_topic = (EditText)findViewById(R.id.sendphoto_topic);
		sendphoto_jurisdiction = (LinearLayout)findViewById(R.id.sendphoto_jurisdiction);
		sendphoto_jurisdictiontext = (TextView)findViewById(R.id.sendphoto_jurisdictiontext);
	}
	
	private void ViewSet(){
		// The Label extra fills the topic first; when a picture is preloaded, pictop overrides it.
		Label=getIntent().getStringExtra("Label");
		if(Label !=null){
			sendphoto_topic.setText(Label);
		}
		sendphoto_cancel.setOnClickListener(this);
		sendphoto_jurisdiction.setOnClickListener(this);
		sendphoto_send.setOnClickListener(this);
		
		if(isCanAddImage){
			if(pictop != null){
				sendphoto_topic.setText(pictop);
			}
			// The preloaded picture is consumed and Bimp cleared, so neither the broadcast
			// receiver nor SHEAR can add it a second time.
			adapter.addData(Bimp.tempSelectBitmap.get(0).getBitmap());
			adapter.notifyDataSetChanged();
			Bimp.tempSelectBitmap.clear();
			adapter.setSelectPosition(0);
			if(addImageImageDesc != null){
				strdata.set(0, addImageImageDesc);
				sendphoto_edittext.setText(strdata.get(0));
			}
		}
		
		adapter.setOnItemClickLitener(new SendGridViewAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, final int position) {
				// The caption being edited is saved into the previously selected slot before the
				// selection changes.
				if(position != adapter.getSelectPosition()){
					strdata.set(adapter.getSelectPosition(), sendphoto_edittext.getText().toString());
				}
				// The last adapter item is treated as the add cell; the chosen picture comes back
				// through the ADDDATA broadcast, so the box is cleared for the new slot.
				if(position == adapter.getItemCount()-1){
					intent = new Intent(SendPhotoActivity.this, PhotoSelectorActivity.class);
					intent.putExtra("selectorFrom",REQUEST_CODE_LOCAL);
					startActivity(intent);
					if(strdata.size() < adapter.getSelectPosition()){
						strdata.add(sendphoto_edittext.getText().toString());
					}else{
						strdata.set(adapter.getSelectPosition(), sendphoto_edittext.getText().toString());
					}
					sendphoto_edittext.setText("");
					sendphoto_edittext.setHint("说点什么");
				}else{
					for (int i = 0; i < strdata.size(); i++) {
						Log.i("strData", strdata.get(i)+"");
					}
					adapter.setSelectPosition(position);
					adapter.notifyDataSetChanged();
					// When no caption slot exists yet, one is created, e.g. with 2 entries,
					// tapping position 2 appends "" as index 2.
					if(strdata.size() <= position){
						sendphoto_edittext.setText("");
						strdata.add("");
						sendphoto_edittext.setHint("说点什么");
					}else{
						Log.i("有数据", "true");
						sendphoto_edittext.setText(strdata.get(position));
						sendphoto_edittext.setSelection(sendphoto_edittext.length());
					}
				}
			}
		});
		
		adapter.setOnItemLongClickListener(new SendGridViewAdapter.OnItemLongClickListener() {
			@Override
			public void onItemLongClick(View view, final int position) {
				// A long press first selects the item and shows its caption, then offers replace
				// or delete.
				adapter.setSelectPosition(position);
				adapter.notifyDataSetChanged();
				if(strdata.size() <= position){
					sendphoto_edittext.setText("");
					sendphoto_edittext.setHint("说点什么");
				}else{
					sendphoto_edittext.setText(strdata.get(position));
					sendphoto_edittext.setSelection(sendphoto_edittext.length());
				}
				new ActionSheetDialog(SendPhotoActivity.this).builder()
				.setCancelable(false).setCanceledOnTouchOutside(false)
				.addSheetItem("替换", null, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						replace = true;
						replacePosition = position;
						intent = new Intent(SendPhotoActivity.this, PhotoSelectorActivity.class);
						intent.putExtra("selectorFrom",REQUEST_CODE_LOCAL);
						startActivity(intent);
					}
				})
				.addSheetItem("删除", ActionSheetDialog.SheetItemColor.Red,new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// The image and caption are removed at the same index to keep both lists
						// aligned. Example: with three images, deleting position 2 leaves a size
						// of 2, which equals position, so the selection moves to 1.
						adapter.removeItem(position);
						strdata.remove(position);
						if(position == adapter.getData().size() && position > 0){
							adapter.setSelectPosition(position - 1);
						}
						// After the last image is deleted strdata is empty, and the box is left
						// unchanged.
						if(strdata.size() != 0){
							sendphoto_edittext.setText(strdata.get(adapter.getSelectPosition()));
						}
					}
				}).show();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendphoto_cancel:
			finish();
			break;
		case R.id.sendphoto_jurisdiction:
			intent = new Intent(SendPhotoActivity.this, PicJurisdictionActivity.class);
			// The current level and the last invite list are passed so the permission screen can
			// show the earlier choice.
			intent.putExtra("Jurisdiction", addAuthority);
			if(returnData != null){
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", (Serializable)returnData);
				intent.putExtra("bundle", bundle);
			}
			startActivityForResult(intent, JURISDICTION);
			break;
		case R.id.sendphoto_send:
			// A count of one means only the add cell is present, so there are no photos.
			if(adapter.getItemCount() == 1){
				Toast.makeText(SendPhotoActivity.this, "请选择照片...", 2000).show();
			}else{
				if(progress == null){
					progress = CustomProgress.show(SendPhotoActivity.this, "请稍等...", false, null);
				}
				progress.show();
				// Files are named ManyPersonalSendPicActivity plus the index; publish() and
				// onSuccess rebuild the same names by index, so the naming and order must match in
				// all three loops.
				for (int i = 0; i < adapter.getData().size(); i++) {
					File file = new File(Environment.getExternalStorageDirectory()+File.separator+"ManyPersonalSendPicActivity" + i + ".png");
					BitmapUtil.compressBmpToFile(adapter.getData().get(i),file);
				}
				photoSetStrBean.setPhotoSetType(2);
				if(!sendphoto_topic.getText().toString().equals("")&&sendphoto_topic.getText().toString()!= null){
					photoSetStrBean.setLabel(sendphoto_topic.getText().toString());
				}else{
					photoSetStrBean.setLabel(null);
				}
				photoSetStrBean.setAddAuthority(addAuthority);
				short visibleAuthority = 1;
				photoSetStrBean.setVisibleAuthority(visibleAuthority);
				// The text still in the edit box is saved first, or the selected photo's latest
				// caption would be lost.
				strdata.set(adapter.getSelectPosition(), sendphoto_edittext.getText().toString());
				imageDescStr = new ArrayList<ImageDescStrBean>();
				for (int i = 0; i < strdata.size();i++) {
					ImageDescStrBean imageDescStrBean = new ImageDescStrBean();
					// Empty captions are sent as the default text while strdata keeps the empty
					// value.
					if(strdata.get(i) == null || strdata.get(i).equals("")){
						imageDescStrBean.setImageDesc("分享照片");
					}else{
						imageDescStrBean.setImageDesc(strdata.get(i));
					}
					imageDescStr.add(imageDescStrBean);
				}
				if(invitedUserIdStr == null){
					invitedUserIdStr = "";
				}
				publish(JSON.toJSONString(photoSetStrBean), JSON.toJSONString(imageDescStr),
						invitedUserIdStr, "",longitude,latitude);
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; cancelled screens change nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				// The camera result is passed to the crop screen, which is expected to leave its
				// output in Bimp.tempSelectBitmap for the SHEAR branch.
				Intent intent1 = new Intent(SendPhotoActivity.this,CropPic_Activity.class);
				intent1.putExtra("from", 12);
				startActivityForResult(intent1, SHEAR);
				break;
			case REQUEST_CODE_LOCAL:
				// A gallery result comes either as a Uri or, without one, as a bitmap under the
				// "data" extra; whichever is present is forwarded to the crop screen.
				Uri uri = data.getData();
				Bitmap bit = null;
				if(uri == null){
	                bit = (Bitmap) data.getExtras().get("data"); 
	            }
				Intent intents = new Intent(SendPhotoActivity.this,CropPic_Activity.class);
				if(uri != null){
					intents.putExtra("uri", uri);
				}else{
					Bundle bundle = new Bundle();
					bundle.putParcelable("bitmap", bit);
					intents.putExtra("bundle", bundle);
				}
				startActivityForResult(intents, SHEAR);
				break;
			case JURISDICTION:
				// The level defaults to 1 when the extra is absent; the invite ids and list are
				// then taken from the same result.
				addAuthority = data.getIntExtra("Jurisdiction", 1);
				if(addAuthority == 1){
					sendphoto_jurisdictiontext.setText("公开");
				}else if (addAuthority == 2) {
					sendphoto_jurisdictiontext.setText("仅互相关注");
				}else if (addAuthority == 3) {
					sendphoto_jurisdictiontext.setText("仅邀请");
				}
				invitedUserIdStr=data.getStringExtra("invitedUserIdStr");
				returnData = (List<InviteFriendsBean>)data.getBundleExtra("bundle").getSerializable("data");
				break;
			case SHEAR:
				// This matches the broadcast receiver's logic, except that an appended picture
				// does not change the selection or scroll the list.
				if(replace){
					adapter.replacePosition(replacePosition, Bimp.tempSelectBitmap.get(0).getBitmap());
					strdata.set(replacePosition, "");
					Bimp.tempSelectBitmap.clear();
					sendphoto_edittext.setText("");
					replace = false;
				}else{
					if(Bimp.tempSelectBitmap.get(0).getBitmap()!= null){
						adapter.addData(Bimp.tempSelectBitmap.get(0).getBitmap());
						strdata.add("");
						Bimp.tempSelectBitmap.clear();
						adapter.notifyDataSetChanged();
					}
				}
				break;
			}
		}
	}

	/**
	 * The JSON payloads are passed through getUTF8 into the query string of publishUrl, and each
	 * temporary PNG is attached as a multipart part named data0, data1 and so on; a file that
	 * cannot be opened is logged and skipped.
	 */
	private void publish(String photoSetStr, String imageDescStr,
			String invitedUserIdStr, String uploadLocation,Double longitude,Double latitude) {
		String randomStr = ACache.get(this).getAsString(MD5.md5("randomStr"));
		String userId = ACache.get(this).getAsString(MD5.md5("userId"));
		String url = publishUrl + "?" + "randomStr=" + randomStr + "&"+ "userId=" + userId + "&" + "photoSetStr="
				+ stringUtil.getUTF8(photoSetStr) + "&" + "imageDescStr="
				+ stringUtil.getUTF8(imageDescStr) + "&"+ "invitedUserIdStr="+ invitedUserIdStr + "&"
				+ "uploadLocation=" + uploadLocation + "&" + "longitude=" + longitude + "&" + "latitude=" + latitude;
		RequestParams params = new RequestParams();
		for (int i = 0; i < adapter.getData().size(); i++) {
			File file = new File(Environment.getExternalStorageDirectory()+File.separator+"ManyPersonalSendPicActivity" + i + ".png");
			try {
				params.put("data" + i, file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		HttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(SendPhotoActivity.this,	"请求失败，请查看网络",2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				boolean status = response.optBoolean("status");
				if (status == true) {
					// On success the temporary PNGs are deleted, and imageKey is taken as the
					// second piece of the first image URL when it is split around the mapped image
					// base.
					bean2 = JSON.parseObject(response.optString("data"),	SendPhotoReturnBean.class);
					for (int i = 0; i < adapter.getData().size(); i++) {
						BitmapUtil.deleteMyBitmap(SendPhotoActivity.this, "ManyPersonalSendPicActivity" + i);
					}

					String imageurl = bean2.getImageUrl().get(0);
					String image = HttpUtil.mapUrl("http://203.0.113.10:8080/img");
					String[] imageKey = imageurl.split(image);
					
					// With invitees, a type 2 push is sent; without them, the screen returns to
					// MainActivity right away. In both cases a type 9 push follows, carrying the
					// invitees or an empty list.
					if(!invitedUserIdStr.equals("")){
						push("", invitedUserIdStr, 2, bean2.getPhotoSetId(), "", imageKey[1], "", "");
					}else{
						intent = new Intent(SendPhotoActivity.this, MainActivity.class);
						startActivity(intent);
						Bimp.tempSelectBitmap.clear();
						finish();
						processCustomMessage(SendPhotoActivity.this);
						if (progress != null && progress.isShowing()) {
							progress.dismiss();
							progress = null;
						}
					}
					String affectedUserIdStr="";
					if(!invitedUserIdStr.equals("")){
						affectedUserIdStr=invitedUserIdStr;
					}
					push("", affectedUserIdStr, 9, bean2.getPhotoSetId(), "", imageKey[1], "", "");
				} else {
					Toast.makeText(SendPhotoActivity.this,response.optString("message"), 2000).show();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onRetry(int retryNo) {
				super.onRetry(retryNo);
				Log.i("上传次数", retryNo + "");
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}
		});
	}
	
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only the first non-null fix is kept, because updates stop right after it; a missing fix
		// leaves both coordinates null.
		if (amapLocation != null) {
			longitude = amapLocation.getLongitude();
			latitude = amapLocation.getLatitude();
			Double geoLat = amapLocation.getLatitude();
			Double geoLng = amapLocation.getLongitude();
			String address = "定位成功:(" + geoLng + "," + geoLat + ")";
			Log.e("发送的定位", "成功:" + address);
			stopLocation();
		}
	}

	/**
	 * The plain Android listener callbacks are required by the interface and do nothing here.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	/**
	 * 销毁定位
	 */
	private void stopLocation() {
		// Setting the field to null makes later calls, such as onPause after a fix, do nothing;
		// location is not requested again after a pause.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopLocation();
	}
	
	private void processCustomMessage(Context context) {
		// The broadcast tells MainActivity that a photo set was sent.
		Intent mIntent = new Intent(MainActivity.ACTION_INTENT_SENDPHOTO);
		context.sendBroadcast(mIntent);
	}

	/**
	 * Form fields are posted to pushUrl together with the cached session values; publish() uses
	 * type 2 for invitees and type 9 for the general notice.
	 */
	private void push(String receiveUserId,String affectedUserIdStr,int type,Long photoSetId,String imageId,String imageKey,String commentId,String commentContent){
		RequestParams params = new RequestParams();
		params.put("randomStr", ACache.get(this).getAsString(MD5.md5("randomStr")));
		params.put("userId", ACache.get(this).getAsString(MD5.md5("userId")));
		params.put("receiveUserId", receiveUserId);
		params.put("affectedUserIdStr", affectedUserIdStr);
		params.put("type", type);
		params.put("photoSetId", photoSetId);
		params.put("imageId", imageId);
		params.put("imageKey", imageKey);
		params.put("commentId", commentId);
		params.put("commentContent", commentContent);
		HttpUtil.post(pushUrl, params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(SendPhotoActivity.this,	"请求失败，请查看网络",2000).show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				boolean status = response.optBoolean("status");
				// The isFinishing() check makes the first successful push return to the main
				// screen; a later success, or one after the no-invite path has already finished,
				// does nothing.
				if (status == true && !isFinishing()) {//发布后的两个推送：只回一次主页面
					intent = new Intent(SendPhotoActivity.this, MainActivity.class);
					startActivity(intent);
					Bimp.tempSelectBitmap.clear();
					finish();
					processCustomMessage(SendPhotoActivity.this);
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				} else if (status == false) {
					Toast.makeText(SendPhotoActivity.this,response.optString("message"), 2000).show();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}
			}
			
		});
	}
	
	/** 广播接受者 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(SendPhotoActivity.ADDDATA.equals(intent.getAction())){
				// The receiver returns early when nothing is pending, e.g. when SHEAR has already
				// consumed the picture.
				if(Bimp.tempSelectBitmap.isEmpty() || Bimp.tempSelectBitmap.get(0).getBitmap() == null){
					return;
				}
				if(replace){
					adapter.replacePosition(replacePosition, Bimp.tempSelectBitmap.get(0).getBitmap());
					strdata.set(replacePosition, "");
					Bimp.tempSelectBitmap.clear();
					sendphoto_edittext.setText("");
					replace = false;
				}else{
					adapter.addData(Bimp.tempSelectBitmap.get(0).getBitmap());
					strdata.add("");
					Bimp.tempSelectBitmap.clear();
					// The new picture becomes the selection and the list scrolls to the add cell.
					// Example: with 2 bitmaps the item count is 3, so position 1 is selected.
					adapter.setSelectPosition(adapter.getItemCount() - 2);
					adapter.notifyDataSetChanged();
					linearLayoutManager.scrollToPosition(adapter.getItemCount() -1);
				}
			}
		}
		
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with the registerReceiver call in onCreate.
		unregisterReceiver(broadcastReceiver);
	}
}
