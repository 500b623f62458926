/*
 * Gives typed access to the views of the payment offset QR screen: a finish button, a QR image
 * with its info text, language radio buttons in a segmented group, notice texts, a scroll view and
 * an included title bar. inflate creates the layout and, when asked, adds it to the parent before
 * bind runs. bind looks up each required child by id in a fixed order and stops at the first one
 * absent. The included title bar is wrapped in its own HelpTitleBarBinding, so its inner views are
 * reached through llTitle rather than directly.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.CornerButton;

import info.hoang8f.android.segmented.SegmentedGroup;

public final class PaymentOffsetQrBinding {
  private final LinearLayoutCompat rootView;

  public final CornerButton btFinish;

  public final ImageView ivQrcodeToken;

  public final LinearLayout llContainer;

  /**
   * Nested binding for the included title bar, built from the view found under ll_title.
   */
  public final HelpTitleBarBinding llTitle;

  public final RadioButton rbChinese;

  public final RadioButton rbEnglish;

  public final ScrollView scrollView;

  public final SegmentedGroup segmentedButton;

  public final TextView tvQrcodeTokenInfo;

  public final TextView tvRedBottom;

  public final TextView tvRedTop;

  public final TextView tvWaitAlert;

  private PaymentOffsetQrBinding(LinearLayoutCompat rootView,
      CornerButton btFinish, ImageView ivQrcodeToken,
      LinearLayout llContainer, HelpTitleBarBinding llTitle,
      RadioButton rbChinese, RadioButton rbEnglish, ScrollView scrollView,
      SegmentedGroup segmentedButton, TextView tvQrcodeTokenInfo,
      TextView tvRedBottom, TextView tvRedTop, TextView tvWaitAlert) {
    this.rootView = rootView;
    this.btFinish = btFinish;
    this.ivQrcodeToken = ivQrcodeToken;
    this.llContainer = llContainer;
    this.llTitle = llTitle;
    this.rbChinese = rbChinese;
    this.rbEnglish = rbEnglish;
    this.scrollView = scrollView;
    this.segmentedButton = segmentedButton;
    this.tvQrcodeTokenInfo = tvQrcodeTokenInfo;
    this.tvRedBottom = tvRedBottom;
    this.tvRedTop = tvRedTop;
    this.tvWaitAlert = tvWaitAlert;
  }

  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  public static PaymentOffsetQrBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the root layout params from parent without adding it;
    // the addView below attaches it when requested, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_payment_offset_qr_show, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PaymentOffsetQrBinding bind(View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // Lookups run top to bottom and each break jumps to the throw after this block; for example,
    // if the QR image is absent, the finish button is found, id is set to iv_qrcode_token, that
    // lookup returns null and the exception names that id.
    missingId: {
      id = R.id.bt_finish;
      CornerButton btFinish = ViewBindings.findChildViewById(rootView, id);
      if (btFinish == null) {
        break missingId;
      }

      id = R.id.iv_qrcode_token;
      ImageView ivQrcodeToken = ViewBindings.findChildViewById(rootView, id);
      if (ivQrcodeToken == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.ll_title;
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      // Only the included layout's root is null-checked here; resolving its inner views is left to
      // HelpTitleBarBinding.bind, which runs before the remaining lookups.
      HelpTitleBarBinding binding_llTitle = HelpTitleBarBinding.bind(llTitle);

      id = R.id.rb_chinese;
      RadioButton rbChinese = ViewBindings.findChildViewById(rootView, id);
      if (rbChinese == null) {
        break missingId;
      }

      id = R.id.rb_english;
      RadioButton rbEnglish = ViewBindings.findChildViewById(rootView, id);
      if (rbEnglish == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.segmented_button;
      SegmentedGroup segmentedButton = ViewBindings.findChildViewById(rootView, id);
      if (segmentedButton == null) {
        break missingId;
      }

      id = R.id.tv_qrcode_token_info;
      TextView tvQrcodeTokenInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvQrcodeTokenInfo == null) {
        break missingId;
      }

      id = R.id.tv_red_bottom;
      TextView tvRedBottom = ViewBindings.findChildViewById(rootView, id);
      if (tvRedBottom == null) {
        break missingId;
      }

      id = R.id.tv_red_top;
      TextView tvRedTop = ViewBindings.findChildViewById(rootView, id);
      if (tvRedTop == null) {
        break missingId;
      }

      id = R.id.tv_wait_alert;
      TextView tvWaitAlert = ViewBindings.findChildViewById(rootView, id);
      if (tvWaitAlert == null) {
        break missingId;
      }

      // The root must be a LinearLayoutCompat for this cast, and the binding is only returned once
      // all twelve lookups have succeeded.
      return new PaymentOffsetQrBinding((LinearLayoutCompat) rootView, btFinish, ivQrcodeToken,
          llContainer, binding_llTitle, rbChinese, rbEnglish, scrollView, segmentedButton,
          tvQrcodeTokenInfo, tvRedBottom, tvRedTop, tvWaitAlert);
    }
    // getResourceName turns the failing numeric id into its package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
