/*
 * Sends login-related requests through the get and post inherited from PtBaseAction, each to a
 * fixed RequestUrl constant and with this action as the last argument. The GET methods take no
 * parameters, while the POST methods fill a RequestParams from their arguments.
 */
package cn.daldevik.pt.activity.login.action;

import android.content.Context;

import cn.daldevik.pt.action.PtBaseAction;
import cn.daldevik.pt.http.RequestParams;
import cn.daldevik.pt.http.common.HttpDataHandler;
import cn.daldevik.pt.http.common.RequestUrl;

import java.util.Map;
import java.util.Set;

public class LoginAction extends PtBaseAction {

	public LoginAction(HttpDataHandler dataHandler) {
		super(dataHandler);
	}

	public LoginAction(HttpDataHandler httpDataHandler, Context context) {
		super(httpDataHandler, context);
	}

	public void getLoginHtmlData() {
		get(RequestUrl.URL_LOGIN_INDEX, this);
	}

	/**
	 * Username and password are added first, then every entry of hiddens, so extra form fields
	 * from the caller go along; a null or empty map adds nothing. connectionId is passed to post
	 * unchanged.
	 */
	public void login(final int connectionId,final String userName, final String password,
			final Map<String, String> hiddens) {
		RequestParams params = new RequestParams();
		params.add("username", userName);
		params.add("password", password);
		if (hiddens != null && !hiddens.isEmpty()) {
			Set<String> keys = hiddens.keySet();
			for (String key : keys) {
				params.add(key, hiddens.get(key));
			}
		}
		post(RequestUrl.URL_LOGIN_ANDROID, params,connectionId, this);
	}
	
	public void getLoginUser() {
		get(RequestUrl.URL_LOGIN_KEEPALIVED, this);
	}
	
	public void loadUserInfo() {

		get(RequestUrl.URL_USERINFO_LOAD, this);
	}

	/**
	 * Copies every map entry into the request, and a null or empty map posts with no parameters;
	 * unlike login it always sends -1 as the connection id.
	 */
	public void createCredential(final Map<String, String> mapParams) {
		RequestParams params = new RequestParams();
		if (mapParams != null && !mapParams.isEmpty()) {
			Set<String> keys = mapParams.keySet();
			for (String key : keys) {
				params.add(key, mapParams.get(key));
			}
		}
		post(RequestUrl.CREATE_CREDENTIAL, params,-1, this);
	}
	
	
	
}
