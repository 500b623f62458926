/*
 * Turns the holder_query_zone_car_list layout into typed references: a LinearLayout root, also
 * exposed as carListLayout, and four TextViews. inflate builds the tree detached, attaches it on
 * request and delegates to bind. bind checks tv_car_no, tv_insert_card, tv_seq and tv_time in that
 * order and either returns one holder or throws, naming the first absent id.
 */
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
 * A view binding utility class that always create a new bind
 * instead of reusing the bind in previous usage of the same layout.
 */
public final class QueryZoneCarListBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, because bind takes it from the root by cast.
   */
  @NonNull
  public final LinearLayout carListLayout;

  @NonNull
  public final TextView tvCarNo;

  @NonNull
  public final TextView tvInsertCard;

  @NonNull
  public final TextView tvSeq;

  @NonNull
  public final TextView tvTime;

  private QueryZoneCarListBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout carListLayout, @NonNull TextView tvCarNo,
      @NonNull TextView tvInsertCard, @NonNull TextView tvSeq, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.carListLayout = carListLayout;
    this.tvCarNo = tvCarNo;
    this.tvInsertCard = tvInsertCard;
    this.tvSeq = tvSeq;
    this.tvTime = tvTime;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QueryZoneCarListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only, and it is dereferenced just when attachToParent is true.
    View root = inflater.inflate(R.layout.holder_query_zone_car_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QueryZoneCarListBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported.
    int id;
    // id is assigned before each lookup, so a break leaves it naming the missing view. If tv_seq
    // and tv_time are both absent, tv_seq is reported.
    missingId: {
      // The root is not looked up, so it has no missing-id case. A root that is not a LinearLayout
      // throws ClassCastException here.
      LinearLayout carListLayout = (LinearLayout) rootView;

      id = R.id.tv_car_no;
      TextView tvCarNo = ViewBindings.findChildViewById(rootView, R.id.tv_car_no);
      if (tvCarNo == null) {
        break missingId;
      }

      id = R.id.tv_insert_card;
      TextView tvInsertCard = ViewBindings.findChildViewById(rootView, R.id.tv_insert_card);
      if (tvInsertCard == null) {
        break missingId;
      }

      id = R.id.tv_seq;
      TextView tvSeq = ViewBindings.findChildViewById(rootView, R.id.tv_seq);
      if (tvSeq == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, R.id.tv_time);
      if (tvTime == null) {
        break missingId;
      }

      return new QueryZoneCarListBinding((LinearLayout) rootView, carListLayout, tvCarNo,
          tvInsertCard, tvSeq, tvTime);
    }
    // Produces a resource name of the form package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
