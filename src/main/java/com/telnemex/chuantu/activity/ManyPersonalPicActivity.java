/*
 * Shows local photos from PicFileUtil in a grid and lets the user pick one or take a new one with
 * the camera. The "from" extra decides what a pick does. With 1, the path is returned to the
 * caller as "returnData"; any other value opens the photo in CropPic_Activity with from 1. Either
 * way the screen finishes after a pick.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.utils.PicFileUtil;

import java.io.File;
import java.util.List;

/**
 * 选择一张本地照片；from为1（替换照片）时返回照片路径
 */
public class ManyPersonalPicActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code that onActivityResult treats as a finished camera shot; the shot's path is then
	 * read back from fileUtil.getPath().
	 */
	private static final int TAKE_PICTURE = 1;
	private final static int MANYTYPE = 1;// 多图替换

	private LinearLayout manypersonalpic_cancel;
	private GridView manypersonalpic_gridview;
	private TextView manypersonalpic_tophoto;

	private List<String> photos;
	private int from;
	private PicFileUtil fileUtil;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manypersonalpic_layout);
		// Missing extra defaults to 0, which sends picks to cropping.
		from = getIntent().getIntExtra("from", 0);
		fileUtil = new PicFileUtil(this);
		photos = fileUtil.getPhotos();
		FindView();
		ViewSet();
	}

	private void FindView() {
		manypersonalpic_cancel = (LinearLayout) findViewById(R.id.manypersonalpic_cancel);
		manypersonalpic_gridview = (GridView) findViewById(R.id.manypersonalpic_gridview);
		manypersonalpic_tophoto = (TextView) findViewById(R.id.manypersonalpic_tophoto);
	}

	private void ViewSet() {
		manypersonalpic_cancel.setOnClickListener(this);
		manypersonalpic_tophoto.setOnClickListener(this);
		manypersonalpic_gridview.setAdapter(new MAdapter());
		manypersonalpic_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selected(photos.get(position));
			}
		});
	}

	/**
	 * 选中一张照片
	 */
	private void selected(String path) {
		// The result is set before finish so the caller receives the path. Cancelling sets no
		// result, so the caller gets RESULT_CANCELED with no data.
		if (from == MANYTYPE) {
			intent = new Intent();
			intent.putExtra("returnData", path);
			setResult(RESULT_OK, intent);
		} else {
			intent = new Intent(this, CropPic_Activity.class);
			intent.putExtra("from", 1);
			intent.putExtra("uri", Uri.fromFile(new File(path)));
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manypersonalpic_cancel:
			finish();
			break;
		case R.id.manypersonalpic_tophoto:
			fileUtil.photo(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A camera shot goes through the same selected path as a grid pick, so both modes apply to
		// it.
		if (resultCode == RESULT_OK && requestCode == TAKE_PICTURE) {
			selected(fileUtil.getPath());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Grid of thumbnails over photos; the ImageView is stored as the row tag so recycled cells
	 * skip findViewById.
	 */
	private class MAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photos.size();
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
			ImageView image;
			if (convertView == null) {
				convertView = View.inflate(ManyPersonalPicActivity.this, R.layout.activity_index_gallery_item, null);
				image = (ImageView) convertView.findViewById(R.id.id_index_gallery_item_image);
				convertView.setTag(image);
			} else {
				image = (ImageView) convertView.getTag();
			}
			// Thumbnails are decoded at 200x200 with a center crop. default_image shows while
			// loading and when a file cannot be read.
			Picasso.with(ManyPersonalPicActivity.this).load(new File(photos.get(position))).resize(200, 200)
					.centerCrop().error(R.drawable.default_image).placeholder(R.drawable.default_image)
					.into(image);
			return convertView;
		}
	}
}
