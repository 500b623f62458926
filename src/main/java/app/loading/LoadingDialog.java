/*
 * Wraps a single non-cancelable loading dialog bound to one activity: a full-width spinner layout
 * that ignores the Back key. It is built once in the constructor and then reused. The show and
 * hide aliases all lead to showDialog or dismissDialog, which skip the call while the activity is
 * finishing and check the dialog's showing state, so repeated calls are harmless.
 */
package app.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Utils.LoadingUtils.AVLoadingIndicatorView;

import app.binding.LoadingDialogBinding;
import app.spinner.DotRingIndicator;

public class LoadingDialog {
    Activity activity;
    Dialog dialog;
    LoadingDialogBinding binding;

    /**
     * The binding is inflated here, but the dialog takes its content from the layout resource id.
     */
    public LoadingDialog(Activity activity) {
        this.activity = activity;
        binding = LoadingDialogBinding.inflate(LayoutInflater.from(activity), null, false);
        initDialog();
    }

    private void initDialog() {
        dialog = new Dialog(activity, R.style.dialogTransparent);
        dialog.setContentView(R.layout.loading_dialog);
        // setCancelable(false) stops taps outside the dialog and Back from dismissing it. The key
        // listener below also consumes Back itself.
        dialog.setCancelable(false);
        // 设置弹框的高宽
        Window window = dialog.getWindow();
        window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        AVLoadingIndicatorView indicatorView = (AVLoadingIndicatorView) dialog.findViewById(R.id.indicator);
        indicatorView.setIndicator(new DotRingIndicator());

        setBackKeyListener(dialog);
    }

    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 拦截 Back 键事件，不做任何处理，保持消费事件。
            return true;
        }
        return false;
    }

    private static void setBackKeyListener(Dialog dialog) {
        dialog.setOnKeyListener((d, keyCode, event) -> {
            return isBackKey(d, keyCode, event);
        });
    }

    /**
     * Skipping a finishing activity avoids touching a window that is being torn down. Dismissing
     * only when the dialog is showing makes extra hide calls no-ops.
     */
    public void dismissDialog() {
        if (activity.isFinishing()) {
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    public void show() {
        showDialog();
    }

    public void showProgress() {
        showDialog();
    }

    public void hide() {
        dismissDialog();
    }

    public void hideProgress() {
        dismissDialog();
    }

    public void dismiss() {
        dismissDialog();
    }

    /**
     * The isShowing check keeps repeated show calls from stacking: a dialog that is already
     * visible is left alone.
     */
    public void showDialog() {
        if (activity.isFinishing()) {
            return;
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }
}
