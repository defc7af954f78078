/*
 * Sends GET and POST requests through a shared AsyncHttpClient and turns each outcome into a call
 * on an HttpDataHandler. Every get and post overload gives a fresh TextHttpResponseHandler the
 * connection id, target HttpListener and URL. That handler wraps the result in a Response and
 * passes it to the listener's onError or response. When this action is the listener, onError
 * reports a connection failure, and response checks that the body is JSON, except on the login
 * URLs, before passing it on. Toasts and the session-timeout dialog are posted through mHandler,
 * and isNeedShow can turn them off.
 */
package cn.daldevik.pt.action;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.daldevik.pt.R;
import cn.daldevik.pt.http.AsyncHttpClient;
import cn.daldevik.pt.http.RequestParams;
import cn.daldevik.pt.http.ResponseHandlerInterface;
import cn.daldevik.pt.http.TextHttpResponseHandler;
import cn.daldevik.pt.http.common.HttpDataHandler;
import cn.daldevik.pt.http.common.HttpListener;
import cn.daldevik.pt.http.common.HttpUtils;
import cn.daldevik.pt.http.common.RequestUrl;
import cn.daldevik.pt.http.common.Response;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.JsonUtil;
import cn.daldevik.pt.utils.SLog;
import cn.daldevik.pt.utils.StaticVariable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

public class PtBaseAction extends HttpListener {
	public static final int MSG_SHOW_ERR_MSG = 1;
	public static final int MSG_SHOW_SESSION_TIMEOUT_MSG = 2;
	// 是否显示是异常
	private boolean isNeedShow = true;
	protected AsyncHttpClient mAsyncHttpClient;
	/**
	 * Used for toasts, dialog strings and cancellation; activity holds the same object cast to
	 * Activity, and only the dialog path checks it for null or finishing.
	 */
	private Context context;
	private Activity activity;
	private HttpDataHandler httpDataHandler;
	private static final String TAG = PtBaseAction.class.getSimpleName();

	/**
	 * The handler itself must be an Activity, because it is cast to both Activity and Context; any
	 * other type throws ClassCastException here.
	 */
	public PtBaseAction(HttpDataHandler httpDataHandler) {
		mAsyncHttpClient = HttpUtils.getAsyncHttpClient();
		this.httpDataHandler = httpDataHandler;
		activity = (Activity) httpDataHandler;
		context = (Context) httpDataHandler;
	}

	/**
	 * Here the context, not the handler, is cast to Activity, so it must be an Activity or null.
	 */
	public PtBaseAction(HttpDataHandler httpDataHandler, Context context) {
		mAsyncHttpClient = HttpUtils.getAsyncHttpClient();
		this.httpDataHandler = httpDataHandler;
		activity = (Activity) context;
		this.context = context;
	}

	public PtBaseAction(HttpDataHandler httpDataHandler, Context context, boolean isNeedShow) {
		mAsyncHttpClient = HttpUtils.getAsyncHttpClient();
		this.httpDataHandler = httpDataHandler;
		activity = (Activity) context;
		this.context = context;
		this.isNeedShow = isNeedShow;
	}

	public PtBaseAction(HttpDataHandler httpDataHandler, boolean isNeedShow) {
		mAsyncHttpClient = HttpUtils.getAsyncHttpClient();
		this.httpDataHandler = httpDataHandler;
		activity = (Activity) httpDataHandler;
		context = (Context) httpDataHandler;
		this.isNeedShow = isNeedShow;
	}

	/**
	 * Shorter overloads fill in connectionId -1 and null context, headers or params, and all of
	 * them end in the six-argument get.
	 */
	public void get(String url, HttpListener handler) {
		get(url, -1, handler);
	}

	public void get(String url, int connectionId, HttpListener handler) {
		get(null, url, null, connectionId, handler);
	}

	public void get(String url, RequestParams params, int connectionId, HttpListener handler) {
		get(null, url, params, connectionId, handler);
	}

	public void get(Context context, String url, int connectionId, HttpListener handler) {
		get(context, url, null, connectionId, handler);
	}

	public void get(Context context, String url, RequestParams params, int connectionId,
			HttpListener handler) {
		get(context, url, null, params, connectionId, handler);
	}

	/**
	 * Each call gets its own response handler, so requests running at the same time keep their
	 * connection id and URL apart; the URL stored here is the one response compares with the login
	 * URLs.
	 */
	public void get(Context context, String url, Header[] headers, RequestParams params,
			int connectionId, HttpListener handler) {
		ResponseHandlerInterface responseHandler = getResponseHandler();
		responseHandler.setConnectionId(connectionId);
		responseHandler.setHttpListener(handler);
		responseHandler.setUrl(url);
		mAsyncHttpClient.get(context, url, headers, params, responseHandler);
	}

	/**
	 * Post overloads follow the get chain down to the five-argument RequestParams form; the entity
	 * and header variants are separate entry points with the same handler setup.
	 */
	public void post(String url, HttpListener handler) {
		post(url, -1, handler);
	}

	public void post(String url, int connectionId, HttpListener handler) {
		post(null, url, null, connectionId, handler);
	}

	public void post(String url, RequestParams params, int connectionId, HttpListener handler) {
		post(null, url, params, connectionId, handler);
	}

