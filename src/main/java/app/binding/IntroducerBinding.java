/*
 * Inflates or binds the introducer screen layout, whose LinearLayout root holds a bottom bar and a
 * fragment container, and returns the found views. Both inflate overloads funnel into bind, which
 * checks each required child by id and throws a NullPointerException naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.roughike.bottombar.BottomBar;

public final class IntroducerBinding {
  private final LinearLayout rootView;

  public final BottomBar bottomBar;

  public final FrameLayout fragmentContainer;

  public final LinearLayout rootLayout;

  private IntroducerBinding(LinearLayout rootView, BottomBar bottomBar,
      FrameLayout fragmentContainer, LinearLayout rootLayout) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.fragmentContainer = fragmentContainer;
    this.rootLayout = rootLayout;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static IntroducerBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent, so the layout gets no parent-derived layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  public static IntroducerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the parent's layout params apply; the view
    // is then added explicitly, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_introducer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static IntroducerBinding bind(View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.bottomBar;
      BottomBar bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The root doubles as rootLayout, so getRoot() and rootLayout return the same view.
      LinearLayout rootLayout = (LinearLayout) rootView;
      return new IntroducerBinding(rootLayout, bottomBar, fragmentContainer, rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
