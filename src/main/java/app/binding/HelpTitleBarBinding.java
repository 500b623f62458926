/*
 * Binds a title bar whose root is a FrameLayout to its back, help and title TextViews. bind looks
 * each one up by id beneath the given view and, when all are found, keeps them in final fields for
 * callers to use directly. If an id is not found, the NullPointerException names the first such
 * id, so the lookup order below decides which id a broken layout reports.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.energyworldlimited.onetaxi.R;

import androidx.viewbinding.ViewBindings;

public final class HelpTitleBarBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final TextView tvBack;

  @NonNull
  public final TextView tvHelp;

  @NonNull
  public final TextView tvTitle;

  private HelpTitleBarBinding(@NonNull FrameLayout root, @NonNull TextView tvBack,
      @NonNull TextView tvHelp, @NonNull TextView tvTitle) {
    this.root = root;
    this.tvBack = tvBack;
    this.tvHelp = tvHelp;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static HelpTitleBarBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception below can name the missing view.
    int id;
    // A break leaves this labeled block as soon as a lookup returns null. Falling out of the block
    // reaches the throw while id still holds the id that failed.
    missingId: {
      id = R.id.tv_back;
      TextView tvBack = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBack == null) {
        break missingId;
      }

      id = R.id.tv_help;
      TextView tvHelp = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvHelp == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new HelpTitleBarBinding((FrameLayout) rootView, tvBack, tvHelp, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
