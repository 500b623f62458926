/*
 * Wraps an inflated screen layout in one object that holds a typed, non-null reference to each of
 * its 27 named child views, plus the FrameLayout root. inflate builds the view tree and optionally
 * attaches it to a parent, then hands it to bind. bind looks up every id in a fixed order and
 * either builds the object through the private constructor or throws for the first id it cannot
 * find. Six of the fields are nested HelpTitleBarBinding objects, each built from an included
 * title bar view rather than holding the bare view. After construction the fields are final, so
 * callers can use them without null checks.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;

import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * 视图绑定（layout文件：fragment_function_inspection_bind_qr.xml）
 */
public final class FunctionInspectionBindQrBinding {
  /**
   * Root of the whole tree. It is private and read through getRoot, which is the view a fragment
   * or activity should install or return.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button queryByMvpnButton;

  @NonNull
  public final EditText pairMvpnEditText;

  @NonNull
  public final AppCompatEditText queryByMvpnEditText;

  @NonNull
  public final LinearLayoutCompat confirmPairQrLayout;

  @NonNull
  public final LinearLayoutCompat inspectionResultLayout;

  @NonNull
  public final LinearLayoutCompat mvpnLayout;

  @NonNull
  public final LinearLayoutCompat queryPairQrLayout;

  @NonNull
  public final LinearLayoutCompat queryUnpairQrLayout;

  @NonNull
  public final LinearLayoutCompat scannerLayout;

  @NonNull
  public final LinearLayoutCompat webViewLayout;

  /**
   * Typed as the scanner view class itself, so callers can use its own methods without casting the
   * result of a lookup.
   */
  @NonNull
  public final ZXingScannerView scanner;

  @NonNull
  public final SwitchCompat flashLightSwitch;

  /**
   * Each title field is a nested binding over an included title bar view, so its inner views are
   * reached through it, for example confirmPairQrTitle's own fields.
   */
  @NonNull
  public final HelpTitleBarBinding confirmPairQrTitle;

  @NonNull
  public final HelpTitleBarBinding inspectionResultTitle;

  @NonNull
  public final HelpTitleBarBinding queryPairQrTitle;

  @NonNull
  public final HelpTitleBarBinding queryUnpairQrTitle;

  @NonNull
  public final HelpTitleBarBinding scannerTitle;

  @NonNull
  public final HelpTitleBarBinding webViewTitle;

  @NonNull
  public final TextView confirmText;

  @NonNull
  public final TextView confirmDescText;

  @NonNull
  public final TextView inspectionText;

  @NonNull
  public final TextView inspectionFinishText;

  @NonNull
  public final TextView inspectionResultText;

  @NonNull
  public final TextView pairText;

  @NonNull
  public final TextView queryResultText;

  @NonNull
  public final TextView updateMvpnText;

  /**
   * The last view checked by bind, so it is only reported as missing when all 26 earlier lookups
   * found their views.
   */
  @NonNull
  public final WebView webView;

  /**
   * Private, so bind is the only way to get an instance and every reference passed in has already
   * passed a null check.
   */
  private FunctionInspectionBindQrBinding(@NonNull FrameLayout rootView,
      @NonNull Button queryByMvpnButton, @NonNull EditText pairMvpnEditText,
      @NonNull AppCompatEditText queryByMvpnEditText,
      @NonNull LinearLayoutCompat confirmPairQrLayout,
      @NonNull LinearLayoutCompat inspectionResultLayout, @NonNull LinearLayoutCompat mvpnLayout,
      @NonNull LinearLayoutCompat queryPairQrLayout, @NonNull LinearLayoutCompat queryUnpairQrLayout,
      @NonNull LinearLayoutCompat scannerLayout, @NonNull LinearLayoutCompat webViewLayout,
      @NonNull ZXingScannerView scanner, @NonNull SwitchCompat flashLightSwitch,
      @NonNull HelpTitleBarBinding confirmPairQrTitle,
      @NonNull HelpTitleBarBinding inspectionResultTitle,
      @NonNull HelpTitleBarBinding queryPairQrTitle,
      @NonNull HelpTitleBarBinding queryUnpairQrTitle, @NonNull HelpTitleBarBinding scannerTitle,
      @NonNull HelpTitleBarBinding webViewTitle, @NonNull TextView confirmText,
      @NonNull TextView confirmDescText, @NonNull TextView inspectionText,
      @NonNull TextView inspectionFinishText, @NonNull TextView inspectionResultText,
      @NonNull TextView pairText, @NonNull TextView queryResultText,
      @NonNull TextView updateMvpnText, @NonNull WebView webView) {
    this.rootView = rootView;
    this.queryByMvpnButton = queryByMvpnButton;
    this.pairMvpnEditText = pairMvpnEditText;
    this.queryByMvpnEditText = queryByMvpnEditText;
    this.confirmPairQrLayout = confirmPairQrLayout;
    this.inspectionResultLayout = inspectionResultLayout;
    this.mvpnLayout = mvpnLayout;
    this.queryPairQrLayout = queryPairQrLayout;
    this.queryUnpairQrLayout = queryUnpairQrLayout;
    this.scannerLayout = scannerLayout;
    this.webViewLayout = webViewLayout;
    this.scanner = scanner;
    this.flashLightSwitch = flashLightSwitch;
    this.confirmPairQrTitle = confirmPairQrTitle;
    this.inspectionResultTitle = inspectionResultTitle;
    this.queryPairQrTitle = queryPairQrTitle;
    this.queryUnpairQrTitle = queryUnpairQrTitle;
    this.scannerTitle = scannerTitle;
    this.webViewTitle = webViewTitle;
    this.confirmText = confirmText;
    this.confirmDescText = confirmDescText;
    this.inspectionText = inspectionText;
    this.inspectionFinishText = inspectionFinishText;
    this.inspectionResultText = inspectionResultText;
    this.pairText = pairText;
    this.queryResultText = queryResultText;
    this.updateMvpnText = updateMvpnText;
    this.webView = webView;
  }

