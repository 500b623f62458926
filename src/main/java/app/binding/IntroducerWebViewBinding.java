/*
 * Binds the fragment_introducer_web_view layout: a LinearLayoutCompat root holding an included
 * title bar, wrapped in its own HelpTitleBarBinding, and a WebView. inflate builds the tree and
 * passes the root to bind. bind finds both children and throws with the resource name of the first
 * one that is absent; otherwise it returns a binding whose fields are all non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class IntroducerWebViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final HelpTitleBarBinding llTitle;

  @NonNull
  public final WebView webView;

  private IntroducerWebViewBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull HelpTitleBarBinding llTitle, @NonNull WebView webView) {
    this.rootView = rootView;
    this.llTitle = llTitle;
    this.webView = webView;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static IntroducerWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_introducer_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IntroducerWebViewBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.ll_title;
      // The included view is fetched as a plain View because it is handed to another binding's
      // bind rather than stored directly.
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      // The nested binding is built before web_view is checked. It exists only if ll_title was
      // found, and it is discarded if the WebView is missing.
      HelpTitleBarBinding binding_llTitle = HelpTitleBarBinding.bind(llTitle);

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new IntroducerWebViewBinding((LinearLayoutCompat) rootView, binding_llTitle, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
