/*
 * Offers a hotline call through a title-only dialog with two buttons. One button opens the phone
 * dialer prefilled with a fixed number, and the other just closes the dialog. The layout, both
 * buttons and their dividers come from the DialogStyles helpers, and each button is styled and
 * wired here.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;

import java.util.ArrayList;

public abstract class HotlineDialog extends DialogStyles {

    public static Dialog createHotlineDialog(Context context){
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
        // The title shows the number with dashes for reading. The dial URI below uses the same
        // digits without them.
        setupTitle(tvTitle, "撥打政府外語專線 0800-011-765", tvContent);
        // Index 0 becomes the call button and index 1 the cancel button.
        setupCallButton(dialog, (TextView) buttons.get(0), context);
        setupCancelButton(dialog, (TextView) buttons.get(1));
        return dialog;
    }

    private static void setupCallButton(Dialog dialog, TextView callButton, Context context) {
        callButton.setText("撥打");
        callButton.setTextColor(Color.parseColor(blueColor));
        callButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, and the user still
                // places the call from there.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + "0800011765");
                intent.setData(data);
                context.startActivity(intent);
                // The dialog is dismissed after the dialer is started, so it is gone when the user
                // returns.
                dialog.dismiss();
            }
        });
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

    private static void setupTitle(TextView tvTitle, String inputTitle, TextView tvContent) {
        tvTitle.setText(inputTitle);
        tvTitle.setTextColor(Color.parseColor(blackColor));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        // There is no message body, so the content view is hidden.
        tvContent.setVisibility(View.GONE);
    }
}
