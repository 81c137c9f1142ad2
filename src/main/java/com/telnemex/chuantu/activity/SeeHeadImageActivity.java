/*
 * Shows one avatar full screen and zoomable, taken from the URL in the "image" extra, and closes
 * when the photo is tapped. A PhotoViewAttacher on the PhotoView provides the zoom and tap
 * handling. Picasso loads the image at 500x500, center-cropped, with a default image while loading
 * or on error. With no URL, a toast says there is no photo and the view stays empty.
 */
package com.telnemex.chuantu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.telnemex.chuantu.R;
import com.telnemex.chuantu.mview.PhotoView;
import com.telnemex.chuantu.utils.map.sort.PhotoViewAttacher;
import com.squareup.picasso.Picasso;

/**
 * 查看头像的Activity
 *
 */
public class SeeHeadImageActivity extends Activity{
	private String imageUrl;//头像的地址
	private PhotoView seeheadimage;//头像控件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.seeheadimage_layout);
		imageUrl=getIntent().getStringExtra("image");//获得头像的地址
		// Concatenating with "" logs the text null instead of throwing when the extra is missing.
		Log.i("imageUrl", imageUrl+"");
		seeheadimage=(PhotoView) findViewById(R.id.seeheadimage);
		//初始化图像的缩放操作控件
		PhotoViewAttacher attacher=new PhotoViewAttacher(seeheadimage);
		if(imageUrl!=null){//有图片
			Picasso
			.with(this)
			.load(imageUrl)
			.resize(500, 500)
			.centerCrop()
			.placeholder(R.drawable.default_image)
			.error(R.drawable.default_image)
			.into(seeheadimage);
		}else{//没有图片
			Toast.makeText(this, "没有照片", 2000).show();
		}
		//设置点击事件，点击头像就会返回
		attacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(View view, float x, float y) {
				finish();
			}
		});
	}
}
