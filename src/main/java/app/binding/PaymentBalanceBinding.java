/*
 * Binds the fragment_payment_balance layout, whose root is a LinearLayoutCompat. inflate builds
 * the tree and passes the root to bind. bind finds a CornerButton, a LinearLayout, an included
 * title bar, a ScrollView and a notification TextView in that order. The title bar is wrapped by
 * HelpTitleBarBinding.bind as soon as it is found, and the other views are stored as they are.
 * Callers reach each view through a public final field. The first view that cannot be found ends
 * bind with a NullPointerException naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.CornerButton;

public final class PaymentBalanceBinding {
   @NonNull
   private final LinearLayoutCompat rootView;
   @NonNull
   public final CornerButton btNext;
   @NonNull
   public final LinearLayout llRoot;
   @NonNull
   public final HelpTitleBarBinding llTitle;
   @NonNull
   public final ScrollView scPay;
   @NonNull
   public final TextView tvPaymentBalanceNotification;

   private PaymentBalanceBinding(@NonNull LinearLayoutCompat rootView, @NonNull CornerButton btNext,
      @NonNull LinearLayout llRoot, @NonNull HelpTitleBarBinding llTitle, @NonNull ScrollView scPay,
      @NonNull TextView tvPaymentBalanceNotification) {
      this.rootView = rootView;
      this.btNext = btNext;
      this.llRoot = llRoot;
      this.llTitle = llTitle;
      this.scPay = scPay;
      this.tvPaymentBalanceNotification = tvPaymentBalanceNotification;
   }

   @NonNull
   public LinearLayoutCompat getRoot() {
      return rootView;
   }

   @NonNull
   public static PaymentBalanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
      // attachToRoot is false so the inflater returns the layout root rather than the parent;
      // attaching happens below so bind gets the right view.
      View root = inflater.inflate(R.layout.fragment_payment_balance, parent, false);
      if (attachToParent) {
         // Throws NullPointerException if attachToParent is true and parent is null.
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static PaymentBalanceBinding bind(@NonNull View rootView) {
      // The id being looked up is kept so a missing view can be named in the error.
      int id;
      missingId: {
         id = R.id.bt_next;
         // The found view is typed as CornerButton by the assignment, so a view of another class
         // under bt_next would throw ClassCastException.
         CornerButton btNext = ViewBindings.findChildViewById(rootView, id);
         if (btNext == null) {
            break missingId;
         }

         id = R.id.ll_root;
         LinearLayout llRoot = ViewBindings.findChildViewById(rootView, id);
         if (llRoot == null) {
            break missingId;
         }

         id = R.id.ll_title;
         View llTitle = ViewBindings.findChildViewById(rootView, id);
         if (llTitle == null) {
            break missingId;
         }
         // Runs before sc_pay and the notification text are checked, so the title bar gets bound
         // even when a later lookup fails and bind throws.
         HelpTitleBarBinding binding_llTitle = HelpTitleBarBinding.bind(llTitle);

         id = R.id.sc_pay;
         ScrollView scPay = ViewBindings.findChildViewById(rootView, id);
         if (scPay == null) {
            break missingId;
         }

         id = R.id.tv_payment_balance_notification;
         TextView tvPaymentBalanceNotification = ViewBindings.findChildViewById(rootView, id);
         if (tvPaymentBalanceNotification == null) {
            break missingId;
         }

         // Throws ClassCastException if rootView is not a LinearLayoutCompat.
         return new PaymentBalanceBinding((LinearLayoutCompat) rootView, btNext, llRoot,
             binding_llTitle, scPay, tvPaymentBalanceNotification);
      }
      // For example, if bt_next, ll_root and ll_title are found but sc_pay is not, id is
      // R.id.sc_pay here and the message ends in id/sc_pay; tv_payment_balance_notification is
      // never searched for.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
