/*
 * Tests reminder alarms through Robolectric's shadow AlarmManager and NotificationManager. A due
 * reminder must post a notification and arm the next one, and on app start the reminders kept in
 * the database must be armed again. reminders() narrows the scheduled alarms to those aimed at
 * AlarmReceiver. fire() calls the receiver directly, as if AlarmManager had fired. Each test
 * compares the trigger time of the armed reminder with a time built by daysLater().
 */
package cn.daldevik.pt.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import cn.daldevik.pt.AppTestCase;
import cn.daldevik.pt.TestServer;
import cn.daldevik.pt.activity.LoadingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 提醒到时的通知、再定下一次，以及应用启动时重新定提醒
 */
public class AlarmReceiverTest extends AppTestCase {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the app's AlarmManager. It records scheduled alarms without firing them, and
	 * reminders() reads from it.
	 */
	private final ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/** 由AlarmReceiver接收的那些定时 */
	private List<ShadowAlarmManager.ScheduledAlarm> reminders() {
		List<ShadowAlarmManager.ScheduledAlarm> list = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
		for (ShadowAlarmManager.ScheduledAlarm a : alarmManager.getScheduledAlarms()) {
			// Alarms are matched on the class of the intent saved in each PendingIntent, so alarms
			// aimed at other components are left out.
			if (AlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
				list.add(a);
			}
		}
		return list;
	}

	/**
	 * Only the hour and minute are taken from at. Each day index passed in is set in daysOfWeek,
	 * and with none given the reminder has no repeat days.
	 */
	private static Alarm alarm(Calendar at, String label, int... days) {
		Alarm alarm = new Alarm();
		alarm.enabled = true;
		alarm.hour = at.get(Calendar.HOUR_OF_DAY);
		alarm.minutes = at.get(Calendar.MINUTE);
		alarm.label = label;
		for (int day : days) {
			alarm.daysOfWeek.set(day, true);
		}
		return alarm;
	}

	/** AlarmManager到时发给AlarmReceiver的广播 */
	private void fire(int alarmId) {
		// Calls onReceive directly with the ALARM_ID extra, as AlarmManager would deliver it, so
		// the test never waits for real time to pass.
		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class).putExtra(Alarms.ALARM_ID, alarmId));
	}

	/**
	 * Works on a copy so the caller's calendar is not moved, then drops seconds and milliseconds
	 * because reminders are set to the minute. For example, 08:15:42.123 with days 1 gives
	 * 08:15:00.000 on the next day.
	 */
	private static long daysLater(Calendar at, int days) {
		Calendar c = (Calendar) at.clone();
		c.add(Calendar.DAY_OF_YEAR, days);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** 两条提醒都定在此刻这一分钟，所以都算已到时 */
	@Test
	public void dueReminderNotifiesAndArmsTheNextOne() throws Exception {
		Calendar now = Calendar.getInstance();
		// Calendar counts Sunday as 1 through Saturday as 7, and adding 5 modulo 7 turns that into
		// Monday 0 through Sunday 6. For example, Wednesday (4) becomes 2.
		int today = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// Repeats today and two days later. The one-off below has no days.
		Alarm weekly = alarm(now, "晨练", today, (today + 2) % 7);
		Alarm once = alarm(now, "");
		Alarms.addAlarm(app, weekly);
		Alarms.addAlarm(app, once);
		// 最近要响的是明天此刻的单次提醒
		assertEquals(daysLater(now, 1), reminders().get(0).getTriggerAtMs());
		// The ALARM_ID extra in the armed PendingIntent names the one-off, so the one-off is due
		// first.
		assertEquals(once.id, shadowOf(reminders().get(0).operation).getSavedIntent().getIntExtra(Alarms.ALARM_ID, -1));

		// 单次提醒响过就关掉，下一次是后天的晨练
		fire(once.id);
		// Firing the one-off disables it in the database. Today's weekly slot has already passed,
		// so the next armed reminder is the weekly one two days later.
		assertFalse(Alarms.getAlarm(app.getContentResolver(), once.id).enabled);
		assertEquals(daysLater(now, 2), reminders().get(0).getTriggerAtMs());

		fire(weekly.id);
		List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// One notification comes from each fire, the one-off and the weekly reminder.
		assertEquals(2, notifications.size());
		// Notifications are looked up by alarm id, so each reminder has its own notification.
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(weekly.id);
		assertEquals("晨练", shadowOf(notification).getContentTitle().toString());
		// 提醒保存时震动开着：通知带震动，应用也声明了震动权限
		assertTrue((notification.defaults & Notification.DEFAULT_VIBRATE) != 0);
		assertTrue(Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions).contains("android.permission.VIBRATE"));
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(LoadingActivity.class.getName(), open.getComponent().getClassName());
		// Firing the weekly reminder leaves the next trigger two days later, and exactly one
		// reminder stays armed.
		assertEquals(daysLater(now, 2), reminders().get(0).getTriggerAtMs());
		assertEquals(1, reminders().size());
	}

	@Test
	public void appStartRearmsEnabledReminders() throws Exception {
		// 重启手机后AlarmManager里没有提醒，数据库里还有
		ContentValues values = new ContentValues();
		// The row is inserted straight through AlarmProvider, so nothing is armed yet and only the
		// app start can arm it.
		values.put(Alarm.HOUR, 6);
		values.put(Alarm.MINUTES, 30);
		values.put(Alarm.DAYS_OF_WEEK, 0x7f);
		values.put(Alarm.ENABLED, 1);
		values.put(Alarm.VIBRATE, 1);
		values.put(Alarm.MESSAGE, "每天练");
		app.getContentResolver().insert(AlarmProvider.CONTENT_URI, values);
		assertEquals(0, reminders().size());

		TestServer.get();
		assertTrue(launch() instanceof LoadingActivity);
		// Robolectric records started services without running them. The test therefore builds
		// AlarmRestartService from the recorded intent and runs onStartCommand itself.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AlarmRestartService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(AlarmRestartService.class, service).create().startCommand(0, 1);
		assertEquals(1, reminders().size());
	}
}
