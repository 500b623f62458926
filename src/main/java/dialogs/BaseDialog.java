/*
 * Shared helpers for dialog subclasses that take an existing Dialog and wire dismissal, button
 * styling and window sizing onto it; ShutdownNoticeDialog calls them while building its notice.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import config.AppState;

import com.energyworldlimited.onetaxi.R;

public abstract class BaseDialog extends DialogStyles {
    protected void setDismissButton(final Dialog dialog, Button btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    protected void styleButton(Activity activity, Button btn, String text, int bgColor) {
        btn.setVisibility(View.VISIBLE);
        btn.setTextColor(activity.getResources().getColor(R.color.DialogTextColor));
        btn.setText(text);
        // Size is AppState.zoneLevel plus 12, in scaled pixels; for example, zoneLevel 2 gives
        // 14sp.
        btn.setTextSize(AppState.zoneLevel + 12);
        btn.setBackgroundColor(bgColor);
    }

    protected void applyWindowStyle(Dialog dialog) {
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        // Full width and wrap-content height, with a transparent drawable replacing the window's
        // default background.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    protected void setBackKeyDismiss(final Dialog dialog) {
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                // Returning false leaves the key event unconsumed, so the dialog's own back-key
                // handling still runs after this dismiss.
                return false;
            }
        });
    }
}
