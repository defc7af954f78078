/*
 * Extends the library's response-handler contract, adding per-request metadata. The metadata is
 * the headers, URI, URL, a connection id, a synchronous-mode flag and an HttpListener, which let
 * one handler object track the request it serves. The send methods dispatch the start, progress,
 * success, failure, retry and finish events.
 */
package cn.daldevik.pt.http;

import cn.daldevik.pt.http.common.HttpListener;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * The parent is written with its fully qualified name because it shares this interface's simple
 * name.
 */
public interface ResponseHandlerInterface extends com.loopj.android.http.ResponseHandlerInterface {
	void sendResponseMessage(HttpResponse response) throws IOException;

	void sendStartMessage();

	void sendFinishMessage();

	/**
	 * Progress is reported as int byte counts, so totals above Integer.MAX_VALUE cannot be
	 * expressed.
	 */
	void sendProgressMessage(int bytesWritten, int bytesTotal);

	void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody);

	void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

	void sendRetryMessage();
	
	public Header[] getRequestHeaders();

	public URI getRequestURI();

	public void setRequestHeaders(Header[] headers);

	public void setRequestURI(URI requestURI);

	public void setUseSynchronousMode(boolean useSynchronousMode);

	public void setHttpListener(HttpListener callBack);

	public HttpListener getHttpListener();

	public void setUrl(String url);

	public String getUrl();

	/**
	 * The connection id is a plain int tag that the caller sets and reads back to tell responses
	 * apart.
	 */
	public int getConnectionId();

	public void setConnectionId(int connectionId);
}
