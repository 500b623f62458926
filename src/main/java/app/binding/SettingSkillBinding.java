/*
 * Binds the skill settings fragment layout, rooted in a LinearLayout, to a skill layout, a scroll
 * view, two text views and the nested title bar binding. The root itself doubles as contentLayout.
 * inflate builds the tree and calls bind. bind resolves the remaining children in a fixed order
 * and throws naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class SettingSkillBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the same object as rootView, because bind takes it from the root itself rather than
   * looking it up by id.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout skillLayout;

  @NonNull
  public final HelpTitleBarBinding titleBar;

  @NonNull
  public final ScrollView skillScrollView;

  @NonNull
  public final TextView driverAttributeText;

  @NonNull
  public final TextView loadText;

  private SettingSkillBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentLayout,
      @NonNull LinearLayout skillLayout, @NonNull HelpTitleBarBinding titleBar,
      @NonNull ScrollView skillScrollView, @NonNull TextView driverAttributeText,
      @NonNull TextView loadText) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.skillLayout = skillLayout;
    this.titleBar = titleBar;
    this.skillScrollView = skillScrollView;
    this.driverAttributeText = driverAttributeText;
    this.loadText = loadText;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static SettingSkillBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout parameters only, and the root is attached afterwards when
    // asked. A non-null parent is required when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_setting_skill, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingSkillBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Casts the root before any lookup. A root that is not a LinearLayout therefore fails with
      // ClassCastException even if every child is present, and this step can never trigger the
      // missing-view exception.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.ll_skill;
      LinearLayout skillLayout = ViewBindings.findChildViewById(rootView, id);
      if (skillLayout == null) {
        break missingId;
      }

      id = R.id.ll_title;
      // The title bar is found by id ll_title and bound at once, so its children are resolved
      // before sc_skill and the text views are searched.
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      HelpTitleBarBinding binding_titleBar = HelpTitleBarBinding.bind(titleBar);

      id = R.id.sc_skill;
      ScrollView skillScrollView = ViewBindings.findChildViewById(rootView, id);
      if (skillScrollView == null) {
        break missingId;
      }

      id = R.id.tv_driver_attribute;
      TextView driverAttributeText = ViewBindings.findChildViewById(rootView, id);
      if (driverAttributeText == null) {
        break missingId;
      }

      id = R.id.tv_load;
      TextView loadText = ViewBindings.findChildViewById(rootView, id);
      if (loadText == null) {
        break missingId;
      }

      // Passes the root twice, once as rootView and once as contentLayout, so both fields refer to
      // one view.
      return new SettingSkillBinding((LinearLayout) rootView, contentLayout, skillLayout,
          binding_titleBar, skillScrollView, driverAttributeText, loadText);
    }
    // getResourceName gives the failed id's package:type/entry name. For example, a missing
    // tv_load ends the message with that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
