/*
 * Binds the fragment_payment_cash_method layout, whose root is a LinearLayoutCompat. inflate
 * builds the tree and hands the root to bind. bind finds a LinearLayoutCompat, the included title
 * bar and two TextViews, in that order. The title bar is wrapped with HelpTitleBarBinding.bind and
 * kept as that object. All four are exposed through public final fields, and the first view not
 * found ends bind with an exception naming its id.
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

public final class PaymentCashMethodBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayoutCompat llPayMethod;

  @NonNull
  public final HelpTitleBarBinding llTitle;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvHintReceipt;

  private PaymentCashMethodBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat llPayMethod, @NonNull HelpTitleBarBinding llTitle,
      @NonNull TextView tvDesc, @NonNull TextView tvHintReceipt) {
    this.rootView = rootView;
    this.llPayMethod = llPayMethod;
    this.llTitle = llTitle;
    this.tvDesc = tvDesc;
    this.tvHintReceipt = tvHintReceipt;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentCashMethodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the layout root and not the parent; the parent only
    // provides layout params.
    View root = inflater.inflate(R.layout.fragment_payment_cash_method, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentCashMethodBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.ll_pay_method;
      LinearLayoutCompat llPayMethod = ViewBindings.findChildViewById(rootView, id);
      if (llPayMethod == null) {
        // id stays R.id.ll_pay_method on this break, so the error reports this view.
        break missingId;
      }

      id = R.id.ll_title;
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      // Only reached once ll_title exists, and runs before tv_desc and tv_hint_receipt are
      // checked.
      HelpTitleBarBinding binding_llTitle = HelpTitleBarBinding.bind(llTitle);

      id = R.id.tv_desc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_hint_receipt;
      TextView tvHintReceipt = ViewBindings.findChildViewById(rootView, id);
      if (tvHintReceipt == null) {
        break missingId;
      }

      // rootView must be a LinearLayoutCompat or the cast throws ClassCastException.
      return new PaymentCashMethodBinding((LinearLayoutCompat) rootView, llPayMethod,
          binding_llTitle, tvDesc, tvHintReceipt);
    }
    // For example, if tv_desc is found but tv_hint_receipt is not, id equals R.id.tv_hint_receipt
    // and the message ends in id/tv_hint_receipt.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
