/*
 * Adds up the byte sizes of the app's internal cache directory and, when external storage is
 * mounted, its external cache directory, then formats the total with a unit. getExternalCacheDir
 * can give null, and getFolderSize counts that as 0.
 */
package com.telnemex.chuantu.utils;

import java.io.File;
import java.math.BigDecimal;

import android.content.Context;
import android.os.Environment;

/**
 * 缓存大小
 */
public class DataCleanManager {

	/** 应用内部缓存和外部缓存的总大小，如 "1.20MB" */
	public static String getTotalCacheSize(Context context) throws Exception {
		long cacheSize = getFolderSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheSize += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(cacheSize);
	}

	private static long getFolderSize(File file) {
		long size = 0;
		if (file == null) {
			return 0;
		}
		File[] fileList = file.listFiles();
		// listFiles gives null for a plain file or an unreadable directory, so that entry's own
		// length is used.
		if (fileList == null) {
			return file.length();
		}
		for (File f : fileList) {
			if (f.isDirectory()) {
				size += getFolderSize(f);
			} else {
				size += f.length();
			}
		}
		return size;
	}

	private static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return size + "B";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			// Each unit is used once the value reaches 1 of it, rounded half up to two places.
			// Example: 1258291 bytes is 1228.8 KB, which is 1.19999 MB, giving "1.20MB". Under
			// 1024 bytes the double is printed as it is, as in "512.0B".
			return new BigDecimal(kiloByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return new BigDecimal(megaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		return new BigDecimal(gigaByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
	}
}
