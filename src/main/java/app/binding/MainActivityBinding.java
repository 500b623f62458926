/*
 * Binds the activity_main layout's views to typed fields for an activity. The one-argument inflate
 * delegates to the three-argument overload, which inflates the layout and passes its root to bind.
 * bind resolves the bottom bar, fragment container, help container, help title bar and help
 * WebView in that order. It reuses the root itself as rootContainer and throws a
 * NullPointerException with the resource name of the first view it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.roughike.bottombar.BottomBar;

public final class MainActivityBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout rootContainer;

  @NonNull
  public final BottomBar bottomBar;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final LinearLayoutCompat llHelp;

  @NonNull
  public final HelpTitleBarBinding titleBar;

  @NonNull
  public final WebView webViewHelp;

  private MainActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout rootContainer, @NonNull BottomBar bottomBar,
      @NonNull FrameLayout fragmentContainer, @NonNull LinearLayoutCompat llHelp,
      @NonNull HelpTitleBarBinding titleBar, @NonNull WebView webViewHelp) {
    this.rootView = rootView;
    this.rootContainer = rootContainer;
    this.bottomBar = bottomBar;
    this.fragmentContainer = fragmentContainer;
    this.llHelp = llHelp;
    this.titleBar = titleBar;
    this.webViewHelp = webViewHelp;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false leaves the root detached and without parent layout
    // params, so the caller must place it, for example as the content view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the inflated root and not parent, so bind receives the
    // layout's own root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its resource id for the error message.
    int id;
    missingId: {
      // The root serves as its own rootContainer instead of being looked up as a child, so it
      // needs no null check. The cast throws ClassCastException if the root is not a
      // RelativeLayout.
      RelativeLayout rootContainer = (RelativeLayout) rootView;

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

      id = R.id.ll_help;
      LinearLayoutCompat llHelp = ViewBindings.findChildViewById(rootView, id);
      if (llHelp == null) {
        break missingId;
      }

      // The view under ll_help_title is wrapped by HelpTitleBarBinding.bind and exposed through
      // the titleBar field, not under its id's name.
      id = R.id.ll_help_title;
      View llHelpTitle = ViewBindings.findChildViewById(rootView, id);
      if (llHelpTitle == null) {
        break missingId;
      }
      HelpTitleBarBinding binding_llHelpTitle = HelpTitleBarBinding.bind(llHelpTitle);

      id = R.id.web_view_help;
      WebView webViewHelp = ViewBindings.findChildViewById(rootView, id);
      if (webViewHelp == null) {
        break missingId;
      }

      return new MainActivityBinding((RelativeLayout) rootView, rootContainer, bottomBar,
          fragmentContainer, llHelp, binding_llHelpTitle, webViewHelp);
    }
    // This line is reached only through a break. getResourceName turns the int id into its
    // package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
