package com.dm.llbx.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dm.codelib.download.DownLService;
import com.dm.codelib.utils.CacheFileUtil;
import com.dm.llbx.DmLbx;
import com.dm.llbx.SdkTest;
import com.dm.llbx.info.SDKString;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class PushTest extends SdkTest {

	private Notification push() {
		NotificationManager nm = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(PushNotifiView.PUSH_ID);
	}

	@Test
	public void initSetsADailyAlarmAtTheNextOfEachAlertTime() {
		DmLbx.init(activity());
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		waitFor(() -> shadowOf(am).getScheduledAlarms().size() == 3);
		List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		long now = System.currentTimeMillis();
		StringBuilder times = new StringBuilder();
		for (ScheduledAlarm alarm : alarms) {
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
			assertTrue(alarm.getTriggerAtMs() > now
					&& alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(alarm.getTriggerAtMs());
			times.append(String.format("%02d:%02d#", cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.MINUTE)));
			assertEquals(PushAlarmCom.getPUSH_ALARM_ACTION(app),
					shadowOf(alarm.operation).getSavedIntent().getAction());
		}
		for (String t : "08:30#12:00#20:30#".split("#")) {
			assertTrue(times.toString(), times.toString().contains(t + "#"));
		}

		PushAlarmCom.initAlarm(app);
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());
	}

	@Test
	public void aPushShowsItsAdAndItsTapRunsTheAd() {
		DmLbx.showPushView(app);
		waitFor(() -> push() != null);
		assertEquals("记账本", push().extras.getString(Notification.EXTRA_TITLE));
		waitForRecord("requestType", "2", "pageId", "9", "showAdId", "10401");

		deliver();
		Intent tap = shadowOf(push().contentIntent).getSavedIntent();
		app.sendBroadcast(tap);
		waitForRecord("requestType", "3", "showAdId", "10401");
		deliver();
		assertEquals(DownLService.class.getName(), otherServices.get(0).getComponent().getClassName());
	}

	@Test
	public void theAlarmShowsAPushOnlyLongAfterInit() {
		deliver();
		long now = System.currentTimeMillis();
		CacheFileUtil.putLong("PushAlarm_Time", now, app);
		app.sendBroadcast(new Intent(PushAlarmCom.getPUSH_ALARM_ACTION(app)));
		runFor(500);
		assertNull(push());

		CacheFileUtil.putLong("PushAlarm_Time", now - SDKString.ALARM_WUCHA_TIME - 1000, app);
		app.sendBroadcast(new Intent(PushAlarmCom.getPUSH_ALARM_ACTION(app)));
		waitFor(() -> push() != null);
	}
}
