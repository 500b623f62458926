/*
 * Static building blocks that the dialog classes assemble. Two factories each create a Dialog from
 * a different layout and make its window transparent and full width. createButtonViews makes
 * uniform text buttons, and addButtonsWithDividers lays them out with thin separators between
 * them. Further helpers apply text styling, a rounded background, orientation and back-key
 * dismissal. The layouts must provide the view ids that callers and setRoundedBackground look up.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.ThemeColors;

import com.energyworldlimited.onetaxi.R;

import java.util.ArrayList;

public abstract class DialogStyles {
    /**
     * Hex colors read through Color.parseColor by subclasses and the text helpers; they are
     * non-final statics, so reassigning one affects every later dialog.
     */
    protected static String blackColor = "#000000";
    protected static String blueColor = "#007AFF";
    protected static String redColor = "#FF3B30";

    /**
     * Thin separator shaped for the row orientation. In a horizontal row it is a vertical line one
     * density unit wide and full height, with a bottom margin. In a vertical row it is a
     * full-width line one unit high, with side margins.
     */
    private static View createDivider(Context context, int orientation) {
        View divider = new View(context);
        ViewGroup.LayoutParams variableParam;
        if (orientation == LinearLayout.HORIZONTAL) {
            variableParam = new LinearLayout.LayoutParams((int) (1.0f * ThemeColors.getDensity()), ViewGroup.LayoutParams.MATCH_PARENT);
            ((LinearLayout.LayoutParams) variableParam).setMargins(0, 0, 0, (int) (1.0f * ThemeColors.getDensity()));
        } else {
            variableParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (1.0f * ThemeColors.getDensity()));
            ((LinearLayout.LayoutParams) variableParam).setMargins((int) (1.0f * ThemeColors.getDensity()), 0, (int) (1.0f * ThemeColors.getDensity()), 0);
        }
        divider.setBackgroundColor(Color.parseColor("#F3F3F3"));
        divider.setLayoutParams(variableParam);
        return divider;
    }

    /**
     * The two factories differ only in the layout they inflate; InfoDialog uses this one and
     * ActionDialog the alternate one.
     */
    protected static Dialog createPlainDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.dialogTransparent);
        dialog.setContentView(R.layout.dialog_ios_version);
        applyTransparentWindow(dialog);
        return dialog;
    }

    protected static Dialog createPlainDialogAlt(Context context) {
        Dialog dialog = new Dialog(context, R.style.dialogTransparent);
        dialog.setContentView(R.layout.dialog_ios_version2);
        applyTransparentWindow(dialog);
        return dialog;
    }

    /**
     * Appends count new TextViews to buttonList without clearing it, all sharing one params
     * object: equal weight for horizontal rows, full width for vertical ones. A count of zero adds
     * nothing.
     */
    protected static void createButtonViews(Context context, ArrayList buttonList, int count, int orientation) {
        ViewGroup.LayoutParams params;
        if (orientation == LinearLayout.HORIZONTAL) {
            params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        } else {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        for (int i = 0; i < count; i++) {
            TextView btn = new TextView(context);
            btn.setLayoutParams(params);
            btn.setGravity(Gravity.CENTER);
            btn.setBackgroundColor(Color.parseColor("#00000000"));
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
            btn.setPadding(0, (int) (20.0f * ThemeColors.getDensity()), 0, (int) (20.0f * ThemeColors.getDensity()));
            buttonList.add(btn);
        }
    }

    /**
     * Puts a divider between consecutive buttons but not after the last, so three buttons give
     * five children and one button gives none. The orientation argument picks the divider shape;
     * InfoDialog passes the layout's own orientation.
     */
    protected static void addButtonsWithDividers(Context context, LinearLayout buttonLayout, ArrayList buttonList, int orientation) {
        int size = buttonList.size();
        for (int i = 0; i < size; i++) {
            buttonLayout.addView((View) buttonList.get(i));
            if (i != size - 1) {
                buttonLayout.addView(createDivider(context, orientation));
            }
        }
    }

    /**
     * Dismisses on the back key and returns false so the event is not consumed; the Alt variant
     * below does the same and serves setBackKeyListenerIf.
     */
    private static boolean dismissOnBackKey(Dialog dialog, DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
        }
        return false;
    }

    private static boolean dismissOnBackKeyAlt(Dialog dialog, DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
        }
        return false;
    }

    protected static void setTextWithColor(TextView view, String text, String color) {
        view.setVisibility(View.VISIBLE);
        view.setTextColor(Color.parseColor(color));
        view.setText(text);
    }

    /**
     * Needs a LinearLayout with id root in the dialog's layout; the corner radius of 30 is in raw
     * pixels.
     */
    protected static void setRoundedBackground(Dialog dialog, String color) {
        LinearLayout root = dialog.findViewById(R.id.root);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.parseColor(color));
        drawable.setCornerRadius(30.0f);
        root.setBackground(drawable);
    }

    protected static void applyTransparentWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    protected static void setLayoutOrientation(LinearLayout layout, int orientation) {
        layout.setOrientation(orientation);
    }

    protected static void setBackKeyListener(Dialog dialog) {
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent)
                -> dismissOnBackKey(dialog, dialogInterface, keyCode, keyEvent));
    }

    protected static void setBackKeyListenerIf(Dialog dialog, boolean condition) {
        // When the condition is false nothing happens, and any existing key listener stays in
        // place.
        if (!condition) return;
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent)
                -> dismissOnBackKeyAlt(dialog, dialogInterface, keyCode, keyEvent));
    }

    protected static void styleContentText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(View.VISIBLE);
        view.setMaxLines(3);
        view.setTextColor(Color.parseColor(blackColor));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        view.setGravity(Gravity.CENTER);
    }

    protected static void styleTitleText(TextView view, String text) {
        view.setText(text);
        view.setTextColor(Color.parseColor(blueColor));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
    }

    public interface DismissCallback {
        void onAction();
    }
}
