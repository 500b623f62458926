/*
 * Extends RecyclerView with per-item click and long-click callbacks, an optional divider between
 * items and an optional height cap. Styled attributes read once at construction decide whether a
 * divider decoration is attached and what the cap is. Each child gets click listeners when it
 * attaches to the window, and these forward the child's adapter position to whichever item
 * listeners are set at that moment. onMeasure applies the cap whenever it is positive.
 */
package com.zalsalix.onedrv.onedrive.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.styles.StyleableIds;

public class ClickableRecyclerView extends RecyclerView {
   private OnItemClickListener itemClickListener;
   private OnItemLongClickListener itemLongClickListener;
   /**
    * Zero or below means no cap; only a positive value changes measurement.
    */
   private int maxHeight;

   public ClickableRecyclerView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public ClickableRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.maxHeight = 0;
      this.initAttributes(context, attrs, defStyleAttr);
   }

   // Attribute 0 is the divider drawable, 1 the divider size, 2 the maximum height
   private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
      TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.ClickableRecyclerView, defStyleAttr, 0);
      // The divider needs both the drawable and its size, and the decoration keeps both values for
      // its lifetime, so changing either later has no effect.
      if (array.hasValue(0) && array.hasValue(1)) {
         Drawable divider = array.getDrawable(0);
         int dividerSize = array.getDimensionPixelSize(1, 0);
         addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
               LayoutManager lm = parent.getLayoutManager();

               // The item at the last adapter position gets no offset, so there is never a gap
               // after the final item; with 5 items, positions 0 to 3 get one. Orientation 0 is
               // LinearLayoutManager.HORIZONTAL, where the gap goes to the right; otherwise it
               // goes below. Other layout managers get no gap.
               if (parent.getChildAdapterPosition(view) != parent.getAdapter().getItemCount() - 1 && lm instanceof LinearLayoutManager) {
                  int orientation = ((LinearLayoutManager)lm).getOrientation();
                  if(orientation == 0) {
                     outRect.right = dividerSize;
                  } else {
                     outRect.bottom = dividerSize;
                  }
               }
            }

            @Override
            public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
               LayoutManager lm = parent.getLayoutManager();
               if (lm instanceof LinearLayoutManager) {
                  int orientation = ((LinearLayoutManager)lm).getOrientation();
                  if (orientation == 0) {
                     int top = parent.getPaddingTop();
                     int bottom = parent.getHeight() - parent.getPaddingBottom();

                     // Draws after every attached child except the last one on screen, filling the
                     // offset gap from the child's right margin edge, dividerSize wide and the
                     // full padded height tall.
                     for(int index = 0; index < ClickableRecyclerView.this.getChildCount() - 1; ++index) {
                        View child = ClickableRecyclerView.this.getChildAt(index);
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)child.getLayoutParams();
                        int left = child.getRight() + params.rightMargin;
                        int right = left + dividerSize;
                        divider.setBounds(left, top, right, bottom);
                        divider.draw(canvas);
                     }
                  } else {
                     int left = parent.getPaddingLeft();
                     int right = parent.getWidth() - parent.getPaddingRight();

                     for(int index = 0; index < ClickableRecyclerView.this.getChildCount() - 1; ++index) {
                        View child = ClickableRecyclerView.this.getChildAt(index);
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)child.getLayoutParams();
                        // Vertical case: the strip starts under the child's bottom margin and
                        // spans the padded width.
                        int top = child.getBottom() + params.bottomMargin;
                        int bottom = top + dividerSize;
                        divider.setBounds(left, top, right, bottom);
                        divider.draw(canvas);
                     }
                  }
               }

            }
         });
      }

      if (array.hasValue(2)) {
         this.maxHeight = array.getDimensionPixelSize(2, 0);
      }

      // Safe to release here because the drawable and sizes have already been read into locals and
      // the field.
      array.recycle();
   }

   @Override
   public void onChildAttachedToWindow(View child) {
      super.onChildAttachedToWindow(child);
      // Listeners are set again on every attach, because views are recycled. The position is
      // looked up at click time, so it follows the item currently bound, and it can be
      // RecyclerView.NO_POSITION (-1) when the view has no adapter position.
      child.setOnClickListener(new OnClickListener() {
         @Override
         public void onClick(View view) {
            if (ClickableRecyclerView.this.itemClickListener != null) {
               ClickableRecyclerView.this.itemClickListener.onItemClick(view, ClickableRecyclerView.this.getChildAdapterPosition(view));
            }

         }
      });
      child.setOnLongClickListener(new OnLongClickListener() {
         @Override
         public boolean onLongClick(View view) {
            if (ClickableRecyclerView.this.itemLongClickListener != null) {
               ClickableRecyclerView.this.itemLongClickListener.onItemLongClick(view, ClickableRecyclerView.this.getChildAdapterPosition(view));
            }

            // The long press is reported as not consumed, so the release can still be delivered as
            // a normal click.
            return false;
         }
      });
   }

   @Override
   protected void onMeasure(int widthSpec, int heightSpec) {
      if (this.maxHeight > 0) {
         // Integer.MIN_VALUE is MeasureSpec.AT_MOST. The parent's height spec is replaced
         // entirely, so with maxHeight 300 the list grows with its content up to 300 px and
         // scrolls beyond that.
         heightSpec = MeasureSpec.makeMeasureSpec(this.maxHeight, Integer.MIN_VALUE);
      }

      super.onMeasure(widthSpec, heightSpec);
   }

   public void setMaxHeight(int maxHeight) {
      // No layout is requested here, so the new cap applies at the next measure pass.
      this.maxHeight = maxHeight;
   }

   public void setOnItemClickListener(OnItemClickListener listener) {
      this.itemClickListener = listener;
   }

   public void setOnItemLongClickListener(OnItemLongClickListener listener) {
      this.itemLongClickListener = listener;
   }

   public interface OnItemClickListener {
      void onItemClick(View view, int position);
   }

   public interface OnItemLongClickListener {
      void onItemLongClick(View view, int position);
   }
}
