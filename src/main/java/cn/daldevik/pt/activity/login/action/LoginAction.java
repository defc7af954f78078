package cn.daldevik.pt.activity.login.action;

import android.content.Context;

import cn.daldevik.pt.action.PtBaseAction;
import cn.daldevik.pt.http.RequestParams;
import cn.daldevik.pt.http.common.HttpDataHandler;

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
		get("http://app.example/pt/index.do?device=android", this);
	}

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
		post("http://portal.example/sso/login?app=android", params,connectionId, this);
	}
	
	public void getLoginUser() {
		get("http://portal.example/im_account_keepalived.html", this);
	}
	
	public void loadUserInfo() {

		get("http://app.example/pt/userinfo/load.do", this);
	}

	public void createCredential(final Map<String, String> mapParams) {
		RequestParams params = new RequestParams();
		if (mapParams != null && !mapParams.isEmpty()) {
			Set<String> keys = mapParams.keySet();
			for (String key : keys) {
				params.add(key, mapParams.get(key));
			}
		}
		post("http://app.example/pt/user/createCredential.do", params,-1, this);
	}
	
	
	
}
