/*
 * Shows a seek bar standing vertically, with 0 at the bottom and the maximum at the top.
 * Measurement and size callbacks pass the superclass swapped width and height, and drawing rotates
 * the canvas, so the horizontal bar runs up the view. Touch handling maps the vertical touch
 * position to progress. Inside a scrolling container, a drag starts only after the finger moves
 * past the slop distance, so the parent can still scroll. Progress changes re-run the swapped size
 * callback.
 */
package com.zalsalix.onedrv.onedrive.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {
   /**
    * Added to the computed progress only when the touch falls inside the padded track, not when it
    * is clamped at either end.
    */
   float baseProgress;
   private boolean inScrollingContainer = false;
   private boolean isDragging;
   private float touchStartY;
   private int touchSlop;

   public VerticalSeekBar(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   private void requestParentDisallowIntercept() {
      ViewParent parent = this.getParent();
      if (parent != null) {
         parent.requestDisallowInterceptTouchEvent(true);
      }

   }

   // Maps the touch position to progress, bottom being 0 and top the maximum
   private void updateProgressFromTouch(MotionEvent event) {
      int height = this.getHeight();
      int paddingTop = this.getPaddingTop();
      int paddingBottom = this.getPaddingBottom();
      // For a height of 500 with 10 px padding at top and bottom, 480 is available. A touch at y
      // 130 gives (480 - 130 + 10) / 480 = 0.75, which is progress 75 for a maximum of 100 and a
      // baseProgress of 0.
      int available = height - paddingTop - paddingBottom;
      int y = (int)event.getY();
      float offset = 0.0F;
      float fraction;
      // A touch below the bottom padding clamps to 0 and one above the top padding clamps to the
      // maximum.
      if (y > height - paddingBottom) {
         fraction = 0.0F;
      } else if (y < paddingTop) {
         fraction = 1.0F;
      } else {
         offset = this.baseProgress;
         fraction = (float)(available - y + paddingTop) / (float)available;
      }

      this.setProgress((int)(offset + fraction * (float)this.getMax()));
   }

   public boolean isInScrollingContainer() {
      return this.inScrollingContainer;
   }

   void startDrag() {
      this.isDragging = true;
   }

   void stopDrag() {
      this.isDragging = false;
   }

   @Override
   protected synchronized void onDraw(Canvas canvas) {
      // Rotating -90 degrees and translating by -height draws the horizontal bar from the bottom
      // of the view upward.
      canvas.rotate(-90.0F);
      canvas.translate((float)(-this.getHeight()), 0.0F);
      super.onDraw(canvas);
   }

   @Override
   protected synchronized void onMeasure(int widthSpec, int heightSpec) {
      // Measures as if lying flat, then swaps the result so the view reports upright dimensions.
      super.onMeasure(heightSpec, widthSpec);
      this.setMeasuredDimension(this.getMeasuredHeight(), this.getMeasuredWidth());
   }

   @Override
   protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      // The superclass gets the swapped size, so its track runs along the real height.
      super.onSizeChanged(height, width, oldHeight, oldWidth);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      if (!this.isEnabled()) {
         return false;
      } else {
         int action = event.getAction();
         // Actions 0, 1 and 2 are DOWN, UP and MOVE; any other action falls through with no change
         // and is still consumed.
         if (action != 0) {
            if (action != 1) {
               if (action == 2) {
                  if (this.isDragging) {
                     this.updateProgressFromTouch(event);
                  } else if (Math.abs(event.getY() - this.touchStartY) > this.touchSlop) {
                     this.setPressed(true);
                     this.invalidate();
                     this.startDrag();
                     this.updateProgressFromTouch(event);
                     this.requestParentDisallowIntercept();
                  }

                  // Re-applies the swapped size so the superclass recomputes its drawing for the
                  // new progress.
                  this.onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
               }
            } else {
               if (this.isDragging) {
                  this.updateProgressFromTouch(event);
                  this.stopDrag();
                  this.setPressed(false);
               } else {
                  // A tap with no drag still sets progress once from the release position.
                  this.startDrag();
                  this.updateProgressFromTouch(event);
                  this.stopDrag();
               }

               this.onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
               this.invalidate();
            }
         } else if (this.isInScrollingContainer()) {
            // Only records where the touch started, leaving the parent free to treat the gesture
            // as a scroll.
            this.touchStartY = event.getY();
         } else {
            this.setPressed(true);
            this.invalidate();
            this.startDrag();
            this.updateProgressFromTouch(event);
            // Once dragging, the parent is asked not to intercept later events, so it cannot take
            // over the gesture.
            this.requestParentDisallowIntercept();
            this.onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
         }

         return true;
      }
   }

   public void setInScrollingContainer(boolean inScrollingContainer) {
      this.inScrollingContainer = inScrollingContainer;
   }

   @Override
   public synchronized void setProgress(int progress) {
      super.setProgress(progress);
      // Every progress change, from code or from touch, refreshes the swapped size for the
      // superclass.
      this.onSizeChanged(this.getWidth(), this.getHeight(), 0, 0);
   }
}
