package com.dm.codelib.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

public class ProcessUtil {

	/**
	 * Name of the process that is in the foreground (its first one when several are), or null.
	 * On Android 5 and later the list holds only processes the caller may see.
	 */
	public static String getProcessName(Context c) {
		for (RunningAppProcessInfo info : getProcesses(c)) {
			if (info.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return info.processName;
			}
		}
		return null;
	}

	/**
	 * True when a running process has exactly this name.
	 */
	public static boolean processIsRunning(Context c, String processName) {
		for (RunningAppProcessInfo info : getProcesses(c)) {
			if (info.processName.equals(processName)) {
				return true;
			}
		}
		return false;
	}

	private static List<RunningAppProcessInfo> getProcesses(Context c) {
		ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
		return list != null ? list : java.util.Collections.<RunningAppProcessInfo>emptyList();
	}
}
