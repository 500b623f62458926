/*
 * Draws three circles in a centred row, each separated by a 4-pixel gap. Every circle pulses from
 * full size to 0.3 and back over 750 ms, looping forever. The three start 120, 240 and 360 ms
 * late, so the pulse travels along the row. Animator listeners write the scales array and call
 * invalidate, and drawFrame reads the array to scale each circle.
 */
package app.spinner;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

import app.loading.LoadingIndicator;

public class ThreeCircleIndicator extends LoadingIndicator {
    private float scales[] = new float[]{1, 1, 1};

    @Override
    public void drawFrame(Canvas canvas, Paint paint) {
        // Sized so that three diameters plus two 4-pixel gaps fill the smaller side: a side of 98
        // gives radius 15, and 6·15 + 8 = 98.
        float radius = (Math.min(getBoundsWidth(), getBoundsHeight()) - 8.0F) / 6;
        // x is the first circle's centre: the middle minus one diameter and one gap. With width
        // 98, 49 − 34 = 15.
        float x = getBoundsWidth() / 2 - (2 * radius + 4);
        float y = getBoundsHeight() / 2;
        for (int i = 0; i < 3; i++) {
            canvas.save();
            // For i = 2 with radius 15: 15 + 60 + 8 = 83, so the last circle reaches the right
            // edge at 98.
            float translateX = x + radius * 2 * i + 4 * i;
            canvas.translate(translateX, y);
            float scale = scales[i];
            canvas.scale(scale, scale);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList createAnimators() {
        ArrayList animators = new ArrayList();
        // Even the first circle waits 120 ms before it starts.
        int[] delays = new int[]{120, 240, 360};
        for (int i = 0; i < 3; i++) {
            final int index = i;
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
            scaleAnim.setDuration(750);
            // A repeat count of -1 means repeat indefinitely.
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            putUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animators.add(scaleAnim);
        }
        return animators;
    }
}
