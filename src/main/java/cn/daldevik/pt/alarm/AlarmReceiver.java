/*
 * Handles the broadcast that Alarms.setNextAlert arms: it loads the reminder named by the extra
 * id, posts a notification for it, then reschedules. A repeating reminder is simply rescheduled,
 * while a one-time one is disabled, which reschedules too.
 */
package cn.daldevik.pt.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.daldevik.pt.activity.LoadingActivity;
import cn.daldevik.pt.utils.SLog;

/**
 * 提醒到时：发一条通知（点开进入应用），单次提醒随即关闭，再定下一次提醒
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra gives -1, which matches no row SQLite numbered on insert, so the lookup
		// returns null.
		int id = intent.getIntExtra(Alarms.ALARM_ID, -1);
		Alarm alarm = Alarms.getAlarm(context.getContentResolver(), id);
		if (alarm == null) {
			// 提醒已被删除
			SLog.e("AlarmReceiver", "no alarm " + id);
			Alarms.setNextAlert(context);
			return;
		}
		showNotification(context, alarm);
		if (alarm.daysOfWeek.isRepeatSet()) {
			// If this runs within the reminder's minute, calculateAlarm counts that minute as
			// passed, so the reminder is armed for its next repeat day, not again now.
			Alarms.setNextAlert(context);
		} else {
			// 单次提醒响过即关闭（enableAlarm里也会定下一次提醒）
			Alarms.enableAlarm(context, alarm.id, false);
		}
	}

	private void showNotification(Context context, Alarm alarm) {
		// 与点桌面图标相同的Intent：应用已在运行时只把它带到前台
		Intent launch = new Intent(context, LoadingActivity.class);
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Request code alarm.id keeps one PendingIntent per reminder, and FLAG_UPDATE_CURRENT
		// refreshes an existing one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, alarm.id, launch,
				PendingIntent.FLAG_UPDATE_CURRENT);

		String title = alarm.label == null || alarm.label.trim().length() == 0 ? "练声提醒" : alarm.label;
		String text = String.format("%02d:%02d", alarm.hour, alarm.minutes) + " 该练声了";
		int defaults = Notification.DEFAULT_LIGHTS;
		// The default sound is added only when there is no custom ringtone, which setSound
		// supplies below.
		if (alarm.alert == null) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (alarm.vibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(title)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.setDefaults(defaults);
		if (alarm.alert != null) {
			builder.setSound(alarm.alert);
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Using alarm.id as the notification id makes a later firing of the same reminder replace
		// its earlier notification.
		nm.notify(alarm.id, builder.getNotification());
	}
}
