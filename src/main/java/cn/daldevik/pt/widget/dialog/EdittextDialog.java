/*
 * A BaseDialog whose content is a single text field with a clear icon, and whose three buttons
 * hand the field's text to OnEdittextClickListener callbacks. The constructor installs its own
 * View.OnClickListener on each BaseDialog button and turns auto-dismiss off, so these handlers
 * decide when to close. A button that has an empty-message set runs ValidateUtil.isEmpty on the
 * field first and stays open when that returns true. The three-argument setters only store the
 * callback and message that the handlers read at click time. canNotCancel blocks touch-outside
 * cancelling and swallows the back and search keys.
 */
package cn.daldevik.pt.widget.dialog;

import android.content.Context;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.daldevik.pt.R;
import cn.daldevik.pt.common.TextWatcherImpl;
import cn.daldevik.pt.utils.Tools;
import cn.daldevik.pt.utils.ValidateUtil;

public class EdittextDialog extends BaseDialog {
	/**
	 * Field initializers run after the BaseDialog constructor returns and before this
	 * constructor's body, so the view and its children exist by the time the listeners below are
	 * attached.
	 */
	private View contentView = LayoutInflater.from(this.getContext()).inflate(R.layout.edittext_dialog, null);
	private EditText et_content = (EditText) contentView.findViewById(R.id.et_content);
	private ImageView iv_clear_content = (ImageView) contentView.findViewById(R.id.iv_clear_content);
	private OnEdittextClickListener mBtn1ClickListener;
	private OnEdittextClickListener mBtn2ClickListener;
	private OnEdittextClickListener mBtn3ClickListener;
	private String mBtn1EmptyMsg;
	private String mBtn2EmptyMsg;
	private String mBtn3EmptyMsg;
	private boolean canNotCancel;

	public EdittextDialog(Context context) {
		super(context);

		iv_clear_content.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				et_content.setText("");
				// Clearing also removes any error icon left by a failed empty check.
				et_content.setError(null);// 清除警告图标
			}
		});
		et_content.addTextChangedListener(new TextWatcherImpl() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!Tools.empty(s.toString())) {
					iv_clear_content.setVisibility(View.VISIBLE);
				}
				else {
					// INVISIBLE rather than GONE keeps the icon's space in the layout.
					iv_clear_content.setVisibility(View.INVISIBLE);
				}
			}
		});

		super.setBtn1ClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a stored callback the button just dismisses; with one, a non-empty
				// mBtn1EmptyMsg enables the empty check, and a failed check returns before both
				// the callback and dismiss.
				if (null != mBtn1ClickListener) {
					if (!Tools.isEmpty(mBtn1EmptyMsg) && ValidateUtil.isEmpty(et_content, mBtn1EmptyMsg)) {
						return;
					}
					mBtn1ClickListener.onClick(v, et_content.getText().toString());
				}
				dismiss();
			}
		});
		super.setBtn2ClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow as button 1, using the button 2 callback and message.
				if (null != mBtn2ClickListener) {
					if (!Tools.isEmpty(mBtn2EmptyMsg) && ValidateUtil.isEmpty(et_content, mBtn2EmptyMsg)) {
						return;
					}
					mBtn2ClickListener.onClick(v, et_content.getText().toString());
				}
				dismiss();
			}
		});
		super.setBtn3ClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow again for button 3.
				if (null != mBtn3ClickListener) {
					if (!Tools.isEmpty(mBtn3EmptyMsg) && ValidateUtil.isEmpty(et_content, mBtn3EmptyMsg)) {
						return;
					}
					mBtn3ClickListener.onClick(v, et_content.getText().toString());
				}
				dismiss();
			}
		});
		// Switched off for all three buttons because the handlers above call dismiss themselves
		// and must be able to skip it when the empty check fails.
		this.setAutoDismiss1(false);
		this.setAutoDismiss2(false);
		this.setAutoDismiss3(false);
	}

	public EdittextDialog(Context context, boolean canNotCancel) {
		this(context);
		// onKeyDown reads canNotCancel later; touch-outside cancelling is set to its opposite.
		this.canNotCancel = canNotCancel;
		if (canNotCancel) {
			setCanceledOnTouchOutside(false);
		}
		else {
			setCanceledOnTouchOutside(true);
		}
	}

	@Override
	public View createContentView() {

		return contentView;
	}

	public void setText(String content) {
		et_content.setText(content);
		// Moves the cursor to the end of the new text; content must not be null, because its
		// length is read.
		et_content.setSelection(content.length());
	}

	public void setText(String content, boolean isHtml) {
		if (isHtml) {
			// This overload does not move the cursor after setting the text.
			et_content.setText(Html.fromHtml(content));
		}
		else {
			et_content.setText(content);
		}
	}

	public void setHint(String hintContent) {
		et_content.setHint(hintContent);
	}

	public EdittextDialog(Context context, boolean canNotCancel, String title, String content, String hintContent, String btn1Content,
			String btn2Content, boolean btn1IsVisiable, boolean btn2IsVisiable, View.OnClickListener btn1ClickListener,
			View.OnClickListener btn2ClickListener) {
		this(context, canNotCancel);
		setTitle(title);
		// Goes through setText(String), so content must be non-null here too.
		setText(content);
		setHint(hintContent);
		setBtn1Text(btn1Content);
		setBtn2Text(btn2Content);
		setBtn1Visible(btn1IsVisiable);
		setBtn2Visible(btn2IsVisiable);
		// These calls take View.OnClickListener, the same BaseDialog setters the constructor used.
		// They are not the OnEdittextClickListener overloads below. They replace the handlers that
		// dismiss, so automatic dismissal is turned back on for these two buttons.
		setBtn1ClickListener(btn1ClickListener);
		setBtn2ClickListener(btn2ClickListener);
		setAutoDismiss1(true);
		setAutoDismiss2(true);

	}

	public void setBtn1ClickListener(OnEdittextClickListener btn1ClickListener, String mBtn1EmptyMsg) {
		// Only stored, and read when button 1 is clicked, so it can be set or replaced at any time
		// before then; a message that Tools.isEmpty reports as empty skips the empty check.
		this.mBtn1ClickListener = btn1ClickListener;
		this.mBtn1EmptyMsg = mBtn1EmptyMsg;
	}

	public void setBtn2ClickListener(OnEdittextClickListener btn2ClickListener, String mBtn2EmptyMsg) {
		this.mBtn2ClickListener = btn2ClickListener;
		this.mBtn2EmptyMsg = mBtn2EmptyMsg;
	}

	public void setBtn3ClickListener(OnEdittextClickListener btn3ClickListener, String mBtn3EmptyMsg) {
		this.mBtn3ClickListener = btn3ClickListener;
		this.mBtn3EmptyMsg = mBtn3EmptyMsg;
	}

	/**
	 * 设置是否可以按返回键取消
	 * @param canNotCancel
	 */
	public void setCanNotCancel(boolean canNotCancel) {
		this.canNotCancel = canNotCancel;
		if (canNotCancel) {
			setCanceledOnTouchOutside(false);
		}
		else {
			setCanceledOnTouchOutside(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Returning true consumes back and search so neither reaches BaseDialog while cancelling
		// is blocked; other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) && canNotCancel) {
			flag = true;
		}
		else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public interface OnEdittextClickListener {
		/**
		 * Receives the clicked button view and the field's text at click time, after any empty
		 * check has passed.
		 */
		void onClick(View view, String msg);
	}

}
