/*
 * Wraps the shared AsyncHttpClient so that every request passes through mCommonResponseHandler
 * before reaching the caller. Each get or post stores the caller's handler in mResponseHandler and
 * then sends the request with the common handler. The common handler forwards start, progress and
 * finish. When mIsNeedCheckState is on, it turns a success body that does not parse to a JSON
 * object into a session-timeout failure. Failures and timeouts are posted to mHandler, which shows
 * a toast or a re-login dialog on the Activity. Because mResponseHandler is a single field, each
 * instance delivers callbacks to whichever handler was set most recently.
 */
package cn.daldevik.pt.http.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.daldevik.pt.R;
import cn.daldevik.pt.http.AsyncHttpClient;
import cn.daldevik.pt.http.AsyncHttpResponseHandler;
import cn.daldevik.pt.http.RequestParams;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.JsonUtil;
import cn.daldevik.pt.utils.SLog;
import cn.daldevik.pt.utils.StaticVariable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

public class AsynHttpClientHandler {
	private Activity mActivity;
	/**
	 * Defaults to true. When true, failures show a toast and success bodies are checked for a JSON
	 * object.
	 */
	private boolean mIsNeedCheckState = true;
	private AsyncHttpResponseHandler mResponseHandler;
	public static final int MSG_SHOW_ERR_MSG = 1;
	public static final int MSG_SHOW_SESSION_TIMEOUT_MSG = 2;
	/**
	 * This is the app-wide client from HttpUtils, so its cookies and proxy settings are shared
	 * with every other instance.
	 */
	private AsyncHttpClient mAsyncHttpClient = HttpUtils.getAsyncHttpClient();

