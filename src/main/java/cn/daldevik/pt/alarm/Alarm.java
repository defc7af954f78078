/*
 * Models one practice reminder as a row of the alarms table: the cursor constructor reads columns
 * at the fixed positions of ALARM_QUERY_COLUMNS, and the no-argument constructor makes an unsaved
 * one at the current minute. DaysOfWeek packs the repeat days into a seven-bit mask that the table
 * stores as one integer and that Alarms uses to find the next day to ring.
 */
package cn.daldevik.pt.alarm;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Calendar;

/**
 * 一条练声提醒：时间、重复日、标题，以及是否启用
 */
public final class Alarm {

	// 表alarms的列
	public static final String _ID = "_id";
	public static final String HOUR = "hour";
	public static final String MINUTES = "minutes";
	public static final String DAYS_OF_WEEK = "daysofweek";
	public static final String ENABLED = "enabled";
	public static final String VIBRATE = "vibrate";
	public static final String MESSAGE = "message";
	public static final String ALERT = "alert";

	/**
	 * 查询的列，顺序与下面的下标一致
	 */
	static final String[] ALARM_QUERY_COLUMNS = {_ID, HOUR, MINUTES, DAYS_OF_WEEK, ENABLED, VIBRATE, MESSAGE, ALERT};
	/**
	 * Hour first, then minutes, both ascending, so the list runs from earliest in the day.
	 */
	static final String DEFAULT_SORT_ORDER = HOUR + ", " + MINUTES + " ASC";

	/**
	 * Each index must match its column's position in ALARM_QUERY_COLUMNS; reordering one without
	 * the other reads the wrong column.
	 */
	private static final int ID_INDEX = 0;
	private static final int HOUR_INDEX = 1;
	private static final int MINUTES_INDEX = 2;
	private static final int DAYS_OF_WEEK_INDEX = 3;
	private static final int ENABLED_INDEX = 4;
	private static final int VIBRATE_INDEX = 5;
	private static final int MESSAGE_INDEX = 6;
	private static final int ALERT_INDEX = 7;

	public int id;
	public boolean enabled;
	public int hour;
	public int minutes;
	public DaysOfWeek daysOfWeek;
	public boolean vibrate;
	public String label;
	/**
	 * 铃声，null为系统默认提示音
	 */
	public Uri alert;

	/**
	 * 从getAlarmsCursor的当前行读出
	 */
	public Alarm(Cursor c) {
		id = c.getInt(ID_INDEX);
		// Stored as 1 or 0; any other value reads as false.
		enabled = c.getInt(ENABLED_INDEX) == 1;
		hour = c.getInt(HOUR_INDEX);
		minutes = c.getInt(MINUTES_INDEX);
		daysOfWeek = new DaysOfWeek(c.getInt(DAYS_OF_WEEK_INDEX));
		vibrate = c.getInt(VIBRATE_INDEX) == 1;
		label = c.getString(MESSAGE_INDEX);
		String alertString = c.getString(ALERT_INDEX);
		// A null or empty alert column becomes null, meaning the default sound.
		alert = alertString == null || alertString.length() == 0 ? null : Uri.parse(alertString);
	}

	/**
	 * 新提醒：id为-1，时间为当前时间，单次
	 */
	public Alarm() {
		// An id of -1 marks a reminder not yet inserted; enabled stays false until the caller sets
		// it.
		id = -1;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		hour = c.get(Calendar.HOUR_OF_DAY);
		minutes = c.get(Calendar.MINUTE);
		vibrate = true;
		label = "";
		daysOfWeek = new DaysOfWeek(0);
	}

	/**
	 * 重复日，第i位为1表示该天提醒：0周一 1周二 ... 5周六 6周日
	 */
	public static final class DaysOfWeek {

		private static final String[] DAY_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

		private int mDays;

		public DaysOfWeek(int days) {
			mDays = days;
		}

		/**
		 * 没有重复日时为"单次"（showNever为false时为空），七天都选为"每天"，否则如"周一、周三"
		 */
		public String toString(Context context, boolean showNever) {
			if (mDays == 0) {
				return showNever ? "单次" : "";
			}
			// All seven low bits set (0x7f) means every day; for example mask 5 has bits 0 and 2,
			// so the Monday and Wednesday names are joined below.
			if (mDays == 0x7f) {
				return "每天";
			}
			StringBuilder ret = new StringBuilder();
			for (int i = 0; i < 7; i++) {
				if (isSet(i)) {
					if (ret.length() > 0) {
						ret.append("、");
					}
					ret.append(DAY_NAMES[i]);
				}
			}
			return ret.toString();
		}

		private boolean isSet(int day) {
			return ((mDays & (1 << day)) > 0);
		}

		public void set(int day, boolean set) {
			if (set) {
				mDays |= (1 << day);
			} else {
				mDays &= ~(1 << day);
			}
		}

		public void set(DaysOfWeek dow) {
			mDays = dow.mDays;
		}

		public int getCoded() {
			return mDays;
		}

		public boolean[] getBooleanArray() {
			boolean[] ret = new boolean[7];
			for (int i = 0; i < 7; i++) {
				ret[i] = isSet(i);
			}
			return ret;
		}

		public boolean isRepeatSet() {
			return mDays != 0;
		}

		/**
		 * 从c那天起到下一个重复日的天数；单次返回-1
		 */
		public int getNextAlarm(Calendar c) {
			if (mDays == 0) {
				return -1;
			}
			// Calendar的周日为1，换成周一为0
			int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			int dayCount = 0;
			for (; dayCount < 7; dayCount++) {
				if (isSet((today + dayCount) % 7)) {
					break;
				}
			}
			return dayCount;
		}
	}
}
