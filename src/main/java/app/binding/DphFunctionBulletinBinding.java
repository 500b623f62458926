/*
 * Binds the fragment_dph_function_bulletin layout to a holder of its views. inflate builds the
 * tree and hands the root to bind. bind finds two buttons, a RecyclerView and an included title
 * bar under the root, in that order, and returns an instance whose public final fields expose
 * them. The title bar is kept as the HelpTitleBarBinding that HelpTitleBarBinding.bind returns for
 * it, not as a raw view. The first view that is absent ends binding with an exception naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class DphFunctionBulletinBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button firstButton;

  @NonNull
  public final Button secondButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final HelpTitleBarBinding titleBar;

  private DphFunctionBulletinBinding(@NonNull LinearLayout rootView, @NonNull Button button1,
      @NonNull Button button2, @NonNull RecyclerView recyclerView,
      @NonNull HelpTitleBarBinding titleBar) {
    this.rootView = rootView;
    this.firstButton = button1;
    this.secondButton = button2;
    this.recyclerView = recyclerView;
    this.titleBar = titleBar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DphFunctionBulletinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent shape the root's layout params while
    // bind still receives the inflated root itself.
    View root = inflater.inflate(R.layout.fragment_dph_function_bulletin, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true makes addView throw NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DphFunctionBulletinBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.button1;
      Button button1 = ViewBindings.findChildViewById(rootView, id);
      if (button1 == null) {
        // The break leaves id at the value just tried, so the exception below names exactly this
        // view.
        break missingId;
      }

      id = R.id.button2;
      Button button2 = ViewBindings.findChildViewById(rootView, id);
      if (button2 == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.title_bar;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      // The included title bar is bound as its own binding object, so callers reach its views
      // through titleBar.
      HelpTitleBarBinding binding_titleBar = HelpTitleBarBinding.bind(titleBar);

      // The cast throws ClassCastException if rootView is not a LinearLayout, as when bind is
      // handed the root of some other layout.
      return new DphFunctionBulletinBinding((LinearLayout) rootView, button1, button2, recyclerView,
          binding_titleBar);
    }
    // For example, if button1 and button2 are found but recycler_view is not, id still holds
    // R.id.recycler_view here. The message then ends in id/recycler_view, and title_bar is never
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
