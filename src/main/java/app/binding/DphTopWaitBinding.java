/*
 * Binds the utils_dph_home_top_wait layout, a LinearLayout holding four TextViews. inflate builds
 * the tree, with or without a parent, and passes the root to bind. bind finds each TextView by id
 * in a fixed order and returns a holder with one public final field per view. The first id with no
 * matching view ends bind with a NullPointerException naming that id.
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

public final class DphTopWaitBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView bidState;

  @NonNull
  public final TextView carStatus;

  @NonNull
  public final TextView dphState;

  @NonNull
  public final TextView stateWork;

  private DphTopWaitBinding(@NonNull LinearLayout rootView, @NonNull TextView bidState,
      @NonNull TextView carStatus, @NonNull TextView dphState, @NonNull TextView stateWork) {
    this.rootView = rootView;
    this.bidState = bidState;
    this.carStatus = carStatus;
    this.dphState = dphState;
    this.stateWork = stateWork;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DphTopWaitBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching: the root gets no layout params from a container, and the caller
    // must add it to a view group itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DphTopWaitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind gets the layout root even when a parent is given; adding it is
    // done separately below.
    View root = inflater.inflate(R.layout.utils_dph_home_top_wait, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DphTopWaitBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.tv_bid_state;
      TextView bidState = ViewBindings.findChildViewById(rootView, id);
      if (bidState == null) {
        // The break keeps id at R.id.tv_bid_state, so the error names this view; later lookups are
        // skipped.
        break missingId;
      }

      id = R.id.tv_car_status;
      TextView carStatus = ViewBindings.findChildViewById(rootView, id);
      if (carStatus == null) {
        break missingId;
      }

      id = R.id.tv_dph_state;
      TextView dphState = ViewBindings.findChildViewById(rootView, id);
      if (dphState == null) {
        break missingId;
      }

      id = R.id.tv_state_work;
      TextView stateWork = ViewBindings.findChildViewById(rootView, id);
      if (stateWork == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayout.
      return new DphTopWaitBinding((LinearLayout) rootView, bidState, carStatus, dphState,
          stateWork);
    }
    // For example, if tv_bid_state and tv_car_status are found but tv_dph_state is not, the
    // message ends with id/tv_dph_state and tv_state_work is never searched for.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
