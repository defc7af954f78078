/*
 * Re-arms the next reminder and the trajectory alarm each time it is started, then stops;
 * START_NOT_STICKY keeps the system from restarting it after it is killed.
 */
package cn.daldevik.pt.alarm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.daldevik.pt.utils.TrajectoryUtil;

/**
 * 每次启动应用时（LoadingActivity）重新定下一次提醒：
 * 重启手机或强行停止应用都会清掉AlarmManager里定好的提醒
 */
public class AlarmRestartService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Alarms.setNextAlert(this);
		TrajectoryUtil.startTrajectoryAlarm(this);
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
