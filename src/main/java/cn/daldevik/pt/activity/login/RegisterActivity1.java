/*
 * First registration step: checks the entered phone number locally, then asks the server whether
 * it is already registered. An unregistered number opens RegisterActivity2 with the number under
 * "phone", and this screen closes when that activity returns RESULT_OK. It also shows agreement
 * text carrying two links drawn without underlines.
 */
package cn.daldevik.pt.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

import org.json.JSONException;
import org.json.JSONObject;

@NavigationConfig(titleId = R.string.register)
public class RegisterActivity1 extends BaseActivity implements View.OnClickListener,HttpDataHandler {
	/**
	 * The same value is used both to start RegisterActivity2 and to match its result in
	 * onActivityResult.
	 */
	public final int REQ_CODE_REGISTER = 10000;
	private Button bt_next;
	private EditText et_phone;
	private ImageView iv_clear_user;
	private TextView tv_show, tv_description;
	private RegisterAction mRegisterAction;

	/**
	 * 输入手机号，校验是否已被注册
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register1);
		mRegisterAction = new RegisterAction(this);
		bt_next = (Button) findViewById(R.id.bt_next);
		et_phone = (EditText) findViewById(R.id.et_phone);
		iv_clear_user = (ImageView) findViewById(R.id.iv_clear_user);
		tv_show = (TextView) findViewById(R.id.tv_show);
		tv_description = (TextView) findViewById(R.id.tv_description);
		
		SpannableString sp = new SpannableString("注册即表示我同意示例音乐屋《服务协议》 《网站免责声明》");
		// Offsets are character indexes with an exclusive end: 13–19 covers 《服务协议》 and 20–28
		// covers 《网站免责声明》, index 19 being the space; editing the text means recounting them.
		sp.setSpan(new URLSpanNoUnderline("http://www.app-host.example/html/agreement_2.html"), 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new URLSpanNoUnderline("http://www.app-host.example/html/agreement_1.html"), 20, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		tv_description.setText(sp);
		// Without LinkMovementMethod the URLSpans would draw but not respond to taps.
		tv_description.setMovementMethod(LinkMovementMethod.getInstance());
		iv_clear_user.setOnClickListener(this);
		et_phone.addTextChangedListener(new TextWatcherImpl() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!Tools.isEmpty(s.toString())) {
					iv_clear_user.setVisibility(View.VISIBLE);
				} else {
					iv_clear_user.setVisibility(View.INVISIBLE);
				}
				// Resetting the hint on every edit clears any "already registered" message from
				// the last check.
				tv_show.setText("手机号将作为您的登录号");
			}
		});
		bt_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear_user:
			et_phone.setText("");
			break;
		case R.id.bt_next:
			// The server check is sent only when the local mobile-number check passes.
			if(ValidateUtil.isMobileNumber(et_phone)){		
				doRegister1();
			}
			break;
		default:
			break;
		}
	}
	
	private void doRegister1(){
		NetLoadDialog.show(RegisterActivity1.this);
		mRegisterAction.validatePhone(et_phone.getText().toString());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQ_CODE_REGISTER:	
				if(resultCode == RESULT_OK){
					finish();
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void response(int state, Object object, String url, int connectionId) {
		// The dialog is dismissed for every reply before the URL is checked, so a malformed reply
		// leaves the user on this screen with no message.
		NetLoadDialog.dismiss(this);
		if(url.equals(RequestUrl.RG_PHONE)){
			try {
				JSONObject jsonObj = new JSONObject(object.toString());
				String isOk = jsonObj.getString("result");
				// 已被注册
                if ("Y".equals(isOk)) {
                    ValidateUtil.setTextViewError(et_phone, "此号码已被注册");
                    tv_show.setText("此号码已经被注册");
                } else {
                	Intent intent = new Intent(RegisterActivity1.this,RegisterActivity2.class);
            		Bundle bd = new Bundle();
            		// The number is trimmed before being passed on, although the server check used
            		// the untrimmed text.
            		bd.putString("phone", et_phone.getText().toString().trim());
    				intent.putExtras(bd);
            		startActivityForResult(intent, REQ_CODE_REGISTER);
                }
			} catch (JSONException e) {
				NetLoadDialog.dismiss(this);
			}
		}
	}

	@Override
	public void error(int state, Object object, String url, int connectionId) {
		NetLoadDialog.dismiss(this);
	}
	
	/**
	 * URLSpan that keeps the link behaviour but removes the underline and sets a fixed colour;
	 * super runs first so these two settings override its defaults.
	 */
	class URLSpanNoUnderline extends URLSpan {      
        public URLSpanNoUnderline(String url) {          
            super(url);      
        }      
        @Override      
        public void updateDrawState(TextPaint ds) {          
            super.updateDrawState(ds);          
                ds.setUnderlineText(false);  
                ds.setColor(Color.parseColor("#03CFAA"));
        }  
    } 
}
