/*
 * Builds a non-cancelable notice of a forced close, using the dialog_frame layout.
 * createForceCloseDialog fills in the title and message, hides the back button, swallows the back
 * key and sets up an acknowledge button. Pressing that button closes this dialog and opens a
 * ShutdownNoticeDialog with the same message.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;

public class ForceCloseDialog extends BaseDialog {
    public Dialog createForceCloseDialog(final Activity activity, String msg) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_frame);
        applyWindowStyle(dialog);
        TextView title = (TextView)dialog.findViewById(R.id.dialog_frame_title);
        TextView content = (TextView)dialog.findViewById(R.id.dialog_frame_content);
        Button button1 = (Button)dialog.findViewById(R.id.dialog_frame_button1);
        Button button2 = (Button)dialog.findViewById(R.id.dialog_frame_button2);
        Button button3 = (Button)dialog.findViewById(R.id.dialog_frame_button3);
        Button buttonBack = (Button)dialog.findViewById(R.id.dialog_frame_back);
        // An empty msg falls back to the built-in message. msg must not be null, because equals is
        // called on it.
        final String message = msg.equals("") ? "斷訊了，可能通訊不良或您用了另一支手機。\n如要用此手機，請先滑掉APP再重開應用程式。" : msg;
        this.setupForceCloseViews(title, content, message, button1, button2, button3);
        this.setBackKeyDismiss(dialog);
        this.setDismissButton(dialog, buttonBack);
        // setDismissButton wires the back button first, and then the button is made invisible.
        buttonBack.setVisibility(View.INVISIBLE);
        this.setupKnowButton(activity, button1, "了解", message, dialog);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Returning true for key code 4 (KEYCODE_BACK) consumes the back key, so it cannot close the
     * dialog. Any other key returns false and is handled normally.
     */
    @Override
    protected void setBackKeyDismiss(Dialog currentDialog) {
        currentDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean ret = false;
                if (keyCode == 4) {
                    ret = true;
                }

                return ret;
            }
        });
    }

    void setupForceCloseViews(TextView title, TextView content, String message, Button button1, Button button2, Button button3) {
        title.setText("強制關機");
        // Text sizes grow with config.AppState.zoneLevel: with zoneLevel 2 the title is 18 and the
        // message 14.
        title.setTextSize((float)(16 + config.AppState.zoneLevel));
        content.setText(message);
        content.setTextSize((float)(12 + config.AppState.zoneLevel));
        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
        button3.setVisibility(View.GONE);
    }

    void setupKnowButton(final Activity activity, Button button, String str, final String message, final Dialog dialog) {
        int buttonColor = activity.getResources().getColor(R.color.DialogNormalButtonColor);
        this.styleButton(activity, button, str, buttonColor);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismisses only while the activity is not finishing. The notice dialog below is
                // shown in either case.
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }

                new ShutdownNoticeDialog().buildNoticeDialog(activity, message).show();
            }
        });
    }
}
