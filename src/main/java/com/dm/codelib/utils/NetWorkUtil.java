package com.dm.codelib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

	/**
	 * "WIFI" on Wi-Fi; on another network its subtype name (e.g. "LTE"), else its type name; null
	 * without a connection.
	 */
	public static String getNetWork(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return null;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		String name = info.getSubtypeName();
		return TextUtil.notNull(name) ? name : info.getTypeName();
	}
}
