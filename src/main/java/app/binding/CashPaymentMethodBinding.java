/*
 * Binds the utils_payment_cash_method layout, whose root is a ScrollView, to typed references for
 * its two LinearLayouts and two text views. inflate builds the tree and delegates to bind, which
 * fails on the first required child it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class CashPaymentMethodBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout payMethodLayout;

  @NonNull
  public final LinearLayout rootLayout;

  /**
   * Same object as rootView. bind does not look it up but casts the root to fill it.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView meterReceiptText;

  @NonNull
  public final TextView paymentAmountText;

  private CashPaymentMethodBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout payMethodLayout, @NonNull LinearLayout rootLayout,
      @NonNull ScrollView scrollView, @NonNull TextView meterReceiptText,
      @NonNull TextView paymentAmountText) {
    this.rootView = rootView;
    this.payMethodLayout = payMethodLayout;
    this.rootLayout = rootLayout;
    this.scrollView = scrollView;
    this.meterReceiptText = meterReceiptText;
    this.paymentAmountText = paymentAmountText;
  }

  @NonNull
  public ScrollView getRootView() {
    return rootView;
  }

  @NonNull
  public static CashPaymentMethodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that only the addView below attaches the tree. A true
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.utils_payment_cash_method, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CashPaymentMethodBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup writes its id before searching, so when a check breaks out, id names the
    // missing view used in the exception below.
    missingId: {
      id = R.id.ll_pay_method;
      LinearLayout payMethodLayout = ViewBindings.findChildViewById(rootView, id);
      if (payMethodLayout == null) {
        break missingId;
      }

      id = R.id.ll_root;
      LinearLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      // Taken from the root itself rather than searched for, so it needs no null check. A root
      // that is not a ScrollView fails here with ClassCastException.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.tv_meter_receipt;
      TextView meterReceiptText = ViewBindings.findChildViewById(rootView, id);
      if (meterReceiptText == null) {
        break missingId;
      }

      id = R.id.tv_payment_amount;
      TextView paymentAmountText = ViewBindings.findChildViewById(rootView, id);
      if (paymentAmountText == null) {
        break missingId;
      }

      return new CashPaymentMethodBinding((ScrollView) rootView, payMethodLayout, rootLayout,
          scrollView, meterReceiptText, paymentAmountText);
    }
    // The resource name gives the message a readable id, such as the entry for tv_meter_receipt
    // when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
