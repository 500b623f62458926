package com.zalsalix.onedrv.onedrive.Utils.LoadingUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.loading.LoadingIndicator;

/**
 * View that shows an animated LoadingIndicator drawable inside its padding. The animation runs
 * while the view is attached and visible.
 */
public class AVLoadingIndicatorView extends View {
    private LoadingIndicator indicator;
    // Opaque white, the indicator's own default, until setIndicatorColor changes it.
    private int indicatorColor = -1;

    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(LoadingIndicator d) {
        if (indicator != null) {
            indicator.setCallback(null);
            indicator.stop();
        }
        indicator = d;
        if (d != null) {
            d.setCallback(this);
            d.setPaintColor(indicatorColor);
            updateBounds(getWidth(), getHeight());
            if (isAttachedToWindow() && getVisibility() == VISIBLE) {
                d.start();
            }
        }
        postInvalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        if (indicator != null) {
            indicator.setPaintColor(color);
        }
        postInvalidate();
    }

    private void updateBounds(int w, int h) {
        if (indicator != null) {
            // The indicator draws from its own origin, so only the size inside the padding counts.
            int width = Math.max(0, w - getPaddingLeft() - getPaddingRight());
            int height = Math.max(0, h - getPaddingTop() - getPaddingBottom());
            indicator.setBounds(0, 0, width, height);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicator != null) {
            int saveCount = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            indicator.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (indicator != null && getVisibility() == VISIBLE) {
            indicator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (indicator != null) {
            indicator.stop();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (indicator == null) {
            return;
        }
        if (visibility == VISIBLE && isAttachedToWindow()) {
            indicator.start();
        } else {
            indicator.stop();
        }
    }
}
