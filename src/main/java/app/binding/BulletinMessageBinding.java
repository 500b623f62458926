/*
 * Binds a holder_function_bulletin_message row, rooted in a ConstraintLayout, to typed references
 * for its arrow image, background layout, radio button and text views. Callers either inflate a
 * fresh row through inflate, which delegates to bind, or pass an already inflated row straight to
 * bind. Once built, the instance only hands back the references it captured and never looks views
 * up again.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

/**
 * Holds the views of one holder_function_bulletin_message row; ten child views are required.
 */
public final class BulletinMessageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrowView;

  /**
   * Looked up under the ll_bg id. The field name and the id differ, so search the layout for ll_bg
   * when tracing this view.
   */
  @NonNull
  public final LinearLayout choiceLayout;

  @NonNull
  public final RadioButton radioButton;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView messageLevelText;

  @NonNull
  public final TextView newText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView replyButton;

  @NonNull
  public final TextView replyHint;

  /**
   * Private so that instances come only from bind, which has already confirmed that every argument
   * was found.
   */
  private BulletinMessageBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrowView,
      @NonNull LinearLayout choiceLayout, @NonNull RadioButton radioButton,
      @NonNull TextView dateText, @NonNull TextView messageText,
      @NonNull TextView messageLevelText, @NonNull TextView newText,
      @NonNull TextView titleText, @NonNull TextView replyButton, @NonNull TextView replyHint) {
    this.rootView = rootView;
    this.arrowView = arrowView;
    this.choiceLayout = choiceLayout;
    this.radioButton = radioButton;
    this.dateText = dateText;
    this.messageText = messageText;
    this.messageLevelText = messageLevelText;
    this.newText = newText;
    this.titleText = titleText;
    this.replyButton = replyButton;
    this.replyHint = replyHint;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static BulletinMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets the inflater take layout params from parent.
    // The row is attached afterwards only when attachToParent is true, and that case needs parent
    // to be non-null.
    View root = inflater.inflate(R.layout.holder_function_bulletin_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BulletinMessageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order of the assignments below, and each sets id first. A break at any
    // check therefore leaves id naming the view that was not found, and the views after it are
    // never searched. For example, with tv_msg absent, the block exits after tv_date and id equals
    // R.id.tv_msg.
    missingId: {
      id = R.id.iv_arrow;
      ImageView arrowView = ViewBindings.findChildViewById(rootView, id);
      if (arrowView == null) {
        break missingId;
      }

      id = R.id.ll_bg;
      LinearLayout choiceLayout = ViewBindings.findChildViewById(rootView, id);
      if (choiceLayout == null) {
        break missingId;
      }

      id = R.id.rb_choice;
      RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.tv_msg;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.tv_msg_level;
      TextView messageLevelText = ViewBindings.findChildViewById(rootView, id);
      if (messageLevelText == null) {
        break missingId;
      }

      id = R.id.tv_new;
      TextView newText = ViewBindings.findChildViewById(rootView, id);
      if (newText == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.tv_reply;
      TextView replyButton = ViewBindings.findChildViewById(rootView, id);
      if (replyButton == null) {
        break missingId;
      }

      id = R.id.tv_reply_hint;
      TextView replyHint = ViewBindings.findChildViewById(rootView, id);
      if (replyHint == null) {
        break missingId;
      }

      // The root is cast without a check, so a root that is not a ConstraintLayout throws
      // ClassCastException here instead of the missing-view error.
      return new BulletinMessageBinding((ConstraintLayout) rootView, arrowView, choiceLayout,
          radioButton, dateText, messageText, messageLevelText, newText, titleText, replyButton,
          replyHint);
    }
    // getResourceName turns the numeric id into its full resource name, so the message shows the
    // id as it is written in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
