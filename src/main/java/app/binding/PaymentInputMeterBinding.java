/*
 * Turns the fragment_payment_input_meter layout into typed references: a LinearLayoutCompat root
 * and nineteen children. These are seven CornerButtons, seven TextViews, a CornerEditText, a
 * LinearLayoutCompat, a LinearLayout, a ScrollView and a HelpTitleBarBinding built from ll_title.
 * inflate builds the tree detached, attaches it on request and delegates to bind. bind checks the
 * nineteen ids in a fixed order and either returns one immutable holder or throws for the first
 * absent id. All fields are final and are set once by the private constructor.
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
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.CornerButton;
import com.zalsalix.onedrv.onedrive.CornerEditText;

/**
 * A view binding utility class that always create a new bind
 * instead of reusing the bind in previous usage of the same layout.
 */
public final class PaymentInputMeterBinding {
  /**
   * Root of the inflated tree, returned by getRoot. It is typed LinearLayoutCompat, so the
   * layout's root element must be that class or the cast in bind fails.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final CornerButton btCancelOffset;

  @NonNull
  public final CornerButton btOffset;

  @NonNull
  public final CornerButton btPayment;

  @NonNull
  public final CornerButton btRemoveBind;

  @NonNull
  public final CornerEditText etPaymentInputCash;

  /**
   * Typed LinearLayoutCompat, while llPay below is a plain LinearLayout. findChildViewById returns
   * an erased generic, so a mismatch with the layout's real class surfaces as ClassCastException
   * at the assignment in bind.
   */
  @NonNull
  public final LinearLayoutCompat llOffset;

  @NonNull
  public final LinearLayout llPay;

  /**
   * Holds the nested binding made from the view with id ll_title, not a view itself.
   */
  @NonNull
  public final HelpTitleBarBinding titleLayout;

  @NonNull
  public final ScrollView scPay;

  @NonNull
  public final TextView tvAlert;

  /**
   * Despite the tv prefix, tvCashAdd, tvCashMinus and tvOtherPay are declared as CornerButton, and
   * bind looks them up with that type.
   */
  @NonNull
  public final CornerButton tvCashAdd;

  @NonNull
  public final CornerButton tvCashMinus;

  @NonNull
  public final TextView tvMinCashHelp;

  @NonNull
  public final TextView tvMinCashWarning;

  @NonNull
  public final TextView tvOffsetDesc;

  @NonNull
  public final CornerButton tvOtherPay;

  @NonNull
  public final TextView tvPaymentDesc1;

  @NonNull
  public final TextView tvPaymentDesc2;

  @NonNull
  public final TextView tvWarning;

