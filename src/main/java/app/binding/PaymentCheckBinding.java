/*
 * Binds the fragment_payment_check layout, rooted in a LinearLayoutCompat, to a CornerButton, a
 * nested HelpTitleBarBinding and three text views. inflate creates the tree and calls bind, which
 * looks up each child in order and throws on the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.CornerButton;

public final class PaymentCheckBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final CornerButton nextButton;

  @NonNull
  public final HelpTitleBarBinding titleBar;

  @NonNull
  public final TextView cashText;

  @NonNull
  public final TextView confirmTitleText;

  /**
   * Bound from tv_confirm_warming, and the field keeps that spelling.
   */
  @NonNull
  public final TextView warmingText;

  private PaymentCheckBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CornerButton nextButton, @NonNull HelpTitleBarBinding titleBar,
      @NonNull TextView cashText, @NonNull TextView confirmTitleText,
      @NonNull TextView warmingText) {
    this.rootView = rootView;
    this.nextButton = nextButton;
    this.titleBar = titleBar;
    this.cashText = cashText;
    this.confirmTitleText = confirmTitleText;
    this.warmingText = warmingText;
  }

  @NonNull
  public LinearLayoutCompat getRootView() {
    return rootView;
  }

  @NonNull
  public static PaymentCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. addView attaches the tree when attachToParent is
    // true, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_payment_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentCheckBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its search, so a break leaves id naming the missing view. For
    // example, with tv_confirm_cash absent, the button and title bar are found first and id holds
    // R.id.tv_confirm_cash.
    missingId: {
      id = R.id.bt_next;
      CornerButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.ll_title;
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      // Wrapped only after the null check, so a missing ll_title is reported with its own id.
      HelpTitleBarBinding titleBar = HelpTitleBarBinding.bind(llTitle);

      id = R.id.tv_confirm_cash;
      TextView cashText = ViewBindings.findChildViewById(rootView, id);
      if (cashText == null) {
        break missingId;
      }

      id = R.id.tv_confirm_title;
      TextView confirmTitleText = ViewBindings.findChildViewById(rootView, id);
      if (confirmTitleText == null) {
        break missingId;
      }

      id = R.id.tv_confirm_warming;
      TextView warmingText = ViewBindings.findChildViewById(rootView, id);
      if (warmingText == null) {
        break missingId;
      }

      // The unchecked cast needs a LinearLayoutCompat root. Any other type throws
      // ClassCastException here.
      return new PaymentCheckBinding((LinearLayoutCompat) rootView, nextButton, titleBar, cashText,
          confirmTitleText, warmingText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
