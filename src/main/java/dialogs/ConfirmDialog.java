/*
 * Builds a general two-button confirmation dialog on the shared plain dialog layout. It shows a
 * title, an optional message and a horizontal row of two buttons, which the DialogStyles helpers
 * create and separate. Each button gets its own text and callback. A click dismisses the dialog
 * before the callback runs, so callbacks always run with the dialog already closed.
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

public abstract class ConfirmDialog extends DialogStyles {

    public static Dialog createConfirmDialog(Context context, String title, String message, String button1Text,
                                             DismissCallback button1Click, String button2Text,
                                             DismissCallback button2Click){
        Dialog dialog = createPlainDialog(context);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
        LinearLayout llButton = (LinearLayout) dialog.findViewById(R.id.ll_button);
        int orientation = LinearLayout.HORIZONTAL;
        setLayoutOrientation(llButton, orientation);

        int numButtons = 2;
        ArrayList buttons = new ArrayList();
        // The button views are appended to the list in creation order, and the two setupButton
        // calls below depend on that order.
        createButtonViews(context, buttons, numButtons, llButton.getOrientation());

        addButtonsWithDividers(context, llButton, buttons, llButton.getOrientation());
        llButton.setGravity(Gravity.CENTER);
        setupTitle(tvTitle, title, tvContent, message);
        // The first created view gets button1's text and handler, and the second gets button2's.
        setupButton(dialog, (TextView) buttons.get(0), button1Text, button1Click);
        setupButton(dialog, (TextView) buttons.get(1), button2Text, button2Click);
        return dialog;
    }

    /**
     * Dismissal comes first and the callback second. A null callback turns the button into a plain
     * close button.
     */
    private static void onButtonClick(Dialog dialog, DismissCallback button, View clickedButton){
        dialog.dismiss();
        if(button != null) {
            button.onAction();
        }
    }

    private static void setupButton(Dialog dialog, TextView button, String text,
                                    DismissCallback clickHandler) {
        button.setText(text);
        button.setTextColor(Color.parseColor(blueColor));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // The lambda captures the dialog and handler, so every click on this view closes that
        // dialog.
        button.setOnClickListener((v)->onButtonClick(dialog,clickHandler,v));
    }

    private static void setupTitle(TextView tvTitle, String title, TextView tvContent, String message) {
        tvTitle.setText(title);
        tvTitle.setTextColor(Color.parseColor(blackColor));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

        // message must be non-null because equals is called on it. An empty message hides the
        // content view instead of showing a blank body.
        if(message.equals("")){
            tvContent.setVisibility(View.GONE);
        }else {
            tvContent.setText(message);
            tvContent.setTextColor(Color.parseColor(blackColor));
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
    }
}
