// 第三方微信登录/分享SDK的替身（stand-in）：授权登录的请求和回应。
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		public String code;

		public Resp(Bundle bundle) {
			fromBundle(bundle);
		}

		@Override
		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			if (bundle != null) {
				code = bundle.getString("_wxapi_sendauth_resp_token");
			}
		}
	}
}
