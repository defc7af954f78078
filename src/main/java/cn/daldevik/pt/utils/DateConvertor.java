/*
 * Static date helpers that use the default time zone through Calendar and SimpleDateFormat,
 * creating a new formatter on each call. daysBetween truncates both dates with getDate before
 * dividing, and getSeason maps today's month and day onto the fixed solar-term tables.
 */
package cn.daldevik.pt.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间转换工具
 */
public class DateConvertor {

	/** 二十四节气（按公历大致日期，从小寒起） */
	private static final String[] SOLAR_TERMS = { "小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨",
			"立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪",
			"大雪", "冬至" };
	/** 各节气所在的公历日（每月两个节气） */
	private static final int[] SOLAR_TERM_DAYS = { 6, 20, 4, 19, 6, 21, 5, 20, 6, 21, 6, 21, 7, 23, 8, 23, 8,
			23, 8, 23, 7, 22, 7, 22 };

	/** 时分，格式HHmm，如"0705" */
	public static String getHour(long millis) {
		return new SimpleDateFormat("HHmm", Locale.CHINA).format(new Date(millis));
	}

	/** 两个时间相差的毫秒数 */
	public static long getMillisBetween(long fromMillis, long toMillis) {
		return toMillis - fromMillis;
	}

	/** 取当天零点 */
	public static Date getDate(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/** 两个日期相差的天数（按日历日） */
	public static int daysBetween(Date date1, Date date2) {
		// Both dates are cut to midnight first, so 23:00 to 01:00 on the next day counts as 1 day.
		long diff = getDate(date2.getTime()).getTime() - getDate(date1.getTime()).getTime();
		// 夏令时切换时一天不足或超过24小时，四舍五入
		return (int) Math.round(diff / (24 * 60 * 60 * 1000d));
	}

	/** 当前所处的节气（最近一个已到的节气） */
	public static String getSeason() {
		Calendar c = Calendar.getInstance();
		// Each month has two slots. On 10 March the index is 4 and the day is between 6 and 21, so
		// slot 4 is used. On 3 January the day is before 6, so the index wraps to the last slot,
		// the previous December's term.
		int index = c.get(Calendar.MONTH) * 2;
		if (c.get(Calendar.DAY_OF_MONTH) >= SOLAR_TERM_DAYS[index + 1]) {
			index++;
		} else if (c.get(Calendar.DAY_OF_MONTH) < SOLAR_TERM_DAYS[index]) {
			index = (index + SOLAR_TERMS.length - 1) % SOLAR_TERMS.length;
		}
		return SOLAR_TERMS[index];
	}

	/** 显示用日期，格式yyyy-MM-dd HH:mm */
	public static String getStringToDate(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}
}
