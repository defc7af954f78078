// 第三方QQ登录/分享SDK的替身（stand-in）：只含本项目代码调用的成员。
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
