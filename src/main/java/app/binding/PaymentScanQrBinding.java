/*
 * Turns the utils_payment_scan_qr layout into typed references: a LinearLayout root that also
 * serves as contentLayout, a ZXingScannerView from the barcodescanner library, a SwitchCompat and
 * a TextView. inflate builds the tree detached, attaches it on request and delegates to bind. bind
 * returns one holder, or throws naming the first absent id among scanner, sw_flash_light_enable
 * and tv_hint, checked in that order.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * A view binding utility class that always create a new bind
 * instead of reusing the bind in previous usage of the same layout.
 */
public final class PaymentScanQrBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView; bind assigns it from the root, not by lookup.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ZXingScannerView scanner;

  @NonNull
  public final SwitchCompat swFlashLightEnable;

  @NonNull
  public final TextView tvHint;

  private PaymentScanQrBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull ZXingScannerView scanner,
      @NonNull SwitchCompat swFlashLightEnable, @NonNull TextView tvHint) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.scanner = scanner;
    this.swFlashLightEnable = swFlashLightEnable;
    this.tvHint = tvHint;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentScanQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument defers attachment to addView. parent must be non-null when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.utils_payment_scan_qr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentScanQrBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported.
    int id;
    missingId: {
      // The cast runs before any id is assigned, but no break occurs before the first id
      // assignment, so id is still set on every path to the report below. The cast throws
      // ClassCastException if the root is not a LinearLayout.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.scanner;
      ZXingScannerView scanner = ViewBindings.findChildViewById(rootView, R.id.scanner);
      if (scanner == null) {
        break missingId;
      }

      id = R.id.sw_flash_light_enable;
      SwitchCompat swFlashLightEnable = ViewBindings.findChildViewById(rootView, R.id.sw_flash_light_enable);
      if (swFlashLightEnable == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, R.id.tv_hint);
      if (tvHint == null) {
        break missingId;
      }

      return new PaymentScanQrBinding((LinearLayout) rootView, contentLayout, scanner,
          swFlashLightEnable, tvHint);
    }
    // Turns the missing id into its resource name, of the form package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
