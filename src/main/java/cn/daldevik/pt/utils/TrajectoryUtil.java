/*
 * Tracks practice history and posts one-time tips. startTrajectoryAlarm schedules a repeating
 * broadcast to TrajectoryBroadcast. setDataByMinute adds elapsed time to a stored total, updates a
 * consecutive-day streak, then passes the stored tip index to setMusicRemind. setCutting posts a
 * tip keyed by a number. Shared state lives in the CommonUtils system map and in
 * TrajectoryManagerDB, where a row's type string marks a tip as already shown, and each new row is
 * followed by a TRAJECTORY_SHOW_MESSAGE broadcast.
 */
package cn.daldevik.pt.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.daldevik.pt.activity.user.TrajectoryBroadcast;

import cn.daldevik.pt.db.TrajectoryManagerDB;
import cn.daldevik.pt.entity.TrajectoryEntity;

import java.util.Date;

public class TrajectoryUtil {

	/** 练习轨迹检查间隔：15分钟（时段提示只在整点后的15分钟内有效） */
	public static final long TRAJECTORY_INTERVAL = 15 * 60 * 1000;

	/**
	 * 定时检查练习轨迹：立即一次，之后每15分钟由TrajectoryBroadcast检查一次（重复调用只替换原定时）
	 */
	public static void startTrajectoryAlarm(Context mContext) {
		Intent intent = new Intent(mContext, TrajectoryBroadcast.class);
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
		// setRepeating below replaces the earlier alarm instead of adding a second one.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// RTC with a start time of now fires at once, then about every TRAJECTORY_INTERVAL; RTC
		// alarms do not wake a sleeping device and are delivered once it wakes.
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), TRAJECTORY_INTERVAL, pi);
	}

	/**
	 * 计算分钟数
	 */
	public static void setDataByMinute(Context mContext, long millis){
		// Any parse failure below is caught and logged; values already written stay, and the
		// remaining steps, including the tip, are skipped.
		try {
			// 累计时长
			String oldStr = CommonUtils.getSysMap(mContext, KeyConstants.TRAJECTORY_SINGLE_COUNT, "0");
			// The total is stored as a decimal string, e.g. stored "120000" plus millis 60000 is
			// written back as "180000".
			long oldmillis = Long.valueOf(oldStr).longValue();
			CommonUtils.putSysMap(mContext, KeyConstants.TRAJECTORY_SINGLE_COUNT, String.valueOf(oldmillis+millis));
			
			// 累计天数
			String dayCountStr = CommonUtils.getSysMap(mContext, KeyConstants.TRAJECTORY_CONTINUE_COUNT, "0");
			int dayCount = Integer.valueOf(dayCountStr).intValue();
			// A count of 0, the default when nothing is stored, starts a streak of 1 dated now.
			if(dayCount == 0){
				CommonUtils.putSysMap(mContext, KeyConstants.TRAJECTORY_CONTINUE_DATE, String.valueOf(System.currentTimeMillis()));
				CommonUtils.putSysMap(mContext, KeyConstants.TRAJECTORY_CONTINUE_COUNT, "1");
			}else{
				String startStr = CommonUtils.getSysMap(mContext, KeyConstants.TRAJECTORY_CONTINUE_DATE);
				long startLong = Long.valueOf(startStr).longValue();
				long endLong = System.currentTimeMillis();
				Date date1 = DateConvertor.getDate(startLong);
				Date date2 = DateConvertor.getDate(endLong);
				// The gap from the last counted session decides the streak: 1 extends it, more
				// than 1 restarts it at 1, and 0 or less leaves date and count unchanged, so
				// repeat sessions with a gap of 0 add nothing.
				int day = DateConvertor.daysBetween(date1, date2);
				if(day == 1){
					CommonUtils.putSysMap(mContext, KeyConstants.TRAJECTORY_CONTINUE_DATE, String.valueOf(System.currentTimeMillis()));
					// Moving the stored date to now makes the next call measure its gap from this
					// session; e.g. count 3 becomes 4.
					CommonUtils.putSysMap(mContext, KeyConstants.TRAJECTORY_CONTINUE_COUNT, String.valueOf(dayCount+1));
				}else if(day>1){
					CommonUtils.putSysMap(mContext, KeyConstants.TRAJECTORY_CONTINUE_DATE, String.valueOf(System.currentTimeMillis()));
					CommonUtils.putSysMap(mContext, KeyConstants.TRAJECTORY_CONTINUE_COUNT, "1");
				}
			}
			// Index of the next vowel tip, defaulting to 1 so the first call offers the first tip.
			String trajectory_music_remind = CommonUtils.getSysMap(mContext, KeyConstants.TRAJECTORY_MUSIC_REMIND, "1");
			int number = Integer.valueOf(trajectory_music_remind).intValue();
			setMusicRemind(mContext, number);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 按顺序依次提示各母音的演唱要点，每条只提示一次
	private static void setMusicRemind(Context mContext, int number) {
		TrajectoryManagerDB manageDB = TrajectoryManagerDB.getInstance(mContext);
		String type;
		String content;
		// Each case from 1 to 5 inserts its tip only if no row of that type exists, then
		// broadcasts and advances the stored index by one, so successive calls post the tips in
		// order. If the row already exists, nothing changes, the index included. Numbers above 5
		// fall to default and do nothing.
		switch (number) {
		case 1:
			type = "u";
			content = "演唱“u”母音是找到管道状态的最佳方法哦。";
			if(manageDB.getByType(type) == null){
				manageDB.insert(new TrajectoryEntity(content, String.valueOf(System.currentTimeMillis()), type, "N"));
				Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
				mContext.sendBroadcast(intent);
				CommonUtils.putSysMap(mContext, KeyConstants.TRAJECTORY_MUSIC_REMIND, String.valueOf(number+1));
			}
			break;
		case 2:
			type = "i";
			content = "演唱“i”母音的时候喉咙千万不要太紧哦。";
			if(manageDB.getByType(type) == null){
				manageDB.insert(new TrajectoryEntity(content, String.valueOf(System.currentTimeMillis()), type, "N"));
				Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
				mContext.sendBroadcast(intent);
				CommonUtils.putSysMap(mContext, KeyConstants.TRAJECTORY_MUSIC_REMIND, String.valueOf(number+1));
			}
			break;
		case 3:
			type = "a";
			content = "演唱“a”母音的时候要注意声音不要太白哦。";
			if(manageDB.getByType(type) == null){
				manageDB.insert(new TrajectoryEntity(content, String.valueOf(System.currentTimeMillis()), type, "N"));
				Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
				mContext.sendBroadcast(intent);
				CommonUtils.putSysMap(mContext, KeyConstants.TRAJECTORY_MUSIC_REMIND, String.valueOf(number+1));
			}
			break;
		case 4:
			type = "e";
			content = "演唱“e”母音的时候不要有太多的喉音哦。";
			if(manageDB.getByType(type) == null){
				manageDB.insert(new TrajectoryEntity(content, String.valueOf(System.currentTimeMillis()), type, "N"));
				Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
				mContext.sendBroadcast(intent);
				CommonUtils.putSysMap(mContext, KeyConstants.TRAJECTORY_MUSIC_REMIND, String.valueOf(number+1));
			}
			break;
		case 5:
			type = "o";
			content = "演唱“o”的时候嘴巴空间要足够大哦。";
			if(manageDB.getByType(type) == null){
				manageDB.insert(new TrajectoryEntity(content, String.valueOf(System.currentTimeMillis()), type, "N"));
				Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
				mContext.sendBroadcast(intent);
				CommonUtils.putSysMap(mContext, KeyConstants.TRAJECTORY_MUSIC_REMIND, String.valueOf(number+1));
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 根据音高来提示
	 */
	public static void setCutting(Context mContext, int number){
		TrajectoryManagerDB manageDB = TrajectoryManagerDB.getInstance(mContext);
		// Only 33, 61 and 64 post a message. The number itself, as a string, is the row type, so
		// each message is inserted and broadcast at most once, and the stored vowel index is not
		// touched here.
		switch (number) {
		case 33:
			if(manageDB.getByType(String.valueOf(number)) == null){
				manageDB.insert(new TrajectoryEntity("哇塞，都唱到A啦，有进步了，努力坚持练吧。", String.valueOf(System.currentTimeMillis()), String.valueOf(number), "N"));
				Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
				mContext.sendBroadcast(intent);
			}
			break;
		case 61:
			if(manageDB.getByType(String.valueOf(number)) == null){
				manageDB.insert(new TrajectoryEntity("好棒的低音，加油，不过记住低音要挂着位置唱哦。", String.valueOf(System.currentTimeMillis()), String.valueOf(number), "N"));
				Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
				mContext.sendBroadcast(intent);
			}
			break;
		case 64:
			if(manageDB.getByType(String.valueOf(number)) == null){
				manageDB.insert(new TrajectoryEntity("哇塞，嗨C啦，好宽的音域，真是厉害啊......", String.valueOf(System.currentTimeMillis()), String.valueOf(number), "N"));
				Intent intent = new Intent(KeyConstants.TRAJECTORY_SHOW_MESSAGE);
				mContext.sendBroadcast(intent);
			}
			break;
		default:
			break;
		}
	}
	
}
