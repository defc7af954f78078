package cn.daldevik.pt;

import server.BackendServer;

/**
 * 测试共用的后台替代服务：每个JVM只启动一个，端口为surefire设置的http.proxyPort，
 * 应用的HttpUtils经该代理访问它。
 */
public class TestServer {
	private static BackendServer sServer;

	public static synchronized BackendServer get() {
		if (sServer == null) {
			sServer = BackendServer.start(Integer.getInteger("http.proxyPort"));
		}
		return sServer;
	}

	/** 停止后重新启动（测试服务不可用之后） */
	public static synchronized void restart() {
		sServer.stop();
		sServer = null;
		get();
	}
}
