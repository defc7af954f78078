// 第三方微信登录/分享SDK的替身（stand-in）：请求的基类。
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
