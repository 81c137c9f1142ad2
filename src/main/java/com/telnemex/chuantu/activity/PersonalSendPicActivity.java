/*
 * Lets the user review the pictures picked for a new photo set, give each one a caption, and
 * upload them all, with coordinates added when enabled. onCreate reads either a list of file paths
 * (from 0) or, in any other mode, the first bitmap in Bimp.tempSelectBitmap. It then builds one
 * empty ImageDescStrBean per picture, so captions stay index-aligned with the grid. LAdpater draws
 * a one-row grid and tracks the selected index, which the caption EditText writes into; a
 * long-press can replace or delete a picture. A one-shot AMap location request fills latitude and
 * longitude, and the send button hands everything to one of two publish overloads, which post a
 * multipart request and return to MainActivity on success.
 */
package com.telnemex.chuantu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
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
import com.telnemex.chuantu.bean.ImageDescStrBean;
import com.telnemex.chuantu.bean.LoginBean;
import com.telnemex.chuantu.bean.PhotoSetStrBean;
import com.telnemex.chuantu.httputil.HttpUtil;
import com.telnemex.chuantu.io.ACache;
import com.telnemex.chuantu.io.MD5;
import com.telnemex.chuantu.mdialog.ActionSheetDialog;
import com.telnemex.chuantu.mdialog.CustomProgress;
import com.telnemex.chuantu.mview.MGridView;
import com.telnemex.chuantu.mview.MyImageView;
import com.telnemex.chuantu.utils.BitmapUtil;
import com.telnemex.chuantu.utils.NativeImageLoader;
import com.telnemex.chuantu.utils.StringUtil;
import com.telnemex.chuantu.utils.map.sort.Bimp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the cancel and send buttons, and as the AMap listener
 * registered in onCreate.
 */
public class PersonalSendPicActivity extends Activity implements View.OnClickListener,AMapLocationListener {