  /**
   * Returns the same object that was passed to bind, typed as FrameLayout rather than View.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The parent goes to the inflater with attachToRoot false, so it is used only to build the
   * root's layout params, and attaching is done by hand afterwards. A true attachToParent with a
   * null parent throws NullPointerException at addView. Because the root is added before bind
   * runs, a failed bind still leaves the new root inside the parent.
   */
  @NonNull
  public static FunctionInspectionBindQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_function_inspection_bind_qr, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FunctionInspectionBindQrBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is set before each lookup so that a break at any point leaves the id of the view that
      // was just missed.
      id = R.id.bt_query_by_mvpn;
      // findChildViewById searches the tree under rootView and returns null when no child has the
      // id. A view with the right id but the wrong class fails the cast with ClassCastException,
      // not with the missing-view message.
      Button queryByMvpnButton = (Button) ViewBindings.findChildViewById(rootView, R.id.bt_query_by_mvpn);
      if (queryByMvpnButton == null) {
        break missingId;
      }

      id = R.id.et_pair_mvpn;
      EditText pairMvpnEditText = (EditText) ViewBindings.findChildViewById(rootView, R.id.et_pair_mvpn);
      if (pairMvpnEditText == null) {
        break missingId;
      }

      id = R.id.et_query_by_mvpn;
      AppCompatEditText queryByMvpnEditText = (AppCompatEditText) ViewBindings.findChildViewById(rootView, R.id.et_query_by_mvpn);
      if (queryByMvpnEditText == null) {
        break missingId;
      }

