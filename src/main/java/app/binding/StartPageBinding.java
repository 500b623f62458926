/*
 * Binds the start_page layout, whose root is a ConstraintLayout, to ten typed fields. The
 * one-argument inflate forwards with no parent and no attaching. The three-argument form inflates,
 * optionally adds the root to parent and calls bind. bind resolves each child by ID in a fixed
 * order and either returns the full binding or throws a NullPointerException naming the first
 * missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.CornerButton;

public final class StartPageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bind casts bt_phone_login and bt_sms_register straight to CornerButton, so the layout must use
   * that class or a subclass at both IDs.
   */
  @NonNull
  public final CornerButton btPhoneLogin;

  @NonNull
  public final CornerButton btSmsRegister;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView sendSmsHint;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvHelp;

  @NonNull
  public final TextView tvPrivatePolicyDesc;

  @NonNull
  public final TextView tvServicePolicy;

  @NonNull
  public final TextView tvTestLogin;

  @NonNull
  public final TextView tvTitle;

  private StartPageBinding(@NonNull ConstraintLayout rootView, @NonNull CornerButton btPhoneLogin,
      @NonNull CornerButton btSmsRegister, @NonNull ImageView ivIcon,
      @NonNull TextView sendSmsHint, @NonNull TextView tvContent, @NonNull TextView tvHelp,
      @NonNull TextView tvPrivatePolicyDesc, @NonNull TextView tvServicePolicy,
      @NonNull TextView tvTestLogin, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btPhoneLogin = btPhoneLogin;
    this.btSmsRegister = btSmsRegister;
    this.ivIcon = ivIcon;
    this.sendSmsHint = sendSmsHint;
    this.tvContent = tvContent;
    this.tvHelp = tvHelp;
    this.tvPrivatePolicyDesc = tvPrivatePolicyDesc;
    this.tvServicePolicy = tvServicePolicy;
    this.tvTestLogin = tvTestLogin;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartPageBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the inflater no parent to take layout params from, so the root keeps
    // only what the layout itself sets; attachToParent false keeps addView from running on the
    // null parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the new root, not parent; attaching happens
    // only through the check below and then needs a non-null parent.
    View root = inflater.inflate(R.layout.start_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartPageBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, and a null result breaks out with that ID
    // kept; a layout without tv_test_login reaches the throw with id set to it after eight lookups
    // have succeeded.
    missingId: {
      id = R.id.bt_phone_login;
      CornerButton btPhoneLogin = (CornerButton) ViewBindings.findChildViewById(rootView, id);
      if (btPhoneLogin == null) {
        break missingId;
      }

      id = R.id.bt_sms_register;
      CornerButton btSmsRegister = (CornerButton) ViewBindings.findChildViewById(rootView, id);
      if (btSmsRegister == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      ImageView ivIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.send_sms_hint;
      TextView sendSmsHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (sendSmsHint == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_help;
      TextView tvHelp = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvHelp == null) {
        break missingId;
      }

      id = R.id.tv_private_policy_desc;
      TextView tvPrivatePolicyDesc = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPrivatePolicyDesc == null) {
        break missingId;
      }

      id = R.id.tv_service_policy;
      TextView tvServicePolicy = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvServicePolicy == null) {
        break missingId;
      }

      id = R.id.tv_test_login;
      TextView tvTestLogin = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTestLogin == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout runs only after all ten lookups pass; another root class
      // throws ClassCastException here.
      return new StartPageBinding((ConstraintLayout) rootView, btPhoneLogin, btSmsRegister, ivIcon,
          sendSmsHint, tvContent, tvHelp, tvPrivatePolicyDesc, tvServicePolicy, tvTestLogin,
          tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
