/*
 * Extends the android-async-http response handler with a listener, URL and connection id that
 * callers attach to it, plus int overloads that forward to the library's long-based progress and
 * retry calls. copy streams the body in 4096-byte chunks and reports progress after each one.
 */
package cn.daldevik.pt.http;

import cn.daldevik.pt.http.common.HttpListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;

/**
 * 带连接id、请求地址及回调的响应处理，由android-async-http提供实现
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler implements ResponseHandlerInterface {
	private HttpListener mHttpListener;
	private String mUrl;
	/**
	 * Stays -1 until setConnectionId is called.
	 */
	private int mConnectionId = -1;

	public void setHttpListener(HttpListener callBack) {
		mHttpListener = callBack;
	}

	public HttpListener getHttpListener() {
		return mHttpListener;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	public int getConnectionId() {
		return mConnectionId;
	}

	public void setConnectionId(int connectionId) {
		mConnectionId = connectionId;
	}

	/** 进度回调，bytesWritten为已读取的字节数，totalSize为总字节数 */
	public void onProgress(int bytesWritten, int totalSize) {
	}

	@Override
	public void onProgress(long bytesWritten, long totalSize) {
		// Totals are narrowed to int before reaching the int overload.
		onProgress((int) bytesWritten, (int) totalSize);
	}

	public void sendProgressMessage(int bytesWritten, int bytesTotal) {
		sendProgressMessage((long) bytesWritten, (long) bytesTotal);
	}

	public void sendRetryMessage() {
		sendRetryMessage(0);
	}

	/** 读取响应内容，读取中发送进度 */
	public byte[] getResponseData(HttpEntity entity) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Null when the response has no body stream.
		return copy(entity, out) ? out.toByteArray() : null;
	}

	/** 把响应内容写入out，每读一段发送一次进度；没有内容时返回false */
	protected boolean copy(HttpEntity entity, OutputStream out) throws IOException {
		InputStream in = entity == null ? null : entity.getContent();
		if (in == null) {
			// Closed even when there is nothing to copy, so out is closed whenever copy returns.
			out.close();
			return false;
		}
		long length = entity.getContentLength();
		try {
			byte[] buffer = new byte[4096];
			int count = 0;
			int l;
			// An interrupt ends the loop early, and true is still returned with what was read so
			// far.
			while ((l = in.read(buffer)) != -1 && !Thread.currentThread().isInterrupted()) {
				count += l;
				out.write(buffer, 0, l);
				// An unknown length (0 or negative) is reported as a total of 1, so 8192 bytes
				// read shows as 8192 of 1.
				sendProgressMessage(count, (int) (length > 0 ? length : 1));
			}
		} finally {
			in.close();
			out.close();
		}
		return true;
	}
}
