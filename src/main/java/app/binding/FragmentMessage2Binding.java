/*
 * Binds the fragment_message2 layout, a LinearLayout root containing a button strip, a
 * RecyclerView and a notice text. inflate creates the tree and calls bind. bind finds six children
 * by ID in a fixed order, casts each and builds the instance, or throws a NullPointerException
 * naming the first ID it could not find.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class FragmentMessage2Binding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Container found by its own ID; the three ImageViews below are separate lookups, not taken from
   * it.
   */
  @NonNull
  public final ConstraintLayout buttons;

  @NonNull
  public final RecyclerView messageRecycleView;

  /**
   * bind casts tv_button1 to tv_button3 to ImageView, so the layout must declare ImageView or a
   * subclass at those IDs.
   */
  @NonNull
  public final ImageView tvButton1;

  @NonNull
  public final ImageView tvButton2;

  @NonNull
  public final ImageView tvButton3;

  @NonNull
  public final TextView tvNoMessageAlertForGoogle;

  private FragmentMessage2Binding(@NonNull LinearLayout rootView, @NonNull ConstraintLayout buttons,
      @NonNull RecyclerView messageRecycleView, @NonNull ImageView tvButton1,
      @NonNull ImageView tvButton2, @NonNull ImageView tvButton3,
      @NonNull TextView tvNoMessageAlertForGoogle) {
    this.rootView = rootView;
    this.buttons = buttons;
    this.messageRecycleView = messageRecycleView;
    this.tvButton1 = tvButton1;
    this.tvButton2 = tvButton2;
    this.tvButton3 = tvButton3;
    this.tvNoMessageAlertForGoogle = tvNoMessageAlertForGoogle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMessage2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the call returns the new root itself, which bind needs;
    // adding to parent is a separate step that needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_message2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMessage2Binding bind(@NonNull View rootView) {
    int id;
    // Every lookup writes its ID to id first, and a break skips to the code after the block with
    // that ID still set; for example, a missing message_recycle_view is reported even though
    // buttons was found.
    missingId: {
      id = R.id.buttons;
      ConstraintLayout buttons = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.message_recycle_view;
      RecyclerView messageRecycleView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (messageRecycleView == null) {
        break missingId;
      }

      id = R.id.tv_button1;
      ImageView tvButton1 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (tvButton1 == null) {
        break missingId;
      }

      id = R.id.tv_button2;
      ImageView tvButton2 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (tvButton2 == null) {
        break missingId;
      }

      id = R.id.tv_button3;
      ImageView tvButton3 = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (tvButton3 == null) {
        break missingId;
      }

      id = R.id.tv_no_message_alert_for_google;
      TextView tvNoMessageAlertForGoogle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvNoMessageAlertForGoogle == null) {
        break missingId;
      }

      return new FragmentMessage2Binding((LinearLayout) rootView, buttons, messageRecycleView,
          tvButton1, tvButton2, tvButton3, tvNoMessageAlertForGoogle);
    }
    // Turns the numeric ID into its full resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
