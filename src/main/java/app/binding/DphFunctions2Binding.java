/*
 * Binds the fragment_dph_functions2 layout. inflate builds the tree and bind collects the button
 * container and the included title bar beneath it. The title bar is turned into a
 * HelpTitleBarBinding, and both sit in public final fields next to the LinearLayout root. Lookups
 * run in order, and the first view not found ends bind with an exception.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class DphFunctions2Binding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llButton;

  @NonNull
  public final HelpTitleBarBinding titleBar;

  private DphFunctions2Binding(@NonNull LinearLayout rootView, @NonNull LinearLayout llButton,
      @NonNull HelpTitleBarBinding titleBar) {
    this.rootView = rootView;
    this.llButton = llButton;
    this.titleBar = titleBar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DphFunctions2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; passing false keeps the returned view as the
    // layout's own root.
    View root = inflater.inflate(R.layout.fragment_dph_functions2, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DphFunctions2Binding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.ll_button;
      LinearLayout llButton = ViewBindings.findChildViewById(rootView, id);
      if (llButton == null) {
        // id keeps R.id.ll_button, so the thrown message names this view.
        break missingId;
      }

      id = R.id.title_bar;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      // Only reached after both lookups succeed, so a missing ll_button means the title bar is
      // never bound.
      HelpTitleBarBinding binding_titleBar = HelpTitleBarBinding.bind(titleBar);

      return new DphFunctions2Binding((LinearLayout) rootView, llButton, binding_titleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if title_bar is absent, id is R.id.title_bar at the break and the message ends
    // in id/title_bar.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
