/*
 * Builds and immediately shows a one-button dialog whose button label counts down whole seconds,
 * and the dialog closes itself when the time runs out. The short factory delegates to the callback
 * variant. That variant lays out the shared plain dialog, fills the title and body, binds the
 * button to dismiss, then starts a polling loop on the main thread. Each tick recomputes the
 * remaining time from a fixed wall-clock deadline, so late ticks do not make the countdown drift.
 * The loop stops posting itself once the dialog is no longer showing.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;

import java.util.ArrayList;

public abstract class CountdownDialog extends BaseDialog {

    // =====================================
    // 1. 建立倒數對話框
    // =====================================

    /**
     * 建立倒數提示對話框
     */
    public static Dialog createCountdownDialog(Context context,
                                               String title,
                                               String content,
                                               String buttonText,
                                               int seconds) {
        return createCountdownDialogWithCallback(context, title, content, buttonText, seconds, null);
    }

    /**
     * 建立倒數提示對話框並帶入回呼
     */
    public static Dialog createCountdownDialogWithCallback(Context context,
                                                           String title,
                                                           String content,
                                                           String buttonText,
                                                           int seconds,
                                                           Callback callback) {
        // The deadline is fixed once at creation and every tick measures against it; for example,
        // seconds = 5 created at time t gives endAt = t + 5000.
        final long endAt = System.currentTimeMillis() + (seconds * 1000);

        Dialog dialog = BaseDialog.createPlainDialog(context);

        TextView messageView = dialog.findViewById(R.id.tv_title);
        TextView detailView = dialog.findViewById(R.id.tv_content);
        LinearLayout actionLayout = dialog.findViewById(R.id.ll_button);

        BaseDialog.setLayoutOrientation(actionLayout, LinearLayout.HORIZONTAL);
        ArrayList<TextView> buttons = new ArrayList<>();
        // Exactly one button is created, so index 0 below is the only action.
        BaseDialog.createButtonViews(context, buttons, 1, actionLayout.getOrientation());
        BaseDialog.addButtonsWithDividers(context, actionLayout, buttons, actionLayout.getOrientation());
        actionLayout.setGravity(Gravity.CENTER);

        bindMessage(messageView, title, detailView, content);
        bindConfirmButton(dialog, buttons.get(0), buttonText + "(" + seconds + ")", callback);

        // The handler runs on the context's main looper, so the ticks run on the UI thread and may
        // change the button text.
        Handler handler = new Handler(context.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Once the dialog has been dismissed by its button or from elsewhere, no further
                // tick is posted, which ends the loop.
                if (dialog.isShowing()) {
                    long milliSecondsLeft = endAt - System.currentTimeMillis();
                    if (milliSecondsLeft > 0) {
                        // Integer division floors the remaining time: 4999 ms left shows 4, and
                        // between 999 ms and the deadline the label shows 0.
                        buttons.get(0).setText(buttonText + " (" + milliSecondsLeft / 1000 + ")");
                        // Reposting every 100 ms keeps the label within a tenth of a second of the
                        // real remaining time.
                        handler.postDelayed(this, 100);
                    } else {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            }
        };

        // The first tick is scheduled before show(); if the dialog were not showing when it runs,
        // the check at the top of run() would end the loop at once.
        handler.postDelayed(runnable, 100);
        dialog.show();
        return dialog;
    }

    // =====================================
    // 2. 底下按鈕的處理
    // =====================================

    private static void bindConfirmButton(Dialog dialog,
                                          TextView button,
                                          String text,
                                          Callback callback) {
        button.setText(text);
        button.setTextColor(Color.parseColor(BaseDialog.blueColor));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing also ends the countdown, because the next tick sees isShowing()
                // return false.
                dialog.dismiss();
            }
        });
    }

    // =====================================
    // 3. 其餘方法
    // =====================================

    private static void bindMessage(TextView title,
                                    String titleText,
                                    TextView content,
                                    String contentText) {
        title.setText(titleText);
        title.setTextColor(Color.parseColor(BaseDialog.blackColor));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

        // An empty body hides the content view entirely instead of leaving a blank gap;
        // contentText must not be null, or equals throws.
        if (contentText.equals("")) {
            content.setVisibility(View.GONE);
        } else {
            content.setText(contentText);
            content.setTextColor(Color.parseColor(BaseDialog.blackColor));
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
    }

    public interface Callback {

    }
}
