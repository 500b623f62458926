/*
 * Binds the fragment_payment_waiting layout to a loading indicator and two TextViews under a
 * LinearLayoutCompat root. inflate turns the layout into views and calls bind. bind looks up
 * loading, tv_alert and tv_desc in that order, and either returns a binding whose fields are all
 * non-null or throws a NullPointerException that names the first absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Utils.LoadingUtils.AVLoadingIndicatorView;

import androidx.viewbinding.ViewBindings;

public final class PaymentWaitingBinding {
  @NonNull
  private final LinearLayoutCompat root;

  @NonNull
  public final AVLoadingIndicatorView loading;

  @NonNull
  public final TextView tvAlert;

  @NonNull
  public final TextView tvDesc;

  private PaymentWaitingBinding(@NonNull LinearLayoutCompat root,
      @NonNull AVLoadingIndicatorView loading, @NonNull TextView tvAlert, @NonNull TextView tvDesc) {
    this.root = root;
    this.loading = loading;
    this.tvAlert = tvAlert;
    this.tvDesc = tvDesc;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return root;
  }

  @NonNull
  public static PaymentWaitingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_payment_waiting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentWaitingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception below can name the missing view.
    int id;
    missingId: {
      // A view with id loading that exists but is not an AVLoadingIndicatorView fails the cast
      // with ClassCastException instead of reaching the named-id exception.
      id = R.id.loading;
      AVLoadingIndicatorView loading =
          (AVLoadingIndicatorView) ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.tv_alert;
      TextView tvAlert = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAlert == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView tvDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      return new PaymentWaitingBinding((LinearLayoutCompat) rootView, loading, tvAlert, tvDesc);
    }
    // getResourceName turns the int id into its full package:type/entry name, so the message shows
    // the layout id rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
