/*
 * Provides a key/value store on disk: each named cache is a folder under the app cache directory,
 * and each key is one file in it. Strings are stored as UTF-8, objects through Java serialization
 * and bitmaps as PNG, all funnelled through putBytes and getBytes. There is one instance per
 * folder path, so all callers of the same folder share its lock.
 */
package com.telnemex.chuantu.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地缓存：每个缓存是应用缓存目录下的一个文件夹，每个 key 存成其中一个文件，数据不过期。
 */
public class ACache {

	/**
	 * Keyed by absolute path, so get(ctx) and get(ctx, "ACache") return the same instance.
	 */
	private static Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();
	private File cacheDir;

	/** 默认缓存 */
	public static ACache get(Context ctx) {
		return get(ctx, "ACache");
	}

	/** 指定名字的缓存 */
	public static ACache get(Context ctx, String cacheName) {
		File f = new File(ctx.getCacheDir(), cacheName);
		// Locked so that two threads asking for the same new name cannot create two instances with
		// separate locks.
		synchronized (mInstanceMap) {
			ACache cache = mInstanceMap.get(f.getAbsolutePath());
			if (cache == null) {
				cache = new ACache(f);
				mInstanceMap.put(f.getAbsolutePath(), cache);
			}
			return cache;
		}
	}

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	/**
	 * The folder is created lazily on first write. Keys are used directly as file names, so they
	 * must be valid names, such as 32-character MD5 strings.
	 */
	private File newFile(String key) {
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return new File(cacheDir, key);
	}

	private synchronized void putBytes(String key, byte[] value) {
		FileOutputStream out = null;
		try {
			// Opening the stream truncates any existing file, so a put replaces the old value
			// entirely.
			out = new FileOutputStream(newFile(key));
			out.write(value);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private synchronized byte[] getBytes(String key) {
		File file = new File(cacheDir, key);
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			// Reads in 8 KB chunks until end of stream, so files of any size come back whole.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 保存文本 */
	public void put(String key, String value) {
		try {
			putBytes(key, value.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 读取文本，没有时返回 null */
	public String getAsString(String key) {
		byte[] data = getBytes(key);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 保存可序列化的对象 */
	public void put(String key, Serializable value) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(value);
			oos.close();
			putBytes(key, baos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 读取对象，没有时返回 null */
	public Object getAsObject(String key) {
		byte[] data = getBytes(key);
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			Object object = ois.readObject();
			ois.close();
			return object;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 保存图片（PNG） */
	public void put(String key, Bitmap value) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		value.compress(Bitmap.CompressFormat.PNG, 100, baos);
		putBytes(key, baos.toByteArray());
	}

	/** 读取图片，没有时返回 null */
	public Bitmap getAsBitmap(String key) {
		byte[] data = getBytes(key);
		if (data == null) {
			return null;
		}
		// decodeByteArray returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** 清空这个缓存 */
	public synchronized void clear() {
		// listFiles returns null when the folder was never created, so clearing an unused cache
		// does nothing.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
