/*
 * A loading indicator managed through one static instance. The static show methods create and show
 * a new LoadDialog only when none is showing and the context is not a finishing Activity, and
 * dismiss(Context) closes it and clears the reference. With canNotCancel the back key is swallowed
 * and a toast shows tipMsg, which falls back to a built-in text when null.
 */
package cn.daldevik.pt.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.daldevik.pt.R;

/**
 * 加载对话框
 */
public class LoadDialog extends Dialog {

	private boolean canNotCancel;
	private String tipMsg;

	private static LoadDialog loadDialog;

	public LoadDialog(Context ctx, boolean canNotCancel, String tipMsg) {
		this(ctx, canNotCancel, null, tipMsg);
	}

	public LoadDialog(Context ctx, boolean canNotCancel, String loadTip, String tipMsg) {
		super(ctx);
		this.canNotCancel = canNotCancel;
		// A null tip falls back to the default text, but an empty string stays empty and
		// suppresses the toast.
		this.tipMsg = tipMsg == null ? "该操作不能返回！" : tipMsg;

		// The theme is set on the context before setContentView inflates the layout.
		getContext().setTheme(android.R.style.Theme_InputMethod);
		this.setContentView(R.layout.layout_dialog_loading);

		if (!TextUtils.isEmpty(loadTip)) {
			((TextView) findViewById(R.id.txLoadingDialogTip)).setText(loadTip);
		}

		Window window = this.getWindow();
		window.setWindowAnimations(R.style.dialog_fade_in_out);
		WindowManager.LayoutParams attributesParams = window.getAttributes();
		// Plain assignment replaces all existing window flags with only FLAG_DIM_BEHIND; dimAmount
		// 0.4 sets how dark the background becomes.
		attributesParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		attributesParams.dimAmount = 0.4f;
		attributesParams.verticalMargin = 0.2f;
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only back is blocked; every other key, including search, goes to Dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && canNotCancel) {
			if (!TextUtils.isEmpty(tipMsg)) {
				Toast.makeText(getContext(), tipMsg, Toast.LENGTH_SHORT).show();
			}
			flag = true;
		}
		else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 使用对话框，可以按back键退出对话框
	 * 
	 * @param context
	 */
	public static void show(Context context) {
		show(context, null, false);
	}

	/**
	 * 使用对话框，可以按back键退出对话框
	 * 
	 * @param context
	 * @param message
	 */
	public static void show(Context context, String message) {
		show(context, message, false);
	}

	/**
	 * 使用对话框
	 * 
	 * @param context
	 * @param message
	 * @param canNotCancel 为true时不能按back键退出对话框
	 */
	public static void show(Context context, String message, boolean canNotCancel) {
		show(context, null, message, canNotCancel);
	}

	/**
	 * 使用对话框
	 * 
	 * @param context
	 * @param loadTip
	 * @param message
	 * @param canNotCancel 为true时不能按back键退出对话框
	 */
	public static void show(Context context, String loadTip, String message, boolean canNotCancel) {
		// 防止activity退出，对话框还在，否则对话框的监听器会是空指针异常，因为对话框里面有传this的
		if (!(context instanceof Activity && ((Activity) context).isFinishing()) && (loadDialog == null || !loadDialog.isShowing())) {
			// A fresh dialog replaces the static reference whenever the old one is null or no
			// longer showing.
			loadDialog = new LoadDialog(context, canNotCancel, loadTip, message);
			loadDialog.show();
		}
	}

	public static void dismiss(Context context) {
		// Does nothing unless a dialog is showing, and clears the reference only after an actual
		// dismiss.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
			loadDialog = null;
		}
	}
}
