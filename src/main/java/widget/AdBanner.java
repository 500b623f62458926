package widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.energyworldlimited.onetaxi.R;

import app.common.ResourceUtils;

/**
 * Step bar of the registration screens (referral, licences, driver and car, waiting, done): one
 * numbered step per column. The steps up to the current one are drawn in blue, the current one in
 * bold.
 */
public class AdBanner {
    private final LinearLayout view;
    private final TextView[] steps;
    private final int reachedColor;

    public AdBanner(Context context, int stepCount) {
        this.reachedColor = ResourceUtils.getColor(context, R.color.NormalColorBlue);
        this.view = new LinearLayout(context);
        this.view.setOrientation(LinearLayout.HORIZONTAL);
        this.view.setGravity(Gravity.CENTER);
        this.steps = new TextView[stepCount];
        for (int i = 0; i < stepCount; i++) {
            TextView step = new TextView(context);
            step.setText(String.valueOf(i + 1));
            step.setGravity(Gravity.CENTER);
            step.setTextSize(18);
            this.view.addView(step, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            this.steps[i] = step;
        }
        setStyle(0);
    }

    /**
     * Marks the current step, counted from 1; 0 marks none.
     */
    public void setStyle(int currentStep) {
        for (int i = 0; i < steps.length; i++) {
            steps[i].setTextColor(i < currentStep ? reachedColor : Color.GRAY);
            steps[i].setTypeface(null, i == currentStep - 1 ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public View getView() {
        return view;
    }
}
