/*
 * Exposes a cash-payment entry screen built from fragment_pay_calc: an amount input, a scrolling
 * area, a title bar, a next button, two voucher buttons and two texts. inflate produces the tree
 * and delegates to bind. bind walks the required children in order, wraps the title bar in its own
 * binding on the way, and builds the object only after all children are found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.CornerButton;
import com.zalsalix.onedrv.onedrive.CornerEditText;

public final class PayCalcBinding {
  private final LinearLayout rootView;

  public final CornerEditText etInputCash;

  /**
   * Filled from the view with id ll_title, not title_bar as in some other bindings, and held as a
   * nested HelpTitleBarBinding.
   */
  public final HelpTitleBarBinding titleBar;

  public final ScrollView scrollPay;

  public final CornerButton tvNext;

  public final TextView tvOverDigits;

  public final TextView tvPayTitle;

  public final CornerButton tvUseQrVoucher;

  public final CornerButton tvUseVoucher;

  private PayCalcBinding(LinearLayout rootView, CornerEditText etInputCash,
      HelpTitleBarBinding titleBar, ScrollView scrollPay,
      CornerButton tvNext, TextView tvOverDigits, TextView tvPayTitle,
      CornerButton tvUseQrVoucher, CornerButton tvUseVoucher) {
    this.rootView = rootView;
    this.etInputCash = etInputCash;
    this.titleBar = titleBar;
    this.scrollPay = scrollPay;
    this.tvNext = tvNext;
    this.tvOverDigits = tvOverDigits;
    this.tvPayTitle = tvPayTitle;
    this.tvUseQrVoucher = tvUseQrVoucher;
    this.tvUseVoucher = tvUseVoucher;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static PayCalcBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches; the manual addView handles that and requires a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_pay_calc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PayCalcBinding bind(View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.et_input_cash;
      CornerEditText etInputCash = ViewBindings.findChildViewById(rootView, id);
      if (etInputCash == null) {
        break missingId;
      }

      id = R.id.ll_title;
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      // The nested binding is built right away, before later children are checked. If sc_pay is
      // then missing, for example, this binding is discarded and the call still throws. Any
      // exception from HelpTitleBarBinding.bind itself surfaces before the remaining lookups run.
      HelpTitleBarBinding titleBar = HelpTitleBarBinding.bind(llTitle);

      // The id sc_pay backs the scrollPay field, so the error message would name sc_pay, not the
      // field.
      id = R.id.sc_pay;
      ScrollView scrollPay = ViewBindings.findChildViewById(rootView, id);
      if (scrollPay == null) {
        break missingId;
      }

      id = R.id.tv_next;
      CornerButton tvNext = ViewBindings.findChildViewById(rootView, id);
      if (tvNext == null) {
        break missingId;
      }

      id = R.id.tv_over_digits;
      TextView tvOverDigits = ViewBindings.findChildViewById(rootView, id);
      if (tvOverDigits == null) {
        break missingId;
      }

      id = R.id.tv_pay_title;
      TextView tvPayTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPayTitle == null) {
        break missingId;
      }

      id = R.id.tv_use_qr_voucher;
      CornerButton tvUseQrVoucher = ViewBindings.findChildViewById(rootView, id);
      if (tvUseQrVoucher == null) {
        break missingId;
      }

      id = R.id.tv_use_voucher;
      CornerButton tvUseVoucher = ViewBindings.findChildViewById(rootView, id);
      if (tvUseVoucher == null) {
        break missingId;
      }

      // The root must be a LinearLayout. The cast runs only after every child has resolved, so a
      // wrong root type is reported only when the layout is otherwise complete.
      return new PayCalcBinding((LinearLayout) rootView, etInputCash, titleBar, scrollPay, tvNext,
          tvOverDigits, tvPayTitle, tvUseQrVoucher, tvUseVoucher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
