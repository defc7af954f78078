package cn.daldevik.pt;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.daldevik.pt.http.RequestParams;
import cn.daldevik.pt.http.TextHttpResponseHandler;
import cn.daldevik.pt.http.common.HttpUtils;
import cn.daldevik.pt.http.common.RequestUrl;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.StaticVariable;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * 测试基类：每个测试后清空应用的静态状态（数据库单例、会话cookie、登录状态、界面列表），
 * 并提供从启动图标打开应用、等待异步结果、打开下一个界面、登录替代服务和设定当前网络等方法。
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

	/** 运行主线程上已到期的消息 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 等待最近的提示为text */
	protected void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 当前连上的网络（影子默认的网络没有类型名，应用按类型名判断Wi-Fi） */
	protected ConnectivityManager activeNetwork(int type, String typeName) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		shadowOf(cm).setActiveNetworkInfo(info);
		return cm;
	}

	/** 用应用的同步http客户端发请求（与应用共用会话cookie），返回响应文本，失败时为"FAILED ..." */
	protected static String sync(String method, String url, RequestParams params) {
		final String[] body = new String[1];
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, String text) {
				body[0] = text;
			}

			@Override
			public void onFailure(int status, Header[] headers, String text, Throwable e) {
				body[0] = "FAILED " + status + " " + text + " " + e;
			}
		};
		if ("GET".equals(method)) {
			HttpUtils.getSyncHttpClient().get(url, handler);
		} else {
			HttpUtils.getSyncHttpClient().post(url, params, handler);
		}
		return String.valueOf(body[0]);
	}

	/** 在替代服务上开账号并用应用的http客户端登录，会话cookie留在应用的cookie库里 */
	protected void login(String phone, String password) {
		TestServer.get().addUser(phone, password);
		String page = sync("GET", RequestUrl.URL_LOGIN_INDEX, null);
		Matcher lt = Pattern.compile("name=\"lt\" value=\"([^\"]+)\"").matcher(page);
		if (!lt.find()) throw new AssertionError("no login page: " + page);
		RequestParams params = new RequestParams();
		params.put("username", phone);
		params.put("password", password);
		params.put("lt", lt.group(1));
		params.put("execution", "e1s1");
		params.put("_eventId", "submit");
		String reply = sync("POST", RequestUrl.URL_LOGIN_ANDROID, params);
		if (!reply.contains("\"Y\"")) throw new AssertionError("login failed: " + reply);
		StaticVariable.mIsLogin = true;
	}
}
