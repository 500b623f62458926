/*
 * Binds the vhitem_string layout, a FrameLayout root containing one TextView with ID string.
 * inflate builds and optionally attaches the root, then bind finds the TextView, throwing a
 * NullPointerException that names the ID if it is absent.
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

public final class VhItemStringBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView string;

  private VhItemStringBinding(@NonNull FrameLayout rootView, @NonNull TextView string) {
    this.rootView = rootView;
    this.string = string;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VhItemStringBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the new FrameLayout root, which bind casts;
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.vhitem_string, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VhItemStringBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.string;
      TextView string = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (string == null) {
        break missingId;
      }

      return new VhItemStringBinding((FrameLayout) rootView, string);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
