/*
 * Handles the WeChat SDK's auth result intent. On a successful result with command type 1, it
 * swaps the auth code for an access token and then fetches the user's profile, chaining two GET
 * requests through WXEntryAction with this activity as the HttpDataHandler. Replies are told apart
 * by comparing their url with the stored mTokenUrl and mWxInfoUrl. The profile fields go out as a
 * "WXLogin_OK" local broadcast limited to this package, and failures show a toast.
 */
package cn.daldevik.pt.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.daldevik.pt.http.common.HttpDataHandler;
import cn.daldevik.pt.utils.KeyConstants;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler,
HttpDataHandler
{
	private WXEntryAction mWxEntryAction;
	/**
	 * Request URLs are kept so response and error can match each reply to its call; mWxInfoUrl
	 * stays null until the token reply arrives.
	 */
	private String mTokenUrl;
	private String mWxInfoUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mWxEntryAction = new WXEntryAction(this);

		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent)
	{

		// The extras are read as an auth response, and any errCode other than ERR_OK only closes
		// the activity.
		SendAuth.Resp resp = new SendAuth.Resp(intent.getExtras());
		switch (resp.errCode)
		{
		case BaseResp.ErrCode.ERR_OK:
			int type = intent.getExtras().getInt(
					"_wxapi_command_type", 0);

			// Only type 1 starts the token exchange with resp.code; type 2 shows a toast and any
			// other value just finishes.
			switch (type)
			{
			case 1:
				getWXInfo(resp.code);

				finish();
				return;
			case 2:
				Toast.makeText(this, "get auth resp, processed here",
						Toast.LENGTH_LONG).show();
				finish();
				return;
			default:
				finish();
				return;
			}
		default:
			finish();
			break;
		}
	}

	/**
	 * @MethodName : getWXInfo
	 * @Description:获取微信的个人信息
	 * @param code
	 * @return: void
	 */
	private void getWXInfo(String code) {
		mTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
				+ KeyConstants.WX_APPID
				+ "&secret="
				+ KeyConstants.WX_SECRET
				+ "&code="
				+ code
				+ "&grant_type=authorization_code";
		mWxEntryAction.getWXToken(mTokenUrl);
	}

	@Override
	public void onReq(BaseReq req)
	{

	}

	@Override
	public void onResp(BaseResp resp)
	{
		switch (resp.errCode)
		{
		case BaseResp.ErrCode.ERR_OK:

			break;

		default:
			break;
		}
	}


	private String openid ;
	private String access_token ;
	private String unionid ;
	private String nickname ;
	private String iconUrl ;

	@Override
	public void response(int state, Object values, String url, int connectionid) {
		if (url.equals(mTokenUrl)) {
			try {
				JSONObject json = new JSONObject(values.toString());
				openid = json.getString("openid");
				access_token = json.getString("access_token");
				// optString yields an empty string when unionid is absent, while a missing openid
				// or access_token throws and ends in the toast.
				unionid =  json.optString("unionid");
				mWxInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token="
						+ access_token + "&openid=" + openid;
				mWxEntryAction.getWXInfo(mWxInfoUrl); 
			} catch (JSONException e) {
				Toast.makeText(this, "获取access_token失败 ", Toast.LENGTH_SHORT).show();
			}
		}
		// This is a separate if, not an else: after the token branch the current url still differs
		// from mWxInfoUrl, so this branch runs only for the profile reply.
		if (url.equals(mWxInfoUrl)) {
			try {
				JSONObject json = new JSONObject(values.toString());
				nickname = json.getString("nickname");
				String iconUrlBase = json.getString("headimgurl");
				// Everything after the last slash becomes 132, so "h/a/b/0" turns into
				// "h/a/b/132".
				if(!TextUtils.isEmpty(iconUrlBase)){
					// 替换头像尺寸为132
					iconUrl = iconUrlBase.substring(0, iconUrlBase.lastIndexOf("/")+1)+"132";
				}else{
					iconUrl = "";
				}
				Intent i = new Intent("WXLogin_OK");
				i.setPackage(getPackageName());
				i.putExtra("openid", openid);
				i.putExtra("access_token", access_token);
				i.putExtra("unionid", unionid);
				i.putExtra("nickname", nickname);
				i.putExtra("iconUrl", iconUrl);
				LocalBroadcastManager.getInstance(this).sendBroadcast(i);
				finish();
			} catch (JSONException e) {
				Toast.makeText(this, "获取个人信息失败 ", Toast.LENGTH_SHORT).show();
			}

		}

	}

	@Override
	public void error(int state, Object values, String url, int connectionid) {
		// Errors are matched by url the same way, but the activity is not finished here.
		if (url.equals(mTokenUrl)) {
			Toast.makeText(this, "获取access_token失败 ", Toast.LENGTH_SHORT).show();
		}
		if (url.equals(mWxInfoUrl)) {
			Toast.makeText(this, "获取个人信息失败 ", Toast.LENGTH_SHORT).show();
		}

	}

}
