/*
 * First step of password recovery: the user types a phone number, which is checked locally by
 * ValidateUtil and then sent to the server through forgetPwdAction.validatePhone, with a loading
 * dialog shown meanwhile. The server reply comes back through response(), since this activity is
 * passed to the action as its HttpDataHandler. A "Y" result opens ForgottenPassword2 for a result,
 * carrying the trimmed number as the "phone" extra. When that screen returns RESULT_OK,
 * onActivityResult closes this one as well. A colored, clickable service number below the form
 * opens the phone dialer.
 */
package cn.daldevik.pt.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

import org.json.JSONException;
import org.json.JSONObject;

@NavigationConfig(titleId = R.string.loasspwd)
public class ForgottenPassword1 extends BaseActivity implements
		View.OnClickListener,HttpDataHandler{
	private ImageView iv_clear_user;
	private EditText et_phone;
	private TextView tv_call;
	private Button bt_next;
	private String servicePhone;
	/**
	 * Request code that links startActivityForResult in response() to the check in
	 * onActivityResult.
	 */
	public final int REQ_CODE_FORGET_PASSWORD = 10000;
	
	private forgetPwdAction mForgetPwdAction;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.losspwd1);
		
		mForgetPwdAction = new forgetPwdAction(this);
		bt_next = (Button) findViewById(R.id.bt_next);
		et_phone = (EditText) findViewById(R.id.et_phone);
		tv_call = (TextView) findViewById(R.id.tv_call);
		iv_clear_user = (ImageView) findViewById(R.id.iv_clear_user);
		iv_clear_user.setOnClickListener(this);


		// The span offsets below must match where servicePhone sits in this text: 15 characters
		// precede it and it is 13 characters long, so it covers 15 to 28; changing the text means
		// recomputing both numbers.
		SpannableString sp = new SpannableString("如果您未绑定登录手机, 请致电0755-00000000找回密码");
		servicePhone = "0755-00000000";
		// 电话号码部分可点击拨号
		sp.setSpan(new URLSpanNoUnderline(), 15, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_call.setText(sp);
		// Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, so
		// the number would not react to taps.
		tv_call.setMovementMethod(LinkMovementMethod.getInstance());


		// Shows the clear icon only while the field has text; INVISIBLE keeps its layout space so
		// the field does not shift.
		et_phone.addTextChangedListener(new TextWatcherImpl() {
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
		bt_next.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_clear_user:
				et_phone.setText("");
				break;
			case R.id.bt_next:
				// No request is sent unless the number passes the local mobile-number check.
				if(ValidateUtil.isMobileNumber(et_phone))
					checkPhone();
				break;
			default:
				break;
		}
	}

	private void checkPhone() {
		NetLoadDialog.show(this);
		mForgetPwdAction.validatePhone(et_phone.getText().toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_CODE_FORGET_PASSWORD:
			if (resultCode == Activity.RESULT_OK) {
				this.finish();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void response(int state, Object data, String url, int connectionId) {
        NetLoadDialog.dismiss(this);
		// Replies for other URLs are ignored here, although the dialog is still dismissed above
		// for every reply.
		if (url.equals(RequestUrl.RG_PHONE)) {
			try {
				JSONObject reponse = new JSONObject(data.toString());
				String isOk = reponse.getString("result");
				// Any result other than "Y" is treated as an unregistered number and shown as an
				// error on the input field.
				if ("Y".equals(isOk)) {
					Intent intent = new Intent(ForgottenPassword1.this,ForgottenPassword2.class);
			        Bundle bd = new Bundle();
			        bd.putString("phone", et_phone.getText().toString().trim());
			        intent.putExtras(bd);
					this.startActivityForResult(intent, REQ_CODE_FORGET_PASSWORD);
				} else {
					ValidateUtil.setTextViewError(et_phone, "此号码未被注册");
				}
			} catch (JSONException e) {
                NetLoadDialog.dismiss(this);
			}
		}
	}

	@Override
	public void error(int state, Object data, String url, int connectionId) {
        NetLoadDialog.dismiss(this);
	}

	/**
	 * 无下划线的可点击文字，点击后拨打电话
	 *
	 */
	private class URLSpanNoUnderline extends ClickableSpan
	{
		public URLSpanNoUnderline() {
			super();
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);
			ds.setColor(Color.parseColor("#03CFAA"));
		}

		@Override
		public void onClick(View widget) {
			// ACTION_DIAL only fills in the dialer; the user still has to start the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + servicePhone));
			startActivity(intent);
		}
	}
}
