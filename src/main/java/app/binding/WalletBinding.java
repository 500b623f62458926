/*
 * Binds the fragment_wallet layout. inflate builds the tree and bind finds the included title bar,
 * wraps it with HelpTitleBarBinding.bind, then finds the WebView. It returns a holder exposing
 * both beside the LinearLayout root. The title bar is checked first, so a missing ll_title is
 * reported even when the WebView is also absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class WalletBinding {
   @NonNull
   private final LinearLayout rootView;
   @NonNull
   public final HelpTitleBarBinding llTitle;
   @NonNull
   public final WebView webview;

   private WalletBinding(@NonNull LinearLayout rootView, @NonNull HelpTitleBarBinding llTitle,
      @NonNull WebView webview) {
      this.rootView = rootView;
      this.llTitle = llTitle;
      this.webview = webview;
   }

   @NonNull
   public LinearLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static WalletBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
      // attachToRoot is false so bind gets the layout root; the parent only supplies layout
      // params.
      View root = inflater.inflate(R.layout.fragment_wallet, parent, false);
      if (attachToParent) {
         // parent must be non-null when attachToParent is true.
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static WalletBinding bind(@NonNull View rootView) {
      // The id being looked up is kept so a missing view can be named in the error.
      int id;
      missingId: {
         id = R.id.ll_title;
         View llTitle = ViewBindings.findChildViewById(rootView, id);
         if (llTitle == null) {
            break missingId;
         }
         // Bound before the WebView lookup, so this call has already run if webview turns out to
         // be missing.
         HelpTitleBarBinding binding_llTitle = HelpTitleBarBinding.bind(llTitle);

         id = R.id.webview;
         WebView webview = ViewBindings.findChildViewById(rootView, id);
         if (webview == null) {
            break missingId;
         }

         // Throws ClassCastException if rootView is not a LinearLayout.
         return new WalletBinding((LinearLayout) rootView, binding_llTitle, webview);
      }
      // For example, with ll_title present but no webview view, id is R.id.webview and the message
      // ends in id/webview.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
