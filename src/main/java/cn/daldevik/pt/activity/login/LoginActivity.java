/*
 * Runs the login screen, where a user signs in with an account name and password or through QQ or
 * WeChat, and both routes end in one chain of web requests. Password login fetches the login page,
 * extracts its hidden form fields and posts them with the credentials. response then routes each
 * reply by URL to the next step, ending with the profile stored, local practice records synced and
 * the activity finished. Social login gathers an openid, token, nickname and icon and hands them
 * through handler message 5 to createCredential. The account code and password that come back join
 * the same chain, and any request error ends in loginError.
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
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.BaseActivity;
import cn.daldevik.pt.activity.NavigationConfig;
import cn.daldevik.pt.activity.login.action.LoginAction;
import cn.daldevik.pt.activity.sing.PracticAction;
import cn.daldevik.pt.common.TextWatcherImpl;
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
import cn.daldevik.pt.utils.ValidateUtil;
import cn.daldevik.pt.widget.dialog.LoadDialog;
import cn.daldevik.pt.widget.dialog.MessageDialog;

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
 * 登录界面
 */
@NavigationConfig(isShow = true, titleValue = "登录")
public class LoginActivity extends BaseActivity implements OnClickListener,
		HttpDataHandler {

	private Button btn_login = null;

	private EditText edt_username, edt_pwd;
	private TextView tv_wjpassword, tv_register;

	private ImageView iv_clear_user, iv_clear_pwd;
	/** 用户名 */
	private String mUserName;
	/** 密码 */
	private String mPassword;

	/**
	 * Matches the start of a hidden input tag. The single dots around hidden accept either quote
	 * character, group 1 captures the name and group 2 the value, and both groups are lazy, so
	 * each stops at its closing double quote. For example, <input type='hidden' name="lt"
	 * value="x1" yields the pair lt and x1.
	 */
	private static final String HIDDEN_INPUT_REGEX = "<input type=.hidden. name=\"(.*?)\" value=\"(.*?)\"";

	/**
	 * Set to this activity in onCreate and used as the context for toasts, databases and the exit
	 * dialog.
	 */
	protected Context mContext;

	/** 隐藏域的键值对 */
	private Map<String, String> hiddens;

	LoginAction mLoginAction;

	PracticAction mPracticAction;

	private IntentFilter filter;
	private WXLoginReceiver mWXLoginReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the intent says an existing instance was brought to the front, this one finishes at
		// once and none of the setup below runs. That leaves mWXLoginReceiver null, which
		// onDestroy checks for.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) {
			finish();
		} else {

			// requestWindowFeature must run before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.layout_login);

			mContext = this;

			mLoginAction = new LoginAction(this);
			mPracticAction = new PracticAction(this);
			hiddens = new HashMap<String, String>();
			// 接收微信授权成功的广播
			mWXLoginReceiver = new WXLoginReceiver();
			// The WeChat result arrives as a local broadcast with action WXLogin_OK, so the
			// receiver is registered here for the activity's whole life and removed in onDestroy.
			filter = new IntentFilter();
			filter.addAction("WXLogin_OK");
			LocalBroadcastManager.getInstance(mContext).registerReceiver(mWXLoginReceiver, filter);

			mTencent = Tencent.createInstance(KeyConstants.QQ_APPID,
					getApplicationContext());
			// mInfo is built on mTencent's token and is later used to fetch the QQ profile.
			mInfo = new UserInfo(this, mTencent.getQQToken());

			mWeixinAPI = WXAPIFactory.createWXAPI(this, KeyConstants.WX_APPID, true);
			// Registers the app with the WeChat API so sendReq can start an authorization in the
			// WeChat app.
			mWeixinAPI.registerApp(KeyConstants.WX_APPID);

			init();
		}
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

		// Null only when onCreate finished early without registering.
		if (null != mWXLoginReceiver)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mWXLoginReceiver);
	}

	/**
	 * Finds the views and routes every click to onClick. Each text watcher shows its clear icon
	 * only while its field holds text, and hides it with INVISIBLE so the layout keeps its space.
	 */
	protected void init() {

		// 注册
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_register.setOnClickListener(this);

		// 忘记密码
		tv_wjpassword = (TextView) findViewById(R.id.tv_wjpassword);
		tv_wjpassword.setOnClickListener(this);

		edt_username = (EditText) findViewById(R.id.login_username);
		edt_pwd = (EditText) findViewById(R.id.login_password);
		iv_clear_user = (ImageView) findViewById(R.id.iv_clear_user);
		iv_clear_pwd = (ImageView) findViewById(R.id.iv_clear_pwd);
		edt_username.addTextChangedListener(new TextWatcherImpl() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s.toString())) {
					iv_clear_user.setVisibility(View.VISIBLE);
				} else {
					iv_clear_user.setVisibility(View.INVISIBLE);
				}
			}
		});
		edt_pwd.addTextChangedListener(new TextWatcherImpl() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s.toString())) {
					iv_clear_pwd.setVisibility(View.VISIBLE);
				} else {
					iv_clear_pwd.setVisibility(View.INVISIBLE);
				}
			}
		});
		iv_clear_user.setOnClickListener(this);
		iv_clear_pwd.setOnClickListener(this);

		btn_login = (Button) findViewById(R.id.login_btn);

		iv_qq = (ImageView) findViewById(R.id.iv_qq);
		iv_wx = (ImageView) findViewById(R.id.iv_wx);
		iv_wb = (ImageView) findViewById(R.id.iv_wb);
		iv_wb.setOnClickListener(this);
		iv_wx.setOnClickListener(this);
		iv_qq.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	private ImageView iv_qq, iv_wx, iv_wb;

	// 自动登录
	private void autoLogin() {
		// Fills the fields from saved login data when rememberPwd is Y, and logs in straight away
		// when autoLogin is Y. Malformed saved data is ignored, and the network check still runs.
		String loginData = CommonUtils.getAutoLoginData(this);
		if (!TextUtils.isEmpty(loginData)) {
			try {
				JSONObject jobj = new JSONObject(loginData);
				String rememberPwd = jobj.getString("rememberPwd");
				String autoLogin = jobj.getString("autoLogin");
				String userName = jobj.getString("userName");
				String password = jobj.getString("password");
				if ("Y".equals(rememberPwd)) {
					edt_username.setText(userName);
					edt_pwd.setText(password);
				}
				if ("Y".equals(autoLogin)) {
					this.mUserName = userName;
					this.mPassword = password;
					loginValidateInternet();
				} else {
					CommonUtils.validateInternet(this);
				}
			} catch (JSONException e) {
			}
		}
		// 判断网络是否可用
		CommonUtils.validateInternet(this);
	}

	/**
	 * Shared failure path: calls HttpUtils.loginOut and closes the loading dialog.
	 */
	public void loginError() {
		// 退出登录
		HttpUtils.loginOut();
		LoadDialog.dismiss(this);
	}

	/**
	 * 保存自动登录数据
	 */
	public void saveAutoLoginData() {
		// Names containing '#' are stored with both flags N, which autoLogin reads as neither
		// refilling the fields nor logging in; all other names get both flags Y.
		if (mUserName != null && mUserName.indexOf('#') != -1) {
			CommonUtils.saveAutoLoginData(LoginActivity.this, mUserName, mPassword,
					"N", "N");
		} else {
			CommonUtils.saveAutoLoginData(LoginActivity.this, mUserName, mPassword,
					"Y", "Y");
		}
	}

	/**
	 * Shows the loading dialog and starts the chain only when the network is available; otherwise
	 * nothing is sent.
	 */
	private void loginValidateInternet() {
		// 检验网络是否可用
		if (CommonUtils.validateInternet(this)) {
			LoadDialog.show(this, "登录中...", "", true);
			// 登录PT
			loginHtmlHiddens();
		}
	}

	/**
	 * Checks the name first and stops there if it is empty, so the password is checked only once a
	 * name is present.
	 */
	private boolean checkData() {
		boolean checked = true;
		if (ValidateUtil.isEmpty(edt_username, "登录名")) {
			checked = false;
		} else if (ValidateUtil.isEmpty(edt_pwd, "密码")) {
			checked = false;
		}

		return checked;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void back() {
		finish();
	}

	/**
	 * 是否要退出整个程序
	 */
	public void isExit() {
		// Only the second button gets a listener here, and it ends the whole program through
		// CommonUtils.finishProgram.
		final MessageDialog msgDialog = new MessageDialog(this);
		msgDialog.setMessage("确定退出吗?");
		msgDialog.setBtn2ClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 结束程序
				CommonUtils.finishProgram(mContext);
			}
		});
		msgDialog.show();
	}

	// 在主线程执行toast提示
	private void toastRunOnUiThread(final Context mContext,
			final CharSequence text, final int duration) {
		// Posts the toast to the main thread, because it is called from the network callback path
		// in loginSeccessUserInfo.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(mContext, text, duration);
				toast.show();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_clear_user:
			edt_username.setText("");
			break;
		case R.id.iv_clear_pwd:
			edt_pwd.setText("");
			break;
		case R.id.login_btn:
			// 判断输入登录名密码是否空对象
			this.mUserName = edt_username.getText().toString();
			this.mPassword = edt_pwd.getText().toString();
			// The text is copied into mUserName and mPassword before validation, since the rest of
			// the chain reads those fields rather than the views.
			if (checkData()) {
				loginValidateInternet();
			}
			break;
		case R.id.tv_register:
			final Intent intent2 = new Intent(LoginActivity.this, RegisterActivity1.class);
			startActivity(intent2);
			break;
		case R.id.tv_wjpassword:
			final Intent intent = new Intent(LoginActivity.this, ForgottenPassword1.class);
			startActivity(intent);
			break;
		case R.id.iv_qq:

			mAcctType = "QQ";

			// Requests all QQ permissions; the result comes back through onActivityResult into
			// loginBaseUiListener.
			mTencent.login(this, "all", loginBaseUiListener);

			break;

		case R.id.iv_wx:
			mAcctType = "WX";

			// Returns before sending anything when WeChat is missing, though mAcctType is already
			// set to WX.
			if (!mWeixinAPI.isWXAppInstalled()) {
				Toast.makeText(mContext, "未安装微信", Toast.LENGTH_SHORT).show();
				return;
			}

			// Asks WeChat for user-info scope. Nothing is returned here; the code then waits for
			// the WXLogin_OK broadcast handled by WXLoginReceiver.
			final SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo";
			mWeixinAPI.sendReq(req);

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the QQ login activity result to the Tencent SDK, which lets loginBaseUiListener
		// receive its callback.
		mTencent.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Social login state, filled by the QQ listeners or the WeChat receiver and sent by
	 * getLoginData to create credentials.
	 */
	private String mNickName;
	private String mUid;
	private String mAccessToken;
	private String mAcctType;
	private String mUnionId;

	private String mIconUrl;


	private UserInfo mInfo;

	/**
	 * First QQ step: keeps the openid and access token, sets unionId to empty for QQ, then
	 * requests the profile. A missing key throws JSONException, which is only printed, so the flow
	 * stops silently. Errors and cancels also do nothing.
	 */
	private IUiListener loginBaseUiListener = new IUiListener() {
		@Override
		public void onComplete(Object values) {
			try {
				mUid = ((JSONObject) values).getString("openid");

				mAccessToken = ((JSONObject) values)
						.getString("access_token");

				mUnionId = "";

				mInfo.getUserInfo(userInfoBaseUiListener);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {

		}
	};

	private IWXAPI mWeixinAPI;

	private Tencent mTencent;

	private IUiListener userInfoBaseUiListener = new IUiListener() {
		@Override
		public void onComplete(Object values) {
			try {
				JSONObject jo = (JSONObject) values;

				mNickName = jo.getString("nickname");

				// Prefers figureurl_qq_2 and falls back to figureurl_qq_1. getString throws on an
				// absent key, so only an empty figureurl_qq_2 reaches the fallback.
				String head = jo.getString("figureurl_qq_2");

				if(TextUtils.isEmpty(head)){
					head = jo.getString("figureurl_qq_1");
				}

				if(!TextUtils.isEmpty(head)){
					mIconUrl = head;
				}else{
					mIconUrl = "";
				}

				// Hands off to the handler so getLoginData runs through message 5, the same as in
				// the WeChat path.
				handler.sendEmptyMessage(5);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {

		}
	};

	/**
	 * Message codes: 3 means wrong name or password, 5 means social data is ready and credential
	 * creation starts, and 6 means the credential reply could not be parsed. Codes 3 and 6 show a
	 * toast and close the loading dialog. Because the handler is built as a field, it is bound to
	 * the main thread that creates the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				Toast.makeText(mContext, "账号或密码错误", Toast.LENGTH_SHORT).show();

				LoadDialog.dismiss(LoginActivity.this);
				break;
			case 5:
				getLoginData();
				break;
			case 6:
				Toast.makeText(mContext, "登录失败 请重试", Toast.LENGTH_SHORT).show();

				LoadDialog.dismiss(LoginActivity.this);
				break;
			default:
				break;
			}
		}
	};


	/**
	 * Shows the loading dialog, then sends all six values. Values may be null, for instance after
	 * a WeChat broadcast without extras, and HashMap keeps the nulls.
	 */
	private void getLoginData() {

		LoadDialog.show(this, "登录中...", "", true);

		HashMap<String, String> mps = new HashMap<String, String>();
		mps.put("uid", mUid);
		mps.put("nickname", mNickName);
		mps.put("acctType", mAcctType);
		mps.put("accessToken", mAccessToken);
		mps.put("unionId", mUnionId);
		mps.put("iconUrl", mIconUrl);

		mLoginAction.createCredential(mps);
	}


	// -----------------3.登录http------------------/
	/**
	 * 获取登录html隐藏域
	 */
	private void loginHtmlHiddens() {
		// Both password login and credential creation call this only after mUserName and mPassword
		// are set.
		mLoginAction.getLoginHtmlData();
	}

	/**
	 * 解析隐藏域并登录
	 * 
	 * @param html
	 */
	private void login(String html) {
		try {
			// 得到所有的隐藏域
			Map<String, String> result = new HashMap<String, String>(3);
			// CASE_INSENSITIVE accepts forms such as TYPE= and Hidden, and DOTALL lets the lazy
			// groups run across line breaks.
			Pattern pattern = Pattern
					.compile(HIDDEN_INPUT_REGEX,
							Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
			Matcher matcher = pattern.matcher(html);
			// Each match is run again through replaceAll with $1 and then $2, which reduces the
			// matched tag to just the name or the value. A repeated name keeps its last value, and
			// a page with no hidden fields still reaches mLoginAction.login with an empty map.
			while (matcher.find()) {
				String hiddenInput = matcher.group();
				String key = hiddenInput.replaceAll(HIDDEN_INPUT_REGEX, "$1");
				String value = hiddenInput.replaceAll(HIDDEN_INPUT_REGEX, "$2");
				result.put(key, value);
			}
			this.hiddens = result;

			mLoginAction.login(2, mUserName, mPassword, hiddens);
		} catch (Exception e) {
			// Any failure while parsing or sending ends the attempt through loginError.
			loginError();
		}
	}

	// -----------------4.加载领导号http------------------/
	private void getLoginUser() {
		mLoginAction.getLoginUser();
	}

	// -----------------5.登录数据加载http------------------/
	/**
	 * 加载用户信息
	 * 
	 * @param result
	 */
	private void loginSeccessUserInfo(String result) {
		try {
			// The result and login flag are set before the profile is parsed; the catch below
			// reverts both if any later step throws.
			setResult(RESULT_OK);
			StaticVariable.mIsLogin = true;
			toastRunOnUiThread(mContext, "登录成功", Toast.LENGTH_SHORT);

			saveAutoLoginData();

			LoadDialog.dismiss(this);
			JsonUtil util = new JsonUtil(result);
			PTUserInfo info = (PTUserInfo) util.getObject(util.getJsonObject(),
					null, PTUserInfo.class);

			StaticVariable.userInfo = info;

			// 检查语音维度和音量采样数量表,有数据，需要上传
			List<TrainingCountEntity> trainingCountList = TrainingCountManagerDB
					.getInstance(mContext).queryAll();
			// If local training-count rows exist they are uploaded, otherwise counts are
			// downloaded, so only one of the two happens per login.
			if (trainingCountList != null && trainingCountList.size() > 0) {

				mPracticAction.uploadTrainingCount(trainingCountList);
			}
			// 没有数据，则进行下载角色语音
			else {
				mPracticAction.downloadTrainingCount();
			}

			// 上传higipitch表数据
			List<HighPitchRecordEntity> highPitchList = HighPitchRecordManagerDB
					.getInstance(mContext).queryAll();
			// High-pitch records are passed on as the query returns them, with no empty or null
			// check.
			mPracticAction.uploadHighPitchRecord(highPitchList);

			// Finishing hands RESULT_OK back to the caller of this screen.
			finish();

		} catch (Exception e) {
			// 登录数据处理失败：撤销登录状态和结果
			StaticVariable.mIsLogin = false;
			setResult(RESULT_CANCELED);
			loginError();
		}
	}

	// 网络回调
	@Override
	public void response(int state, Object data, String url, int connectionId) {
		// Replies are matched by URL with separate if checks. The login page leads to login, the
		// Android login to getLoginUser, keep-alive to loadUserInfo or the wrong-credentials
		// message, the profile load to loginSeccessUserInfo, and credential creation back to the
		// page-and-fields chain.
		SLog.d("activityRep", "response state:" + state + " url:" + url
				+ " connectionId:" + connectionId);

		if (url.equals(RequestUrl.URL_LOGIN_INDEX)) {
			login(data.toString());
		}
		if (url.equals(RequestUrl.URL_LOGIN_ANDROID)) {
			// 加载首页后，继续加载领导号
			getLoginUser();
		}
		if (url.equals(RequestUrl.URL_LOGIN_KEEPALIVED)) {
			// The wrong name or password state goes through handler message 3, so the toast and
			// dialog close run on the main thread.
			if (state == net_parser_USERNAMEORPASSWORDERROR) {
				Message.obtain(handler, 3).sendToTarget();
			} else {
				// 加载用户信息
				mLoginAction.loadUserInfo();
			}
		}
		if (url.equals(RequestUrl.URL_USERINFO_LOAD)) {
			// 登录成功后，保存本次登录数据
			loginSeccessUserInfo(data.toString());
		}

		if (url.equals(RequestUrl.CREATE_CREDENTIAL)) {
			try {
				// The created account's acctCode and acctPassword become the login name and
				// password, so a social login continues as a password login. A reply missing
				// either key sends message 6.
				JSONObject json = new JSONObject(data.toString());

				mUserName = json.getString("acctCode");

				mPassword = json.getString("acctPassword");

				loginHtmlHiddens();

			} catch (JSONException e) {
				Message.obtain(handler, 6).sendToTarget();
			}
		}

	}

	// 网络回调
	@Override
	public void error(int state, Object data, String url, int connectionId) {
		// Every failed request, whatever its URL, ends the whole attempt the same way.
		SLog.d("activityRep", "error state:" + state + " url:" + url
				+ " data:" + data + " connectionId:" + connectionId);
		loginError();
	}


	/**
	 * Copies the WeChat profile only when the intent carries extras, yet sends message 5 either
	 * way. Without extras, getLoginData runs with whatever values the fields already held.
	 */
	class WXLoginReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("WXLogin_OK".equals(intent.getAction())) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					mNickName = intent.getStringExtra("nickname");
					mUid = intent.getStringExtra("openid");
					mAccessToken = intent.getStringExtra("access_token");
					mUnionId = intent.getStringExtra("unionid");
					mIconUrl = intent.getStringExtra("iconUrl");
				}

				handler.sendEmptyMessage(5);

			} else {
				LoadDialog.dismiss(LoginActivity.this);
			}
		}

	}

}
