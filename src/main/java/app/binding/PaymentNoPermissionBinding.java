/*
 * Turns the utils_payment_no_permission layout into typed references: a LinearLayout root, a
 * CornerButton and a TextView, with contentLayout pointing at the root itself. inflate builds the
 * tree detached, attaches it on request and delegates to bind. bind checks bt_get_permission and
 * then tv_hint, returning one holder or throwing for the first absent id.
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
import com.zalsalix.onedrv.onedrive.CornerButton;

/**
 * A view binding utility class that always create a new bind
 * instead of reusing the bind in previous usage of the same layout.
 */
public final class PaymentNoPermissionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CornerButton btGetPermission;

  /**
   * Same object as rootView, so contentLayout and getRoot return one instance.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView tvHint;

  private PaymentNoPermissionBinding(@NonNull LinearLayout rootView,
      @NonNull CornerButton btGetPermission, @NonNull LinearLayout contentLayout,
      @NonNull TextView tvHint) {
    this.rootView = rootView;
    this.btGetPermission = btGetPermission;
    this.contentLayout = contentLayout;
    this.tvHint = tvHint;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentNoPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is dereferenced only when attachToParent is true; otherwise it only supplies layout
    // params.
    View root = inflater.inflate(R.layout.utils_payment_no_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentNoPermissionBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported.
    int id;
    // id is set before each lookup, so after a break it names whichever of the two ids was missing
    // first.
    missingId: {
      id = R.id.bt_get_permission;
      CornerButton btGetPermission = ViewBindings.findChildViewById(rootView, R.id.bt_get_permission);
      if (btGetPermission == null) {
        break missingId;
      }

      // The root itself, taken by cast rather than by lookup, so it has no missing-id case. A root
      // that is not a LinearLayout throws ClassCastException here.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, R.id.tv_hint);
      if (tvHint == null) {
        break missingId;
      }

      return new PaymentNoPermissionBinding((LinearLayout) rootView, btGetPermission, contentLayout,
          tvHint);
    }
    // Resource name of the missing id, of the form package:id/entry, used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
