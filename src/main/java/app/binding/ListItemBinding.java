package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

/**
 * Holds the title and action button of one holder_list_item row (group and member lists).
 */
public final class ListItemBinding {
   @NonNull
   private final LinearLayout rootView;
   @NonNull
   public final TextView titleText;
   @NonNull
   public final TextView actionButton;

   private ListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText,
      @NonNull TextView actionButton) {
      this.rootView = rootView;
      this.titleText = titleText;
      this.actionButton = actionButton;
   }

   @NonNull
   public LinearLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static ListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
      // Inflated detached; attachToParent true with a null parent throws in addView.
      View root = inflater.inflate(R.layout.holder_list_item, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static ListItemBinding bind(@NonNull View rootView) {
      // The id being looked up is kept so a missing view can be named in the error.
      int id;
      // Stops at the first missing view and reports its id; later ids are not checked.
      missingId: {
         id = R.id.tv_title;
         TextView titleText = ViewBindings.findChildViewById(rootView, id);
         if (titleText == null) {
            break missingId;
         }

         id = R.id.tv_action;
         TextView actionButton = ViewBindings.findChildViewById(rootView, id);
         if (actionButton == null) {
            break missingId;
         }

         // The root must be a LinearLayout or this cast throws.
         return new ListItemBinding((LinearLayout) rootView, titleText, actionButton);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
