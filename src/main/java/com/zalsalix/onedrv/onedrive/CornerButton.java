/*
 * Button whose background is a rounded rectangle GradientDrawable built from four values: fill
 * color, corner radius, stroke color and stroke width. The constructor reads them from XML
 * attributes. Each setter stores one value and rebuilds the drawable, and onDraw rebuilds it again
 * on every draw.
 */
package com.zalsalix.onedrv.onedrive;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.ui.styles.StyleableIds;

public class CornerButton extends AppCompatButton {

  /**
   * Screen density taken from the display metrics. The corner radius is multiplied by it, so a
   * radius of 8 at density 2.0 gives 16 pixels. The stroke width is passed to the drawable
   * unscaled.
   */
  float density = 1;

  int cornerRadius = 0;

  int backgroundColor = 0;
  int strokeColor = 0;
  int strokeWidth = 0;

  public CornerButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  private void updateBackground() {
    GradientDrawable shapeDrawable = new GradientDrawable();
    shapeDrawable.setShape(GradientDrawable.RECTANGLE);
    shapeDrawable.setStroke(strokeWidth, strokeColor);
    shapeDrawable.setColor(backgroundColor);
    shapeDrawable.setCornerRadius(cornerRadius * density);
    setBackground(shapeDrawable);
  }

  private void init(Context context, AttributeSet attrs) {
    density = context.getResources().getDisplayMetrics().density;
    // Read the corner and stroke attributes from XML
    TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.cornerAttrs);
    // Indices are positions in StyleableIds.cornerAttrs: 0 fill, 1 radius, 2 stroke color, 3
    // stroke width. The second argument is used when that attribute is absent.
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
