/*
 * Checks how tips are added to the trajectory table. A repeating alarm scheduled by the startup
 * service fires a broadcast, and that broadcast or the practice utility adds tips based on values
 * kept in the system map. The helpers count tips, look one up by type and write a long into the
 * system map as a string. Each test sets those values first and then triggers the code under test.
 */
package cn.daldevik.pt.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import cn.daldevik.pt.R;
import cn.daldevik.pt.alarm.AlarmRestartService;
import cn.daldevik.pt.db.TrajectoryManagerDB;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.DateConvertor;
import cn.daldevik.pt.utils.KeyConstants;
import cn.daldevik.pt.utils.TrajectoryUtil;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class TrajectoryTest extends UserTestCase {
	/**
	 * One day in milliseconds, 86,400,000, used to move stored dates back by whole days.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private int count() {
		return TrajectoryManagerDB.getInstance(app()).queryAll().size();
	}

	private boolean has(String type) {
		return TrajectoryManagerDB.getInstance(app()).getByType(type) != null;
	}

	private void put(String key, long value) {
		CommonUtils.putSysMap(app(), key, String.valueOf(value));
	}

	/** 启动时定下每15分钟的检查；广播按天数、时长、连续天数、时段、节气添加提示，每条一次；新提示点亮练声界面的标记 */
	@Test
	public void periodicBroadcastAddsTipsOnceAndLightsBadge() throws Exception {
		Activity practice = openPractice();
		// Launching the practice screen starts the restart service, which the test then creates
		// and runs by hand so that the alarms get scheduled.
		Intent service = shadowOf((android.app.Application) app()).getNextStartedService();
		assertEquals(AlarmRestartService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(AlarmRestartService.class, service).create().startCommand(0, 1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = null;
		// The scheduled alarms are scanned for the one whose pending intent targets
		// TrajectoryBroadcast.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			if (a.operation != null && TrajectoryBroadcast.class.getName().equals(
					shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
				alarm = a;
			}
		}
		assertNotNull(alarm);
		// The check repeats every 15 minutes, which is 900,000 ms.
		assertEquals(15 * 60 * 1000L, alarm.getIntervalMs());
		assertEquals(View.INVISIBLE == practice.findViewById(R.id.authenticate).getVisibility()
				|| View.GONE == practice.findViewById(R.id.authenticate).getVisibility(), true);

		// 第7天：前4条欢迎提示、每两天一条的保健提示(4条)；练了31分钟；连续3天
		put(KeyConstants.TRAJECTORY_DAY, System.currentTimeMillis() - 6 * DAY);
		put(KeyConstants.TRAJECTORY_SINGLE_COUNT, 31 * 60 * 1000L);
		put(KeyConstants.TRAJECTORY_CONTINUE_COUNT, 3);
		alarm.operation.send();
		idle();
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		// The time-of-day tip is expected only in the first 15 minutes of hours 7, 10, 15 or 19,
		// and the season tip only on the four named terms, so the expected total depends on when
		// the test runs.
		int clock = Arrays.asList(7, 10, 15, 19).contains(hour) && now.get(Calendar.MINUTE) <= 15 ? 1 : 0;
		int season = Arrays.asList("立夏", "立春", "立秋", "冬至").contains(DateConvertor.getSeason()) ? 1 : 0;
		// The total is ten fixed tips plus up to two time-dependent ones.
		assertEquals(4 + 4 + 1 + 1 + clock + season, count());
		assertEquals(true, has("total30") && has("continuous3") && has("download7") && has("separate4"));
		ImageView badge = (ImageView) practice.findViewById(R.id.authenticate);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// 红点与所在的主题绿顶栏不同色
		int dot = ((GradientDrawable) badge.getDrawable()).getColor().getDefaultColor();
		assertEquals(true, Color.alpha(dot) == 255 && dot != app().getResources().getColor(R.color.theme_green));

		// Firing again with the same values must not add any tip a second time.
		alarm.operation.send();
		idle();
		assertEquals(4 + 4 + 1 + 1 + clock + season, count());
		// 时长再越过45分钟
		put(KeyConstants.TRAJECTORY_SINGLE_COUNT, 46 * 60 * 1000L);
		alarm.operation.send();
		idle();
		assertEquals(true, has("total45"));
	}

	/** 练声结束与成功跳过的提示，以及连续天数的规则 */
	@Test
	public void practiceEndAndSkipAddTips() throws Exception {
		// Two 60,000 ms sessions on the same day add up to 120000 and keep the streak at 1.
		TrajectoryUtil.setDataByMinute(app(), 60 * 1000L);
		TrajectoryUtil.setDataByMinute(app(), 60 * 1000L);
		assertEquals(true, has("u") && has("i"));
		assertEquals("1", CommonUtils.getSysMap(app(), KeyConstants.TRAJECTORY_CONTINUE_COUNT));
		assertEquals("120000", CommonUtils.getSysMap(app(), KeyConstants.TRAJECTORY_SINGLE_COUNT));

		// A last practice date one day back extends the streak to 2, while a date three days back
		// resets it to 1.
		put(KeyConstants.TRAJECTORY_CONTINUE_DATE, System.currentTimeMillis() - DAY);
		TrajectoryUtil.setDataByMinute(app(), 1000L);
		assertEquals("2", CommonUtils.getSysMap(app(), KeyConstants.TRAJECTORY_CONTINUE_COUNT));
		put(KeyConstants.TRAJECTORY_CONTINUE_DATE, System.currentTimeMillis() - 3 * DAY);
		TrajectoryUtil.setDataByMinute(app(), 1000L);
		assertEquals("1", CommonUtils.getSysMap(app(), KeyConstants.TRAJECTORY_CONTINUE_COUNT));

		TrajectoryUtil.setCutting(app(), 64);
		TrajectoryUtil.setCutting(app(), 64);
		TrajectoryUtil.setCutting(app(), 50);
		// count covers every tip added in this test, including the ones from the practice-end
		// calls above.
		assertEquals(4 + 1, count());
	}
}
