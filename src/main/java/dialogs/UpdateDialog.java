/*
 * Shows an app update prompt whose title, buttons and behaviour depend on whether the update is
 * forced. A forced update gets a single update button. An optional update also gets a cancel
 * button and a back key listener from DialogStyles. The update button hands the activity to
 * ApkDownloader.startUpdate and leaves the dialog open, and only cancel dismisses it.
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

import config.AppState;

import com.energyworldlimited.onetaxi.R;

import java.util.ArrayList;

import app.common.ApkDownloader;

public abstract class UpdateDialog extends DialogStyles {

    public static Dialog createUpdateDialog(Activity activity, String updateRequired, String updateContent){
        // Only the exact string "2" means a forced update. Null or any other value gives an
        // optional update.
        boolean isForceQuit = isForceUpdate(updateRequired);
        Dialog dialog = createPlainDialog(activity);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
        LinearLayout llButton = (LinearLayout) dialog.findViewById(R.id.ll_button);
        int orientation = LinearLayout.HORIZONTAL;
        setLayoutOrientation(llButton, orientation);
        // One button for a forced update and two for an optional one. The indexes used below
        // follow this count.
        int numButtons = (isForceQuit)?1:2;
        ArrayList buttons = new ArrayList();
        createButtonViews(activity, buttons, numButtons, llButton.getOrientation());

        addButtonsWithDividers(activity, llButton, buttons, llButton.getOrientation());
        llButton.setGravity(Gravity.CENTER);
        setupMessage(tvTitle, updateTitle(isForceQuit), tvContent, updateContent);

        if(isForceQuit) {
            // In forced mode, index 0 is the only button, so no shown button closes the dialog.
            setupUpdateButton(activity, (TextView) buttons.get(0));
        }else{
            setupUpdateButton(activity, (TextView) buttons.get(0));
            setupCancelButton(dialog, (TextView) buttons.get(1));
            setBackKeyListener(dialog);
        }
        // Both modes are made non-cancelable, so the system cannot cancel the dialog. In the
        // optional mode only the cancel button closes it.
        dialog.setCancelable(false);
        return dialog;
    }

    private static boolean isForceUpdate(String updateRequired){
        boolean isQuit = false;

        if("2".equals(updateRequired)) {

            isQuit = true;
        } else {

            isQuit = false;
        }

        return isQuit;
    }

    private static String updateTitle(boolean isForceQuit){
        return (isForceQuit)?"強制更新":"建議更新";
    }

    private static String updateButtonText(){
        // The label depends on whether AppState.lastTripNo equals "[market]". A null value gets
        // the download label.
        return ("[market]".equals(AppState.lastTripNo))?"前往商店":"點擊下載";
    }

    private static void setupCancelButton(Dialog dialog, TextView cancelButton) {
        setTextWithColor(cancelButton,"取消",redColor);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private static void setupMessage(TextView tvTitle, String inputTitle, TextView tvContent, String inputContent) {
        tvTitle.setText(inputTitle);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        tvTitle.setTextColor(Color.parseColor("#000000"));

        tvContent.setText(inputContent);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvContent.setTextColor(Color.parseColor("#000000"));
    }

    private static void setupUpdateButton(Activity activity, TextView updateButton) {
        setTextWithColor(updateButton, updateButtonText(), blueColor);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here, so it stays visible after the update starts.
                ApkDownloader.startUpdate(activity);
            }
        });
    }
}
