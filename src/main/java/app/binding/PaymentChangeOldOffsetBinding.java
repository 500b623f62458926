/*
 * Binds the fragment_payment_change_old_offset layout: a LinearLayoutCompat root with a title bar
 * included under ll_title, a RecyclerView and a ScrollView. inflate builds the tree and calls
 * bind. bind resolves the three IDs in order, wraps the title bar's view in a HelpTitleBarBinding,
 * and builds the binding only when all three are found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class PaymentChangeOldOffsetBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Not a view but the binding of the included title bar layout. Its own views are reached through
   * this object.
   */
  @NonNull
  public final HelpTitleBarBinding llTitle;

  @NonNull
  public final RecyclerView recyclerViewOldOffset;

  @NonNull
  public final ScrollView scPay;

  private PaymentChangeOldOffsetBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull HelpTitleBarBinding llTitle, @NonNull RecyclerView recyclerViewOldOffset,
      @NonNull ScrollView scPay) {
    this.rootView = rootView;
    this.llTitle = llTitle;
    this.recyclerViewOldOffset = recyclerViewOldOffset;
    this.scPay = scPay;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentChangeOldOffsetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_payment_change_old_offset, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentChangeOldOffsetBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing; its ID is reported below.
    int id;
    missingId: {
      id = R.id.ll_title;
      // Fetched as a plain View and converted with HelpTitleBarBinding.bind only after the null
      // check, so that call never gets null.
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      HelpTitleBarBinding binding_llTitle = HelpTitleBarBinding.bind(llTitle);

      id = R.id.recycler_view_old_offset;
      RecyclerView recyclerViewOldOffset = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewOldOffset == null) {
        break missingId;
      }

      id = R.id.sc_pay;
      ScrollView scPay = ViewBindings.findChildViewById(rootView, id);
      if (scPay == null) {
        break missingId;
      }

      // The cast assumes a LinearLayoutCompat root. Any other root type throws ClassCastException
      // here.
      return new PaymentChangeOldOffsetBinding((LinearLayoutCompat) rootView, binding_llTitle,
          recyclerViewOldOffset, scPay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
