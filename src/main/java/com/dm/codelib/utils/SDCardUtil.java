package com.dm.codelib.utils;

import android.os.Environment;

import java.io.File;

public class SDCardUtil {

	/**
	 * Root of the external storage.
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Creates the folder and any missing parents.
	 */
	public static void createFolder(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/**
	 * True when the external storage is mounted for reading and writing.
	 */
	public static boolean hasStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
