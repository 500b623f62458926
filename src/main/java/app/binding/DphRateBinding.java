/*
 * Binds the fragment_dph_rate layout, rooted in a LinearLayout, to typed references. These cover a
 * rating bar, a suggestion text field, a CornerButton, several layouts and text views, and a
 * nested HelpTitleBarBinding for the title bar. inflate creates the tree and calls bind. bind
 * checks each required child in turn and throws on the first one missing, so a returned instance
 * means every looked-up view was found. The nested title bar binding is built partway through that
 * sequence from the view under ll_title.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.CornerButton;

public final class DphRateBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CornerButton correctAddressButton;

  @NonNull
  public final EditText suggestEdit;

  @NonNull
  public final LinearLayout correctAddressLayout;

  /**
   * A nested binding rather than a view, wrapping the subtree found under ll_title.
   */
  @NonNull
  public final HelpTitleBarBinding titleBar;

  @NonNull
  public final RatingBar ratingBar;

  /**
   * Bound from the tv_address_info id but typed as LinearLayout, so the layout element with that
   * id must be a LinearLayout.
   */
  @NonNull
  public final LinearLayout addressInfoLayout;

  @NonNull
  public final TextView callText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final TextView rateInfoText;

  @NonNull
  public final TextView rateTitleText;

  @NonNull
  public final TextView sendText;

  @NonNull
  public final TextView suggestText;

  /**
   * Private, so bind is the only way to create an instance and callers cannot supply partial
   * references.
   */
  private DphRateBinding(@NonNull LinearLayout rootView,
      @NonNull CornerButton correctAddressButton, @NonNull EditText suggestEdit,
      @NonNull LinearLayout correctAddressLayout, @NonNull HelpTitleBarBinding titleBar,
      @NonNull RatingBar ratingBar, @NonNull LinearLayout addressInfoLayout,
      @NonNull TextView callText, @NonNull TextView hintText, @NonNull TextView rateInfoText,
      @NonNull TextView rateTitleText, @NonNull TextView sendText, @NonNull TextView suggestText) {
    this.rootView = rootView;
    this.correctAddressButton = correctAddressButton;
    this.suggestEdit = suggestEdit;
    this.correctAddressLayout = correctAddressLayout;
    this.titleBar = titleBar;
    this.ratingBar = ratingBar;
    this.addressInfoLayout = addressInfoLayout;
    this.callText = callText;
    this.hintText = hintText;
    this.rateInfoText = rateInfoText;
    this.rateTitleText = rateTitleText;
    this.sendText = sendText;
    this.suggestText = suggestText;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static DphRateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is only used for layout params here. Attachment happens through addView when
    // attachToParent is true, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_dph_rate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DphRateBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each search, so a break leaves it naming the first missing view. For
    // example, with et_suggest absent, the block exits right after bt_correct_address has been
    // found.
    missingId: {
      id = R.id.bt_correct_address;
      // findChildViewById is generic, so the element must have the declared type. An element of
      // another type causes a ClassCastException at this assignment rather than yielding null.
      CornerButton correctAddressButton = ViewBindings.findChildViewById(rootView, id);
      if (correctAddressButton == null) {
        break missingId;
      }

      id = R.id.et_suggest;
      EditText suggestEdit = ViewBindings.findChildViewById(rootView, id);
      if (suggestEdit == null) {
        break missingId;
      }

      id = R.id.ll_correct_address;
      LinearLayout correctAddressLayout = ViewBindings.findChildViewById(rootView, id);
      if (correctAddressLayout == null) {
        break missingId;
      }

      id = R.id.ll_title;
      // Kept as a plain View because only HelpTitleBarBinding.bind needs it. The null check runs
      // before that call, so a missing ll_title is reported with its own id.
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      HelpTitleBarBinding titleBar = HelpTitleBarBinding.bind(llTitle);

      id = R.id.rating_bar;
      RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.tv_address_info;
      LinearLayout addressInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (addressInfoLayout == null) {
        break missingId;
      }

      id = R.id.tv_call;
      TextView callText = ViewBindings.findChildViewById(rootView, id);
      if (callText == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.tv_rate_info;
      TextView rateInfoText = ViewBindings.findChildViewById(rootView, id);
      if (rateInfoText == null) {
        break missingId;
      }

      id = R.id.tv_rate_title;
      TextView rateTitleText = ViewBindings.findChildViewById(rootView, id);
      if (rateTitleText == null) {
        break missingId;
      }

      id = R.id.tv_send;
      TextView sendText = ViewBindings.findChildViewById(rootView, id);
      if (sendText == null) {
        break missingId;
      }

      id = R.id.tv_suggest;
      TextView suggestText = ViewBindings.findChildViewById(rootView, id);
      if (suggestText == null) {
        break missingId;
      }

      return new DphRateBinding((LinearLayout) rootView, correctAddressButton, suggestEdit,
          correctAddressLayout, titleBar, ratingBar, addressInfoLayout, callText, hintText,
          rateInfoText, rateTitleText, sendText, suggestText);
    }
    // getResourceName gives the full name of the stored id, so the message points at the layout
    // entry that is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
