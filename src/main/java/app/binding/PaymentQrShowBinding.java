/*
 * Binds a screen that shows a QR image with an info text, a language choice made of two radio
 * buttons in a segmented group, a title bar and a finish button. inflate creates the view tree and
 * passes it to bind. bind checks seven ids in a fixed order and either builds the object through
 * the private constructor or throws, naming the first missing id. The root must be a
 * LinearLayoutCompat.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.CornerButton;

import info.hoang8f.android.segmented.SegmentedGroup;

/**
 * 视图绑定（layout文件：fragment_payment_qr_show.xml）
 */
public final class PaymentQrShowBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final CornerButton finishButton;

  @NonNull
  public final ImageView qrcodeTokenImage;

  /**
   * A nested binding over the included title bar view, not the bare view, so the title's own
   * children are reached through it.
   */
  @NonNull
  public final HelpTitleBarBinding titleLayout;

  @NonNull
  public final RadioButton chineseRadioButton;

  @NonNull
  public final RadioButton englishRadioButton;

  /**
   * The group and both radio buttons are found separately by id anywhere under the root. bind does
   * not check that the buttons sit inside this group.
   */
  @NonNull
  public final SegmentedGroup segmentedButton;

  @NonNull
  public final TextView qrcodeTokenInfoText;

  private PaymentQrShowBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CornerButton finishButton, @NonNull ImageView qrcodeTokenImage,
      @NonNull HelpTitleBarBinding titleLayout, @NonNull RadioButton chineseRadioButton,
      @NonNull RadioButton englishRadioButton, @NonNull SegmentedGroup segmentedButton,
      @NonNull TextView qrcodeTokenInfoText) {
    this.rootView = rootView;
    this.finishButton = finishButton;
    this.qrcodeTokenImage = qrcodeTokenImage;
    this.titleLayout = titleLayout;
    this.chineseRadioButton = chineseRadioButton;
    this.englishRadioButton = englishRadioButton;
    this.segmentedButton = segmentedButton;
    this.qrcodeTokenInfoText = qrcodeTokenInfoText;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * The parent is used for the root's layout params and is attached by hand only when
   * attachToParent is true. That case needs a non-null parent, and the root is added even if bind
   * then throws.
   */
  @NonNull
  public static PaymentQrShowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_payment_qr_show, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentQrShowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.bt_finish;
      CornerButton finishButton = (CornerButton) ViewBindings.findChildViewById(rootView, R.id.bt_finish);
      if (finishButton == null) {
        break missingId;
      }

      id = R.id.iv_qrcode_token;
      ImageView qrcodeTokenImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv_qrcode_token);
      if (qrcodeTokenImage == null) {
        break missingId;
      }

      id = R.id.ll_title;
      // Found as a plain View. A null check is the only test here before it is wrapped in a
      // HelpTitleBarBinding.
      View titleLayout = ViewBindings.findChildViewById(rootView, R.id.ll_title);
      if (titleLayout == null) {
        break missingId;
      }
      HelpTitleBarBinding binding_titleLayout = HelpTitleBarBinding.bind(titleLayout);

      id = R.id.rb_chinese;
      RadioButton chineseRadioButton = (RadioButton) ViewBindings.findChildViewById(rootView, R.id.rb_chinese);
      if (chineseRadioButton == null) {
        break missingId;
      }

      id = R.id.rb_english;
      RadioButton englishRadioButton = (RadioButton) ViewBindings.findChildViewById(rootView, R.id.rb_english);
      if (englishRadioButton == null) {
        break missingId;
      }

      id = R.id.segmented_button;
      SegmentedGroup segmentedButton = (SegmentedGroup) ViewBindings.findChildViewById(rootView, R.id.segmented_button);
      if (segmentedButton == null) {
        break missingId;
      }

      id = R.id.tv_qrcode_token_info;
      TextView qrcodeTokenInfoText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_qrcode_token_info);
      if (qrcodeTokenInfoText == null) {
        break missingId;
      }

      // The cast runs after all seven lookups succeed, so a root of another type throws
      // ClassCastException instead of the missing-view message.
      return new PaymentQrShowBinding((LinearLayoutCompat) rootView, finishButton, qrcodeTokenImage,
          binding_titleLayout, chineseRadioButton, englishRadioButton, segmentedButton,
          qrcodeTokenInfoText);
    }
    // Converts the numeric id of the failed lookup into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
