/*
 * Robolectric tests for the reminder screens: the list (RemindActivity), the edit screen
 * (RemindEditActivity) and the repeat-day picker (RemindRepeatActivity). Alarms are stored through
 * Alarms and the screens are then built from those alarms or from the intents the previous screen
 * started. Each test drives the screens with clicks, long clicks and simulated wheel drags. Picker
 * results are handed back to the edit screen by hand with receiveResult. The tests check the text
 * of the list rows, the stored alarms, and which alarms the shadow AlarmManager holds.
 */
package cn.daldevik.pt.activity.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import cn.daldevik.pt.AppTestCase;
import cn.daldevik.pt.R;
import cn.daldevik.pt.alarm.Alarm;
import cn.daldevik.pt.alarm.Alarms;
import cn.daldevik.pt.wheelview.WheelView;

/**
 * 提醒的三个界面：从用户中心打开提醒列表起
 */
public class RemindActivityTest extends AppTestCase {

	/**
	 * Shared by Alarms calls, the alarm-manager lookup and the intents built in the tests.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private ShadowAlarmManager alarmManager() {
		// The shadow exposes the alarms that were scheduled, so tests can check that only enabled
		// reminders are armed.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * The days are indices into daysOfWeek. For example, days 0 and 2 show as "周一、周三" in the list,
	 * and day 2 alone is stored with getCoded() == 1 << 2.
	 */
	private static Alarm alarm(int hour, int minutes, boolean enabled, String label, int... days) {
		Alarm alarm = new Alarm();
		alarm.hour = hour;
		alarm.minutes = minutes;
		alarm.enabled = enabled;
		alarm.label = label;
		for (int day : days) {
			alarm.daysOfWeek.set(day, true);
		}
		return alarm;
	}

	/** 用户中心点"提醒"打开的列表 */
	private static RemindActivity openList() {
		// setup() runs the activity through create, start and resume, so the list adapter is
		// filled before any row is read.
		return Robolectric.buildActivity(RemindActivity.class).setup().get();
	}

