/*
 * Handler that turns the response bytes into a String with the handler's charset and passes it to
 * abstract text callbacks, on success and on failure alike.
 */
package cn.daldevik.pt.http;

import org.apache.http.Header;

/**
 * 以文本返回响应内容的处理
 */
public abstract class TextHttpResponseHandler extends AsyncHttpResponseHandler {

	public TextHttpResponseHandler() {
	}

	/**
	 * The charset set here is used by both byte-array callbacks below to decode the body.
	 */
	public TextHttpResponseHandler(String encoding) {
		setCharset(encoding);
	}

	public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

	public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		onSuccess(statusCode, headers, com.loopj.android.http.TextHttpResponseHandler.getResponseString(responseBytes, getCharset()));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
		onFailure(statusCode, headers, com.loopj.android.http.TextHttpResponseHandler.getResponseString(responseBytes, getCharset()), throwable);
	}
}
