/*
 * Binds the fragment_payment_change_voucher layout, rooted in a LinearLayoutCompat, to typed
 * references. These cover a nested title bar binding, a RecyclerView, a ScrollView, a CornerButton
 * and three text views. inflate builds the tree and delegates to bind, which checks each id in
 * order and throws on the first one missing.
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

public final class PaymentChangeVoucherBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final HelpTitleBarBinding titleBar;

  /**
   * Exposed as found. This binding sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView voucherList;

  @NonNull
  public final ScrollView payScroll;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView okText;

  /**
   * Bound from tv_other_pay_title but typed as CornerButton, so that element must be a
   * CornerButton.
   */
  @NonNull
  public final CornerButton otherPayTitleButton;

  @NonNull
  public final TextView useVoucherText;

  private PaymentChangeVoucherBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull HelpTitleBarBinding titleBar, @NonNull RecyclerView voucherList,
      @NonNull ScrollView payScroll, @NonNull TextView hintText, @NonNull TextView okText,
      @NonNull CornerButton otherPayTitleButton, @NonNull TextView useVoucherText) {
    this.rootView = rootView;
    this.titleBar = titleBar;
    this.voucherList = voucherList;
    this.payScroll = payScroll;
    this.hintText = hintText;
    this.okText = okText;
    this.otherPayTitleButton = otherPayTitleButton;
    this.useVoucherText = useVoucherText;
  }

  @NonNull
  public LinearLayoutCompat getRootView() {
    return rootView;
  }

  @NonNull
  public static PaymentChangeVoucherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params. The addView below attaches
    // the tree when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_payment_change_voucher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentChangeVoucherBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each search, so a break leaves it naming the first missing view. For
    // example, with sc_pay absent, id holds R.id.sc_pay after the title bar and list were found.
    missingId: {
      id = R.id.ll_title;
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      // Built as soon as ll_title is found, before the remaining views are checked. The title
      // bar's own children are handled by HelpTitleBarBinding.bind.
      HelpTitleBarBinding titleBar = HelpTitleBarBinding.bind(llTitle);

      id = R.id.recycler_view_voucher;
      RecyclerView voucherList = ViewBindings.findChildViewById(rootView, id);
      if (voucherList == null) {
        break missingId;
      }

      id = R.id.sc_pay;
      ScrollView payScroll = ViewBindings.findChildViewById(rootView, id);
      if (payScroll == null) {
        break missingId;
      }

      id = R.id.tv_other_pay_hint;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.tv_other_pay_ok;
      TextView okText = ViewBindings.findChildViewById(rootView, id);
      if (okText == null) {
        break missingId;
      }

      id = R.id.tv_other_pay_title;
      CornerButton otherPayTitleButton = ViewBindings.findChildViewById(rootView, id);
      if (otherPayTitleButton == null) {
        break missingId;
      }

      id = R.id.tv_use_phone_voucher;
      TextView useVoucherText = ViewBindings.findChildViewById(rootView, id);
      if (useVoucherText == null) {
        break missingId;
      }

      return new PaymentChangeVoucherBinding((LinearLayoutCompat) rootView, titleBar, voucherList,
          payScroll, hintText, okText, otherPayTitleButton, useVoucherText);
    }
    // The resource name makes the message show which layout entry is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
