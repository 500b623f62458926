/*
 * Turns the utils_payment_cash_qrcode layout into typed references: a NestedScrollView root and
 * seven children, namely an ImageView, a LinearLayout, a RecyclerView and four TextViews. inflate
 * creates the tree detached, attaches it on request and delegates to bind. bind checks each child
 * id in a fixed order and returns one immutable holder or throws for the first absent id. The
 * scrollView field is not a child but the root itself, so it has no lookup and no missing-id case.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

/**
 * A view binding utility class that always create a new bind
 * instead of reusing the bind in previous usage of the same layout.
 */
public final class PaymentCashQrcodeBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView ivQrcodeToken;

  @NonNull
  public final LinearLayout llQrcodeToken;

  @NonNull
  public final RecyclerView recyclerViewQrcodeList;

  /**
   * Holds the same object as rootView, so scrollView and getRoot return one and the same instance.
   */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final TextView tvQrcodeAlert;

  @NonNull
  public final TextView tvQrcodeAmount;

  @NonNull
  public final TextView tvQrcodeButton;

  @NonNull
  public final TextView tvQrcodeMsg;

  /**
   * Only bind calls this, passing the root twice: once as rootView and once as scrollView.
   */
  private PaymentCashQrcodeBinding(@NonNull NestedScrollView rootView,
      @NonNull ImageView ivQrcodeToken, @NonNull LinearLayout llQrcodeToken,
      @NonNull RecyclerView recyclerViewQrcodeList, @NonNull NestedScrollView scrollView,
      @NonNull TextView tvQrcodeAlert, @NonNull TextView tvQrcodeAmount,
      @NonNull TextView tvQrcodeButton, @NonNull TextView tvQrcodeMsg) {
    this.rootView = rootView;
    this.ivQrcodeToken = ivQrcodeToken;
    this.llQrcodeToken = llQrcodeToken;
    this.recyclerViewQrcodeList = recyclerViewQrcodeList;
    this.scrollView = scrollView;
    this.tvQrcodeAlert = tvQrcodeAlert;
    this.tvQrcodeAmount = tvQrcodeAmount;
    this.tvQrcodeButton = tvQrcodeButton;
    this.tvQrcodeMsg = tvQrcodeMsg;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentCashQrcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false lets parent supply layout params without attaching the view. parent is
    // dereferenced only when attachToParent is true.
    View root = inflater.inflate(R.layout.utils_payment_cash_qrcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentCashQrcodeBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported.
    int id;
    // id is set before each lookup, so after a break it names the missing view. Only the first
    // absent id in this order is reported.
    missingId: {
      id = R.id.iv_qrcode_token;
      ImageView ivQrcodeToken = ViewBindings.findChildViewById(rootView, R.id.iv_qrcode_token);
      if (ivQrcodeToken == null) {
        break missingId;
      }

      id = R.id.ll_qrcode_token;
      LinearLayout llQrcodeToken = ViewBindings.findChildViewById(rootView, R.id.ll_qrcode_token);
      if (llQrcodeToken == null) {
        break missingId;
      }

      id = R.id.recycler_view_qrcode_list;
      RecyclerView recyclerViewQrcodeList = ViewBindings.findChildViewById(rootView, R.id.recycler_view_qrcode_list);
      if (recyclerViewQrcodeList == null) {
        break missingId;
      }

      // findChildViewById searches the root's descendants rather than the root itself, so the root
      // is taken by a direct cast here. The cast throws ClassCastException if the root is not a
      // NestedScrollView.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      id = R.id.tv_qrcode_alert;
      TextView tvQrcodeAlert = ViewBindings.findChildViewById(rootView, R.id.tv_qrcode_alert);
      if (tvQrcodeAlert == null) {
        break missingId;
      }

      id = R.id.tv_qrcode_amount;
      TextView tvQrcodeAmount = ViewBindings.findChildViewById(rootView, R.id.tv_qrcode_amount);
      if (tvQrcodeAmount == null) {
        break missingId;
      }

      id = R.id.tv_qrcode_button;
      TextView tvQrcodeButton = ViewBindings.findChildViewById(rootView, R.id.tv_qrcode_button);
      if (tvQrcodeButton == null) {
        break missingId;
      }

      id = R.id.tv_qrcode_msg;
      TextView tvQrcodeMsg = ViewBindings.findChildViewById(rootView, R.id.tv_qrcode_msg);
      if (tvQrcodeMsg == null) {
        break missingId;
      }

      return new PaymentCashQrcodeBinding((NestedScrollView) rootView, ivQrcodeToken, llQrcodeToken,
          recyclerViewQrcodeList, scrollView, tvQrcodeAlert, tvQrcodeAmount, tvQrcodeButton,
          tvQrcodeMsg);
    }
    // The resource name has the form package:id/entry, so the message names the layout id, for
    // example recycler_view_qrcode_list.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
