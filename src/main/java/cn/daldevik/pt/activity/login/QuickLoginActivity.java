/*
 * Lets a user sign in through a separate account login screen or through QQ or WeChat
 * authorization, and turns a third-party identity into an account login. The QQ path runs through
 * loginBaseUiListener and then userInfoBaseUiListener, while the WeChat path arrives as a local
 * "WXLogin_OK" broadcast; both fill the shared m* identity fields and post message 5 to the
 * handler. getLoginData then requests a credential, and response() routes each reply by URL: the
 * credential reply stores the account name and password and fetches the login page. Its hidden
 * inputs are parsed and posted with the login, and later replies for the keepalive and user-info
 * URLs end in loginSeccessUserInfo or a wrong-credential toast. Any error() reply logs out and
 * dismisses the loading dialog.
 */
package cn.daldevik.pt.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.BaseActivity;
import cn.daldevik.pt.activity.NavigationConfig;
import cn.daldevik.pt.activity.login.action.LoginAction;
import cn.daldevik.pt.activity.sing.PracticAction;
import cn.daldevik.pt.db.HighPitchRecordManagerDB;
import cn.daldevik.pt.db.TrainingCountManagerDB;
import cn.daldevik.pt.entity.HighPitchRecordEntity;
import cn.daldevik.pt.entity.PTUserInfo;
import cn.daldevik.pt.entity.TrainingCountEntity;
import cn.daldevik.pt.http.common.HttpDataHandler;
import cn.daldevik.pt.http.common.RequestUrl;
import cn.daldevik.pt.http.common.HttpUtils;
import cn.daldevik.pt.utils.CommonUtils;
import cn.daldevik.pt.utils.JsonUtil;
import cn.daldevik.pt.utils.KeyConstants;
import cn.daldevik.pt.utils.SLog;
import cn.daldevik.pt.utils.StaticVariable;
import cn.daldevik.pt.widget.dialog.LoadDialog;

import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快捷登陆
 */
