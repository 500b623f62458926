/*
 * Binds the fragment_wallet_add layout, whose root is a ScrollView. inflate builds the tree and
 * hands the root to bind. bind finds an EditText, the included title bar, a TextView and three
 * CornerButtons, in id order. The title bar is wrapped with HelpTitleBarBinding.bind and the other
 * views are kept as found. All are exposed through public final fields for the caller. The first
 * id with no view ends bind with a NullPointerException that names it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.CornerButton;

public final class WalletAddBinding {
   @NonNull
   private final ScrollView rootView;
   @NonNull
   public final EditText etAmount;
   @NonNull
   public final HelpTitleBarBinding llTitle;
   @NonNull
   public final CornerButton tvOtherPay;
   @NonNull
   public final TextView tvPayer;
   @NonNull
   public final CornerButton tvSelfPay;
   @NonNull
   public final CornerButton tvTransferMoney;

   private WalletAddBinding(@NonNull ScrollView rootView, @NonNull EditText etAmount,
      @NonNull HelpTitleBarBinding llTitle, @NonNull CornerButton tvOtherPay,
      @NonNull TextView tvPayer, @NonNull CornerButton tvSelfPay,
      @NonNull CornerButton tvTransferMoney) {
      this.rootView = rootView;
      this.etAmount = etAmount;
      this.llTitle = llTitle;
      this.tvOtherPay = tvOtherPay;
      this.tvPayer = tvPayer;
      this.tvSelfPay = tvSelfPay;
      this.tvTransferMoney = tvTransferMoney;
   }

   @NonNull
   public ScrollView getRoot() {
      return rootView;
   }

   @NonNull
   public static WalletAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
      // attachToRoot is false so the inflater returns the ScrollView root, which bind casts and
      // stores.
      View root = inflater.inflate(R.layout.fragment_wallet_add, parent, false);
      if (attachToParent) {
         // Throws NullPointerException if attachToParent is true and parent is null.
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static WalletAddBinding bind(@NonNull View rootView) {
      // The id being looked up is kept so a missing view can be named in the error.
      int id;
      missingId: {
         id = R.id.et_amount;
         EditText etAmount = ViewBindings.findChildViewById(rootView, id);
         if (etAmount == null) {
            // On this break id holds R.id.et_amount, which the thrown message names.
            break missingId;
         }

         id = R.id.ll_title;
         View llTitle = ViewBindings.findChildViewById(rootView, id);
         if (llTitle == null) {
            break missingId;
         }
         // Runs as soon as ll_title is found, before any of the four views that follow are
         // checked.
         HelpTitleBarBinding binding_llTitle = HelpTitleBarBinding.bind(llTitle);

         id = R.id.tv_other_pay;
         // The views under tv_other_pay, tv_self_pay and tv_transfer_money are typed as
         // CornerButton, so a view of another class under one of those ids throws
         // ClassCastException on assignment.
         CornerButton tvOtherPay = ViewBindings.findChildViewById(rootView, id);
         if (tvOtherPay == null) {
            break missingId;
         }

         id = R.id.tv_payer;
         TextView tvPayer = ViewBindings.findChildViewById(rootView, id);
         if (tvPayer == null) {
            break missingId;
         }

         id = R.id.tv_self_pay;
         CornerButton tvSelfPay = ViewBindings.findChildViewById(rootView, id);
         if (tvSelfPay == null) {
            break missingId;
         }

         id = R.id.tv_transfer_money;
         CornerButton tvTransferMoney = ViewBindings.findChildViewById(rootView, id);
         if (tvTransferMoney == null) {
            break missingId;
         }

         // The cast requires the layout root to be a ScrollView, or it throws ClassCastException.
         return new WalletAddBinding((ScrollView) rootView, etAmount, binding_llTitle, tvOtherPay,
             tvPayer, tvSelfPay, tvTransferMoney);
      }
      // For example, if all lookups up to tv_payer succeed but tv_self_pay is absent, the message
      // ends in id/tv_self_pay and tv_transfer_money is never searched for.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
