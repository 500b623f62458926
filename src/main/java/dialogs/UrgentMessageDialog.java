/*
 * Builds a non-cancelable alert announcing an urgent message, with a red title, no body and a
 * single button. Tapping the button asks the task manager to show the urgent message and then
 * closes the alert. The dialog is returned unshown for the caller to display.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import java.util.ArrayList;

public abstract class UrgentMessageDialog extends BaseDialog {

    // =====================================
    // 1. 建立緊急對話框
    // =====================================

    /**
     * 建立緊急訊息對話框
     */
    public static Dialog createUrgentDialog(Activity activity, LorriLinManager taskManager) {
        Dialog dialog = BaseDialog.createPlainDialog(activity);

        TextView title = dialog.findViewById(R.id.tv_title);
        TextView content = dialog.findViewById(R.id.tv_content);
        LinearLayout buttonLayout = dialog.findViewById(R.id.ll_button);

        BaseDialog.setLayoutOrientation(buttonLayout, LinearLayout.VERTICAL);
        ArrayList<TextView> buttons = new ArrayList<>();
        // Only one button is created, so index 0 is the sole action.
        BaseDialog.createButtonViews(activity, buttons, 1, buttonLayout.getOrientation());
        BaseDialog.addButtonsWithDividers(activity, buttonLayout, buttons, buttonLayout.getOrientation());
        buttonLayout.setGravity(Gravity.CENTER);

        styleUrgentTitle(title, "你有緊急訊息!", content);
        bindViewNowButton(dialog, buttons.get(0), taskManager);

        // Back presses and outside touches are ignored, so the alert closes only through its
        // button or a direct dismiss.
        dialog.setCancelable(false);
        return dialog;
    }

    // =====================================
    // 2. 底下唯一按鈕的處理
    // =====================================

    private static void bindViewNowButton(Dialog dialog,
                                          TextView button,
                                          LorriLinManager taskManager) {
        button.setText("馬上查看");
        button.setTextColor(Color.parseColor(BaseDialog.blueColor));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager is called before the dialog closes; a null manager passed to the
                // factory fails only here, at click time.
                taskManager.showUrgentMessage();
                dialog.dismiss();
            }
        });
    }

    // =====================================
    // 3. 其餘按鈕相關方法
    // =====================================

    private static void styleUrgentTitle(TextView title,
                                         String titleText,
                                         TextView content) {
        title.setText(titleText);
        title.setTextColor(Color.parseColor(BaseDialog.redColor));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        // The body is hidden, and the title alone carries the message.
        content.setVisibility(View.GONE);
    }
}
