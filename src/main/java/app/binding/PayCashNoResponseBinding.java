/*
 * Binds a small payment screen from fragment_pay_cash_no_response, holding a title bar and two
 * text views, one named for paying and one for retrying. inflate builds the tree and hands it to
 * bind. bind resolves the title bar first and wraps it in a HelpTitleBarBinding, then resolves the
 * two texts, and throws if any of them is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class PayCashNoResponseBinding {
  private final LinearLayout rootView;

  public final HelpTitleBarBinding titleBar;

  public final TextView tvPay;

  public final TextView tvRetry;

  private PayCashNoResponseBinding(LinearLayout rootView,
      HelpTitleBarBinding titleBar, TextView tvPay, TextView tvRetry) {
    this.rootView = rootView;
    this.titleBar = titleBar;
    this.tvPay = tvPay;
    this.tvRetry = tvRetry;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static PayCashNoResponseBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attachment is manual, so a true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_pay_cash_no_response, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PayCashNoResponseBinding bind(View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.ll_title;
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      // Wrapped before tv_pay and tv_retry are checked, so this nested binding is dropped if
      // either of them is later found missing.
      HelpTitleBarBinding binding_titleBar = HelpTitleBarBinding.bind(llTitle);

      id = R.id.tv_pay;
      TextView tvPay = ViewBindings.findChildViewById(rootView, id);
      if (tvPay == null) {
        break missingId;
      }

      id = R.id.tv_retry;
      TextView tvRetry = ViewBindings.findChildViewById(rootView, id);
      if (tvRetry == null) {
        break missingId;
      }

      // A root of another class fails this cast with ClassCastException.
      return new PayCashNoResponseBinding((LinearLayout) rootView, binding_titleBar, tvPay, tvRetry);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
