package com.lanrilor.app;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A named cache of serialised objects, one file per key under the app's cache dir, so it outlives
 * a restart.
 */
public class ZDevCaches {
	private final File dir;

	private ZDevCaches(File dir) {
		this.dir = dir;
	}

	public static ZDevCaches get(Context ctx, String cacheName) {
		// Each cache name gets its own subdirectory. mkdirs does nothing when it already exists.
		File dir = new File(ctx.getCacheDir(), cacheName);
		dir.mkdirs();
		return new ZDevCaches(dir);
	}

	public void put(String key, Serializable value) {
		try {
			// The key is used as the file name, so it must be a valid single file name.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)));
			try {
				out.writeObject(value);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			// A failed write deletes the file, so the key then reads as missing; any earlier value
			// under it is lost as well.
			remove(key);
		}
	}

	/**
	 * The object stored under key, or null.
	 */
	public Object getObject(String key) {
		File f = new File(dir, key);
		if (!f.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// An unreadable file, or one holding a class that no longer matches, returns null, the
			// same as a missing key.
			return null;
		}
	}

	public boolean remove(String key) {
		// Returns false when there was no file for the key.
		return new File(dir, key).delete();
	}

	/**
	 * Nothing to release: each call closes its own stream.
	 */
	public void close() {
	}
}
