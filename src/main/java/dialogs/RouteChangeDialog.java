/*
 * Builds a notice with fixed title and message texts and a single button that only dismisses it.
 * Unlike ErrorDialog, this dialog is cancelable.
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

public abstract class RouteChangeDialog extends DialogStyles {
    public static Dialog create(Activity activity) {
        Dialog dialog = createPlainDialog(activity);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
        LinearLayout llButton = (LinearLayout) dialog.findViewById(R.id.ll_button);
        setTitle(tvTitle);
        setContent(tvContent);
        setLayoutOrientation(llButton, 1);
        ArrayList<TextView> buttonView = new ArrayList();
        createButtonViews(activity, buttonView, 1, llButton.getOrientation());
        addButtonsWithDividers(activity, llButton, buttonView, llButton.getOrientation());
        llButton.setGravity(17);
        TextView button = (TextView) buttonView.get(0);
        bindDismissButton(dialog, button);
        // Because the dialog is cancelable, the back key can close it as well as the button.
        dialog.setCancelable(true);
        return dialog;
    }

    private static void bindDismissButton(Dialog dialog, TextView button){
        button.setText("知道了");
        button.setTextColor(Color.parseColor(blueColor));
        button.setTextSize(2, 20);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private static void setContent(TextView tvContent){
        tvContent.setText("客人已更改目的地，請查看行程");
        tvContent.setVisibility(View.VISIBLE);
        // The message is capped at three lines and centred; 17 is Gravity.CENTER.
        tvContent.setMaxLines(3);
        tvContent.setTextColor(Color.parseColor(blackColor));
        tvContent.setTextSize(2, 20);
        tvContent.setGravity(17);
    }

    private static void setTitle(TextView tvTitle){
        tvTitle.setText("行程更動");
        // The title is blue, while ErrorDialog and MessageDialog use black titles.
        tvTitle.setTextColor(Color.parseColor(blueColor));
        tvTitle.setTextSize(2, 24);
    }
}
