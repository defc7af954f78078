package cn.daldevik.pt.activity.login.action;

import android.content.Context;

import cn.daldevik.pt.action.PtBaseAction;
import cn.daldevik.pt.http.RequestParams;
import cn.daldevik.pt.http.common.HttpDataHandler;

public class forgetPwdAction extends PtBaseAction {

	public forgetPwdAction(HttpDataHandler dataHandler) {
		super(dataHandler);
	}

	public forgetPwdAction(HttpDataHandler httpDataHandler, Context context) {
		super(httpDataHandler, context);
	}

	public void validatePhone(final String phone) {
		RequestParams params = new RequestParams();
		params.add("phone", phone);
		post("http://app.example/pt/user/validatephone.do", params, -1, this);
	}

	public void sendMsgCode(final String phone) {
		RequestParams params = new RequestParams();
		params.add("phone", phone);
		post("http://app.example/pt/user/sendcode.do", params, -1, this);
	}

	public void validateMsgCode(final String phone, final String code) {
		RequestParams params = new RequestParams();
		params.add("phone", phone);
		params.add("code", code);
		post("http://app.example/pt/user/validatemsgcode.do", params, -1, this);
	}

	public void doGetPassword(final String phone, final String code, final String password) {
		RequestParams params = new RequestParams();
		params.add("phone", phone);
		params.add("code", code);
		params.add("password", password);
		post("http://app.example/pt/user/getbackpassword.do", params, -1, this);
	}

}
