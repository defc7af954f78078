package cn.daldevik.pt.wxapi;

import android.content.Context;

import cn.daldevik.pt.action.PtBaseAction;
import cn.daldevik.pt.http.common.HttpDataHandler;

public class WXEntryAction extends PtBaseAction
{

	public WXEntryAction(HttpDataHandler httpDataHandler)
	{
		super(httpDataHandler);
	}

	public WXEntryAction(HttpDataHandler httpDataHandler,
			Context ctx)
	{
		super(httpDataHandler, ctx);
	}

	/**
	 * @MethodName : getWXToken
	 * @Description:获取微信的access_token
	 * @param url
	 * @return: void
	 */
	public void getWXToken(String url) {
		get(url, this);
	}

	/**
	 * @MethodName : getWXInfo
	 * @Description:获取微信的个人信息
	 * @param url
	 * @return: void
	 */
	public void getWXInfo(String url) {
		get(url, this);
	}

}
