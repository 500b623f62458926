/*
 * Binds a holder_log_item row, a LinearLayout root with two text views, to typed references.
 * inflate creates the row and calls bind, which fails on the first required text view it cannot
 * find.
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

public final class LogItemBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView. bind fills it from the root itself instead of a child lookup.
   */
  @NonNull
  public final LinearLayout messageLogLayout;

  @NonNull
  public final TextView messageLogText;

  @NonNull
  public final TextView openPageText;

  private LogItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout messageLogLayout,
      @NonNull TextView messageLogText, @NonNull TextView openPageText) {
    this.rootView = rootView;
    this.messageLogLayout = messageLogLayout;
    this.messageLogText = messageLogText;
    this.openPageText = openPageText;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static LogItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.holder_log_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LogItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast from the root, so no null check applies. It runs before any id is set, and a root
      // that is not a LinearLayout throws ClassCastException here.
      LinearLayout messageLogLayout = (LinearLayout) rootView;

      // id is set before each search, so a break leaves it naming the missing view reported below.
      id = R.id.messageLog_tv;
      TextView messageLogText = ViewBindings.findChildViewById(rootView, id);
      if (messageLogText == null) {
        break missingId;
      }

      id = R.id.tv_open_page;
      TextView openPageText = ViewBindings.findChildViewById(rootView, id);
      if (openPageText == null) {
        break missingId;
      }

      return new LogItemBinding((LinearLayout) rootView, messageLogLayout, messageLogText,
          openPageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
