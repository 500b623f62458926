/*
 * Binds the add-income fragment layout, rooted in a LinearLayout, to typed references for its
 * container and score layouts, two switches, three text views and the nested title bar. inflate
 * creates the view tree and hands it to bind. bind looks up each required child in a fixed order,
 * stops at the first one missing, and turns that id into a readable resource name for the
 * exception. The title bar is an included layout, so it is exposed as its own HelpTitleBarBinding
 * rather than as a plain view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class DphAddIncomeBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout containerLayout;

  @NonNull
  public final LinearLayoutCompat scoreLayout;

  @NonNull
  public final SwitchCompat autoOverlaySwitch;

  @NonNull
  public final SwitchCompat oneAnswerSwitch;

  /**
   * Nested binding built from the view with id title_bar, giving typed access to the included
   * title bar's own children.
   */
  @NonNull
  public final HelpTitleBarBinding titleBar;

  @NonNull
  public final TextView noMeterInstructionText;

  @NonNull
  public final TextView scoreBodyText;

  @NonNull
  public final TextView scoreTitleText;

  private DphAddIncomeBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout containerLayout,
      @NonNull LinearLayoutCompat scoreLayout, @NonNull SwitchCompat autoOverlaySwitch,
      @NonNull SwitchCompat oneAnswerSwitch, @NonNull HelpTitleBarBinding titleBar,
      @NonNull TextView noMeterInstructionText, @NonNull TextView scoreBodyText,
      @NonNull TextView scoreTitleText) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.scoreLayout = scoreLayout;
    this.autoOverlaySwitch = autoOverlaySwitch;
    this.oneAnswerSwitch = oneAnswerSwitch;
    this.titleBar = titleBar;
    this.noMeterInstructionText = noMeterInstructionText;
    this.scoreBodyText = scoreBodyText;
    this.scoreTitleText = scoreTitleText;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static DphAddIncomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflated root gets layout parameters suited to it, and
    // attaching happens separately afterwards. Calling with attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_dph_add_income, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DphAddIncomeBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order of the checks below, and each assigns id before searching. After a
    // break, id therefore holds the first view not found, which the code after this block turns
    // into a name.
    missingId: {
      id = R.id.ll_container;
      LinearLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.ll_score;
      LinearLayoutCompat scoreLayout = ViewBindings.findChildViewById(rootView, id);
      if (scoreLayout == null) {
        break missingId;
      }

      id = R.id.sw_auto_overlay;
      // The generic result is cast at this assignment, so a view with id sw_auto_overlay that is
      // not a SwitchCompat throws ClassCastException here.
      SwitchCompat autoOverlaySwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoOverlaySwitch == null) {
        break missingId;
      }

      id = R.id.sw_one_answer;
      SwitchCompat oneAnswerSwitch = ViewBindings.findChildViewById(rootView, id);
      if (oneAnswerSwitch == null) {
        break missingId;
      }

      id = R.id.title_bar;
      // Found as a plain View because it is the root of an included layout.
      // HelpTitleBarBinding.bind then resolves that layout's children before the three text views
      // are searched.
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      HelpTitleBarBinding binding_titleBar = HelpTitleBarBinding.bind(titleBar);

      id = R.id.tv_no_meter_instruction;
      TextView noMeterInstructionText = ViewBindings.findChildViewById(rootView, id);
      if (noMeterInstructionText == null) {
        break missingId;
      }

      id = R.id.tv_score_body;
      TextView scoreBodyText = ViewBindings.findChildViewById(rootView, id);
      if (scoreBodyText == null) {
        break missingId;
      }

      id = R.id.tv_score_title;
      TextView scoreTitleText = ViewBindings.findChildViewById(rootView, id);
      if (scoreTitleText == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root is cast to LinearLayout here, so a
      // layout with a different root type fails with ClassCastException instead of the
      // missing-view exception.
      return new DphAddIncomeBinding((LinearLayout) rootView, containerLayout, scoreLayout,
          autoOverlaySwitch, oneAnswerSwitch, binding_titleBar, noMeterInstructionText,
          scoreBodyText, scoreTitleText);
    }
    // getResourceName returns the id in package:type/entry form. For example, an absent
    // tv_score_title yields a message ending in that entry name rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
