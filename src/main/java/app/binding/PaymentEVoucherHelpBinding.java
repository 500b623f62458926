/*
 * Turns the fragment_payment_e_voucher_help layout into typed references: a LinearLayoutCompat
 * root, an ImageView, a ScrollView, two TextViews and a nested HelpTitleBarBinding for the view
 * with id ll_title. inflate builds the tree detached, attaches it on request and delegates to
 * bind. bind checks each id in a fixed order and either returns one immutable holder or throws for
 * the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

/**
 * A view binding utility class that always create a new bind
 * instead of reusing the bind in previous usage of the same layout.
 */
public final class PaymentEVoucherHelpBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ImageView ivQrcodeToken;

  /**
   * Holds a binding rather than a view; the title bar's own children are reached through its
   * fields.
   */
  @NonNull
  public final HelpTitleBarBinding titleLayout;

  @NonNull
  public final ScrollView scPay;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvOriginalPrice;

  private PaymentEVoucherHelpBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ImageView ivQrcodeToken, @NonNull HelpTitleBarBinding titleLayout,
      @NonNull ScrollView scPay, @NonNull TextView tvDesc, @NonNull TextView tvOriginalPrice) {
    this.rootView = rootView;
    this.ivQrcodeToken = ivQrcodeToken;
    this.titleLayout = titleLayout;
    this.scPay = scPay;
    this.tvDesc = tvDesc;
    this.tvOriginalPrice = tvOriginalPrice;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentEVoucherHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params only, and it is dereferenced solely when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_payment_e_voucher_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentEVoucherHelpBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported.
    int id;
    // id is assigned before each lookup, so a break leaves it naming the absent view.
    missingId: {
      id = R.id.iv_qrcode_token;
      ImageView ivQrcodeToken = ViewBindings.findChildViewById(rootView, R.id.iv_qrcode_token);
      if (ivQrcodeToken == null) {
        break missingId;
      }

      id = R.id.ll_title;
      // Looked up as a plain View because it is only handed to HelpTitleBarBinding.bind. The id
      // searched is ll_title, although the field is named titleLayout.
      View llTitle = ViewBindings.findChildViewById(rootView, R.id.ll_title);
      if (llTitle == null) {
        break missingId;
      }
      // Runs before sc_pay and the remaining ids are checked, and the holder keeps this binding
      // instead of the raw view.
      HelpTitleBarBinding titleLayout = HelpTitleBarBinding.bind(llTitle);

      id = R.id.sc_pay;
      ScrollView scPay = ViewBindings.findChildViewById(rootView, R.id.sc_pay);
      if (scPay == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, R.id.tv_desc);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_original_price;
      TextView tvOriginalPrice = ViewBindings.findChildViewById(rootView, R.id.tv_original_price);
      if (tvOriginalPrice == null) {
        break missingId;
      }

      return new PaymentEVoucherHelpBinding((LinearLayoutCompat) rootView, ivQrcodeToken,
          titleLayout, scPay, tvDesc, tvOriginalPrice);
    }
    // getResourceName gives a name of the form package:id/entry for the message, such as one
    // ending in id/tv_desc.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
