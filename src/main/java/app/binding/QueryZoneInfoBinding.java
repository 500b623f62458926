/*
 * Turns the holder_query_zone_info layout into typed references: a LinearLayout root, also exposed
 * as zoneLayout, an ImageView, a FlexboxLayout, a TextView and a CornerButton. inflate builds the
 * tree detached, attaches it on request and delegates to bind. bind checks image, ll_zone_info,
 * tv_zone_name and tv_zone_navigation in that order, returning one holder or throwing for the
 * first absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.google.android.flexbox.FlexboxLayout;
import com.zalsalix.onedrv.onedrive.CornerButton;

/**
 * A view binding utility class that always create a new bind
 * instead of reusing the bind in previous usage of the same layout.
 */
public final class QueryZoneInfoBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final LinearLayout zoneLayout;

  /**
   * Declared as a FlexboxLayout despite the ll prefix, so the element with id ll_zone_info must be
   * of that class.
   */
  @NonNull
  public final FlexboxLayout llZoneInfo;

  @NonNull
  public final TextView tvZoneName;

  @NonNull
  public final CornerButton tvZoneNavigation;

  private QueryZoneInfoBinding(@NonNull LinearLayout rootView, @NonNull ImageView image,
      @NonNull LinearLayout zoneLayout, @NonNull FlexboxLayout llZoneInfo,
      @NonNull TextView tvZoneName, @NonNull CornerButton tvZoneNavigation) {
    this.rootView = rootView;
    this.image = image;
    this.zoneLayout = zoneLayout;
    this.llZoneInfo = llZoneInfo;
    this.tvZoneName = tvZoneName;
    this.tvZoneNavigation = tvZoneNavigation;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QueryZoneInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument defers attachment to addView below. parent must be non-null if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.holder_query_zone_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QueryZoneInfoBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported.
    int id;
    // id is set before each lookup, so a break leaves it naming the view that was absent.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, R.id.image);
      if (image == null) {
        break missingId;
      }

      // Taken from the root by cast, not by lookup, so zoneLayout and getRoot return the same
      // instance.
      LinearLayout zoneLayout = (LinearLayout) rootView;

      id = R.id.ll_zone_info;
      FlexboxLayout llZoneInfo = ViewBindings.findChildViewById(rootView, R.id.ll_zone_info);
      if (llZoneInfo == null) {
        break missingId;
      }

      id = R.id.tv_zone_name;
      TextView tvZoneName = ViewBindings.findChildViewById(rootView, R.id.tv_zone_name);
      if (tvZoneName == null) {
        break missingId;
      }

      id = R.id.tv_zone_navigation;
      CornerButton tvZoneNavigation = ViewBindings.findChildViewById(rootView, R.id.tv_zone_navigation);
      if (tvZoneNavigation == null) {
        break missingId;
      }

      return new QueryZoneInfoBinding((LinearLayout) rootView, image, zoneLayout, llZoneInfo,
          tvZoneName, tvZoneNavigation);
    }
    // Resource name of the missing id, of the form package:id/entry, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
