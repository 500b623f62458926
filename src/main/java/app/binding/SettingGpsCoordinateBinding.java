/*
 * Binds the GPS-coordinate settings fragment layout, rooted in a LinearLayout, to two buttons, an
 * edit text, two layouts, a scroll view, two text views and the nested title bar binding. inflate
 * builds the tree and hands it to bind. bind searches nine children in a fixed order and stops at
 * the first one missing, naming it in a NullPointerException. A binding is therefore only ever
 * returned with every field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class SettingGpsCoordinateBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button addPointButton;

  @NonNull
  public final Button defaultButton;

  @NonNull
  public final EditText gpsEditText;

  @NonNull
  public final LinearLayout dataLayout;

  /**
   * Typed LinearLayoutCompat, unlike dataLayout, which is a plain LinearLayout. The classes in the
   * layout for ll_gps and ll_data must match these types or bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayoutCompat gpsLayout;

  /**
   * Found by id sc_root among the root's descendants. It is a separate view from rootView, which
   * is the LinearLayout at the top.
   */
  @NonNull
  public final ScrollView rootScrollView;

  @NonNull
  public final HelpTitleBarBinding titleBar;

  @NonNull
  public final TextView descText;

  @NonNull
  public final TextView warningText;

  private SettingGpsCoordinateBinding(@NonNull LinearLayout rootView,
      @NonNull Button addPointButton, @NonNull Button defaultButton,
      @NonNull EditText gpsEditText, @NonNull LinearLayout dataLayout,
      @NonNull LinearLayoutCompat gpsLayout, @NonNull ScrollView rootScrollView,
      @NonNull HelpTitleBarBinding titleBar, @NonNull TextView descText,
      @NonNull TextView warningText) {
    this.rootView = rootView;
    this.addPointButton = addPointButton;
    this.defaultButton = defaultButton;
    this.gpsEditText = gpsEditText;
    this.dataLayout = dataLayout;
    this.gpsLayout = gpsLayout;
    this.rootScrollView = rootScrollView;
    this.titleBar = titleBar;
    this.descText = descText;
    this.warningText = warningText;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static SettingGpsCoordinateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent for layout parameters only and attaches separately. A non-null
    // parent is required whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_setting_gps_coordinate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingGpsCoordinateBinding bind(@NonNull View rootView) {
    int id;
    // The nine checks run in a fixed order: bt_add_point, bt_default, et_gps, ll_data, ll_gps,
    // sc_root, title_bar, tv_desc, tv_warning. id is assigned before each, so a break leaves the
    // first missing one. For example, if only tv_warning is absent, all eight earlier views are
    // found before the exception names tv_warning.
    missingId: {
      id = R.id.bt_add_point;
      Button addPointButton = ViewBindings.findChildViewById(rootView, id);
      if (addPointButton == null) {
        break missingId;
      }

      id = R.id.bt_default;
      Button defaultButton = ViewBindings.findChildViewById(rootView, id);
      if (defaultButton == null) {
        break missingId;
      }

      id = R.id.et_gps;
      EditText gpsEditText = ViewBindings.findChildViewById(rootView, id);
      if (gpsEditText == null) {
        break missingId;
      }

      id = R.id.ll_data;
      LinearLayout dataLayout = ViewBindings.findChildViewById(rootView, id);
      if (dataLayout == null) {
        break missingId;
      }

      id = R.id.ll_gps;
      LinearLayoutCompat gpsLayout = ViewBindings.findChildViewById(rootView, id);
      if (gpsLayout == null) {
        break missingId;
      }

      id = R.id.sc_root;
      ScrollView rootScrollView = ViewBindings.findChildViewById(rootView, id);
      if (rootScrollView == null) {
        break missingId;
      }

      id = R.id.title_bar;
      // Located as a plain View because it is the root of an included layout. It is bound
      // immediately, before tv_desc and tv_warning are searched.
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      HelpTitleBarBinding binding_titleBar = HelpTitleBarBinding.bind(titleBar);

      id = R.id.tv_desc;
      TextView descText = ViewBindings.findChildViewById(rootView, id);
      if (descText == null) {
        break missingId;
      }

      id = R.id.tv_warning;
      TextView warningText = ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed. The root must be a LinearLayout or this cast
      // throws ClassCastException.
      return new SettingGpsCoordinateBinding((LinearLayout) rootView, addPointButton, defaultButton,
          gpsEditText, dataLayout, gpsLayout, rootScrollView, binding_titleBar, descText,
          warningText);
    }
    // Converts the id of the failed lookup into its resource name so the message identifies the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
