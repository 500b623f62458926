/*
 * Binds the holder_revenue layout's views to typed fields. inflate creates the view tree and
 * passes the root to bind. bind uses the root itself as content and then looks up five TextViews
 * by id in a fixed order. It returns a binding when all five exist, and otherwise throws a
 * NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class RevenueBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView tvCash;

  @NonNull
  public final TextView tvEdit;

  @NonNull
  public final TextView tvState;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  private RevenueBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout content,
      @NonNull TextView tvCash, @NonNull TextView tvEdit, @NonNull TextView tvState,
      @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.content = content;
    this.tvCash = tvCash;
    this.tvEdit = tvEdit;
    this.tvState = tvState;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RevenueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the inflated root, which bind needs, instead of parent. Attaching
    // happens only on request, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.holder_revenue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RevenueBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its resource id for the error message.
    int id;
    missingId: {
      // content is the root itself, not a looked-up child, so it needs no null check. The cast
      // fails with ClassCastException if the root is not a LinearLayout.
      LinearLayout content = (LinearLayout) rootView;

      // Lookups run in the order tv_cash, tv_edit, tv_state, tv_subtitle, tv_title. With several
      // views absent, only the first one in that order is reported.
      id = R.id.tv_cash;
      TextView tvCash = ViewBindings.findChildViewById(rootView, id);
      if (tvCash == null) {
        break missingId;
      }

      id = R.id.tv_edit;
      TextView tvEdit = ViewBindings.findChildViewById(rootView, id);
      if (tvEdit == null) {
        break missingId;
      }

      id = R.id.tv_state;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The same root object is passed as both rootView and content.
      return new RevenueBinding((LinearLayout) rootView, content, tvCash, tvEdit, tvState,
          tvSubtitle, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
