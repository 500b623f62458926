/*
 * Binds the fragment_payment_change_other_pay layout to typed fields under a LinearLayoutCompat
 * root: a title bar binding, two RecyclerViews, a ScrollView, a CornerButton and a TextView.
 * inflate builds the tree from the layout and forwards the root to bind. bind resolves six IDs in
 * a fixed order and constructs the binding only after every one is found, so no field of a
 * returned binding is null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.CornerButton;

public final class PaymentChangeOtherPayBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final HelpTitleBarBinding llTitle;

  /**
   * recyclerViewOffset and recyclerViewOtherPay are separate lists with their own IDs. The binding
   * sets no adapter or layout manager on either.
   */
  @NonNull
  public final RecyclerView recyclerViewOffset;

  @NonNull
  public final RecyclerView recyclerViewOtherPay;

  @NonNull
  public final ScrollView scPay;

  /**
   * Typed as CornerButton, not TextView, so the view found under tv_other_pay_title is treated as
   * that class.
   */
  @NonNull
  public final CornerButton tvOtherPayTitle;

  @NonNull
  public final TextView tvUseVoucher;

  private PaymentChangeOtherPayBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull HelpTitleBarBinding llTitle, @NonNull RecyclerView recyclerViewOffset,
      @NonNull RecyclerView recyclerViewOtherPay, @NonNull ScrollView scPay,
      @NonNull CornerButton tvOtherPayTitle, @NonNull TextView tvUseVoucher) {
    this.rootView = rootView;
    this.llTitle = llTitle;
    this.recyclerViewOffset = recyclerViewOffset;
    this.recyclerViewOtherPay = recyclerViewOtherPay;
    this.scPay = scPay;
    this.tvOtherPayTitle = tvOtherPayTitle;
    this.tvUseVoucher = tvUseVoucher;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * The parent only lends layout parameters during inflation. The view is attached through addView
   * when attachToParent is true, and that branch calls into parent, so parent must then be
   * non-null.
   */
  @NonNull
  public static PaymentChangeOtherPayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_payment_change_other_pay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentChangeOtherPayBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing; its ID is reported below.
    int id;
    // The lookup order decides which ID is reported when several views are missing: ll_title is
    // checked first and tv_use_voucher last.
    missingId: {
      id = R.id.ll_title;
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      HelpTitleBarBinding binding_llTitle = HelpTitleBarBinding.bind(llTitle);

      id = R.id.recycler_view_offset;
      RecyclerView recyclerViewOffset = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewOffset == null) {
        break missingId;
      }

      id = R.id.recycler_view_other_pay;
      RecyclerView recyclerViewOtherPay = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewOtherPay == null) {
        break missingId;
      }

      id = R.id.sc_pay;
      ScrollView scPay = ViewBindings.findChildViewById(rootView, id);
      if (scPay == null) {
        break missingId;
      }

      id = R.id.tv_other_pay_title;
      CornerButton tvOtherPayTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvOtherPayTitle == null) {
        break missingId;
      }

      id = R.id.tv_use_voucher;
      TextView tvUseVoucher = ViewBindings.findChildViewById(rootView, id);
      if (tvUseVoucher == null) {
        break missingId;
      }

      return new PaymentChangeOtherPayBinding((LinearLayoutCompat) rootView, binding_llTitle,
          recyclerViewOffset, recyclerViewOtherPay, scPay, tvOtherPayTitle, tvUseVoucher);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
