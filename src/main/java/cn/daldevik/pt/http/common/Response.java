/*
 * Holds a response's handler, connection id, URL, bytes, text, and error code and message.
 */
package cn.daldevik.pt.http.common;

public final class Response {

	public HttpDataHandler dataHandler;
	public int connectionId;
	public byte data[];
	public String url;
	public String responseString;
	 
	public int errCode = -1;
	public String errMsg = null;

	
}
