/*
 * Binds the fragment_to_site layout, whose root is a ConstraintLayout. inflate builds the tree and
 * passes the root to bind. bind finds an ImageView, a FragmentContainerView and three TextViews in
 * a fixed order and returns a holder with a public final field for each. bind only finds the
 * container view and does nothing with any fragment placed in it. The first id with no matching
 * view stops bind with a NullPointerException naming that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class ToSiteBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivLocation;

  @NonNull
  public final FragmentContainerView mapView;

  @NonNull
  public final TextView tvArrive;

  @NonNull
  public final TextView tvMsg;

  @NonNull
  public final TextView tvNavigation;

  private ToSiteBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivLocation,
      @NonNull FragmentContainerView mapView, @NonNull TextView tvArrive, @NonNull TextView tvMsg,
      @NonNull TextView tvNavigation) {
    this.rootView = rootView;
    this.ivLocation = ivLocation;
    this.mapView = mapView;
    this.tvArrive = tvArrive;
    this.tvMsg = tvMsg;
    this.tvNavigation = tvNavigation;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ToSiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout root, so bind and getRoot work on it and
    // not on the parent.
    View root = inflater.inflate(R.layout.fragment_to_site, parent, false);
    if (attachToParent) {
      // With attachToParent true, a null parent makes addView throw NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ToSiteBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.iv_location;
      ImageView ivLocation = ViewBindings.findChildViewById(rootView, id);
      if (ivLocation == null) {
        // The break leaves id at R.id.iv_location, the first id tried, for the error message
        // below.
        break missingId;
      }

      id = R.id.mapView;
      // This id is mapView, without the underscore style of the other ids, and it must match the
      // layout exactly or bind throws.
      FragmentContainerView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.tv_arrive;
      TextView tvArrive = ViewBindings.findChildViewById(rootView, id);
      if (tvArrive == null) {
        break missingId;
      }

      id = R.id.tv_msg;
      TextView tvMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvMsg == null) {
        break missingId;
      }

      id = R.id.tv_navigation;
      TextView tvNavigation = ViewBindings.findChildViewById(rootView, id);
      if (tvNavigation == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout.
      return new ToSiteBinding((ConstraintLayout) rootView, ivLocation, mapView, tvArrive, tvMsg,
          tvNavigation);
    }
    // For example, if iv_location, mapView and tv_arrive are found but tv_msg is missing, the
    // message ends in id/tv_msg and tv_navigation is not looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