	private HorizontalScrollView personalsendpic_scroll;
	private MGridView personalsendpic_grid;
	private TextView personalsendpic_cancel;
	private TextView personalsendpic_send;
	private LoginBean.ExtInfoBean bean;
	private PhotoSetStrBean photoSetStrBean;
	private String returnData;
	private LAdpater adapter;
	private Intent intent;
	private EditText personalsendpic_edittext;
	/**
	 * One caption per picture, in the same order as selectPath; grid positions index it directly,
	 * so every remove or insert on selectPath must be mirrored here.
	 */
	private List<ImageDescStrBean> imageDescStr;
	/**
	 * 0 means selectPath holds file paths; any other value means a single bitmap taken from
	 * Bimp.tempSelectBitmap, with selectPath left null.
	 */
	private int from;
	private List<String> selectPath; // 存储选中的文件夹的图片
	/**
	 * Position of the latest long-press; onActivityResult writes the replacement path at this
	 * index.
	 */
	private int replaceitem;
	/**
	 * Selection at the moment of the long-press, used by the delete action to shift the highlight.
	 */
	private int aselectitem;
	private StringUtil stringUtil;
	private String publishUrl = "http://203.0.113.10:8080/photoset/Publish/publish";
	private CustomProgress progress;
	/**
	 * Set to true through the handler once the runnable has saved the single bitmap, so a repeated
	 * run does not save it again.
	 */
	private boolean sendBimap;
	private LinearLayout personals_addaddress;
	private final static int MANYTYPE = 1;// 多图
	/**
	 * Both stay null until the first AMap fix reaches onLocationChanged.
	 */
	private Double latitude;//经纬度
	private Double longitude; //经纬度
	private LocationManagerProxy aMapLocManager = null; // 地理位置
	private AMapLocation aMapLocation;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.personalsendpic_layout);
		// 获得隐私设置
		bean = (LoginBean.ExtInfoBean) ACache.get(this).getAsObject(
				MD5.md5("ExtInfo"));
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// Asks the "lbs" provider for updates every 2000 ms or 10 m; onLocationChanged stops them
		// after the first non-null fix.
		aMapLocManager.requestLocationUpdates("lbs", 2000L, 10.0F, this);
		sendBimap = false;
		stringUtil = new StringUtil();
		from = getIntent().getIntExtra("from", 0);

		// Shown at once, and dismissed only by a publish callback or by onDestroy.
		progress = CustomProgress.show(this, "请稍等...", false, null);

		// This must run before setImageDescStr and setGridView, which size their lists from
		// selectPath when from is 0.
		if (from == 0) {
			selectPath = getIntent().getBundleExtra("bundle").getStringArrayList(
					"selectPath");
		} else {
			// Posting to the main-thread handler runs the bitmap save after onCreate returns, not
			// inline.
			handler.post(runnable);
		}
		// Fixed type and authority values, serialized later as the photoSetStr JSON.
		photoSetStrBean = new PhotoSetStrBean();
		photoSetStrBean.setPhotoSetType(1);// 设置图片集类型
		photoSetStrBean.setAddAuthority(1);// 设置新增图片添加权限
		photoSetStrBean.setVisibleAuthority((short) 1);// 设置可见权限
		setImageDescStr(); // 新建一个ImageDescStr 传到服务器上
		// FindView must come before ViewSet and setGridView, because both use the views it looks
		// up.
		FindView();
		ViewSet();
		setGridView();
	}

	// 将ImageDescStr传到服务器上的集合
	private void setImageDescStr() {
		// One entry with an empty description per selected path (three paths give three entries),
		// or exactly one entry in single-bitmap mode.
		imageDescStr = new ArrayList<ImageDescStrBean>();
		if (from == 0) {
			for (int i = 0; i < selectPath.size(); i++) {
				ImageDescStrBean bean = new ImageDescStrBean();
				bean.setImageDesc("");
				imageDescStr.add(bean);
			}
		} else {
			ImageDescStrBean bean = new ImageDescStrBean();
			bean.setImageDesc("");
			imageDescStr.add(bean);
		}
	}

	private void ViewSet() {
		personalsendpic_cancel.setOnClickListener(this);
		personalsendpic_send.setOnClickListener(this);
		// The height is a quarter of the screen width plus 5 px. On a 1080 px screen that is (1080
		// + 20) / 4 = 275 px, the same height the grid gets in setGridView.
		LinearLayout.LayoutParams aparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(getResources().getDisplayMetrics().widthPixels + 20) / 4);
		personalsendpic_scroll.setLayoutParams(aparams);
		// 设置editText监听
		personalsendpic_edittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Writes each edit into the caption of the currently selected item. The item-click
				// handler changes the selection before it calls setText, so the loaded text is
				// written back to the new entry, not the previous one.
				imageDescStr.get(adapter.getselectItem()).setImageDesc(
						s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	private void FindView() {

		personalsendpic_cancel = (TextView) findViewById(R.id.personalsendpic_cancel);
		personalsendpic_send = (TextView) findViewById(R.id.personalsendpic_send);
		personalsendpic_grid = (MGridView) findViewById(R.id.personalsendpic_grid);
		personalsendpic_scroll = (HorizontalScrollView) findViewById(R.id.personalsendpic_scroll);
		personalsendpic_edittext = (EditText) findViewById(R.id.personalsendpic_edittext);
	}

	// 设置gridview
	private void setGridView() {

		int size = 1; // 用于存放显示的gridview的间距和大小
		if (from == 0) {
			size = selectPath.size();
		}
		int length = 100;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// The width grows with the item count so the one-row grid scrolls sideways instead of
		// wrapping. For example, three paths at density 3.0 give 3 × 104 × 3 = 936 px.
		int gridviewWidth = (int) (size * (length + 4) * density);// 计算gridview的宽度
		int itemWidth = (int) (length * density);// 计算item的宽度
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				gridviewWidth, (getResources().getDisplayMetrics().widthPixels + 20) / 4);
		personalsendpic_grid.setHaveScrollbar(false);
		personalsendpic_grid.setLayoutParams(params);// 重新设置GridView的宽高
		personalsendpic_grid
				.setColumnWidth(getResources().getDisplayMetrics().widthPixels / 4);
		personalsendpic_grid.setHorizontalSpacing(5);
		personalsendpic_grid.setStretchMode(GridView.NO_STRETCH);
		personalsendpic_grid.setNumColumns(size); // 修改数量
		if (from == 0) {
			Log.i("adpater === from ", "selectPath == " + from);
			adapter = new LAdpater(selectPath);
		} else {
			Log.i("adpater === from ", "null == " + from);
			// With null data, getCount returns 1 only when from is 2.
			adapter = new LAdpater(null);
		}
		personalsendpic_grid.setAdapter(adapter);
		personalsendpic_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The selection is set first so that the TextWatcher, fired by setText below,
				// stores the text under the clicked item. setSelection then puts the cursor at the
				// end of the caption.
				adapter.setSelectItem(arg2);
				if (!imageDescStr.get(arg2).equals("")
						&& !imageDescStr.get(arg2).equals(null)) {
					personalsendpic_edittext.setText(imageDescStr.get(arg2)
							.getImageDesc());
					personalsendpic_edittext.setSelection(imageDescStr.get(arg2)
							.getImageDesc().length());
				} else {
					personalsendpic_edittext.setText("");
					personalsendpic_edittext.setHint("说点什么...");
				}
			}
		});
		personalsendpic_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				final int position = arg2;
				replaceitem = position;
				aselectitem = adapter.getselectItem();
				// Replace and delete are offered only while more than one path exists, so
				// single-bitmap mode and a set down to one picture cannot be emptied. Returning
				// true consumes the long-press, so no item click follows it.
				if (selectPath != null && selectPath.size() > 1) {
					new ActionSheetDialog(PersonalSendPicActivity.this)
							.builder()
							.setCancelable(false)
							.setCanceledOnTouchOutside(false)
							.addSheetItem("替换", null,
									new ActionSheetDialog.OnSheetItemClickListener() {

										@Override
										public void onClick(int arg0) {
											intent = new Intent(
													PersonalSendPicActivity.this,
													ManyPersonalPicActivity.class);
											intent.putExtra("from",
													MANYTYPE);
											// Request code 1 is matched in onActivityResult, which
											// swaps the path at replaceitem.
											startActivityForResult(intent, 1);
										}
									})
							.addSheetItem("删除", ActionSheetDialog.SheetItemColor.Red,
									new ActionSheetDialog.OnSheetItemClickListener() {
										@Override
										public void onClick(int which) {
											// Keeps the highlight on the same picture after
											// removal. With 2 selected, deleting 0 moves it to 1;
											// deleting the selected item moves it to 0; deleting 3
											// while 1 is selected leaves it at 1.
											if (position == aselectitem) {
												adapter.setSelectItem(0);
											} else if (aselectitem > position) {
												adapter.setSelectItem(aselectitem - 1);
											} else {
												adapter.setSelectItem(aselectitem);
											}
											// Both lists are trimmed at the same index, so the
											// captions stay aligned with the paths.
											selectPath.remove(position);
											imageDescStr.remove(position);
											adapter.notifyDataSetChanged();
										}

									}).show();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// With no returned path, the method returns before super.onActivityResult.
				if (data.getStringExtra("returnData") != null) {
					this.returnData = data.getStringExtra("returnData");
					// Only the path at that index is swapped; its caption in imageDescStr is kept.
					selectPath.remove(replaceitem);
					selectPath.add(replaceitem, returnData);
					adapter.notifyDataSetChanged();
					break;
				} else {
					return;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// gridview适配器
	private class LAdpater extends BaseAdapter {
		/**
		 * Decode size passed to NativeImageLoader, a quarter of the screen width minus 11 px: 259
		 * × 259 px on a 1080 px screen.
		 */
		private Point mPoint = new Point(
				(getResources().getDisplayMetrics().widthPixels / 4) - 11,
				(getResources().getDisplayMetrics().widthPixels / 4) - 11);// 用来封装ImageView的宽和高的对象
		/**
		 * 选中的内容
		 */
		public int selectItem = 0; // 用于判断选中哪个
		private List<String> data; // 用于管理选中的相片
		private AbsListView.LayoutParams param;
		private LinearLayout.LayoutParams layoutParams;

		public LAdpater(List<String> data) {
			this.data = data;
			// The cell is (1080 + 10) / 4 = 272 px on a 1080 px screen, and the image inside it
			// 265 px, leaving a border for the selection colour.
			param = new AbsListView.LayoutParams(
					(getResources().getDisplayMetrics().widthPixels + 10) / 4,
					(getResources().getDisplayMetrics().widthPixels + 10) / 4);
			layoutParams = new LinearLayout.LayoutParams(
					getResources().getDisplayMetrics().widthPixels / 4 - 5,
					getResources().getDisplayMetrics().widthPixels / 4 - 5);
		}

		public void setSelectItem(int position) {
			selectItem = position;
			// Notifying the adapter redraws the cells so the highlight moves to the new position.
			notifyDataSetChanged();
		}

		// 用于返回选择相片集
		public List<String> getData() {
			return data;
		}

		public int getselectItem() {
			return selectItem;
		}

		@Override
		public int getCount() {
			// Null data is counted as one item only when from is 2; in every other case
			// data.size() is used.
			if (data == null && from == 2) {
				return 1;
			}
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

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(PersonalSendPicActivity.this,
						R.layout.personalsendpic_gridview_item_layout, null);
				vh.personalpic_item_image = (MyImageView) convertView.findViewById(R.id.personalsendpic_item_image);
				convertView.setTag(vh);

			} else {
				vh = (ViewHolder) convertView.getTag();
				// A recycled cell is reset to the placeholder so that the previous picture's
				// bitmap is not shown while the new one loads.
				vh.personalpic_item_image.setImageResource(R.drawable.default_image);
			}

			vh.personalpic_item_image.setLayoutParams(layoutParams);
			// 开始给封ImageView赋值
			if (from == 0) {
				// Tagging the view with its path lets the async callback find it with
				// findViewWithTag. If the cell has since been reused for another path, the lookup
				// finds no view with that tag and the late bitmap is dropped.
				vh.personalpic_item_image.setTag(data.get(position));
				Bitmap bitmap = NativeImageLoader.getInstance()
						.loadNativeImage(data.get(position), mPoint,
								new NativeImageLoader.NativeImageCallBack() {
									@Override
									public void onImageLoader(Bitmap bitmap,
											String path) {

										ImageView mImageView = (ImageView) personalsendpic_grid
												.findViewWithTag(path);
										if (bitmap != null
												&& mImageView != null) {
											mImageView.setImageBitmap(bitmap);
										}
									}
								});

				// A bitmap returned at once from the loader is shown now; otherwise the
				// placeholder stays until the callback arrives.
				if (bitmap != null) {
					vh.personalpic_item_image.setImageBitmap(bitmap);
				} else {
					vh.personalpic_item_image
							.setImageResource(R.drawable.default_image);
				}

				// The selected cell gets a blue background; all others get the white background
				// resource.
				if (position == selectItem) {
					convertView.setBackgroundColor(Color.rgb(42, 130, 176));
				} else {
					convertView.setBackgroundResource(R.color.background_white);
				}
			} else {
				// In single-bitmap mode every cell shows the first bitmap of
				// Bimp.tempSelectBitmap.
				Bitmap bitmap = Bimp.tempSelectBitmap.get(0).getBitmap();
				vh.personalpic_item_image.setImageBitmap(bitmap);
			}

			convertView.setLayoutParams(param);
			return convertView;

		}

		private class ViewHolder {
			MyImageView personalpic_item_image;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personalsendpic_cancel:
			finish();
			break;
		case R.id.personalsendpic_send:
			// The publish callbacks dismiss the dialog and set it to null, so a later send creates
			// a new one.
			if (progress == null) {
				progress = CustomProgress.show(this, "请稍等...", false, null);
			}
			progress.show();
			// 如果是设定的不开启定位那不用得到里面的数值
			if (bean.getLocationService()) {
				publish(JSON.toJSONString(photoSetStrBean),
						JSON.toJSONString(imageDescStr), "", "", longitude,latitude);
			} else {
				publish(JSON.toJSONString(photoSetStrBean),
						JSON.toJSONString(imageDescStr), "", "", "", "");
			}
			break;
		}
	}

	//不具备定位功能
	private void publish(String photoSetStr, String imageDescStr,
			String invitedUserIdStr, String uploadLocation, String longitude,
			String latitude) {
		// randomStr and userId come from ACache under MD5.md5 keys and go into the query as they
		// are. Only photoSetStr and imageDescStr pass through stringUtil.getUTF8.
		String randomStr = ACache.get(this).getAsString(MD5.md5("randomStr"));
		String userId = ACache.get(this).getAsString(MD5.md5("userId"));
		String url = publishUrl + "?" + "randomStr=" + randomStr + "&"
				+ "userId=" + userId + "&" + "photoSetStr="
				+ stringUtil.getUTF8(photoSetStr) + "&" + "imageDescStr="
				+ stringUtil.getUTF8(imageDescStr) + "&" + "invitedUserIdStr="
				+ invitedUserIdStr + "&" + "uploadLocation=" + uploadLocation
				+ "&" + "longitude=" + longitude + "&" + "latitude=" + latitude;
		RequestParams params = new RequestParams();

		if (from == 0) {
			// Files are attached as data0, data1 and so on, in grid order, matching the caption
			// order. A missing file is logged and skipped, and the later files keep their own
			// index numbers.
			for (int i = 0; i < adapter.getData().size(); i++) {
				File file = new File(adapter.getData().get(i));
				try {
					params.put("data" + i, file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Log.e("发送相片集", "照片不存在" + i);
				}
			}
		} else {
			// Single-bitmap mode uploads one file, named ManyPersonalSendPicActivity.png at the
			// external storage root, under the key data.
			File file = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "ManyPersonalSendPicActivity.png");
			try {
				params.put("data", file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		HttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(PersonalSendPicActivity.this, "请求失败，请查看网络", 2000)
						.show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(PersonalSendPicActivity.this, "请求失败，请查看网络", 2000)
						.show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A true status flag broadcasts the refresh, opens MainActivity, finishes this
				// screen and clears Bimp.tempSelectBitmap. Any other value shows the server's
				// message and leaves the user here to retry.
				if (response.optBoolean("status")) {
					intent = new Intent(PersonalSendPicActivity.this,
							MainActivity.class);
					// 用于发广播去通知刷新主界面的数据显示
					processCustomMessage(PersonalSendPicActivity.this);
					startActivity(intent);
					finish();
					Bimp.tempSelectBitmap.clear();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				} else {
					Toast.makeText(PersonalSendPicActivity.this,
							response.optString("message"), 2000).show();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}
			}
		});
	}

	//具备定位功能
	private void publish(String photoSetStr, String imageDescStr,
			String invitedUserIdStr, String uploadLocation, Double longitude,
			Double latitude) {
		// Builds the same request as the String overload, except that longitude and latitude are
		// Doubles concatenated into the URL.
		String randomStr = ACache.get(this).getAsString(MD5.md5("randomStr"));
		String userId = ACache.get(this).getAsString(MD5.md5("userId"));
		String url = publishUrl + "?" + "randomStr=" + randomStr + "&"
				+ "userId=" + userId + "&" + "photoSetStr="
				+ stringUtil.getUTF8(photoSetStr) + "&" + "imageDescStr="
				+ stringUtil.getUTF8(imageDescStr) + "&" + "invitedUserIdStr="
				+ invitedUserIdStr + "&" + "uploadLocation=" + uploadLocation
				+ "&" + "longitude=" + longitude + "&" + "latitude=" + latitude;
		RequestParams params = new RequestParams();

		if (from == 0) {
			for (int i = 0; i < adapter.getData().size(); i++) {
				File file = new File(adapter.getData().get(i));
				try {
					params.put("data" + i, file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Log.e("发送相片集", "照片不存在" + i);
				}
			}
		} else {
			File file = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "ManyPersonalSendPicActivity.png");
			try {
				params.put("data", file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		HttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Toast.makeText(PersonalSendPicActivity.this, "请求失败，请查看网络", 2000)
						.show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(PersonalSendPicActivity.this, "请求失败，请查看网络", 2000)
						.show();
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
					progress = null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response.optBoolean("status")) {
					intent = new Intent(PersonalSendPicActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
					Bimp.tempSelectBitmap.clear();
					//用于发广播去通知刷新主界面的数据显示
					processCustomMessage(PersonalSendPicActivity.this);
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				} else {
					Toast.makeText(PersonalSendPicActivity.this,
							response.optString("message"), 2000).show();
					if (progress != null && progress.isShowing()) {
						progress.dismiss();
						progress = null;
					}
				}
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed here because a dialog still showing when its activity is
		// destroyed leaks its window.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
			progress = null;
		}
	}

	// 单拍照片进行线程处理
	private Handler handler = new Handler() {
		// 接受到消息后进行操作
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 is sent by the runnable after a successful save.
			case 1:
				sendBimap = true;
				break;
			}
		}
	};
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Skips the save once sendBimap is true; after a failed save it stays false.
			if (!sendBimap) {
				try {
					// Writes the first bitmap of Bimp.tempSelectBitmap through BitmapUtil under
					// the name ManyPersonalSendPicActivity.
					BitmapUtil.saveMyBitmap("ManyPersonalSendPicActivity",
							Bimp.tempSelectBitmap.get(0).getBitmap());
					handler.sendEmptyMessage(1);
					Log.e("保存照片", "成功");
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("保存照片", "失败");
				}
			}
		}
	};

	// 发送广播去通知刷新主界面的显示
	private void processCustomMessage(Context context) {
		// The action constant belongs to MainActivity, which receives this broadcast to refresh
		// what it shows.
		Intent mIntent = new Intent(MainActivity.ACTION_INTENT_SENDPHOTO);
		context.sendBroadcast(mIntent);
	}
	/**
	 * The platform Location callbacks are left empty; coordinates come only from the AMapLocation
	 * overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {
	
	}

	@Override
	public void onProviderDisabled(String arg0) {
		
	}

	@Override
	public void onProviderEnabled(String arg0) {
		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Keeps the first non-null fix and stops updates, so the coordinates come from that single
		// reading.
		if (amapLocation != null) {
			aMapLocation = amapLocation;
			longitude = amapLocation.getLongitude();
			latitude = amapLocation.getLatitude();
			Double geoLat = amapLocation.getLatitude();
			Double geoLng = amapLocation.getLongitude();
			String str = "定位成功:(" + geoLng + "," + geoLat + ")";
			Log.e("发送的定位", "成功:" + str);
			stopLocation();
		}
	}
	/**
	 * 销毁定位
	 */
	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		// Setting the field to null makes any later call, such as the one from onPause after a
		// fix, do nothing.
		aMapLocManager = null;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Updates stop whenever the activity pauses, and nothing here restarts them. If no fix has
		// arrived by the first pause, the coordinates stay null.
		stopLocation();
	}
}