	private AsyncHttpResponseHandler mCommonResponseHandler = new AsyncHttpResponseHandler() {

		// Reads the body through the caller's handler, so that handler's getResponseData decides
		// how the body is collected. Any status of 300 or more becomes a failure; for example, a
		// 302 goes to sendFailureMessage carrying an HttpResponseException(302, reason).
		@Override
		public void sendResponseMessage(HttpResponse response) throws IOException {
			// do not process if request has been cancelled
			if (!Thread.currentThread().isInterrupted()) {
				StatusLine status = response.getStatusLine();
				byte[] responseBody = null;
				responseBody = AsynHttpClientHandler.this.mResponseHandler.getResponseData(response.getEntity());
				// additional cancellation check as getResponseData() can take
				// non-zero time to process
				if (!Thread.currentThread().isInterrupted()) {
					if (status.getStatusCode() >= 300) {
						sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), responseBody,
								new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
					} else {
						sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(), responseBody);
					}
				}
			}
		}

		@Override
		public void onStart() {
			mResponseHandler.onStart();
		}

		@Override
		public void onFinish() {
			mResponseHandler.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// The caller receives net_SUCCES (200), not the real status code. For example, a 201
			// response reaches onSuccess as 200.
			int state = HttpDataHandler.net_SUCCES;
			if (mIsNeedCheckState) {
				// 判断session 是否过期
				String response = null;
				if (responseBody == null) {
					response = null;
				} else {
					try {
						// If the charset is unsupported, the exception is swallowed and response
						// stays null, which falls into the session-timeout branch below.
						response = new String(responseBody, getCharset());
					} catch (UnsupportedEncodingException e) {
					}
				}
				JSONObject jObj = null;
				if (response != null) {
					JsonUtil jutil = JsonUtil.newJsonUtil(response);
					jObj = jutil.getJsonObject();
				}
				// A null body, or text that JsonUtil cannot turn into an object, is treated as an
				// expired session. The timeout dialog is posted and the caller gets onFailure with
				// state 400 (net_parser_TIMEOUT) instead of onSuccess.
				if (response == null || jObj == null) {
					// 弹出session过期框
					Message.obtain(mHandler, MSG_SHOW_SESSION_TIMEOUT_MSG).sendToTarget();
					state = HttpDataHandler.net_parser_TIMEOUT;
					mResponseHandler.onFailure(state, headers, responseBody, new Throwable("login session timeout"));
					return;
				}
			}
			mResponseHandler.onSuccess(state, headers, responseBody);
		}

		@Override
		public void onProgress(int bytesWritten, int totalSize) {
			mResponseHandler.onProgress(bytesWritten, totalSize);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Every transport or HTTP failure reaches the caller as net_ConnectFailed (11). The
			// real status code survives only in the Throwable.
			int state = HttpDataHandler.net_ConnectFailed;
			if (mIsNeedCheckState) {
				Message.obtain(mHandler, MSG_SHOW_ERR_MSG).sendToTarget();
			}
			mResponseHandler.onFailure(state, headers, responseBody, error);
		}
	};

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object. The
	 * object must therefore be created on a thread with a Looper, such as the main thread, or
	 * construction throws.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_ERR_MSG:
				showErrorMsg();
				break;
			case MSG_SHOW_SESSION_TIMEOUT_MSG:
				showSessionTimeoutMsg();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A Context that is not an Activity leaves mActivity null. Callbacks still arrive, but no
	 * toast or dialog is shown.
	 */
	public AsynHttpClientHandler(Context mContext) {
		if (mContext instanceof Activity)
			mActivity = (Activity) mContext;
	}

	public AsynHttpClientHandler(Context mContext, boolean isNeedCheckState) {
		if (mContext instanceof Activity)
			mActivity = (Activity) mContext;
		mIsNeedCheckState = isNeedCheckState;
	}

	/**
	 * Sends a request whose result is ignored. The empty handler still receives the state checks,
	 * so an unusable body or a failure can still trigger the dialog or toast.
	 */
	public void get(String url) {
		// 不关心结果的请求：回调交给一个空的处理
		get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	public void get(String url, AsyncHttpResponseHandler responseHandler) {
		get(null, url, null, responseHandler);
	}

	public void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		get(null, url, params, responseHandler);
	}

	public void get(Context context, String url, AsyncHttpResponseHandler responseHandler) {
		get(context, url, null, responseHandler);
	}

	public void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		get(context, url, null, params, responseHandler);
	}

	/**
	 * Every get overload ends here. The caller's handler is stored before the request starts so
	 * that the common handler can forward to it.
	 */
	public void get(Context context, String url, Header[] headers, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		mResponseHandler = responseHandler;
		mAsyncHttpClient.get(context, url, headers, params, mCommonResponseHandler);
	}

	public void post(String url, AsyncHttpResponseHandler responseHandler) {
		post(url, null, responseHandler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		post(null, url, params, responseHandler);
	}

	/**
	 * The post overloads mirror the get overloads. Each one replaces mResponseHandler and hands
	 * the common handler to the client.
	 */
	public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		mResponseHandler = responseHandler;
		mAsyncHttpClient.post(context, url, params, mCommonResponseHandler);
	}

	public void post(Context context, String url, HttpEntity entity, String contentType,
			AsyncHttpResponseHandler responseHandler) {
		mResponseHandler = responseHandler;
		mAsyncHttpClient.post(context, url, entity, contentType, mCommonResponseHandler);
	}

	public void post(Context context, String url, Header[] headers, RequestParams params, String contentType,
			AsyncHttpResponseHandler responseHandler) {
		mResponseHandler = responseHandler;
		mAsyncHttpClient.post(context, url, headers, params, contentType, mCommonResponseHandler);
	}

	public void post(Context context, String url, Header[] headers, HttpEntity entity, String contentType,
			AsyncHttpResponseHandler responseHandler) {
		mResponseHandler = responseHandler;
		mAsyncHttpClient.post(context, url, headers, entity, contentType, mCommonResponseHandler);
	}

	/**
	 * Runs on mHandler's thread, which keeps the Toast on the thread that created this object.
	 */
	private void showErrorMsg() {
		if (mActivity != null)
			Toast.makeText(mActivity, mActivity.getString(R.string.message_server_unavailable), Toast.LENGTH_SHORT)
					.show();
	}

	/**
	 * 会话过期，弹出提示。
	 */
	private void showSessionTimeoutMsg() {
		// Login state is cleared before the Activity check, so it is reset even when no dialog can
		// be shown.
		StaticVariable.mIsLogin = false;
		StaticVariable.userInfo = null;
		if (mActivity != null && !mActivity.isFinishing()) {
			// Cancel has no listener and only closes the dialog. The re-login button calls
			// CommonUtils.login with the same Activity.
			CommonUtils.showAlertDialog(mActivity, false, null, mActivity.getString(R.string.login_session_timeout),
					mActivity.getString(R.string.cancel), mActivity.getString(R.string.login_reset), null,
					new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SLog.d("PtBaseAction", "showSessionTimeoutMsg relogin");
						CommonUtils.login(mActivity);
					}
					});
		}
	}
}
