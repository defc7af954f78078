package cn.daldevik.pt.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import cn.daldevik.pt.activity.LoadingActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 提醒到时的通知、再定下一次，以及应用启动时重新定提醒
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.daldevik.pt.alarm") // 让提醒代码读到测试拨的时钟
public class AlarmReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	/** 两周后那个周一（加dayOffset天）的hour:minute；测试时钟只能往后拨 */
	private static long monday(int dayOffset, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, 14);
		while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		c.add(Calendar.DAY_OF_YEAR, dayOffset);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** 由AlarmReceiver接收的那些定时 */
	private List<ShadowAlarmManager.ScheduledAlarm> reminders() {
		List<ShadowAlarmManager.ScheduledAlarm> list = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
		for (ShadowAlarmManager.ScheduledAlarm a : alarmManager.getScheduledAlarms()) {
			if (AlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
				list.add(a);
			}
		}
		return list;
	}

	private static Alarm alarm(int hour, String label, int... days) {
		Alarm alarm = new Alarm();
		alarm.enabled = true;
		alarm.hour = hour;
		alarm.minutes = 0;
		alarm.label = label;
		for (int day : days) {
			alarm.daysOfWeek.set(day, true);
		}
		return alarm;
	}

	/** 到定好的时间，把AlarmManager要发的广播交给AlarmReceiver */
	private void fireNext() {
		ShadowAlarmManager.ScheduledAlarm next = reminders().get(0);
		SystemClock.setCurrentTimeMillis(next.getTriggerAtMs());
		new AlarmReceiver().onReceive(app, shadowOf(next.operation).getSavedIntent());
	}

	@Test
	public void dueReminderNotifiesAndArmsTheNextOne() {
		SystemClock.setCurrentTimeMillis(monday(0, 7, 0));
		Alarms.addAlarm(app, alarm(8, "晨练", 0, 2));
		Alarm once = alarm(9, "");
		Alarms.addAlarm(app, once);
		assertEquals(monday(0, 8, 0), reminders().get(0).getTriggerAtMs());

		fireNext();
		List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, notifications.size());
		assertEquals("晨练", shadowOf(notifications.get(0)).getContentTitle().toString());
		Intent open = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
		assertEquals(LoadingActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(monday(0, 9, 0), reminders().get(0).getTriggerAtMs());

		// 单次提醒响过就关掉；下一次是周三的晨练
		fireNext();
		assertFalse(Alarms.getAlarm(app.getContentResolver(), once.id).enabled);
		assertEquals(monday(2, 8, 0), reminders().get(0).getTriggerAtMs());
		assertEquals(1, reminders().size());
	}

	@Test
	public void appStartRearmsEnabledReminders() {
		// 重启手机后AlarmManager里没有提醒，数据库里还有
		ContentValues values = new ContentValues();
		values.put(Alarm.HOUR, 6);
		values.put(Alarm.MINUTES, 30);
		values.put(Alarm.DAYS_OF_WEEK, 0x7f);
		values.put(Alarm.ENABLED, 1);
		values.put(Alarm.VIBRATE, 1);
		values.put(Alarm.MESSAGE, "每天练");
		app.getContentResolver().insert(AlarmProvider.CONTENT_URI, values);
		assertEquals(0, reminders().size());

		Robolectric.buildActivity(LoadingActivity.class).setup();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(AlarmRestartService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(AlarmRestartService.class, service).create().startCommand(0, 1);
		assertEquals(1, reminders().size());
	}
}
