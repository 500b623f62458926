/*
 * Builds a two-button confirm dialog from the shared plain layout. The message goes into the
 * title, the content view is hidden, and a centred horizontal row holds a confirm button and a
 * dismiss-only button.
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

import java.util.ArrayList;

public abstract class MessageDialog2 extends DialogStyles {

    public static Dialog createMessageDialog(Context context, String alertMessage, String confirmText, DismissCallback callback) {
        Dialog dialog = DialogStyles.createPlainDialog(context);
        TextView titleTextView = dialog.findViewById(R.id.tv_title);
        TextView contentTextView = dialog.findViewById(R.id.tv_content);
        LinearLayout buttonLayout = dialog.findViewById(R.id.ll_button);
        DialogStyles.setLayoutOrientation(buttonLayout, LinearLayout.HORIZONTAL);
        
        ArrayList<TextView> buttonList = new ArrayList<>();
        // Asks for two button views; index 0 becomes confirm and index 1 the dismiss-only button,
        // so this count and the get calls below must agree.
        createButtonViews(context, buttonList, 2, buttonLayout.getOrientation());
        addButtonsWithDividers(context, buttonLayout, buttonList, buttonLayout.getOrientation());
        buttonLayout.setGravity(Gravity.CENTER);
        
        setupTitle(titleTextView, alertMessage, contentTextView);
        
        // The confirm text is supplied by the caller, while the other button's label is fixed.
        TextView confirmButton = buttonList.get(0);
        bindConfirmButton(dialog, confirmButton, confirmText, callback);
        
        TextView errorButton = buttonList.get(1);
        bindErrorButton(dialog, errorButton);
        
        return dialog;
    }

    /**
     * Only dismisses; no callback runs.
     */
    private static void bindErrorButton(final Dialog dialog, TextView errorButton) {
        errorButton.setText("誤按了");
        errorButton.setTextColor(Color.parseColor(blueColor));
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The alert message is shown as the title at 24 sp, and the content view is hidden so the
     * dialog carries just that line.
     */
    private static void setupTitle(TextView titleTextView, String alertMessage, TextView contentTextView) {
        titleTextView.setText(alertMessage);
        titleTextView.setTextColor(Color.parseColor(blackColor));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        contentTextView.setVisibility(View.GONE);
    }

    private static void bindConfirmButton(final Dialog dialog, TextView confirmButton, String confirmText, final DismissCallback callback) {
        confirmButton.setText(confirmText);
        confirmButton.setTextColor(Color.parseColor(blueColor));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then runs the callback if one was given; with a null callback
                // the button only dismisses.
                dialog.dismiss();
                if (callback != null) {
                    callback.onAction();
                }
            }
        });
    }
}
