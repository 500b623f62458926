/*
 * Gives typed access to the three text views of the holder_black_list_detail layout, whose root is
 * a LinearLayout. inflate creates the view tree and hands it to bind, which looks up each child by
 * id, and the resulting instance keeps those references so callers need no further lookups.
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

public final class BlackListDetailBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addressText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView blackListText;

  private BlackListDetailBinding(@NonNull LinearLayout rootView, @NonNull TextView addressText,
      @NonNull TextView dateText, @NonNull TextView blackListText) {
    this.rootView = rootView;
    this.addressText = addressText;
    this.dateText = dateText;
    this.blackListText = blackListText;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static BlackListDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for it. attachToRoot is
    // false so that the addView below controls attachment, and a true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.holder_black_list_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BlackListDetailBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id holding the first view that
    // is absent.
    missingId: {
      id = R.id.tv_address;
      TextView addressText = ViewBindings.findChildViewById(rootView, id);
      if (addressText == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.tv_set_black;
      TextView blackListText = ViewBindings.findChildViewById(rootView, id);
      if (blackListText == null) {
        break missingId;
      }

      return new BlackListDetailBinding((LinearLayout) rootView, addressText, dateText,
          blackListText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
