/*
 * Shows a modal dialog holding a RoundProgressBar, driven through static methods that share one
 * instance in loadDialog. show creates and shows a dialog only when none is showing, and skips
 * Activities that are finishing. setProgress forwards values to that dialog's bar, and dismiss
 * closes it and clears the reference. When canNotCancel is true, the back key is swallowed and
 * tipMsg, if not empty, is toasted instead.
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
import cn.daldevik.pt.widget.RoundProgressBar;

public class RoundProgressBarDialog extends Dialog {


    /**
     * Process-wide and shared by every caller, so the static calls all act on the same dialog.
     */
    private static RoundProgressBarDialog loadDialog;
    private String tipMsg;
    private boolean canNotCancel;
    private RoundProgressBar mRoundProgressBar;

    public RoundProgressBarDialog(Context ctx,boolean canNotCancel, String tipMsg) {
        super(ctx);
        this.canNotCancel=canNotCancel;
        this.tipMsg=tipMsg;
        getContext().setTheme(android.R.style.Theme_InputMethod);
        setContentView(R.layout.layout_dialog_round_progress);

        Window window = getWindow();
        window.setWindowAnimations(R.style.dialog_fade_in_out);

        WindowManager.LayoutParams attributesParams = window.getAttributes();
        attributesParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        attributesParams.dimAmount = 0.4f;
        attributesParams.verticalMargin = 0.2f;


        // The window width wraps its content and the height fills the parent.
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRoundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the key as consumed, so a blocked back press does not close the
        // dialog.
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
        show(context, false);
    }

    public static void show(Context context, boolean canNotCancel) {
        show(context, null, canNotCancel);
    }

    public static void show(Context context, String loadTip,boolean canNotCancel) {
        // A non-Activity context always passes this check; an Activity passes only while it is not
        // finishing.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            // If a dialog is already showing, the call is ignored, and the first dialog keeps its
            // own canNotCancel and tip.
            if (loadDialog == null || !loadDialog.isShowing()) {
                loadDialog = new RoundProgressBarDialog(context, canNotCancel, loadTip);
                loadDialog.show();
            }
        }
    }


    /**
     * Does nothing when no dialog exists. After dismiss, loadDialog is null and later values are
     * dropped.
     */
    public static void setProgress(int progress) {
        if (loadDialog != null && loadDialog.mRoundProgressBar != null) {
            loadDialog.mRoundProgressBar.setProgress(progress);
        }
    }

    /**
     * The context argument is not read. A dialog closed by the back key is no longer showing, so
     * this call leaves loadDialog set until the next show replaces it.
     */
    public static void dismiss(Context context) {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
            loadDialog = null;
        }
    }


}
