/*
 * Builds a notice frame dialog from the dialog_frame layout on top of BaseDialog. The title and
 * content are set with text sizes offset by AppState.zoneLevel and the three action buttons are
 * hidden. Each close path clears AppState.callNumber before dismissing.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import config.AppState;

import com.energyworldlimited.onetaxi.R;

public class FrameDialogBuilder extends BaseDialog {

    @Override
    protected void setBackKeyDismiss(final Dialog dialog) {
        // Any key event dismisses the dialog, and only the back key also clears callNumber;
        // returning false leaves the event unconsumed.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int arg1, KeyEvent arg2) {
                if (arg1 == KeyEvent.KEYCODE_BACK) {
                    AppState.callNumber = "";
                }
                dialog.dismiss();
                return false;
            }
        });
    }

    public Dialog createFrameDialog(Activity activity, String contentText) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_frame);
        applyWindowStyle(dialog);
        
        TextView frameTitle = (TextView) dialog.findViewById(R.id.dialog_frame_title);
        TextView frameContent = (TextView) dialog.findViewById(R.id.dialog_frame_content);
        Button button1 = (Button) dialog.findViewById(R.id.dialog_frame_button1);
        Button button2 = (Button) dialog.findViewById(R.id.dialog_frame_button2);
        Button button3 = (Button) dialog.findViewById(R.id.dialog_frame_button3);
        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_frame_back);
        
        setupContent(frameTitle, frameContent, contentText, button1, button2, button3);
        setBackKeyDismiss(dialog);
        
        String cancelText = "";
        bindCancelButton(activity, cancelButton, cancelText, dialog);
        
        String okText = "知道了";
        bindOkButton(activity, button1, okText, dialog);
        
        // Not cancelable, so touching outside does not close it; it closes through the buttons or
        // the key listener.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Leaves the button's layout text as it is; a click clears callNumber and dismisses.
     */
    void bindCancelButton(Activity activity, Button button, String text, Dialog dialog) {
        button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                AppState.callNumber = "";
                dialog.dismiss();
            }
        });
    }

    void bindOkButton(Activity activity, Button button, String text, Dialog dialog) {
        // Styled with the normal dialog button colour from resources, then wired to clear
        // callNumber and dismiss.
        styleButton(activity, button, text, activity.getResources().getColor(R.color.DialogNormalButtonColor));
        button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                AppState.callNumber = "";
                dialog.dismiss();
            }
        });
    }

    void setupContent(TextView title, TextView content, String contentText, Button button1, Button button2, Button button3) {
        title.setText("收款通知");
        // Sizes scale with the zone level. A zoneLevel of 2 gives an 18 sp title and 14 sp
        // content, because setTextSize(float) uses sp.
        title.setTextSize(AppState.zoneLevel + 16);
        content.setText(contentText);
        content.setTextSize(AppState.zoneLevel + 12);
        
        // Hides all three action buttons of the layout.
        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
        button3.setVisibility(View.GONE);
    }
}
