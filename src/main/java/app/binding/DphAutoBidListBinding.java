/*
 * Binds the auto-bid list layout, rooted in a LinearLayoutCompat, to its close image, radio group
 * and auto-off radio button. Both inflate overloads funnel into bind. bind checks the three views
 * in order and throws with the resource name of the first one absent, so a returned binding always
 * has all three set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class DphAutoBidListBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final RadioGroup radioGroup;

  /**
   * Found by searching the subtrees of the root's children, so this button does not need to be a
   * direct child of the root.
   */
  @NonNull
  public final RadioButton autoOffRadioButton;

  private DphAutoBidListBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ImageView closeImage, @NonNull RadioGroup radioGroup,
      @NonNull RadioButton autoOffRadioButton) {
    this.rootView = rootView;
    this.closeImage = closeImage;
    this.radioGroup = radioGroup;
    this.autoOffRadioButton = autoOffRadioButton;
  }

  @NonNull
  public LinearLayoutCompat getRootView() {
    return rootView;
  }

  @NonNull
  public static DphAutoBidListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so no parent layout parameters are applied and the root stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DphAutoBidListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the returned root as the inflated layout. A
    // non-null parent is required when attachToParent is true.
    View root = inflater.inflate(R.layout.utils_dph_auto_bid_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DphAutoBidListBinding bind(@NonNull View rootView) {
    int id;
    // A break from this labeled block skips the constructor and falls through to the exception.
    // Because id is set before each search, it then names the view that failed.
    missingId: {
      id = R.id.iv_close;
      ImageView closeImage = ViewBindings.findChildViewById(rootView, id);
      if (closeImage == null) {
        break missingId;
      }

      id = R.id.radio_root;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.rb_auto_off;
      RadioButton autoOffRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (autoOffRadioButton == null) {
        break missingId;
      }

      // Cast only after the three lookups succeed. A root of another type throws
      // ClassCastException instead of the missing-view message.
      return new DphAutoBidListBinding((LinearLayoutCompat) rootView, closeImage, radioGroup,
          autoOffRadioButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
