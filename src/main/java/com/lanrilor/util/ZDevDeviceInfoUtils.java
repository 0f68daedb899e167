package com.lanrilor.util;

import android.os.Environment;

public class ZDevDeviceInfoUtils {

	/**
	 * True when external storage is mounted.
	 */
	public static boolean ExistSDCard() {
		// The constant is on the left, so a null state gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
