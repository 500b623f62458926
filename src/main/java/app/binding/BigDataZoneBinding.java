/*
 * Binds the views of the fragment_function_big_data_zone layout to typed fields. inflate builds
 * the view tree and passes its root to bind. bind looks up four child views by id in a fixed
 * order, wraps the title view in a HelpTitleBarBinding, and returns an instance holding them all.
 * If any id is not found, bind stops with a NullPointerException that names the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class BigDataZoneBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final HelpTitleBarBinding titleBar;

  @NonNull
  public final TextView tvButton1;

  @NonNull
  public final TextView tvButton2;

  @NonNull
  public final TextView tvContent;

  private BigDataZoneBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull HelpTitleBarBinding titleBar, @NonNull TextView tvButton1,
      @NonNull TextView tvButton2, @NonNull TextView tvContent) {
    this.rootView = rootView;
    this.titleBar = titleBar;
    this.tvButton1 = tvButton1;
    this.tvButton2 = tvButton2;
    this.tvContent = tvContent;
  }

  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static BigDataZoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets parent supply layout params, and it returns
    // the layout root instead of the parent, which is what bind needs. Attaching is done
    // separately below, so a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_function_big_data_zone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BigDataZoneBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its resource id for the error message.
    int id;
    // Each lookup sets id before it searches, so a break leaves id pointing at the missing view.
    // For example, if tv_button2 is absent, id holds R.id.tv_button2, and the title and tv_button1
    // results already found are dropped.
    missingId: {
      id = R.id.ll_title;
      View llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }
      HelpTitleBarBinding binding_llTitle = HelpTitleBarBinding.bind(llTitle);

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

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayoutCompat; any other root type throws
      // ClassCastException here.
      return new BigDataZoneBinding((LinearLayoutCompat) rootView, binding_llTitle, tvButton1,
          tvButton2, tvContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
