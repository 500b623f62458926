/*
 * Binds the fragment_wallet_qr layout: a LinearLayout root holding an ImageView under iv_qrcode,
 * an included title bar and two TextViews. inflate produces the tree, and bind resolves iv_qrcode,
 * ll_title, tv_amount and tv_payer in that order. bind wraps the title bar in a
 * HelpTitleBarBinding and fails on the first absent ID.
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
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class WalletQrBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivQrcode;

  @NonNull
  public final HelpTitleBarBinding llTitle;

  @NonNull
  public final TextView tvAmount;

  @NonNull
  public final TextView tvPayer;

  private WalletQrBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivQrcode,
      @NonNull HelpTitleBarBinding llTitle, @NonNull TextView tvAmount, @NonNull TextView tvPayer) {
    this.rootView = rootView;
    this.ivQrcode = ivQrcode;
    this.llTitle = llTitle;
    this.tvAmount = tvAmount;
    this.tvPayer = tvPayer;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The parent passed to inflater.inflate only lends layout parameters, because attach is fixed at
   * false. Attaching happens through addView when attachToParent is true, which requires a
   * non-null parent.
   */
  @NonNull
  public static WalletQrBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_wallet_qr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WalletQrBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing; its ID is reported below.
    int id;
    missingId: {
      id = R.id.iv_qrcode;
      ImageView ivQrcode = ViewBindings.findChildViewById(rootView, id);
      if (ivQrcode == null) {
        break missingId;
      }

      id = R.id.ll_title;
      // The included title bar is found by its include ID and then wrapped. The null check comes
      // first, so HelpTitleBarBinding.bind is never handed null.
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      HelpTitleBarBinding binding_llTitle = HelpTitleBarBinding.bind(llTitle);

      id = R.id.tv_amount;
      TextView tvAmount = ViewBindings.findChildViewById(rootView, id);
      if (tvAmount == null) {
        break missingId;
      }

      id = R.id.tv_payer;
      TextView tvPayer = ViewBindings.findChildViewById(rootView, id);
      if (tvPayer == null) {
        break missingId;
      }

      return new WalletQrBinding((LinearLayout) rootView, ivQrcode, binding_llTitle, tvAmount,
          tvPayer);
    }
    // For a missing tv_payer, the message reads "Missing required view with ID: " followed by the
    // package-qualified name ending in id/tv_payer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
