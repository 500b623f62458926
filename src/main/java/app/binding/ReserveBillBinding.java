/*
 * Binds the utils_reserve_bill layout's views to typed fields. inflate builds the tree and passes
 * the root to bind. bind takes the root as content and then resolves ten TextViews, whose ids all
 * start with reserve_bill_, in a fixed order. It returns an instance only when all ten are
 * present. Otherwise it throws a NullPointerException naming the first id that was not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class ReserveBillBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final TextView tvKey1Bt;

  @NonNull
  public final TextView tvKey2Bt;

  @NonNull
  public final TextView tvKey3Bt;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvSeq;

  @NonNull
  public final TextView tvShortDescribe;

  @NonNull
  public final TextView tvState;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvType;

  @NonNull
  public final TextView tvWid;

  private ReserveBillBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout content,
      @NonNull TextView tvKey1Bt, @NonNull TextView tvKey2Bt, @NonNull TextView tvKey3Bt,
      @NonNull TextView tvLocation, @NonNull TextView tvSeq, @NonNull TextView tvShortDescribe,
      @NonNull TextView tvState, @NonNull TextView tvTime, @NonNull TextView tvType,
      @NonNull TextView tvWid) {
    this.rootView = rootView;
    this.content = content;
    this.tvKey1Bt = tvKey1Bt;
    this.tvKey2Bt = tvKey2Bt;
    this.tvKey3Bt = tvKey3Bt;
    this.tvLocation = tvLocation;
    this.tvSeq = tvSeq;
    this.tvShortDescribe = tvShortDescribe;
    this.tvState = tvState;
    this.tvTime = tvTime;
    this.tvType = tvType;
    this.tvWid = tvWid;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReserveBillBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the inflated root instead of parent, and parent still supplies
    // layout params. A true attachToParent adds the root separately and requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.utils_reserve_bill, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReserveBillBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its resource id for the error message.
    int id;
    // id is set just before each search, so after a break it names the missing view. For example,
    // if reserve_bill_seq is absent, id holds R.id.reserve_bill_seq, and the key and location
    // views found earlier are dropped.
    missingId: {
      // The root doubles as content, so both fields refer to the same view. The cast throws
      // ClassCastException if the layout root is not a LinearLayout.
      LinearLayout content = (LinearLayout) rootView;

      // Fields drop the reserve_bill_ prefix: reserve_bill_key1_bt is stored as tvKey1Bt, and the
      // same holds through reserve_bill_wid as tvWid.
      id = R.id.reserve_bill_key1_bt;
      TextView tvKey1Bt = ViewBindings.findChildViewById(rootView, id);
      if (tvKey1Bt == null) {
        break missingId;
      }

      id = R.id.reserve_bill_key2_bt;
      TextView tvKey2Bt = ViewBindings.findChildViewById(rootView, id);
      if (tvKey2Bt == null) {
        break missingId;
      }

      id = R.id.reserve_bill_key3_bt;
      TextView tvKey3Bt = ViewBindings.findChildViewById(rootView, id);
      if (tvKey3Bt == null) {
        break missingId;
      }

      id = R.id.reserve_bill_location;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.reserve_bill_seq;
      TextView tvSeq = ViewBindings.findChildViewById(rootView, id);
      if (tvSeq == null) {
        break missingId;
      }

      id = R.id.reserve_bill_short_describe;
      TextView tvShortDescribe = ViewBindings.findChildViewById(rootView, id);
      if (tvShortDescribe == null) {
        break missingId;
      }

      id = R.id.reserve_bill_state;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      id = R.id.reserve_bill_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.reserve_bill_type;
      TextView tvType = ViewBindings.findChildViewById(rootView, id);
      if (tvType == null) {
        break missingId;
      }

      id = R.id.reserve_bill_wid;
      TextView tvWid = ViewBindings.findChildViewById(rootView, id);
      if (tvWid == null) {
        break missingId;
      }

      // rootView is cast again here for the root field, the same object already held as content.
      return new ReserveBillBinding((LinearLayout) rootView, content, tvKey1Bt, tvKey2Bt, tvKey3Bt,
          tvLocation, tvSeq, tvShortDescribe, tvState, tvTime, tvType, tvWid);
    }
    // This line is reached only by a break; getResourceName gives the package:type/name of the
    // stored id for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
