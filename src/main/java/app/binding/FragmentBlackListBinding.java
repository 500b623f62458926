/*
 * Gives typed access to a screen made of a tab strip, a fragment host container and a title bar,
 * inflated from the fragment_black_list layout. inflate creates the tree, optionally attaches it,
 * and passes it to bind. bind checks each required child and returns a binding only when all of
 * them are present.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.google.android.material.tabs.TabLayout;

public final class FragmentBlackListBinding {
  private final LinearLayoutCompat rootView;

  public final FragmentContainerView navHostFragment;

  public final TabLayout tabLayout;

  public final HelpTitleBarBinding titleBar;

  private FragmentBlackListBinding(LinearLayoutCompat rootView,
      FragmentContainerView navHostFragment, TabLayout tabLayout,
      HelpTitleBarBinding titleBar) {
    this.rootView = rootView;
    this.navHostFragment = navHostFragment;
    this.tabLayout = tabLayout;
    this.titleBar = titleBar;
  }

  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  public static FragmentBlackListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attachment is never left to the inflater; the addView below performs it and fails on a null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_black_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentBlackListBinding bind(View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.title_bar;
      // The title bar is looked up as a plain View and then wrapped by HelpTitleBarBinding.bind,
      // so callers reach its children through the nested binding rather than a raw view.
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      HelpTitleBarBinding binding_titleBar = HelpTitleBarBinding.bind(titleBar);

      // The cast to LinearLayoutCompat runs last, after all children were found.
      return new FragmentBlackListBinding((LinearLayoutCompat) rootView, navHostFragment, tabLayout,
          binding_titleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
