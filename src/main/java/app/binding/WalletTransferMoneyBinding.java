/*
 * Binds the fragment_wallet_transfer_money layout, rooted at a LinearLayoutCompat, to three
 * CornerButtons, an included title bar and two TextViews. inflate creates the tree from the layout
 * and delegates to bind. bind looks up six IDs in order and turns the ll_title view into a
 * HelpTitleBarBinding. Only when all six are present does it call the private constructor, which
 * just stores the references.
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

public final class WalletTransferMoneyBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * btAtm, btCopy and btLine are all CornerButton fields. The binding attaches no click listeners,
   * so any behaviour comes from the code holding this object.
   */
  @NonNull
  public final CornerButton btAtm;

  @NonNull
  public final CornerButton btCopy;

  @NonNull
  public final CornerButton btLine;

  @NonNull
  public final HelpTitleBarBinding llTitle;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvPayer;

  private WalletTransferMoneyBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CornerButton btAtm, @NonNull CornerButton btCopy, @NonNull CornerButton btLine,
      @NonNull HelpTitleBarBinding llTitle, @NonNull TextView tvDesc, @NonNull TextView tvPayer) {
    this.rootView = rootView;
    this.btAtm = btAtm;
    this.btCopy = btCopy;
    this.btLine = btLine;
    this.llTitle = llTitle;
    this.tvDesc = tvDesc;
    this.tvPayer = tvPayer;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static WalletTransferMoneyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_wallet_transfer_money, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WalletTransferMoneyBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing; its ID is reported below.
    int id;
    // The three buttons are checked before the title bar and the TextViews. A layout missing both
    // bt_line and tv_desc therefore reports bt_line.
    missingId: {
      id = R.id.bt_atm;
      CornerButton btAtm = ViewBindings.findChildViewById(rootView, id);
      if (btAtm == null) {
        break missingId;
      }

      id = R.id.bt_copy;
      CornerButton btCopy = ViewBindings.findChildViewById(rootView, id);
      if (btCopy == null) {
        break missingId;
      }

      id = R.id.bt_line;
      CornerButton btLine = ViewBindings.findChildViewById(rootView, id);
      if (btLine == null) {
        break missingId;
      }

      id = R.id.ll_title;
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      HelpTitleBarBinding binding_llTitle = HelpTitleBarBinding.bind(llTitle);

      id = R.id.tv_desc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_payer;
      TextView tvPayer = ViewBindings.findChildViewById(rootView, id);
      if (tvPayer == null) {
        break missingId;
      }

      // The root cast and every argument depend on the checks above. A root that is not a
      // LinearLayoutCompat throws ClassCastException here.
      return new WalletTransferMoneyBinding((LinearLayoutCompat) rootView, btAtm, btCopy, btLine,
          binding_llTitle, tvDesc, tvPayer);
    }
    // id still holds the ID whose lookup failed, and getResourceName turns it into a name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
