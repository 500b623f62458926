/*
 * Builds a non-cancelable error dialog with a fixed title, the message with the error code
 * appended, and one button that only dismisses it. The dialog is returned to the caller.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;

import java.util.ArrayList;

public abstract class ErrorDialog extends DialogStyles {

    public static Dialog create(Activity activity, String errorCode, String errMsg) {
        Dialog dialog = createPlainDialog(activity);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
        LinearLayout llButton = (LinearLayout) dialog.findViewById(R.id.ll_button);
        setLayoutOrientation(llButton, 0);
        ArrayList<TextView> buttonView = new ArrayList<>();
        int numButtons = 1;
        createButtonViews(activity, buttonView, numButtons, llButton.getOrientation());
        addButtonsWithDividers(activity, llButton, buttonView, llButton.getOrientation());
        // 17 is Gravity.CENTER, which centres the single button in the row.
        llButton.setGravity(17);
        TextView button = (TextView) buttonView.get(0);
        bindDismissButton(dialog, button);
        String title = "錯誤提示";
        // For example, errMsg "Timeout" and errorCode "504" give "Timeout (錯誤代碼:504)".
        String message = errMsg + " (錯誤代碼:" + errorCode + ")";
        setTitleAndMessage(tvTitle, title, tvContent, message);
        dialog.setCancelable(false);
        return dialog;
    }

    private static void bindDismissButton(Dialog dialog, TextView button) {
        setTextWithColor(button, "知道了", blueColor);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Unit 2 is COMPLEX_UNIT_SP, so the title is 24sp and the message 16sp, both in black.
     */
    private static void setTitleAndMessage(TextView tvTitle, String title, TextView tvContent, String message){
        tvTitle.setText(title);
        tvTitle.setTextSize(2, 24);
        tvTitle.setTextColor(Color.parseColor("#000000"));
        tvContent.setText(message);
        tvContent.setTextSize(2, 16);
        tvContent.setTextColor(Color.parseColor("#000000"));
    }

}
