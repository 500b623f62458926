/*
 * Draws a text view whose text and its left or right compound drawable are shifted together so
 * they sit centered across the view's width.
 */
package com.zalsalix.onedrv.onedrive.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class DrawableTextView extends AppCompatTextView {
   public DrawableTextView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   // Centers the text together with its left or right compound drawable
   @Override
   protected void onDraw(Canvas canvas) {
      // Indexes 0 and 2 are the left and right compound drawables. When both are set, only the
      // left one is used.
      Drawable[] drawables = this.getCompoundDrawables();
      if (drawables != null) {
         Drawable left = drawables[0];
         Drawable right = drawables[2];
         if (left != null) {
            float textWidth = this.getPaint().measureText(this.getText().toString());
            int padding = this.getCompoundDrawablePadding();
            float contentWidth = textWidth + left.getIntrinsicWidth() + padding;
            // Shifts right by half the free space. For a width of 200, text 100, drawable 24 and
            // padding 8, the content is 132 wide and the shift is (200 - 132) / 2 = 34.
            canvas.translate((this.getWidth() - contentWidth) / 2.0F, 0.0F);
         } else if (right != null) {
            float textWidth = this.getPaint().measureText(this.getText().toString());
            int padding = this.getCompoundDrawablePadding();
            float contentWidth = textWidth + right.getIntrinsicWidth() + padding;
            // Dividing by -2 moves the canvas left instead, so the same numbers shift it by -34
            // toward the right-side drawable's centered position.
            canvas.translate((this.getWidth() - contentWidth) / -2.0F, 0.0F);
         }
      }

      super.onDraw(canvas);
   }
}
