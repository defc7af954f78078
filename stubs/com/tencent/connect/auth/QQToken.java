// 第三方QQ登录/分享SDK的替身（stand-in）：登录后的令牌，只记下替身身份的openid。
package com.tencent.connect.auth;

public class QQToken {

	private String mOpenId;

	/**
	 * The SDK's QQToken keeps appId, but this stub drops it.
	 */
	public QQToken(String appId) {
	}

	public String getOpenId() {
		return mOpenId;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}
}