  /**
   * Arguments are positional and many share a type. Swapping two CornerButton or TextView
   * arguments in bind would still compile but would bind views to the wrong fields.
   */
  private PaymentInputMeterBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CornerButton btCancelOffset, @NonNull CornerButton btOffset,
      @NonNull CornerButton btPayment, @NonNull CornerButton btRemoveBind,
      @NonNull CornerEditText etPaymentInputCash, @NonNull LinearLayoutCompat llOffset,
      @NonNull LinearLayout llPay, @NonNull HelpTitleBarBinding titleLayout,
      @NonNull ScrollView scPay, @NonNull TextView tvAlert, @NonNull CornerButton tvCashAdd,
      @NonNull CornerButton tvCashMinus, @NonNull TextView tvMinCashHelp,
      @NonNull TextView tvMinCashWarning, @NonNull TextView tvOffsetDesc,
      @NonNull CornerButton tvOtherPay, @NonNull TextView tvPaymentDesc1,
      @NonNull TextView tvPaymentDesc2, @NonNull TextView tvWarning) {
    this.rootView = rootView;
    this.btCancelOffset = btCancelOffset;
    this.btOffset = btOffset;
    this.btPayment = btPayment;
    this.btRemoveBind = btRemoveBind;
    this.etPaymentInputCash = etPaymentInputCash;
    this.llOffset = llOffset;
    this.llPay = llPay;
    this.titleLayout = titleLayout;
    this.scPay = scPay;
    this.tvAlert = tvAlert;
    this.tvCashAdd = tvCashAdd;
    this.tvCashMinus = tvCashMinus;
    this.tvMinCashHelp = tvMinCashHelp;
    this.tvMinCashWarning = tvMinCashWarning;
    this.tvOffsetDesc = tvOffsetDesc;
    this.tvOtherPay = tvOtherPay;
    this.tvPaymentDesc1 = tvPaymentDesc1;
    this.tvPaymentDesc2 = tvPaymentDesc2;
    this.tvWarning = tvWarning;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentInputMeterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent contributes layout params only. It is dereferenced just when attachToParent is true,
    // so null is accepted only with false.
    View root = inflater.inflate(R.layout.fragment_payment_input_meter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentInputMeterBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported.
    int id;
    // id tracks the lookup in progress. A break at any of the nineteen checks leaves it naming
    // that view, and only the first missing id in this order is reported.
    missingId: {
      id = R.id.bt_cancel_offset;
      CornerButton btCancelOffset = ViewBindings.findChildViewById(rootView, R.id.bt_cancel_offset);
      if (btCancelOffset == null) {
        break missingId;
      }

      id = R.id.bt_offset;
      CornerButton btOffset = ViewBindings.findChildViewById(rootView, R.id.bt_offset);
      if (btOffset == null) {
        break missingId;
      }

      id = R.id.bt_payment;
      CornerButton btPayment = ViewBindings.findChildViewById(rootView, R.id.bt_payment);
      if (btPayment == null) {
        break missingId;
      }

      id = R.id.bt_remove_bind;
      CornerButton btRemoveBind = ViewBindings.findChildViewById(rootView, R.id.bt_remove_bind);
      if (btRemoveBind == null) {
        break missingId;
      }

      id = R.id.et_payment_input_cash;
      CornerEditText etPaymentInputCash = ViewBindings.findChildViewById(rootView, R.id.et_payment_input_cash);
      if (etPaymentInputCash == null) {
        break missingId;
      }

      id = R.id.ll_offset;
      LinearLayoutCompat llOffset = ViewBindings.findChildViewById(rootView, R.id.ll_offset);
      if (llOffset == null) {
        break missingId;
      }

      id = R.id.ll_pay;
      LinearLayout llPay = ViewBindings.findChildViewById(rootView, R.id.ll_pay);
      if (llPay == null) {
        break missingId;
      }

      id = R.id.ll_title;
      // The ll_title view is fetched untyped because it is only passed on to
      // HelpTitleBarBinding.bind.
      View llTitle = ViewBindings.findChildViewById(rootView, R.id.ll_title);
      if (llTitle == null) {
        break missingId;
      }
      // The nested binding is created before sc_pay and the later ids are checked, and the holder
      // stores it in place of the raw title view.
      HelpTitleBarBinding titleLayout = HelpTitleBarBinding.bind(llTitle);

      id = R.id.sc_pay;
      ScrollView scPay = ViewBindings.findChildViewById(rootView, R.id.sc_pay);
      if (scPay == null) {
        break missingId;
      }

      id = R.id.tv_alert;
      TextView tvAlert = ViewBindings.findChildViewById(rootView, R.id.tv_alert);
      if (tvAlert == null) {
        break missingId;
      }

      id = R.id.tv_cash_add;
      CornerButton tvCashAdd = ViewBindings.findChildViewById(rootView, R.id.tv_cash_add);
      if (tvCashAdd == null) {
        break missingId;
      }

      id = R.id.tv_cash_minus;
      CornerButton tvCashMinus = ViewBindings.findChildViewById(rootView, R.id.tv_cash_minus);
      if (tvCashMinus == null) {
        break missingId;
      }

      id = R.id.tv_min_cash_help;
      TextView tvMinCashHelp = ViewBindings.findChildViewById(rootView, R.id.tv_min_cash_help);
      if (tvMinCashHelp == null) {
        break missingId;
      }

      id = R.id.tv_min_cash_warning;
      TextView tvMinCashWarning = ViewBindings.findChildViewById(rootView, R.id.tv_min_cash_warning);
      if (tvMinCashWarning == null) {
        break missingId;
      }

      id = R.id.tv_offset_desc;
      TextView tvOffsetDesc = ViewBindings.findChildViewById(rootView, R.id.tv_offset_desc);
      if (tvOffsetDesc == null) {
        break missingId;
      }

      id = R.id.tv_other_pay;
      CornerButton tvOtherPay = ViewBindings.findChildViewById(rootView, R.id.tv_other_pay);
      if (tvOtherPay == null) {
        break missingId;
      }

      id = R.id.tv_payment_desc1;
      TextView tvPaymentDesc1 = ViewBindings.findChildViewById(rootView, R.id.tv_payment_desc1);
      if (tvPaymentDesc1 == null) {
        break missingId;
      }

      id = R.id.tv_payment_desc2;
      TextView tvPaymentDesc2 = ViewBindings.findChildViewById(rootView, R.id.tv_payment_desc2);
      if (tvPaymentDesc2 == null) {
        break missingId;
      }

      id = R.id.tv_warning;
      TextView tvWarning = ViewBindings.findChildViewById(rootView, R.id.tv_warning);
      if (tvWarning == null) {
        break missingId;
      }

      // All nineteen lookups have passed by this point. The root cast is the last step and throws
      // ClassCastException if the root is not a LinearLayoutCompat.
      return new PaymentInputMeterBinding((LinearLayoutCompat) rootView, btCancelOffset, btOffset,
          btPayment, btRemoveBind, etPaymentInputCash, llOffset, llPay, titleLayout, scPay, tvAlert,
          tvCashAdd, tvCashMinus, tvMinCashHelp, tvMinCashWarning, tvOffsetDesc, tvOtherPay,
          tvPaymentDesc1, tvPaymentDesc2, tvWarning);
    }
    // The message carries the resource name of the missing id, of the form package:id/entry, for
    // example one ending in id/tv_warning.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
