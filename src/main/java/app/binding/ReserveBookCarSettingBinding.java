/*
 * Binds the fragment_reserve_book_car_setting layout, exposing a button row container and a title
 * bar. inflate creates the tree and passes it to bind. bind requires ll_button and title_bar below
 * the root and wraps title_bar in a HelpTitleBarBinding before building the object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class ReserveBookCarSettingBinding {
  private final LinearLayout rootView;

  public final LinearLayoutCompat llButton;

  public final HelpTitleBarBinding titleBar;

  private ReserveBookCarSettingBinding(LinearLayout rootView,
      LinearLayoutCompat llButton, HelpTitleBarBinding titleBar) {
    this.rootView = rootView;
    this.llButton = llButton;
    this.titleBar = titleBar;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ReserveBookCarSettingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attachment is manual, so passing attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_reserve_book_car_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ReserveBookCarSettingBinding bind(View rootView) {
    // Each required child is looked up in turn; the first one missing is reported by its resource name.
    int id;
    missingId: {
      id = R.id.ll_button;
      LinearLayoutCompat llButton = ViewBindings.findChildViewById(rootView, id);
      if (llButton == null) {
        break missingId;
      }

      id = R.id.title_bar;
      // Looked up as a plain View and handed to HelpTitleBarBinding.bind. If title_bar is missing,
      // the exception below reports it before that call is made.
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      HelpTitleBarBinding binding_titleBar = HelpTitleBarBinding.bind(titleBar);

      // The root must be a LinearLayout, and it is cast only after both children were found.
      return new ReserveBookCarSettingBinding((LinearLayout) rootView, llButton,
          binding_titleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
