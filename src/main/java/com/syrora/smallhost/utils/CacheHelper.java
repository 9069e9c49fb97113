package com.syrora.smallhost.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Object cache kept as files in the app's cache folder, one file per key. A value must be
 * Serializable at run time (lists are stored as the ArrayList they are). A value put with a save
 * time in seconds is dropped once that time has passed.
 */
public class CacheHelper {
	private static final String TAG = "CacheHelper";
	private static CacheHelper instance;

	private final File dir;

	private CacheHelper(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static synchronized CacheHelper get(Context context) {
		if (instance == null) {
			instance = new CacheHelper(new File(context.getApplicationContext().getCacheDir(), "CacheHelper"));
		}
		return instance;
	}

	public static CacheHelper getInstance(Context context) {
		return get(context);
	}

	public void put(String key, Object value) {
		put(key, value, 0);
	}

	/**
	 * Stores value under key for saveTime seconds; 0 keeps it until removed.
	 */
	public synchronized void put(String key, Object value, int saveTime) {
		if (value == null) {
			remove(key);
			return;
		}
		long expires = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : 0;
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file(key)));
			out.writeLong(expires);
			out.writeObject(value);
		} catch (IOException e) {
			Log.e(TAG, "put " + key, e);
			file(key).delete();
		} finally {
			close(out);
		}
	}

	/**
	 * Returns the value stored under key, or null when there is none or it has expired.
	 */
	public synchronized Object getAsObject(String key) {
		File f = file(key);
		if (!f.exists()) {
			return null;
		}
		FileInputStream fis = null;
		ObjectInputStream in = null;
		try {
			fis = new FileInputStream(f);
			in = new ObjectInputStream(fis);
			long expires = in.readLong();
			if (expires != 0 && System.currentTimeMillis() > expires) {
				close(in);
				f.delete();
				return null;
			}
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			Log.e(TAG, "get " + key, e);
			return null;
		} finally {
			close(in);
			close(fis);
		}
	}

	public Object getObject(String key) { return getAsObject(key); }

	public Object get(String key) { return getAsObject(key); }

	public Object b(String key) { return getAsObject(key); }

	public synchronized boolean remove(String key) {
		return file(key).delete();
	}

	public synchronized void clear() {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private File file(String key) {
		dir.mkdirs();
		try {
			return new File(dir, URLEncoder.encode(key, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}
}
