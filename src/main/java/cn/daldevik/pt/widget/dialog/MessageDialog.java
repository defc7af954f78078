/*
 * A BaseDialog that shows one message text view, either plain or parsed from HTML, with its
 * buttons wired straight through BaseDialog's View.OnClickListener setters. canNotCancel turns off
 * touch-outside cancelling and makes onKeyDown swallow the back and search keys.
 */
package cn.daldevik.pt.widget.dialog;

import android.content.Context;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.daldevik.pt.R;

public class MessageDialog extends BaseDialog {
	/**
	 * Inflated in the field initializers, after the BaseDialog constructor and before this class's
	 * constructor body, and returned by createContentView.
	 */
	private View contentView = LayoutInflater.from(this.getContext()).inflate(R.layout.message_dialog, null);
	private TextView tvMessage = (TextView) contentView.findViewById(R.id.tv_message);
	private boolean canNotCancel;

	public MessageDialog(Context context) {
		// canNotCancel stays false, and touch-outside cancelling is left as BaseDialog sets it.
		super(context);
	}

	public MessageDialog(Context context, boolean canNotCancel) {
		this(context);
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

	public void setMessage(String msg) {
		tvMessage.setText(msg);
	}

	public void setMessage(String msg, boolean isHtml) {
		if (isHtml) {
			// Html.fromHtml turns the markup into styled text instead of showing the tags.
			tvMessage.setText(Html.fromHtml(msg));
		}
		else {
			tvMessage.setText(msg);
		}
	}

	public void setTextViewGravity(int gravity) {
		tvMessage.setGravity(gravity);
	}

	public MessageDialog(Context context, boolean canNotCancel, String title, String message, String btn1Content, String btn2Content,
			boolean btn1IsVisiable, boolean btn2IsVisiable, View.OnClickListener btn1ClickListener, View.OnClickListener btn2ClickListener) {
		this(context, canNotCancel);
		setTitle(title);
		setMessage(message);
		setBtn1Text(btn1Content);
		setBtn2Text(btn2Content);
		setBtn1Visible(btn1IsVisiable);
		setBtn2Visible(btn2IsVisiable);
		setBtn1ClickListener(btn1ClickListener);
		setBtn2ClickListener(btn2ClickListener);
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
		// Returning true consumes the key so the dialog stays open; other keys, and the
		// cancellable case, go to BaseDialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) && canNotCancel) {
			flag = true;
		}
		else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
