/*
 * Binds the fragment_payment_paper_voucher_help layout's views to typed fields. inflate creates
 * the tree and passes the root to bind. bind finds two CornerButton views, a LinearLayoutCompat, a
 * title view and three TextViews, all by id and in a fixed order. It wraps the title view in a
 * HelpTitleBarBinding and builds the binding with the root cast to LinearLayoutCompat. The first
 * id that is not found ends the lookup with a NullPointerException naming that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.CornerButton;

public final class PaperVoucherHelpBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final CornerButton btCancelBindHelp;

  @NonNull
  public final CornerButton btOk;

  @NonNull
  public final LinearLayoutCompat llPay;

  @NonNull
  public final HelpTitleBarBinding titleBar;

  @NonNull
  public final TextView tvCancelBindHelp;

  @NonNull
  public final TextView tvHintText;

  @NonNull
  public final TextView tvOriginalPrice;

  private PaperVoucherHelpBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CornerButton btCancelBindHelp, @NonNull CornerButton btOk,
      @NonNull LinearLayoutCompat llPay, @NonNull HelpTitleBarBinding titleBar,
      @NonNull TextView tvCancelBindHelp, @NonNull TextView tvHintText,
      @NonNull TextView tvOriginalPrice) {
    this.rootView = rootView;
    this.btCancelBindHelp = btCancelBindHelp;
    this.btOk = btOk;
    this.llPay = llPay;
    this.titleBar = titleBar;
    this.tvCancelBindHelp = tvCancelBindHelp;
    this.tvHintText = tvHintText;
    this.tvOriginalPrice = tvOriginalPrice;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static PaperVoucherHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root for bind while still taking layout params from
    // parent. Attachment happens afterwards only on request, and then parent must not be null.
    View root = inflater.inflate(R.layout.fragment_payment_paper_voucher_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaperVoucherHelpBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its resource id for the error message.
    int id;
    // id is updated before every lookup so that, after a break, it identifies the failing view.
    // For example, if bt_cancel_bind_help is found but bt_ok is not, id holds R.id.bt_ok, and the
    // later views are never searched for.
    missingId: {
      id = R.id.bt_cancel_bind_help;
      CornerButton btCancelBindHelp = ViewBindings.findChildViewById(rootView, id);
      if (btCancelBindHelp == null) {
        break missingId;
      }

      id = R.id.bt_ok;
      CornerButton btOk = ViewBindings.findChildViewById(rootView, id);
      if (btOk == null) {
        break missingId;
      }

      id = R.id.ll_pay;
      LinearLayoutCompat llPay = ViewBindings.findChildViewById(rootView, id);
      if (llPay == null) {
        break missingId;
      }

      // The ll_title view feeds HelpTitleBarBinding.bind, and the result is stored as titleBar;
      // that binding is built before the remaining TextViews are checked.
      id = R.id.ll_title;
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      HelpTitleBarBinding binding_llTitle = HelpTitleBarBinding.bind(llTitle);

      id = R.id.tv_cancel_bind_help;
      TextView tvCancelBindHelp = ViewBindings.findChildViewById(rootView, id);
      if (tvCancelBindHelp == null) {
        break missingId;
      }

      id = R.id.tv_hint_text;
      TextView tvHintText = ViewBindings.findChildViewById(rootView, id);
      if (tvHintText == null) {
        break missingId;
      }

      id = R.id.tv_original_price;
      TextView tvOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginalPrice == null) {
        break missingId;
      }

      // The root cast throws ClassCastException unless the layout's root element is a
      // LinearLayoutCompat.
      return new PaperVoucherHelpBinding((LinearLayoutCompat) rootView, btCancelBindHelp, btOk,
          llPay, binding_llTitle, tvCancelBindHelp, tvHintText, tvOriginalPrice);
    }
    // This line runs only after a break from the labeled block; the message carries the resource
    // name of the first missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
