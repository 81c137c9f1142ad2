/*
 * Lets the user select several local photos from a grid, preview the selection, or take a new
 * photo. Tapping a cell toggles its path in selectPath and redraws the grid, where selected cells
 * are half-transparent. Preview opens SeeSinglePicActivity with the selected paths. Confirm hands
 * them in a bundle to PersonalSendPicActivity and closes this screen. A camera shot skips
 * selection and goes to CropPic_Activity with from 11.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.telnemex.chuantu.R;
import com.telnemex.chuantu.utils.PicFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送个人图片：选择本地照片（可多选）
 */
public class PersonalPicActivity extends Activity implements View.OnClickListener {

	private static final int TAKE_PICTURE = 1;

	private LinearLayout personalpic_cancel;
	private GridView personalpic_gridview;
	private TextView personalpic_examin, personalpic_tophoto, personalpic_confirm;

	private List<String> photos;
	/**
	 * Holds paths in tap order; the toggle adds a path only when it is absent, so it never holds
	 * duplicates.
	 */
	private ArrayList<String> selectPath = new ArrayList<String>();
	private PicFileUtil fileUtil;
	private MAdapter adapter;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalpic_layout);
		fileUtil = new PicFileUtil(this);
		photos = fileUtil.getPhotos();
		FindView();
		ViewSet();
	}

	private void FindView() {
		personalpic_cancel = (LinearLayout) findViewById(R.id.personalpic_cancel);
		personalpic_gridview = (GridView) findViewById(R.id.personalpic_gridview);
		personalpic_examin = (TextView) findViewById(R.id.personalpic_examin);
		personalpic_tophoto = (TextView) findViewById(R.id.personalpic_tophoto);
		personalpic_confirm = (TextView) findViewById(R.id.personalpic_confirm);
	}

	private void ViewSet() {
		personalpic_cancel.setOnClickListener(this);
		personalpic_examin.setOnClickListener(this);
		personalpic_tophoto.setOnClickListener(this);
		personalpic_confirm.setOnClickListener(this);
		adapter = new MAdapter();
		personalpic_gridview.setAdapter(adapter);
		personalpic_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 选中/取消选中
				if (selectPath.contains(photos.get(position))) {
					selectPath.remove(photos.get(position));
				} else {
					selectPath.add(photos.get(position));
				}
				// Redraws all cells so the changed alpha appears; the adapter reads selectPath on
				// every bind.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personalpic_cancel:
			finish();
			break;
		case R.id.personalpic_examin:
			// Preview and confirm both refuse an empty selection with a toast instead of opening
			// the next screen.
			if (selectPath.size() == 0) {
				Toast.makeText(this, "请选择照片...", 2000).show();
			} else {
				intent = new Intent(this, SeeSinglePicActivity.class);
				intent.putStringArrayListExtra("imagepath", selectPath);
				intent.putExtra("count", 0);
				startActivity(intent);
			}
			break;
		case R.id.personalpic_tophoto:
			fileUtil.photo(this);
			break;
		case R.id.personalpic_confirm:
			if (selectPath.size() == 0) {
				Toast.makeText(this, "请选择照片...", 2000).show();
			} else {
				intent = new Intent(this, PersonalSendPicActivity.class);
				// The list goes inside a nested "bundle" extra with from 0, and this screen
				// finishes, so pressing back in the send screen does not return here.
				intent.putExtra("from", 0);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("selectPath", selectPath);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a completed shot moves on. No path is put in the intent, and this screen finishes
		// after starting the crop.
		if (resultCode == RESULT_OK && requestCode == TAKE_PICTURE) {
			// 拍照后裁剪
			intent = new Intent(this, CropPic_Activity.class);
			intent.putExtra("from", 11);
			startActivity(intent);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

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
			// The tag holds the ImageView so recycled cells skip findViewById.
			ImageView personalpic_item_image;
			if (convertView == null) {
				convertView = View.inflate(PersonalPicActivity.this, R.layout.personalpic_gridview_item_layout, null);
				personalpic_item_image = (ImageView) convertView.findViewById(R.id.personalpic_item_image);
				convertView.setTag(personalpic_item_image);
			} else {
				personalpic_item_image = (ImageView) convertView.getTag();
			}
			Picasso.with(PersonalPicActivity.this).load(new File(photos.get(position))).resize(200, 200)
					.centerCrop().error(R.drawable.default_image).placeholder(R.drawable.default_image)
					.into(personalpic_item_image);
			// 选中的照片半透明
			personalpic_item_image.setAlpha(selectPath.contains(photos.get(position)) ? 0.5f : 1.0f);
			return convertView;
		}
	}
}
