/*
 * Binds the fragment_payment_qr_code layout's views to typed fields. inflate creates the view tree
 * and passes its root to bind. bind resolves an ImageView, a LinearLayout, a title view, a
 * RecyclerView and four TextViews, each by id in a fixed order, and wraps the title view in a
 * HelpTitleBarBinding. If every lookup succeeds, it returns one instance over a LinearLayout root.
 * Otherwise it throws a NullPointerException naming the first id it could not find.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class PaymentQrCodeBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivQrcodeToken;

  @NonNull
  public final LinearLayout llQrcodeToken;

  @NonNull
  public final HelpTitleBarBinding titleBar;

  @NonNull
  public final RecyclerView recyclerViewQrcodeList;

  @NonNull
  public final TextView tvQrcodeAlert;

  @NonNull
  public final TextView tvQrcodeAmount;

  @NonNull
  public final TextView tvQrcodeButton;

  @NonNull
  public final TextView tvQrcodeMsg;

  private PaymentQrCodeBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivQrcodeToken,
      @NonNull LinearLayout llQrcodeToken, @NonNull HelpTitleBarBinding titleBar,
      @NonNull RecyclerView recyclerViewQrcodeList, @NonNull TextView tvQrcodeAlert,
      @NonNull TextView tvQrcodeAmount, @NonNull TextView tvQrcodeButton,
      @NonNull TextView tvQrcodeMsg) {
    this.rootView = rootView;
    this.ivQrcodeToken = ivQrcodeToken;
    this.llQrcodeToken = llQrcodeToken;
    this.titleBar = titleBar;
    this.recyclerViewQrcodeList = recyclerViewQrcodeList;
    this.tvQrcodeAlert = tvQrcodeAlert;
    this.tvQrcodeAmount = tvQrcodeAmount;
    this.tvQrcodeButton = tvQrcodeButton;
    this.tvQrcodeMsg = tvQrcodeMsg;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false makes inflate return the layout root, which bind needs, and not the
    // parent. A true attachToParent then adds the root by hand and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_payment_qr_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentQrCodeBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its resource id for the error message.
    int id;
    // A break out of this block skips the constructor and lands on the error path with id still
    // set to the lookup that failed.
    missingId: {
      id = R.id.iv_qrcode_token;
      // findChildViewById is generic, so a view found under this id but of another class fails
      // with ClassCastException at this assignment, not with the missing-view error.
      ImageView ivQrcodeToken = ViewBindings.findChildViewById(rootView, id);
      if (ivQrcodeToken == null) {
        break missingId;
      }

      id = R.id.ll_qrcode_token;
      LinearLayout llQrcodeToken = ViewBindings.findChildViewById(rootView, id);
      if (llQrcodeToken == null) {
        break missingId;
      }

      // The view with id ll_title becomes the titleBar field through HelpTitleBarBinding.bind; its
      // field name differs from its id.
      id = R.id.ll_title;
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      HelpTitleBarBinding binding_llTitle = HelpTitleBarBinding.bind(llTitle);

      id = R.id.recycler_view_qrcode_list;
      RecyclerView recyclerViewQrcodeList = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewQrcodeList == null) {
        break missingId;
      }

      id = R.id.tv_qrcode_alert;
      TextView tvQrcodeAlert = ViewBindings.findChildViewById(rootView, id);
      if (tvQrcodeAlert == null) {
        break missingId;
      }

      id = R.id.tv_qrcode_amount;
      TextView tvQrcodeAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvQrcodeAmount == null) {
        break missingId;
      }

      id = R.id.tv_qrcode_button;
      TextView tvQrcodeButton = ViewBindings.findChildViewById(rootView, id);
      if (tvQrcodeButton == null) {
        break missingId;
      }

      id = R.id.tv_qrcode_msg;
      TextView tvQrcodeMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvQrcodeMsg == null) {
        break missingId;
      }

      // The root cast succeeds only if the layout's root element is a LinearLayout.
      return new PaymentQrCodeBinding((LinearLayout) rootView, ivQrcodeToken, llQrcodeToken,
          binding_llTitle, recyclerViewQrcodeList, tvQrcodeAlert, tvQrcodeAmount, tvQrcodeButton,
          tvQrcodeMsg);
    }
    // getResourceName maps the stored int id to its package:type/name string, so the exception
    // names the layout entry instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
