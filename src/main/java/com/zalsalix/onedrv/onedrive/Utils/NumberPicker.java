/*
 * Subclasses the platform number picker so that any EditText child, which is the picker's editable
 * value field, is shown with large black text. Every addView overload calls the superclass first
 * and then styles the added view, so a child is styled whichever overload adds it.
 */
package com.zalsalix.onedrv.onedrive.Utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

public class NumberPicker extends android.widget.NumberPicker {
   public NumberPicker(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   /**
    * Only EditText children change; other children are left as they are. The style is set
    * directly, so styling the same view twice gives the same result.
    */
   private void applyEditTextStyle(View view) {
      if (view instanceof EditText) {
         TextView textView = (TextView)view;
         // The size is in scaled pixels (sp), the TextView default unit.
         textView.setTextSize(26.0F);
         textView.setTextColor(Color.parseColor("#000000"));
      }

   }

   @Override
   public void addView(View child) {
      super.addView(child);
      this.applyEditTextStyle(child);
   }

   @Override
   public void addView(View child, int index) {
      super.addView(child, index);
      this.applyEditTextStyle(child);
   }

   @Override
   public void addView(View child, int width, int height) {
      super.addView(child, width, height);
      this.applyEditTextStyle(child);
   }

   @Override
   public void addView(View child, ViewGroup.LayoutParams params) {
      super.addView(child, params);
      this.applyEditTextStyle(child);
   }

   @Override
   public void addView(View child, int index, ViewGroup.LayoutParams params) {
      super.addView(child, index, params);
      this.applyEditTextStyle(child);
   }
}
