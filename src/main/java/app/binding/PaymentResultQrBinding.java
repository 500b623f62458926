/*
 * Binds the fragment_payment_result_qr layout: an ImageView for a QR image, four TextViews for its
 * title, content and caution text, and a title bar wrapped in HelpTitleBarBinding. inflate builds
 * the tree from the layout and hands the root to bind. bind checks each id in turn and either
 * returns the filled binding or throws a NullPointerException naming the first id it could not
 * find. getRoot gives the LinearLayoutCompat root to whatever shows it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.energyworldlimited.onetaxi.R;

import androidx.viewbinding.ViewBindings;

public final class PaymentResultQrBinding {
  @NonNull
  private final LinearLayoutCompat root;

  @NonNull
  public final ImageView ivQrcode;

  @NonNull
  public final HelpTitleBarBinding llTitle;

  @NonNull
  public final TextView tvQrcodeCautionContent;

  @NonNull
  public final TextView tvQrcodeCautionTitle;

  @NonNull
  public final TextView tvQrcodeContent;

  @NonNull
  public final TextView tvQrcodeTitle;

  private PaymentResultQrBinding(@NonNull LinearLayoutCompat root, @NonNull ImageView ivQrcode,
      @NonNull HelpTitleBarBinding llTitle, @NonNull TextView tvQrcodeCautionContent,
      @NonNull TextView tvQrcodeCautionTitle, @NonNull TextView tvQrcodeContent,
      @NonNull TextView tvQrcodeTitle) {
    this.root = root;
    this.ivQrcode = ivQrcode;
    this.llTitle = llTitle;
    this.tvQrcodeCautionContent = tvQrcodeCautionContent;
    this.tvQrcodeCautionTitle = tvQrcodeCautionTitle;
    this.tvQrcodeContent = tvQrcodeContent;
    this.tvQrcodeTitle = tvQrcodeTitle;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return root;
  }

  @NonNull
  public static PaymentResultQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, the root stays detached until the caller adds getRoot somewhere.
    // With true, addView places it in parent at once, so parent must not be null then.
    View root = inflater.inflate(R.layout.fragment_payment_result_qr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentResultQrBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception below can name the missing view.
    int id;
    missingId: {
      id = R.id.iv_qrcode;
      ImageView ivQrcode = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivQrcode == null) {
        break missingId;
      }

      id = R.id.ll_title;
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      // HelpTitleBarBinding.bind searches only inside the ll_title view, so tv_back, tv_help and
      // tv_title must sit under it. The nested binding is then exposed as llTitle.
      HelpTitleBarBinding binding_llTitle = HelpTitleBarBinding.bind(llTitle);

      id = R.id.tv_qrcode_caution_content;
      TextView tvQrcodeCautionContent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvQrcodeCautionContent == null) {
        break missingId;
      }

      id = R.id.tv_qrcode_caution_title;
      TextView tvQrcodeCautionTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvQrcodeCautionTitle == null) {
        break missingId;
      }

      id = R.id.tv_qrcode_content;
      TextView tvQrcodeContent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvQrcodeContent == null) {
        break missingId;
      }

      id = R.id.tv_qrcode_title;
      TextView tvQrcodeTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvQrcodeTitle == null) {
        break missingId;
      }

      return new PaymentResultQrBinding((LinearLayoutCompat) rootView, ivQrcode, binding_llTitle,
          tvQrcodeCautionContent, tvQrcodeCautionTitle, tvQrcodeContent, tvQrcodeTitle);
    }
    // Worked case: if every view exists except tv_qrcode_title, id is last set to
    // R.id.tv_qrcode_title before the break, so the message names that one id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
