/*
 * Binds the fragment_add_income_distance_filter layout. inflate creates the view tree, and bind
 * resolves each required child by ID, casts it and hands the set to the private constructor. One
 * child, title_bar, is not kept as a view but wrapped by HelpTitleBarBinding.bind, so this binding
 * holds a nested binding for that part of the layout. Any absent ID stops bind with a
 * NullPointerException that names it.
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
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class FragmentAddIncomeDistanceFilterBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayoutCompat llCityFilter;

  @NonNull
  public final LinearLayoutCompat llSuburbFilter;

  /**
   * Nested binding rather than a view; the views inside the title bar are reached through it, not
   * through this class.
   */
  @NonNull
  public final HelpTitleBarBinding titleBar;

  @NonNull
  public final TextView tvAlert;

  @NonNull
  public final TextView tvCityDistance;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvSuburbDistance;

  private FragmentAddIncomeDistanceFilterBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayoutCompat llCityFilter, @NonNull LinearLayoutCompat llSuburbFilter,
      @NonNull HelpTitleBarBinding titleBar, @NonNull TextView tvAlert,
      @NonNull TextView tvCityDistance, @NonNull TextView tvHint,
      @NonNull TextView tvSuburbDistance) {
    this.rootView = rootView;
    this.llCityFilter = llCityFilter;
    this.llSuburbFilter = llSuburbFilter;
    this.titleBar = titleBar;
    this.tvAlert = tvAlert;
    this.tvCityDistance = tvCityDistance;
    this.tvHint = tvHint;
    this.tvSuburbDistance = tvSuburbDistance;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAddIncomeDistanceFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here; the view joins parent below if
    // attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.fragment_add_income_distance_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAddIncomeDistanceFilterBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten before every lookup, so after a break it holds the ID that was not found;
    // the fixed order of the lookups decides which ID is reported when several are absent.
    missingId: {
      id = R.id.ll_city_filter;
      LinearLayoutCompat llCityFilter = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (llCityFilter == null) {
        break missingId;
      }

      id = R.id.ll_suburb_filter;
      LinearLayoutCompat llSuburbFilter = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (llSuburbFilter == null) {
        break missingId;
      }

      // The title bar is looked up under the title_bar ID. Any layout change has to keep that ID on
      // the view that HelpTitleBarBinding expects.
      id = R.id.title_bar;
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      // Runs only after the null check above, so HelpTitleBarBinding.bind always receives an
      // existing view; it is called before the remaining TextViews are checked, so if a later ID
      // is missing its result is dropped with the exception.
      HelpTitleBarBinding binding_titleBar = HelpTitleBarBinding.bind(titleBar);

      id = R.id.tv_alert;
      TextView tvAlert = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvAlert == null) {
        break missingId;
      }

      id = R.id.tv_city_distance;
      TextView tvCityDistance = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvCityDistance == null) {
        break missingId;
      }

      id = R.id.tv_hint;
      TextView tvHint = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tv_suburb_distance;
      TextView tvSuburbDistance = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvSuburbDistance == null) {
        break missingId;
      }

      // The root must be a LinearLayout; other root types fail this cast with ClassCastException.
      return new FragmentAddIncomeDistanceFilterBinding((LinearLayout) rootView, llCityFilter,
          llSuburbFilter, binding_titleBar, tvAlert, tvCityDistance, tvHint, tvSuburbDistance);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
