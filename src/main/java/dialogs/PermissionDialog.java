/*
 * Shows a settings prompt about location and record permissions. The constructor inflates a
 * three-button layout, looks up its views, passes the dialog through DialogHelper.prepare, and
 * fills the texts. Only the first button stays visible. It opens the app details settings screen,
 * started for a result when a request code has been set, and then dismisses the dialog.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;

public class PermissionDialog {
    Dialog dialog;
    Activity activity;
    TextView goButton;
    TextView secondButton;
    TextView thirdButton;
    TextView titleView;
    TextView contentView;
    /**
     * Zero means the settings screen is started without a result; any other value goes to
     * startActivityForResult.
     */
    int requestCode = 0;
    boolean needLocation;
    boolean needRecord;

    public PermissionDialog(Activity activity, boolean needLocation, boolean needRecord) {
        this.activity = activity;
        this.needLocation = needLocation;
        this.needRecord = needRecord;
        Dialog dialog = new Dialog(activity, R.style.dialogTransparent);
        dialog.setContentView(R.layout.dialog_call_out);
        this.applyWindowStyle(dialog);
        this.titleView = dialog.findViewById(R.id.tv_title);
        this.contentView = dialog.findViewById(R.id.tv_content);
        this.goButton = dialog.findViewById(R.id.tv_button1);
        this.secondButton = dialog.findViewById(R.id.tv_button2);
        this.thirdButton = dialog.findViewById(R.id.tv_button3);
        // The views were looked up on the dialog before preparation, while the field that is later
        // shown and dismissed holds what DialogHelper.prepare returns.
        this.dialog = DialogHelper.prepare(dialog);
        // Must run after the view lookups because populate writes into those views;
        // settingsClickListener is a field initializer, so it is already set by now.
        this.populate();
    }

    /**
     * Picks one of three fixed message fragments from the two flags; every combination of the
     * flags assigns a value, so the result is never null.
     */
    private String permissionMessage(boolean needLocation, boolean needRecord) {
        String str = null;
        if (!needLocation && !needRecord) {
            str = "定位和錄音權限";
        } else if (!needLocation && needRecord) {
            str = "定位權限";
        } else if (!needLocation || needRecord) {
            if (needLocation && needRecord) {
                str = "定位權限";
            }
        } else {
            str = "錄音權限";
        }
        return str;
    }

    private void setupButton(TextView btn, String text, View.OnClickListener listener) {
        // An empty label hides the button, yet its text, listener and styling are still applied.
        if (text.equals("")) {
            btn.setVisibility(View.GONE);
        }
        btn.setText(text);
        btn.setOnClickListener(listener);
        btn.setTextColor(Color.parseColor("#007AFF"));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
    }

    private void setupText(TextView view, String content) {
        if (content.equals("")) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(content);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        }
    }

    private void setupTitle(TextView view, String title) {
        view.setText(title);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
    }

    private void populate() {
        this.setupTitle(this.titleView, "請求權限");
        String permStr = this.permissionMessage(this.needLocation, this.needRecord);
        // The content joins a fixed prefix, the chosen fragment and a second fixed line.
        this.setupText(this.contentView, "應用程式需要" + permStr + "\n請前往設定頁面進行設定");
        this.setupButton(this.goButton, "前往", this.settingsClickListener);
        // The second and third buttons get empty labels, which hides them, and null listeners.
        this.setupButton(this.secondButton, "", null);
        this.setupButton(this.thirdButton, "", null);
    }

    View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", "com.example.dispatchapp", null));
            // setRequestCode must be called before the click for the result variant to be used.
            if (requestCode == 0) {
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
            dialog.dismiss();
        }
    };

    protected void applyWindowStyle(Dialog dialog) {
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    public void setRequestCode(int code) {
        this.requestCode = code;
    }

    public void show() {
        this.dialog.show();
    }
}