	public void post(Context context, String url, RequestParams params, int connectionId,
			HttpListener handler) {
		ResponseHandlerInterface responseHandler = getResponseHandler();
		responseHandler.setConnectionId(connectionId);
		responseHandler.setHttpListener(handler);
		responseHandler.setUrl(url);
		mAsyncHttpClient.post(context, url, params, responseHandler);
	}

	public void post(Context context, String url, HttpEntity entity, String contentType,
			int connectionId, HttpListener handler) {

		ResponseHandlerInterface responseHandler = getResponseHandler();
		responseHandler.setConnectionId(connectionId);
		responseHandler.setHttpListener(handler);
		responseHandler.setUrl(url);

		mAsyncHttpClient.post(context, url, entity, contentType, responseHandler);
	}

	public void post(Context context, String url, Header[] headers, RequestParams params,
			String contentType, int connectionId, HttpListener handler) {
		ResponseHandlerInterface responseHandler = getResponseHandler();
		responseHandler.setConnectionId(connectionId);
		responseHandler.setHttpListener(handler);
		responseHandler.setUrl(url);
		mAsyncHttpClient.post(context, url, headers, params, contentType, responseHandler);
	}

	public void post(Context context, String url, Header[] headers, HttpEntity entity,
			String contentType, int connectionId, HttpListener handler) {
		ResponseHandlerInterface responseHandler = getResponseHandler();
		responseHandler.setConnectionId(connectionId);
		responseHandler.setHttpListener(handler);
		responseHandler.setUrl(url);
		mAsyncHttpClient.post(context, url, headers, entity, contentType, responseHandler);
	}

	/**
	 * Both callbacks read back the id, URL and listener that get or post set, so those setters
	 * have to run before the client call.
	 */
	public ResponseHandlerInterface getResponseHandler() {
		return new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {

				// The status goes into errCode and the throwable's message into errMsg; the raw
				// body is kept so the listener can still look at it.
				int connectionId = getConnectionId();

				Response response = new Response();
				response.connectionId = connectionId;
				response.errCode = statusCode;
				response.errMsg = throwable.getMessage();
				response.responseString = responseString;
				response.url = getUrl();

				getHttpListener().onError(response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				int connectionId = getConnectionId();

				Response response = new Response();
				response.connectionId = connectionId;
				response.errCode = statusCode;
				response.responseString = responseString;
				response.url = getUrl();
				getHttpListener().response(response);
			}
		};
	}

	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs this action, and the toast and dialog run on that thread.
	 */
	private Handler mHandler = new Handler() {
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
		};
	};

	private void showErrorMsg() {

		Toast.makeText(context, context.getString(R.string.message_server_unavailable),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Clears the global login flag and user info before the Activity check, so the session is
	 * reset even when no dialog can be shown.
	 */
	private void showSessionTimeoutMsg() {

		StaticVariable.mIsLogin = false;
		StaticVariable.userInfo = null;
		if (activity == null || activity.isFinishing()) {
			return;
		}

		// The last listener logs and calls CommonUtils.login with the same context; the other
		// listener slot is null.
		CommonUtils.showAlertDialog(context, false, null,
				context.getString(R.string.login_session_timeout),
				context.getString(R.string.cancel), context.getString(R.string.login_reset),
				null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SLog.d(TAG, "showSessionTimeoutMsg reset");
						CommonUtils.login(context);
					}
				});
	}

	@Override
	public final void onError(Response response) {
		String url = response.url;
		int connectionId = response.connectionId;
		int state = HttpDataHandler.net_ConnectFailed;
		if (isNeedShow) {
			Message.obtain(mHandler, MSG_SHOW_ERR_MSG).sendToTarget();
		}
		httpDataHandler.error(state, response.responseString, url, connectionId);

	}

	@Override
	public void response(Response response) {
		int state = HttpDataHandler.net_SUCCES;
		int connectionId = response.connectionId;
		String url = response.url;

		// 首页和登录接口不做JSON校验
		if (!url.equals(RequestUrl.URL_LOGIN_INDEX)
				&& !url.equals(RequestUrl.URL_LOGIN_ANDROID)) {
			JsonUtil jutil = JsonUtil.newJsonUtil(response.responseString);
			JSONObject jObj = jutil.getJsonObject();
			// 心跳接口返回非JSON时只标记状态
			if (url.equals(RequestUrl.URL_LOGIN_KEEPALIVED) && jObj == null) {
				state = HttpDataHandler.net_parser_USERNAMEORPASSWORDERROR;
			} else if (jObj == null) {
				if (isNeedShow) {
					Message.obtain(mHandler, MSG_SHOW_SESSION_TIMEOUT_MSG).sendToTarget();
				}
				state = HttpDataHandler.net_parser_TIMEOUT;
				httpDataHandler.error(state, response.responseString, url, connectionId);
				return;
			}

		}
		// Reached for the login URLs, for bodies parsed as JSON and for the heartbeat fallback,
		// each with the state chosen above.
		httpDataHandler.response(state, response.responseString, url, connectionId);
	}

	/**
	 * Cancellation goes by the context captured in the constructor, not by connection id.
	 */
	public void cancelRequest() {

		HttpUtils.cancelRequests(context);
	}
}
