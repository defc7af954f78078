/*
 * Posts the password-recovery requests with the same fields as RegisterAction. The first three use
 * the same URLs as registration, so their replies look alike to a handler matching on URL; only
 * the final step differs, posting phone, code and new password to FIND_PASSWORD.
 */
package cn.daldevik.pt.activity.login.action;

import android.content.Context;

import cn.daldevik.pt.action.PtBaseAction;
import cn.daldevik.pt.http.RequestParams;
import cn.daldevik.pt.http.common.HttpDataHandler;
import cn.daldevik.pt.http.common.RequestUrl;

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
		post(RequestUrl.RG_PHONE, params, -1, this);
	}

	public void sendMsgCode(final String phone) {
		RequestParams params = new RequestParams();
		params.add("phone", phone);
		post(RequestUrl.GET_SMS_CODE, params, -1, this);
	}

	public void validateMsgCode(final String phone, final String code) {
		RequestParams params = new RequestParams();
		params.add("phone", phone);
		params.add("code", code);
		post(RequestUrl.RG_YZ_TELVAL, params, -1, this);
	}

	/**
	 * Like doRegister, it sends the code again together with the password, under connection id -1.
	 */
	public void doGetPassword(final String phone, final String code, final String password) {
		RequestParams params = new RequestParams();
		params.add("phone", phone);
		params.add("code", code);
		params.add("password", password);
		post(RequestUrl.FIND_PASSWORD, params, -1, this);
	}

}
