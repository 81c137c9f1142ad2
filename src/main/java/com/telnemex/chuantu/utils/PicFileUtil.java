/*
 * Handles camera capture around one fixed cache file, Acache.jpg under ASoohue/CameraCache on
 * external storage. photo launches the camera to write that file with request code 1; after the
 * capture returns, getPath gives the file's path and right loads it through BitmapUtil. getSDPath
 * supplies the camera paths and shows a toast when storage is not mounted. getPhotos separately
 * lists image paths from MediaStore.
 */
package com.telnemex.chuantu.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PicFileUtil {
	private float scaleW = 1;
	private float scaleH = 1;
	private Context context;

	/**
	 * This request code goes to startActivityForResult, so the launching activity's
	 * onActivityResult sees 1 for capture results.
	 */
	private static final int TAKE_PICTURE = 1;

	public PicFileUtil(Context context) {
		this.context = context;
	}

	/**
	 * Shows a toast and returns null when external storage is not mounted.
	 */
	private String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED); // 判断sd卡是否存在

		if (sdCardExist) {
			// 获取目录
			sdDir = Environment.getExternalStorageDirectory();

		} else {
			// 提示需要插入sd卡
			Toast.makeText(context, "请检查SD卡，再重试。", 2000).show();
			return null;
		}

		return sdDir.toString();

	}

	public String getPath() {
		String FileName = "Acache.jpg";
		File f = new File(getSDPath() + "/ASoohue/CameraCache", FileName);
		return f.getPath();
	}

	public Bitmap right() {
		Bitmap b = null;
		Toast.makeText(context, "获取图片", 2000).show();
		String FileName = "Acache.jpg";
		File f = new File(getSDPath() + "/ASoohue/CameraCache", FileName);

		// When the file is missing, returns null after a toast; otherwise it returns the bitmap
		// from BitmapUtil.getScaleDraw.
		if (f.exists()) {
			b = BitmapFactory.decodeFile(f.getAbsolutePath());

			b = BitmapUtil.getScaleDraw(f.getPath());
		} else {

			Toast.makeText(context, "文件不存在！", Toast.LENGTH_SHORT).show();
		}
		return b;
	}

	public void photo(Activity activity) {

		// 拍照缓存目录，没有SD卡时不拍照
		String sdPath = getSDPath();
		// Without mounted storage the camera is never launched; getSDPath has already shown its
		// toast.
		if (sdPath == null) {
			return;
		}
		final File PHOTO_DIR = new File(sdPath + "/ASoohue/CameraCache");
		try {

			// 目录不存在则创建
			if (!PHOTO_DIR.exists()) {
				boolean iscreat = PHOTO_DIR.mkdirs();

				Log.e("YAO", iscreat + "");
			}
			String FileName = "Acache.jpg";

			// Every capture targets the same file name, so a new photo overwrites the previous
			// one.
			final File mCurrentPhotoFile = new File(PHOTO_DIR, FileName);

			Intent intent = getTakePickIntent(mCurrentPhotoFile);

			activity.startActivityForResult(intent, TAKE_PICTURE);

		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "photoPickerNotFoundText",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 读取手机中的照片，新的在前
	 */
	public List<String> getPhotos() {
		List<String> photos = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " desc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Skips rows with no path, or whose file no longer exists on disk, so the list
				// holds only files that are present.
				if (cursor.getString(0) != null && new File(cursor.getString(0)).exists()) {
					photos.add(cursor.getString(0));
				}
			}
			cursor.close();
		}
		return photos;
	}

	/***
	 * 生成拍照的Intent，照片保存到传递来的路径
	 * 
	 * @param f
	 *            路径
	 * @return
	 */
	private Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));

		// 后面的参数是设置画面质量的， 0-1，1最佳
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		return intent;
	}
}
