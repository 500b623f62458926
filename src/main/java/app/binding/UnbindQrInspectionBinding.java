/*
 * Binds the fragment_function_inspection_unbind_qr layout. Its FrameLayout root holds two
 * LinearLayoutCompat panels, a ZXingScannerView, a flash SwitchCompat, a delete TextView, a result
 * TextView and two title bars. inflate builds the tree and passes its root to bind, which checks
 * eight ids in order and wraps each title bar view in its own HelpTitleBarBinding. bind either
 * returns a binding with every field set or throws a NullPointerException naming the first missing
 * id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;

import com.energyworldlimited.onetaxi.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import androidx.viewbinding.ViewBindings;

public final class UnbindQrInspectionBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final LinearLayoutCompat llQueryPairQr;

  @NonNull
  public final LinearLayoutCompat llScanner;

  @NonNull
  public final ZXingScannerView scanner;

  @NonNull
  public final SwitchCompat swFlashLightEnable;

  @NonNull
  public final HelpTitleBarBinding titleQueryPairQr;

  @NonNull
  public final HelpTitleBarBinding titleScanner;

  @NonNull
  public final TextView tvDelete;

  @NonNull
  public final TextView tvQueryResult;

  private UnbindQrInspectionBinding(@NonNull FrameLayout root,
      @NonNull LinearLayoutCompat llQueryPairQr, @NonNull LinearLayoutCompat llScanner,
      @NonNull ZXingScannerView scanner, @NonNull SwitchCompat swFlashLightEnable,
      @NonNull HelpTitleBarBinding titleQueryPairQr, @NonNull HelpTitleBarBinding titleScanner,
      @NonNull TextView tvDelete, @NonNull TextView tvQueryResult) {
    this.root = root;
    this.llQueryPairQr = llQueryPairQr;
    this.llScanner = llScanner;
    this.scanner = scanner;
    this.swFlashLightEnable = swFlashLightEnable;
    this.titleQueryPairQr = titleQueryPairQr;
    this.titleScanner = titleScanner;
    this.tvDelete = tvDelete;
    this.tvQueryResult = tvQueryResult;
  }

  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static UnbindQrInspectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself. Attachment happens only through addView below,
    // which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_function_inspection_unbind_qr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UnbindQrInspectionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception below can name the missing view.
    int id;
    missingId: {
      id = R.id.ll_query_pair_qr;
      LinearLayoutCompat llQueryPairQr =
          (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (llQueryPairQr == null) {
        break missingId;
      }

      id = R.id.ll_scanner;
      LinearLayoutCompat llScanner = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (llScanner == null) {
        break missingId;
      }

      id = R.id.scanner;
      // The view with id scanner must be a ZXingScannerView in the layout. A different type with
      // this id fails the cast with ClassCastException.
      ZXingScannerView scanner = (ZXingScannerView) ViewBindings.findChildViewById(rootView, id);
      if (scanner == null) {
        break missingId;
      }

      id = R.id.sw_flash_light_enable;
      SwitchCompat swFlashLightEnable = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (swFlashLightEnable == null) {
        break missingId;
      }

      id = R.id.title_query_pair_qr;
      View titleQueryPairQr = ViewBindings.findChildViewById(rootView, id);
      if (titleQueryPairQr == null) {
        break missingId;
      }
      // Both title bars are searched for the same inner ids: tv_back, tv_help and tv_title.
      // Binding each bar from its own container view means each HelpTitleBarBinding holds the
      // views found under that bar only.
      HelpTitleBarBinding binding_titleQueryPairQr = HelpTitleBarBinding.bind(titleQueryPairQr);

      id = R.id.title_scanner;
      View titleScanner = ViewBindings.findChildViewById(rootView, id);
      if (titleScanner == null) {
        break missingId;
      }
      // If the scanner title bar lacks one of its inner views, the exception raised here names
      // that inner id, not title_scanner. tv_delete and tv_query_result are then never checked.
      HelpTitleBarBinding binding_titleScanner = HelpTitleBarBinding.bind(titleScanner);

      id = R.id.tv_delete;
      TextView tvDelete = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDelete == null) {
        break missingId;
      }

      id = R.id.tv_query_result;
      TextView tvQueryResult = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvQueryResult == null) {
        break missingId;
      }

      return new UnbindQrInspectionBinding((FrameLayout) rootView, llQueryPairQr, llScanner, scanner,
          swFlashLightEnable, binding_titleQueryPairQr, binding_titleScanner, tvDelete, tvQueryResult);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
