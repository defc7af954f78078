/*
 * Drives the account screens end to end under Robolectric against a local BackendServer. Each test
 * seeds a user on the server, opens screens with start, moves along with next and click, and
 * checks field errors, toasts and the login state kept in StaticVariable. Login state, the cookie
 * store of the app's HTTP client and the LocalBroadcastManager singleton outlive a single screen,
 * so setUp clears the broadcast manager and the login helper resets mIsLogin before each attempt.
 * Tests use different phone numbers, so each adds its own user. Server-side effects such as logout
 * are checked over a direct HTTP connection that carries a chosen session cookie.
 */
package cn.daldevik.pt.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.daldevik.pt.AppTestCase;
import cn.daldevik.pt.R;
import cn.daldevik.pt.TestServer;
import cn.daldevik.pt.activity.user.FeedbackActivity;
import cn.daldevik.pt.activity.user.ModifyPasswordActivity;
import cn.daldevik.pt.activity.user.UserCenterActivity;
import cn.daldevik.pt.activity.user.UserSettingActivity;
import cn.daldevik.pt.db.HighPitchRecordManagerDB;
import cn.daldevik.pt.db.TrainingCountManagerDB;
import cn.daldevik.pt.entity.HighPitchRecordEntity;
import cn.daldevik.pt.entity.TrainingCountEntity;
import cn.daldevik.pt.http.common.CookieUtils;
import cn.daldevik.pt.http.common.HttpUtils;
import cn.daldevik.pt.http.common.RequestUrl;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.StaticVariable;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.apache.http.cookie.Cookie;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.BackendServer;

/** 账号相关的界面：快捷登录、账号登录、注册、找回密码、修改密码、意见反馈、退出登录、QQ和微信登录 */
public class AccountTest extends AppTestCase {
	private BackendServer server;

	@Before
	public void setUp() {
		server = TestServer.get();
		// 应用内广播的接收者随界面销毁注销；测试不销毁界面，每个测试换一个新的广播管理器
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
	}

