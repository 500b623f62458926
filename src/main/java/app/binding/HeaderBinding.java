/*
 * Binds an already inflated header layout by finding its back, help and title text views under the
 * given root. There is no inflate method here, so callers inflate the layout themselves and pass
 * its root to bind.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class HeaderBinding {
  private final LinearLayout rootView;

  public final TextView tvBack;

  public final TextView tvHelp;

  public final TextView tvTitle;

  private HeaderBinding(LinearLayout rootView, TextView tvBack,
      TextView tvHelp, TextView tvTitle) {
    this.rootView = rootView;
    this.tvBack = tvBack;
    this.tvHelp = tvHelp;
    this.tvTitle = tvTitle;
  }

  public static HeaderBinding bind(View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // A break out of this labelled block skips the return and lands on the throw below, with id
    // still holding the lookup that failed.
    missingId: {
      id = R.id.tv_back;
      TextView tvBack = ViewBindings.findChildViewById(rootView, id);
      if (tvBack == null) {
        break missingId;
      }

      id = R.id.tv_help;
      TextView tvHelp = ViewBindings.findChildViewById(rootView, id);
      if (tvHelp == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout; any other root type fails this cast even when all
      // three children are found.
      return new HeaderBinding((LinearLayout) rootView, tvBack, tvHelp, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
