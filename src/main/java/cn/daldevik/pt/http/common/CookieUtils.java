/*
 * Reads cookies from the shared async client's cookie store and joins those that match a URL's
 * host into a "name=value;" string. It also splits that string into a map, copies the cookies into
 * the WebView CookieManager, and clears both stores. Host matching accepts the exact domain or any
 * subdomain of it.
 */
package cn.daldevik.pt.http.common;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.daldevik.pt.utils.SLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class CookieUtils {

	final static String TAG = CookieUtils.class.getSimpleName();
	public static HashMap<String, String> cookieMap = new HashMap<String, String>();
	static Map<String, HashMap<String, String>> cookieStore = new HashMap<String, HashMap<String, String>>();

	/**
	 * The result is built by appending "name=value;" for each matching cookie. Any exception,
	 * including a null client, is logged and yields whatever was built so far, often "".
	 */
	public static String getRequestCookies(String url) {
		String cookies = "";
		try {
			String hostName = getUrlHost(url);
			DefaultHttpClient aClient = HttpUtils.getDefalutHttpClient();
			CookieStore cs = aClient.getCookieStore();
			List<Cookie> cookieList = cs.getCookies();
			for (Cookie cookie : cookieList) {
				String domain = cookie.getDomain();
				// 域名相同，或cookie设给了上级域名（可带前导点）
				if (domain != null && domain.startsWith(".")) {
					domain = domain.substring(1);
				}
				// For example, the host "a.example.org" matches the domain "example.org" through
				// endsWith(".example.org"), while "badexample.org" does not match.
				if (hostName != null && (hostName.equals(domain) || hostName.endsWith("." + domain))) {
					cookies = cookies + cookie.getName() + "=" + cookie.getValue() + ";";
				}
			}
		} catch (Exception e) {
			SLog.e(TAG, e.toString());
		}
		return cookies;
	}

	/**
	 * Only pieces that split into exactly two parts on "=" are kept. "k=v" gives k→v, but "t=a=b"
	 * has three parts and "k=" has one part, so both are dropped.
	 */
	public static HashMap<String, String> getCookieMaps(String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		String[] cookies = getRequestCookies(url).split(";");
		for (int i = 0; i < cookies.length; i++) {
			if (cookies[i] != null && !cookies[i].equals("")) {
				String[] cookie = cookies[i].split("=");
				if (cookie.length == 2) {
					map.put(cookie[0], cookie[1]);
				}
			}
		}
		return map;
	}

	/**
	 * 获取url中HOSTNAME
	 */
	public static String getUrlHost(String urlStr) {
		// A malformed URL is logged and returns "" rather than null.
		String host = null;
		try {
			URL url = new URL(urlStr);
			host = url.getHost();
		} catch (MalformedURLException e) {
			SLog.e(TAG, e.getMessage());
			host = "";
		}
		return host;
	}

	/**
	 * 清除所有的coockie
	 */
	public static void clearAll(Context context) {
		// 清除HttpclientCookie
		DefaultHttpClient aClient = HttpUtils.getDefalutHttpClient();
		// The HttpClient store is cleared first, then the WebView cookies are removed and synced.
		// After this, the two stores hold no session.
		aClient.getCookieStore().clear();
		CookieSyncManager syncManger = CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		cookieManager.removeSessionCookie();
		cookieManager.removeExpiredCookie();
		syncManger.sync();
	}

	/**
	 * 将HttpClient的Cookies同步至WebView
	 */
	public static void syncCookies(Context context, String url) {
		// CookieSyncManager must exist before CookieManager is used on older Android versions, so
		// it is created first.
		CookieSyncManager syncManger = CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// 设置加载webview的cookies
		syncManger.sync();
		String hostName = getUrlHost(url);
		// With no matching cookies, "".split(";") yields one empty string, which is still passed
		// to setCookie. Each cookie is set under the host name, not the full URL.
		String[] cookies = getRequestCookies(url).split(";");
		for (int i = 0; i < cookies.length; i++) {
			cookieManager.setCookie(hostName, cookies[i]);
			syncManger.sync();
		}
		// Reads back what the WebView now holds for the URL, only for logging.
		String cookie = cookieManager.getCookie(url);
		SLog.d("syncCookies", "syncCookies:" + cookie);
	}

}
