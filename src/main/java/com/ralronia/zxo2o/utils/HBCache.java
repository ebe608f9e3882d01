/*
 * Stores byte values as one file per key in an HBCache folder under the app cache directory, and
 * reads them back as UTF-8 text or as a JSONObject, returning null when that key has no file.
 */
package com.ralronia.zxo2o.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件缓存: 每个key一个文件, 放在应用的缓存目录下
 * 
 */
public class HBCache {

	private final File mCacheDir;

	private HBCache(File cacheDir) {
		mCacheDir = cacheDir;
		mCacheDir.mkdirs();
	}

	public static HBCache getInstance(Context context) {
		// Each call builds a new instance over the same folder, so instances share data only
		// through the files.
		return new HBCache(new File(context.getCacheDir(), "HBCache"));
	}

	public void put(String key, byte[] value) throws IOException {
		// Opening the stream truncates an existing file, so put replaces the key's old value
		// rather than appending to it.
		FileOutputStream out = new FileOutputStream(new File(mCacheDir, key));
		try {
			out.write(value);
		} finally {
			out.close();
		}
	}

	/* 没有缓存时返回null */
	public String getAsString(String key) throws IOException {
		File file = new File(mCacheDir, key);
		if (!file.exists()) {
			return null;
		}
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		return new String(data, "UTF-8");
	}

	/* 没有缓存时返回null */
	public JSONObject getAsJSONObject(String key) throws IOException, JSONException {
		String json = getAsString(key);
		return json == null ? null : new JSONObject(json);
	}

}
