/*
 * Loads local images, scaled down for a target size, off the main thread and keeps them in an
 * in-memory LRU cache. loadNativeImage returns a cached bitmap at once. On a miss it returns null,
 * decodes the image on a two-thread pool, caches the result by path and posts the callback to the
 * main looper. Only the one instance created with the class exists.
 */
package com.telnemex.chuantu.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

/**
 * 本地图片加载：在线程池里按指定大小缩小读取图片，读完在主线程回调，并放进内存缓存。
 */
public class NativeImageLoader {
	private static NativeImageLoader mInstance = new NativeImageLoader();
	private LruCache<String, Bitmap> mMemoryCache;
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(2);
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private NativeImageLoader() {
		// 用最大内存的 1/4 来缓存图片（单位 KB）
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Capacity and entry sizes are both in KB: the capacity is a quarter of the heap limit,
		// and each bitmap costs rowBytes times height.
		mMemoryCache = new LruCache<String, Bitmap>(maxMemory / 4) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	public static NativeImageLoader getInstance() {
		return mInstance;
	}

	/**
	 * 加载本地图片：缓存里有就直接返回；没有就返回 null，在后台读取，读完调用 mCallBack
	 * 
	 * @param path 图片路径
	 * @param mPoint 需要的大小（宽、高）
	 */
	public Bitmap loadNativeImage(final String path, final Point mPoint,
			final NativeImageCallBack mCallBack) {
		// The key is the path alone, so asking for the same file at a different size returns the
		// bitmap decoded first. Two requests for a path not yet cached each decode it and each get
		// a callback.
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap == null) {
			mImageThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					final Bitmap mBitmap = decodeThumbBitmapForFile(path, mPoint.x, mPoint.y);
					if (mBitmap != null) {
						mMemoryCache.put(path, mBitmap);
					}
					// The callback runs even when decoding failed, with a null bitmap, and in that
					// case nothing is cached.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mCallBack.onImageLoader(mBitmap, path);
						}
					});
				}
			});
		}
		return bitmap;
	}

	/** 按 viewWidth、viewHeight 缩小读取图片 */
	private Bitmap decodeThumbBitmapForFile(String path, int viewWidth, int viewHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = computeScale(options, viewWidth, viewHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	private int computeScale(BitmapFactory.Options options, int viewWidth, int viewHeight) {
		int inSampleSize = 1;
		// Doubles while both halved sides stay at or above the view size. Example: 4000x3000 for a
		// 200x200 view gives 8 (500x375), since 16 would bring the height down to 187.
		while (options.outWidth / (inSampleSize * 2) >= viewWidth
				&& options.outHeight / (inSampleSize * 2) >= viewHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/** 图片读完的回调（在主线程） */
	public interface NativeImageCallBack {
		public void onImageLoader(Bitmap bitmap, String path);
	}
}
