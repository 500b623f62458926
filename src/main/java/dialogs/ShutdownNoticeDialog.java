/*
 * Builds a non-cancelable notice from the shared frame layout, with text sizes scaled from
 * AppState.zoneLevel.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import config.AppState;

import com.energyworldlimited.onetaxi.R;

/**
 * Notice dialog telling the user that the app is about to close. Confirming
 * sets the paused flag and finishes the activity; the back button opens the
 * force-close dialog instead.
 */
public class ShutdownNoticeDialog extends BaseDialog {

    /**
     * Hides all three action buttons and sizes the texts from AppState.zoneLevel; with zoneLevel 2
     * the title is 18sp and the message 14sp.
     */
    static void applyLabels(TextView title, TextView message, String mainMsg,
                            Button btn1, Button btn2, Button btn3) {
        title.setText("關機確認");
        title.setTextSize(AppState.zoneLevel + 16);
        message.setText(mainMsg);
        message.setTextSize(AppState.zoneLevel + 12);
        btn1.setVisibility(View.GONE);
        btn2.setVisibility(View.GONE);
        btn3.setVisibility(View.GONE);
    }

    public Dialog buildNoticeDialog(final Activity activity, final String message) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_frame);
        this.applyWindowStyle(dialog);

        TextView title = dialog.findViewById(R.id.dialog_frame_title);
        TextView content = dialog.findViewById(R.id.dialog_frame_content);
        Button btnPrimary = dialog.findViewById(R.id.dialog_frame_button1);
        Button btnSecondary = dialog.findViewById(R.id.dialog_frame_button2);
        Button btnTertiary = dialog.findViewById(R.id.dialog_frame_button3);
        Button btnRetry = dialog.findViewById(R.id.dialog_frame_back);

        // The application name is read from string resources and quoted inside the fixed notice
        // text; the message parameter is not shown here but is passed on to the force-close
        // dialog.
        String noticeMessage = "即將將程式關閉，若要使用此裝置接派遣，請重新開啟\""
                + activity.getResources().getString(com.energyworldlimited.onetaxi.R.string.app_name)
                + "\"";

        // All three buttons are hidden here, and bindConfirmButton later makes only the primary
        // one visible again through styleButton, so these calls must keep this order.
        applyLabels(title, content, noticeMessage, btnPrimary, btnSecondary, btnTertiary);

        // This back-key listener dismisses the dialog even though setCancelable(false) below
        // blocks the default cancel.
        this.setBackKeyDismiss(dialog);
        this.bindRetryButton(activity, message, dialog, btnRetry);
        this.bindConfirmButton(activity, dialog, btnPrimary, "我知道了");

        dialog.setCancelable(false);
        return dialog;
    }

    void bindRetryButton(final Activity activity, final String message, final Dialog dialog, Button btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The message given to buildNoticeDialog is passed on to ForceCloseDialog.
                new ForceCloseDialog().createForceCloseDialog(activity, message).show();
            }
        });
    }

    void bindConfirmButton(final Activity activity, final Dialog dialog, Button btn, String label) {
        this.styleButton(activity, btn, label, activity.getResources().getColor(R.color.DialogNormalButtonColor));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The paused flag is set before the dialog is dismissed and the activity finishes.
                AppState.paused = true;
                dialog.dismiss();
                activity.finish();
            }
        });
    }
}
