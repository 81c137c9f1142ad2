/*
 * Compresses bitmaps and writes them to external storage. compressToBytes lowers the JPEG quality
 * step by step until the bytes fit a size limit, and writeFile stores those bytes. The public
 * methods choose the limit and the target file. The target is either a timestamped .jpg in a
 * chuantu folder under the public Pictures directory, or name.png at the storage root.
 * getScaleDraw instead shrinks an image while decoding it, using a power-of-two sample size.
 */
package com.telnemex.chuantu.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.telnemex.chuantu.mdialog.CustomProgress;

/**
 * 图片的压缩和保存
 */
public class BitmapUtil {

	/** 把图片按 JPEG 压缩到不超过 maxKb，返回压缩后的字节 */
	private static byte[] compressToBytes(Bitmap bmp, int maxKb) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// Size is compared in whole KB, so a limit of 100 accepts up to 103423 bytes. Quality
		// falls by 10 from 100 and stops at 10, and whatever that gives is returned, even if it is
		// still over the limit.
		while (baos.toByteArray().length / 1024 > maxKb && options > 10) {
			baos.reset();
			options -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		return baos.toByteArray();
	}

	private static void writeFile(byte[] data, File file) {
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(data);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 压缩到 100KB 以内写入文件 */
	public static void compressBmpToFile(Bitmap bmp, File file) {
		compressBmpToFile(bmp, file, 100);
	}

	/** 压缩到 maxKb 以内写入文件 */
	public static void compressBmpToFile(Bitmap bmp, File file, int maxKb) {
		writeFile(compressToBytes(bmp, maxKb), file);
	}

	/** 质量压缩到 100KB 以内，返回压缩后的图片 */
	public static Bitmap compressImage(Bitmap image) {
		// The returned bitmap keeps the original width and height; only the JPEG quality loss
		// carries over.
		byte[] data = compressToBytes(image, 100);
		return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
	}

	/** 删除 SD 卡根目录下的 name.png */
	public static void deleteMyBitmap(Context context, String name) {
		File f = new File(Environment.getExternalStorageDirectory() + File.separator + name + ".png");
		if (f.exists()) {
			f.delete();
		}
	}

	/** 把图片保存为 SD 卡根目录下的 name.png */
	public static void saveMyBitmap(String name, Bitmap mBitmap) throws IOException {
		File f = new File(Environment.getExternalStorageDirectory() + File.separator + name + ".png");
		// If the file already exists, createNewFile does nothing and the stream overwrites it; PNG
		// ignores the quality value.
		f.createNewFile();
		FileOutputStream fOut = new FileOutputStream(f);
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		fOut.flush();
		fOut.close();
	}

	/** 相册中本应用的文件夹 */
	private static File getAlbumDir() {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "chuantu");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** 把图片保存到相册，返回文件的绝对路径 */
	public static String saveBitmap(Bitmap bmp, Context context) {
		// The name is the current millisecond, so two saves in the same millisecond write the same
		// file. Makeing a Toast needs a thread with a Looper.
		File file = new File(getAlbumDir(), System.currentTimeMillis() + ".jpg");
		writeFile(compressToBytes(bmp, 2048), file);
		Toast.makeText(context, "图片已保存到" + file.getParent(), Toast.LENGTH_SHORT).show();
		return file.getAbsolutePath();
	}

	/** 把长图压缩到 maxKb 以内保存到相册，提示用户并关掉进度框 */
	public static void saveBmpToFile(Bitmap bmp, int maxKb, Context context, CustomProgress progress) {
		File file = new File(getAlbumDir(), System.currentTimeMillis() + ".jpg");
		writeFile(compressToBytes(bmp, maxKb), file);
		// Asks the media scanner to index the new file so that it shows up in the gallery.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		Toast.makeText(context, "长图已保存到" + file.getParent(), Toast.LENGTH_SHORT).show();
	}

	/** 按大约屏幕大小（不超过 720x1280）缩小读取图片 */
	public static Bitmap getScaleDraw(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles the sample size while either halved side is still at or over its limit. Example:
		// 3000x4000 goes to 2 and then to 4, because halving again would give 375x500, under both
		// limits, so the image decodes at 750x1000.
		while (options.outWidth / (inSampleSize * 2) >= 720 || options.outHeight / (inSampleSize * 2) >= 1280) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
