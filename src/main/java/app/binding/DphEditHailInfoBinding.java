/*
 * Binds the edit-hail-info fragment layout, rooted in a LinearLayoutCompat, to an autocomplete
 * list, an address edit text, alert and time texts, a next button and the nested title bar
 * binding. inflate builds the tree and calls bind. bind resolves six children in a fixed order and
 * fails with a NullPointerException that names the first one missing.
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
import com.zalsalix.onedrv.onedrive.CornerButton;
import com.zalsalix.onedrv.onedrive.Utils.AutoCompleteText.view.ClearableEditText;
import com.zalsalix.onedrv.onedrive.Utils.ClickableRecyclerView;

public final class DphEditHailInfoBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final ClickableRecyclerView autocompleteList;

  /**
   * Built from the view whose id is ll_title, not title_bar. Renaming that id in the layout means
   * changing the lookup in bind as well.
   */
  @NonNull
  public final HelpTitleBarBinding titleBar;

  @NonNull
  public final ClearableEditText addressEditText;

  @NonNull
  public final TextView alertText;

  @NonNull
  public final CornerButton nextButton;

  @NonNull
  public final TextView timeText;

  private DphEditHailInfoBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull ClickableRecyclerView autocompleteList, @NonNull HelpTitleBarBinding titleBar,
      @NonNull ClearableEditText addressEditText, @NonNull TextView alertText,
      @NonNull CornerButton nextButton, @NonNull TextView timeText) {
    this.rootView = rootView;
    this.autocompleteList = autocompleteList;
    this.titleBar = titleBar;
    this.addressEditText = addressEditText;
    this.alertText = alertText;
    this.nextButton = nextButton;
    this.timeText = timeText;
  }

  @NonNull
  public LinearLayoutCompat getRootView() {
    return rootView;
  }

  @NonNull
  public static DphEditHailInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here, and the root is attached afterwards when
    // asked. A non-null parent is required whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_dph_edit_hail_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DphEditHailInfoBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its id before the search, so a break leaves id pointing at the first view
    // not found. That id becomes the name in the exception.
    missingId: {
      id = R.id.list_autocomplete;
      // The returned view is cast at this assignment, so the view with id list_autocomplete must
      // be a ClickableRecyclerView or a ClassCastException is thrown.
      ClickableRecyclerView autocompleteList = ViewBindings.findChildViewById(rootView, id);
      if (autocompleteList == null) {
        break missingId;
      }

      id = R.id.ll_title;
      // The included title bar is located as a plain View and bound immediately, before the
      // address, alert, next and time views are searched.
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      HelpTitleBarBinding binding_titleBar = HelpTitleBarBinding.bind(titleBar);

      id = R.id.text_address;
      ClearableEditText addressEditText = ViewBindings.findChildViewById(rootView, id);
      if (addressEditText == null) {
        break missingId;
      }

      id = R.id.tv_alert;
      TextView alertText = ViewBindings.findChildViewById(rootView, id);
      if (alertText == null) {
        break missingId;
      }

      id = R.id.tv_next;
      CornerButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // Runs only when all six lookups succeeded. The root must be a LinearLayoutCompat or this
      // cast throws ClassCastException.
      return new DphEditHailInfoBinding((LinearLayoutCompat) rootView, autocompleteList,
          binding_titleBar, addressEditText, alertText, nextButton, timeText);
    }
    // Turns the numeric id left by the failed lookup into its resource name. For example, a layout
    // lacking tv_next yields a message ending in that id's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
