/*
 * Base class for animated loading drawables. A subclass supplies the frame drawing (drawFrame) and
 * the list of ValueAnimators (createAnimators). Animators are created lazily on the first start;
 * any update listeners registered through putUpdateListener are attached at each start and removed
 * again at stop. Bounds are kept in a separate Rect that follows onBoundsChange, and draw hands
 * the shared white anti-aliased fill paint to drawFrame.
 */
package app.loading;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class LoadingIndicator extends Drawable implements Animatable {
    /**
     * A shared placeholder used until real bounds arrive. setBoundsRect always assigns a new Rect,
     * so this instance is never mutated.
     */
    private static final Rect EMPTY_RECT = new Rect();
    private ArrayList animators;
    private int alpha;
    protected Rect bounds;
    private boolean initialized;
    /**
     * Maps each animator to the update listener attached at start. Keys are animator instances, so
     * registering again for the same animator replaces the earlier listener.
     */
    private HashMap listeners;
    private Paint paint;

    public LoadingIndicator() {
        super();
        listeners = new HashMap();
        alpha = 255;
        bounds = EMPTY_RECT;
        paint = new Paint();
        // -1 is 0xFFFFFFFF, which is opaque white.
        paint.setColor(-1);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    /**
     * The flag ensures createAnimators runs at most once, even if it returns null. A null result
     * then stays null, and start returns early every time.
     */
    private void ensureAnimators() {
        if (!initialized) {
            animators = createAnimators();
            initialized = true;
        }
    }

    /**
     * Looks only at the first animator in the list. An empty list counts as not started.
     */
    private boolean hasStartedAnimator() {
        Iterator iterator = animators.iterator();
        boolean flag;
        if (iterator.hasNext()) {
            flag = ((ValueAnimator) iterator.next()).isStarted();
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Attaches each animator's registered listener, if it has one, just before starting it. stop
     * removes all listeners, so a later start attaches them again from the map.
     */
    private void startAnimators() {
        for (int ii = 0; ii < animators.size(); ii++) {
            ValueAnimator valueanimator = (ValueAnimator) animators.get(ii);
            android.animation.ValueAnimator.AnimatorUpdateListener animatorupdatelistener = (android.animation.ValueAnimator.AnimatorUpdateListener) listeners.get(valueanimator);
            if (animatorupdatelistener != null) {
                valueanimator.addUpdateListener(animatorupdatelistener);
            }
            valueanimator.start();
        }
    }

    /**
     * Only animators that have started are touched. end() jumps each one to its final value, and
     * its listeners are removed before that.
     */
    private void stopAnimators() {
        if (animators != null) {
            ValueAnimator valueAnimator;
            for (Iterator iterator = animators.iterator(); iterator.hasNext(); ) {
                valueAnimator = (ValueAnimator) iterator.next();
                if ((valueAnimator != null) && (valueAnimator.isStarted())) {
                    valueAnimator.removeAllUpdateListeners();
                    valueAnimator.end();
                }
            }
        }
    }

    public void putUpdateListener(ValueAnimator valueanimator, android.animation.ValueAnimator.AnimatorUpdateListener animatorupdatelistener) {
        listeners.put(valueanimator, animatorupdatelistener);
    }

    public int getBoundsHeight() {
        return bounds.height();
    }

    public int getBoundsWidth() {
        return bounds.width();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    public void invalidate() {
        invalidateSelf();
    }

    public void setPaintColor(int i) {
        paint.setColor(i);
    }

    @Override
    public void draw(Canvas canvas) {
        drawFrame(canvas, paint);
    }

    /**
     * Like hasStartedAnimator, this checks only the first animator in the list.
     */
    @Override
    public boolean isRunning() {
        Iterator iterator = animators.iterator();
        if (iterator.hasNext()) {
            return ((ValueAnimator) iterator.next()).isRunning();
        }
        return false;
    }

    public void setBoundsRect(int i, int j, int k, int l) {
        bounds = new Rect(i, j, k, l);
    }

    public void applyBounds(Rect rect) {
        setBoundsRect(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Keeps the subclass-visible bounds in step with the Drawable's own bounds by copying their
     * four edges into a new Rect.
     */
    protected void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        applyBounds(rect);
    }

    @Override
    public void setAlpha(int i) {
        alpha = i;
    }

    @Override
    public void setColorFilter(ColorFilter colorfilter) {
    }

    /**
     * Does nothing while the first animator has already started, so repeated start calls don't add
     * listeners twice. The final invalidateSelf requests the first frame.
     */
    @Override
    public void start() {
        ensureAnimators();
        if (animators == null) {
            return;
        }
        if (hasStartedAnimator()) {
            return;
        }
        startAnimators();
        invalidateSelf();
    }

    @Override
    public void stop() {
        stopAnimators();
    }

    public abstract void drawFrame(Canvas canvas, Paint paint);

    public abstract ArrayList createAnimators();
}
