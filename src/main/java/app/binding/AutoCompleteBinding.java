/*
 * Holds typed references to the views of the dialog_auto_complete_edit_text layout, so callers
 * reach them as fields instead of repeating lookups. Either inflate overload builds the view tree
 * and hands its root to bind. bind looks up six required children in a fixed order and constructs
 * the binding only when all of them are present. A missing child ends bind with a
 * NullPointerException naming that child's resource, so no instance ever holds a null view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Utils.AutoCompleteText.view.ClearableEditText;
import com.zalsalix.onedrv.onedrive.Utils.ClickableRecyclerView;

public final class AutoCompleteBinding {
  /**
   * The root is private and reached only through getRoot. bind casts the given view to
   * ConstraintLayout, so a root of any other type fails with ClassCastException before the
   * constructor runs.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ClearableEditText edittext;

  @NonNull
  public final Guideline glVerticalCenterLine;

  @NonNull
  public final ClickableRecyclerView listAutocomplete;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvOk;

  @NonNull
  public final TextView tvTitle;

  private AutoCompleteBinding(@NonNull ConstraintLayout rootView,
      @NonNull ClearableEditText edittext, @NonNull Guideline glVerticalCenterLine,
      @NonNull ClickableRecyclerView listAutocomplete, @NonNull TextView tvCancel,
      @NonNull TextView tvOk, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.edittext = edittext;
    this.glVerticalCenterLine = glVerticalCenterLine;
    this.listAutocomplete = listAutocomplete;
    this.tvCancel = tvCancel;
    this.tvOk = tvOk;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AutoCompleteBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false leaves the root with no layout parameters from a parent, and the
    // root stays detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AutoCompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so bind always receives the layout's own root rather than the
    // parent. A non-null parent still lends its layout parameters to that root.
    View root = inflater.inflate(R.layout.dialog_auto_complete_edit_text, parent, false);
    // If attachToParent is true and parent is null, addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AutoCompleteBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.edittext;
      ClearableEditText edittext = ViewBindings.findChildViewById(rootView, id);
      if (edittext == null) {
        break missingId;
      }

      id = R.id.gl_vertical_center_line;
      Guideline glVerticalCenterLine = ViewBindings.findChildViewById(rootView, id);
      if (glVerticalCenterLine == null) {
        break missingId;
      }

      id = R.id.list_autocomplete;
      ClickableRecyclerView listAutocomplete = ViewBindings.findChildViewById(rootView, id);
      if (listAutocomplete == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_ok;
      TextView tvOk = ViewBindings.findChildViewById(rootView, id);
      if (tvOk == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new AutoCompleteBinding((ConstraintLayout) rootView, edittext, glVerticalCenterLine,
          listAutocomplete, tvCancel, tvOk, tvTitle);
    }
    // For example, if edittext and gl_vertical_center_line are found but list_autocomplete is not,
    // id still holds the list_autocomplete ID at the break, and the message ends with that
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
