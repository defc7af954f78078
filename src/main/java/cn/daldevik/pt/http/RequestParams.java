package cn.daldevik.pt.http;

/**
 * 请求参数，由android-async-http提供实现
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
