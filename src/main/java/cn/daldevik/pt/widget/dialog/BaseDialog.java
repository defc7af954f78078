package cn.daldevik.pt.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.daldevik.pt.R;

/**
 * 对话框基类：标题、由子类提供的内容和三个按钮（取消、确定、隐藏的第三个按钮）。
 * 按钮点击后先执行监听，再按设置关闭对话框。
 */
public abstract class BaseDialog extends Dialog {
	private View mFrame;
	private TextView mTitle;
	private Button[] mButtons;
	private View.OnClickListener[] mListeners = new View.OnClickListener[3];
	private boolean[] mAutoDismiss = { true, true, true };

	public BaseDialog(Context context) {
		super(context, R.style.BaseDialog);
		mFrame = LayoutInflater.from(context).inflate(R.layout.base_dialog, null);
		mTitle = (TextView) mFrame.findViewById(R.id.tv_dialog_title);
		mButtons = new Button[] { (Button) mFrame.findViewById(R.id.btn_dialog_1),
				(Button) mFrame.findViewById(R.id.btn_dialog_2), (Button) mFrame.findViewById(R.id.btn_dialog_3) };
		for (int i = 0; i < 3; i++) {
			final int index = i;
			mButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListeners[index] != null) {
						mListeners[index].onClick(v);
					}
					if (mAutoDismiss[index]) {
						dismiss();
					}
				}
			});
		}
	}

	/** 对话框的内容 */
	public abstract View createContentView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((ViewGroup) mFrame.findViewById(R.id.fl_dialog_content)).addView(createContentView());
		setContentView(mFrame);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
		mTitle.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
	}

	public void setBtn1Text(String text) {
		if (text != null) {
			mButtons[0].setText(text);
		}
	}

	public void setBtn2Text(String text) {
		if (text != null) {
			mButtons[1].setText(text);
		}
	}

	public void setBtn1Visible(boolean visible) {
		mButtons[0].setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setBtn2Visible(boolean visible) {
		mButtons[1].setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setBtn1ClickListener(View.OnClickListener listener) {
		mListeners[0] = listener;
	}

	public void setBtn2ClickListener(View.OnClickListener listener) {
		mListeners[1] = listener;
	}

	public void setBtn3ClickListener(View.OnClickListener listener) {
		mListeners[2] = listener;
	}

	public void setAutoDismiss1(boolean autoDismiss) {
		mAutoDismiss[0] = autoDismiss;
	}

	public void setAutoDismiss2(boolean autoDismiss) {
		mAutoDismiss[1] = autoDismiss;
	}

	public void setAutoDismiss3(boolean autoDismiss) {
		mAutoDismiss[2] = autoDismiss;
	}
}
