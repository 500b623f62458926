/*
 * Binds the utils_black_list layout, a RecyclerView paired with a no-data text. inflate creates
 * the tree, optionally attaches it, and calls bind. bind requires recycler_view and tv_no_data
 * under the root and throws naming the first one that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class UtilsBlackListBinding {
  private final LinearLayoutCompat rootView;

  public final RecyclerView recyclerView;

  /**
   * Held alongside recyclerView; the binding sets no visibility for either, leaving that to its
   * users.
   */
  public final TextView tvNoData;

  private UtilsBlackListBinding(LinearLayoutCompat rootView,
      RecyclerView recyclerView, TextView tvNoData) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.tvNoData = tvNoData;
  }

  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  public static UtilsBlackListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attachment is manual, so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.utils_black_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static UtilsBlackListBinding bind(View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_no_data;
      TextView tvNoData = ViewBindings.findChildViewById(rootView, id);
      if (tvNoData == null) {
        break missingId;
      }

      // The root must be a LinearLayoutCompat; the cast runs only after both lookups succeed.
      return new UtilsBlackListBinding((LinearLayoutCompat) rootView, recyclerView, tvNoData);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
