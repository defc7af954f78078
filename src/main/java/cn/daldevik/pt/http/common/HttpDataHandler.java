/*
 * Defines the numeric states passed to network callbacks, together with a listener contract that
 * reports state, data, URL and connection id.
 */
package cn.daldevik.pt.http.common;

/**
 * <p>
 * 功  能：网络请求返回消息监听接口<br> <br>
 */
public interface HttpDataHandler {

	/**
	 * 200 and 400 are the values AsynHttpClientHandler passes for success and session timeout, and
	 * 11 is the value it uses for every failure.
	 */
	public static final int net_SUCCES = 200;
	public static final int net_ConnectFailed = 11;
	public static final int net_parser_TIMEOUT = 400;// 会话超时
	public static final int net_ConnectTimeOut = 12;
	public static final int net_parser_error = 18;// 数据解析失败
	public static final int net_parser_USERNAMEORPASSWORDERROR = 102;// 用户名或密码错误
	public static final int net_parser_CODEEXPIRED = 104;// 授权认证码过期
	public static final int net_parser_ERRORCODE = 105;// 得到接口错误码

	public void response(int state, Object data, String url, int connectionId);

	public void error(int state, Object data, String url, int connectionId);
	
}
