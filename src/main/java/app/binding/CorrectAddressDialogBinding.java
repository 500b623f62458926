/*
 * Binds the correct-address dialog layout, whose root is a LinearLayoutCompat, to typed references
 * for its send button, suggestion edit text and state text. The inflate overloads build the view
 * tree and end in bind. A caller can also pass an already inflated root straight to bind. Either
 * way, the returned binding holds every view, because bind throws instead of returning when one is
 * absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.CornerButton;
import com.zalsalix.onedrv.onedrive.CornerEditText;

public final class CorrectAddressDialogBinding {
  /**
   * Kept private and reached through getRootView, which hands callers the root already typed as
   * LinearLayoutCompat.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final CornerButton sendButton;

  @NonNull
  public final CornerEditText suggestEditText;

  @NonNull
  public final TextView stateText;

  private CorrectAddressDialogBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CornerButton sendButton, @NonNull CornerEditText suggestEditText,
      @NonNull TextView stateText) {
    this.rootView = rootView;
    this.sendButton = sendButton;
    this.suggestEditText = suggestEditText;
    this.stateText = stateText;
  }

  @NonNull
  public LinearLayoutCompat getRootView() {
    return rootView;
  }

  @NonNull
  public static CorrectAddressDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout parameters and stays detached
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CorrectAddressDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters that suit it. Attaching is done
    // separately, so the method always returns the inflated root and never the parent. A non-null
    // parent is required whenever attachToParent is true.
    View root = inflater.inflate(R.layout.utils_correct_address_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CorrectAddressDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming the first view not
    // found. For example, if bt_send is found but et_suggest is not, the exception names
    // et_suggest.
    missingId: {
      id = R.id.bt_send;
      CornerButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.et_suggest;
      CornerEditText suggestEditText = ViewBindings.findChildViewById(rootView, id);
      if (suggestEditText == null) {
        break missingId;
      }

      id = R.id.tv_state;
      TextView stateText = ViewBindings.findChildViewById(rootView, id);
      if (stateText == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed. A root that is not a LinearLayoutCompat
      // fails here with ClassCastException rather than with the missing-view message.
      return new CorrectAddressDialogBinding((LinearLayoutCompat) rootView, sendButton,
          suggestEditText, stateText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
