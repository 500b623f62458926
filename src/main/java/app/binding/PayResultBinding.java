/*
 * Binds a payment result screen from fragment_pay_result: a title bar, a title text, a content
 * text and one action text. inflate creates and optionally attaches the tree, then bind resolves
 * each child in turn. The title bar is found as a plain view and wrapped in a HelpTitleBarBinding;
 * the rest are held directly as TextViews.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class PayResultBinding {
  private final LinearLayout rootView;

  public final HelpTitleBarBinding titleBar;

  /**
   * Typed as TextView although named as a button; any TextView subclass with this id satisfies the
   * cast in bind.
   */
  public final TextView paymentButton1;

  public final TextView tvPaymentResultContent;

  public final TextView tvPaymentResultTitle;

  private PayResultBinding(LinearLayout rootView, HelpTitleBarBinding titleBar,
      TextView paymentButton1, TextView tvPaymentResultContent,
      TextView tvPaymentResultTitle) {
    this.rootView = rootView;
    this.titleBar = titleBar;
    this.paymentButton1 = paymentButton1;
    this.tvPaymentResultContent = tvPaymentResultContent;
    this.tvPaymentResultTitle = tvPaymentResultTitle;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static PayResultBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView below does, and it needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_pay_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PayResultBinding bind(View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.ll_title;
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      // Built before the three texts are checked, so a later missing text discards it and throws.
      HelpTitleBarBinding binding_titleBar = HelpTitleBarBinding.bind(llTitle);

      id = R.id.payment_button1;
      TextView paymentButton1 = ViewBindings.findChildViewById(rootView, id);
      if (paymentButton1 == null) {
        break missingId;
      }

      id = R.id.tv_payment_result_content;
      TextView tvPaymentResultContent = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentResultContent == null) {
        break missingId;
      }

      id = R.id.tv_payment_result_title;
      TextView tvPaymentResultTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPaymentResultTitle == null) {
        break missingId;
      }

      // All four children exist at this point, so the returned binding holds no null field.
      return new PayResultBinding((LinearLayout) rootView, binding_titleBar, paymentButton1,
          tvPaymentResultContent, tvPaymentResultTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
