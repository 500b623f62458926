/*
 * Binds one row of the holder_spot_zone_list layout: two ImageViews, five TextViews and a divider
 * under a LinearLayout root. inflate builds the row, and bind finds each child by id in a fixed
 * order and stores them in final fields, or throws a NullPointerException naming the first id not
 * found. The root is held twice, as the private rootView returned by getRoot and as the public
 * llRoot, and both fields refer to the same object.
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

import com.energyworldlimited.onetaxi.R;

import androidx.viewbinding.ViewBindings;

public final class SpotZoneItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivEnter;

  @NonNull
  public final ImageView ivFavorite;

  @NonNull
  public final LinearLayout llRoot;

  @NonNull
  public final TextView tvFavorite;

  @NonNull
  public final TextView tvMaxCar;

  @NonNull
  public final TextView tvMinCar;

  @NonNull
  public final TextView tvZoneFree;

  @NonNull
  public final TextView tvZoneName;

  @NonNull
  public final View divider;

  private SpotZoneItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivEnter,
      @NonNull ImageView ivFavorite, @NonNull LinearLayout llRoot, @NonNull TextView tvFavorite,
      @NonNull TextView tvMaxCar, @NonNull TextView tvMinCar, @NonNull TextView tvZoneFree,
      @NonNull TextView tvZoneName, @NonNull View divider) {
    this.rootView = rootView;
    this.ivEnter = ivEnter;
    this.ivFavorite = ivFavorite;
    this.llRoot = llRoot;
    this.tvFavorite = tvFavorite;
    this.tvMaxCar = tvMaxCar;
    this.tvMinCar = tvMinCar;
    this.tvZoneFree = tvZoneFree;
    this.tvZoneName = tvZoneName;
    this.divider = divider;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpotZoneItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false gives the row layout params from parent but leaves
    // it unattached. Passing true adds it to parent at once, which needs a non-null parent.
    View root = inflater.inflate(R.layout.holder_spot_zone_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpotZoneItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception below can name the missing view.
    int id;
    missingId: {
      id = R.id.iv_enter;
      ImageView ivEnter = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivEnter == null) {
        break missingId;
      }

      id = R.id.iv_favorite;
      ImageView ivFavorite = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivFavorite == null) {
        break missingId;
      }

      // llRoot is not looked up by id: it is rootView itself cast to LinearLayout. No id can be
      // missing for it, and the same cast below yields the same object.
      LinearLayout llRoot = (LinearLayout) rootView;

      id = R.id.tv_favorite;
      TextView tvFavorite = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvFavorite == null) {
        break missingId;
      }

      id = R.id.tv_max_car;
      TextView tvMaxCar = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMaxCar == null) {
        break missingId;
      }

      id = R.id.tv_min_car;
      TextView tvMinCar = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvMinCar == null) {
        break missingId;
      }

      id = R.id.tv_zone_free;
      TextView tvZoneFree = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvZoneFree == null) {
        break missingId;
      }

      id = R.id.tv_zone_name;
      TextView tvZoneName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvZoneName == null) {
        break missingId;
      }

      // divider is kept as a plain View, so a view of any type carrying this id satisfies the
      // lookup. Only its absence stops the bind.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      return new SpotZoneItemBinding((LinearLayout) rootView, ivEnter, ivFavorite, llRoot,
          tvFavorite, tvMaxCar, tvMinCar, tvZoneFree, tvZoneName, divider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
