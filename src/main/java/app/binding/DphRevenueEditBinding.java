/*
 * Turns the fragment_dph_revenue_edit layout into typed references: a LinearLayout root and nine
 * children found by id, namely two LinearLayouts, an ImageView and six TextViews. inflate creates
 * the tree detached, attaches it only when asked, then delegates to bind. bind checks the nine ids
 * in a fixed order and either returns one immutable holder or throws at the first absent id.
 * Callers reach the children through the public final fields and the root through getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;

/**
 * A view binding utility class that always create a new bind
 * instead of reusing the bind in previous usage of the same layout.
 */
public final class DphRevenueEditBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final LinearLayout llCash;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvCash;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvMemo;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so bind is the only way to obtain an instance, and bind passes only non-null views.
   */
  private DphRevenueEditBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout buttonsLayout, @NonNull ImageView ivBack, @NonNull LinearLayout llCash,
      @NonNull TextView tvAddress, @NonNull TextView tvCash, @NonNull TextView tvDate,
      @NonNull TextView tvMemo, @NonNull TextView tvSave, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.ivBack = ivBack;
    this.llCash = llCash;
    this.tvAddress = tvAddress;
    this.tvCash = tvCash;
    this.tvDate = tvDate;
    this.tvMemo = tvMemo;
    this.tvSave = tvSave;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DphRevenueEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false keeps the parent's layout params but leaves attachment
    // to addView. With attachToParent true, parent must not be null because it is dereferenced.
    View root = inflater.inflate(R.layout.fragment_dph_revenue_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DphRevenueEditBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported.
    int id;
    // Every check assigns id before its lookup, so id is always set when a break reaches the
    // report below. If buttons_layout and tv_save are both missing, buttons_layout is reported
    // because it is checked first.
    missingId: {
      id = R.id.buttons_layout;
      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, R.id.buttons_layout);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, R.id.iv_back);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_cash;
      LinearLayout llCash = ViewBindings.findChildViewById(rootView, R.id.ll_cash);
      if (llCash == null) {
        break missingId;
      }

      id = R.id.tv_address;
      TextView tvAddress = ViewBindings.findChildViewById(rootView, R.id.tv_address);
      if (tvAddress == null) {
        break missingId;
      }

      id = R.id.tv_cash;
      TextView tvCash = ViewBindings.findChildViewById(rootView, R.id.tv_cash);
      if (tvCash == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, R.id.tv_date);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_memo;
      TextView tvMemo = ViewBindings.findChildViewById(rootView, R.id.tv_memo);
      if (tvMemo == null) {
        break missingId;
      }

      id = R.id.tv_save;
      TextView tvSave = ViewBindings.findChildViewById(rootView, R.id.tv_save);
      if (tvSave == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, R.id.tv_title);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a LinearLayout, and this happens
      // only after all nine child lookups have succeeded.
      return new DphRevenueEditBinding((LinearLayout) rootView, buttonsLayout, ivBack, llCash,
          tvAddress, tvCash, tvDate, tvMemo, tvSave, tvTitle);
    }
    // Converts the numeric id into its resource name, giving a message such as one ending in
    // id/tv_memo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
