/*
 * Binds the activity_wait_verify layout, giving typed access to two LinearLayout groups, an
 * included title bar wrapped in HeaderBarBinding, and five text views. Either inflate overload
 * ends in bind. bind looks up each required child in declaration order, builds the nested
 * title-bar binding as soon as its view is found, and throws naming the first missing ID. The
 * constructor is private and runs only after every lookup succeeds, so no returned binding holds a
 * null field.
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

public final class WaitVerifyBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llButtons;

  @NonNull
  public final LinearLayout llSpb;

  /**
   * This field holds a nested binding rather than a view; the title bar's inner views are reached
   * through it.
   */
  @NonNull
  public final HeaderBarBinding llTitle;

  @NonNull
  public final TextView tvButton1;

  @NonNull
  public final TextView tvButton2;

  @NonNull
  public final TextView tvMainContent;

  @NonNull
  public final TextView tvSubContent;

  @NonNull
  public final TextView tvTimer;

  private WaitVerifyBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llButtons,
      @NonNull LinearLayout llSpb, @NonNull HeaderBarBinding llTitle,
      @NonNull TextView tvButton1, @NonNull TextView tvButton2, @NonNull TextView tvMainContent,
      @NonNull TextView tvSubContent, @NonNull TextView tvTimer) {
    this.rootView = rootView;
    this.llButtons = llButtons;
    this.llSpb = llSpb;
    this.llTitle = llTitle;
    this.tvButton1 = tvButton1;
    this.tvButton2 = tvButton2;
    this.tvMainContent = tvMainContent;
    this.tvSubContent = tvSubContent;
    this.tvTimer = tvTimer;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaitVerifyBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload returns a detached root with no parent layout parameters. The caller must add
    // getRoot() to a container itself to show it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaitVerifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind always receives the layout root. Attaching, when requested,
    // happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_wait_verify, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaitVerifyBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.ll_buttons;
      LinearLayout llButtons = ViewBindings.findChildViewById(rootView, id);
      if (llButtons == null) {
        break missingId;
      }

      id = R.id.ll_spb;
      LinearLayout llSpb = ViewBindings.findChildViewById(rootView, id);
      if (llSpb == null) {
        break missingId;
      }

      id = R.id.ll_title;
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      // Built here, before tv_button1 and the later views are checked. If a later view is missing,
      // this nested binding is discarded along with the partial lookups.
      HeaderBarBinding binding_llTitle = HeaderBarBinding.bind(llTitle);

      id = R.id.tv_button1;
      TextView tvButton1 = ViewBindings.findChildViewById(rootView, id);
      if (tvButton1 == null) {
        break missingId;
      }

      id = R.id.tv_button2;
      TextView tvButton2 = ViewBindings.findChildViewById(rootView, id);
      if (tvButton2 == null) {
        break missingId;
      }

      id = R.id.tv_main_content;
      TextView tvMainContent = ViewBindings.findChildViewById(rootView, id);
      if (tvMainContent == null) {
        break missingId;
      }

      id = R.id.tv_sub_content;
      TextView tvSubContent = ViewBindings.findChildViewById(rootView, id);
      if (tvSubContent == null) {
        break missingId;
      }

      id = R.id.tv_timer;
      TextView tvTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvTimer == null) {
        break missingId;
      }

      return new WaitVerifyBinding((LinearLayout) rootView, llButtons, llSpb, binding_llTitle,
          tvButton1, tvButton2, tvMainContent, tvSubContent, tvTimer);
    }
    // For example, if all views through tv_sub_content are found but tv_timer is not, id holds the
    // tv_timer ID and the message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
