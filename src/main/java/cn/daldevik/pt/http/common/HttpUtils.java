/*
 * Owns the single async and sync HTTP clients for the app. It applies any system proxy once, at
 * class load. Getting the sync client first copies the async client's cookie store into it, so
 * both send the same session cookies. Logout sends a snapshot of the cookies from a background
 * thread.
 */
package cn.daldevik.pt.http.common;

import android.content.Context;

import cn.daldevik.pt.http.AsyncHttpClient;
import cn.daldevik.pt.http.SyncHttpClient;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtils {
	/**
	 * These static instances are shared by every caller for the life of the process.
	 */
	private static AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	private static SyncHttpClient syncHttpClient = new SyncHttpClient();

	static {
		// 系统设置了全局代理时，请求经代理发出
		String proxyHost = System.getProperty("http.proxyHost");
		if (proxyHost != null && proxyHost.length() > 0) {
			// The port defaults to 80. A non-numeric http.proxyPort makes parseInt throw during
			// class initialization, which fails the class with ExceptionInInitializerError.
			int proxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
			asyncHttpClient.setProxy(proxyHost, proxyPort);
			syncHttpClient.setProxy(proxyHost, proxyPort);
		}
	}

	public static AsyncHttpClient getAsyncHttpClient() {
		return asyncHttpClient;
	}

	public static SyncHttpClient getSyncHttpClient() {
		// Cookies are shared on every call, so sync requests carry the cookies the async client
		// holds at that moment.
		DefaultHttpClient dClient = HttpUtils.getDefalutHttpClient();
		DefaultHttpClient syncDClient = HttpUtils.getSyncDefalutHttpClient();
		if (dClient != null && syncDClient != null) {
			CookieStore cs = dClient.getCookieStore();
			syncDClient.setCookieStore(cs);
		}
		return syncHttpClient;
	}

	/**
	 * 异步client
	 */
	public static DefaultHttpClient getDefalutHttpClient() {
		// Returns null when the underlying client is not a DefaultHttpClient, and callers that
		// dereference the result would then throw.
		if (asyncHttpClient == null || !(asyncHttpClient.getHttpClient() instanceof DefaultHttpClient)) {
			return null;
		}
		return (DefaultHttpClient) asyncHttpClient.getHttpClient();
	}

	public static DefaultHttpClient getSyncDefalutHttpClient() {
		if (syncHttpClient == null || !(syncHttpClient.getHttpClient() instanceof DefaultHttpClient)) {
			return null;
		}
		return (DefaultHttpClient) syncHttpClient.getHttpClient();
	}

	public static void loginOut() {
		// 退出请求带着此刻的会话cookie发出，调用方随后清除cookie也不影响
		final BasicCookieStore cookies = new BasicCookieStore();
		for (Cookie cookie : getDefalutHttpClient().getCookieStore().getCookies()) {
			cookies.addCookie(cookie);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				getSyncDefalutHttpClient().setCookieStore(cookies);
				// The sync client blocks, so it runs on its own thread. Its result is discarded.
				syncHttpClient.get(RequestUrl.URL_LOGOUT);
			}
		}).start();
	}

	/**
	 * 取消请求
	 */
	public static void cancelRequests(Context context) {
		// Passing true interrupts running requests, which makes AsynHttpClientHandler's interrupt
		// checks skip the callbacks.
		asyncHttpClient.cancelRequests(context, true);
	}

}
