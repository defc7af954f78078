/*
 * Shows a loading dialog without darkening the screen, driven through static methods that share
 * one instance in loadDialog. show creates and shows a dialog only when none is showing, and skips
 * finishing Activities. dismiss closes it and clears the reference. When canNotCancel is true, the
 * back key is swallowed and the message, if not empty, is toasted.
 */
package cn.daldevik.pt.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.daldevik.pt.R;

public class WebLoadDialog extends Dialog {


    /**
     * Process-wide and shared by every caller of the static methods.
     */
    private static WebLoadDialog loadDialog;
    private String tipMsg;
    private boolean canNotCancel;

    public WebLoadDialog(Context ctx, boolean canNotCancel, String tipMsg) {
        this(ctx, canNotCancel, null, tipMsg);
    }

    public WebLoadDialog(Context ctx, boolean canNotCancel, String loadTip, String tipMsg) {
        super(ctx);
        this.canNotCancel = canNotCancel;
        this.tipMsg = tipMsg;
        getContext().setTheme(android.R.style.Theme_InputMethod);
        setContentView(R.layout.layout_dialog_web_loading);
        Window window = getWindow();
        window.setWindowAnimations(R.style.dialog_fade_in_out);

        WindowManager.LayoutParams attributesParams = window.getAttributes();
        attributesParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // With FLAG_DIM_BEHIND set and dimAmount 0, nothing behind the window is darkened.
        attributesParams.dimAmount = 0f;
        attributesParams.verticalMargin = 0.2f;


        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so a blocked back press keeps the dialog open.
        boolean rtn = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && canNotCancel) {
            if (!TextUtils.isEmpty(tipMsg)) {
                Toast.makeText(getContext(), tipMsg, Toast.LENGTH_SHORT).show();
            }
        } else {
            rtn = super.onKeyDown(keyCode, event);
        }

        return rtn;
    }

    public static void show(Context context) {
        show(context, null,false);
    }

    /**
     * With canNotCancel false, the back key closes the dialog, so this message is never toasted.
     */
    public static void show(Context context, String message) {
        show(context, message,false);
    }

    public static void show(Context context, String message, boolean canNotCancel) {

        show(context, null, message, canNotCancel);
    }

    public static void show(Context context, String loadTip, String message, boolean canNotCancel) {
        // A non-Activity context always passes; an Activity passes only while it is not finishing.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            // A call made while a dialog is showing is ignored, so that dialog's settings stay.
            if (loadDialog == null || !loadDialog.isShowing()) {
                loadDialog = new WebLoadDialog(context, canNotCancel, loadTip, message);
                loadDialog.show();
            }
        }
    }


    /**
     * The context argument is not read. A dialog already closed by the back key stays referenced
     * until the next show replaces it.
     */
    public static void dismiss(Context context) {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
            loadDialog = null;
        }
    }


}
