/*
 * Tests the prompts the app shows for backend replies: an optional or forced update notice, an
 * expired session and a server that refuses connections. It also checks the parameters and reply
 * codes of the HTTP helpers. The update tests set the backend.update system property and restart
 * TestServer so that it announces a version. noUpdate clears the property after each test and
 * restarts the server, so later tests get a server without the notice. Prompts appear
 * asynchronously, so the tests poll with waitFor until a dialog, toast, started activity or
 * callback value shows up.
 */
package cn.daldevik.pt.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.daldevik.pt.AppTestCase;
import cn.daldevik.pt.R;
import cn.daldevik.pt.TestServer;
import cn.daldevik.pt.action.PtBaseAction;
import cn.daldevik.pt.activity.login.QuickLoginActivity;
import cn.daldevik.pt.activity.user.ModifyPasswordActivity;
import cn.daldevik.pt.activity.user.SingModeChooseActivity;
import cn.daldevik.pt.http.common.AsynHttpClientHandler;
import cn.daldevik.pt.http.common.HttpDataHandler;
import cn.daldevik.pt.http.common.RequestUrl;
import cn.daldevik.pt.utils.StaticVariable;

import java.io.File;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** 更新提示与会话超时、服务不可用的提示；请求的参数与回复的状态 */
public class BackendPromptsTest extends AppTestCase {

	@After
	public void noUpdate() {
		// clearProperty returns the old value, so the server is restarted only after a test that
		// set the property.
		if (System.clearProperty("backend.update") != null) {
			TestServer.restart();
		}
	}

	/**
	 * Loading screen launched by updateDialog. The update tests check what it does after a button
	 * is clicked.
	 */
	private Activity mLoading;

	/** 等待提示框（加载中的对话框之后出现的MessageDialog） */
	private Dialog messageDialog() throws Exception {
		return waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The loading dialog shows first and has no tv_message. Returning null keeps waitFor
			// polling until the message dialog is the latest dialog showing.
			return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tv_message) != null ? dialog : null;
		});
	}

	private Dialog updateDialog(int flag) throws Exception {
		// 服务按设置宣布新版本（README中启动服务时的同一设置）
		TestServer.get();
		// The second field is the flag: 0 in the optional-update test and 1 in the forced ones.
		// The last field is the text checked in the dialog below.
		System.setProperty("backend.update", "2," + flag + ",1.1,修正了若干问题");
		// Restarted so the server picks up the property when it starts.
		TestServer.restart();
		mLoading = launch();
		Dialog dialog = messageDialog();
		assertEquals("修正了若干问题", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
		return dialog;
	}

	@Test
	public void optionalUpdateCanBeSkipped() throws Exception {
		Dialog dialog = updateDialog(0);
		// Button 1 skips the optional update, and loading goes on to the sing-mode screen.
		dialog.findViewById(R.id.btn_dialog_1).performClick();
		assertTrue(next(mLoading) instanceof SingModeChooseActivity);
	}

	@Test
	public void forcedUpdateDownloadsAndInstalls() throws Exception {
		Dialog dialog = updateDialog(1);
		// Button 2 downloads the package and then asks the system to install it with an
		// ACTION_VIEW intent.
		dialog.findViewById(R.id.btn_dialog_2).performClick();
		Intent install = waitFor(() -> shadowOf(app()).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file named in the intent must not be empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void forcedUpdateRefusedExits() throws Exception {
		Dialog dialog = updateDialog(1);
		dialog.findViewById(R.id.btn_dialog_1).performClick();
		// Refusing a forced update finishes the loading screen and starts no other activity.
		assertTrue(mLoading.isFinishing());
		assertEquals(null, shadowOf(mLoading).getNextStartedActivity());
	}

	private Activity submitPasswordChange() {
		// Marks the app as logged in while the test backend holds no session for it, so the
		// request gets the expired-session reply.
		StaticVariable.mIsLogin = true;
		Activity activity = start(new Intent(app(), ModifyPasswordActivity.class));
		((EditText) activity.findViewById(R.id.et_old_pwd)).setText("abc123");
		((EditText) activity.findViewById(R.id.et_new_pwd)).setText("abc456");
		((EditText) activity.findViewById(R.id.et_new_pwd_2)).setText("abc456");
		activity.findViewById(R.id.tv_ok).performClick();
		return activity;
	}

	@Test
	public void expiredSessionOffersLoginAgain() throws Exception {
		TestServer.get();
		Activity activity = submitPasswordChange();
		Dialog dialog = messageDialog();
		// The expired-session reply has cleared the login flag.
		assertFalse(StaticVariable.mIsLogin);
		TextView relogin = (TextView) dialog.findViewById(R.id.btn_dialog_2);
		assertEquals("重新登录", relogin.getText().toString());
		relogin.performClick();
		assertEquals(QuickLoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusedConnectionShowsServerUnavailable() throws Exception {
		BackendServer server = TestServer.get();
		// With the server stopped, the connection is refused. The finally block restarts the
		// server so later tests find it running.
		server.stop();
		try {
			submitPasswordChange();
			assertEquals(app().getString(R.string.message_server_unavailable),
					waitFor(() -> ShadowToast.getTextOfLatestToast()));
		} finally {
			TestServer.restart();
		}
	}

	/** 不显示提示的请求收到非JSON的回复（未登录时的登录页），仍按错误400交给调用方 */
	@Test
	public void nonJsonReplyIsAnErrorWithoutPrompt() throws Exception {
		TestServer.get();
		// A one-element array lets the anonymous handler write the code. 0 means no callback has
		// come yet, which the waitFor below treats as null.
		final int[] state = new int[1];
		HttpDataHandler handler = new HttpDataHandler() {
			@Override
			public void response(int code, Object data, String url, int id) {
				state[0] = code;
			}

			@Override
			public void error(int code, Object data, String url, int id) {
				state[0] = code;
			}
		};
		PtBaseAction action = new PtBaseAction(handler, null, false);
		action.get(RequestUrl.URL_USERINFO_LOAD, action);
		// When not logged in, the backend answers with its login page. That non-JSON text reaches
		// the handler as code 400, and no prompt is shown.
		assertEquals(400, (int) waitFor(() -> state[0] == 0 ? null : state[0]));
	}

	/** GET请求带上调用方给的参数 */
	@Test
	public void getSendsItsParameters() throws Exception {
		// The phone is registered first, so the reply the test expects depends on the phone
		// parameter reaching the server.
		TestServer.get().addUser("13800000011", "abc123");
		final String[] reply = new String[1];
		RequestParams params = new RequestParams();
		params.put("phone", "13800000011");
		new AsynHttpClientHandler(app(), false).get(RequestUrl.RG_PHONE, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, String text) {
				reply[0] = text;
			}

			@Override
			public void onFailure(int status, Header[] headers, String text, Throwable e) {
				// Failure also sets reply, so waitFor ends in that case too.
				reply[0] = "FAILED " + status;
			}
		});
		assertTrue(waitFor(() -> reply[0]).contains("\"Y\""));
	}

	/** 只给地址的请求不关心回复：照样发出（这里是退出登录） */
	@Test
	public void getWithUrlOnlyIsSent() throws Exception {
		login("13800000012", "abc123");
		// This get takes no callback, so the only sign that it was sent is the end of the session.
		new AsynHttpClientHandler(app(), false).get(RequestUrl.URL_LOGOUT);
		// Polls until the user-info request stops answering with JSON, which happens once the
		// logout has ended the session.
		waitFor(() -> !sync("GET", RequestUrl.URL_USERINFO_LOAD, null).startsWith("{"));
	}
}
