// 第三方微信登录/分享SDK的替身（stand-in）：回应的基类。
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
	}

	public int errCode;

	public void fromBundle(Bundle bundle) {
		if (bundle != null) {
			// Only errCode is read here. The SDK's fromBundle also fills errStr and transaction.
			errCode = bundle.getInt("_wxapi_baseresp_errcode", 0);
		}
	}
}
