/*
 * Gives typed access to one row layout of text fields and an edit icon. It is either inflated and
 * then bound, or bound directly to an existing row view. bind checks seven ids in order and throws
 * for the first one missing. The LinearLayout root is used twice: as the private root and as the
 * public contentLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

/**
 * 视图绑定（layout文件：holder_revenue_detail_trip.xml）
 */
public final class HolderRevenueDetailTripBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView editImage;

  /**
   * Not looked up by id. It is the root view itself, so contentLayout and getRoot() return the
   * same object.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView addressText;

  @NonNull
  public final TextView cashText;

  @NonNull
  public final TextView stateText;

  @NonNull
  public final TextView timeText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView transferTimeText;

  private HolderRevenueDetailTripBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView editImage, @NonNull LinearLayout contentLayout,
      @NonNull TextView addressText, @NonNull TextView cashText, @NonNull TextView stateText,
      @NonNull TextView timeText, @NonNull TextView titleText,
      @NonNull TextView transferTimeText) {
    this.rootView = rootView;
    this.editImage = editImage;
    this.contentLayout = contentLayout;
    this.addressText = addressText;
    this.cashText = cashText;
    this.stateText = stateText;
    this.timeText = timeText;
    this.titleText = titleText;
    this.transferTimeText = transferTimeText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * A true attachToParent needs a non-null parent, or addView throws NullPointerException. The
   * parent is passed to the inflater only so the root gets matching layout params.
   */
  @NonNull
  public static HolderRevenueDetailTripBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.holder_revenue_detail_trip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Takes an existing row view, for example one being reused. The lookups start with iv_edit, so
   * if that view and tv_cash are both absent, iv_edit is the one reported.
   */
  @NonNull
  public static HolderRevenueDetailTripBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.iv_edit;
      ImageView editImage = (ImageView) ViewBindings.findChildViewById(rootView, R.id.iv_edit);
      if (editImage == null) {
        break missingId;
      }

      // id is not updated here because no lookup happens. The cast cannot yield null and fails
      // only with ClassCastException when the root is not a LinearLayout.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.tv_address;
      TextView addressText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_address);
      if (addressText == null) {
        break missingId;
      }

      id = R.id.tv_cash;
      TextView cashText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_cash);
      if (cashText == null) {
        break missingId;
      }

      id = R.id.tv_state;
      TextView stateText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_state);
      if (stateText == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView timeText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_time);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_title);
      if (titleText == null) {
        break missingId;
      }

      // Resource names are matched exactly, so this view must be declared with the mixed-case id
      // tv_transfer_Time.
      id = R.id.tv_transfer_Time;
      TextView transferTimeText = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_transfer_Time);
      if (transferTimeText == null) {
        break missingId;
      }

      return new HolderRevenueDetailTripBinding((LinearLayout) rootView, editImage, contentLayout,
          addressText, cashText, stateText, timeText, titleText, transferTimeText);
    }
    // Only a break reaches this line, and id then holds the last id that was assigned before the
    // failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
