/*
 * Binds the loading_dialog2 layout: a LinearLayout holding an AVLoadingIndicatorView, a content
 * LinearLayout and two TextViews. inflate builds the tree and passes its root to bind. bind looks
 * the four views up in a fixed order and stores them in final public fields, or throws a
 * NullPointerException naming the first absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.energyworldlimited.onetaxi.R;
import com.zalsalix.onedrv.onedrive.Utils.LoadingUtils.AVLoadingIndicatorView;

import androidx.viewbinding.ViewBindings;

public final class LoadingDialogBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final AVLoadingIndicatorView indicator;

  @NonNull
  public final LinearLayout llContent;

  @NonNull
  public final TextView tvLoadingContent;

  @NonNull
  public final TextView tvLoadingTitle;

  private LoadingDialogBinding(@NonNull LinearLayout root,
      @NonNull AVLoadingIndicatorView indicator, @NonNull LinearLayout llContent,
      @NonNull TextView tvLoadingContent, @NonNull TextView tvLoadingTitle) {
    this.root = root;
    this.indicator = indicator;
    this.llContent = llContent;
    this.tvLoadingContent = tvLoadingContent;
    this.tvLoadingTitle = tvLoadingTitle;
  }

  @NonNull
  public static LoadingDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater itself never attaches the view. When attachToParent is true it is added with
    // addView afterwards, and a null parent in that case makes addView fail.
    View root = inflater.inflate(R.layout.loading_dialog2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception below can name the missing view.
    int id;
    missingId: {
      id = R.id.indicator;
      // The cast assumes the view with id indicator is an AVLoadingIndicatorView. Any other type
      // raises ClassCastException rather than the missing-view exception.
      AVLoadingIndicatorView indicator =
          (AVLoadingIndicatorView) ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.ll_content;
      LinearLayout llContent = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (llContent == null) {
        break missingId;
      }

      id = R.id.tv_loading_content;
      TextView tvLoadingContent = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingContent == null) {
        break missingId;
      }

      id = R.id.tv_loading_title;
      TextView tvLoadingTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingTitle == null) {
        break missingId;
      }

      // This line is reached only when all four lookups returned non-null views, which keeps the
      // @NonNull promise on every field.
      return new LoadingDialogBinding((LinearLayout) rootView, indicator, llContent,
          tvLoadingContent, tvLoadingTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
