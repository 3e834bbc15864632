package com.dm.codelib.utils;

import android.content.Context;

public class DensityUtil {

	/**
	 * dp to px, rounded.
	 */
	public static int dip2px(Context c, float dpValue) {
		float scale = c.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
