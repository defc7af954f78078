/*
 * Lets the user change their password by entering the old password and the new one twice. Each
 * field has its own clear icon, shown only while that field has text. On submit, the three fields
 * must be non-empty and the new password must pass ValidateUtil.isSecret. It must also differ from
 * the old one and match the confirmation; only then is a loading dialog shown and
 * ModifyPwdAction.updatePassword called. The reply arrives in response(): "Y" shows a success
 * toast and closes the screen, and anything else shows the server's msg or a fallback text.
 */
package cn.daldevik.pt.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.daldevik.pt.R;
import cn.daldevik.pt.activity.BaseActivity;
import cn.daldevik.pt.activity.NavigationConfig;
import cn.daldevik.pt.activity.user.action.ModifyPwdAction;
import cn.daldevik.pt.common.TextWatcherImpl;
import cn.daldevik.pt.http.common.HttpDataHandler;
import cn.daldevik.pt.http.common.RequestUrl;
import cn.daldevik.pt.utils.Tools;
import cn.daldevik.pt.utils.ValidateUtil;
import cn.daldevik.pt.widget.dialog.NetLoadDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
@NavigationConfig(isShow = true, titleValue = "修改密码")
public class ModifyPasswordActivity extends BaseActivity implements
		View.OnClickListener, HttpDataHandler {

	private TextView tv_ok;
	private EditText et_old_pwd, et_new_pwd, et_new_pwd_2;
	private ImageView iv_clear_old, iv_clear_new, iv_clear_new_2;
	private Context mContext;
	/**
	 * Sends the password change; it is given this activity when created in onCreate.
	 */
	private ModifyPwdAction modifyPwdAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_modify_password);
		mContext = this;
		modifyPwdAction = new ModifyPwdAction(this);
		initView();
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
	}

	/** 初始化 */
	protected void initView() {

		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_new_pwd_2 = (EditText) findViewById(R.id.et_new_pwd_2);

		tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(this);

		iv_clear_old = (ImageView) findViewById(R.id.iv_clear_old);
		iv_clear_new = (ImageView) findViewById(R.id.iv_clear_new);
		iv_clear_new_2 = (ImageView) findViewById(R.id.iv_clear_new_2);

		iv_clear_old.setOnClickListener(this);
		iv_clear_new.setOnClickListener(this);
		iv_clear_new_2.setOnClickListener(this);

		// Each watcher toggles only the clear icon that belongs to its own field. INVISIBLE keeps
		// the icon's space, so the input width does not change while typing.
		et_old_pwd.addTextChangedListener(new TextWatcherImpl() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!Tools.empty(s.toString())) {
					iv_clear_old.setVisibility(View.VISIBLE);
				} else {
					iv_clear_old.setVisibility(View.INVISIBLE);
				}
			}
		});
		et_new_pwd.addTextChangedListener(new TextWatcherImpl() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!Tools.empty(s.toString())) {
					iv_clear_new.setVisibility(View.VISIBLE);
				} else {
					iv_clear_new.setVisibility(View.INVISIBLE);
				}
			}
		});
		et_new_pwd_2.addTextChangedListener(new TextWatcherImpl() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!Tools.empty(s.toString())) {
					iv_clear_new_2.setVisibility(View.VISIBLE);
				} else {
					iv_clear_new_2.setVisibility(View.INVISIBLE);
				}
			}
		});

	}

	@Override
	public void back() {
		super.back();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear_old: // 删除(旧密码)
			// Clearing the text fires that field's watcher, which hides its icon; setError(null)
			// drops any error left from an earlier submit.
			et_old_pwd.setText("");
			et_old_pwd.setError(null);
			break;
		case R.id.iv_clear_new: // 删除(新密码)
			et_new_pwd.setText("");
			et_new_pwd.setError(null);
			break;
		case R.id.iv_clear_new_2: // 删除(新密码)2
			et_new_pwd_2.setText("");
			et_new_pwd_2.setError(null);
			break;
		case R.id.tv_ok: // 提交
			// All three values are read before validation, so the comparisons below use exactly
			// what was on screen at the moment of the click.
			String oldPwd = et_old_pwd.getText().toString();
			String nwePwd = et_new_pwd.getText().toString();
			String newPwd2 = et_new_pwd_2.getText().toString();
			// The checks run in a fixed order: old, new and confirmation must be non-empty, then
			// the new password must pass isSecret. Only then are the equality rules below applied,
			// and the first failing check stops the chain.
			if (!ValidateUtil.isEmpty(et_old_pwd, "旧密码")) {
				if (!ValidateUtil.isEmpty(et_new_pwd, "新密码")) {
					if (!ValidateUtil.isEmpty(et_new_pwd_2, "确认密码")) {
						if (ValidateUtil.isSecret(et_new_pwd)) {
							// Example: old "abc123" and new "abc123" put the "must differ" error
							// on the new-password field and return before any request or dialog.
							if (nwePwd.equals(oldPwd)) {
								ValidateUtil.setTextViewError(et_new_pwd,
										"新密码和旧密码不能一样");
								return;
							}
							// Example: new "abc123" and confirmation "abc124" fail here. The error
							// is attached to the new-password field, not the confirmation field.
							if (!nwePwd.equals(newPwd2)) {
								ValidateUtil
										.setTextViewError(et_new_pwd, "两次密码不一致");
								return;
							}
							// The dialog goes up only after every check has passed. response() or
							// error() then dismisses it.
							NetLoadDialog.show(this);
							modifyPwdAction.updatePassword(oldPwd, nwePwd);
						}
					}
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void response(int state, Object data, String url, int connectionId) {
		// Only the password-change URL is handled. Other replies leave the dialog showing.
		if (url.equals(RequestUrl.UPDATE_PASSWORD)) { // 修改密码
			NetLoadDialog.dismiss(this);
			try {
				// A reply that is not valid JSON, or that lacks "result", throws here and falls
				// through to the failure toast in the catch.
				JSONObject json = new JSONObject(data.toString());
				String isOk = json.getString("result");
				if ("Y".equals(isOk)) {
					Toast.makeText(mContext, "密码修改成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// When the "msg" key is missing, getString throws, so the catch shows the
					// fixed failure text instead.
					String msg = json.getString("msg");
					if (Tools.isEmpty(msg)) {
						Toast.makeText(mContext, "密码修改失败",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
								.show();
					}
				}
			} catch (JSONException e) {
				Toast.makeText(mContext, "密码修改失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void error(int state, Object data, String url, int connectionId) {
		// Only hides the dialog. No toast is shown and the screen stays open, with the entered
		// values kept.
		NetLoadDialog.dismiss(this);
		return;
	}
}
