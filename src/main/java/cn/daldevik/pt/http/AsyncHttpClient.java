package cn.daldevik.pt.http;

/**
 * 异步http客户端，由android-async-http提供实现
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
