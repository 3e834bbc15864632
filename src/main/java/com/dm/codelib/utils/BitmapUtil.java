package com.dm.codelib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapUtil {

	/**
	 * Decodes the file, sampled down by a power of two while its longer side stays at least size
	 * px (size 0 or less: full size). Null when the file is missing or not an image.
	 */
	public static Bitmap readBitmapForBig(String path, int size) {
		if (!new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int longer = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		if (size > 0) {
			while (longer / (sample * 2) >= size) {
				sample *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
