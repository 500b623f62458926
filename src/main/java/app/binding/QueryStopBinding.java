package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

/**
 * Holds the title bar, list header row and stop list of fragment_query_stop.
 */
public final class QueryStopBinding {
   @NonNull
   private final LinearLayout rootView;
   @NonNull
   public final HelpTitleBarBinding titleBar;
   @NonNull
   public final SpotZoneItemBinding header;
   @NonNull
   public final RecyclerView stopList;

   private QueryStopBinding(@NonNull LinearLayout rootView, @NonNull HelpTitleBarBinding titleBar,
      @NonNull SpotZoneItemBinding header, @NonNull RecyclerView stopList) {
      this.rootView = rootView;
      this.titleBar = titleBar;
      this.header = header;
      this.stopList = stopList;
   }

   @NonNull
   public LinearLayout getRootView() {
      return rootView;
   }

   @NonNull
   public static QueryStopBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
      // Inflated detached; attachToParent true with a null parent throws in addView.
      View root = inflater.inflate(R.layout.fragment_query_stop, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static QueryStopBinding bind(@NonNull View rootView) {
      // The id being looked up is kept so a missing view can be named in the error.
      int id;
      // Stops at the first missing view and reports its id; later ids are not checked.
      missingId: {
         id = R.id.ll_title;
         View titleBarView = ViewBindings.findChildViewById(rootView, id);
         if (titleBarView == null) {
            break missingId;
         }
         // The included layout gets its own binding, which may throw for its own missing
         // children.
         HelpTitleBarBinding titleBar = HelpTitleBarBinding.bind(titleBarView);

         id = R.id.header;
         View headerView = ViewBindings.findChildViewById(rootView, id);
         if (headerView == null) {
            break missingId;
         }
         // The included layout gets its own binding, which may throw for its own missing
         // children.
         SpotZoneItemBinding header = SpotZoneItemBinding.bind(headerView);

         id = R.id.rv_stop;
         RecyclerView stopList = ViewBindings.findChildViewById(rootView, id);
         if (stopList == null) {
            break missingId;
         }

         // The root must be a LinearLayout or this cast throws.
         return new QueryStopBinding((LinearLayout) rootView, titleBar, header, stopList);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
