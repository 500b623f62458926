/*
 * Assembles a one-button information dialog from the plain layout. It gives the root a rounded
 * colored background, builds a single text button in a horizontal row, fills the texts, and wires
 * the button to dismiss. addTitleWithIcon can later add an icon-prefixed title into a frame of a
 * given dialog.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;

import java.util.ArrayList;

public abstract class InfoDialog extends DialogStyles {
    public static Dialog buildInfoDialog(Context context, String title, String message) {
        Dialog dialog = DialogStyles.createPlainDialog(context);

        TextView titleView = dialog.findViewById(R.id.tv_title);
        TextView messageView = dialog.findViewById(R.id.tv_content);
        LinearLayout buttonLayout = dialog.findViewById(R.id.ll_button);
        LinearLayout contentLayout = dialog.findViewById(R.id.ll_content);

        DialogStyles.setRoundedBackground(dialog, "#FAEEA8");
        DialogStyles.setLayoutOrientation(buttonLayout, LinearLayout.HORIZONTAL);

        ArrayList buttonList = new ArrayList();
        // Exactly one button is created, so addButtonsWithDividers adds no divider and the button
        // is at index 0.
        DialogStyles.createButtonViews(context, buttonList, 1, buttonLayout.getOrientation());
        DialogStyles.addButtonsWithDividers(context, buttonLayout, buttonList, buttonLayout.getOrientation());
        buttonLayout.setGravity(Gravity.CENTER);

        setupTexts(titleView, title, messageView, message);
        addMessageView(context, contentLayout, message);
        // A null callback means the button only dismisses the dialog.
        bindDismissAction(dialog, (TextView) buttonList.get(0), "了解", null);
        return dialog;
    }

    /**
     * The title view is blanked, and the title text is shown in the content view instead, bold,
     * blue and 24sp. An empty message hides that view. message must be non-null, since equals is
     * called on it.
     */
    private static void setupTexts(TextView titleView, String title, TextView messageView, String message) {
        titleView.setText("");
        titleView.setTextColor(Color.parseColor(DialogStyles.blackColor));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
        if (message.equals("")) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(title);
            messageView.setTextColor(Color.parseColor(DialogStyles.blueColor));
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
            messageView.setTypeface(null, 1);
        }
    }

    /**
     * The message is also added as a separate 16sp black view inside the content layout, even when
     * it is empty.
     */
    private static void addMessageView(Context context, LinearLayout contentLayout, String message) {
        TextView detailView = new TextView(context);
        detailView.setText(message);
        detailView.setTextColor(Color.parseColor(DialogStyles.blackColor));
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        contentLayout.addView(detailView);
        contentLayout.setVisibility(View.VISIBLE);
    }

    private static void bindDismissAction(Dialog dialog, TextView button, String label, DismissCallback onDismiss) {
        button.setText(label);
        button.setTextColor(Color.parseColor(DialogStyles.blueColor));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal happens before the callback, so the callback runs with the dialog
                // already closed.
                dialog.dismiss();
                if (onDismiss != null) {
                    onDismiss.onAction();
                }
            }
        });
    }

    /**
     * Requires a FrameLayout with id root_title in the dialog's layout; each call adds another
     * title view rather than replacing one.
     */
    public static void addTitleWithIcon(Context context, Dialog dialog, final SpannableStringBuilder title) {
        FrameLayout titleFrame = dialog.findViewById(R.id.root_title);
        TextView titleView = new TextView(context);
        titleView.setId(View.generateViewId());
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        titleFrame.addView(titleView);
        // The margin and the drawable padding of 10 are raw pixels, not scaled by density.
        params.leftMargin = 10;
        titleView.setLayoutParams(params);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_dph_rate_dialog, 0, 0, 0);
        titleView.setCompoundDrawablePadding(10);
    }
}
