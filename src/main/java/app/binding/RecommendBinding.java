/*
 * Binds the fragment_recommenc layout, whose ConstraintLayout root holds a RecyclerView, an
 * included header wrapped in HeaderBinding, and a TextView. inflate builds the tree and passes its
 * root to bind. bind resolves the three children in order and either builds the binding or throws
 * naming the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class RecommendBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView buttons;

  @NonNull
  public final HeaderBinding llTitle;

  @NonNull
  public final TextView tvRecommend;

  private RecommendBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView buttons,
      @NonNull HeaderBinding llTitle, @NonNull TextView tvRecommend) {
    this.rootView = rootView;
    this.buttons = buttons;
    this.llTitle = llTitle;
    this.tvRecommend = tvRecommend;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecommendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached. When attachToParent is true, the root is added
    // afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_recommenc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecommendBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.buttons;
      RecyclerView buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      // ll_title is looked up after buttons, so a layout lacking both reports buttons.
      id = R.id.ll_title;
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      // The header view is passed to HeaderBinding.bind, so its inner views are exposed through
      // llTitle instead of as fields here.
      HeaderBinding binding_llTitle = HeaderBinding.bind(llTitle);

      id = R.id.tv_recommend;
      TextView tvRecommend = ViewBindings.findChildViewById(rootView, id);
      if (tvRecommend == null) {
        break missingId;
      }

      return new RecommendBinding((ConstraintLayout) rootView, buttons, binding_llTitle,
          tvRecommend);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
