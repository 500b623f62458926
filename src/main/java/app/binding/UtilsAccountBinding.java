/*
 * Binds the utils_account layout, a LinearLayout root containing a ScrollView, layout containers
 * and labels, to thirteen typed fields. inflate builds the tree unattached, adds it to parent on
 * request and calls bind. bind searches for each child by ID in a fixed order and casts it to its
 * field type. It builds the instance only when all thirteen are found and otherwise throws a
 * NullPointerException naming the first absent ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class UtilsAccountBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * All public fields are final and set once in the constructor, so replacing a view in the tree
   * later leaves these references pointing at the old objects.
   */
  @NonNull
  public final ImageView ivAccountState;

  @NonNull
  public final LinearLayout llBankAccount;

  /**
   * bind casts ll_change_license and ll_invoice to ConstraintLayout, while ll_bank_account and
   * ll_revenue_record are cast to LinearLayout; the layout must match each type or bind throws
   * ClassCastException.
   */
  @NonNull
  public final ConstraintLayout llChangeLicense;

  @NonNull
  public final ConstraintLayout llInvoice;

  @NonNull
  public final LinearLayout llRevenueRecord;

  /**
   * svSetting is looked up like any other child; the binding does not record which of the other
   * views sit inside it.
   */
  @NonNull
  public final ScrollView svSetting;

  @NonNull
  public final TextView tvAccount;

  @NonNull
  public final TextView tvAccountAlert;

  @NonNull
  public final TextView tvAccountState;

  @NonNull
  public final TextView tvChangeLicense;

  @NonNull
  public final TextView tvDriverReceivePayment;

  @NonNull
  public final TextView tvInvoice;

  @NonNull
  public final TextView tvRevenue;

  private UtilsAccountBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivAccountState,
      @NonNull LinearLayout llBankAccount, @NonNull ConstraintLayout llChangeLicense,
      @NonNull ConstraintLayout llInvoice, @NonNull LinearLayout llRevenueRecord,
      @NonNull ScrollView svSetting, @NonNull TextView tvAccount,
      @NonNull TextView tvAccountAlert, @NonNull TextView tvAccountState,
      @NonNull TextView tvChangeLicense, @NonNull TextView tvDriverReceivePayment,
      @NonNull TextView tvInvoice, @NonNull TextView tvRevenue) {
    this.rootView = rootView;
    this.ivAccountState = ivAccountState;
    this.llBankAccount = llBankAccount;
    this.llChangeLicense = llChangeLicense;
    this.llInvoice = llInvoice;
    this.llRevenueRecord = llRevenueRecord;
    this.svSetting = svSetting;
    this.tvAccount = tvAccount;
    this.tvAccountAlert = tvAccountAlert;
    this.tvAccountState = tvAccountState;
    this.tvChangeLicense = tvChangeLicense;
    this.tvDriverReceivePayment = tvDriverReceivePayment;
    this.tvInvoice = tvInvoice;
    this.tvRevenue = tvRevenue;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UtilsAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the new root, which bind needs as
    // its argument; parent still shapes layout params, and it must be non-null if attachToParent
    // is true.
    View root = inflater.inflate(R.layout.utils_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UtilsAccountBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the ID being searched for, so the break carries it to the throw. A layout
    // lacking both tv_invoice and tv_revenue reports tv_invoice, and the lookup for tv_revenue
    // never runs.
    missingId: {
      id = R.id.iv_account_state;
      ImageView ivAccountState = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivAccountState == null) {
        break missingId;
      }

      id = R.id.ll_bank_account;
      LinearLayout llBankAccount = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llBankAccount == null) {
        break missingId;
      }

      id = R.id.ll_change_license;
      ConstraintLayout llChangeLicense = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (llChangeLicense == null) {
        break missingId;
      }

      id = R.id.ll_invoice;
      ConstraintLayout llInvoice = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (llInvoice == null) {
        break missingId;
      }

      id = R.id.ll_revenue_record;
      LinearLayout llRevenueRecord = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llRevenueRecord == null) {
        break missingId;
      }

      id = R.id.sv_setting;
      ScrollView svSetting = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (svSetting == null) {
        break missingId;
      }

      id = R.id.tv_account;
      TextView tvAccount = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAccount == null) {
        break missingId;
      }

      id = R.id.tv_account_alert;
      TextView tvAccountAlert = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAccountAlert == null) {
        break missingId;
      }

      id = R.id.tv_account_state;
      TextView tvAccountState = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAccountState == null) {
        break missingId;
      }

      id = R.id.tv_change_license;
      TextView tvChangeLicense = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvChangeLicense == null) {
        break missingId;
      }

      id = R.id.tv_driver_receive_payment;
      TextView tvDriverReceivePayment = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDriverReceivePayment == null) {
        break missingId;
      }

      id = R.id.tv_invoice;
      TextView tvInvoice = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvInvoice == null) {
        break missingId;
      }

      id = R.id.tv_revenue;
      TextView tvRevenue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvRevenue == null) {
        break missingId;
      }

      // The root cast happens last, after every child is found; a non-LinearLayout root throws
      // ClassCastException here rather than the missing-ID error.
      return new UtilsAccountBinding((LinearLayout) rootView, ivAccountState, llBankAccount,
          llChangeLicense, llInvoice, llRevenueRecord, svSetting, tvAccount, tvAccountAlert,
          tvAccountState, tvChangeLicense, tvDriverReceivePayment, tvInvoice, tvRevenue);
    }
    // getResourceName turns the numeric ID into its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
