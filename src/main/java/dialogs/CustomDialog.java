/*
 * Wraps the shared plain dialog layout in a builder-style object. The constructor looks up the
 * title, content, button row and back button and hides the title and content; later setters show
 * and style them. Buttons added through addButton are kept in a list, and every addition or mode
 * change lays out the whole row again, choosing between a horizontal row of equal-width buttons
 * and a vertical stack of full-width ones. Clicks on added buttons go to a ButtonClickListener
 * together with the dialog, so each listener decides whether to dismiss. Static helpers create
 * matching text buttons.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.ThemeColors;

import com.energyworldlimited.onetaxi.R;

import java.util.ArrayList;

public class CustomDialog extends DialogStyles {
    /**
     * Receives the wrapped Dialog as well as the clicked view, so a handler can dismiss it without
     * holding its own reference.
     */
    public interface ButtonClickListener {
        void onClick(Dialog dialog, View view);
    }

    /**
     * MODE_DEFAULT stacks vertically only when there are more than two buttons, MODE_VERTICAL
     * always stacks, and MODE_HORIZONTAL always keeps one row.
     */
    public static enum LayoutMode {
        MODE_DEFAULT,
        MODE_VERTICAL,
        MODE_HORIZONTAL
    }

    private Dialog dialog;
    protected LinearLayout contentLayout;
    private LinearLayout buttonLayout;
    protected TextView titleView;
    protected TextView contentView;
    /**
     * Buttons in the order they were added. The button row is rebuilt from this list on each
     * addButton call.
     */
    private ArrayList buttons;
    private LayoutMode mode;
    protected TextView backButton;

    public Dialog getDialog() {
        return this.dialog;
    }

    public void hideContent() {
        // 8 is View.GONE, so the hidden content text takes no space.
        this.contentView.setVisibility(8);
    }

    public TextView getHelpButton() {
        // Looked up in the dialog on every call rather than cached.
        TextView btHelp = this.dialog.findViewById(R.id.bt_help);
        return btHelp;
    }

    public void addButton(View v, final ButtonClickListener listener) {
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v2) {
                onButtonClick(listener, v2);
            }
        });
        this.buttons.add(v);
        // stack vertically for more than two buttons in default mode, or always in vertical mode
        boolean useVertical = false;
        // && binds tighter than ||, so this reads (more than two buttons and default mode) or
        // vertical mode. Example: in default mode the second button still gives a horizontal row,
        // and adding a third turns the row vertical.
        if (this.buttons.size() > 2 && this.mode.equals(LayoutMode.MODE_DEFAULT) || this.mode.equals(LayoutMode.MODE_VERTICAL)) {
            useVertical = true;
        }

        if (useVertical) {
            this.buttonLayout.setOrientation(1);
        } else {
            this.buttonLayout.setOrientation(0);
        }

        android.widget.LinearLayout.LayoutParams layoutParams;
        if (useVertical) {
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. In a horizontal row, width 0 with
            // weight 1 splits the width evenly, so two buttons get half each.
            layoutParams = new android.widget.LinearLayout.LayoutParams(-1, -2);
        } else {
            layoutParams = new android.widget.LinearLayout.LayoutParams(0, -2, 1.0F);
        }

        // Removing all views before re-adding the full list keeps each button in the row exactly
        // once and in insertion order.
        this.buttonLayout.removeAllViews();

        for(int i = 0; i < this.buttons.size(); ++i) {
            this.buttonLayout.addView((View)this.buttons.get(i));
            ((View)this.buttons.get(i)).setLayoutParams(layoutParams);
            if (this.buttons.get(i) instanceof TextView) {
                ((TextView)this.buttons.get(i)).setTextSize(2, 24.0F);
            }

            ((View)this.buttons.get(i)).setPadding(0, (int)(ThemeColors.getDensity() * 20.0F), 0, (int)(ThemeColors.getDensity() * 20.0F));
        }

    }

    public void setDivideVisible(boolean show) {
        this.dialog.findViewById(R.id.divide_buttons).setVisibility(show ? 0 : 8);
    }

    public void setTitle(String str) {
        this.titleView.setText(str);
        this.titleView.setTextColor(Color.parseColor(blackColor));
        this.titleView.setTextSize(2, 24.0F);
        this.titleView.setVisibility(0);
    }

    public void addContentView(View v) {
        this.contentLayout.addView(v);
        this.contentLayout.setVisibility(0);
    }

    public void setContent(String str) {
        this.contentView.setText(str);
        this.contentView.setTextColor(Color.parseColor(blackColor));
        this.contentView.setTextSize(2, 16.0F);
        this.contentView.setVisibility(0);
    }

    public void setCancelable(boolean cancelable) {
        this.dialog.setCancelable(cancelable);
        // The back-key handling from DialogStyles follows the same flag that the dialog's
        // cancelable setting gets.
        setBackKeyListenerIf(this.dialog, cancelable);

    }

    public void setMode(LayoutMode mode) {
        this.mode = mode;
        boolean useVertical = false;
        // Same rule as in addButton. Only orientation and layout params are reapplied here; the
        // text size and padding set by addButton stay as they are.
        if (this.buttons.size() > 2 && mode.equals(LayoutMode.MODE_DEFAULT) || mode.equals(LayoutMode.MODE_VERTICAL)) {
            useVertical = true;
        }

        int i;
        if (useVertical) {
            this.buttonLayout.setOrientation(1);
        } else {
            this.buttonLayout.setOrientation(0);
        }

        for(i = 0; i < this.buttons.size(); ++i) {
            View button = (View)this.buttons.get(i);
            android.widget.LinearLayout.LayoutParams params;
            if (useVertical) {
                params = new android.widget.LinearLayout.LayoutParams(-1, -2);
                button.setLayoutParams(params);
            } else {
                params = new android.widget.LinearLayout.LayoutParams(0, -2, 1.0F);
                button.setLayoutParams(params);
            }
        }

    }

    public void setBackVisible(boolean tvisible) {
        this.dialog.findViewById(R.id.bt_back).setVisibility(tvisible ? 0 : 8);
    }

    public CustomDialog(Context context) {
        // Mode and the button list are set first because addButton and setMode read them. Title
        // and content start hidden (8 is GONE) until setTitle or setContent show them, and gravity
        // 17 centres the buttons.
        this.mode = LayoutMode.MODE_DEFAULT;
        this.buttons = new ArrayList();
        this.dialog = DialogStyles.createPlainDialog(context);
        this.titleView = this.dialog.findViewById(R.id.tv_title);
        this.contentView = this.dialog.findViewById(R.id.tv_content);
        this.buttonLayout = this.dialog.findViewById(R.id.ll_button);
        this.buttonLayout.setGravity(17);
        this.contentLayout = this.dialog.findViewById(R.id.ll_content);
        setLayoutOrientation(this.buttonLayout, 0);
        this.titleView.setVisibility(8);
        this.contentView.setVisibility(8);
        this.backButton = this.dialog.findViewById(R.id.bt_back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackClick(v);
            }
        });
    }

    private void onBackClick(View v) {
        this.dialog.dismiss();
    }

    public static TextView createTextView(Context context, String text, int color) {
        TextView textView = new TextView(context);
        textView.setGravity(17);
        textView.setText(text);
        textView.setTextColor(color);
        // A fully transparent background, so only the text shows. Size unit 2 is sp.
        textView.setBackgroundColor(Color.parseColor("#00000000"));
        textView.setTextSize(2, 24.0F);
        textView.setPadding(0, (int)(ThemeColors.getDensity() * 20.0F), 0, (int)(ThemeColors.getDensity() * 20.0F));
        return textView;
    }

    /**
     * color must be a string that Color.parseColor accepts, such as "#RRGGBB"; otherwise
     * parseColor throws IllegalArgumentException.
     */
    public static TextView createColoredTextView(Context context, String text, String color) {
        return createTextView(context, text, Color.parseColor(color));
    }

    private void onButtonClick(ButtonClickListener listener, View btnView) {
        listener.onClick(this.dialog, btnView);
    }
}
