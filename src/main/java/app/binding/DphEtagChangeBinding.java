/*
 * Binds the utils_dph_hsr_etag_change layout to a typed holder. inflate builds the view tree and
 * passes its root to bind, which finds the one required TextView and pairs it with the ScrollView
 * root. Callers read tvChangeEtag directly and give getRoot() to whatever shows the layout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class DphEtagChangeBinding {
   @NonNull
   private final ScrollView rootView;
   @NonNull
   public final TextView tvChangeEtag;

   private DphEtagChangeBinding(@NonNull ScrollView rootView, @NonNull TextView tvChangeEtag) {
      this.rootView = rootView;
      this.tvChangeEtag = tvChangeEtag;
   }

   @NonNull
   public ScrollView getRoot() {
      return rootView;
   }

   @NonNull
   public static DphEtagChangeBinding inflate(@NonNull LayoutInflater inflater) {
      // With a null parent the inflated root gets no layout params from any container, so the
      // caller must size and attach it.
      return inflate(inflater, (ViewGroup) null, false);
   }

   @NonNull
   public static DphEtagChangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
      // attachToRoot is false so the inflater returns the layout's own root rather than the
      // parent; attaching is done by hand below, so bind always gets the right view.
      View root = inflater.inflate(R.layout.utils_dph_hsr_etag_change, parent, false);
      if (attachToParent) {
         // Throws NullPointerException when attachToParent is true but parent is null.
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static DphEtagChangeBinding bind(@NonNull View rootView) {
      TextView tvChangeEtag;
      int id = R.id.tv_change_etag;
      tvChangeEtag = (TextView)ViewBindings.findChildViewById(rootView, id);
      if (tvChangeEtag == null) {
         id = R.id.tv_change_etag;
         String missingId = rootView.getResources().getResourceName(id);
         // The message carries the full resource name, of the form package:id/tv_change_etag, so a
         // layout without this view fails on its first bind.
         throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      } else {
         return new DphEtagChangeBinding((ScrollView)rootView, tvChangeEtag);
      }
   }
}
