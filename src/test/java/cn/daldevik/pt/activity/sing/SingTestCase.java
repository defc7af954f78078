package cn.daldevik.pt.activity.sing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import cn.daldevik.pt.AppTestCase;
import cn.daldevik.pt.R;
import cn.daldevik.pt.TestServer;
import cn.daldevik.pt.http.RequestParams;
import cn.daldevik.pt.http.TextHttpResponseHandler;
import cn.daldevik.pt.http.common.HttpUtils;
import cn.daldevik.pt.http.common.RequestUrl;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.StaticVariable;
import cn.daldevik.pt.widget.WheelSelectPopupWindow;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * 练声、录音测试的共同准备：后台替代服务、每个数据源的MediaInfo、已选的唱法音域和练习曲
 */
public abstract class SingTestCase extends AppTestCase {

	/** 最近创建的MediaPlayer的影子 */
	protected static ShadowMediaPlayer sPlayer;

	@Before
	public void prepareSing() {
		TestServer.get();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sPlayer = shadow);
		// 练习曲1：每小节1800ms，第1小节从1800ms开始，共35小节
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(70000, 0));
		CommonUtils.saveSongChooseInfo(app(), "0", "", 0);
		CommonUtils.saveStartTonality(app(), 40); // 第7小节
		CommonUtils.saveHigtTonality(app(), 48); // 第11小节，转到第26小节
		CommonUtils.saveLowTonality(app(), 36); // 停在第31小节末
	}

	/** 已选唱法时从启动图标进入练声界面 */
	protected PracticeActivity openPractice() throws Exception {
		CommonUtils.saveSingMode(app(), "01");
		return (PracticeActivity) next(launch());
	}

	/** 在替代服务上开账号并用应用的http客户端登录，会话cookie留在应用的cookie库里 */
	protected void login(String phone) {
		TestServer.get().addUser(phone, "123456");
		final String[] body = new String[1];
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				body[0] = responseString;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				body[0] = responseString;
			}
		};
		HttpUtils.getSyncHttpClient().get(RequestUrl.URL_LOGIN_INDEX, handler);
		Matcher m = Pattern.compile("name=\"lt\" value=\"([^\"]+)\"").matcher(String.valueOf(body[0]));
		if (!m.find()) throw new AssertionError("no login page: " + body[0]);
		RequestParams params = new RequestParams();
		params.add("username", phone);
		params.add("password", "123456");
		params.add("lt", m.group(1));
		HttpUtils.getSyncHttpClient().post(RequestUrl.URL_LOGIN_ANDROID, params, handler);
		if (!body[0].contains("\"Y\"")) throw new AssertionError("login failed: " + body[0]);
		StaticVariable.mIsLogin = true;
	}

	/**
	 * 伴奏从起始小节开始：应用在prepare后seekTo，再start()/pause()/start()；真机保留这次定位，
	 * 影子在pause时丢掉它，所以这里核对请求的位置后替影子完成定位
	 */
	protected static void startsAt(int position) {
		assertEquals(position, sPlayer.getPendingSeek());
		sPlayer.setCurrentPosition(position);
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

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(target);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** 点对话框的第二个按钮（确定） */
	protected static void confirmDialog() {
		View button = ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_2);
		assertNotNull(button);
		button.performClick();
	}

	/** 滚轮弹框选第index项后点确定 */
	protected static void chooseInWheel(Activity activity, int index) throws Exception {
		WheelSelectPopupWindow popup = field(activity, "mSelectPopupWindow");
		popup.setCurrentItem(index);
		popup.getContentView().findViewById(R.id.tv_wheel_ok).performClick();
	}
}
