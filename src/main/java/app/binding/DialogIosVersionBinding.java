/*
 * Holds typed references to the views of the dialog_ios_version layout. inflate builds the view
 * tree and passes it to bind. bind finds each required child by ID, casts it and hands all of them
 * to the private constructor, so every instance comes from bind with all fields set. If the layout
 * lacks any of those IDs, bind throws a NullPointerException naming it rather than returning a
 * partial binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class DialogIosVersionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btBack;

  @NonNull
  public final TextView btHelp;

  @NonNull
  public final View divideButtons;

  @NonNull
  public final LinearLayout llButton;

  @NonNull
  public final LinearLayout llContent;

  /**
   * Not looked up by ID: bind assigns the root view itself here, so this field and getRoot return
   * one object.
   */
  @NonNull
  public final LinearLayout rootContent;

  @NonNull
  public final FrameLayout rootTitle;

  @NonNull
  public final ScrollView scButton;

  @NonNull
  public final ScrollView scContent;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  private DialogIosVersionBinding(@NonNull LinearLayout rootView, @NonNull Button btBack,
      @NonNull TextView btHelp, @NonNull View divideButtons, @NonNull LinearLayout llButton,
      @NonNull LinearLayout llContent, @NonNull LinearLayout rootContent,
      @NonNull FrameLayout rootTitle, @NonNull ScrollView scButton, @NonNull ScrollView scContent,
      @NonNull TextView tvContent, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btBack = btBack;
    this.btHelp = btHelp;
    this.divideButtons = divideButtons;
    this.llButton = llButton;
    this.llContent = llContent;
    this.rootContent = rootContent;
    this.rootTitle = rootTitle;
    this.scButton = scButton;
    this.scContent = scContent;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogIosVersionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so the inflater can build layout params for the new root, but false so the
    // call returns that root unattached; parent must be non-null when attachToParent is true,
    // because addView is then called on it.
    View root = inflater.inflate(R.layout.dialog_ios_version, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogIosVersionBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its ID in id, so a break leaves id holding the first absent ID in
    // this order; if bt_back is present but bt_help is not, the exception names bt_help. A child
    // of the wrong class fails its cast with ClassCastException instead.
    missingId: {
      id = R.id.bt_back;
      Button btBack = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btBack == null) {
        break missingId;
      }

      id = R.id.bt_help;
      TextView btHelp = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (btHelp == null) {
        break missingId;
      }

      id = R.id.divide_buttons;
      View divideButtons = ViewBindings.findChildViewById(rootView, id);
      if (divideButtons == null) {
        break missingId;
      }

      id = R.id.ll_button;
      LinearLayout llButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llButton == null) {
        break missingId;
      }

      id = R.id.ll_content;
      LinearLayout llContent = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException; the same cast is
      // repeated when the binding is built.
      LinearLayout rootContent = (LinearLayout) rootView;

      id = R.id.root_title;
      FrameLayout rootTitle = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (rootTitle == null) {
        break missingId;
      }

      id = R.id.sc_button;
      ScrollView scButton = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scButton == null) {
        break missingId;
      }

      id = R.id.sc_content;
      ScrollView scContent = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (scContent == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new DialogIosVersionBinding((LinearLayout) rootView, btBack, btHelp, divideButtons,
          llButton, llContent, rootContent, rootTitle, scButton, scContent, tvContent, tvTitle);
    }
    // getResourceName gives the full name of the ID, in the form package:id/entry, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
