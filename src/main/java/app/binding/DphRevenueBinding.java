/*
 * Binds the fragment_dph_revenue layout to typed references. The layout is a LinearLayout root
 * holding a FrameLayout container, a title LinearLayout and eight text views. inflate builds the
 * tree and passes it to bind, which searches each id in a fixed order and throws on the first one
 * absent. The returned object simply holds the references it found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

public final class DphRevenueBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A FrameLayout found under fragment_container. The binding only exposes it and places nothing
   * in it.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final LinearLayout titleLayout;

  @NonNull
  public final TextView appNameText;

  @NonNull
  public final TextView backText;

  @NonNull
  public final TextView bankAccountText;

  @NonNull
  public final TextView dayText;

  @NonNull
  public final TextView monthText;

  @NonNull
  public final TextView mvpnText;

  @NonNull
  public final TextView queryFareText;

  @NonNull
  public final TextView weekText;

  /**
   * Private, so every instance comes from bind with all ten view references already found.
   */
  private DphRevenueBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout fragmentContainer, @NonNull LinearLayout titleLayout,
      @NonNull TextView appNameText, @NonNull TextView backText,
      @NonNull TextView bankAccountText, @NonNull TextView dayText, @NonNull TextView monthText,
      @NonNull TextView mvpnText, @NonNull TextView queryFareText, @NonNull TextView weekText) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.titleLayout = titleLayout;
    this.appNameText = appNameText;
    this.backText = backText;
    this.bankAccountText = bankAccountText;
    this.dayText = dayText;
    this.monthText = monthText;
    this.mvpnText = mvpnText;
    this.queryFareText = queryFareText;
    this.weekText = weekText;
  }

  @NonNull
  public LinearLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static DphRevenueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the parent only supplies layout params. addView attaches
    // the tree when asked, and that path needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_dph_revenue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DphRevenueBinding bind(@NonNull View rootView) {
    int id;
    // Each id is assigned before its lookup, so a break leaves it naming the missing view and the
    // later lookups are skipped. With tv_day absent, id holds R.id.tv_day and the four views after
    // it are never searched.
    missingId: {
      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.ll_title;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.tv_app_name;
      TextView appNameText = ViewBindings.findChildViewById(rootView, id);
      if (appNameText == null) {
        break missingId;
      }

      id = R.id.tv_back;
      TextView backText = ViewBindings.findChildViewById(rootView, id);
      if (backText == null) {
        break missingId;
      }

      id = R.id.tv_bank_account;
      TextView bankAccountText = ViewBindings.findChildViewById(rootView, id);
      if (bankAccountText == null) {
        break missingId;
      }

      id = R.id.tv_day;
      TextView dayText = ViewBindings.findChildViewById(rootView, id);
      if (dayText == null) {
        break missingId;
      }

      id = R.id.tv_month;
      TextView monthText = ViewBindings.findChildViewById(rootView, id);
      if (monthText == null) {
        break missingId;
      }

      id = R.id.tv_mvpn;
      TextView mvpnText = ViewBindings.findChildViewById(rootView, id);
      if (mvpnText == null) {
        break missingId;
      }

      id = R.id.tv_query_fare;
      TextView queryFareText = ViewBindings.findChildViewById(rootView, id);
      if (queryFareText == null) {
        break missingId;
      }

      id = R.id.tv_week;
      TextView weekText = ViewBindings.findChildViewById(rootView, id);
      if (weekText == null) {
        break missingId;
      }

      // The unchecked cast requires the inflated root to be a LinearLayout. Any other root type
      // throws ClassCastException here.
      return new DphRevenueBinding((LinearLayout) rootView, fragmentContainer, titleLayout,
          appNameText, backText, bankAccountText, dayText, monthText, mvpnText, queryFareText,
          weekText);
    }
    // The numeric id is turned into its resource name so the message says which layout entry is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
