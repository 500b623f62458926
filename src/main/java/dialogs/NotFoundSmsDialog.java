/*
 * Builds a dialog from the not_found_sms_dialog layout. It shows a phone number and a message,
 * each with a button that copies the shown text to the clipboard, plus a back button that
 * dismisses. An optional extra button dismisses and then runs the caller's callback.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.energyworldlimited.onetaxi.R;

public abstract class NotFoundSmsDialog {

    public interface Callback {
        void onConfirm();
    }

    public static Dialog createNotFoundSmsDialog(Activity activity, String tel, String msg, String callbackText, Callback callback) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.not_found_sms_dialog);

        Button btnCopyTel = dialog.findViewById(R.id.bt_copy_tel);
        Button btnCopyMsg = dialog.findViewById(R.id.bt_copy_msg);
        Button btnBack = dialog.findViewById(R.id.bt_back);
        Button btnCallback = dialog.findViewById(R.id.bt_callback);
        TextView tvTel = dialog.findViewById(R.id.tv_tel);
        TextView tvMsg = dialog.findViewById(R.id.tv_qrcode_msg);

        bindText(tvTel, tel);
        bindText(tvMsg, msg);
        bindCopyButton(activity, btnCopyTel, tvTel);
        bindCopyButton(activity, btnCopyMsg, tvMsg);
        bindCallbackButton(dialog, btnCallback, callbackText, callback);
        bindDismiss(btnBack, dialog);
        return dialog;
    }

    static void bindText(TextView view, String text) {
        view.setText(text);
    }

    /**
     * Reads the TextView at click time, so it copies whatever text is displayed then; the clip
     * label is "text", and a toast confirms the copy.
     */
    static void bindCopyButton(Context context, Button button, TextView source) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", source.getText());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(context, "複製成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    static void bindCallbackButton(Dialog dialog, Button button, String msg, Callback callback) {
        // An empty callbackText leaves the button in its layout state with no listener. Otherwise
        // the button is made visible, and a click dismisses and then calls onConfirm, so the
        // callback must be non-null in that case.
        if (!"".equals(msg)) {
            button.setText(msg);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    callback.onConfirm();
                }
            });
        }
    }

    /**
     * Back only dismisses; the callback is not run.
     */
    static void bindDismiss(Button button, Dialog dialog) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
