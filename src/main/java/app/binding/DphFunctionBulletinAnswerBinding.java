/*
 * Binds the bulletin-answer fragment layout, rooted in a LinearLayout, to its answer container and
 * two nested bindings: the included message view and the title bar. inflate creates the tree and
 * passes it to bind. bind checks the three children in order and throws with the name of the first
 * missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class DphFunctionBulletinAnswerBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested binding built from the included view with id include_msg, giving typed access to that
   * layout's children.
   */
  @NonNull
  public final BulletinMessageBinding messageBinding;

  @NonNull
  public final LinearLayout answerLayout;

  @NonNull
  public final HelpTitleBarBinding titleBar;

  private DphFunctionBulletinAnswerBinding(@NonNull LinearLayout rootView,
      @NonNull BulletinMessageBinding messageBinding, @NonNull LinearLayout answerLayout,
      @NonNull HelpTitleBarBinding titleBar) {
    this.rootView = rootView;
    this.messageBinding = messageBinding;
    this.answerLayout = answerLayout;
    this.titleBar = titleBar;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static DphFunctionBulletinAnswerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters, and the root is added to it afterwards when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_dph_function_bulletin_answer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DphFunctionBulletinAnswerBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so a break leaves the id of the first missing child
    // for the exception below.
    missingId: {
      id = R.id.include_msg;
      View includeMsg = ViewBindings.findChildViewById(rootView, id);
      if (includeMsg == null) {
        break missingId;
      }
      // Binds the included message layout as soon as its root is found, so its children are
      // resolved before ll_answer and title_bar are searched.
      BulletinMessageBinding binding_messageBinding = BulletinMessageBinding.bind(includeMsg);

      id = R.id.ll_answer;
      LinearLayout answerLayout = ViewBindings.findChildViewById(rootView, id);
      if (answerLayout == null) {
        break missingId;
      }

      id = R.id.title_bar;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      HelpTitleBarBinding binding_titleBar = HelpTitleBarBinding.bind(titleBar);

      // Reached only when all three lookups succeeded. A root that is not a LinearLayout fails
      // with ClassCastException here.
      return new DphFunctionBulletinAnswerBinding((LinearLayout) rootView,
          binding_messageBinding, answerLayout, binding_titleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
