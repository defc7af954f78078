// 第三方QQ登录/分享SDK的替身（stand-in）：本机没有QQ客户端，也不连外网。
// login 为一个固定的替身QQ身份完成授权（在主线程回调 IUiListener.onComplete），
// shareToQQ / shareToQzone 按未安装QQ的手机回答：在主线程回调 onError。
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	/** 替身QQ身份 */
	public static final String STANDIN_OPENID = "STANDIN0000000000000000000000QQ1";
	public static final String STANDIN_ACCESS_TOKEN = "standin-qq-access-token-1";
	public static final int ERROR_QQ_NOT_INSTALLED = -6;

	private final QQToken mToken;

	private Tencent(String appId) {
		mToken = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public QQToken getQQToken() {
		return mToken;
	}

	/**
	 * No QQ or web login page opens here, unlike the SDK, and scope is ignored. The callback is
	 * always posted and 0 is always returned.
	 */
	public int login(Activity activity, String scope, final IUiListener listener) {
		mToken.setOpenId(STANDIN_OPENID);
		final JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
			json.put("openid", STANDIN_OPENID);
			json.put("access_token", STANDIN_ACCESS_TOKEN);
			json.put("expires_in", 7776000);
			json.put("pay_token", "");
			json.put("msg", "");
		} catch (JSONException e) {
			// 固定键值，不会发生
		}
		postToMain(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(json);
			}
		});
		return 0;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		notInstalled(listener);
	}

	private static void notInstalled(final IUiListener listener) {
		postToMain(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "未安装QQ", null));
			}
		});
	}

	/** 回调总在主线程 */
	public static void postToMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
