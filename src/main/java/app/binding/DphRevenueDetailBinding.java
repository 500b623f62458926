/*
 * Turns the fragment_dph_revenue_detail layout into typed references: a FrameLayout root plus an
 * ImageView, a RecyclerView, a TextView and a CornerButton, each found by id. inflate builds the
 * tree detached, adds it to the parent only on request, and always finishes in bind. bind looks up
 * each child in a fixed order and either returns one immutable holder or throws, naming the first
 * id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.CornerButton;

/**
 * A view binding utility class that always create a new bind
 * instead of reusing the bind in previous usage of the same layout.
 */
public final class DphRevenueDetailBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView ivAddTrip;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvNoData;

  @NonNull
  public final CornerButton tvRemittanceRules;

  /**
   * Reached only from bind, after every lookup has succeeded, so no stored reference is null.
   */
  private DphRevenueDetailBinding(@NonNull FrameLayout rootView, @NonNull ImageView ivAddTrip,
      @NonNull RecyclerView recyclerView, @NonNull TextView tvNoData,
      @NonNull CornerButton tvRemittanceRules) {
    this.rootView = rootView;
    this.ivAddTrip = ivAddTrip;
    this.recyclerView = recyclerView;
    this.tvNoData = tvNoData;
    this.tvRemittanceRules = tvRemittanceRules;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DphRevenueDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument takes layout params from parent without attaching the view. parent is
    // touched only when attachToParent is true, so a null parent is usable only with false.
    View root = inflater.inflate(R.layout.fragment_dph_revenue_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DphRevenueDetailBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported.
    int id;
    // Breaking out leaves id set to the view that was just missing. If several views are absent,
    // only the earliest in this order is reported.
    missingId: {
      id = R.id.iv_add_trip;
      ImageView ivAddTrip = ViewBindings.findChildViewById(rootView, R.id.iv_add_trip);
      if (ivAddTrip == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recycler_view);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_no_data;
      TextView tvNoData = ViewBindings.findChildViewById(rootView, R.id.tv_no_data);
      if (tvNoData == null) {
        break missingId;
      }

      id = R.id.tv_remittance_rules;
      CornerButton tvRemittanceRules = ViewBindings.findChildViewById(rootView, R.id.tv_remittance_rules);
      if (tvRemittanceRules == null) {
        break missingId;
      }

      return new DphRevenueDetailBinding((FrameLayout) rootView, ivAddTrip, recyclerView, tvNoData,
          tvRemittanceRules);
    }
    // getResourceName gives a name of the form package:id/entry, so a missing tv_no_data is
    // reported by its entry name rather than by a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
