/*
 * Synchronous android-async-http client with a one-argument GET that discards the response body
 * through the library's blackhole handler.
 */
package cn.daldevik.pt.http;

import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

/**
 * 同步http客户端，由android-async-http提供实现
 */
public class SyncHttpClient extends com.loopj.android.http.SyncHttpClient {

	/** 发送GET请求并忽略返回内容 */
	public RequestHandle get(String url) {
		return get(url, new BlackholeHttpResponseHandler());
	}
}
