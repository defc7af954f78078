package cn.daldevik.pt;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.daldevik.pt.http.common.HttpUtils;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.StaticVariable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 测试基类：每个测试后清空应用的静态状态（数据库单例、会话cookie、登录状态、界面列表），
 * 并提供从启动图标打开应用、等待异步结果和打开下一个界面的方法。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	private static final String[] DB_CLASSES = { "ClassroomRecordManagerDB", "HighPitchRecordManagerDB",
			"MidiBaseManagerDB", "MyMidiAlbumManagerDB", "MyMidiManagerDB", "MyRecordManagerDB", "SongAlbumManagerDB",
			"SongAlbumMidiManagerDB", "SongMidiManagerDB", "TrainingCountManagerDB", "TrajectoryManagerDB" };

	@After
	public void resetAppState() throws Exception {
		for (String name : DB_CLASSES) {
			Field field = Class.forName("cn.daldevik.pt.db." + name).getDeclaredField("managerDB");
			field.setAccessible(true);
			field.set(null, null);
		}
		HttpUtils.getDefalutHttpClient().getCookieStore().clear();
		StaticVariable.mIsLogin = false;
		StaticVariable.userInfo = null;
		CommonUtils.getActivityList().clear();
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** 按清单中MAIN/LAUNCHER的intent启动应用 */
	protected Activity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(intent);
	}

	/** 按intent创建并显示界面 */
	@SuppressWarnings("unchecked")
	protected Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** 运行主线程消息并推进时钟，直到条件成立（最多约10秒） */
	protected <T> T waitFor(Callable<T> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			T result = condition.call();
			if (result != null && !Boolean.FALSE.equals(result)) {
				return result;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not reached");
	}

	/** 等待activity打开下一个界面，并打开它 */
	protected Activity next(final Activity activity) throws Exception {
		Intent intent = waitFor(new Callable<Intent>() {
			@Override
			public Intent call() {
				return shadowOf(activity).getNextStartedActivity();
			}
		});
		assertNotNull(intent);
		return start(intent);
	}
}
