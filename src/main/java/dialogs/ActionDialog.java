/*
 * Builds a configurable dialog on the alternate plain layout. The constructor looks up the title,
 * content, button row and back button, and hides title and content until setTitle or setContent is
 * called. Callers then add content views and buttons in any order and show the Dialog returned by
 * getDialog. Each added button is kept in the buttons list. Both addButton and setMode recompute
 * the row orientation from that list's size and the current mode, so the layout matches whichever
 * of them ran last.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.ResourceUtils;
import app.common.ThemeColors;

import com.energyworldlimited.onetaxi.R;

import java.util.ArrayList;

public class ActionDialog extends DialogStyles {
    /**
     * Builds a standalone centered label with the same look as the dialog buttons: 24sp text,
     * transparent background, and vertical padding of 20 scaled by ThemeColors.getDensity().
     * addButton reapplies that size and padding anyway.
     */
    public static TextView createTextView(Context context, String text, int textColor) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setBackgroundColor(Color.parseColor("#00000000"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
        textView.setPadding(0, (int) (ThemeColors.getDensity() * 20.0f), 0, (int) (ThemeColors.getDensity() * 20.0f));
        return textView;
    }

    /**
     * Sets the button row orientation. MODE_DEFAULT is horizontal for up to two buttons and
     * vertical beyond that, MODE_VERTICAL is always vertical, and MODE_HORIZONTAL is always
     * horizontal.
     */
    public enum ButtonLayoutMode {
        MODE_DEFAULT,
        MODE_VERTICAL,
        MODE_HORIZONTAL
    }

    /**
     * Receives the wrapped Dialog together with the clicked view, so the handler decides whether
     * to dismiss; nothing is dismissed automatically.
     */
    public interface ButtonClickListener {
        void onClick(Dialog dialog, View button);
    }

    private Dialog dialog;
    private TextView titleView;
    private TextView contentView;
    private LinearLayout buttonLayout;
    private LinearLayout contentLayout;
    private TextView backButton;
    private Context context;
    /**
     * Every View passed to addButton, in insertion order; the button row is rebuilt from this
     * list, and its size drives the orientation rule.
     */
    private ArrayList buttons = new ArrayList();
    private ButtonLayoutMode mode = ButtonLayoutMode.MODE_DEFAULT;

    public ActionDialog(Context context) {
        this.context = context;
        this.dialog = DialogStyles.createPlainDialogAlt(context);

        this.titleView = this.dialog.findViewById(R.id.tv_title);
        this.contentView = this.dialog.findViewById(R.id.tv_content);
        this.buttonLayout = this.dialog.findViewById(R.id.ll_button);
        this.buttonLayout.setGravity(Gravity.CENTER);
        this.contentLayout = this.dialog.findViewById(R.id.ll_content);
        DialogStyles.setLayoutOrientation(this.buttonLayout, LinearLayout.HORIZONTAL);

        this.titleView.setVisibility(View.GONE);
        this.contentView.setVisibility(View.GONE);

        this.backButton = this.dialog.findViewById(R.id.bt_back);
        this.backButton.setOnClickListener(this::onBackClicked);
    }

    /**
     * With a null listener the click does nothing and the dialog stays open.
     */
    private void onButtonClicked(ButtonClickListener listener, View button) {
        if (listener != null) {
            listener.onClick(dialog, button);
        }
    }

    private void onBackClicked(View button) {
        dialog.dismiss();
    }

    public void setCancelable(boolean cancelable) {
        this.dialog.setCancelable(cancelable);
        // Passing false does not remove a back-key listener installed by an earlier true call; it
        // only skips installing one.
        DialogStyles.setBackKeyListenerIf(this.dialog, cancelable);
    }

    public void setContent(String text) {
        this.contentView.setText(text);
        // Color and size are reset on every call, so setContentTextSize only lasts if it is called
        // after setContent.
        this.contentView.setTextColor(ResourceUtils.getColor(context, R.color.NormalTextColor));
        this.contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        this.contentView.setVisibility(View.VISIBLE);
    }

    public void setContentTextSize(int unit, float size) {
        this.contentView.setTextSize(unit, size);
    }

    public void addContentView(View view) {
        this.contentLayout.addView(view);
        this.contentLayout.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
        // This resets the size to 24sp, so setTitleTextSize only lasts if it is called afterwards.
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
        this.titleView.setVisibility(View.VISIBLE);
    }

    public void setTitleTextSize(int unit, float size) {
        this.titleView.setTextSize(unit, size);
    }

    public void setDivideVisible(boolean visible) {
        this.dialog.findViewById(R.id.divide_buttons).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void addButton(View button, ButtonClickListener listener) {
        button.setOnClickListener(v -> onButtonClicked(listener, v));
        this.buttons.add(button);
        // Example: in MODE_DEFAULT the third added button flips the row to vertical, so every
        // button becomes a full-width row; in MODE_HORIZONTAL five buttons still share one row.
        int orientation = (this.buttons.size() <= 2 || !mode.equals(ButtonLayoutMode.MODE_DEFAULT))
                && !mode.equals(ButtonLayoutMode.MODE_VERTICAL)
                ? LinearLayout.HORIZONTAL
                : LinearLayout.VERTICAL;
        this.buttonLayout.setOrientation(orientation);
        // In a horizontal row each button gets zero width and weight 1, so the buttons split the
        // row evenly; in a vertical row each is full width.
        LinearLayout.LayoutParams params = orientation == LinearLayout.HORIZONTAL
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The row is cleared and rebuilt from the list on each call, so earlier buttons pick up a
        // changed orientation; one params object is shared by all of them.
        this.buttonLayout.removeAllViews();
        for (int i = 0; i < this.buttons.size(); i++) {
            this.buttonLayout.addView((View) this.buttons.get(i));
            ((View) this.buttons.get(i)).setLayoutParams(params);
            // Text size and padding are forced on every button each time, overriding styling the
            // caller applied before adding it.
            if (this.buttons.get(i) instanceof TextView) {
                ((TextView) this.buttons.get(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
            }
            ((View) this.buttons.get(i)).setPadding(0, (int) (ThemeColors.getDensity() * 20.0f), 0, (int) (ThemeColors.getDensity() * 20.0f));
        }
    }

    public Dialog getDialog() {
        return this.dialog;
    }

    public void setBackVisible(boolean visible) {
        this.dialog.findViewById(R.id.bt_back).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only orientation and layout params of existing buttons change, without re-adding them;
     * buttons added later are laid out by addButton under this mode.
     */
    public void setMode(ButtonLayoutMode direction) {
        this.mode = direction;
        int orientation = (this.buttons.size() <= 2 || !mode.equals(ButtonLayoutMode.MODE_DEFAULT))
                && !mode.equals(ButtonLayoutMode.MODE_VERTICAL)
                ? LinearLayout.HORIZONTAL
                : LinearLayout.VERTICAL;
        this.buttonLayout.setOrientation(orientation);
        for (int i = 0; i < this.buttons.size(); i++) {
            View child = (View) this.buttons.get(i);
            if (orientation == LinearLayout.VERTICAL) {
                child.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            } else {
                child.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            }
        }
    }
}
