/*
 * Binds the holder_revenue_detail_header layout's views to typed fields. inflate builds the tree
 * and passes the root to bind. bind looks up three TextViews by id in a fixed order and returns a
 * binding over a FrameLayout root. The first id that is not found ends bind with a
 * NullPointerException naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class RevenueDetailHeaderBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvBid;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvTotalTitle;

  private RevenueDetailHeaderBinding(@NonNull FrameLayout rootView, @NonNull TextView tvBid,
      @NonNull TextView tvDate, @NonNull TextView tvTotalTitle) {
    this.rootView = rootView;
    this.tvBid = tvBid;
    this.tvDate = tvDate;
    this.tvTotalTitle = tvTotalTitle;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RevenueDetailHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the inflated root and not parent. A true attachToParent then adds it
    // by hand and requires a non-null parent.
    View root = inflater.inflate(R.layout.holder_revenue_detail_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RevenueDetailHeaderBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its resource id for the error message.
    int id;
    // id is assigned before each lookup so that, after a break, the error names the failing view.
    // For example, a missing tv_date leaves id as R.id.tv_date.
    missingId: {
      id = R.id.tv_bid;
      TextView tvBid = ViewBindings.findChildViewById(rootView, id);
      if (tvBid == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_total_title;
      TextView tvTotalTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the layout's root element is a FrameLayout.
      return new RevenueDetailHeaderBinding((FrameLayout) rootView, tvBid, tvDate, tvTotalTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
