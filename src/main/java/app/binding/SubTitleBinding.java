/*
 * Wraps an already inflated sub-title view, exposing its two text views and its root as container.
 * This binding has only bind, so the caller must supply the view.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class SubTitleBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView tvMain;

  @NonNull
  public final TextView tvSub;

  private SubTitleBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull TextView tvMain, @NonNull TextView tvSub) {
    this.rootView = rootView;
    this.container = container;
    this.tvMain = tvMain;
    this.tvSub = tvSub;
  }

  @NonNull
  public static SubTitleBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    missingId: {
      // The root doubles as container without any lookup. This cast runs before the ID searches,
      // so a root that is not a LinearLayout throws ClassCastException rather than the
      // missing-view exception.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.tv_main;
      TextView tvMain = ViewBindings.findChildViewById(rootView, id);
      if (tvMain == null) {
        break missingId;
      }

      id = R.id.tv_sub;
      TextView tvSub = ViewBindings.findChildViewById(rootView, id);
      if (tvSub == null) {
        break missingId;
      }

      return new SubTitleBinding((LinearLayout) rootView, container, tvMain, tvSub);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
