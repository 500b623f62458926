/*
 * Shows a fixed menu prompt with an order button and a cancel button. The order button calls V1 on
 * the supplied LorriLinManager and then dismisses the dialog. Cancel only dismisses it. The layout
 * and both buttons come from the DialogStyles helpers, in the same way as the other dialogs in
 * this package.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Services.LorriLinManager;

import java.util.ArrayList;

public abstract class MealOrderDialog extends DialogStyles {

    public static Dialog createMealOrderDialog(Context context, LorriLinManager taskManager){
        Dialog dialog = createPlainDialog(context);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
        LinearLayout llButton = (LinearLayout) dialog.findViewById(R.id.ll_button);
        int orientation = LinearLayout.HORIZONTAL;
        setLayoutOrientation(llButton, orientation);

        int numButtons = 2;
        ArrayList buttons = new ArrayList();
        createButtonViews(context, buttons, numButtons, llButton.getOrientation());

        addButtonsWithDividers(context, llButton, buttons, llButton.getOrientation());
        llButton.setGravity(Gravity.CENTER);
        // The title and the menu text are fixed literals rather than parameters.
        setupTitle(tvTitle, "995定食", tvContent, "今日菜單： 雞腿定食");
        // Index 0 becomes the order button and index 1 the cancel button.
        setupOrderButton(dialog, (TextView) buttons.get(0), taskManager);
        setupCancelButton(dialog, (TextView) buttons.get(1));
        return dialog;
    }

    private static void setupCancelButton(Dialog dialog, TextView cancelButton) {
        cancelButton.setText("取消");
        cancelButton.setTextColor(Color.parseColor(redColor));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private static void setupTitle(TextView tvTitle, String inputTitle, TextView tvContent, String inputContent) {
        tvTitle.setText(inputTitle);
        tvTitle.setTextColor(Color.parseColor(blackColor));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

        // Unlike ConfirmDialog, the content view is always shown here, even for empty text.
        tvContent.setText(inputContent);
        tvContent.setTextColor(Color.parseColor(blackColor));
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }

    private static void setupOrderButton(Dialog dialog, TextView orderButton,
                                         LorriLinManager taskManager) {
        orderButton.setText("訂餐");
        orderButton.setTextColor(Color.parseColor(blueColor));
        orderButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // V1 runs before the dialog is dismissed. taskManager must be non-null, or the
                // click throws and the dialog stays open.
                taskManager.V1();
                dialog.dismiss();
            }
        });
    }
}
