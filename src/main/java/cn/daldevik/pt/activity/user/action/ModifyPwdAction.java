package cn.daldevik.pt.activity.user.action;

import android.content.Context;

import cn.daldevik.pt.action.PtBaseAction;
import cn.daldevik.pt.http.RequestParams;
import cn.daldevik.pt.http.common.HttpDataHandler;
import cn.daldevik.pt.http.common.RequestUrl;

public class ModifyPwdAction extends PtBaseAction {

	public ModifyPwdAction(HttpDataHandler handler) {
		super(handler);
	}

	public ModifyPwdAction(HttpDataHandler handler, Context mContext) {
		super(handler, mContext);
	}

	/**
	 * Both passwords go in one request; no length or match check is done on this side.
	 */
	public void updatePassword(String oldPassword,String password) {
		RequestParams param = new RequestParams();
		param.add("oldPassword", oldPassword);
		param.add("password", password);

		post(RequestUrl.UPDATE_PASSWORD, param, -1, this);
	}

}
