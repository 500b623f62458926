/*
 * Text field with the same rounded-rectangle background logic as CornerButton. Fill, corner radius
 * and stroke come from XML attributes or from the setters, and every change or draw replaces the
 * background with a new GradientDrawable. Unlike the button, it can also be built from code alone,
 * and it sets a minimum width.
 */
package com.zalsalix.onedrv.onedrive;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.ui.styles.StyleableIds;

public class CornerEditText extends AppCompatEditText {

  float density = 1;

  int cornerRadius = 0;

  int backgroundColor = 0;
  int strokeColor = 0;
  int strokeWidth = 0;

  public CornerEditText(Context context) {
    super(context);
    // Passes null attributes, so init reads no XML-declared values for this view.
    init(context, null);
  }

  public CornerEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  private void updateBackground() {
    GradientDrawable shapeDrawable = new GradientDrawable();
    shapeDrawable.setShape(GradientDrawable.RECTANGLE);
    shapeDrawable.setStroke(strokeWidth, strokeColor);
    shapeDrawable.setColor(backgroundColor);
    // Radius times density, so a radius of 4 at density 3.0 gives a 12-pixel corner.
    shapeDrawable.setCornerRadius(cornerRadius * density);
    setBackground(shapeDrawable);
  }

  private void init(Context context, AttributeSet attrs) {

    // setMinWidth takes pixels, so this 20 is not scaled by density the way the corner radius is.
    setMinWidth(20);

    density = context.getResources().getDisplayMetrics().density;

    // Read the corner and stroke attributes from XML
    TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.cornerAttrs);
    cornerRadius = a.getInt(1, 0);
    strokeWidth = a.getInt(3, 0);
    backgroundColor = a.getColor(0, 0XFFFFFF);
    strokeColor = a.getColor(2, 0X404040);
    a.recycle();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    updateBackground();
  }

  @Override
  public void setBackgroundColor(int color) {
    backgroundColor = color;
    updateBackground();
  }

  public void setCornerRadius(int radius) {
    cornerRadius = radius;
    updateBackground();
  }

  public void setStrokeColor(int color) {
    strokeColor = color;
    updateBackground();
  }

  public void setStrokeWidth(int width) {
    strokeWidth = width;
    updateBackground();
  }
}
