/*
 * Draws eight rounded bars around the centre, rotating each by 45 degrees times its index. Each
 * bar is scaled and faded by the values the base class animates.
 */
package app.spinner;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class DotRingIndicator extends BaseDotIndicator {
    @Override
    public void drawFrame(Canvas canvas, Paint paint) {
        // For a width of 100, bars are sized from 10 and their centres sit on a ring of radius
        // 100/2.5 − 10 = 30.
        float radius = getBoundsWidth() / 10;
        float roundRadius = 5;
        for (int i = 0; i < 8; i++) {
            // save and restore keep each bar's translate, scale and rotate from affecting the next
            // bar.
            canvas.save();
            BaseDotIndicator.Point2 point = this.getCirclePoint(getBoundsWidth(), getBoundsHeight(), getBoundsWidth() / 2.5f - radius, Math.PI * 2 * i / 8);
            canvas.translate(point.x, point.y);
            canvas.scale(scales[i], scales[i]);
            canvas.rotate(i * 45);
            paint.setAlpha(alphas[i]);
            // With radius 10, the bar spans −10 to 15 across and about −6.67 to 6.67 down, so it
            // extends further on one side of its anchor.
            RectF rect = new RectF(-radius, -radius / 1.5f, radius * 1.5f, radius / 1.5f);
            canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
            canvas.restore();
        }
    }
}
