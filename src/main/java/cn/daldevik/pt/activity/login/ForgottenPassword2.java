/*
 * Second step of password recovery: it receives the phone number from ForgottenPassword1, requests
 * an SMS code, checks the entered code and then sets the new password. The requests are chained
 * through response(): a successful code check calls resetPassword, so the loading dialog stays
 * open until the FIND_PASSWORD reply arrives. Requesting a code starts a 60-second java.util.Timer
 * that runs on a background thread and posts to mHandler, which updates the button on the main
 * thread. A failed request or check calls restartTime(1), which stops the countdown and re-enables
 * the button. A successful reset returns RESULT_OK, and ForgottenPassword1 reacts by finishing
 * too.
 */
package cn.daldevik.pt.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.BaseActivity;
import cn.daldevik.pt.activity.NavigationConfig;
import cn.daldevik.pt.activity.login.action.forgetPwdAction;
import cn.daldevik.pt.common.TextWatcherImpl;
import cn.daldevik.pt.http.common.HttpDataHandler;
import cn.daldevik.pt.http.common.RequestUrl;
import cn.daldevik.pt.utils.Tools;
import cn.daldevik.pt.utils.ValidateUtil;
import cn.daldevik.pt.widget.dialog.NetLoadDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@NavigationConfig(titleId = R.string.loasspwd)
public class ForgottenPassword2 extends BaseActivity implements
		View.OnClickListener,HttpDataHandler{
	private EditText et_pwd;
	private EditText et_code_sms;
	private ImageView iv_clear_user, iv_clear_pwd;
	private Button tv_get_code_sms;
	private Button bt_next;

	private String phone;
	
	private forgetPwdAction mForgetPwdAction;
	private TextView tv_show;
	/**
	 * Seconds left in the countdown. The timer task decrements it and mHandler reads it when it
	 * redraws the button label.
	 */
	private int allTime;
	Timer timer;	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.losspwd2);
		
		mForgetPwdAction = new forgetPwdAction(this);
		// Used in the prompt text and in every request sent from this screen.
		phone=this.getIntent().getStringExtra("phone");
		et_code_sms = (EditText) findViewById(R.id.et_code_sms);
		iv_clear_user = (ImageView) findViewById(R.id.iv_clear_user);
		iv_clear_user.setOnClickListener(this);
		iv_clear_pwd = (ImageView) findViewById(R.id.iv_clear_pwd);
		iv_clear_pwd.setOnClickListener(this);
		tv_get_code_sms = (Button) findViewById(R.id.tv_get_code_sms);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		bt_next = (Button) findViewById(R.id.bt_next);
		tv_show = (TextView)findViewById(R.id.tv_show);
		tv_show.setText("验证短信将发送至"+ phone + "(手机号)");

		bt_next.setOnClickListener(this);
		tv_get_code_sms.setOnClickListener(this);

		et_code_sms.addTextChangedListener(new TextWatcherImpl() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!Tools.empty(s.toString())) {
					iv_clear_user.setVisibility(View.VISIBLE);
				} else {
					iv_clear_user.setVisibility(View.INVISIBLE);
				}
			}
		});
		et_pwd.addTextChangedListener(new TextWatcherImpl() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!Tools.empty(s.toString())) {
					iv_clear_pwd.setVisibility(View.VISIBLE);
				} else {
					iv_clear_pwd.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear_user:
			et_code_sms.setText("");
			break;
		case R.id.iv_clear_pwd:
			et_pwd.setText("");
			break;
		case R.id.bt_next:
			// The code only has to be non-empty here; its correctness is checked by the server in
			// checkSms.
			if(TextUtils.isEmpty(et_code_sms.getText().toString())){
				Toast.makeText(ForgottenPassword2.this, "请输入验证码", Toast.LENGTH_SHORT).show();
				break;
			}
			if(ValidateUtil.isSecret(et_pwd))
				checkSms();
			break;
		case R.id.tv_get_code_sms:
			// The countdown starts before the request is sent, so the button locks even if the
			// request later fails.
			restartTime(2);
			NetLoadDialog.show(this);
			mForgetPwdAction.sendMsgCode(phone);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs only after the server accepts the SMS code, from the RG_YZ_TELVAL branch of response().
	 */
	protected void resetPassword() {
		String password = et_pwd.getText().toString().trim();
		String msgCode = et_code_sms.getText().toString().trim();
        mForgetPwdAction.doGetPassword(phone,msgCode,password);
	}

	// 1: 倒计时结束，恢复按钮；2: 刷新倒计时
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
                    tv_get_code_sms.setText("重新获取验证码");
					tv_get_code_sms.setClickable(true);
					et_code_sms.setText("");
					break;
				case 2:
                    tv_get_code_sms.setText(allTime+"S后可重新获取验证码" );
					tv_get_code_sms.setClickable(false);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * With type 2 the task runs at once and then every second. Trace: the first run turns 60 into
	 * 59 and shows "59S"; runs continue until 0 is shown, then the next run cancels the timer and
	 * sends 1, about 60 s after the tap. Any other type stops a running timer and sends that type
	 * straight away.
	 */
	private void restartTime(final int type) {
		if (type == 2) {
			timer = new Timer();
			allTime = 60;
            tv_get_code_sms.setFocusable(false);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (allTime <= 0) {
						timer.cancel();
						mHandler.sendEmptyMessage(1);
					} else {
						allTime--;
						mHandler.sendEmptyMessage(type);
					}
				}
			}, 0, 1000);
		} else {
			if (timer != null) {
				timer.cancel();
			}
			Message msg = Message.obtain();
			msg.what = type;
			mHandler.sendMessage(msg);
		}
	}

	private void checkSms() {
		NetLoadDialog.show(this);
		mForgetPwdAction.validateMsgCode(phone,et_code_sms.getText().toString());
	}

	@Override
	public void response(int state, Object data, String url, int connectionId) {
		// A "Y" result needs no action because the countdown already started in onClick. On
		// failure the countdown is cancelled so the user can ask for a new code at once.
		if (url.equals(RequestUrl.GET_SMS_CODE)) {
            NetLoadDialog.dismiss(this);
			try {
				JSONObject response = new JSONObject(data.toString());
				String isOk = response.getString("result");
				if ("Y".equals(isOk)) {
				} else {
					Toast.makeText(this, "获取验证码失败", Toast.LENGTH_SHORT).show();
					restartTime(1);
				}
			} catch (JSONException e) {
				Toast.makeText(this, "获取验证码失败", Toast.LENGTH_SHORT).show();
				restartTime(1);
			}
		}
		if (url.equals(RequestUrl.RG_YZ_TELVAL)) {
			try {
				JSONObject response = new JSONObject(data.toString());
				String result = response.getString("result");
				// The dialog is left open here because resetPassword sends the next request, and
				// the FIND_PASSWORD branch closes the dialog.
				if ("Y".equals(result)) {
					resetPassword();
				} else {
                    NetLoadDialog.dismiss(this);
					Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
					restartTime(1);
				}
			} catch (JSONException e) {
                NetLoadDialog.dismiss(this);
				Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
				restartTime(1);
			}
		}


		if (url.equals(RequestUrl.FIND_PASSWORD)) {
            NetLoadDialog.dismiss(this);
			try {
				JSONObject response = new JSONObject(data.toString());
				String isOk = response.getString("result");
				if ("Y".equals(isOk)) {
					Toast.makeText(this, "新密码设置成功,重新登录", Toast.LENGTH_SHORT).show();
                    // Tells ForgottenPassword1 to finish as well, which ends the whole recovery
                    // flow.
                    setResult(Activity.RESULT_OK);
                    finish();
				} else {
					Toast.makeText(this, "设置失败，再来一次", Toast.LENGTH_SHORT).show();
					restartTime(1);
				}
			} catch (JSONException e) {
					Toast.makeText(this, "设置失败，再来一次", Toast.LENGTH_SHORT).show();
					restartTime(1);
			}
		}
	}

	@Override
	public void error(int state, Object data, String url, int connectionId) {
        NetLoadDialog.dismiss(this);
		// Errors on the code check or the reset unlock the code button. An error on GET_SMS_CODE
		// only closes the dialog, and the countdown keeps running.
		if (url.equals(RequestUrl.RG_YZ_TELVAL)) {
			restartTime(1);
		}
		if (url.equals(RequestUrl.FIND_PASSWORD)) {
				restartTime(1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开界面时停止倒计时
		if (timer != null) {
			timer.cancel();
		}
	}

}
