/*
 * Animates eight dots for subclasses to draw. createAnimators gives each dot a scale animator and
 * an alpha animator that loop forever over 1000 ms. Dot i starts delays[i] ms late, which staggers
 * the pulse around the ring. Listeners write into the scales and alphas arrays and call
 * invalidate, and drawFrame in subclasses reads those arrays. getCirclePoint supplies each dot's
 * position on a circle.
 */
package app.spinner;

import android.animation.ValueAnimator;

import java.util.ArrayList;

import app.loading.LoadingIndicator;

public abstract class BaseDotIndicator extends LoadingIndicator {
    /**
     * Index i belongs to dot i. Dots show at full size and opacity until the animators start.
     */
    float scales[] = new float[]{1, 1, 1, 1, 1, 1, 1, 1};
    int alphas[] = new int[]{255, 255, 255, 255, 255, 255, 255, 255};

    @Override
    public ArrayList createAnimators() {
        ArrayList animators = new ArrayList();
        // Example: dot 3 waits 360 ms and dot 7 waits 720 ms before its first cycle.
        int[] delays = new int[]{0, 120, 240, 360, 480, 600, 720, 780, 840};
        for (int i = 0; i < 8; i++) {
            final int index = i;
            // Shrinks to 0.4 and back over 1000 ms; a repeat count of -1 means repeat
            // indefinitely.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.4f, 1);
            scaleAnim.setDuration(1000);
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            putUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            // At mid-cycle the opacity drops to 77 of 255, about 30%.
            ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 77, 255);
            alphaAnim.setDuration(1000);
            alphaAnim.setRepeatCount(-1);
            alphaAnim.setStartDelay(delays[i]);
            putUpdateListener(alphaAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    alphas[index] = (int) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animators.add(scaleAnim);
            // Yields 16 animators, a scale and an alpha for each dot in turn.
            animators.add(alphaAnim);
        }
        return animators;
    }

    final class Point2 {
        public float x;
        public float y;

        public Point2(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * 圆心为(width/2,height/2),半径为radius的圆上的某点
     */
    Point2 getCirclePoint(int width, int height, float radius, double angle) {
        // width / 2 is integer division, so a width of 101 puts the centre at 50. The angle is in
        // radians.
        float x = (float) (width / 2 + radius * Math.cos(angle));
        float y = (float) (height / 2 + radius * Math.sin(angle));
        return new Point2(x, y);
    }
}
