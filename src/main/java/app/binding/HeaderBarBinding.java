/*
 * Wraps an already inflated view, whose root is a FrameLayout, with typed references to its icon
 * and three text views. It offers only bind and no inflate, so callers must supply a view tree
 * that holds iv_icon, tv_back, tv_help and tv_title.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class HeaderBarBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView backText;

  @NonNull
  public final TextView helpText;

  @NonNull
  public final TextView titleText;

  private HeaderBarBinding(@NonNull FrameLayout rootView, @NonNull ImageView iconView,
      @NonNull TextView backText, @NonNull TextView helpText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.iconView = iconView;
    this.backText = backText;
    this.helpText = helpText;
    this.titleText = titleText;
  }

  @NonNull
  public static HeaderBarBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order and each sets id first, so a break leaves id naming the first absent
    // view for the exception below.
    missingId: {
      id = R.id.iv_icon;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.tv_back;
      TextView backText = ViewBindings.findChildViewById(rootView, id);
      if (backText == null) {
        break missingId;
      }

      id = R.id.tv_help;
      TextView helpText = ViewBindings.findChildViewById(rootView, id);
      if (helpText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast without a check. A root that is not a FrameLayout throws
      // ClassCastException instead of the missing-view error.
      return new HeaderBarBinding((FrameLayout) rootView, iconView, backText, helpText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
