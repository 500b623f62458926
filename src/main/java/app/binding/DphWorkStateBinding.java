/*
 * Binds the utils_dph_work_state layout, whose root is a LinearLayoutCompat holding two ImageViews
 * and two TextViews. inflate builds the tree and passes its root to bind. bind finds the four
 * views under that root in a fixed order and stores them in public final fields. The root is kept
 * only in a private field. The first missing view stops bind with an exception naming its id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class DphWorkStateBinding {
   @NonNull
   private final LinearLayoutCompat rootView;
   @NonNull
   public final ImageView ivCheck;
   @NonNull
   public final ImageView ivStateCircle;
   @NonNull
   public final TextView tvMainText;
   @NonNull
   public final TextView tvSubText;

   private DphWorkStateBinding(@NonNull LinearLayoutCompat rootView, @NonNull ImageView ivCheck,
      @NonNull ImageView ivStateCircle, @NonNull TextView tvMainText, @NonNull TextView tvSubText) {
      this.rootView = rootView;
      this.ivCheck = ivCheck;
      this.ivStateCircle = ivStateCircle;
      this.tvMainText = tvMainText;
      this.tvSubText = tvSubText;
   }

   @NonNull
   public static DphWorkStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
      // Passing parent lets it shape the root's layout params; false keeps the returned view as
      // the layout's own root for bind.
      View root = inflater.inflate(R.layout.utils_dph_work_state, parent, false);
      if (attachToParent) {
         // With attachToParent true, parent must not be null or addView throws
         // NullPointerException.
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static DphWorkStateBinding bind(@NonNull View rootView) {
      // The id being looked up is kept so a missing view can be named in the error.
      int id;
      missingId: {
         id = R.id.iv_check;
         ImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
         if (ivCheck == null) {
            // On this break id still holds R.id.iv_check, which the message below reports.
            break missingId;
         }

         id = R.id.iv_state_circle;
         ImageView ivStateCircle = ViewBindings.findChildViewById(rootView, id);
         if (ivStateCircle == null) {
            break missingId;
         }

         id = R.id.tv_main_text;
         TextView tvMainText = ViewBindings.findChildViewById(rootView, id);
         if (tvMainText == null) {
            break missingId;
         }

         id = R.id.tv_sub_text;
         TextView tvSubText = ViewBindings.findChildViewById(rootView, id);
         if (tvSubText == null) {
            break missingId;
         }

         // The root must be a LinearLayoutCompat or this cast throws ClassCastException.
         return new DphWorkStateBinding((LinearLayoutCompat) rootView, ivCheck, ivStateCircle,
             tvMainText, tvSubText);
      }
      // getResourceName gives the full package:id/entry name. For example, if only tv_sub_text is
      // missing, the message ends in id/tv_sub_text after the other three lookups have succeeded.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
