/*
 * Binds a reserve-setting row whose LinearLayout root is itself the switch container, holding one
 * required SwitchCompat found by id; inflate optionally attaches the row to its parent before
 * binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class ReserveRegionBinding {
  private final LinearLayout rootView;

  public final LinearLayout switchContainer;

  public final SwitchCompat swArea;

  private ReserveRegionBinding(LinearLayout rootView, LinearLayout switchContainer,
      SwitchCompat swArea) {
    this.rootView = rootView;
    this.switchContainer = switchContainer;
    this.swArea = swArea;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ReserveRegionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.holder_reserve_setting_region, parent, false);
    // attachToParent true requires a non-null parent here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ReserveRegionBinding bind(View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException rather than the missing-view exception.
      LinearLayout switchContainer = (LinearLayout) rootView;

      id = R.id.sw_area;
      SwitchCompat swArea = ViewBindings.findChildViewById(rootView, id);
      if (swArea == null) {
        break missingId;
      }

      // The same root is passed twice, so getRoot() and switchContainer are one view.
      return new ReserveRegionBinding(switchContainer, switchContainer, swArea);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
