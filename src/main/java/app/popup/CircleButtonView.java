/*
 * Wraps a LinearLayout slot with an inflated circular button showing a main value and an optional
 * unit caption. The constructor replaces the slot's children, binds the inner views and calls
 * refresh. refresh picks the background from style and text length, splits the text at a 分鐘 or
 * 搶答倒數 unit, and shows that unit as the caption. Clicks go to the background layout, and setCount
 * overwrites the main value only for countdown buttons.
 */
package app.popup;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;

public class CircleButtonView {

    Activity act;
    /**
     * 0 and 1 choose between the two background sets in applyBackground; any other value falls to
     * the default background.
     */
    int style;
    View view;
    LinearLayout background;
    TextView mainText;
    TextView subText;
    String text;

    CircleButtonView(Activity activity, LinearLayout ll, String text, int style) {
        act = activity;
        this.text = text;
        this.style = style;
        
        view = View.inflate(act, R.layout.popup_circle_button, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ll.removeAllViews();
        ll.addView(view);

        bindViews();
        refresh();
    }

    /**
     * Texts carrying a unit pass length -1, so styles 0 and 1 get their short background. A
     * two-character label with style 0 likewise takes the short style-0 branch.
     */
    private void applyBackground(LinearLayout ll, int style, int length) {
        if (style == 0 && length >= 3) {
            ll.setBackgroundResource(2131231211);
        } else if (style == 1 && length >= 3) {
            ll.setBackgroundResource(2131231212);
        } else if (style == 0 && length < 3) {
            ll.setBackgroundResource(2131231208);
        } else if (style == 1 && length < 3) {
            ll.setBackgroundResource(2131231210);
        } else {
            ll.setBackgroundResource(2131231209);
        }
    }

    void bindViews() {
        mainText = view.findViewById(R.id.tv_main);
        subText = view.findViewById(R.id.tv_sub);
        background = view.findViewById(R.id.ll_popup_bg);
    }

    boolean hasUnit(String s) {
        return s.contains("分鐘") || s.contains("搶答倒數");
    }

    public void setCount(int count) {
        if (text.contains("搶答倒數")) {
            mainText.setText(String.valueOf(count));
        }
    }

    /**
     * An empty label hides the circle but keeps its space.
     */
    void updateVisibility() {
        if (text.equals("")) {
            background.setVisibility(View.INVISIBLE);
        } else {
            background.setVisibility(View.VISIBLE);
            if (hasUnit(text)) {
                applyBackground(background, style, -1);
            } else {
                applyBackground(background, style, text.length());
            }
        }
    }

    /**
     * For "15分鐘" the main text becomes "15" at 30sp with "分鐘" as the caption. Text without a unit
     * is shown whole and centred.
     */
    void updateTitle() {
        if (text.contains("分鐘")) {
            mainText.setText(text.substring(0, text.indexOf("分鐘")));
            mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            mainText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        } else if (text.contains("搶答倒數")) {
            mainText.setText(text.substring(0, text.indexOf("搶答倒數")));
            mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            mainText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        } else {
            mainText.setText(text);
            mainText.setGravity(Gravity.CENTER);
        }
    }

    public void setOnClick(View.OnClickListener listener) {
        background.setOnClickListener(listener);
    }

    void updateSubText() {
        if (text.contains("分鐘")) {
            subText.setText("分鐘");
        } else if (text.contains("搶答倒數")) {
            subText.setText("搶答倒數");
        } else {
            // Without a unit the caption is hidden, and the size and gravity set below have no
            // visible effect.
            subText.setVisibility(View.GONE);
        }
        subText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        subText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    public void setTextColor(int color) {
        mainText.setTextColor(color);
        subText.setTextColor(color);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public void setTextColorHex(String color) {
        mainText.setTextColor(Color.parseColor(color));
        subText.setTextColor(Color.parseColor(color));
    }

    void refresh() {
        updateVisibility();
        updateTitle();
        updateSubText();
    }
}
