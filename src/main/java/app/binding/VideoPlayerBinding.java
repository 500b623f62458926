/*
 * Binds the activity_video_player layout, a ConstraintLayout holding a close ImageView and a
 * VideoView. The one-argument inflate forwards to the three-argument form with no parent. That
 * form builds the views and passes the root to bind, which finds bt_close then video_view and
 * throws a NullPointerException naming whichever is missing first.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.energyworldlimited.onetaxi.R;

import androidx.viewbinding.ViewBindings;

public final class VideoPlayerBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btClose;

  @NonNull
  public final VideoView videoView;

  private VideoPlayerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btClose,
      @NonNull VideoView videoView) {
    this.rootView = rootView;
    this.btClose = btClose;
    this.videoView = videoView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attachment leaves the root detached and without parent-derived layout
    // params. The caller adds getRoot where it is needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_video_player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoPlayerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception below can name the missing view.
    int id;
    missingId: {
      id = R.id.bt_close;
      ImageView btClose = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (btClose == null) {
        break missingId;
      }

      id = R.id.video_view;
      VideoView videoView = (VideoView) ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // Both views are present here, so the binding is complete. The ConstraintLayout cast throws
      // ClassCastException for any other root type.
      return new VideoPlayerBinding((ConstraintLayout) rootView, btClose, videoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
