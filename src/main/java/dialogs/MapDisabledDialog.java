/*
 * Builds a two-button notice saying the map app could not be opened. One button opens the system
 * application settings and the other just closes the notice. It reuses the shared plain dialog
 * layout with two horizontal buttons, bound by index. The dialog is returned unshown, and both
 * buttons dismiss it after acting; TtsPromptDialog shows it when launching navigation throws
 * ActivityNotFoundException.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;

import java.util.ArrayList;

public abstract class MapDisabledDialog extends BaseDialog {

    // =====================================
    // 1. 建立對話框
    // =====================================

    /**
     * 建立地圖停用提示對話框
     */
    public static Dialog createMapDisabledDialog(Context context) {
        Dialog dialog = BaseDialog.createPlainDialog(context);

        TextView title = dialog.findViewById(R.id.tv_title);
        TextView content = dialog.findViewById(R.id.tv_content);
        LinearLayout buttonLayout = dialog.findViewById(R.id.ll_button);

        BaseDialog.setLayoutOrientation(buttonLayout, LinearLayout.HORIZONTAL);
        ArrayList<TextView> buttons = new ArrayList<>();
        // Two buttons are created: index 0 becomes the settings button and index 1 the back
        // button, so a change to the count or order here must be matched below.
        BaseDialog.createButtonViews(context, buttons, 2, buttonLayout.getOrientation());
        BaseDialog.addButtonsWithDividers(context, buttonLayout, buttons, buttonLayout.getOrientation());
        buttonLayout.setGravity(Gravity.CENTER);

        styleMessage(title, "無法開啟Google 地圖", content, "請至設定查看\"Google 地圖\"是否已被停用");
        bindSettingsButton(dialog, buttons.get(0), context);
        bindBackButton(dialog, buttons.get(1));

        return dialog;
    }

    // =====================================
    // 2. 底下按鈕的處理
    // =====================================

    private static void bindSettingsButton(Dialog dialog, TextView button, Context context) {
        button.setText("前往設定");
        button.setTextColor(Color.parseColor(BaseDialog.blueColor));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_APPLICATION_SETTINGS opens the general application settings list rather
                // than the detail page of one app.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                context.startActivity(intent);
                // The dialog is dismissed after the settings activity starts, so it is gone when
                // the user comes back.
                dialog.dismiss();
            }
        });
    }

    private static void bindBackButton(Dialog dialog, TextView button) {
        button.setText("返回");
        button.setTextColor(Color.parseColor(BaseDialog.redColor));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // =====================================
    // 3. 其餘按鈕相關方法
    // =====================================

    private static void styleMessage(TextView title,
                                     String titleText,
                                     TextView content,
                                     String contentText) {
        // Both texts are black, with the title at 24 sp and the body at 16 sp, the same sizes the
        // other notice dialogs use.
        title.setText(titleText);
        title.setTextColor(Color.parseColor(BaseDialog.blackColor));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

        content.setText(contentText);
        content.setTextColor(Color.parseColor(BaseDialog.blackColor));
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    }
}
