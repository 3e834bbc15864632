package com.dm.llbx.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dm.codelib.utils.CacheFileUtil;
import com.dm.codelib.utils.LogUtil;

import java.util.Calendar;

/**
 * Daily push alarms. Each alarm broadcasts getPUSH_ALARM_ACTION, and ResidentService's receiver
 * shows the push.
 */
public class PushAlarmCom {
	// 已设置闹钟的个数（最大序号 + 1），initAlarm 按它取消
	private static final String PushAlarm_Count = "PushAlarm_Count";

	public static String getPUSH_ALARM_ACTION(Context con) {
		// The package name in the action keeps the alarms of different host apps apart.
		return con.getPackageName() + "PushAlarmAction";
	}

	// 同一 action 同一请求码，才能取消之前设置的闹钟
	private static PendingIntent getAlarmIntent(Context context, int index) {
		Intent intent = new Intent(getPUSH_ALARM_ACTION(context));
		return PendingIntent.getBroadcast(context, index, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/** 取消之前设置的推送闹钟 */
	public static void initAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancels request codes 0 to count - 1, which covers every index addAlarm has set.
		int count = CacheFileUtil.getInt(PushAlarm_Count, context);
		for (int i = 0; i < count; i++) {
			am.cancel(getAlarmIntent(context, i));
		}
		// Back to 0, so the next cancel loop does not redo codes that were already cancelled.
		CacheFileUtil.putInt(PushAlarm_Count, 0, context);
	}

	/**
	 * Sets a daily alarm at the next "HH:mm" (today if still ahead, else tomorrow). index is the
	 * request code, so a later call with the same index replaces the alarm.
	 */
	public static void addAlarm(Context context, String time, int index) {
		try {
			// "8:30" gives hour 8 and minute 30. Without a colon hm[1] throws, and no alarm is
			// set.
			String[] hm = time.trim().split(":");
			int hour = Integer.parseInt(hm[0].trim());
			int minute = Integer.parseInt(hm[1].trim());
			Calendar cal = Calendar.getInstance();
			// The Calendar is lenient by default, so "25:00" rolls over to 01:00 of the next day.
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			// 今天的时间已过，从明天开始
			if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// RTC_WAKEUP wakes the device. From API 19 repeating alarms are inexact and may fire
			// late.
			am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, getAlarmIntent(context, index));
			// Keeps the count at the highest index + 1: after indexes 0 and 2 it is 3.
			if (index + 1 > CacheFileUtil.getInt(PushAlarm_Count, context)) {
				CacheFileUtil.putInt(PushAlarm_Count, index + 1, context);
			}
			LogUtil.v("addAlarm " + time + " index = " + index);
		} catch (Exception e) {
			// 时间格式不对，不设置
			e.printStackTrace();
		}
	}
}
