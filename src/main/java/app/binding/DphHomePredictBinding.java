/*
 * Binds the home-predict layout, rooted in a RelativeLayout, to a background layout, a vertical
 * seek bar, a prediction text and two further layouts. inflate builds the tree and calls bind.
 * bind resolves the five children in a fixed order and either returns the filled binding or throws
 * naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Utils.VerticalSeekBar;

public final class DphHomePredictBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout backgroundLayout;

  @NonNull
  public final VerticalSeekBar predictSeekBar;

  @NonNull
  public final TextView predictText;

  /**
   * Looked up with id view1, while secondLayout uses view2. Both must be LinearLayout instances in
   * the layout.
   */
  @NonNull
  public final LinearLayout firstLayout;

  @NonNull
  public final LinearLayout secondLayout;

  private DphHomePredictBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout backgroundLayout, @NonNull VerticalSeekBar predictSeekBar,
      @NonNull TextView predictText, @NonNull LinearLayout firstLayout,
      @NonNull LinearLayout secondLayout) {
    this.rootView = rootView;
    this.backgroundLayout = backgroundLayout;
    this.predictSeekBar = predictSeekBar;
    this.predictText = predictText;
    this.firstLayout = firstLayout;
    this.secondLayout = secondLayout;
  }

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static DphHomePredictBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent only for layout parameters and attaches separately. A non-null
    // parent is required when attachToParent is true.
    View root = inflater.inflate(R.layout.utils_dph_home_predict, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DphHomePredictBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its id first, so breaking out leaves id naming the view that was not
    // found, for example skb_predict if only ll_background exists.
    missingId: {
      id = R.id.ll_background;
      LinearLayout backgroundLayout = ViewBindings.findChildViewById(rootView, id);
      if (backgroundLayout == null) {
        break missingId;
      }

      id = R.id.skb_predict;
      // The generic lookup is cast at this assignment, so the view with id skb_predict must be a
      // VerticalSeekBar or ClassCastException is thrown here.
      VerticalSeekBar predictSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (predictSeekBar == null) {
        break missingId;
      }

      id = R.id.tv_predict;
      TextView predictText = ViewBindings.findChildViewById(rootView, id);
      if (predictText == null) {
        break missingId;
      }

      id = R.id.view1;
      LinearLayout firstLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstLayout == null) {
        break missingId;
      }

      id = R.id.view2;
      LinearLayout secondLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondLayout == null) {
        break missingId;
      }

      // The root must be a RelativeLayout. This cast runs only after all five children were found.
      return new DphHomePredictBinding((RelativeLayout) rootView, backgroundLayout, predictSeekBar,
          predictText, firstLayout, secondLayout);
    }
    // getResourceName converts the leftover id into its package:type/entry name, so the message
    // identifies the missing view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
