/*
 * Binds the fragment_scrollview layout, which pairs a content container with a title bar. inflate
 * builds and optionally attaches the tree. bind then requires ll_content and ll_title beneath the
 * root and wraps ll_title in a HelpTitleBarBinding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class ScrollViewBinding {
  private final LinearLayout rootView;

  /**
   * A plain LinearLayout container; the binding holds only the container and adds no children to
   * it.
   */
  public final LinearLayout llContent;

  public final HelpTitleBarBinding titleBar;

  private ScrollViewBinding(LinearLayout rootView, LinearLayout llContent,
      HelpTitleBarBinding titleBar) {
    this.rootView = rootView;
    this.llContent = llContent;
    this.titleBar = titleBar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ScrollViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Never attached by the inflater; addView below does that and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_scrollview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ScrollViewBinding bind(View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.ll_content;
      LinearLayout llContent = ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      id = R.id.ll_title;
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      HelpTitleBarBinding binding_titleBar = HelpTitleBarBinding.bind(llTitle);

      // Both children are present here; the root must be a LinearLayout for this cast.
      return new ScrollViewBinding((LinearLayout) rootView, llContent, binding_titleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
