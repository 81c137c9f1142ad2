/*
 * Lets the user pick one photo from the device media store, browsing by album, or take a new one,
 * and passes the choice to CropPic_Activity. getPhotos must run before ViewSet, which reads
 * albumNames and photos to label the album button and fill the grid. Position 0 of the photo grid
 * is a camera cell, so grid positions are one ahead of photos indexes. Choosing an album in the
 * drop-down list swaps photos for that album's list. The screen stays open after handing off a
 * photo and closes only on back or on a "com.telnemex.selector" broadcast, whose receiver is
 * registered in onCreate and removed in onDestroy.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.utils.PicFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择照片：相册 / 拍照，选中后进入裁剪
 * selectorFrom 1发布 2添加到发布 3修改头像 4注册头像 5添加到相片集
 */
public class PhotoSelectorActivity extends Activity implements View.OnClickListener {

	private static final int TAKE_PICTURE = 1;

	private ImageView iv_back_vb;
	private GridView gv_photos_ar;
	private LinearLayout layout_album_ar;
	private ListView lv_ablum_ar;
	private TextView tv_album_ar;

	/**
	 * selectorFrom follows the values listed on the class and is shifted by 13 to form the crop
	 * screen's "from" value; for example, 3 becomes 16.
	 */
	private int selectorFrom;
	private PicFileUtil fileUtil;
	private Intent intent;
	// 相册名 -> 照片路径
	private Map<String, List<String>> albums;
	/**
	 * Same order as the keys of albums, because both are filled together and albums is a
	 * LinkedHashMap. The all-photos entry is always at index 0.
	 */
	private List<String> albumNames;
	private List<String> photos;
	/**
	 * Index into albumNames of the album shown in the grid. AlbumAdapter uses it to place the
	 * indicator.
	 */
	private int albumPosition;
	private PhotoAdapter photoAdapter;
	private AlbumAdapter albumAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoselector);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.telnemex.selector");
		// The receiver must stay registered until onDestroy, which unregisters it; registering it
		// anywhere after onCreate would break that pairing.
		registerReceiver(broadcastReceiver, intentFilter);
		selectorFrom = getIntent().getIntExtra("selectorFrom", 0);
		fileUtil = new PicFileUtil(this);
		FindView();
		getPhotos();
		ViewSet();
	}

	private void FindView() {
		iv_back_vb = (ImageView) findViewById(R.id.iv_back_vb);
		gv_photos_ar = (GridView) findViewById(R.id.gv_photos_ar);
		layout_album_ar = (LinearLayout) findViewById(R.id.layout_album_ar);
		lv_ablum_ar = (ListView) findViewById(R.id.lv_ablum_ar);
		tv_album_ar = (TextView) findViewById(R.id.tv_album_ar);
	}

	private void ViewSet() {
		iv_back_vb.setOnClickListener(this);
		tv_album_ar.setOnClickListener(this);
		// albumNames always holds the all-photos entry, so index 0 is valid even when the device
		// has no images.
		tv_album_ar.setText(albumNames.get(albumPosition));
		photoAdapter = new PhotoAdapter();
		gv_photos_ar.setAdapter(photoAdapter);
		gv_photos_ar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the camera cell that PhotoAdapter inserts, so real photos start at
				// position 1.
				if (position == 0) {
					// 拍照
					fileUtil.photo(PhotoSelectorActivity.this);
				} else {
					toCropPic(photos.get(position - 1));
				}
			}
		});
		albumAdapter = new AlbumAdapter();
		lv_ablum_ar.setAdapter(albumAdapter);
		lv_ablum_ar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				albumPosition = position;
				// photos now refers to the album's own list, not a copy, and getCount reads its
				// size.
				photos = albums.get(albumNames.get(position));
				tv_album_ar.setText(albumNames.get(position));
				layout_album_ar.setVisibility(View.GONE);
				// Both lists refresh: the album list moves its indicator and the grid shows the
				// new album.
				albumAdapter.notifyDataSetChanged();
				photoAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 读取手机中的照片，按相册分组
	 */
	private void getPhotos() {
		albums = new LinkedHashMap<String, List<String>>();
		albumNames = new ArrayList<String>();
		List<String> all = new ArrayList<String>();
		// The first album collects every readable image regardless of bucket.
		albums.put("最近照片", all);
		albumNames.add("最近照片");
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				String name = cursor.getString(1);
				// Rows with no path or a missing file are skipped everywhere, so album counts
				// include only files that exist.
				if (path == null || !new File(path).exists()) {
					continue;
				}
				all.add(path);
				// Images without a bucket name appear only in the first album.
				if (name != null) {
					if (!albums.containsKey(name)) {
						albums.put(name, new ArrayList<String>());
						albumNames.add(name);
					}
					albums.get(name).add(path);
				}
			}
			cursor.close();
		}
		// The grid starts on the all-photos list, matching albumPosition 0.
		photos = all;
	}

	/**
	 * 进入裁剪界面
	 */
	private void toCropPic(String path) {
		intent = new Intent(this, CropPic_Activity.class);
		intent.putExtra("from", selectorFrom + 13);
		intent.putExtra("sendPicPath", path);
		// Only for selectorFrom 5 is the caller's "bundle" extra forwarded unchanged to the crop
		// screen.
		if (selectorFrom == 5) {
			intent.putExtra("bundle", getIntent().getBundleExtra("bundle"));
		}
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_vb:
			finish();
			break;
		case R.id.tv_album_ar:
			if (layout_album_ar.getVisibility() == View.VISIBLE) {
				layout_album_ar.setVisibility(View.GONE);
			} else {
				layout_album_ar.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == TAKE_PICTURE) {
			// A finished camera shot takes the same route as a grid pick, using the path that
			// fileUtil recorded.
			toCropPic(fileUtil.getPath());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(broadcastReceiver);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Lets another component close this selector, which toCropPic leaves on the back
			// stack.
			if (intent.getAction().equals("com.telnemex.selector")) {
				finish();
			}
		}
	};

	/**
	 * 照片列表，第一格为拍照
	 */
	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell for the camera; with no photos the count is 1 and only the camera
			// cell shows.
			return photos.size() + 1;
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
		public int getViewTypeCount() {
			// Two view types keep the camera view and photo cells in separate recycling pools, so
			// a camera view is never passed back as convertView for a photo cell and the getTag
			// cast below stays valid.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				if (convertView == null) {
					convertView = View.inflate(PhotoSelectorActivity.this, R.layout.view_camera, null);
				}
				return convertView;
			}
			ImageView iv_photo_lpsi;
			if (convertView == null) {
				convertView = View.inflate(PhotoSelectorActivity.this, R.layout.layout_photoitem, null);
				iv_photo_lpsi = (ImageView) convertView.findViewById(R.id.iv_photo_lpsi);
				convertView.setTag(iv_photo_lpsi);
			} else {
				iv_photo_lpsi = (ImageView) convertView.getTag();
			}
			Picasso.with(PhotoSelectorActivity.this).load(new File(photos.get(position - 1))).resize(200, 200)
					.centerCrop().error(R.drawable.default_image).placeholder(R.drawable.default_image)
					.into(iv_photo_lpsi);
			return convertView;
		}
	}

	/**
	 * 相册列表
	 */
	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return albumNames.size();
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
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = View.inflate(PhotoSelectorActivity.this, R.layout.layout_album, null);
				vh.iv_album_la = (ImageView) convertView.findViewById(R.id.iv_album_la);
				vh.tv_name_la = (TextView) convertView.findViewById(R.id.tv_name_la);
				vh.tv_count_la = (TextView) convertView.findViewById(R.id.tv_count_la);
				vh.iv_index_la = (ImageView) convertView.findViewById(R.id.iv_index_la);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Every album list has at least one entry except the all-photos album on a device with
			// no readable images, which falls back to default_image.
			List<String> list = albums.get(albumNames.get(position));
			vh.tv_name_la.setText(albumNames.get(position));
			vh.tv_count_la.setText(list.size() + "张");
			// The indicator shows only on the row of the album currently in the grid; INVISIBLE
			// keeps the row layout the same.
			vh.iv_index_la.setVisibility(position == albumPosition ? View.VISIBLE : View.INVISIBLE);
			if (list.size() != 0) {
				Picasso.with(PhotoSelectorActivity.this).load(new File(list.get(0))).resize(100, 100)
						.centerCrop().error(R.drawable.default_image).placeholder(R.drawable.default_image)
						.into(vh.iv_album_la);
			} else {
				vh.iv_album_la.setImageResource(R.drawable.default_image);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView iv_album_la;
			TextView tv_name_la;
			TextView tv_count_la;
			ImageView iv_index_la;
		}
	}
}
