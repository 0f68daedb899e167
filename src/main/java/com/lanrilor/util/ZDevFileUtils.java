package com.lanrilor.util;

import java.io.File;

public class ZDevFileUtils {

	/**
	 * Deletes everything inside dirPath, keeping the folder itself.
	 */
	public static boolean delAllFile(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		// The list is null when dirPath is not a directory or cannot be read.
		if (files == null) {
			return false;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// Subfolders are emptied first, because delete() removes only empty directories.
				delAllFile(f.getPath());
			}
			f.delete();
		}
		return true;
	}
}
