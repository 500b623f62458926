package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

/**
 * Holds the period header, trip totals and list of fragment_revenue.
 */
public final class RevenueFragmentBinding {
   @NonNull
   private final LinearLayout rootView;
   @NonNull
   public final ImageView leftArrow;
   @NonNull
   public final TextView dateText;
   @NonNull
   public final ImageView rightArrow;
   @NonNull
   public final LinearLayout summaryLayout;
   @NonNull
   public final TextView totalText;
   @NonNull
   public final TextView cashText;
   @NonNull
   public final TextView bookText;
   @NonNull
   public final RecyclerView recyclerView;

   private RevenueFragmentBinding(@NonNull LinearLayout rootView, @NonNull ImageView leftArrow,
      @NonNull TextView dateText, @NonNull ImageView rightArrow,
      @NonNull LinearLayout summaryLayout, @NonNull TextView totalText, @NonNull TextView cashText,
      @NonNull TextView bookText, @NonNull RecyclerView recyclerView) {
      this.rootView = rootView;
      this.leftArrow = leftArrow;
      this.dateText = dateText;
      this.rightArrow = rightArrow;
      this.summaryLayout = summaryLayout;
      this.totalText = totalText;
      this.cashText = cashText;
      this.bookText = bookText;
      this.recyclerView = recyclerView;
   }

   @NonNull
   public LinearLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static RevenueFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
      // Inflated detached; attachToParent true with a null parent throws in addView.
      View root = inflater.inflate(R.layout.fragment_revenue, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static RevenueFragmentBinding bind(@NonNull View rootView) {
      // The id being looked up is kept so a missing view can be named in the error.
      int id;
      // Stops at the first missing view and reports its id; later ids are not checked.
      missingId: {
         id = R.id.iv_left_arrow;
         ImageView leftArrow = ViewBindings.findChildViewById(rootView, id);
         if (leftArrow == null) {
            break missingId;
         }

         id = R.id.tv_date;
         TextView dateText = ViewBindings.findChildViewById(rootView, id);
         if (dateText == null) {
            break missingId;
         }

         id = R.id.iv_right_arrow;
         ImageView rightArrow = ViewBindings.findChildViewById(rootView, id);
         if (rightArrow == null) {
            break missingId;
         }

         id = R.id.ll_summary;
         LinearLayout summaryLayout = ViewBindings.findChildViewById(rootView, id);
         if (summaryLayout == null) {
            break missingId;
         }

         id = R.id.tv_total;
         TextView totalText = ViewBindings.findChildViewById(rootView, id);
         if (totalText == null) {
            break missingId;
         }

         id = R.id.tv_cash;
         TextView cashText = ViewBindings.findChildViewById(rootView, id);
         if (cashText == null) {
            break missingId;
         }

         id = R.id.tv_book;
         TextView bookText = ViewBindings.findChildViewById(rootView, id);
         if (bookText == null) {
            break missingId;
         }

         id = R.id.recycler_view;
         RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
         if (recyclerView == null) {
            break missingId;
         }

         // The root must be a LinearLayout or this cast throws.
         return new RevenueFragmentBinding((LinearLayout) rootView, leftArrow, dateText, rightArrow,
             summaryLayout, totalText, cashText, bookText, recyclerView);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
