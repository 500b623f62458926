/*
 * Binds the payment-auth waiting fragment layout, rooted in a LinearLayoutCompat, to a help
 * button, a loading indicator and two text views. inflate builds the tree and calls bind. bind
 * looks up the four children in a fixed order and throws a NullPointerException naming the first
 * one absent, so a returned binding never holds a null view.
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
import com.zalsalix.onedrv.onedrive.Utils.LoadingUtils.AVLoadingIndicatorView;

public final class PaymentAuthWaitingBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final CornerButton helpButton;

  /**
   * The view with id loading must be an AVLoadingIndicatorView, because bind casts the lookup
   * result to that class on assignment.
   */
  @NonNull
  public final AVLoadingIndicatorView loadingIndicator;

  @NonNull
  public final TextView descText;

  @NonNull
  public final TextView receiptText;

  private PaymentAuthWaitingBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CornerButton helpButton, @NonNull AVLoadingIndicatorView loadingIndicator,
      @NonNull TextView descText, @NonNull TextView receiptText) {
    this.rootView = rootView;
    this.helpButton = helpButton;
    this.loadingIndicator = loadingIndicator;
    this.descText = descText;
    this.receiptText = receiptText;
  }

  @NonNull
  public LinearLayoutCompat getRootView() {
    return rootView;
  }

  @NonNull
  public static PaymentAuthWaitingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters, and the root is added afterwards when
    // attachToParent is true. That case requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_payment_auth_waiting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentAuthWaitingBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first records its id, so a break out of this block leaves id on the view that
    // was not found, for example tv_desc when bt_help and loading exist but tv_desc does not.
    missingId: {
      id = R.id.bt_help;
      CornerButton helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.loading;
      AVLoadingIndicatorView loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      TextView descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.tv_receipt;
      TextView receiptText = ViewBindings.findChildViewById(rootView, id);
      if (receiptText == null) {
        break missingId;
      }

      // Only reached with all four views present. The root must be a LinearLayoutCompat or this
      // cast throws ClassCastException.
      return new PaymentAuthWaitingBinding((LinearLayoutCompat) rootView, helpButton,
          loadingIndicator, descText, receiptText);
    }
    // getResourceName turns the leftover id into its package:type/entry form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