	private static View row(RemindActivity remind, int position) {
		ListView list = (ListView) remind.findViewById(R.id.listView);
		// The shadow ListView does not lay out children by itself, so populateItems is needed for
		// getChildAt to return a row. Calling row again after the data changes rebuilds the child
		// views.
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	private static String rowText(View row) {
		// Joins the AM/PM mark, time, repeat text and switch text with single spaces, for example
		// "上午 8:30 永不 打开".
		return text(row, R.id.tv_am_pm) + " " + text(row, R.id.tv_time) + " " + text(row, R.id.tv_repeat) + " "
				+ text(row, R.id.tv_switch);
	}

	/** 像手指一样拖动滚轮，直到停在target上再松手 */
	private static void drag(WheelView wheel, int target) {
		// Every event reuses the same timestamp, and the finger starts at y = 1000 so there is
		// room to move either way.
		long t = SystemClock.uptimeMillis();
		float y = 1000;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Moves 4 px per step, up (smaller y) while the wheel is below the target and down
		// otherwise. It stops as soon as the item matches, so it never overshoots by more than one
		// step. The 5000-step cap keeps a stuck wheel from looping forever, and the final assert
		// then fails.
		for (int i = 0; i < 5000 && wheel.getCurrentItem() != target; i++) {
			y += wheel.getCurrentItem() < target ? -4 : 4;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
		assertEquals(target, wheel.getCurrentItem());
	}

	@Test
	public void listShowsRemindersAndSwitchRearms() {
		// The enabled 14:05 alarm repeats on Monday and Wednesday. The disabled 8:30 alarm has a
		// blank label and no days, so its repeat shows "永不".
		Alarms.addAlarm(app, alarm(14, 5, true, "早练", 0, 2));
		Alarms.addAlarm(app, alarm(8, 30, false, " "));
		RemindActivity remind = openList();

		// Rows are not in insertion order: the 8:30 alarm added second is row 0. The switch text
		// names the action, so the disabled alarm shows "打开" and the enabled one shows "关闭".
		assertEquals("上午 8:30 永不 打开", rowText(row(remind, 0)));
		assertEquals("下午 2:05 早练,周一、周三 关闭", rowText(row(remind, 1)));
		// Only the enabled alarm is scheduled.
		assertEquals(1, alarmManager().getScheduledAlarms().size());

		// Switching off the only enabled alarm leaves nothing scheduled.
		row(remind, 1).findViewById(R.id.tv_switch).performClick();
		idle();
		assertEquals("下午 2:05 早练,周一、周三 打开", rowText(row(remind, 1)));
		assertNull(alarmManager().getNextScheduledAlarm());

		// Enabling a reminder with no days turns its repeat text into "单次". Its alarm is
		// scheduled, and the broadcast carries id 2, the second alarm added.
		row(remind, 0).findViewById(R.id.tv_switch).performClick();
		idle();
		assertEquals("上午 8:30 单次 关闭", rowText(row(remind, 0)));
		Intent fired = shadowOf(alarmManager().getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(2, fired.getIntExtra(Alarms.ALARM_ID, -1));
	}

	@Test
	public void addThenEditReminder() {
		RemindActivity remind = openList();
		remind.findViewById(R.id.tv_add).performClick();
		// The edit screen is built from the exact intent the add button started.
		RemindEditActivity edit = Robolectric.buildActivity(RemindEditActivity.class,
				shadowOf(remind).getNextStartedActivity()).setup().get();
		EditText name = (EditText) edit.findViewById(R.id.et_alarm_name);

		// 名称为空：不保存
		edit.findViewById(R.id.tv_ok).performClick();
		assertFalse(edit.isFinishing());
		assertNotNull(name.getError());

		// These indices give "下午 3:05" in the list: AM/PM index 1 is afternoon, hour index 3 is 3,
		// and minute index 5 is 05.
		drag((WheelView) edit.findViewById(R.id.wv_apm), 1);
		drag((WheelView) edit.findViewById(R.id.wv_hour), 3);
		drag((WheelView) edit.findViewById(R.id.wv_min), 5);
		edit.findViewById(R.id.ll_remind_repeat).performClick();
		Intent repeatIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
		RemindRepeatActivity repeat = Robolectric.buildActivity(RemindRepeatActivity.class, repeatIntent).setup().get();
		// These two items select Monday and Sunday, shown as "周一、周日".
		repeat.findViewById(R.id.rl_remind_repeat_item_1).performClick();
		repeat.findViewById(R.id.rl_remind_repeat_item).performClick();
		repeat.findViewById(R.id.tv_ok).performClick();
		assertTrue(repeat.isFinishing());
		// The result is passed with null data, so the days shown cannot come from result extras.
		shadowOf(edit).receiveResult(repeatIntent, shadowOf(repeat).getResultCode(), null);
		assertEquals("周一、周日", text(edit.getWindow().getDecorView(), R.id.tv_repeat));
		name.setText("晚练");
		edit.findViewById(R.id.tv_ok).performClick();
		assertTrue(edit.isFinishing());
		// Lets the list reload on the main looper before the new row is read.
		idle();
		assertEquals("下午 3:05 晚练,周一、周日 关闭", rowText(row(remind, 0)));

		// 点一行：编辑这条提醒
		row(remind, 0).performClick();
		Intent editIntent = shadowOf(remind).getNextStartedActivity();
		edit = Robolectric.buildActivity(RemindEditActivity.class, editIntent).setup().get();
		name = (EditText) edit.findViewById(R.id.et_alarm_name);
		assertEquals("晚练", name.getText().toString());
		assertEquals(3, ((WheelView) edit.findViewById(R.id.wv_hour)).getCurrentItem());
		drag((WheelView) edit.findViewById(R.id.wv_apm), 0);
		name.setText("晨练");
		edit.findViewById(R.id.tv_ok).performClick();
		idle();
		// Only AM/PM and the name changed, and the count stays 1, so saving updated the existing
		// alarm instead of adding one.
		assertEquals("上午 3:05 晨练,周一、周日 关闭", rowText(row(remind, 0)));
		assertEquals(1, ((ListView) remind.findViewById(R.id.listView)).getCount());
	}

	@Test
	public void repeatDaysKeptOnlyWithOk() {
		Alarms.addAlarm(app, alarm(7, 0, true, "练", 2));
		// The alarm added first gets id 1, which is opened directly through the "alarm_id" extra.
		Intent intent = new Intent(app, RemindEditActivity.class).putExtra("alarm_id", 1);
		RemindEditActivity edit = Robolectric.buildActivity(RemindEditActivity.class, intent).setup().get();

		// 勾上周一后不按确定就返回
		edit.findViewById(R.id.ll_remind_repeat).performClick();
		Intent repeatIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
		RemindRepeatActivity repeat = Robolectric.buildActivity(RemindRepeatActivity.class, repeatIntent).setup().get();
		// Hook 3 marks Wednesday (day 2), the stored day, so hook n stands for day n - 1.
		assertEquals(View.VISIBLE, repeat.findViewById(R.id.iv_hook_3).getVisibility());
		repeat.findViewById(R.id.rl_remind_repeat_item_1).performClick();
		assertEquals(View.VISIBLE, repeat.findViewById(R.id.iv_hook_1).getVisibility());
		// Back closes the picker without OK, and the edit screen must still show only the stored
		// Wednesday.
		repeat.onBackPressed();
		assertTrue(repeat.isFinishing());
		shadowOf(edit).receiveResult(repeatIntent, shadowOf(repeat).getResultCode(), null);
		assertEquals("周三", text(edit.getWindow().getDecorView(), R.id.tv_repeat));

		// 再进来：看不到刚才的勾，按确定也不会带上它
		edit.findViewById(R.id.ll_remind_repeat).performClick();
		repeatIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
		repeat = Robolectric.buildActivity(RemindRepeatActivity.class, repeatIntent).setup().get();
		// The Monday tick from the abandoned visit is not shown again, so pressing OK now must not
		// add it.
		assertEquals(View.INVISIBLE, repeat.findViewById(R.id.iv_hook_1).getVisibility());
		repeat.findViewById(R.id.tv_ok).performClick();
		shadowOf(edit).receiveResult(repeatIntent, shadowOf(repeat).getResultCode(), null);
		assertEquals("周三", text(edit.getWindow().getDecorView(), R.id.tv_repeat));
		edit.findViewById(R.id.tv_ok).performClick();
		// Only bit 2 (value 4) is set: Wednesday survives, and the unconfirmed Monday never
		// reached storage.
		assertEquals(1 << 2, Alarms.getAlarm(app.getContentResolver(), 1).daysOfWeek.getCoded());
	}

	@Test
	public void editKeepsChosenRingtone() {
		Alarm saved = alarm(7, 0, true, "练");
		// An explicit ringtone URI is stored; saving after a name-only edit must keep it.
		saved.alert = Uri.parse("content://media/internal/audio/media/7");
		Alarms.addAlarm(app, saved);
		Intent intent = new Intent(app, RemindEditActivity.class).putExtra("alarm_id", 1);
		RemindEditActivity edit = Robolectric.buildActivity(RemindEditActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.et_alarm_name)).setText("晨练");
		edit.findViewById(R.id.tv_ok).performClick();
		assertEquals(saved.alert, Alarms.getAlarm(app.getContentResolver(), 1).alert);
	}

	@Test
	public void longPressDeletesAfterConfirmOnly() {
		Alarms.addAlarm(app, alarm(9, 0, true, "练"));
		RemindActivity remind = openList();

		// The long click must be consumed and must show a confirm dialog rather than open the edit
		// screen.
		assertTrue(row(remind, 0).performLongClick());
		assertNull(shadowOf(remind).getNextStartedActivity());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The second dialog button confirms the deletion. The alarm row, the list entry and its
		// scheduled alarm must all be gone.
		dialog.findViewById(R.id.btn_dialog_2).performClick();
		idle();

		assertNull(Alarms.getAlarm(app.getContentResolver(), 1));
		assertEquals(0, ((ListView) remind.findViewById(R.id.listView)).getCount());
		assertNull(alarmManager().getNextScheduledAlarm());
	}
}