	@Test
	public void accountLoginFromQuickLogin() throws Exception {
		server.addUser("13800000001", "abc123");
		// Seeds one pending training count and one high-pitch record for mpId "3". After the
		// account login the test waits until both tables are empty, which is how the upload of
		// these rows is observed.
		TrainingCountEntity count = new TrainingCountEntity();
		count.setMpId("3");
		count.setTrainingTimes(2.3);
		TrainingCountManagerDB.getInstance(app()).insert(count);
		HighPitchRecordEntity pitch = new HighPitchRecordEntity();
		pitch.setMpId("3");
		pitch.setHighPitchFlag(64);
		HighPitchRecordManagerDB.getInstance(app()).insert(pitch);

		// 从个人中心的“登录”打开快捷登录
		Activity centre = start(new Intent(app(), UserCenterActivity.class));
		centre.findViewById(R.id.vtv_login).performClick();
		Activity quick = next(centre);
		assertTrue(quick instanceof QuickLoginActivity);
		click(quick, R.id.tv_login);
		Activity login = next(quick);
		assertTrue(login instanceof LoginActivity);

		// 空的登录名被拒绝，不发请求
		click(login, R.id.login_btn);
		// An empty user name is rejected before any request, so the error is already on the field
		// right after the click and no wait is needed.
		assertEquals("登录名不能为空", edit(login, R.id.login_username).getError().toString());

		// Returns false because the helper cleared mIsLogin before the click, and the
		// wrong-password answer leaves it unset.
		assertFalse(login(login, "13800000001", "wrong1", "账号或密码错误"));
		assertTrue(login(login, "13800000001", "abc123", "登录成功"));
		assertEquals("13800000001", StaticVariable.userInfo.getUserName());
		// Account logins store auto-login data marked "Y". The third-party logins in
		// qqAndWeChatSignIn expect "N".
		assertTrue(CommonUtils.getAutoLoginData(app()).contains("\"autoLogin\":\"Y\""));
		// 待上传的练习次数和高音记录上传后删除
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TrainingCountManagerDB.getInstance(app()).queryAll().isEmpty()
						&& HighPitchRecordManagerDB.getInstance(app()).queryAll().isEmpty();
			}
		});
		// Passes LoginActivity's result code back to the quick-login screen, as the system does
		// when a started screen finishes. The quick-login screen must then finish too.
		shadowOf(quick).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
		assertTrue(quick.isFinishing());
	}

	@Test
	public void registration() throws Exception {
		server.addUser("13800000002", "abc123");
		Activity login = start(new Intent(app(), LoginActivity.class));
		click(login, R.id.tv_register);
		Activity reg1 = next(login);
		assertTrue(reg1 instanceof RegisterActivity1);

		assertEquals("请输入正确的手机号码", nextError(reg1, R.id.et_phone, "1380000"));
		assertEquals("此号码已被注册", nextError(reg1, R.id.et_phone, "13800000002"));

		text(reg1, R.id.et_phone, "13800000003");
		click(reg1, R.id.bt_next);
		Activity reg2 = next(reg1);
		assertTrue(reg2 instanceof RegisterActivity2);
		final String code = smsCode(reg2, "13800000003");

		// Picks a code certain to differ from the one the server sent: if the server sent 111111
		// the test types 222222, otherwise 111111.
		text(reg2, R.id.et_code_sms, code.equals("111111") ? "222222" : "111111");
		text(reg2, R.id.et_pwd, "pass123");
		click(reg2, R.id.bt_next);
		toast("验证码错误");

		text(reg2, R.id.et_code_sms, code);
		click(reg2, R.id.bt_next);
		toast("注册成功");
		assertTrue(reg2.isFinishing());
		// As in the login flow, the first registration step finishes once the second step's result
		// reaches it.
		shadowOf(reg1).receiveResult(reg2.getIntent(), shadowOf(reg2).getResultCode(), null);
		assertTrue(reg1.isFinishing());

		assertTrue(login(start(new Intent(app(), LoginActivity.class)), "13800000003", "pass123", "登录成功"));
	}

	@Test
	public void forgottenPassword() throws Exception {
		server.addUser("13800000004", "old123");
		Activity login = start(new Intent(app(), LoginActivity.class));
		click(login, R.id.tv_wjpassword);
		Activity fp1 = next(login);
		assertTrue(fp1 instanceof ForgottenPassword1);

		assertEquals("此号码未被注册", nextError(fp1, R.id.et_phone, "13800000005"));
		text(fp1, R.id.et_phone, "13800000004");
		click(fp1, R.id.bt_next);
		Activity fp2 = next(fp1);
		assertTrue(fp2 instanceof ForgottenPassword2);
		text(fp2, R.id.et_code_sms, smsCode(fp2, "13800000004"));
		text(fp2, R.id.et_pwd, "new456");
		click(fp2, R.id.bt_next);
		toast("新密码设置成功,重新登录");
		assertTrue(fp2.isFinishing());

		// Each attempt opens a new login screen, because a successful login finishes the screen it
		// ran on.
		assertFalse(login(start(new Intent(app(), LoginActivity.class)), "13800000004", "old123", "账号或密码错误"));
		assertTrue(login(start(new Intent(app(), LoginActivity.class)), "13800000004", "new456", "登录成功"));
	}

	@Test
	public void changePassword() throws Exception {
		server.addUser("13800000006", "old123");
		assertTrue(login(start(new Intent(app(), LoginActivity.class)), "13800000006", "old123", "登录成功"));
		Activity setting = start(new Intent(app(), UserSettingActivity.class));
		click(setting, R.id.rl_modify_password);
		Activity modify = next(setting);
		assertTrue(modify instanceof ModifyPasswordActivity);

		// The first three cases fail locally and set the new-password error during the click. The
		// next two need the server and report by toast, so their return value is ignored.
		assertEquals("新密码和旧密码不能一样", modifyError(modify, "old123", "old123", "old123"));
		assertEquals("两次密码不一致", modifyError(modify, "old123", "new456", "new457"));
		assertEquals("密码为6至16位字母或数字", modifyError(modify, "old123", "n1", "n1"));
		modifyError(modify, "bad123", "new456", "new456");
		toast("原密码错误");
		modifyError(modify, "old123", "new456", "new456");
		toast("密码修改成功");
		assertTrue(modify.isFinishing());

		assertFalse(login(start(new Intent(app(), LoginActivity.class)), "13800000006", "old123", "账号或密码错误"));
		assertTrue(login(start(new Intent(app(), LoginActivity.class)), "13800000006", "new456", "登录成功"));
	}

	@Test
	public void feedback() throws Exception {
		Activity setting = start(new Intent(app(), UserSettingActivity.class));
		click(setting, R.id.rl_feedback);
		Activity feedback = next(setting);
		assertTrue(feedback instanceof FeedbackActivity);

		assertEquals("请输入正确的手机号码", nextError(feedback, R.id.et_phone, "12345"));
		text(feedback, R.id.et_phone, "13800000007");
		click(feedback, R.id.tv_ok);
		assertEquals("意见不能为空", edit(feedback, R.id.et_opinion_content).getError().toString());

		text(feedback, R.id.et_opinion_content, "希望多一些练声曲");
		click(feedback, R.id.tv_ok);
		toast("感谢您的反馈，我们会尽快处理，谢谢");
		assertTrue(feedback.isFinishing());
		// The server keeps feedback as {phone, content} pairs, and the last pair must be this
		// submission.
		String[] last = server.feedbacks().get(server.feedbacks().size() - 1);
		assertEquals("13800000007", last[0]);
		assertEquals("希望多一些练声曲", last[1]);
	}

	@Test
	public void logoutFromSettingsAndUserCentre() throws Exception {
		server.addUser("13800000008", "abc123");
		assertTrue(login(start(new Intent(app(), LoginActivity.class)), "13800000008", "abc123", "登录成功"));
		String session = sessionCookie();
		// For a session the server still knows, the user-info endpoint answers with a JSON object,
		// so a body starting with "{" means the session is live.
		assertTrue(userInfoWith(session).startsWith("{"));
		Activity setting = start(new Intent(app(), UserSettingActivity.class));
		// While logged in, this button logs out and closes the settings screen.
		click(setting, R.id.vtv_logout);
		assertFalse(StaticVariable.mIsLogin);
		assertNull(StaticVariable.userInfo);
		assertTrue(setting.isFinishing());
		// 未登录时同一按钮打开登录
		setting = start(new Intent(app(), UserSettingActivity.class));
		click(setting, R.id.vtv_logout);
		assertTrue(next(setting) instanceof QuickLoginActivity);

		assertTrue(login(start(new Intent(app(), LoginActivity.class)), "13800000008", "abc123", "登录成功"));
		String session2 = sessionCookie();
		Activity centre = start(new Intent(app(), UserCenterActivity.class));
		// The user centre's login link doubles as the logout toggle, and its label flips between
		// the two states.
		TextView toggle = (TextView) centre.findViewById(R.id.vtv_login);
		assertEquals("【退出登录】", toggle.getText().toString());
		toggle.performClick();
		assertEquals("【登录】", toggle.getText().toString());
		assertFalse(StaticVariable.mIsLogin);
		// 服务端忘掉了两次登录的会话
		waitForLoggedOut(session);
		waitForLoggedOut(session2);
	}

	@Test
	public void sessionCookieSetForParentDomainGoesWithRequests() {
		// Uses the inherited login(user, pwd), not the screen-driven helper of this class.
		login("13800000009", "abc123");
		// The cookie the app attaches to requests for the user-info URL must contain the session
		// value followed by ";".
		assertTrue(CookieUtils.getRequestCookies(RequestUrl.URL_USERINFO_LOAD).contains("PTSID=" + sessionCookie() + ";"));
	}

	@Test
	public void qqAndWeChatSignIn() throws Exception {
		Activity login = start(new Intent(app(), LoginActivity.class));
		click(login, R.id.iv_wx);
		// No WeChat client is installed on the test device, so the tap only shows the
		// not-installed toast.
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		// 微信授权成功的应用内广播由登录界面自己接收，并完成登录
		Intent wx = new Intent("WXLogin_OK");
		wx.setPackage(app().getPackageName());
		wx.putExtra("openid", "wx-openid-1");
		wx.putExtra("access_token", "wx-token-1");
		wx.putExtra("unionid", "wx-union-1");
		wx.putExtra("nickname", "微信用户");
		wx.putExtra("iconUrl", "");
		LocalBroadcastManager.getInstance(app()).sendBroadcast(wx);
		toast("登录成功");
		assertEquals("微信用户", StaticVariable.userInfo.getUserName());
		assertTrue(login.isFinishing());

		// QQ登录经替身SDK完成授权
		StaticVariable.mIsLogin = false;
		Activity quick = start(new Intent(app(), QuickLoginActivity.class));
		click(quick, R.id.iv_wx);
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

		// The QQ login completes without a QQ client on the device. The user name it reports is
		// fixed, and the test checks it below.
		click(quick, R.id.iv_qq);
		toast("登录成功");
		assertTrue(StaticVariable.mIsLogin);
		assertEquals("QQ替身用户", StaticVariable.userInfo.getUserName());
		assertTrue(quick.isFinishing());
		// 第三方账号不自动登录
		assertTrue(CommonUtils.getAutoLoginData(app()).contains("\"autoLogin\":\"N\""));
	}

	// ---------------------------------------------------------------- helpers

	/** 应用当前的会话cookie */
	private static String sessionCookie() {
		// Reads the PTSID cookie from the cookie store of the client the app uses for its own
		// requests. It throws AssertionError when no session cookie is present.
		for (Cookie c : HttpUtils.getDefalutHttpClient().getCookieStore().getCookies()) {
			if ("PTSID".equals(c.getName())) {
				return c.getValue();
			}
		}
		throw new AssertionError("no session cookie");
	}

	/** 带着某个会话cookie直接问服务端的用户信息 */
	private String userInfoWith(String session) throws Exception {
		// Proxy.NO_PROXY sends the request straight to the local server's port, not through any
		// proxy configured for the JVM.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
				+ "/pt/userinfo/load.do").openConnection(Proxy.NO_PROXY);
		conn.setRequestProperty("Cookie", "PTSID=" + session);
		try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
			// The "\\A" delimiter makes the whole response a single token. An empty body would
			// make next() throw NoSuchElementException.
			return in.useDelimiter("\\A").next();
		}
	}

	/** 等待服务端忘掉这个会话（退出登录的请求在后台线程发出） */
	private void waitForLoggedOut(final String session) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return !userInfoWith(session).startsWith("{");
			}
		});
	}

	/** 在登录界面输入并点登录，等待结果提示；返回是否登录成功 */
	private boolean login(Activity login, String user, String pwd, String expectedToast) throws Exception {
		text(login, R.id.login_username, user);
		text(login, R.id.login_password, pwd);
		// Cleared before the click, so a true value afterwards can only come from this attempt.
		// Success needs both the flag and the screen finishing.
		StaticVariable.mIsLogin = false;
		click(login, R.id.login_btn);
		toast(expectedToast);
		return StaticVariable.mIsLogin && login.isFinishing();
	}

	/** 点获取验证码，返回服务端“发出”的验证码 */
	private String smsCode(Activity activity, final String phone) throws Exception {
		click(activity, R.id.tv_get_code_sms);
		return waitFor(new Callable<String>() {
			@Override
			public String call() {
				return server.lastCode(phone);
			}
		});
	}

	/** 输入号码、点下一步，等待号码框上的错误提示 */
	private String nextError(Activity activity, int id, String phone) throws Exception {
		final EditText et = edit(activity, id);
		// Clears any earlier error first, so the wait can only end on an error set by this click.
		et.setError(null);
		text(activity, id, phone);
		// The feedback screen submits with tv_ok. The registration and password-recovery steps use
		// bt_next.
		click(activity, activity instanceof FeedbackActivity ? R.id.tv_ok : R.id.bt_next);
		return waitFor(new Callable<String>() {
			@Override
			public String call() {
				// Returns null while no error is shown, so the wait goes on until the screen sets
				// one.
				return et.getError() == null ? null : et.getError().toString();
			}
		});
	}

	/**
	 * Fills the three fields, clears the old error and toasts, then submits. It reads the error
	 * right after the click, so it sees only errors set during the click; answers from the server
	 * arrive as toasts, which the caller checks.
	 */
	private String modifyError(Activity modify, String old, String pwd, String pwd2) {
		text(modify, R.id.et_old_pwd, old);
		text(modify, R.id.et_new_pwd, pwd);
		text(modify, R.id.et_new_pwd_2, pwd2);
		edit(modify, R.id.et_new_pwd).setError(null);
		ShadowToast.reset();
		click(modify, R.id.tv_ok);
		CharSequence error = edit(modify, R.id.et_new_pwd).getError();
		return error == null ? null : error.toString();
	}

	private void toast(String expected) throws Exception {
		waitForToast(expected);
		// Resetting after a match keeps a later toast() call from being satisfied by this same
		// toast.
		ShadowToast.reset();
	}

	private static EditText edit(Activity activity, int id) {
		return (EditText) activity.findViewById(id);
	}

	private static void text(Activity activity, int id, String value) {
		edit(activity, id).setText(value);
	}
}
