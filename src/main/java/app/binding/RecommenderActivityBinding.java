/*
 * Binds the activity_recommender layout's views to typed fields for an activity. The one-argument
 * inflate delegates to the three-argument overload, which inflates the layout and hands the root
 * to bind. bind looks up three CornerButton views, a LinearLayout, a header view, two
 * RadioButtons, a RadioGroup and an inner ConstraintLayout, all by id in a fixed order. It wraps
 * the header view in a HeaderBarBinding. The first view that cannot be found stops it with a
 * NullPointerException naming that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.CornerButton;

public final class RecommenderActivityBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CornerButton btNext;

  @NonNull
  public final CornerButton btStartCamera;

  @NonNull
  public final LinearLayout llSpb;

  @NonNull
  public final HeaderBarBinding titleLayout;

  @NonNull
  public final RadioButton rbHasRecommender;

  @NonNull
  public final RadioButton rbNoRecommender;

  @NonNull
  public final RadioGroup rgRecommend;

  @NonNull
  public final ConstraintLayout rootRecommend;

  @NonNull
  public final CornerButton tvRecommendDesc;

  private RecommenderActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull CornerButton btNext, @NonNull CornerButton btStartCamera,
      @NonNull LinearLayout llSpb, @NonNull HeaderBarBinding titleLayout,
      @NonNull RadioButton rbHasRecommender, @NonNull RadioButton rbNoRecommender,
      @NonNull RadioGroup rgRecommend, @NonNull ConstraintLayout rootRecommend,
      @NonNull CornerButton tvRecommendDesc) {
    this.rootView = rootView;
    this.btNext = btNext;
    this.btStartCamera = btStartCamera;
    this.llSpb = llSpb;
    this.titleLayout = titleLayout;
    this.rbHasRecommender = rbHasRecommender;
    this.rbNoRecommender = rbNoRecommender;
    this.rgRecommend = rgRecommend;
    this.rootRecommend = rootRecommend;
    this.tvRecommendDesc = tvRecommendDesc;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecommenderActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false yields a detached root with no parent layout params,
    // for the caller to install.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecommenderActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the return value as the inflated root, not parent, so bind receives the
    // ConstraintLayout root it casts below.
    View root = inflater.inflate(R.layout.activity_recommender, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecommenderActivityBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its resource id for the error message.
    int id;
    // Each step assigns id before it searches, so a break leaves id naming the failing view. For
    // example, a missing rb_no_recommender leaves id as R.id.rb_no_recommender after bt_next
    // through rb_has_recommender have already been found.
    missingId: {
      id = R.id.bt_next;
      CornerButton btNext = ViewBindings.findChildViewById(rootView, id);
      if (btNext == null) {
        break missingId;
      }

      id = R.id.bt_start_camera;
      CornerButton btStartCamera = ViewBindings.findChildViewById(rootView, id);
      if (btStartCamera == null) {
        break missingId;
      }

      id = R.id.ll_spb;
      LinearLayout llSpb = ViewBindings.findChildViewById(rootView, id);
      if (llSpb == null) {
        break missingId;
      }

      // Unlike the other bindings in this package, the ll_title view here is wrapped by
      // HeaderBarBinding.bind, and the result is stored as titleLayout.
      id = R.id.ll_title;
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      HeaderBarBinding binding_llTitle = HeaderBarBinding.bind(llTitle);

      id = R.id.rb_has_recommender;
      RadioButton rbHasRecommender = ViewBindings.findChildViewById(rootView, id);
      if (rbHasRecommender == null) {
        break missingId;
      }

      id = R.id.rb_no_recommender;
      RadioButton rbNoRecommender = ViewBindings.findChildViewById(rootView, id);
      if (rbNoRecommender == null) {
        break missingId;
      }

      id = R.id.rg_recommend;
      RadioGroup rgRecommend = ViewBindings.findChildViewById(rootView, id);
      if (rgRecommend == null) {
        break missingId;
      }

      // root_recommend is searched for as a child, so it must be a descendant ConstraintLayout
      // separate from the layout root passed in as rootView.
      id = R.id.root_recommend;
      ConstraintLayout rootRecommend = ViewBindings.findChildViewById(rootView, id);
      if (rootRecommend == null) {
        break missingId;
      }

      id = R.id.tv_recommend_desc;
      // The id tv_recommend_desc must resolve to a CornerButton; a view of another class fails at
      // this assignment with ClassCastException.
      CornerButton tvRecommendDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvRecommendDesc == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the layout root is a ConstraintLayout.
      return new RecommenderActivityBinding((ConstraintLayout) rootView, btNext, btStartCamera,
          llSpb, binding_llTitle, rbHasRecommender, rbNoRecommender, rgRecommend, rootRecommend,
          tvRecommendDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
