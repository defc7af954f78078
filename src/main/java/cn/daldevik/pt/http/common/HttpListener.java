/*
 * Abstract listener that receives a Response on success through response and on failure through
 * onError.
 */
package cn.daldevik.pt.http.common;

/**
 * 网络请求返回监听
 */
public abstract class HttpListener {
	public abstract void response(Response response);

	public abstract void onError(Response response);

}
