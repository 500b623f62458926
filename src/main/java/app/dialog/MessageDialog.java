/*
 * Builds a one-button message dialog on top of the inherited plain-dialog styling helpers.
 * showMessage fills the title and content views and generates a single button in a vertical button
 * row. It then turns that button into a close button that dismisses the dialog, and returns the
 * dialog to the caller.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;

import dialogs.DialogStyles;

import java.util.ArrayList;

public abstract class MessageDialog extends DialogStyles {

    /**
     * The content is capped at fifteen lines. The button list is generated with a count of one, so
     * index 0 below is always that single button.
     */
    public static Dialog showMessage(Activity activity, String title, String message) {

        Dialog dialog = createPlainDialog(activity);
        TextView titleView = dialog.findViewById(R.id.tv_title);
        TextView contentView = dialog.findViewById(R.id.tv_content);
        LinearLayout buttonLayout = dialog.findViewById(R.id.ll_button);

        styleTitleText(titleView, title);
        styleContentText(contentView, message);
        contentView.setMaxLines(15);

        setLayoutOrientation(buttonLayout, LinearLayout.VERTICAL);

        ArrayList buttonViews = new ArrayList();
        // Both calls receive the orientation read back after it was set to vertical, so the
        // buttons and the dividers between them are laid out the same way.
        createButtonViews(activity, buttonViews, 1, buttonLayout.getOrientation());
        addButtonsWithDividers(activity, buttonLayout, buttonViews, buttonLayout.getOrientation());

        buttonLayout.setGravity(Gravity.CENTER);

        TextView closeButton = (TextView) buttonViews.get(0);
        styleCloseButton(dialog, closeButton);

        // With this set, the back key can also dismiss the dialog, not just the close button.
        dialog.setCancelable(true);

        return dialog;
    }

    /**
     * blueColor comes from the parent class and must be a string Color.parseColor accepts;
     * otherwise parseColor throws IllegalArgumentException.
     */
    private static void styleCloseButton(Dialog dialog, TextView closeButton) {

        closeButton.setText("關閉");
        closeButton.setTextColor(Color.parseColor(blueColor));
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