      id = R.id.ll_confirm_pair_qr;
      LinearLayoutCompat confirmPairQrLayout = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, R.id.ll_confirm_pair_qr);
      if (confirmPairQrLayout == null) {
        break missingId;
      }

      id = R.id.ll_inspection_result;
      LinearLayoutCompat inspectionResultLayout = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, R.id.ll_inspection_result);
      if (inspectionResultLayout == null) {
        break missingId;
      }

      id = R.id.ll_mvpn;
      LinearLayoutCompat mvpnLayout = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, R.id.ll_mvpn);
      if (mvpnLayout == null) {
        break missingId;
      }

      id = R.id.ll_query_pair_qr;
      LinearLayoutCompat queryPairQrLayout = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, R.id.ll_query_pair_qr);
      if (queryPairQrLayout == null) {
        break missingId;
      }

      id = R.id.ll_query_unpair_qr;
      LinearLayoutCompat queryUnpairQrLayout = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, R.id.ll_query_unpair_qr);
      if (queryUnpairQrLayout == null) {
        break missingId;
      }

      id = R.id.ll_scanner;
      LinearLayoutCompat scannerLayout = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, R.id.ll_scanner);
      if (scannerLayout == null) {
        break missingId;
      }

      id = R.id.ll_web_view;
      LinearLayoutCompat webViewLayout = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, R.id.ll_web_view);
      if (webViewLayout == null) {
        break missingId;
      }

      id = R.id.scanner;
      ZXingScannerView scanner = (ZXingScannerView) ViewBindings.findChildViewById(rootView, R.id.scanner);
      if (scanner == null) {
        break missingId;
      }

      id = R.id.sw_flash_light_enable;
      SwitchCompat flashLightSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, R.id.sw_flash_light_enable);
      if (flashLightSwitch == null) {
        break missingId;
      }

      id = R.id.title_confirm_pair_qr;
      // Title views are fetched as plain View with no cast. At this level only their presence is
      // checked; anything about their inner structure is left to HelpTitleBarBinding.bind.
      View confirmPairQrTitle = ViewBindings.findChildViewById(rootView, R.id.title_confirm_pair_qr);
      if (confirmPairQrTitle == null) {
        break missingId;
      }
      // The nested binding is built only after the null check, so HelpTitleBarBinding.bind never
      // receives null from here.
      HelpTitleBarBinding binding_confirmPairQrTitle = HelpTitleBarBinding.bind(confirmPairQrTitle);

      id = R.id.title_inspection_result;
      View inspectionResultTitle = ViewBindings.findChildViewById(rootView, R.id.title_inspection_result);
      if (inspectionResultTitle == null) {
        break missingId;
      }
      HelpTitleBarBinding binding_inspectionResultTitle = HelpTitleBarBinding.bind(inspectionResultTitle);

      id = R.id.title_query_pair_qr;
      View queryPairQrTitle = ViewBindings.findChildViewById(rootView, R.id.title_query_pair_qr);
      if (queryPairQrTitle == null) {
        break missingId;
      }
      HelpTitleBarBinding binding_queryPairQrTitle = HelpTitleBarBinding.bind(queryPairQrTitle);

      id = R.id.title_query_unpair_qr;
      View queryUnpairQrTitle = ViewBindings.findChildViewById(rootView, R.id.title_query_unpair_qr);
      if (queryUnpairQrTitle == null) {
        break missingId;
      }
      HelpTitleBarBinding binding_queryUnpairQrTitle = HelpTitleBarBinding.bind(queryUnpairQrTitle);

      id = R.id.title_scanner;
      View scannerTitle = ViewBindings.findChildViewById(rootView, R.id.title_scanner);
      if (scannerTitle == null) {
        break missingId;
      }
      HelpTitleBarBinding binding_scannerTitle = HelpTitleBarBinding.bind(scannerTitle);

      id = R.id.title_web_view;
      View webViewTitle = ViewBindings.findChildViewById(rootView, R.id.title_web_view);
      if (webViewTitle == null) {
        break missingId;
      }
      HelpTitleBarBinding binding_webViewTitle = HelpTitleBarBinding.bind(webViewTitle);

      id = R.id.tv_confirm;
      TextView confirmText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_confirm);
      if (confirmText == null) {
        break missingId;
      }

      id = R.id.tv_confirm_desc;
      TextView confirmDescText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_confirm_desc);
      if (confirmDescText == null) {
        break missingId;
      }

      id = R.id.tv_inspection;
      TextView inspectionText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_inspection);
      if (inspectionText == null) {
        break missingId;
      }

      id = R.id.tv_inspection_finish;
      TextView inspectionFinishText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_inspection_finish);
      if (inspectionFinishText == null) {
        break missingId;
      }

      id = R.id.tv_inspection_result;
      TextView inspectionResultText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_inspection_result);
      if (inspectionResultText == null) {
        break missingId;
      }

      id = R.id.tv_pair;
      TextView pairText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_pair);
      if (pairText == null) {
        break missingId;
      }

      id = R.id.tv_query_result;
      TextView queryResultText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_query_result);
      if (queryResultText == null) {
        break missingId;
      }

      id = R.id.tv_update_mvpn;
      TextView updateMvpnText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_update_mvpn);
      if (updateMvpnText == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = (WebView) ViewBindings.findChildViewById(rootView, R.id.web_view);
      if (webView == null) {
        break missingId;
      }

      // The root cast happens only after every lookup has succeeded. A root that is not a
      // FrameLayout fails here with ClassCastException.
      return new FunctionInspectionBindQrBinding((FrameLayout) rootView, queryByMvpnButton,
          pairMvpnEditText, queryByMvpnEditText, confirmPairQrLayout, inspectionResultLayout,
          mvpnLayout, queryPairQrLayout, queryUnpairQrLayout, scannerLayout, webViewLayout, scanner,
          flashLightSwitch, binding_confirmPairQrTitle, binding_inspectionResultTitle,
          binding_queryPairQrTitle, binding_queryUnpairQrTitle, binding_scannerTitle,
          binding_webViewTitle, confirmText, confirmDescText, inspectionText, inspectionFinishText,
          inspectionResultText, pairText, queryResultText, updateMvpnText, webView);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name, so the message names the view instead of showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns null. Callers either get a complete object or this exception, and they
    // must catch it if they need to recover from a mismatched layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
