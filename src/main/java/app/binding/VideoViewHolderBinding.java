/*
 * Binds the holder_video_view layout, a LinearLayoutCompat with a message TextView and a title
 * TextView. inflate builds the views and calls bind, which finds tv_message before tv_title. If
 * both are absent, the exception names tv_message, since the first failed lookup ends the search.
 * getRoot returns the container.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.energyworldlimited.onetaxi.R;

import androidx.viewbinding.ViewBindings;

public final class VideoViewHolderBinding {
  @NonNull
  private final LinearLayoutCompat root;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvTitle;

  private VideoViewHolderBinding(@NonNull LinearLayoutCompat root, @NonNull TextView tvMessage,
      @NonNull TextView tvTitle) {
    this.root = root;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return root;
  }

  @NonNull
  public static VideoViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to parent only through addView when attachToParent is true, which needs a
    // non-null parent in that case.
    View root = inflater.inflate(R.layout.holder_video_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoViewHolderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception below can name the missing view.
    int id;
    missingId: {
      id = R.id.tv_message;
      TextView tvMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The fields are final, so a binding always refers to the views found when bind ran.
      return new VideoViewHolderBinding((LinearLayoutCompat) rootView, tvMessage, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
