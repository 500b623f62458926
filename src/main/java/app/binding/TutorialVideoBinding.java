/*
 * Binds the fragment_dph_tutorial_video layout's views to typed fields. inflate builds the tree
 * and passes the root to bind. bind finds a RecyclerView, a title view and a TextView by id in
 * that order, and wraps the title view in a HelpTitleBarBinding. It returns one instance over a
 * LinearLayout root, or throws a NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class TutorialVideoBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final HelpTitleBarBinding titleBar;

  @NonNull
  public final TextView tvNoData;

  private TutorialVideoBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerView, @NonNull HelpTitleBarBinding titleBar,
      @NonNull TextView tvNoData) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.titleBar = titleBar;
    this.tvNoData = tvNoData;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TutorialVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false gives bind the layout root instead of parent. Attaching is a separate
    // step and needs a non-null parent when requested.
    View root = inflater.inflate(R.layout.fragment_dph_tutorial_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TutorialVideoBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its resource id for the error message.
    int id;
    // A break out of this block leaves id set to the lookup that failed. For example, a missing
    // tv_no_data leaves id as R.id.tv_no_data after the list and title bar were found.
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Here the title view's id is title_bar and not ll_title, and it is wrapped by
      // HelpTitleBarBinding.bind before tv_no_data is checked.
      id = R.id.title_bar;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      HelpTitleBarBinding binding_titleBar = HelpTitleBarBinding.bind(titleBar);

      id = R.id.tv_no_data;
      TextView tvNoData = ViewBindings.findChildViewById(rootView, id);
      if (tvNoData == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other type throws
      // ClassCastException.
      return new TutorialVideoBinding((LinearLayout) rootView, recyclerView, binding_titleBar,
          tvNoData);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
