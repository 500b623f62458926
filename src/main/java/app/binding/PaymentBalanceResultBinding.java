/*
 * Binds the fragment_payment_balance_result layout, whose root is a LinearLayoutCompat. inflate
 * builds the tree and passes its root to bind. bind walks seven ids in a fixed order: two
 * CornerButtons, an ImageView, the included title bar, a ScrollView and two TextViews. It turns
 * the title bar into a HelpTitleBarBinding and returns a holder exposing all seven through public
 * final fields. If any id has no view, bind throws a NullPointerException naming the first such
 * id, and the views after it are not searched for.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.CornerButton;

public final class PaymentBalanceResultBinding {
   @NonNull
   private final LinearLayoutCompat rootView;
   @NonNull
   public final CornerButton btFinish;
   @NonNull
   public final CornerButton btRetry;
   @NonNull
   public final ImageView ivPaymentBalanceQrcode;
   @NonNull
   public final HelpTitleBarBinding llTitle;
   @NonNull
   public final ScrollView scPay;
   @NonNull
   public final TextView tvPaymentBalanceDesc;
   @NonNull
   public final TextView tvPaymentBalanceResult;

   private PaymentBalanceResultBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CornerButton btFinish, @NonNull CornerButton btRetry,
      @NonNull ImageView ivPaymentBalanceQrcode, @NonNull HelpTitleBarBinding llTitle,
      @NonNull ScrollView scPay, @NonNull TextView tvPaymentBalanceDesc,
      @NonNull TextView tvPaymentBalanceResult) {
      this.rootView = rootView;
      this.btFinish = btFinish;
      this.btRetry = btRetry;
      this.ivPaymentBalanceQrcode = ivPaymentBalanceQrcode;
      this.llTitle = llTitle;
      this.scPay = scPay;
      this.tvPaymentBalanceDesc = tvPaymentBalanceDesc;
      this.tvPaymentBalanceResult = tvPaymentBalanceResult;
   }

   @NonNull
   public LinearLayoutCompat getRoot() {
      return rootView;
   }

   @NonNull
   public static PaymentBalanceResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
      // Giving the parent with attachToRoot false lets it supply layout params while the returned
      // view stays the layout root that bind expects.
      View root = inflater.inflate(R.layout.fragment_payment_balance_result, parent, false);
      if (attachToParent) {
         // parent must be non-null when attachToParent is true, or addView throws
         // NullPointerException.
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static PaymentBalanceResultBinding bind(@NonNull View rootView) {
      // The id being looked up is kept so a missing view can be named in the error.
      int id;
      missingId: {
         id = R.id.bt_finish;
         CornerButton btFinish = ViewBindings.findChildViewById(rootView, id);
         if (btFinish == null) {
            // Breaking here leaves id at R.id.bt_finish, the first id tried, so the message names
            // it.
            break missingId;
         }

         id = R.id.bt_retry;
         CornerButton btRetry = ViewBindings.findChildViewById(rootView, id);
         if (btRetry == null) {
            // A missing bt_retry is reported even though bt_finish was found, because id now holds
            // R.id.bt_retry.
            break missingId;
         }

         id = R.id.iv_payment_balance_qrcode;
         ImageView ivPaymentBalanceQrcode = ViewBindings.findChildViewById(rootView, id);
         if (ivPaymentBalanceQrcode == null) {
            break missingId;
         }

         id = R.id.ll_title;
         View llTitle = ViewBindings.findChildViewById(rootView, id);
         if (llTitle == null) {
            break missingId;
         }
         // Bound as soon as ll_title is found, before sc_pay and the two TextViews are checked, so
         // a later failure still throws after this call.
         HelpTitleBarBinding binding_llTitle = HelpTitleBarBinding.bind(llTitle);

         id = R.id.sc_pay;
         ScrollView scPay = ViewBindings.findChildViewById(rootView, id);
         if (scPay == null) {
            break missingId;
         }

         id = R.id.tv_payment_balance_desc;
         TextView tvPaymentBalanceDesc = ViewBindings.findChildViewById(rootView, id);
         if (tvPaymentBalanceDesc == null) {
            break missingId;
         }

         id = R.id.tv_payment_balance_result;
         TextView tvPaymentBalanceResult = ViewBindings.findChildViewById(rootView, id);
         if (tvPaymentBalanceResult == null) {
            break missingId;
         }

         // The cast throws ClassCastException if the root is not a LinearLayoutCompat.
         return new PaymentBalanceResultBinding((LinearLayoutCompat) rootView, btFinish, btRetry,
             ivPaymentBalanceQrcode, binding_llTitle, scPay, tvPaymentBalanceDesc,
             tvPaymentBalanceResult);
      }
      // getResourceName returns the full package:id/entry name. For example, if everything up to
      // sc_pay is found but tv_payment_balance_desc is missing, the message ends in
      // id/tv_payment_balance_desc. tv_payment_balance_result is not searched for in that case.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
