package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Utils.LoadingUtils.AVLoadingIndicatorView;

/**
 * Holds the waiting views of utils_payment_signing_trans, the e-signing transaction dialog.
 */
public final class ProgressBinding {
   @NonNull
   private final LinearLayout rootView;
   @NonNull
   public final TextView companyText;
   @NonNull
   public final TextView qrCodeText;
   @NonNull
   public final TextView amountText;
   @NonNull
   public final TextView detailText;
   @NonNull
   public final LinearLayoutCompat messageView;
   @NonNull
   public final AVLoadingIndicatorView progressIndicator;
   @NonNull
   public final TextView cancelButton;

   private ProgressBinding(@NonNull LinearLayout rootView, @NonNull TextView companyText,
      @NonNull TextView qrCodeText, @NonNull TextView amountText, @NonNull TextView detailText,
      @NonNull LinearLayoutCompat messageView, @NonNull AVLoadingIndicatorView progressIndicator,
      @NonNull TextView cancelButton) {
      this.rootView = rootView;
      this.companyText = companyText;
      this.qrCodeText = qrCodeText;
      this.amountText = amountText;
      this.detailText = detailText;
      this.messageView = messageView;
      this.progressIndicator = progressIndicator;
      this.cancelButton = cancelButton;
   }

   @NonNull
   public LinearLayout getRoot() {
      return rootView;
   }

   @NonNull
   public static ProgressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
      // Inflated detached; attachToParent true with a null parent throws in addView.
      View root = inflater.inflate(R.layout.utils_payment_signing_trans, parent, false);
      if (attachToParent) {
         parent.addView(root);
      }
      return bind(root);
   }

   @NonNull
   public static ProgressBinding bind(@NonNull View rootView) {
      // The id being looked up is kept so a missing view can be named in the error.
      int id;
      // Stops at the first missing view and reports its id; later ids are not checked.
      missingId: {
         id = R.id.tv_company;
         TextView companyText = ViewBindings.findChildViewById(rootView, id);
         if (companyText == null) {
            break missingId;
         }

         id = R.id.tv_phone;
         TextView qrCodeText = ViewBindings.findChildViewById(rootView, id);
         if (qrCodeText == null) {
            break missingId;
         }

         id = R.id.tv_cash;
         TextView amountText = ViewBindings.findChildViewById(rootView, id);
         if (amountText == null) {
            break missingId;
         }

         id = R.id.tv_signing_data;
         TextView detailText = ViewBindings.findChildViewById(rootView, id);
         if (detailText == null) {
            break missingId;
         }

         id = R.id.ll_old_signing_data;
         LinearLayoutCompat messageView = ViewBindings.findChildViewById(rootView, id);
         if (messageView == null) {
            break missingId;
         }

         id = R.id.indicator;
         AVLoadingIndicatorView progressIndicator = ViewBindings.findChildViewById(rootView, id);
         if (progressIndicator == null) {
            break missingId;
         }

         id = R.id.bt_cancel;
         TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
         if (cancelButton == null) {
            break missingId;
         }

         // The root must be a LinearLayout or this cast throws.
         return new ProgressBinding((LinearLayout) rootView, companyText, qrCodeText, amountText,
             detailText, messageView, progressIndicator, cancelButton);
      }
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
   }
}
