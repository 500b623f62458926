/*
 * Shows a dialog for entering a phone number, and on confirm launches an action whose payload is a
 * URL template with the typed number substituted in. The current number is displayed only when a
 * non-empty one is passed. The hardware back key is swallowed, so the dialog closes only through
 * its own back or confirm buttons. The dialog is returned after passing through
 * DialogHelper.prepare.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;

import app.common.ActionHelper;
import dialogs.DialogHelper;

public abstract class PhoneChangeDialog {

    public static Dialog show(Activity activity, String action, String url, String phone) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_phone);

        Button bt_back = dialog.findViewById(R.id.bt_back);
        Button bt_confirm = dialog.findViewById(R.id.bt_confirm);
        EditText et_phone = dialog.findViewById(R.id.et_sub_phone);

        // The literal is compared first, so a null phone passes this check instead of throwing.
        if (!"".equals(phone)) {
            TextView tv_phone = dialog.findViewById(R.id.tv_tel);
            tv_phone.setText(phone);
            tv_phone.setVisibility(View.VISIBLE);
        }

        bindKeyListener(dialog);
        bindCancelButton(bt_back, dialog);
        bindConfirmButton(activity, bt_confirm, et_phone, dialog, action, url);

        return DialogHelper.prepare(dialog);
    }

    private static void bindCancelButton(Button button, Dialog dialog){
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private static void bindConfirmButton(Activity activity, Button button, EditText phone, Dialog dialog, String action, String url)
    {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String payload = url.replace("@phone@", phone.getText().toString());
                dialog.dismiss();
                ActionHelper.startAction(activity, action, payload, 4100);

            }
        });
    }
    /**
     * All keys other than back return false, so they keep their normal handling.
     */
    private static void bindKeyListener(Dialog dialog){
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                //Return true on the back key to prevent user cancel dialog by tapping hardware back button
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    return true;
                }

                return false;
            }
        });
    }
}