@NavigationConfig(isShow = true, titleValue = "登录")
public class QuickLoginActivity extends BaseActivity implements
		View.OnClickListener, HttpDataHandler {

	/**
	 * Request code for LoginActivity; onActivityResult closes this screen when that activity
	 * returns RESULT_OK, and forwards every other request code to the Tencent SDK.
	 */
	public final int REQ_CODE_LOGIN = 10000;

	protected Context mContext;
	private TextView tv_login;
	private ImageView iv_wx, iv_wb, iv_qq;
	private String mUnionId;
	private String mUserName;
	private String mPassword;
	/**
	 * These fields fill up across separate asynchronous callbacks and are only read together in
	 * getLoginData; mAcctType is set to "QQ" or "WX" by the click that starts each flow.
	 */
	private String mAcctType, mUid, mAccessToken, mNickName, mIconUrl;
	private Tencent mTencent;
	private IWXAPI mWeixinAPI;
	private IntentFilter filter;
	LoginAction mLoginAction;
	PracticAction mPracticAction;
	private WXLoginReceiver mWXLoginReceiver;
	/**
	 * The '.' on each side of hidden matches any single quote character, and the two groups
	 * capture name and value; for `<input type="hidden" name="x" value="1"` the map gets x → 1.
	 */
	private static final String HIDDEN_INPUT_REGEX = "<input type=.hidden. name=\"(.*?)\" value=\"(.*?)\"";
	private Map<String, String> hiddens;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.layout_quick_login);
		mContext = this;
		mLoginAction = new LoginAction(QuickLoginActivity.this);
		mPracticAction = new PracticAction(this);
		// Replaced wholesale by login() each time a login page is parsed.
		hiddens = new HashMap<String, String>();
		mWXLoginReceiver = new WXLoginReceiver();
		filter = new IntentFilter();
		filter.addAction("WXLogin_OK");
		// Registered only for "WXLogin_OK" and unregistered in onDestroy, so WeChat results reach
		// this screen only while it exists.
		LocalBroadcastManager.getInstance(mContext).registerReceiver(mWXLoginReceiver, filter);
		mTencent = Tencent.createInstance(KeyConstants.QQ_APPID,
				getApplicationContext());
		// Built from the same Tencent instance's token, so the user-info request made after a QQ
		// login uses the token that login produced.
		mInfo = new UserInfo(this, mTencent.getQQToken());
		mWeixinAPI = WXAPIFactory.createWXAPI(this, KeyConstants.WX_APPID, true);
		mWeixinAPI.registerApp(KeyConstants.WX_APPID);
		init();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != mWXLoginReceiver) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mWXLoginReceiver);
		}
	}

	protected void init() {
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_login.setOnClickListener(this);
		iv_qq = (ImageView) findViewById(R.id.iv_qq);
		iv_wx = (ImageView) findViewById(R.id.iv_wx);
		iv_wb = (ImageView) findViewById(R.id.iv_wb);
		iv_wb.setOnClickListener(this);
		iv_wx.setOnClickListener(this);
		iv_qq.setOnClickListener(this);

	}
	
	//设置接口调用登录失败 清除用户登录信息  
	public void loginError() {
		HttpUtils.loginOut();
		LoadDialog.dismiss(this);
	}

	//保存自动登录信息
	public void saveAutoLoginData(){
		// A user name containing '#' saves the two flags as "N","N", and any other name, including
		// null, saves "Y","Y".
		if(null!=mUserName&&mUserName.indexOf('#')!=-1){
			CommonUtils.saveAutoLoginData(this, mUserName, mPassword, "N", "N");
		}else {
			CommonUtils.saveAutoLoginData(this, mUserName, mPassword, "Y", "Y");
		}
	}
	@Override
	public void back() {
		finish();
	}

	/**
	 * Posting through runOnUiThread lets this be called from whatever thread delivers the
	 * user-info response.
	 */
	private void toastRunOnUiThread(final Context mContext,
			final CharSequence text, final int duration) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, text, duration).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			Intent intent = new Intent(QuickLoginActivity.this, LoginActivity.class);
			startActivityForResult(intent, REQ_CODE_LOGIN);
			break;
		case R.id.iv_qq:
			mAcctType = "QQ";
			// The result comes back through loginBaseUiListener, which depends on onActivityResult
			// forwarding non-login request codes to mTencent.
			mTencent.login(this, "all", loginBaseUiListener);
			break;
		case R.id.iv_wx:
			mAcctType = "WX";
			// Without WeChat installed only a toast is shown and no request is sent, although
			// mAcctType has already become "WX".
			if (!mWeixinAPI.isWXAppInstalled()) {
				Toast.makeText(mContext, "未安装微信", Toast.LENGTH_SHORT).show();
			}else {
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo";
				// The authorization reply is not returned here; it arrives later as the broadcast
				// handled by WXLoginReceiver.
				mWeixinAPI.sendReq(req);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQ_CODE_LOGIN:	
				if(resultCode == RESULT_OK){
					finish();
				}
				break;
			default:
				mTencent.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
	private void getLoginData() {
		// The dialog stays up until loginError, handler case 3 or 6, or the success path dismisses
		// it.
		LoadDialog.show(this, "登录中...", "", true);
		HashMap<String, String> mps = new HashMap<String, String>();
		// Fields never set by the current flow go in as null; the QQ path sets unionId to ""
		// rather than leaving it null.
		mps.put("uid", mUid);
		mps.put("nickname", mNickName);
		mps.put("acctType", mAcctType);
		mps.put("accessToken", mAccessToken);
		mps.put("unionId", mUnionId);
		mps.put("iconUrl", mIconUrl);
		mLoginAction.createCredential(mps);
	}

	private void loginHtmlHiddens() {
		mLoginAction.getLoginHtmlData();
	}
	
	/**
	 * Parses every hidden input in the page into a fresh map and then posts the login with the
	 * credential from the CREATE_CREDENTIAL reply; any exception during parsing or posting ends in
	 * loginError.
	 */
	private void login(String html) {
		try {
			Map<String, String> result = new HashMap<String, String>(3);
			// 正则
			Pattern pattern = Pattern.compile(HIDDEN_INPUT_REGEX,
					Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			Matcher matcher = pattern.matcher(html);
			// 找所有隐藏元素
			while (matcher.find()) {
				String hiddenInput = matcher.group();
				// Running the same regex over just the matched text with "$1" or "$2" reduces it
				// to that group, because the match spans the whole string.
				String key = hiddenInput.replaceAll(HIDDEN_INPUT_REGEX, "$1");
				String value = hiddenInput.replaceAll(HIDDEN_INPUT_REGEX, "$2");
				result.put(key, value);
			}
			hiddens = result;
			mLoginAction.login(2, mUserName, mPassword,hiddens);
		} catch (Exception e) {
			loginError();
		}
	}
	private void getLoginUser() {
		mLoginAction.getLoginUser();
	}
	private void loginSeccessUserInfo(String result) {
		try {
			// The result and login flag are set before parsing; if parsing or a database query
			// throws, the catch reverts both and logs out.
			setResult(RESULT_OK);
			StaticVariable.mIsLogin = true;
			toastRunOnUiThread(mContext, "登录成功", Toast.LENGTH_SHORT);
			saveAutoLoginData();
			LoadDialog.dismiss(this);
			JsonUtil util = new JsonUtil(result);
			PTUserInfo info = (PTUserInfo) util.getObject(util.getJsonObject(), null,
					PTUserInfo.class);
			StaticVariable.userInfo = info;
			//登陆成功后，数据处理
			List<TrainingCountEntity> trainingCntList = 
					TrainingCountManagerDB.getInstance(mContext).queryAll();
			// Example: three local training rows are uploaded; an empty or null list downloads
			// counts from the server instead.
			if(trainingCntList!=null&&trainingCntList.size()>0){
				mPracticAction.uploadTrainingCount(trainingCntList);
			}else {
				mPracticAction.downloadTrainingCount();
			}
			List<HighPitchRecordEntity> highPitchList = 
					HighPitchRecordManagerDB.getInstance(mContext).queryAll();
			// High-pitch records are uploaded without checking whether the list is empty.
			mPracticAction.uploadHighPitchRecord(highPitchList);
			finish();
		} catch (Exception e) {
			StaticVariable.mIsLogin = false;
			setResult(RESULT_CANCELED);
			loginError();
		}
	}
	/**
	 * Handler is created as a field while the activity is constructed, so its messages run on the
	 * main thread; 5 comes from the QQ or WeChat callbacks, 3 from a wrong-credential keepalive
	 * reply, 6 from an unreadable credential reply, and other codes are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 5:
				//第三方授权成功，获取登录凭证
				getLoginData();
				break;
			case 3:
				//用户名或密码错误
				Toast.makeText(mContext, "账号或密码错误", Toast.LENGTH_SHORT).show();
				LoadDialog.dismiss(QuickLoginActivity.this);
				break;
			case 6:
				//第三方登陆失败
				Toast.makeText(mContext, "登录失败 请重试", Toast.LENGTH_SHORT).show();
				LoadDialog.dismiss(QuickLoginActivity.this);
				break;
			}
		};
	};

	@Override
	public void response(int state, Object object, String url, int connectionId) {
		SLog.d("activityRep", "response state:" + state + " url:" + url
				+ " connectionId:" + connectionId);
		// Each URL is checked separately, so one reply triggers only its own step in the login
		// chain.
		if (url.equals(RequestUrl.URL_LOGIN_INDEX)) {
			String result = object.toString();
			login(result);
		}
		if(url.equals(RequestUrl.URL_LOGIN_ANDROID)){
			getLoginUser();
		}
		if(url.equals(RequestUrl.URL_LOGIN_KEEPALIVED)){
			// Wrong credentials are reported through message 3; any other state continues by
			// loading user info.
			if(state == net_parser_USERNAMEORPASSWORDERROR){
				Message.obtain(handler, 3).sendToTarget();
			}else {
				mLoginAction.loadUserInfo();
			}
		}
		
		if (url.equals(RequestUrl.URL_USERINFO_LOAD)) {
			String result = object.toString();
			loginSeccessUserInfo(result);
		}
		// 第三方登录
		if (url.equals(RequestUrl.CREATE_CREDENTIAL)) {
			try {
				JSONObject json = new JSONObject(object.toString());
				// getString throws if either key is missing, which sends message 6 instead of
				// continuing.
				mUserName = json.getString("acctCode");
				mPassword = json.getString("acctPassword");
				loginHtmlHiddens();
			} catch (JSONException e) {
				Message.obtain(handler, 6).sendToTarget();
			}
		}
	}

	@Override
	public void error(int state, Object object, String url, int connectionId) {
		SLog.d("activityRep", "error state:" + state + " url:" + url
				+ " data:" + object + " connectionId:" + connectionId);
		// Any failed request, whatever its URL, logs out and dismisses the dialog without a toast.
		loginError();
	}
	/**
	 * onError and onCancel do nothing, so a failed or cancelled QQ login leaves the screen
	 * unchanged.
	 */
	private IUiListener loginBaseUiListener = new IUiListener() {
		@Override
		public void onError(UiError e) {
		}
		@Override
		public void onComplete(Object values) {
			try {
				mUid = ((JSONObject) values).getString("openid");
				mAccessToken = ((JSONObject) values).getString("access_token");
				mUnionId = "";
				// On success the chain continues in userInfoBaseUiListener; a JSON failure only
				// prints the stack trace and stops the flow.
				mInfo.getUserInfo(userInfoBaseUiListener);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onCancel() {
		}
	};

	private IUiListener userInfoBaseUiListener = new IUiListener() {
		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onComplete(Object values) {
			try {
				JSONObject json = (JSONObject) values;
				mNickName = json.getString("nickname");
				// figureurl_qq_2 is preferred, figureurl_qq_1 is the fallback when it is empty,
				// and "" is stored when both are empty; a missing key throws and message 5 is
				// never sent.
				String iconUrl = json.getString("figureurl_qq_2");
				if (TextUtils.isEmpty(iconUrl)) {
					iconUrl = json.getString("figureurl_qq_1");
				}
				if (!TextUtils.isEmpty(iconUrl)) {
					mIconUrl = iconUrl;
				} else {
					mIconUrl = "";
				}
				handler.sendEmptyMessage(5);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onCancel() {
		}
	};
	class WXLoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("WXLogin_OK".equals(intent.getAction())) {
				Bundle bd = intent.getExtras();
				// Without extras the fields keep their earlier values, but message 5 is still
				// sent.
				if (null != bd) {
					mNickName = intent.getStringExtra("nickname");
					mUid = intent.getStringExtra("openid");
					mAccessToken = intent.getStringExtra("access_token");
					mUnionId = intent.getStringExtra("unionid");
					mIconUrl = intent.getStringExtra("iconUrl");
				}
				handler.sendEmptyMessage(5);
			} else {
				LoadDialog.dismiss(QuickLoginActivity.this);
			}
		}
	}
	/**
	 * Assigned in onCreate and used by loginBaseUiListener to fetch the QQ profile.
	 */
	private UserInfo mInfo;
}
