/*
 * A full-height loading dialog with a spinning image, kept as one static instance. The static show
 * methods create and show a new NetLoadDialog only when none is showing and the context is not a
 * finishing Activity, and dismiss(Context) closes it and clears the reference. The image animation
 * starts each time the dialog window gains focus. With canNotCancel the back key is swallowed,
 * with a toast only when tipMsg is non-empty.
 */
package cn.daldevik.pt.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import cn.daldevik.pt.R;

/**
 * <p>使用方法：
 * <p>使用对话框，可以按back键退出对话框：public static void show(Context context)
 * <p>使用对话框：public static void show(Context context, String message, boolean canNotCancel)
 * <p>退出对话框：dismiss(Context context);
 */
public class NetLoadDialog extends Dialog {

	private boolean canNotCancel;
	private String tipMsg;

	private static NetLoadDialog loadDialog;

	private ImageView ivLoading;
	private Animation loadAnimation;

	public NetLoadDialog(Context ctx, boolean canNotCancel, String tipMsg) {
		this(ctx, canNotCancel, null, tipMsg);
	}

	public NetLoadDialog(Context ctx, boolean canNotCancel, String loadTip, String tipMsg) {
		super(ctx);
		this.canNotCancel = canNotCancel;
		// There is no default tip here, unlike LoadDialog, so a null or empty tipMsg means back is
		// blocked silently.
		this.tipMsg = tipMsg;

		getContext().setTheme(android.R.style.Theme_InputMethod);
		this.setContentView(R.layout.net_loading_dialog);

		// Looked up once here so onWindowFocusChanged can restart its animation.
		ivLoading = (ImageView) findViewById(R.id.iv_loading);

		Window window = this.getWindow();
		window.setWindowAnimations(R.style.dialog_fade_in_out);
		WindowManager.LayoutParams attributesParams = window.getAttributes();
		attributesParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// A dim amount of 0 keeps FLAG_DIM_BEHIND set but leaves the background undimmed;
		// MATCH_PARENT makes the window full height.
		attributesParams.dimAmount = 0.0f;
		attributesParams.verticalMargin = 0.2f;
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each focus gain reloads R.anim.set_rode and restarts it on the image; the linear
		// interpolator keeps the animation at a constant rate.
		if (hasFocus) {
			loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.set_rode);
			LinearInterpolator lin = new LinearInterpolator();
			loadAnimation.setInterpolator(lin);
			ivLoading.startAnimation(loadAnimation);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only back is blocked while canNotCancel is set; other keys go to Dialog.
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
		// Cancellable and without a tip, so back closes the dialog through Dialog's default
		// handling.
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
			loadDialog = new NetLoadDialog(context, canNotCancel, loadTip, message);
			loadDialog.show();
		}
	}

	public static void dismiss(Context context) {
		// Does nothing unless a dialog is showing; the reference is cleared after dismiss, so the
		// next show builds a new dialog.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
			loadDialog = null;
		}
	}
}
