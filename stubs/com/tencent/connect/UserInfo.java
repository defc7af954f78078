// 第三方QQ登录/分享SDK的替身（stand-in）：getUserInfo 为替身QQ身份回答固定的昵称和头像地址（在主线程回调）。
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	public static final String STANDIN_NICKNAME = "QQ替身用户";
	public static final String STANDIN_FIGUREURL = "http://qq-avatar.example/standin/100";

	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	public void getUserInfo(final IUiListener listener) {
		if (mToken == null || mToken.getOpenId() == null) {
			Tencent.postToMain(new Runnable() {
				@Override
				public void run() {
					listener.onError(new UiError(100030, "未登录", null));
				}
			});
			return;
		}
		// Built from fixed values, without the network request that the SDK's getUserInfo makes.
		final JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
			json.put("msg", "");
			json.put("nickname", STANDIN_NICKNAME);
			json.put("gender", "男");
			json.put("figureurl_qq_1", "http://qq-avatar.example/standin/40");
			json.put("figureurl_qq_2", STANDIN_FIGUREURL);
		} catch (JSONException e) {
			// 固定键值，不会发生
		}
		Tencent.postToMain(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(json);
			}
		});
	}
}
