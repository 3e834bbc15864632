package com.dm.codelib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppUtil {

	/**
	 * True when a package of this name is installed.
	 */
	public static boolean checkApkExist(Context c, String packageName) {
		if (!TextUtil.notNull(packageName)) {
			return false;
		}
		try {
			c.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Asks the launcher (INSTALL_SHORTCUT broadcast) for a desk shortcut that opens cls with the int
	 * extra FRAGMNET_TYPE = fragmentType.
	 */
	public static void createDeskShortCut(Context c, String name, int iconResId, Class<?> cls, int fragmentType) {
		Intent open = new Intent(c, cls);
		open.putExtra("FRAGMNET_TYPE", fragmentType);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(c, iconResId));
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
		c.sendBroadcast(shortcut);
	}

	/**
	 * Packages of the activities that answer ACTION_MAIN + CATEGORY_HOME (the launchers).
	 */
	public static ArrayList<String> getHomeApps(Context c) {
		ArrayList<String> names = new ArrayList<String>();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> infos = c.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo ri : infos) {
			String pkg = ri.activityInfo.packageName;
			if (!names.contains(pkg)) {
				names.add(pkg);
			}
		}
		return names;
	}

	/**
	 * The application meta-data key read as an int, as text; null if absent.
	 */
	public static String getMetaInt(Context c, String key) {
		Bundle data = getMetaData(c);
		if (data == null || !data.containsKey(key)) {
			return null;
		}
		return String.valueOf(data.getInt(key));
	}

	/**
	 * The application meta-data key as text; null if absent. A value that the manifest compiler
	 * stored as a number (e.g. "10") comes back as its digits.
	 */
	public static String getMetaString(Context c, String key) {
		Bundle data = getMetaData(c);
		Object value = data == null ? null : data.get(key);
		return value == null ? null : String.valueOf(value);
	}

	private static Bundle getMetaData(Context c) {
		try {
			ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(),
					PackageManager.GET_META_DATA);
			return ai.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(e);
			return null;
		}
	}
}
