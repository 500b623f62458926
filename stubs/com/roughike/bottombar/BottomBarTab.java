// Stand-in for the BottomBar library (com.roughike:bottom-bar), which is not served: one tab of the
// bar, an optional icon over its title, with a badge count shown in its corner when above zero.
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomBarTab extends LinearLayout {
    private static final int ACTIVE_COLOR = Color.parseColor("#007AFF");
    private static final int INACTIVE_COLOR = Color.parseColor("#8E8E93");

    private final ImageView iconView;
    private final TextView titleView;
    private final TextView badgeView;
    private final String title;

    BottomBarTab(Context context, int id, String title, int iconResId) {
        super(context);
        setId(id);
        this.title = title;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = dp(4);
        setPadding(pad, pad, pad, pad);

        FrameLayout iconFrame = new FrameLayout(context);
        iconView = new ImageView(context);
        if (iconResId != 0) {
            iconView.setImageResource(iconResId);
        } else {
            iconView.setVisibility(GONE);
        }
        iconFrame.addView(iconView, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.CENTER));

        badgeView = new TextView(context);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badgeView.setTypeface(Typeface.DEFAULT_BOLD);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setMinWidth(dp(16));
        badgeView.setPadding(dp(3), 0, dp(3), 0);
        GradientDrawable badgeBackground = new GradientDrawable();
        badgeBackground.setColor(Color.RED);
        badgeBackground.setCornerRadius(dp(8));
        badgeView.setBackground(badgeBackground);
        badgeView.setVisibility(GONE);
        iconFrame.addView(badgeView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(16),
                Gravity.TOP | Gravity.END));
        addView(iconFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setActive(false);
    }

    public String getTitle() {
        return title;
    }

    /**
     * A count of zero or less hides the badge.
     */
    public void setBadgeCount(int count) {
        if (count <= 0) {
            badgeView.setVisibility(GONE);
        } else {
            badgeView.setText(String.valueOf(count));
            badgeView.setVisibility(VISIBLE);
        }
    }

    void setActive(boolean active) {
        int color = active ? ACTIVE_COLOR : INACTIVE_COLOR;
        titleView.setTextColor(color);
        iconView.setColorFilter(color);
        setSelected(active);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
