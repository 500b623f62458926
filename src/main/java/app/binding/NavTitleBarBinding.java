/*
 * Binds a title bar with a FrameLayout root to its back and title TextViews and two ImageViews.
 * bind finds each by id, stores them, and throws a NullPointerException naming the first id it
 * cannot find. InsuranceFunctionBinding calls this bind on its ll_title view, so a failure here
 * surfaces while that screen binds.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.energyworldlimited.onetaxi.R;

import androidx.viewbinding.ViewBindings;

public final class NavTitleBarBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final TextView tvBack;

  @NonNull
  public final ImageView ivGoHome;

  @NonNull
  public final ImageView ivGoPrevious;

  @NonNull
  public final TextView tvTitle;

  private NavTitleBarBinding(@NonNull FrameLayout root, @NonNull TextView tvBack,
      @NonNull ImageView ivGoHome, @NonNull ImageView ivGoPrevious, @NonNull TextView tvTitle) {
    this.root = root;
    this.tvBack = tvBack;
    this.ivGoHome = ivGoHome;
    this.ivGoPrevious = ivGoPrevious;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static NavTitleBarBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception below can name the missing view.
    int id;
    missingId: {
      id = R.id.tv_back;
      TextView tvBack = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvBack == null) {
        break missingId;
      }

      // ivGoHome is found under the id tv_go_home and held as an ImageView. The view with that id
      // in the layout must be an ImageView, or the cast throws ClassCastException.
      id = R.id.tv_go_home;
      ImageView ivGoHome = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivGoHome == null) {
        break missingId;
      }

      id = R.id.tv_go_previous;
      ImageView ivGoPrevious = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivGoPrevious == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new NavTitleBarBinding((FrameLayout) rootView, tvBack, ivGoHome, ivGoPrevious,
          tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
