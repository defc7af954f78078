/*
 * Collects a phone number and feedback text, checks them with ValidateUtil and sends them through
 * FeedbackAction, which is built with this activity; the activity also implements HttpDataHandler,
 * and its response() and error() methods receive the outcome. A loading dialog is shown just
 * before the request and dismissed in either callback. A "Y" result shows a thank-you toast and
 * closes the screen; any other result shows the server's msg, or a fallback text when msg is empty
 * or the reply cannot be parsed.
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
import cn.daldevik.pt.activity.user.action.FeedbackAction;
import cn.daldevik.pt.common.TextWatcherImpl;
import cn.daldevik.pt.http.common.HttpDataHandler;
import cn.daldevik.pt.http.common.RequestUrl;
import cn.daldevik.pt.utils.Tools;
import cn.daldevik.pt.utils.ValidateUtil;
import cn.daldevik.pt.widget.dialog.NetLoadDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
@NavigationConfig(isShow = true, titleValue = "意见反馈")
public class FeedbackActivity extends BaseActivity implements View.OnClickListener,
		HttpDataHandler {

	private TextView tv_ok;
	private EditText et_phone, et_opinion_content;
	private ImageView iv_clear;
	/**
	 * Sends the feedback request; it is given this activity when created in onCreate.
	 */
	private FeedbackAction faAction;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feedback);
		setBackgroundResource(R.color.white);
		mContext = this;
		faAction = new FeedbackAction(this);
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

		et_phone = (EditText) findViewById(R.id.et_phone);
		iv_clear = (ImageView) findViewById(R.id.iv_clear);
		iv_clear.setOnClickListener(this);
		et_opinion_content = (EditText) findViewById(R.id.et_opinion_content);

		tv_ok = (TextView) findViewById(R.id.tv_ok);
		tv_ok.setOnClickListener(this);

		// Shows the clear icon only while the phone field has text. INVISIBLE rather than GONE
		// keeps the icon's space, so the layout does not shift as the user types.
		et_phone.addTextChangedListener(new TextWatcherImpl() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!Tools.isEmpty(s.toString())) {
					iv_clear.setVisibility(View.VISIBLE);
				} else {
					iv_clear.setVisibility(View.INVISIBLE);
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
		case R.id.tv_ok: // 确认
			// The phone number is checked first and the content second; the request is sent only
			// when both checks pass.
			if (ValidateUtil.isMobileNumber(et_phone)) {
				if (!ValidateUtil.isEmpty(et_opinion_content, "意见不能为空")) {
					String telNo = et_phone.getText().toString();
					String opinionContext = et_opinion_content.getText()
							.toString();
					// Shown before the request starts; both response() and error() dismiss it, so
					// every outcome closes it.
					NetLoadDialog.show(this);
					faAction.opinionfeedback(telNo, opinionContext);
				}
			}
			break;
		case R.id.iv_clear: // 删除
			// Emptying the text also fires the watcher above, which hides the clear icon;
			// setError(null) removes any leftover validation message.
			et_phone.setText("");
			et_phone.setError(null);
			break;
		default:
			break;
		}
	}

	@Override
	public void response(int state, Object data, String url, int connectionId) {
		// Replies for any other URL are ignored, and the dialog stays up for them.
		if (url.equals(RequestUrl.URL_FEEDBACK)) { // 反馈
			NetLoadDialog.dismiss(this);
			try {
				JSONObject json = new JSONObject(data.toString());
				// getString throws JSONException if "result" is missing, which lands in the catch
				// below with the generic failure toast.
				String isOk = json.getString("result");
				if ("Y".equals(isOk)) {
					Toast.makeText(mContext, "感谢您的反馈，我们会尽快处理，谢谢",
							Toast.LENGTH_SHORT).show();
					finish();
				} else {
					// A reply without a "msg" key also throws here and ends in the same catch, so
					// the user still sees the fallback text.
					String msg = json.getString("msg");
					if (Tools.isEmpty(msg)) {
						Toast.makeText(mContext, "意见反馈失败，请重试",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT)
								.show();
					}
				}
			} catch (JSONException e) {
				Toast.makeText(mContext, "意见反馈失败，请重试", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void error(int state, Object data, String url, int connectionId) {
		// Only hides the dialog: no message is shown and the activity stays open, so the user can
		// try again.
		NetLoadDialog.dismiss(this);
		return;
	}
}
