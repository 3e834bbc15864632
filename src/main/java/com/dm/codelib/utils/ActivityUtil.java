package com.dm.codelib.utils;

import android.app.Activity;
import android.content.Context;

public class ActivityUtil {

	/**
	 * True when the context is an Activity that is not finishing, so a window may be shown on it.
	 */
	public static boolean exists(Context c) {
		return c instanceof Activity && !((Activity) c).isFinishing();
	}
}
