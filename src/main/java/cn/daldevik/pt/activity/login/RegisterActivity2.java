/*
 * Second registration step: the user enters an SMS code and a password for the phone number passed
 * in the intent's "phone" extra, the screen checks the code with the server and, if it passes,
 * submits the registration. Clicks go through onClick, which calls RegisterAction; replies come
 * back through response or error, matched on the request URL. A java.util.Timer drives a 60-second
 * countdown on the get-code button by posting messages to mHandler, and restartTime(1) stops it
 * and restores the button after a failure. On success the activity returns RESULT_OK and finishes.
 */
package cn.daldevik.pt.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.BaseActivity;
import cn.daldevik.pt.activity.NavigationConfig;
import cn.daldevik.pt.activity.login.action.RegisterAction;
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

@NavigationConfig(titleId = R.string.register)
public class RegisterActivity2 extends BaseActivity implements View.OnClickListener,
		HttpDataHandler {

	/**
	 * Created with this activity as its handler, so the replies to its requests arrive in response
	 * or error below.
	 */
	private RegisterAction mRegisterAction;
	private EditText et_code_sms;
	private ImageView iv_clear_user;
	private ImageView iv_clear_pwd;
	protected String msg_code;
	private String phone;
	private Button tv_get_code_sms;
	private EditText et_pwd;
	private Button bt_next;
	/**
	 * Replaced on each countdown start and cancelled by restartTime(1) and by onDestroy.
	 */
	Timer timer;
	/**
	 * Seconds left in the countdown; the timer thread writes it and mHandler reads it when it
	 * redraws the button.
	 */
	private int allTime;
	// 1: countdown finished, 2: countdown tick
	Handler mHandler = new Handler() {
	    // Runs on the thread that built the activity, which is why the timer task posts here
	    // instead of touching the button itself.
	    public void handleMessage(final android.os.Message msg) {
	        switch (msg.what) {
	        case 1:
	            tv_get_code_sms.setText("重新获取验证码");
	            tv_get_code_sms.setClickable(true);
	            break;
	        case 2:
	            tv_get_code_sms.setText(allTime + "S后可重新获取验证码");
	            tv_get_code_sms.setClickable(false);
	            break;
	        }
	    };
	};



	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register2);
		mRegisterAction = new RegisterAction(this);

		// Read once here; every request this screen sends uses it, and a missing extra leaves it
		// null.
		phone = getIntent().getStringExtra("phone");

		et_code_sms = (EditText) findViewById(R.id.et_code_sms);

		iv_clear_user = (ImageView) findViewById(R.id.iv_clear_user);
		iv_clear_user.setOnClickListener(this);
		iv_clear_pwd = (ImageView) findViewById(R.id.iv_clear_pwd);
		iv_clear_pwd.setOnClickListener(this);

		tv_get_code_sms = (Button) findViewById(R.id.tv_get_code_sms);
		
		et_pwd=(EditText) findViewById(R.id.et_pwd);
		bt_next=(Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
		tv_get_code_sms.setOnClickListener(this);
		// Each clear icon is shown only while its field holds text.
		et_code_sms.addTextChangedListener(new TextWatcherImpl() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!Tools.empty(s.toString()))
					iv_clear_user.setVisibility(View.VISIBLE);
				else
					iv_clear_user.setVisibility(View.INVISIBLE);
			}
		});
		et_pwd.addTextChangedListener(new TextWatcherImpl() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!Tools.empty(s.toString()))
					iv_clear_pwd.setVisibility(View.VISIBLE);
				else
					iv_clear_pwd.setVisibility(View.INVISIBLE);
			}
		});




	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear_user:
			et_code_sms.setText("");
			break;
		case R.id.iv_clear_pwd:
			et_pwd.setText("");
			break;
		case R.id.bt_next:
			// An empty code stops here with a toast and no request; the password is then left to
			// ValidateUtil.isSecret, and the code check starts only if that returns true.
			if(TextUtils.isEmpty(et_code_sms.getText().toString())){
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (ValidateUtil.isSecret(et_pwd))
				checkSms();
			break;
		case R.id.tv_get_code_sms:
			// The countdown starts before the request so the button locks at once; a failed send
			// unlocks it again in response.
			restartTime(2);
			NetLoadDialog.show(this);
			mRegisterAction.sendMsgCode(phone);
			break;
		}
	}

	/**
	 * Called from response once the server accepts the code; it reads both fields again at that
	 * moment and leaves the load dialog from checkSms showing until RG_DO answers.
	 */
	protected void doRegister2() {
		
		mRegisterAction.doRegister(phone,et_code_sms.getText().toString(),et_pwd.getText().toString());
	}
	
    /**
     * Type 2 starts a new countdown; any other value stops the current timer and posts that value
     * to mHandler, and this class only passes 1, which resets the button. With a 1000 ms period
     * and no delay, the first tick makes allTime 59, the sixtieth brings it to 0, and the next
     * tick cancels the timer and posts 1, so the label runs from 59 to 0 and then shows the retry
     * text.
     */
    private void restartTime(final int type) {
        if (type == 2){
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
                        allTime --;
                        mHandler.sendEmptyMessage(type);
                    }
                }

            }, 0, 1000);
        } else {
            // The null check covers a failure before the get-code button has ever been pressed.
            if (null != timer)
                timer.cancel();
            Message msg = Message.obtain();
            msg.what = type;
            mHandler.sendMessage(msg);
        }

    }

	
    /**
     * Shows the load dialog that stays up through both the code check and the register request.
     */
    private void checkSms() {
        NetLoadDialog.show(this);
        mRegisterAction.validateMsgCode(phone,et_code_sms.getText().toString());
    }

	@Override
	public void response(int state, Object data, String url, int connectionId) {
		// A "Y" result leaves the countdown running; anything else, or a body without a readable
		// "result", stops it so the user can ask again at once.
		if (url.equals(RequestUrl.GET_SMS_CODE)) {
			NetLoadDialog.dismiss(this);
			String isOk = "N";
			try {
				isOk = new JSONObject(data.toString()).getString("result");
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
				// On "Y" the dialog is not dismissed because doRegister2 sends the next request
				// straight away.
				String result = new JSONObject(data.toString()).getString("result");
				if ("Y".equals(result)) {
					doRegister2();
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
		if (url.equals(RequestUrl.RG_DO)) {
			NetLoadDialog.dismiss(this);
			String isOk = "N";
			try {
				isOk = new JSONObject(data.toString()).getString("result");
				if ("Y".equals(isOk)) {
					Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();
					// RESULT_OK tells the calling activity that registration succeeded before this
					// screen closes.
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(this, "哦哦,注册失败,再来一次", Toast.LENGTH_SHORT).show();
					restartTime(1);
				}
				
			} catch (JSONException e) {
				Toast.makeText(this, "哦哦,注册失败,再来一次", Toast.LENGTH_SHORT).show();
				restartTime(1);
			}
		}
	}

	/**
	 * Failures of the code check or registration reset the countdown; a failed GET_SMS_CODE only
	 * drops the dialog, so its countdown keeps running.
	 */
	@Override
	public void error(int state, Object data, String url, int connectionId) {
		NetLoadDialog.dismiss(this);
		if (url.equals(RequestUrl.RG_YZ_TELVAL)) {
			restartTime(1);
		}
		if (url.equals(RequestUrl.RG_DO)) {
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
