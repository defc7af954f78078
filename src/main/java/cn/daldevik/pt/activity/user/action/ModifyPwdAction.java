package cn.daldevik.pt.activity.user.action;

import android.content.Context;

import cn.daldevik.pt.action.PtBaseAction;
import cn.daldevik.pt.http.RequestParams;
import cn.daldevik.pt.http.common.HttpDataHandler;

public class ModifyPwdAction extends PtBaseAction {

	public ModifyPwdAction(HttpDataHandler handler) {
		super(handler);
	}

	public ModifyPwdAction(HttpDataHandler handler, Context mContext) {
		super(handler, mContext);
	}

	/**
	 * Both passwords go in one HTTPS request; no length or match check is done on this side.
	 */
	public void updatePassword(String oldPassword,String password) {
		RequestParams param = new RequestParams();
		param.add("oldPassword", oldPassword);
		param.add("password", password);

		post("https://api.service.example/pt/user/mergepassword.do", param, -1, this);
	}

}
