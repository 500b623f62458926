/*
 * Builds a simple message dialog with a title, an optional body and one or two buttons. Every
 * public method is a preset that ends in buildDialog. The presets differ only in button label,
 * callback and whether there is a cancel button. Each button dismisses the dialog before it runs
 * its optional DismissCallback, so a callback always runs after dismiss has been called.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;

import java.util.ArrayList;

public abstract class MessageDialog extends DialogStyles {

    /**
     * One button labelled 完成 with no callback. create, createMessage and buildNotice below are
     * aliases of this method.
     */
    public static Dialog showDone(Context context, String title, String content) {
        return showWithButton(context, title, content, "完成");
    }

    public static Dialog showDoneWithAction(Context context, String title, String content, DismissCallback listener) {
        return showWithAction(context,title,content,"完成",listener);
    }

    /**
     * Two buttons: index 0 confirms and index 1 cancels, each with its own callback.
     */
    public static Dialog showConfirmCancel(Context context, String title, String content, DismissCallback confirmListener, DismissCallback cancelListener) {
        return buildDialog(context,title,content,"確認",confirmListener,"取消",cancelListener);
    }

    /**
     * A null listener leaves the button as a plain dismiss.
     */
    public static Dialog showWithButton(Context context, String title, String content, String buttonText){
        return showWithAction(context,title,content,buttonText,null);
    }

    public static Dialog showWithAction(Context context, String title, String content, String buttonText, DismissCallback listener){
        return buildDialog(context,title,content,buttonText,listener,null,null);
    }

    /**
     * Gives the same result as showWithButton; buildAlert does the same.
     */
    public static Dialog createWithButton(Context context, String title, String content, String buttonText) {
        return showWithButton(context, title, content, buttonText);
    }

    public static Dialog buildAlert(Context context, String title, String content, String buttonText) {
        return showWithButton(context, title, content, buttonText);
    }

    public static Dialog createMessage(Context context, String title, String content) {
        return showDone(context, title, content);
    }

    public static Dialog create(Context context, String title, String content) {
        return showDone(context, title, content);
    }

    public static Dialog buildNotice(Context context, String title, String content) {
        return showDone(context, title, content);
    }

    /**
     * cancelText decides the layout: null gives one button, and any other value gives two. content
     * must be non-null, and an empty string hides the body. Both callbacks may be null.
     */
    public static Dialog buildDialog(Context context, String title, String content, String doneText, DismissCallback doneCallback, String cancelText, DismissCallback cancelCallback) {
        Dialog dialog = createPlainDialog(context);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.tv_content);
        LinearLayout llButton = (LinearLayout) dialog.findViewById(R.id.ll_button);
        setLayoutOrientation(llButton, 0);
        ArrayList<TextView> buttonView = new ArrayList();
        // For example, showDone passes null and gets one button, while showConfirmCancel passes 取消
        // and gets two.
        boolean hasCancelButton = cancelText != null;
        int numButtons = hasCancelButton ? 2 : 1;
        createButtonViews(context, buttonView, numButtons, llButton.getOrientation());
        addButtonsWithDividers(context, llButton, buttonView, llButton.getOrientation());
        llButton.setGravity(17);

        bindTitleAndContent(tvTitle,title,tvContent,content);

        // Index 0 is bound as the done button. Index 1 is read only when two buttons were
        // requested.
        TextView doneButton = (TextView) buttonView.get(0);
        bindOkButton(dialog,doneButton,doneText, doneCallback);

        if (hasCancelButton) {
            TextView cancelButton = (TextView) buttonView.get(1);
            bindCancelButton(dialog,cancelButton,cancelText, cancelCallback);
        }

        return dialog;
    }

    /**
     * Dismisses first, then runs the callback if one was given.
     */
    private static void bindCancelButton(Dialog dialog, TextView button, String questionCancel, DialogStyles.DismissCallback questionCancelListener) {
        button.setText(questionCancel);
        button.setTextColor(Color.parseColor(blueColor));
        button.setTextSize(2, 20);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (questionCancelListener != null) {
                    questionCancelListener.onAction();
                }
            }
        });
    }

    /**
     * An empty content hides the body view rather than leaving a blank line; the title is always
     * set.
     */
    private static void bindTitleAndContent(TextView tvTitle, String title, TextView tvContent, String content){
        tvTitle.setText(title);
        tvTitle.setTextColor(Color.parseColor(blackColor));
        tvTitle.setTextSize(2, 24);
        if (content.equals("")) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setText(content);
            tvContent.setTextColor(Color.parseColor(blackColor));
            tvContent.setTextSize(2, 16);
        }
    }

    /**
     * Same binding as bindCancelButton: blue 20sp text, dismiss, then the optional callback.
     */
    private static void bindOkButton(Dialog dialog, TextView button, String text, DialogStyles.DismissCallback listener){
        button.setText(text);
        button.setTextColor(Color.parseColor(blueColor));
        button.setTextSize(2, 20);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onAction();
                }
            }
        });
    }
}
