/*
 * Wraps the fragment_function_insurance layout. inflate builds the view tree and hands its root to
 * bind, which finds the title bar, tab strip and web view by id and stores them, wrapping the
 * title bar in a NavTitleBarBinding. A missing id ends bind with a NullPointerException that names
 * it. getRoot returns the LinearLayoutCompat root for a caller to place.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.energyworldlimited.onetaxi.R;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBindings;

public final class InsuranceFunctionBinding {
  @NonNull
  private final LinearLayoutCompat root;

  @NonNull
  public final NavTitleBarBinding llTitle;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final WebView webView;

  private InsuranceFunctionBinding(@NonNull LinearLayoutCompat root,
      @NonNull NavTitleBarBinding llTitle, @NonNull TabLayout tabLayout,
      @NonNull WebView webView) {
    this.root = root;
    this.llTitle = llTitle;
    this.tabLayout = tabLayout;
    this.webView = webView;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return root;
  }

  @NonNull
  public static InsuranceFunctionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from parent
    // without adding the view. attachToParent then adds it, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_function_insurance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InsuranceFunctionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception below can name the missing view.
    int id;
    missingId: {
      id = R.id.ll_title;
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      // This nested bind runs before tab_layout is checked. A title bar missing one of its own
      // views fails here and names that inner id, even if later views are also missing.
      NavTitleBarBinding binding_llTitle = NavTitleBarBinding.bind(llTitle);

      id = R.id.tab_layout;
      TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = (WebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new InsuranceFunctionBinding((LinearLayoutCompat) rootView, binding_llTitle, tabLayout,
          webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
