/*
 * Binds the payment-auth help fragment layout, rooted in a LinearLayoutCompat, to a
 * continue-waiting button, a give-up button, a scroll view, a balance description text and the
 * nested title bar binding. inflate builds the tree and passes it to bind. bind resolves five
 * children in order and throws with the resource name of the first one missing, so a returned
 * binding always holds every view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.CornerButton;

public final class PaymentAuthHelpBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final CornerButton continueWaitingButton;

  @NonNull
  public final CornerButton giveUpButton;

  /**
   * Built from the included view whose id is ll_title, not title_bar.
   */
  @NonNull
  public final HelpTitleBarBinding titleBar;

  @NonNull
  public final ScrollView paymentScrollView;

  @NonNull
  public final TextView paymentBalanceDescText;

  private PaymentAuthHelpBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CornerButton continueWaitingButton, @NonNull CornerButton giveUpButton,
      @NonNull HelpTitleBarBinding titleBar, @NonNull ScrollView paymentScrollView,
      @NonNull TextView paymentBalanceDescText) {
    this.rootView = rootView;
    this.continueWaitingButton = continueWaitingButton;
    this.giveUpButton = giveUpButton;
    this.titleBar = titleBar;
    this.paymentScrollView = paymentScrollView;
    this.paymentBalanceDescText = paymentBalanceDescText;
  }

  @NonNull
  public LinearLayoutCompat getRootView() {
    return rootView;
  }

  @NonNull
  public static PaymentAuthHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only, and attaching is done afterwards when requested.
    // A non-null parent is required whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_payment_auth_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentAuthHelpBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search, so after a break it holds the first missing view. For example,
    // if bt_give_up is absent, the message names bt_give_up even though the later views were never
    // checked.
    missingId: {
      id = R.id.bt_continue_waiting;
      CornerButton continueWaitingButton = ViewBindings.findChildViewById(rootView, id);
      if (continueWaitingButton == null) {
        break missingId;
      }

      id = R.id.bt_give_up;
      CornerButton giveUpButton = ViewBindings.findChildViewById(rootView, id);
      if (giveUpButton == null) {
        break missingId;
      }

      id = R.id.ll_title;
      // The included title bar root is bound right away, so its own children are resolved before
      // sc_pay and tv_payment_balance_desc are searched.
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      HelpTitleBarBinding binding_titleBar = HelpTitleBarBinding.bind(titleBar);

      id = R.id.sc_pay;
      // Lookups search the subtrees of the root's children, so tv_payment_balance_desc is found
      // whether or not it sits inside this scroll view.
      ScrollView paymentScrollView = ViewBindings.findChildViewById(rootView, id);
      if (paymentScrollView == null) {
        break missingId;
      }

      id = R.id.tv_payment_balance_desc;
      TextView paymentBalanceDescText = ViewBindings.findChildViewById(rootView, id);
      if (paymentBalanceDescText == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. A root of another type than LinearLayoutCompat
      // throws ClassCastException here.
      return new PaymentAuthHelpBinding((LinearLayoutCompat) rootView, continueWaitingButton,
          giveUpButton, binding_titleBar, paymentScrollView, paymentBalanceDescText);
    }
    // Resolves the failed id into its resource name for the message rather than showing a bare
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
