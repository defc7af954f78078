/*
 * Sits between callers and AlarmProvider: add, set, enable and delete each write through the
 * ContentResolver and then call setNextAlert. setNextAlert scans every enabled reminder with
 * calculateAlarm, keeps the earliest, and arms one AlarmManager broadcast for it, so this code
 * keeps at most one system alarm pending and AlarmReceiver arms the next after it fires.
 */
package cn.daldevik.pt.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import cn.daldevik.pt.utils.SLog;

import java.util.Calendar;

/**
 * 提醒的增删改查，以及用AlarmManager定下一次提醒（同一时间只定最近的一条）
 */
public class Alarms {

	/**
	 * AlarmReceiver收到的Intent里提醒id的键
	 */
	public static final String ALARM_ID = "alarm_id";

	/**
	 * 新增并写回alarm.id，返回这条提醒下次响的时间(ms)
	 */
	public static long addAlarm(Context context, Alarm alarm) {
		ContentValues values = createContentValues(alarm);
		Uri uri = context.getContentResolver().insert(AlarmProvider.CONTENT_URI, values);
		// parseId reads the id the provider appended to the returned URI, so the caller's object
		// now points at its row.
		alarm.id = (int) ContentUris.parseId(uri);

		// Computed for this reminder alone, even if it is disabled or another one is armed first.
		long timeInMillis = calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek);
		setNextAlert(context);
		return timeInMillis;
	}

	public static void deleteAlarm(Context context, int alarmId) {
		// -1 is the id of a reminder never inserted, so there is nothing to delete or reschedule.
		if (alarmId == -1) {
			return;
		}
		ContentResolver contentResolver = context.getContentResolver();
		contentResolver.delete(ContentUris.withAppendedId(AlarmProvider.CONTENT_URI, alarmId), null, null);
		setNextAlert(context);
	}

	/**
	 * 全部提醒，按时间排序；提醒改动时游标会收到通知
	 */
	public static Cursor getAlarmsCursor(ContentResolver contentResolver) {
		return contentResolver.query(AlarmProvider.CONTENT_URI, Alarm.ALARM_QUERY_COLUMNS, null, null,
				Alarm.DEFAULT_SORT_ORDER);
	}

	private static Cursor getFilteredAlarmsCursor(ContentResolver contentResolver) {
		// Left unsorted; calculateNextAlert compares the times itself.
		return contentResolver.query(AlarmProvider.CONTENT_URI, Alarm.ALARM_QUERY_COLUMNS,
				Alarm.ENABLED + "=?", new String[]{"1"}, null);
	}

	private static ContentValues createContentValues(Alarm alarm) {
		// The id column is left out, so an insert lets SQLite number the row and an update keeps
		// its id.
		ContentValues values = new ContentValues(7);
		values.put(Alarm.ENABLED, alarm.enabled ? 1 : 0);
		values.put(Alarm.HOUR, alarm.hour);
		values.put(Alarm.MINUTES, alarm.minutes);
		values.put(Alarm.DAYS_OF_WEEK, alarm.daysOfWeek.getCoded());
		values.put(Alarm.VIBRATE, alarm.vibrate ? 1 : 0);
		values.put(Alarm.MESSAGE, alarm.label);
		values.put(Alarm.ALERT, alarm.alert == null ? null : alarm.alert.toString());
		return values;
	}

	/**
	 * 不存在时返回null
	 */
	public static Alarm getAlarm(ContentResolver contentResolver, int alarmId) {
		Cursor cursor = contentResolver.query(ContentUris.withAppendedId(AlarmProvider.CONTENT_URI, alarmId),
				Alarm.ALARM_QUERY_COLUMNS, null, null, null);
		Alarm alarm = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				alarm = new Alarm(cursor);
			}
			cursor.close();
		}
		return alarm;
	}

	/**
	 * 按id覆盖，返回这条提醒下次响的时间(ms)
	 */
	public static long setAlarm(Context context, Alarm alarm) {
		ContentValues values = createContentValues(alarm);
		context.getContentResolver().update(ContentUris.withAppendedId(AlarmProvider.CONTENT_URI, alarm.id),
				values, null, null);

		long timeInMillis = calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek);
		setNextAlert(context);
		return timeInMillis;
	}

	public static void enableAlarm(final Context context, final int id, boolean enabled) {
		ContentValues values = new ContentValues(1);
		values.put(Alarm.ENABLED, enabled ? 1 : 0);
		// Only the enabled column changes; the other fields stay as stored.
		context.getContentResolver().update(ContentUris.withAppendedId(AlarmProvider.CONTENT_URI, id),
				values, null, null);
		setNextAlert(context);
	}

	/**
	 * 在启用的提醒里找最早要响的一条，没有则返回null
	 */
	private static Alarm calculateNextAlert(final Context context) {
		Alarm alarm = null;
		long minTime = Long.MAX_VALUE;
		Cursor cursor = getFilteredAlarmsCursor(context.getContentResolver());
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					Alarm a = new Alarm(cursor);
					long time = calculateAlarm(a.hour, a.minutes, a.daysOfWeek);
					// On a tie the row read first is kept.
					if (time < minTime) {
						minTime = time;
						alarm = a;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return alarm;
	}

	/**
	 * 用AlarmManager定最近的一条启用的提醒，到时由AlarmReceiver接收；没有启用的提醒就取消
	 */
	public static void setNextAlert(final Context context) {
		Alarm alarm = calculateNextAlert(context);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		if (alarm == null) {
			// Extras do not count when Intents are matched, so this still matches the broadcast
			// armed earlier with an id extra and cancels it.
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			am.cancel(sender);
			return;
		}
		long atTimeInMillis = calculateAlarm(alarm.hour, alarm.minutes, alarm.daysOfWeek);
		intent.putExtra(ALARM_ID, alarm.id);
		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending broadcast, so
		// arming one reminder drops the one armed before.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// From KitKat on, set() may be deferred by the system, so setExact is used to ring on the
		// minute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			am.setExact(AlarmManager.RTC_WAKEUP, atTimeInMillis, sender);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, atTimeInMillis, sender);
		}
		SLog.d("Alarms", "next alarm " + alarm.id + " at " + atTimeInMillis);
	}

	/**
	 * 下次响的时间：今天这时刻已过（含正好这一分）就从明天算，再顺延到下一个重复日
	 */
	static long calculateAlarm(int hour, int minute, Alarm.DaysOfWeek daysOfWeek) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());

		int nowHour = c.get(Calendar.HOUR_OF_DAY);
		int nowMinute = c.get(Calendar.MINUTE);
		// A time equal to the current minute counts as passed, so a reminder saved for the current
		// minute moves to tomorrow.
		if (hour < nowHour || hour == nowHour && minute <= nowMinute) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		// Example: on Wednesday at 08:00, a 07:30 Monday-only reminder first moves to Thursday
		// 07:30; Thursday maps to 3, the next set day is 4 days on, giving Monday 07:30. A
		// one-time reminder gets -1 and is not moved.
		int addDays = daysOfWeek.getNextAlarm(c);
		if (addDays > 0) {
			c.add(Calendar.DAY_OF_WEEK, addDays);
		}
		return c.getTimeInMillis();
	}
}
